/*
 * Gives tests one place to drive Robolectric: the application and its default preferences,
 * permission grants, network state, phone-state broadcasts and a bounded wait. startCall and
 * endCall follow the call flow. Broadcasts go to the app's receivers, the main looper is idled so
 * they run, and the started or stopped service is read from the application's shadow. The two must
 * be paired in that order, since endCall expects the next stopped service to be
 * CallRecorderService.
 */
package polis.app.callrecorder.pro;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.function.BooleanSupplier;

import polis.app.callrecorder.pro.data.CallDatabase;
import polis.app.callrecorder.pro.data.CallRecord;
import polis.app.callrecorder.pro.service.CallRecorderService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests: the phone's call broadcasts, the user's permission grants, and
 * waiting for the app's worker threads.
 */
public final class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        // This is the same store that AppSettings.init uses, so values set here are what the app
        // reads.
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    public static void grantAll() {
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CONTACTS, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        // Both networks are reported as available; only the connected state differs.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        // Set by reflection so that getTypeName returns MOBILE or WIFI.
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** The phone's networks, named as a phone names them: mobile data connected, Wi-Fi as given. */
    public static void networks(boolean wifiConnected) {
        NetworkInfo mobile = network(ConnectivityManager.TYPE_MOBILE, "MOBILE", true);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", wifiConnected);
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // The active network is Wi-Fi when it is connected and mobile otherwise, so the active
        // type switches between the two.
        connectivity.setActiveNetworkInfo(wifiConnected ? wifi : mobile);
    }

    public static void phoneState(String state, String incomingNumber) {
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, incomingNumber));
        // Idling runs the broadcast's receivers, and whatever they post to the main looper, before
        // returning.
        ShadowLooper.idleMainLooper();
    }

    /** Rings (or dials, when outgoing) number and goes off-hook; runs the service the receiver started. */
    public static ServiceController<CallRecorderService> startCall(String number, boolean outgoing) {
        if (outgoing) {
            app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        } else {
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        }
        // Off-hook follows the ringing or dialing broadcast, so the receiver sees a call begin;
        // the number travels only in the first broadcast.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
        Intent started = shadowOf(app()).getNextStartedService();
        // Builds the service from the intent the receiver started and runs onCreate, then
        // onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(CallRecorderService.class, started).create().startCommand(0, 1);
    }

    /** Hangs up: the receiver stops the service, which the host then destroys. */
    public static void endCall(ServiceController<CallRecorderService> call) {
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        // Fails unless the idle broadcast made the receiver stop CallRecorderService.
        assertTrue(shadowOf(app()).getNextStoppedService().getComponent().getClassName().endsWith("CallRecorderService"));
        call.destroy();
    }

    /** The stored calls, newest first. */
    public static List<CallRecord> records() {
        // Reads through CallDatabase, so the list comes back in descending id order.
        return new CallDatabase(app()).getAllRecords();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, idling the main looper each time so
        // that posted work can run. The final assert fails the test on timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
