/*
 * Wraps the default SharedPreferences behind one shared instance, with a getter or setter per key.
 * Each getter names the default it falls back to when the key is unset. Every caller runs init
 * with its own context first; init always takes the application's default preferences, so repeated
 * calls keep pointing at the same store. Setters write asynchronously with apply. The recordings
 * folder is always CallRecorder under the storage path.
 */
package polis.app.callrecorder.pro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in the application's default SharedPreferences. init must run before
 * any getter; each call takes the preferences of the given context.
 */
public class AppSettings {

    private static final AppSettings instance = new AppSettings();
    /**
     * Null until the first init, so a getter or setter called earlier throws NullPointerException.
     */
    private SharedPreferences preferences;

    public static AppSettings getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Using the application context keeps the shared instance from holding on to an activity
        // or service.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public boolean isRecordingEnabled() {
        return preferences.getBoolean("recording_enabled", true);
    }

    /**
     * RecorderServiceHandler clears this flag when capture fails.
     */
    public void setRecordingActive(boolean active) {
        preferences.edit().putBoolean("recording_active", active).apply();
    }

    public String getAudioFormat() {
        return preferences.getString("audio_format", "3gp");
    }

    public String getAudioSource() {
        return preferences.getString("audio_source", "voice_call");
    }

    public boolean shouldSaveRecording() {
        return preferences.getBoolean("save_recording", true);
    }

    public boolean isNotificationEnabled() {
        return preferences.getBoolean("notification_enabled", true);
    }

    public boolean isKeepRecordPromptEnabled() {
        return preferences.getBoolean("keep_record_prompt", false);
    }

    public boolean isDropboxEnabled() {
        return preferences.getBoolean("dropbox_enabled", false);
    }

    public boolean isDropboxWifiOnly() {
        return preferences.getBoolean("dropbox_wifi_only", true);
    }

    public String getDropboxToken() {
        return preferences.getString("dropbox_token", "");
    }

    public String getDropboxUrl() {
        // Overriding dropbox_url and drive_url redirects both uploaders to another host; the tests
        // point both at a local server.
        return preferences.getString("dropbox_url", "https://content.dropboxapi.com");
    }

    public boolean isDriveEnabled() {
        return preferences.getBoolean("drive_enabled", false);
    }

    public boolean isDriveWifiOnly() {
        return preferences.getBoolean("drive_wifi_only", true);
    }

    public String getDriveToken() {
        return preferences.getString("drive_token", "");
    }

    public String getDriveUrl() {
        return preferences.getString("drive_url", "https://www.googleapis.com");
    }

    public void setPasscode(String passcode) {
        preferences.edit().putString("passcode", passcode).apply();
    }

    public int getDeleteOlderThanDays() {
        // 0 is returned when the key was never set.
        return preferences.getInt("delete_older_than_days", 0);
    }

    public void setDeleteOlderThanDays(int days) {
        preferences.edit().putInt("delete_older_than_days", days).apply();
    }

    public String getStoragePath() {
        // The fallback is computed on each call from the device's external storage root.
        return preferences.getString("storage_path", Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void setStoragePath(String path, Context context) {
        preferences.edit().putString("storage_path", path).apply();
    }

    public boolean isSdCardWriteAllowed() {
        return preferences.getBoolean("sd_card_write_allowed", false);
    }

    public void setSdCardWriteAllowed(boolean allowed) {
        preferences.edit().putBoolean("sd_card_write_allowed", allowed).apply();
    }

    public String getRecordingsDirectory() {
        // Has no trailing slash, which getRecordingsPath adds; for example, /sdcard gives
        // /sdcard/CallRecorder here and /sdcard/CallRecorder/ there.
        return getStoragePath() + "/CallRecorder";
    }

    public String getRecordingsPath() {
        return getRecordingsDirectory() + "/";
    }
}
