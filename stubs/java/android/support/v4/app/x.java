package android.support.v4.app;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment under its shrunk name: a thin layer over the
 * framework's android.app.Fragment with only the members this app calls.
 */
public class x extends Fragment {

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void a(Bundle savedInstanceState) {
    }

    public void d(Bundle savedInstanceState) {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    public final void d(boolean hasMenu) {
        setHasOptionsMenu(hasMenu);
    }

    public final Activity h() {
        return getActivity();
    }

    public final Activity i() {
        return getActivity();
    }

    public final ah k() {
        return new ah(getFragmentManager());
    }

    public final View p() {
        return getView();
    }

    public final String a(int resId) {
        return getString(resId);
    }
}
