/*
 * Holds the upload endpoint path and remote folder in one shared instance. DropboxUploadTask joins
 * them with the session's content URL and the file name.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

/**
 * The Dropbox API constants the upload uses.
 */
public class DropboxConfig {

    private static final DropboxConfig instance = new DropboxConfig();

    final String uploadEndpoint = "/2/files/upload";
    final String remoteFolder = "/CallRecorder/";

    public static DropboxConfig getInstance() {
        return instance;
    }
}
