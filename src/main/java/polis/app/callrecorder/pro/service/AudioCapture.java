/*
 * Holds the parameters for a recording carried out by CaptureThread together with the native
 * "audioc" library. The constructor rejects bad sample rates and initializes the shared
 * AppSettings. startRecording launches a CaptureThread only while running is false, and
 * stopRecording clears running.
 */
package polis.app.callrecorder.pro.service;

import android.content.Context;
import android.os.Handler;

import java.security.InvalidParameterException;

import polis.app.callrecorder.pro.data.AppSettings;

public class AudioCapture {

    public int     audioSource;
    public Context context;
    String         outputPath;
    int            sampleRate;
    AppSettings    settings;
    boolean        running = false;
    Handler        handler;

    static {
        // Runs once, when the class is first used, before any instance is built.
        System.loadLibrary("audioc");
    }

    public AudioCapture(String outputFile, int sampleRateInHz, int audioSource, Context context) {
        // A zero or negative rate is rejected before any field is set.
        if (sampleRateInHz <= 0) {
            throw new InvalidParameterException("Invalid sample rate specified.");
        }

        outputPath       = outputFile;
        sampleRate       = sampleRateInHz;
        this.audioSource = audioSource;
        this.context     = context;
        settings         = AppSettings.getInstance();
        settings.init(context);
    }

    public void startRecording() {
        if (!running) {
            new CaptureThread(this).start();
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void stopRecording() {
        running = false;
    }
}
