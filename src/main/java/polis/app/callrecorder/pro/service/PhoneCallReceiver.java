/*
 * Turns phone-state and outgoing-call broadcasts into start and stop commands for
 * CallRecorderService. On Android M and later each broadcast is parsed here into a call state.
 * Earlier versions register a CallStateListener once and pass it the outgoing numbers.
 * updateCallState acts only on a change of state: off-hook starts the service tagged "Out", or
 * "In" if the previous state was ringing, and idle stops the service and forgets the number. The
 * state is kept in static fields, so it is shared across receiver instances.
 */
package polis.app.callrecorder.pro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneCallReceiver extends BroadcastReceiver {
    /**
     * Starts as idle, so the first off-hook with no ringing before it counts as an outgoing call.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static CallStateListener phoneStateListener;
    /**
     * Number of the current call; null between calls.
     */
    private static String lastNumber = null;
    private static Intent serviceIntent;

    private void handleLegacyCallIntent(Context context, Intent intent) {
        // The listener is created and registered once per process, and later broadcasts reuse it.
        if (phoneStateListener == null) {
            phoneStateListener = new CallStateListener(context);
            TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            String outNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            if (outNumber == null) outNumber = "";
            phoneStateListener.setOutgoingNumber(outNumber);
        }
    }

    private void handlePhoneStateIntent(Context context, Intent intent) {
        int state = TelephonyManager.CALL_STATE_IDLE;

        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            // An outgoing-call broadcast only stores the number and does not change the call
            // state.
            lastNumber = intent.getExtras().getString(Intent.EXTRA_PHONE_NUMBER);

            if (lastNumber == null) {
                lastNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
            }
        } else {
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

            // An outgoing number already stored is kept rather than replaced by the incoming
            // extra.
            if (lastNumber == null) {
                lastNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
            }

            // A missing state is treated as idle, and an unrecognized state also stays idle.
            if ((stateStr == null) || stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            updateCallState(context, state, lastNumber);
        }
    }

    public void updateCallState(Context ctx, int state, String number) {
        if (lastState != state) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing stores the incoming number, or "hidden" if there is none, replacing
                    // any earlier one.
                    if (number != null) {
                        lastNumber = number;
                    } else
                    {
                        lastNumber = "hidden";
                    }

                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (lastNumber == null) {
                        lastNumber = "hidden";
                    }

                    // Off-hook straight from idle is an outgoing call, and ringing then off-hook
                    // is an answered incoming call; for example, idle then off-hook gives Out,
                    // while idle, ringing, off-hook gives In.
                    if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                        // outgoing call
                        serviceIntent = new Intent(ctx, CallRecorderService.class);
                        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        serviceIntent.putExtra("PhoneNumber", lastNumber);
                        serviceIntent.putExtra("CallState", "Out");
                        ctx.startService(serviceIntent);
                    } else {
                        serviceIntent = new Intent(ctx, CallRecorderService.class);
                        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        serviceIntent.putExtra("PhoneNumber", lastNumber);
                        serviceIntent.putExtra("CallState", "In");
                        ctx.startService(serviceIntent);
                    }

                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    // A missed call, ringing then idle, also sends a stop, which has no effect if
                    // the service never started.
                    serviceIntent = new Intent(ctx, CallRecorderService.class);
                    ctx.stopService(serviceIntent);
                    lastNumber = null;
            }

            // Recorded after acting, so repeated broadcasts of the same state are ignored.
            lastState = state;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            handlePhoneStateIntent(context, intent);
        } else {
            handleLegacyCallIntent(context, intent);
        }
    }
}
