/*
 * Exercises the storage settings screen opened from PasscodeActivity: its file and space figures,
 * the choice of storage root, the SD write permission, the day limit that drives cleaning,
 * cleaning by hand and by alarm, and importing recordings found on disk. Before each test
 * storage_path points at the external storage root and its CallRecorder folder exists, and tests
 * then add files with matching database records as they need. Background work is awaited with
 * waitFor, and dialogs are read through Robolectric shadows.
 */
package polis.app.callrecorder.pro.storage;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.CallDatabase;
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
public class StorageSettingsTest {

    private String root;
    private File recordings;
    private Activity activity;

    @Before
    public void storageRoot() {
        // Cutting the app-specific suffix off the external files directory leaves the root of the
        // volume.
        root = app().getExternalFilesDirs(null)[0].getAbsolutePath().replace("/Android/data/polis.app.callrecorder.pro/files", "");
        recordings = new File(root, "CallRecorder");
        recordings.mkdirs();
        prefs().edit().putString("storage_path", root).commit();
    }

    /** From the launcher, the storage button. */
    private void openStorageScreen() {
        activity = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        activity.findViewById(R.id.button_storage_settings).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Writes a 1500-byte file and a record dated daysAgo whole days back. The long literal keeps
     * the product from overflowing int: 40 days is 3456000000 ms, which is above
     * Integer.MAX_VALUE.
     */
    private File addRecording(String name, int daysAgo, int keep) throws Exception {
        File file = new File(recordings, name);
        Files.write(file.toPath(), new byte[1500]);
        CallDatabase database = new CallDatabase(app());
        database.addRecord(new CallRecord("", "555", "In", System.currentTimeMillis() - daysAgo * 86400000L, 0, file.getPath(), keep));
        database.close();
        return file;
    }

    @Test
    public void screenShowsTheDayLimitAndTheFigures() throws Exception {
        prefs().edit().putInt("delete_older_than_days", 5).commit();
        addRecording("a.wav", 0, 0);
        addRecording("b.wav", 0, 0);
        openStorageScreen();
        assertEquals("5", text(R.id.button_number_picker_delete_records_older_then));
        // The figures are filled in the background, and the free-space text ending in B marks that
        // they are ready.
        waitFor(() -> text(R.id.text_sd_card_free_memory_value).endsWith("B"));
        // The shown count leaves one entry out.
        assertEquals("1", text(R.id.text_sd_card_total_files_value));
        // Two files of 1500 bytes make 3000 bytes, shown as 3.0 kB.
        assertEquals("3.0 kB", text(R.id.text_sd_card_memory_occupied_value));
    }

    @Test
    public void selectingARootStoresItAndSdWritingRebuildsTheList() {
        openStorageScreen();
        // storage_path is changed behind the screen, so selecting spinner position 0 must write
        // the root back.
        prefs().edit().putString("storage_path", "/elsewhere").commit();
        Spinner spinner = activity.findViewById(R.id.spinner_sd_card_selection);
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        assertEquals(root, prefs().getString("storage_path", null));

        prefs().edit().putString("storage_path", "/elsewhere").commit();
        ((CheckBox) activity.findViewById(R.id.checkbox_sd_card_allow_to_write)).setChecked(true);
        // Ticking SD writing stores the flag, creates CallRecorder in the app-specific directory
        // and sets storage_path to the new first entry of the list.
        assertTrue(prefs().getBoolean("sd_card_write_allowed", false));
        assertTrue(new File(app().getExternalFilesDirs(null)[0], "CallRecorder").isDirectory());
        assertEquals(spinner.getItemAtPosition(0), prefs().getString("storage_path", null));
    }

    @Test
    public void anUnavailableVolumeLeavesTheListEmptyAndTheStoredRoot() {
        // With the external storage state unknown no volume is listed, and storage_path stays at
        // the root set up before the test.
        ShadowEnvironment.setExternalStorageState("unknown");
        openStorageScreen();
        Spinner spinner = activity.findViewById(R.id.spinner_sd_card_selection);
        ((CheckBox) activity.findViewById(R.id.checkbox_sd_card_allow_to_write)).setChecked(true);
        assertEquals(0, spinner.getCount());
        assertEquals(root, prefs().getString("storage_path", null));
    }

    /**
     * Types into the day field of the latest alert dialog and confirms it.
     */
    private void enterDays(String days) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_input_clean_storage_deys)).setText(days);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dayLimitDialogStoresANumberAndTheButtonSchedulesCleaning() {
        openStorageScreen();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        Button days = activity.findViewById(R.id.button_number_picker_delete_records_older_then);
        days.performClick();
        // No alarm exists until the dialog is confirmed.
        assertNull(alarms.peekNextScheduledAlarm());
        enterDays("12");
        assertEquals(12, prefs().getInt("delete_older_than_days", 0));
        assertEquals("12", days.getText().toString());
        assertNotNull(alarms.peekNextScheduledAlarm());

        days.performClick();
        // Input that is not a number is ignored, so the stored limit and the button text stay 12.
        enterDays("abc");
        assertEquals(12, prefs().getInt("delete_older_than_days", 0));
        assertEquals("12", days.getText().toString());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The cleaning alarm repeats daily and goes to CleanStorageReceiver.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(CleanStorageReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cleanNowDeletesOldUnkeptRecordingsAndRefreshesTheFigures() throws Exception {
        prefs().edit().putInt("delete_older_than_days", 30).commit();
        // With a limit of 30 days, old (40 days, not kept) should be removed, while kept (40 days,
        // keep flag 1) and recent (1 day) stay.
        File old = addRecording("old.wav", 40, 0);
        File kept = addRecording("kept.wav", 40, 1);
        File recent = addRecording("recent.wav", 1, 0);
        openStorageScreen();
        // Waiting for the first figures before cleaning keeps their arrival from being taken for
        // the refreshed result.
        waitFor(() -> text(R.id.text_sd_card_total_files_value).equals("2"));
        activity.findViewById(R.id.button_clean_now).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cleaning runs behind a progress dialog and is done when the dialog is hidden and the
        // count has dropped.
        waitFor(() -> !progress.isShowing() && text(R.id.text_sd_card_total_files_value).equals("1"));
        assertFalse(old.exists());
        assertTrue(kept.exists() && recent.exists());
        // Only the record of the deleted file is removed, so two of the three remain.
        assertEquals(2, records().size());
    }

    @Test
    public void cleanNowWithLimitZeroDoesNothing() throws Exception {
        // delete_older_than_days is not set here, so the limit is zero, and Clean now shows no
        // dialog and deletes nothing.
        File old = addRecording("old.wav", 40, 0);
        openStorageScreen();
        activity.findViewById(R.id.button_clean_now).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        // The fixed sleep gives any background deletion time to happen before the checks.
        Thread.sleep(300);
        assertTrue(old.exists());
        assertEquals(1, records().size());
    }

    @Test
    public void scheduledAlarmCleansWithoutADialog() throws Exception {
        prefs().edit().putInt("delete_older_than_days", 30).commit();
        File old = addRecording("old.wav", 40, 0);
        File recent = addRecording("recent.wav", 1, 0);
        openStorageScreen();
        // The day dialog is opened and cancelled, which leaves the limit at 30; ShadowDialog.reset
        // clears the recorded dialogs, so the final null check sees only dialogs opened by the
        // alarm.
        activity.findViewById(R.id.button_number_picker_delete_records_older_then).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.reset();

        // Sending the PendingIntent of the alarm runs cleaning outside the screen.
        shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        waitFor(() -> !old.exists());
        waitFor(() -> records().size() == 1);
        assertTrue(recent.exists());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void importAddsWellNamedRecordingsOnce() throws Exception {
        // Names made of a date to the minute, a number and In or Out with an audio extension are
        // imported, and notes.txt does not match.
        Files.write(new File(recordings, "2026_01_02_03_04_5550100_In.wav").toPath(), new byte[10]);
        Files.write(new File(recordings, "2026_01_02_03_05_5550101_Out.mp3").toPath(), new byte[10]);
        Files.write(new File(recordings, "notes.txt").toPath(), new byte[10]);
        openStorageScreen();
        // Two imports must not duplicate anything, so there are still two records after both runs.
        for (int click = 0; click < 2; click++) {
            activity.findViewById(R.id.button_import_recordings).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitFor(() -> !progress.isShowing());
        }
        List<CallRecord> imported = records();
        assertEquals(2, imported.size());
        // The order of records is not relied on: the In record is found by its suffix, and its
        // date must equal the time parsed from its file name.
        CallRecord in = imported.get(1).getFilePath().endsWith("_In.wav") ? imported.get(1) : imported.get(0);
        assertEquals(new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.getDefault()).parse("2026_01_02_03_04").getTime(), in.getDate());
    }
}
