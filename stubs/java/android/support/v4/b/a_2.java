package android.support.v4.b;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the support library's ContextCompat under its shrunk name, over the framework's
 * Context.
 */
public class a_2 {

    public static int b(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static File[] a(Context context, String type) {
        return context.getExternalFilesDirs(type);
    }
}
