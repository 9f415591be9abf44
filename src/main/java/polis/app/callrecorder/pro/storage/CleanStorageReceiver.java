/*
 * On any broadcast, runs a cleaning with no dialog or activity, still bound by the stored day
 * limit.
 */
package polis.app.callrecorder.pro.storage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CleanStorageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		new StorageCleaner(context).startCleaning(false);
	}
}
