/*
 * Tests that recordings of simulated calls reach Dropbox and Drive through a local HTTP server
 * writing into a temporary folder, with both base URLs pointed at it. Each test compares the file
 * that appears under that folder with the local recording byte for byte. The tests cover Dropbox,
 * Drive with and without the keep prompt, the Wi-Fi-only settings, and a direct Dropbox task run
 * with and without a token.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

import cloud.CloudStandIn;
import polis.app.callrecorder.pro.data.CallDatabase;
import polis.app.callrecorder.pro.data.CallRecord;
import polis.app.callrecorder.pro.service.KeepRecord;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static polis.app.callrecorder.pro.TestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class CloudUploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File store;
    private HttpServer server;

    @Before
    public void startStandIn() throws Exception {
        store = folder.newFolder();
        // The server is started with port 0, and the port it actually uses is read back from its
        // address on the next line.
        server = CloudStandIn.start(0, store);
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        prefs().edit().putString("dropbox_url", url).putString("drive_url", url).putString("dropbox_token", "dropbox-token")
                .putString("drive_token", "drive-token").putString("audio_format", "wav").commit();
        grantAll();
        networks(false);
    }

    @After
    public void stopStandIn() {
        server.stop(0);
    }

    /** Places a call and gives its recording. */
    private static File recordCall(String number) {
        endCall(startCall(number, false));
        // getLastRecord returns the newest row, which is the call that just ended.
        return new File(new CallDatabase(app()).getLastRecord().getFilePath());
    }

    private static void assertArrives(File recording, File uploaded) throws Exception {
        // Waiting for equal lengths first gives an upload still in progress time to finish before
        // the bytes are compared.
        waitFor(() -> uploaded.length() == recording.length());
        assertArrayEquals(Files.readAllBytes(recording.toPath()), Files.readAllBytes(uploaded.toPath()));
    }

    @Test
    public void dropboxGetsTheRecording() throws Exception {
        prefs().edit().putBoolean("dropbox_enabled", true).putBoolean("dropbox_wifi_only", false).commit();
        File recording = recordCall("555");
        assertArrives(recording, new File(store, "dropbox/CallRecorder/" + recording.getName()));
    }

    @Test
    public void driveGetsTheRecordingAfterTheCallAndAfterKeepYes() throws Exception {
        prefs().edit().putBoolean("drive_enabled", true).putBoolean("drive_wifi_only", false).commit();
        File recording = recordCall("555");
        assertArrives(recording, new File(store, "drive/" + recording.getName()));

        prefs().edit().putBoolean("keep_record_prompt", true).commit();
        File kept = recordCall("556");
        // With the prompt on, nothing may be uploaded right after the call; the upload waits for
        // the KeepRecord answer.
        assertFalse(new File(store, "drive/" + kept.getName()).exists());
        Intent prompt = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(KeepRecord.class, prompt).setup();
        // Pressing the positive button answers yes, after which the recording is expected to
        // arrive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertArrives(kept, new File(store, "drive/" + kept.getName()));
    }

    @Test
    public void wifiOnlyUploadsWaitForWifi() throws Exception {
        prefs().edit().putBoolean("dropbox_enabled", true).putBoolean("drive_enabled", true).commit();
        recordCall("555");
        // Both Wi-Fi-only settings default to true and the phone is on mobile data, so after a
        // second nothing may have arrived.
        Thread.sleep(1000);
        assertTrue(store.list().length == 0);

        networks(true);
        File recording = recordCall("555");
        assertArrives(recording, new File(store, "dropbox/CallRecorder/" + recording.getName()));
        assertArrives(recording, new File(store, "drive/" + recording.getName()));
    }

    @Test
    public void uploadSucceedsOnlyWithAToken() throws Exception {
        File recording = folder.newFile("call.wav");
        CallRecord record = new CallRecord("", "555", "In", 0, 0, recording.getPath(), 0);
        // Calling doInBackground directly runs the request on the test thread, without execute.
        assertTrue(new DropboxUploadTask(app(), DropboxConfig.getInstance(), new DropboxSession(app()), record).doInBackground());
        // With the token emptied, the test expects a non-200 answer and therefore false.
        prefs().edit().putString("dropbox_token", "").commit();
        assertFalse(new DropboxUploadTask(app(), DropboxConfig.getInstance(), new DropboxSession(app()), record).doInBackground());
    }
}
