/*
 * Binds to the main looper, so messages are handled there whichever thread sends them. Every
 * message, whatever its what, clears recording-active through the service's settings.
 */
package polis.app.callrecorder.pro.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receives the capture thread's failure message on the main thread and clears the service's
 * recording-active setting.
 */
class RecorderServiceHandler extends Handler {

    final CallRecorderService service;

    RecorderServiceHandler(CallRecorderService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.settings.setRecordingActive(false);
    }
}
