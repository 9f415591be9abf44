/*
 * Runs one Dropbox upload as an AsyncTask. doInBackground posts the whole file as the raw body to
 * the session's content URL plus the config's endpoint. The target path and overwrite mode travel
 * in the Dropbox-API-Arg header. Any exception, including an unreadable file, yields false, so the
 * caller sees only success or failure.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import polis.app.callrecorder.pro.data.CallRecord;

/**
 * Uploads one call's recording to the linked Dropbox account's CallRecorder folder, overwriting a
 * file of the same name. The result is true on HTTP 200.
 */
public class DropboxUploadTask extends AsyncTask<Void, Void, Boolean> {

    final DropboxConfig config;
    final DropboxSession session;
    final CallRecord record;

    public DropboxUploadTask(Context context, DropboxConfig config, DropboxSession session, CallRecord record) {
        this.config = config;
        this.session = session;
        this.record = record;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            File file = new File(record.getFilePath());
            HttpURLConnection connection = (HttpURLConnection) new URL(session.contentUrl + config.uploadEndpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + session.token);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // The remote path is remoteFolder plus the local file name. For example, a local
            // 2020_01_02_03_04_555_In.wav goes to /CallRecorder/2020_01_02_03_04_555_In.wav.
            connection.setRequestProperty("Dropbox-API-Arg",
                    "{\"path\":\"" + config.remoteFolder + file.getName() + "\",\"mode\":\"overwrite\"}");
            connection.getOutputStream().write(Files.readAllBytes(file.toPath()));
            // Only status 200 counts as success; any other status returns false.
            boolean uploaded = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
            return uploaded;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
