/*
 * Cancels the day-count dialog from its negative button, leaving the stored limit and the button
 * text as they were.
 */
package polis.app.callrecorder.pro.storage;

import android.content.DialogInterface;

class DaysInputCancelListener implements DialogInterface.OnClickListener {
    final StorageSettingsFragment fragment;

    DaysInputCancelListener(StorageSettingsFragment storageFragment) {
        fragment = storageFragment;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
