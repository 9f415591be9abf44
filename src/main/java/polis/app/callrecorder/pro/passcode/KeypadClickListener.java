/*
 * Forwards a tap on one keypad button to the passcode fragment, carrying that button's fixed index
 * so one listener class can serve every key.
 */
package polis.app.callrecorder.pro.passcode;

import android.view.View;

class KeypadClickListener implements View.OnClickListener {

    final PasscodeFragment passcodeFragment;
    final int keyIndex;

    KeypadClickListener(PasscodeFragment passcodeFragment, int keyIndex) {
        this.passcodeFragment = passcodeFragment;
        this.keyIndex = keyIndex;
    }

    @Override
    public void onClick(View v) {
        passcodeFragment.onDigitPressed(keyIndex);
    }
}
