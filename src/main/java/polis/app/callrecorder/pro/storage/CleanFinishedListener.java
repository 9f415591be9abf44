/*
 * Callback run on the UI thread when a cleaning with a progress dialog ends.
 */
package polis.app.callrecorder.pro.storage;

public interface CleanFinishedListener {
	public void onCleaningFinished();
}
