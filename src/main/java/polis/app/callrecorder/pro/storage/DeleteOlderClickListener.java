/*
 * Opens the day-count dialog on click and schedules periodic cleaning when a limit is set.
 */
package polis.app.callrecorder.pro.storage;

import android.view.View;

class DeleteOlderClickListener implements View.OnClickListener {
    final StorageSettingsFragment fragment;

    DeleteOlderClickListener(StorageSettingsFragment storageFragment) {
        fragment = storageFragment;
    }

    @Override
    public void onClick(View view) {
        fragment.showDaysDialog();
        // showDaysDialog returns before the user answers, so this reads the limit stored before
        // the dialog.
        if (fragment.settings.getDeleteOlderThanDays() != 0) {
            new CleanStorageLauncher(fragment.getActivity()).schedule();
        }

    }
}
