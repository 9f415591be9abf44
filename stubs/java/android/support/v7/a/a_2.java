package android.support.v7.a;

import android.app.ActionBar;

/**
 * Stand-in for the appcompat ActionBar under its shrunk name, over the framework's ActionBar.
 */
public class a_2 {
    private final ActionBar actionBar;

    a_2(ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void d(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void a(CharSequence title) {
        actionBar.setTitle(title);
    }
}
