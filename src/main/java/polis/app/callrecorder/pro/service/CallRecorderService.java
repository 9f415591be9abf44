/*
 * Runs while a call is active: PhoneCallReceiver starts it with the number and direction when the
 * line goes off-hook, and stops it when the line goes idle. onStartCommand reads the audio format
 * and source from AppSettings and builds a file name from the time, sanitized number and
 * direction. It then sets up either an AudioCapture for mp3 or an AudioRecorder. onDestroy stops
 * recording, stores a CallRecord and may notify, then either shows the KeepRecord prompt or starts
 * Dropbox and Drive uploads. Each of these callbacks first requires recording to be enabled and
 * every listed permission to be granted.
 */
package polis.app.callrecorder.pro.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.AppSettings;
import polis.app.callrecorder.pro.data.CallDatabase;
import polis.app.callrecorder.pro.data.CallRecord;
import polis.app.callrecorder.pro.data.ContactResolver;
import polis.app.callrecorder.pro.cloud.drive.DriveUploader;
import polis.app.callrecorder.pro.cloud.dropbox.DropboxConfig;
import polis.app.callrecorder.pro.cloud.dropbox.DropboxSession;
import polis.app.callrecorder.pro.cloud.dropbox.DropboxUploadTask;
import polis.app.callrecorder.pro.passcode.PasscodeActivity;

public class CallRecorderService extends Service {

    private AudioRecorder    recorder = null;
    private AudioCapture     audioCapture = null;
    AppSettings              settings;
    /**
     * Set from the CallState extra, which PhoneCallReceiver fills with "In" or "Out"; used in file
     * names and in the stored record.
     */
    String                   callState = "NotSet";
    String                   phoneNumber = "";
    /**
     * The phone number with every non-word character removed, so "+30 210-555" becomes "30210555";
     * used for file names, contact lookup and the database.
     */
    String                   sanitizedPhoneNumber = "";
    private String           recordingPath;
    /**
     * Epoch milliseconds taken when the start command builds the file name.
     */
    Long                     callStartTime = 0L;
    DropboxSession           dropboxUploader;
    DriveUploader            driveUploader;

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is driven by start and stop intents.
        return null;
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Lollipop and later use the notify drawable for the status bar icon; older versions use
        // the launcher icon.
        return useWhiteIcon ? R.drawable.ic_notify : R.drawable.ic_launcher;
    }

    private void showNotification() {
        ContactResolver cr = new ContactResolver(this);
        String contactName = cr.getContactName(sanitizedPhoneNumber);

        // A hidden caller shows a localized label, and a lookup that returns "unknown" falls back
        // to the raw number.
        if (phoneNumber.equals("hidden")) contactName = getString(R.string.hidden);
        else if (contactName.equals("unknown")) contactName = phoneNumber;

        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(getNotificationIcon())
                .setLargeIcon(cr.getContactPhoto(sanitizedPhoneNumber))
                .setContentTitle(getString(R.string.app_name))
                .setContentText(contactName)
                .setAutoCancel(true);

        // Tapping the notification opens the passcode screen.
        Intent resultIntent = new Intent(this, PasscodeActivity.class);
        PendingIntent resultPending = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        builder.setContentIntent(resultPending);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed, so each new notification replaces the previous one.
        notificationManager.notify(777, builder.build());
    }

    private boolean hasAllPermissions() {
        boolean recordAudio = checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        boolean writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readPhoneState = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean processOutgoingCalls = checkSelfPermission(Manifest.permission.PROCESS_OUTGOING_CALLS) == PackageManager.PERMISSION_GRANTED;
        boolean readContacts = checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        boolean internet = checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED;
        boolean networkState = checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
        boolean getAccounts = checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
        boolean modifyAudioSettings = checkSelfPermission(Manifest.permission.MODIFY_AUDIO_SETTINGS) == PackageManager.PERMISSION_GRANTED;

        // All nine permissions must be granted; otherwise setup, start, stop and saving are all
        // skipped.
        return recordAudio && writeStorage && readPhoneState && processOutgoingCalls && readContacts && internet && networkState && getAccounts && modifyAudioSettings;
    }

    private boolean isWifiConnected() {
        boolean wifiEnabled = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (null != activeNetwork) {
                // Any network other than Wi-Fi, no active network, or an exception all result in
                // false.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) wifiEnabled = true;
                else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) wifiEnabled = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return wifiEnabled;
    }

    @Override
    public void onCreate() {
        settings = AppSettings.getInstance();
        settings.init(getApplicationContext());
        // Marks recording as active as soon as the service exists; failures later in the service
        // clear the flag.
        settings.setRecordingActive(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // On Jelly Bean and later, the native layer is initialized once per service instance,
            // followed by a one-second pause on the main thread.
            Audio.jniNativeInit();

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras();

        // Missing extras keep the number and state left from an earlier command.
        if (extras != null) {
            phoneNumber = extras.getString("PhoneNumber");
            callState = extras.getString("CallState");
        }

        if (settings.isRecordingEnabled() && hasAllPermissions()) {
            String format = settings.getAudioFormat();
            String source = settings.getAudioSource();

            // Later checks win, so a format containing both "mp4" and "wav" maps to 4. The default
            // 1 selects 3GP in AudioRecorder, 2 selects MPEG-4, 3 selects AudioCapture and 4
            // selects WAV.
            int iFormat = 1;
            if (format.contains("mp4")) iFormat = 2;
            if (format.contains("mp3")) iFormat = 3;
            if (format.contains("wav")) iFormat = 4;
            if (format.contains("arm")) iFormat = 5;

            // VOICE_CALL is the default, and later matches override earlier ones; for example,
            // "downlink" beats "uplink" when both appear.
            int iSource = MediaRecorder.AudioSource.VOICE_CALL;
            if (source.contains("mic")) iSource = MediaRecorder.AudioSource.MIC;
            if (source.contains("uplink")) iSource = MediaRecorder.AudioSource.VOICE_UPLINK;
            if (source.contains("downlink")) iSource = MediaRecorder.AudioSource.VOICE_DOWNLINK;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (source.contains("communication")) iSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (source.contains("line")) iSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
            }

            File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    "/CallRecorder/");

            // A missing or empty number is recorded as "hidden", the value showNotification checks
            // for its label.
            if (phoneNumber == null || phoneNumber.isEmpty()) {
                phoneNumber = "hidden";
            }
            sanitizedPhoneNumber = phoneNumber.replaceAll("[\\W+]", "");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.getDefault());
            Date currentDate = new Date();
            callStartTime = currentDate.getTime();
            String date = dateFormat.format(currentDate);
            // Names follow yyyy_MM_dd_HH_mm_number_direction, so two calls with the same number
            // and direction within the same minute get the same name.
            String baseName = date + "_" + sanitizedPhoneNumber + "_" + callState;
            // The name is appended directly to the recordings path, so that setting must end with
            // a separator.
            recordingPath = settings.getRecordingsPath() + baseName + "." + format;

            if (!dir.isDirectory()) dir.mkdirs();

            try {
                if (iFormat == 3) {
                    // An existing capture is reused across repeated start commands. AudioRecorder,
                    // by contrast, is stopped, released and rebuilt each time.
                    if (audioCapture == null) {
                        audioCapture = new AudioCapture(recordingPath, 8000, iSource, getApplicationContext());
                        audioCapture.setHandler(new RecorderServiceHandler(this));
                    }
                } else {
                    if (recorder != null) {
                        recorder.stopRecording();
                        recorder.release();
                    }
                    recorder = new AudioRecorder(iFormat, iSource, getApplicationContext());
                    recorder.setOutputPath(recordingPath);
                    recorder.prepare();
                }
            } catch (Exception e) {
                settings.setRecordingActive(false);
            }
        }

        // Starting is kept apart from setup, so whichever recorder exists, including an
        // AudioCapture kept from an earlier command, is started.
        if (settings.isRecordingEnabled() && hasAllPermissions()) {
            try {
                if (audioCapture != null) audioCapture.startRecording();
                if (recorder != null) recorder.startRecording();
            } catch (Exception e) {
                settings.setRecordingActive(false);
            }
        }

        // Asks the system to restart the service with the last intent if it is killed.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        // If recording was disabled or a permission was revoked during the call, nothing is
        // stopped, saved or uploaded.
        if (settings.isRecordingEnabled() && hasAllPermissions()) {
            try {
                if (audioCapture != null) audioCapture.stopRecording();

                if (recorder != null) {
                    recorder.stopRecording();
                    recorder.release();
                }

                if (settings.shouldSaveRecording()) {
                    CallDatabase database = new CallDatabase(this);
                    // Only the number, direction, start time and path are filled in; the other
                    // fields are left empty or zero.
                    CallRecord call = new CallRecord("", sanitizedPhoneNumber, callState, callStartTime, 0, recordingPath, 0);
                    database.addRecord(call);
                    database.close();
                    if (settings.isNotificationEnabled()) showNotification();
                }

                // With the prompt enabled, no upload is started here, and the dialog handles the
                // file instead.
                if (settings.isKeepRecordPromptEnabled() && settings.shouldSaveRecording()) {
                    Intent intent = new Intent(getApplicationContext(), KeepRecord.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    boolean wifiEnabled = isWifiConnected();

                    try {
                        // && binds tighter than ||, so the upload runs when the service is enabled
                        // and the device is either on Wi-Fi or not limited to Wi-Fi.
                        if (wifiEnabled && settings.isDropboxWifiOnly() && settings.isDropboxEnabled() || !settings.isDropboxWifiOnly() && settings.isDropboxEnabled()) { // upload to Dropbox
                            dropboxUploader = new DropboxSession(getApplicationContext());
                            CallDatabase database = new CallDatabase(this);
                            // Takes the newest database row, which is the record added above when
                            // saving is on.
                            CallRecord call = database.getLastRecord();
                            database.close();
                            new DropboxUploadTask(getApplicationContext(), DropboxConfig.getInstance(), dropboxUploader, call).execute();
                        }

                        if (wifiEnabled && settings.isDriveWifiOnly() && settings.isDriveEnabled() || !settings.isDriveWifiOnly() && settings.isDriveEnabled()) { // upload to Google Drive
                            File recordingFile = new File(recordingPath);
                            // The Drive uploader gets the recording file directly rather than a
                            // database record.
                            driveUploader = new DriveUploader(getApplicationContext(), recordingFile);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                settings.setRecordingActive(false);
            }
        }

        super.onDestroy();
    }
}
