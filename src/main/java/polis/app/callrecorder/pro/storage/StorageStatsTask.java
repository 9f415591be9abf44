/*
 * Background job that gathers the storage figures as text, then posts StorageStatsUpdater to the
 * activity's UI thread, which copies these fields into the views. The file figure is one less than
 * countFiles, and sizes use decimal units.
 */
package polis.app.callrecorder.pro.storage;

import android.app.Activity;
import android.view.View;

class StorageStatsTask implements Runnable {
    final StorageSettingsFragment fragment;
    final View view;
    Activity activity;
    String totalFiles;
    String occupiedSpace;
    String freeSpace;

    StorageStatsTask(StorageSettingsFragment storageFragment, View view) {
        fragment = storageFragment;
        this.view = view;

        activity = (Activity) this.view.getContext();
        totalFiles = "0";
        occupiedSpace = "0";
        freeSpace = "0";
    }

    @Override
    public void run() {
        totalFiles = String.valueOf(fragment.countFiles() - 1);
        occupiedSpace = StorageSettingsFragment.formatFileSize(StorageSettingsFragment.calculateDirectorySize(fragment.settings.getRecordingsDirectory()), true);
        freeSpace = StorageSettingsFragment.formatFileSize(fragment.getFreeSpaceBytes(), true);
        activity.runOnUiThread(new StorageStatsUpdater(this));
    }
}
