/*
 * Deletes recordings older than a stored day limit, removing both the files and their database
 * rows, on a worker thread. startCleaning checks the limit, optionally shows a progress dialog,
 * and starts a CleanRunnable. That runnable calls deleteOldRecordings and, when progress is shown,
 * posts a CleanFinishRunnable that closes the dialog and calls the listener.
 */
package polis.app.callrecorder.pro.storage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.AppSettings;
import polis.app.callrecorder.pro.data.CallDatabase;
import polis.app.callrecorder.pro.data.CallRecord;

public class StorageCleaner {
	Context context;
	AppSettings settings;
	ProgressDialog progressDialog;
	Activity activity;
	List<CallRecord> files = new ArrayList<>();
	CleanFinishedListener listener;
	
	
	/**
	 * Has no activity or listener, so it suits only startCleaning(false).
	 */
	public StorageCleaner(Context context) {
		this.context = context;
		settings = AppSettings.getInstance();
		settings.init(context);
	}
	
	public StorageCleaner(Context context, Activity activity, CleanFinishedListener listener) {
		this.context = context;
		this.activity = activity;
		this.listener = listener;
		
		settings = AppSettings.getInstance();
		settings.init(context);
	}
	
	final void deleteOldRecordings(boolean showProgress) {
		final Calendar calendar = Calendar.getInstance();
		// The cutoff is now minus the limit: with 30, a record dated more than 30 days back is
		// removed.
		calendar.add(Calendar.DATE, 0 - settings.getDeleteOlderThanDays());
		final CallDatabase callDatabase = new CallDatabase(context);
		files.clear();
		files.addAll(callDatabase.getAllRecords());
		
		if (showProgress) {
			progressDialog.setMax(files.size());
		}
		final Calendar iterCal = Calendar.getInstance();
		for (int i = 0; i < files.size(); i++) {
			iterCal.setTimeInMillis(files.get(i).getDate());
			// Only records older than the limit and not marked to keep are removed
			if (iterCal.before(calendar) && files.get(i).getKeepFlag() == 0) {
				// A failure on one record is printed, and the loop moves on to the next.
				try  {
					new File(files.get(i).getFilePath()).delete();
					callDatabase.deleteRecord(files.get(i));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (showProgress) {
				// Progress uses the zero-based index, so the last value set is one below the
				// maximum.
				progressDialog.setProgress(i);
			}
		}
		callDatabase.close();
	}
	
	public void startCleaning(boolean showProgressDialog) {
		// A limit of 0 turns cleaning off: no dialog shows and no thread starts.
		if (settings.getDeleteOlderThanDays() != 0) {
			if (showProgressDialog) {
				progressDialog = new ProgressDialog(activity);
				progressDialog.setTitle(context.getString(R.string.cleaning));
				progressDialog.setCancelable(false);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgress(0);
				progressDialog.show();
			}
			final Thread workerThread = new Thread(new CleanRunnable(this, showProgressDialog));
			workerThread.start();
		}
	}
	
}
