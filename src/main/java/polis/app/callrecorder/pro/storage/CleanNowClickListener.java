/*
 * Starts an immediate cleaning with a progress dialog on click, using the cleaner the fragment
 * built with an activity and a finish listener.
 */
package polis.app.callrecorder.pro.storage;

import android.view.View;

class CleanNowClickListener implements View.OnClickListener {
    final StorageSettingsFragment fragment;
    final StorageCleaner cleaner;

    CleanNowClickListener(StorageSettingsFragment storageFragment, StorageCleaner cleaner) {
        fragment = storageFragment;
        this.cleaner = cleaner;
    }

    @Override
    public void onClick(View v) {
        cleaner.startCleaning(true);
    }
}
