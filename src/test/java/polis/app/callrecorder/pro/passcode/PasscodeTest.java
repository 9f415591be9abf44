/*
 * Drives the passcode setup screen through its on-screen keypad. Each test opens setup from the
 * launcher activity, taps keypad children by index, and then reads the title, the four digit boxes
 * and the stored preference. A passcode is saved only after a second, identical entry, and a
 * mismatch sends the screen back to the first prompt.
 */
package polis.app.callrecorder.pro.passcode;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import polis.app.callrecorder.pro.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static polis.app.callrecorder.pro.TestSupport.prefs;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    private Activity activity;

    @Before
    public void openPasscodeSetup() {
        // Idling the main looper lets the work posted by the click run before a test looks up the
        // keypad.
        activity = Robolectric.buildActivity(PasscodeActivity.class).setup().get();
        activity.findViewById(R.id.button_set_passcode).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Keys are child positions, not labels: digits are tapped as 1 to 9, 11 removes the last digit
     * and 10 saves what has been entered.
     */
    private void press(int... keys) {
        ViewGroup keypad = activity.findViewById(R.id.passcode_keypad);
        for (int key : keys) keypad.getChildAt(key).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String digits() {
        ViewGroup digits = activity.findViewById(R.id.passcode_digits);
        String shown = "";
        // Builds a string such as [1][][][] from the four boxes, so an empty box reads [].
        for (int i = 0; i < 4; i++) shown += "[" + ((TextView) digits.getChildAt(i)).getText() + "]";
        return shown;
    }

    @Test
    public void matchingEntriesSaveThePasscodeAndReturnToSettings() {
        press(1, 2, 3, 4);
        assertEquals(activity.getString(R.string.reenter_passcode), text(R.id.text_passcode_title));
        // After four digits the boxes are cleared for the confirmation entry.
        assertEquals("[][][][]", digits());
        press(1, 2, 3, 4);
        assertEquals("1234", prefs().getString("passcode", null));
        assertNotNull(activity.findViewById(R.id.button_set_passcode));
    }

    @Test
    public void differentConfirmationSavesNothingAndStartsOver() {
        // Eight presses in one go, 1234 and then 4321, so the confirmation differs.
        press(1, 2, 3, 4, 4, 3, 2, 1);
        assertFalse(prefs().contains("passcode"));
        assertEquals(activity.getString(R.string.passcode_did_not_match), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.enter_passcode), text(R.id.text_passcode_title));
        // A new first entry leads to the confirmation prompt again, which shows that the state
        // really started over.
        press(5, 6, 7, 8);
        assertEquals(activity.getString(R.string.reenter_passcode), text(R.id.text_passcode_title));
    }

    @Test
    public void backspaceRemovesTheLastDigitAndKeyTenSavesAnEmptyPasscode() {
        // After 1, 2 and then backspace, only the 1 remains in the first box.
        press(1, 2, 11);
        assertEquals("[1][][][]", digits());
        press(10);
        assertEquals("", prefs().getString("passcode", null));
        assertNotNull(activity.findViewById(R.id.button_set_passcode));
    }
}
