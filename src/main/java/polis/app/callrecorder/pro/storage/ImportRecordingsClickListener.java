/*
 * Starts importing existing recordings on click. It passes the root view's context both as a
 * context and as an activity, so that context must be an Activity or the cast fails.
 */
package polis.app.callrecorder.pro.storage;

import android.app.Activity;
import android.view.View;

import polis.app.callrecorder.pro.importer.RecordingImporter;

class ImportRecordingsClickListener implements View.OnClickListener {
    final StorageSettingsFragment fragment;

    ImportRecordingsClickListener(StorageSettingsFragment storageFragment) {
        fragment = storageFragment;
    }

    @Override
    public void onClick(View view) {
        RecordingImporter importer = new RecordingImporter(fragment.rootView.getContext(),
                (Activity) fragment.rootView.getContext());
        importer.startImport(true);
    }
}
