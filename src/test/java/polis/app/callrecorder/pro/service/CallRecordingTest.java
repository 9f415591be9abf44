/*
 * Starts CallRecorderService through the TestSupport helpers startCall and endCall, then checks
 * the stored records and the files they point to. The tests cover the file name and notification
 * of a call, the sizes in a WAV header, releasing the recorder when a second call is answered, MP3
 * capture on its own thread, a capture failure, missing permissions and the keep-recording prompt.
 * Private service fields are read by reflection to reach the recorder objects.
 */
package polis.app.callrecorder.pro.service;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioRecord;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.AppSettings;
import polis.app.callrecorder.pro.data.CallRecord;
import polis.app.callrecorder.pro.passcode.PasscodeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static polis.app.callrecorder.pro.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class CallRecordingTest {

    /**
     * Only fields declared on the object's own class are found; getDeclaredField throws
     * NoSuchFieldException for an inherited one.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void incomingCallIsStoredAndNotifiedAndTheNotificationOpensTheApp() {
        grantAll();
        long before = System.currentTimeMillis();
        endCall(startCall("+1 555-0100", false));

        CallRecord call = records().get(0);
        assertEquals(1, records().size());
        assertTrue(call.getDate() >= before);
        // The expected name is the call time to the minute, the number with its non-digits
        // stripped (+1 555-0100 becomes 15550100), the direction In and .3gp, all under the
        // recordings path.
        String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.getDefault()).format(new Date(call.getDate()));
        assertEquals(AppSettings.getInstance().getRecordingsPath() + date + "_15550100_In.3gp", call.getFilePath());

        // Notification id 777 shows the number as it was dialled, and replaying its content intent
        // must open PasscodeActivity on its main screen.
        Notification notification = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(777);
        assertEquals("+1 555-0100", shadowOf(notification).getContentText());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        PasscodeActivity activity = Robolectric.buildActivity(PasscodeActivity.class, opened).setup().get();
        assertNotNull(activity.findViewById(R.id.button_set_passcode));
    }

    @Test
    public void outgoingCallIsStoredAsOut() {
        grantAll();
        endCall(startCall("0800 123", true));
        // For an outgoing call the space in 0800 123 is dropped and the direction is Out.
        assertTrue(records().get(0).getFilePath().endsWith("_0800123_Out.3gp"));
    }

    @Test
    public void wavHeaderGetsTheSizesOfTheAppendedData() throws Exception {
        prefs().edit().putString("audio_format", "wav").commit();
        grantAll();
        ServiceController<CallRecorderService> call = startCall("555", false);
        // The recorder is taken from the service and two periodic notifications are fired by hand,
        // so the amount of data written is known exactly.
        AudioRecorder recorder = (AudioRecorder) field(call.get(), "recorder");
        RecordPositionListener listener = new RecordPositionListener(recorder);
        listener.onPeriodicNotification(recorder.audioRecord);
        listener.onPeriodicNotification(recorder.audioRecord);
        endCall(call);

        byte[] wav = Files.readAllBytes(new File(records().get(0).getFilePath()).toPath());
        // The expected data size is 2 * buffer.length: a 1000-element buffer gives 2000 data bytes
        // and a 2044-byte file.
        int data = 2 * recorder.buffer.length;
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + data, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4));
        // In the 44-byte header, offset 4 holds the RIFF size, which is 36 plus the data size, and
        // offset 40 holds the data chunk size, both little-endian.
        assertEquals(36 + data, header.getInt(4));
        assertEquals("WAVE", new String(wav, 8, 4));
        assertEquals(data, header.getInt(40));
    }

    @Test
    public void answeringASecondCallReleasesTheFirstRecorder() throws Exception {
        prefs().edit().putString("audio_format", "wav").commit();
        grantAll();
        ServiceController<CallRecorderService> call = startCall("555", false);
        AudioRecorder first = (AudioRecorder) field(call.get(), "recorder");
        // A second number rings and the phone goes off-hook again, and the service start this
        // produces is sent to the same controller with start id 2.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "556");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        call.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 2);
        // The test takes STATE_UNINITIALIZED as the sign that the first AudioRecord was released.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, first.audioRecord.getState());
        endCall(call);
    }

    @Test
    public void mp3CaptureLeavesAnMp3Stream() throws Exception {
        prefs().edit().putString("audio_format", "mp3").commit();
        grantAll();
        ServiceController<CallRecorderService> call = startCall("555", false);
        AudioCapture capture = (AudioCapture) field(call.get(), "audioCapture");
        // Capture runs on its own thread, so the call is ended only after the capture reports
        // running.
        waitFor(() -> capture.running);
        endCall(call);
        // Joining every live CaptureThread makes sure the capture has finished writing the file
        // before it is read.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof CaptureThread) thread.join();
        }

        byte[] mp3 = Files.readAllBytes(new File(records().get(0).getFilePath()).toPath());
        assertTrue(mp3.length > 100);
        // An MPEG audio frame starts with eleven set sync bits.
        assertEquals(0xFF, mp3[0] & 0xFF);
        assertEquals(0xE0, mp3[1] & 0xE0);
    }

    @Test
    public void captureFailureClearsRecordingActive() throws Exception {
        // A plain temporary file is given as the storage path, so nothing can be created under it
        // and the capture is expected to fail.
        File notADirectory = File.createTempFile("storage", "");
        prefs().edit().putString("audio_format", "mp3").putString("storage_path", notADirectory.getPath()).commit();
        grantAll();
        ServiceController<CallRecorderService> call = startCall("555", false);
        // The default of true means a missing key still counts as active, so only an explicit
        // false ends the wait.
        waitFor(() -> !prefs().getBoolean("recording_active", true));
        endCall(call);
    }

    @Test
    public void withoutPermissionsNothingIsRecordedOrStored() throws Exception {
        // Without grantAll the service holds no recorder and stores no record.
        ServiceController<CallRecorderService> call = startCall("555", false);
        assertNull(field(call.get(), "recorder"));
        endCall(call);
        assertTrue(records().isEmpty());
    }

    /**
     * Takes the activity started last, checks that it is KeepRecord, shows it and taps the given
     * button of its alert dialog; idling the looper lets the work of that click finish.
     */
    private static void answerKeepPrompt(int button) {
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        assertEquals(KeepRecord.class.getName(), prompt.getComponent().getClassName());
        Robolectric.buildActivity(KeepRecord.class, prompt).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keepPromptNoDeletesTheRecordingAndYesKeepsIt() {
        prefs().edit().putString("audio_format", "wav").putBoolean("keep_record_prompt", true).commit();
        grantAll();
        networks(false);
        endCall(startCall("555", false));
        File first = new File(records().get(0).getFilePath());
        assertTrue(first.exists());
        // The negative answer removes both the file and its record.
        answerKeepPrompt(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(first.exists());
        assertTrue(records().isEmpty());

        endCall(startCall("556", false));
        // The positive answer keeps the second call, which is then the only record because the
        // first was removed.
        answerKeepPrompt(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, records().size());
        assertTrue(new File(records().get(0).getFilePath()).exists());
    }
}
