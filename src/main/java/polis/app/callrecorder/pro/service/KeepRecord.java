/*
 * Shows a dialog after a call asking whether to keep the recording. The yes button goes to
 * KeepRecordClickListener and the no button to DeleteRecordingClickListener, and each receives
 * this activity. Settings are initialized in onCreate before the dialog is built.
 */
package polis.app.callrecorder.pro.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import polis.app.callrecorder.pro.R;
import polis.app.callrecorder.pro.data.AppSettings;

public class KeepRecord extends Activity {

    AppSettings settings;

    /**
     * Returns true when any network whose type name is WIFI, in any letter case, is connected;
     * with no networks it returns false.
     */
    final boolean hasWifi() {
        boolean wifi = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfo = conMan.getAllNetworkInfo();

        for (NetworkInfo net : networkInfo) {
            if (net.getTypeName().equalsIgnoreCase("WIFI")) {
                if (net.isConnected()) wifi = true;
            }
        }

        return wifi;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = AppSettings.getInstance();
        settings.init(getApplicationContext());
        AlertDialog.Builder keepRecord = new AlertDialog.Builder(this);

        // The dialog cannot be cancelled, so the user must choose yes or no to leave it.
        keepRecord
                .setMessage(getString(R.string.save_the_call))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes), new KeepRecordClickListener(this))
                .setNegativeButton(getString(R.string.no), new DeleteRecordingClickListener(this));

        AlertDialog alert = keepRecord.create();
        alert.show();
    }
}
