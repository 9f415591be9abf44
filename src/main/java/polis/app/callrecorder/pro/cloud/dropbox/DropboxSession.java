/*
 * Copies the Dropbox token and content URL out of AppSettings once, at construction. A later
 * change to those settings takes effect only through a new session.
 */
package polis.app.callrecorder.pro.cloud.dropbox;

import android.content.Context;

import polis.app.callrecorder.pro.data.AppSettings;

/**
 * The linked Dropbox account: its stored access token and the API's content URL. Linking an
 * account is not part of this program; a stored token stands for it.
 */
public class DropboxSession {

    final String token;
    final String contentUrl;

    public DropboxSession(Context context) {
        AppSettings settings = AppSettings.getInstance();
        settings.init(context);
        token = settings.getDropboxToken();
        contentUrl = settings.getDropboxUrl();
    }
}
