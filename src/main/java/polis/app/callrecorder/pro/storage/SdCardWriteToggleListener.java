package polis.app.callrecorder.pro.storage;

import android.widget.CompoundButton;

/**
 * Changing SD write access rebuilds the path list, saves whichever path ends up selected, then
 * refreshes the stats.
 */
class SdCardWriteToggleListener implements CompoundButton.OnCheckedChangeListener {
    final StorageSettingsFragment fragment;

    SdCardWriteToggleListener(StorageSettingsFragment storageFragment) {
        fragment = storageFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        fragment.settings.setSdCardWriteAllowed(flag);
        fragment.storagePaths.clear();
        fragment.storagePaths.addAll(fragment.listStoragePaths());
        fragment.pathAdapter.notifyDataSetChanged();
        fragment.selectCurrentPath();
        // Read after selectCurrentPath, so the saved path follows that re-selection. An empty list
        // selects nothing, and the stored path stays.
        if (!fragment.storagePaths.isEmpty()) {
            fragment.settings.setStoragePath(fragment.storagePaths.get(fragment.storageSpinner.getSelectedItemPosition()), fragment.getActivity());
        }
        fragment.startStatsTask(fragment.rootView);
    }
}
