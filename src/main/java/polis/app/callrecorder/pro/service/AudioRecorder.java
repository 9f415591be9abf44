/*
 * Records one call either as a WAV file built from AudioRecord PCM data or through MediaRecorder
 * in 3GP or MPEG-4 form, chosen by sourceType. The expected order of calls is constructor,
 * setOutputPath, prepare, startRecording, stopRecording, release. RecorderState gates each step,
 * and a call made out of order sets ERROR. In the WAV path, prepare writes a 44-byte header with
 * zero sizes, and RecordPositionListener appends each buffer and adds its length to dataLength.
 * stopRecording then patches both size fields.
 */
package polis.app.callrecorder.pro.service;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecorder {

    /**
     * Command codes passed to Audio.nativeSetCMD: INIT during construction and RECORDING after
     * capture starts.
     */
    static int COMMAND_RECORDING = 0;
    static int COMMAND_INIT = 1;
    private static String inputSourceCommand = "input_source=4";

    RandomAccessFile wavFile;
    AudioRecord audioRecord = null;
    private MediaRecorder mediaRecorder = null;
    /**
     * Largest sample value seen so far; RecordPositionListener updates it.
     */
    int peakLevel = 0;
    private String outputPath = null;
    private Context context;

    private RecorderState state;
    private short channels = 1;
    private short bitsPerSample;
    private int framesPerNotification;
    private int audioSessionId = -1;
    private int sampleRate;
    private int channelConfig;
    private int audioSource;
    private int sourceType;
    private int initialCommand = COMMAND_RECORDING;
    private int minBufferSize;
    private int format;
    private int encoding = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Sized in prepare to hold one notification period of PCM bytes, and reused for every read.
     */
    byte[] buffer;
    private boolean pendingStart = true;

    private boolean useAudioRecord;

    /**
     * Count of PCM bytes written after the header; stopRecording uses it to fill the RIFF size and
     * data size fields.
     */
    int dataLength;

    public AudioRecorder(int sourceType, int audioSource, Context context) {
        this.channelConfig = AudioFormat.CHANNEL_IN_MONO;
        this.sampleRate = 44100;
        this.context = context;
        this.sourceType = sourceType;

        // Source type 4 selects AudioRecord, and types 1 and 2 select MediaRecorder.
        switch (sourceType) {
            case 1:
                useAudioRecord = false;
                break;

            case 2:
                useAudioRecord = false;
                break;

            case 4:
                useAudioRecord = true;
                break;
        }

        try {
            if (useAudioRecord) {
                bitsPerSample = 16;
                channels = 1;

                this.audioSource = audioSource;
                format = this.encoding;
                minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, this.encoding);
                // Converts the byte buffer size into a frame count for position notifications.
                // With 16-bit mono the divisor is 16*2*1/8 = 4, so a 3584-byte minimum buffer
                // gives 896 frames.
                framesPerNotification = minBufferSize / (bitsPerSample * 2 * channels / 8);
                audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, this.encoding, minBufferSize);

                // A failed AudioRecord sends control to the catch below and leaves the state at
                // ERROR, so prepare and startRecording will refuse it.
                if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
                    throw new Exception("AudioRecord initialization failed");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    audioSessionId = audioRecord.getAudioSessionId();
                    // Only on Jelly Bean and later is the session id fetched and passed, plus one,
                    // to the native init command.
                    Audio.nativeSetCMD(COMMAND_INIT, audioSessionId + 1, inputSourceCommand);

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // After startRecording, these position updates drive every write to the WAV file.
                audioRecord.setRecordPositionUpdateListener(positionListener);
                audioRecord.setPositionNotificationPeriod(framesPerNotification);
            } else {
                mediaRecorder  = new MediaRecorder();
                mediaRecorder.setAudioSource(audioSource);

                switch (sourceType) {
                    case 1:
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                        break;

                    case 2:
                        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        break;
                }

                // AMR narrowband encoding is used with both container formats.
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }

            peakLevel  = 0;
            outputPath = null;
            state      = RecorderState.INITIALIZING;
        } catch (Exception e) {
            state = RecorderState.ERROR;
            e.printStackTrace();
        }
    }

    private AudioRecord.OnRecordPositionUpdateListener positionListener = new RecordPositionListener(this);

    // Combines two bytes into a little-endian 16-bit sample
    final short toShortLE(byte b1, byte b2) {
        return (short) ((b2 << 8) | (b1 & 0xFF));
    }

    public void prepare() {
        try {
            if (state == RecorderState.INITIALIZING) {
                if (useAudioRecord) {
                    // The WAV path needs an output path from setOutputPath; without one, the state
                    // becomes ERROR.
                    boolean audioInit = ((audioRecord.getState() == AudioRecord.STATE_INITIALIZED) & (outputPath != null));

                    if (audioInit) {
                        wavFile = new RandomAccessFile(outputPath, "rw");
                        // Truncates any earlier file at this path so the header starts at byte 0.
                        wavFile.setLength(0);
                        wavFile.writeBytes("RIFF");
                        // Placeholder for the RIFF size at offset 4, patched in stopRecording.
                        wavFile.writeInt(0);
                        wavFile.writeBytes("WAVE");
                        wavFile.writeBytes("fmt ");
                        // RandomAccessFile writes numbers big-endian, so each numeric WAV field is
                        // byte-reversed into little-endian order.
                        wavFile.writeInt(Integer.reverseBytes(16));
                        wavFile.writeShort(Short.reverseBytes((short) 1));
                        wavFile.writeShort(Short.reverseBytes(channels));
                        wavFile.writeInt(Integer.reverseBytes(sampleRate));
                        // Byte rate: 44100 * 16 * 1 / 8 = 88200 bytes per second.
                        wavFile.writeInt(Integer.reverseBytes(sampleRate * bitsPerSample * channels / 8));
                        wavFile.writeShort(Short.reverseBytes((short) (channels * bitsPerSample / 8)));
                        wavFile.writeShort(Short.reverseBytes(bitsPerSample));
                        wavFile.writeBytes("data");
                        // Placeholder for the data size at offset 40, patched in stopRecording;
                        // the header ends at byte 44.
                        wavFile.writeInt(0);
                        // For the 896-frame example, 896 * 16 / 8 * 1 = 1792 bytes per read.
                        buffer = new byte[framesPerNotification * bitsPerSample / 8 * channels];
                        state = RecorderState.READY;
                    } else {
                        state = RecorderState.ERROR;
                    }
                } else {
                    mediaRecorder.prepare();
                    state = RecorderState.READY;
                }
            } else {
                // Calling prepare in any state other than INITIALIZING releases the underlying
                // recorder.
                release();
                state = RecorderState.ERROR;
            }
        } catch (Exception e) {
            state = RecorderState.ERROR;
            e.printStackTrace();
        }
    }

    public void setOutputPath(String path) {
        try {
            // The path is only accepted before prepare; later calls are ignored.
            if (state == RecorderState.INITIALIZING) {
                outputPath = path;

                if (!useAudioRecord) {
                    mediaRecorder.setOutputFile(outputPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            state = RecorderState.ERROR;
        }
    }

    public void release() {
        if (useAudioRecord) {
            if (audioRecord != null) audioRecord.release();
        } else {
            if (mediaRecorder != null) mediaRecorder.release();
        }
    }

    public void startRecording() {
        if (state == RecorderState.READY) {
            if (useAudioRecord) {
                dataLength = 0;

                audioRecord.startRecording();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        Thread.sleep(120);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    Audio.nativeSetCMD(COMMAND_RECORDING, audioSessionId + 1, inputSourceCommand);
                }

                // The data from this first read is neither written to the file nor counted in
                // dataLength.
                audioRecord.read(buffer, 0, buffer.length);
            } else
                mediaRecorder.start();

            state = RecorderState.RECORDING;
        } else {
            state = RecorderState.ERROR;
        }
    }

    public void stopRecording() {
        // Stopping while not RECORDING sets ERROR without touching the file.
        if (state == RecorderState.RECORDING) {
            if (useAudioRecord) {
                audioRecord.stop();

                try {
                    wavFile.seek(4);
                    // The RIFF size counts the 36 header bytes after offset 8 plus the data; for
                    // example, 17640 data bytes give 17676.
                    wavFile.writeInt(Integer.reverseBytes(36 + dataLength));
                    wavFile.seek(40);
                    wavFile.writeInt(Integer.reverseBytes(dataLength));
                    wavFile.close();
                } catch (IOException e) {
                    // The header stays invalid: the file is closed and the state stays ERROR.
                    try {
                        wavFile.close();
                    } catch (IOException ignored) {
                    }
                    state = RecorderState.ERROR;
                    return;
                }
            } else {
                mediaRecorder.stop();
            }

            state = RecorderState.STOPPED;
        } else {
            state = RecorderState.ERROR;
        }
    }
}
