/*
 * Runs on each AudioRecord position notification during a WAV recording. It reads the next PCM
 * block into AudioRecorder's shared buffer, appends it to the open WAV file, adds its length to
 * dataLength and updates peakLevel. An I/O error stops the recorder.
 */
package polis.app.callrecorder.pro.service;

import android.media.AudioRecord;

import java.io.IOException;

class RecordPositionListener implements AudioRecord.OnRecordPositionUpdateListener {

    final AudioRecorder recorder;

    RecordPositionListener(AudioRecorder recorder) {
        this.recorder = recorder;
    }

    @Override
    public void onPeriodicNotification(AudioRecord recorder) {
        int numOfBytes = this.recorder.audioRecord.read(this.recorder.buffer, 0, this.recorder.buffer.length);

        // A read that returns zero or an error code writes nothing.
        if (numOfBytes > 0) {
            try {
                this.recorder.wavFile.write(this.recorder.buffer);
                this.recorder.dataLength += this.recorder.buffer.length;

                // Samples are little-endian 16-bit pairs, so a 1792-byte buffer holds 896 samples.
                for (int i = 0; i < this.recorder.buffer.length / 2; i++) {
                    short curSample = this.recorder.toShortLE(this.recorder.buffer[i * 2], this.recorder.buffer[(i * 2) + 1]);

                    if (curSample > this.recorder.peakLevel) {
                        this.recorder.peakLevel = curSample;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                this.recorder.stopRecording();
            }
        }
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }
}
