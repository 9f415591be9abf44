package polis.app.callrecorder.pro.storage;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Stores the entered day count and shows it on the button, and schedules cleaning when it is
 * nonzero. Empty or non-numeric input leaves both unchanged.
 */
class DaysInputOkListener implements DialogInterface.OnClickListener {
    final StorageSettingsFragment fragment;
    final EditText input;

    DaysInputOkListener(StorageSettingsFragment storageFragment, EditText edittext) {
        fragment = storageFragment;
        input = edittext;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        try {
            fragment.settings.setDeleteOlderThanDays(Integer.parseInt(input.getText().toString()));
        } catch (NumberFormatException e) {
            // Input is not a whole number; keep the previous value
            return;
        }
        // Shows the raw text, so "007" appears as typed while 7 is stored.
        fragment.deleteOlderButton.setText(input.getText().toString());
        // Periodic cleaning starts as soon as a nonzero limit is stored.
        if (fragment.settings.getDeleteOlderThanDays() != 0) {
            new CleanStorageLauncher(fragment.getActivity()).schedule();
        }
    }
}
