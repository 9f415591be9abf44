/*
 * Saves the chosen storage root when the spinner selection changes. The position indexes
 * storagePaths directly, which holds because the spinner's adapter wraps that same list. The
 * selection is then re-derived from the saved path, and the statistics are recomputed.
 */
package polis.app.callrecorder.pro.storage;

import android.view.View;
import android.widget.AdapterView;

class SdCardSelectionListener implements AdapterView.OnItemSelectedListener {
    final StorageSettingsFragment fragment;

    SdCardSelectionListener(StorageSettingsFragment storageFragment) {
        fragment = storageFragment;
    }

    @Override
    public void onItemSelected(AdapterView adapterview, View view, int i, long l) {
        fragment.settings.setStoragePath(fragment.storagePaths.get(i), fragment.getActivity());
        fragment.selectCurrentPath();
        fragment.startStatsTask(fragment.rootView);
    }

    @Override
    public void onNothingSelected(AdapterView adapterview) {
    }
}
