/*
 * Shows two buttons, and a click replaces the activity's container with the next screen. The
 * replacement is not added to the back stack.
 */
package polis.app.callrecorder.pro.passcode;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.storage.StorageSettingsFragment;

/**
 * The first screen: one button opens the passcode setup, the other the storage settings.
 */
public class PasscodeSettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_passcode_settings, container, false);
        rootView.findViewById(R.id.button_set_passcode).setOnClickListener(this);
        rootView.findViewById(R.id.button_storage_settings).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Any view other than the storage button opens PasscodeFragment, so another view given
        // this listener would open it too.
        Fragment next = v.getId() == R.id.button_storage_settings ? new StorageSettingsFragment() : new PasscodeFragment();
        getFragmentManager().beginTransaction().replace(R.id.container, next).commit();
    }
}
