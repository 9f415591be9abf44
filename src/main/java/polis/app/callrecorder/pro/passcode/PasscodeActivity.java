package polis.app.callrecorder.pro.passcode;

import android.os.Bundle;
import android.support.v7.a.ae;

import polis.app.callrecorder.pro.R;

/**
 * The app's launcher and the recording notification's target. Its one container holds the
 * current screen, PasscodeSettingsFragment at first.
 */
public class PasscodeActivity extends ae {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passcode);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new PasscodeSettingsFragment()).commit();
        }
    }
}
