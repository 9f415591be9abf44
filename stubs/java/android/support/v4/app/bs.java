package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support library's notification builder under its shrunk name, over the
 * framework's Notification.Builder.
 */
public class bs {
    private final Notification.Builder builder;

    public bs(Context context) {
        builder = new Notification.Builder(context);
    }

    public bs a(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public bs a(Bitmap largeIcon) {
        builder.setLargeIcon(largeIcon);
        return this;
    }

    public bs a(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public bs b(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public bs a(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public bs a(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public Notification a() {
        return builder.build();
    }
}
