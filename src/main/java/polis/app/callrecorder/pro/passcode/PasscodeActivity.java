/*
 * Inflates the layout that holds the container and adds PasscodeSettingsFragment only on a fresh
 * start. After a restore, the fragment manager brings back the screen that was showing, and adding
 * the fragment again would put a second one in the container.
 */
package polis.app.callrecorder.pro.passcode;

import android.app.Activity;
import android.os.Bundle;

import polis.app.callrecorder.pro.R;

/**
 * The app's launcher and the recording notification's target. Its one container holds the
 * current screen, PasscodeSettingsFragment at first.
 */
public class PasscodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new PasscodeSettingsFragment()).commit();
        }
    }
}
