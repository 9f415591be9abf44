/*
 * Runs on the UI thread and copies the three strings computed by a StorageStatsTask into the text
 * views of that task's view, so it must run after the task's run method has filled them.
 */
package polis.app.callrecorder.pro.storage;

import android.widget.TextView;

import polis.app.callrecorder.pro.R;

class StorageStatsUpdater implements Runnable {
    final StorageStatsTask task;

    StorageStatsUpdater(StorageStatsTask statsTask) {
        task = statsTask;
    }

    @Override
    public void run() {
        ((TextView) task.view.findViewById(R.id.text_sd_card_total_files_value)).setText(task.totalFiles);
        ((TextView) task.view.findViewById(R.id.text_sd_card_memory_occupied_value)).setText(task.occupiedSpace);
        ((TextView) task.view.findViewById(R.id.text_sd_card_free_memory_value)).setText(task.freeSpace);
    }
}
