/*
 * Handles the dialog button that keeps the latest recording. It reads the newest database record
 * and closes the database, starts a Drive upload of that file when the settings allow, and then
 * finishes the activity.
 */
package polis.app.callrecorder.pro.service;

import android.content.DialogInterface;

import java.io.File;

import polis.app.callrecorder.pro.data.CallDatabase;
import polis.app.callrecorder.pro.data.CallRecord;
import polis.app.callrecorder.pro.cloud.drive.DriveUploader;

class KeepRecordClickListener implements DialogInterface.OnClickListener {
    final KeepRecord keepRecord;

    KeepRecordClickListener(KeepRecord record) {
        keepRecord = record;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallDatabase db = new CallDatabase(keepRecord.getBaseContext());
        CallRecord callRecord = db.getLastRecord();
        File file = new File(callRecord.getFilePath());
        db.close();
        // An upload needs Drive enabled plus either no Wi-Fi-only rule or a Wi-Fi connection;
        // enabled and Wi-Fi-only without Wi-Fi uploads nothing.
        if (keepRecord.hasWifi() && keepRecord.settings.isDriveWifiOnly() && keepRecord.settings.isDriveEnabled()
                || !keepRecord.settings.isDriveWifiOnly() && keepRecord.settings.isDriveEnabled()) {
            new DriveUploader(keepRecord.getApplicationContext(), file);
        }
        keepRecord.finish();
    }
}
