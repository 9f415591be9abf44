package android.support.v7.a;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Stand-in for the appcompat activity under its shrunk name, over the framework's Activity.
 */
public class ae extends Activity {

    public a_2 f() {
        ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new a_2(actionBar);
    }
}
