package android.support.v7.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Stand-in for the appcompat AlertDialog.Builder under its shrunk name, over the framework's
 * AlertDialog.Builder.
 */
public class ad {
    private final AlertDialog.Builder builder;

    public ad(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public ad a(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    public ad b(View view) {
        builder.setView(view);
        return this;
    }

    public ad a(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public ad b(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertDialog c() {
        return builder.show();
    }
}
