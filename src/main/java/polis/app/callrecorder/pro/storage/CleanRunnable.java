/*
 * Worker-thread job that deletes old recordings, then posts the dialog-closing and listener step
 * to the UI thread only when progress is shown.
 */
package polis.app.callrecorder.pro.storage;

class CleanRunnable implements Runnable {
	final StorageCleaner cleaner;
	final boolean showProgress;

	CleanRunnable(StorageCleaner cleaner, boolean showProgress) {
		this.cleaner = cleaner;
		this.showProgress = showProgress;
	}

	@Override
	public void run() {
		cleaner.deleteOldRecordings(showProgress);
		if (showProgress) {
			cleaner.activity.runOnUiThread(new CleanFinishRunnable(this));
		}
	}
}
