/*
 * Runs on the UI thread after a cleaning with progress: closes the dialog, then notifies the
 * listener.
 */
package polis.app.callrecorder.pro.storage;

class CleanFinishRunnable implements Runnable {
	final CleanRunnable task;

	CleanFinishRunnable(CleanRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.cleaner.progressDialog.dismiss();
		task.cleaner.listener.onCleaningFinished();
	}
}
