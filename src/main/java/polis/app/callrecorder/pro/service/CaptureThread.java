/*
 * Runs one recording session. It sets the capture's running flag and opens an AudioRecord. It then
 * loops, reading PCM, encoding it natively and writing MP3 bytes, until another thread clears
 * running. On exit it flushes the encoder's tail, and it always closes the encoder and releases
 * the recorder. A recorder that fails to initialize, or a write failure, clears running and sends
 * message 0 to the capture's handler if one is set.
 */
package polis.app.callrecorder.pro.service;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Reads mono 16-bit PCM for an AudioCapture and encodes it to MP3 at the capture's output path,
 * until the capture's running flag goes false. A failure is reported to the capture's handler.
 */
class CaptureThread extends Thread {

    final AudioCapture capture;

    CaptureThread(AudioCapture capture) {
        this.capture = capture;
    }

    private static native void initEncoder(int sampleRate);

    private static native int encode(short[] pcm, int samples, byte[] mp3);

    private static native int flush(byte[] mp3);

    private static native void closeEncoder();

    private void fail() {
        if (capture.handler != null) capture.handler.sendEmptyMessage(0);
    }

    @Override
    public void run() {
        capture.running = true;
        int bufferSize = AudioRecord.getMinBufferSize(capture.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(capture.audioSource, capture.sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            capture.running = false;
            audioRecord.release();
            fail();
            return;
        }

        // One read holds a tenth of a second; LAME needs 1.25 bytes per sample plus 7200.
        short[] pcm = new short[capture.sampleRate / 10];
        // At 44100 Hz a read holds 4410 samples, so this buffer is 7200 + 5512 = 12712 bytes.
        byte[] mp3 = new byte[7200 + pcm.length * 5 / 4];
        initEncoder(capture.sampleRate);
        audioRecord.startRecording();

        try (FileOutputStream out = new FileOutputStream(capture.outputPath)) {
            while (capture.running) {
                int samples = audioRecord.read(pcm, 0, pcm.length);
                // A read of 0 samples or an error code writes nothing, and the loop reads again.
                if (samples > 0) out.write(mp3, 0, encode(pcm, samples, mp3));
            }
            // Reached only when running turns false; flush returns the number of tail bytes it
            // placed in mp3.
            out.write(mp3, 0, flush(mp3));
        } catch (IOException e) {
            e.printStackTrace();
            capture.running = false;
            fail();
        } finally {
            closeEncoder();
            audioRecord.stop();
            audioRecord.release();
        }
    }
}
