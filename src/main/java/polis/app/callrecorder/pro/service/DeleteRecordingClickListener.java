/*
 * Handles the "no" answer in the KeepRecord dialog by deleting the newest call record's audio file
 * and its database row, then closing the activity.
 */
package polis.app.callrecorder.pro.service;

import android.content.DialogInterface;

import java.io.File;

import polis.app.callrecorder.pro.data.CallDatabase;
import polis.app.callrecorder.pro.data.CallRecord;

class DeleteRecordingClickListener implements DialogInterface.OnClickListener {

    final KeepRecord keepRecord;

    DeleteRecordingClickListener(KeepRecord keepRecord) {
        this.keepRecord = keepRecord;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CallDatabase database = new CallDatabase(keepRecord.getBaseContext());
        CallRecord call = database.getLastRecord();
        File file = new File(call.getFilePath());
        // The file is removed first and the row second, both taken from the newest record.
        file.delete();
        database.deleteRecord(call);
        database.close();
        keepRecord.finish();
    }
}
