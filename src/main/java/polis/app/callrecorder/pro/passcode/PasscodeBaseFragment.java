/*
 * Inflates the shared passcode layout and collects its digit fields and keypad buttons in child
 * order. It then initializes settings and calls setupKeypad last, so a subclass binds its keys
 * with all views and settings ready.
 */
package polis.app.callrecorder.pro.passcode;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.AppSettings;

/**
 * A passcode screen: a title, four digit fields and a twelve-key pad, whose keys a subclass binds
 * in setupKeypad.
 */
public abstract class PasscodeBaseFragment extends Fragment {

    TextView titleText;
    /**
     * Filled in layout child order; the number of fields comes from the layout.
     */
    final List<TextView> digitViews = new ArrayList<>();
    // In key-index order: 0-9 the digits, 10 saves an empty passcode, 11 is backspace.
    final List<Button> keypadButtons = new ArrayList<>();
    /**
     * Set in onCreateView, so it is null until the view is first created.
     */
    AppSettings settings;

    abstract void setupKeypad();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_passcode, container, false);
        titleText = (TextView) rootView.findViewById(R.id.text_passcode_title);
        ViewGroup digits = (ViewGroup) rootView.findViewById(R.id.passcode_digits);
        // Every child is cast, so these two groups may contain only TextViews and Buttons
        // respectively.
        for (int i = 0; i < digits.getChildCount(); i++) digitViews.add((TextView) digits.getChildAt(i));
        ViewGroup keypad = (ViewGroup) rootView.findViewById(R.id.passcode_keypad);
        for (int i = 0; i < keypad.getChildCount(); i++) keypadButtons.add((Button) keypad.getChildAt(i));
        settings = AppSettings.getInstance();
        settings.init(getActivity());
        setupKeypad();
        return rootView;
    }
}
