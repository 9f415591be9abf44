/*
 * Collects a four-digit passcode from a twelve-button keypad, asks for it twice, and stores it in
 * settings once both entries match. Each tap goes through KeypadClickListener into onDigitPressed.
 * That method counts the filled digit views, updates them, and hands a complete code to
 * onPasscodeEntered. onPasscodeEntered uses the confirming flag to tell the first entry from the
 * second. A match, or the empty-passcode key, saves the code and replaces this fragment with
 * PasscodeSettingsFragment.
 */
package polis.app.callrecorder.pro.passcode;

import android.app.FragmentManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import polis.app.callrecorder.pro.R;

public class PasscodeFragment extends PasscodeBaseFragment {

    /**
     * Holds the first entry while confirming is true; the second entry is compared against it.
     */
    private String firstPasscode = "";
    private boolean confirming = false;

    @Override
    void setupKeypad() {
        bindKeypad();
    }

    private void clearDots() {
        for (int i=0; i<4; i++) {
            digitViews.get(i).setText("");
            digitViews.get(i).setBackgroundResource(R.drawable.text_rounded_empty);
        }
    }

    private void submitEmpty() {
        savePasscodeAndProceed("");
    }

    void onDigitPressed(int number) {
        // The filled count is rebuilt from the views on every tap, so the views themselves are the
        // only record of the digits typed so far.
        int dotsCount=0;
        for (int i=0; i<4; i++) {
            if (digitViews.get(i).getText().length() > 0) dotsCount++;
        }

        switch (number) {
            case 10: // saves an empty passcode
                submitEmpty();
                break;

            case 11: // backspace
                // Clears the last filled view; with no digits entered, backspace does nothing.
                if (dotsCount != 0) {
                    digitViews.get(dotsCount - 1).setText("");
                    digitViews.get(dotsCount - 1).setBackgroundResource(R.drawable.text_rounded_empty);
                    dotsCount--;
                }
                break;

            default:
                // A fifth digit is ignored; for example, with 3 views filled, pressing 7 writes
                // into view 3 and the count becomes 4.
                if (dotsCount < 4) {
                    digitViews.get(dotsCount).setText(String.valueOf(number));
                    digitViews.get(dotsCount).setBackgroundResource(R.drawable.text_rounded_filled);
                    dotsCount++;
                }
                break;
        }

        // Reaching four digits submits at once; views holding 1, 2, 3, 4 are joined into "1234".
        if (dotsCount >= 4) {
            String passcode = "";
            for (int i=0; i<4; i++) passcode += digitViews.get(i).getText();
            onPasscodeEntered(passcode);
        }
    }

    private void onPasscodeEntered(String passcode) {
        if (!confirming) {
            confirming = true;
            firstPasscode = passcode;
            titleText.setText(R.string.reenter_passcode);
            clearDots();
        } else {
            if (firstPasscode.contentEquals(passcode)) {
                savePasscodeAndProceed(passcode);
            } else {
                // A mismatch restarts from the first entry rather than asking only for the second
                // one again.
                confirming = false;
                titleText.setText(R.string.enter_passcode);
                clearDots();
                Toast.makeText(getActivity().getApplicationContext(), R.string.passcode_did_not_match, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves the passcode and then passes a new PasscodeSettingsFragment with R.id.container
     * through the fragment manager.
     */
    private void savePasscodeAndProceed(String passcode) {
        settings.setPasscode(passcode);
        FragmentManager manager = getFragmentManager();
        PasscodeSettingsFragment nextFragment = new PasscodeSettingsFragment();
        manager.beginTransaction().replace(R.id.container, nextFragment).commit();
    }

    public void bindKeypad() {
        for (int i=0; i<12; i++) {
            // Button index i becomes the key value passed to onDigitPressed, so buttons 10 and 11
            // act as empty-save and backspace, and buttons 0 to 9 enter their own index as the
            // digit.
            keypadButtons.get(i).setOnClickListener(new KeypadClickListener(this, i));
        }
    }
}
