/*
 * Registers a repeating wake-up alarm whose first run is one day from now. Calling schedule again
 * replaces the alarm set before.
 */
package polis.app.callrecorder.pro.storage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules the daily cleaning: an inexact repeating alarm that broadcasts to CleanStorageReceiver.
 */
public class CleanStorageLauncher {

    final Context context;

    public CleanStorageLauncher(Context context) {
        this.context = context;
    }

    public void schedule() {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call yield the same PendingIntent,
        // which is what lets a new schedule replace the old alarm.
        PendingIntent cleaning = PendingIntent.getBroadcast(context, 0,
                new Intent(context, CleanStorageReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, cleaning);
    }
}
