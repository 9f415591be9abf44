/*
 * Tracks telephony call states to start and stop the recording service. A ringing event or
 * setOutgoingNumber puts the number and direction ("In" or "Out") as extras on the shared service
 * intent. The off-hook event then starts the service with that intent, and the idle event stops
 * it.
 */
package polis.app.callrecorder.pro.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CallStateListener extends PhoneStateListener {

	private Context context;
	/**
	 * Static, so the state and the number are shared by every listener instance.
	 */
	private static int callState = TelephonyManager.CALL_STATE_IDLE;
	private static String phoneNumber = "";

	/**
	 * Static and replaced by each constructor, so all instances fill and start the intent built by
	 * the most recent one.
	 */
	private static Intent serviceIntent;
	
	public CallStateListener(Context context) {
		this.context = context;
		serviceIntent = new Intent(context, CallRecorderService.class);
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		serviceIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	/**
	 * Matches running services by class name, so an off-hook event while the service already runs
	 * does not start it a second time.
	 */
	private boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (CallRecorderService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	public void setOutgoingNumber(String number) {
		phoneNumber = number;
		serviceIntent.putExtra("PhoneNumber", phoneNumber);
		serviceIntent.putExtra("CallState", "Out");
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		switch (state) {
	        case TelephonyManager.CALL_STATE_IDLE:
	            context.stopService(serviceIntent);
	            callState = TelephonyManager.CALL_STATE_IDLE;
	            break;
	            
	        case TelephonyManager.CALL_STATE_OFFHOOK:
	            if (!isServiceRunning()) {
	                context.startService(serviceIntent);
	            }
	            callState = TelephonyManager.CALL_STATE_OFFHOOK;
	            break;
    
	            
	        case TelephonyManager.CALL_STATE_RINGING:
	            // While a call is already off hook, a new ringing call keeps the off-hook state.
	            if (callState != TelephonyManager.CALL_STATE_OFFHOOK) {
	                callState = TelephonyManager.CALL_STATE_RINGING;
	            }
	            if (incomingNumber != null) {
	                phoneNumber = incomingNumber;
	            } else {
	                phoneNumber = "hidden";
	            }
	            serviceIntent.putExtra("PhoneNumber", phoneNumber);
	            serviceIntent.putExtra("CallState", "In");
	            break;
	        default:break;
	    }
	}

}
