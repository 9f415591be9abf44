/*
 * Sends one recording to Google Drive as a single multipart/related POST. The request body is
 * built entirely in memory and sent on a thread that the constructor starts, so creating the
 * object is the whole call. The constructor reads the token and base URL from AppSettings before
 * it starts that thread, and upload reads only those fields and the file. The response code is
 * read but not checked, and any exception is printed and dropped.
 */
package polis.app.callrecorder.pro.cloud.drive;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import polis.app.callrecorder.pro.data.AppSettings;

/**
 * Uploads one recording to Google Drive on a background thread, started by the constructor, as a
 * multipart upload: the file's name as metadata, then its bytes.
 */
public class DriveUploader {

    /**
     * Separates the two parts of the body; the Content-Type header names the same constant, so the
     * body and header always agree.
     */
    private static final String BOUNDARY = "callrecorder_part";

    final File file;
    final String token;
    final String url;

    public DriveUploader(Context context, File file) {
        AppSettings settings = AppSettings.getInstance();
        settings.init(context);
        this.file = file;
        token = settings.getDriveToken();
        url = settings.getDriveUrl() + "/upload/drive/v3/files?uploadType=multipart";
        // The thread starts only after every field is assigned, so upload sees the token and url
        // already set.
        new Thread(this::upload).start();
    }

    void upload() {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + BOUNDARY + "\r\nContent-Type: application/json; charset=UTF-8\r\n\r\n{\"name\":\""
                    + file.getName() + "\"}\r\n--" + BOUNDARY + "\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            body.write(Files.readAllBytes(file.toPath()));
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));

            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + token);
            connection.setRequestProperty("Content-Type", "multipart/related; boundary=" + BOUNDARY);
            body.writeTo(connection.getOutputStream());
            // Reading the response code makes HttpURLConnection complete the exchange; the value
            // itself is discarded.
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
