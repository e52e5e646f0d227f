/*
 * Registers a call-state listener with the telephony service each time this receiver gets a
 * broadcast, and logs each call-state change it reports. The static listener is created on the
 * first broadcast and reused for every broadcast after it.
 */
package com.beltelio.kidslauncher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class LlamadaEntrante extends BroadcastReceiver{
	Context context;
	// One listener for the process: listening again with it does not add another.
	static PhoneStateListener customPhoneListener;

	@Override
	public void onReceive(Context context, Intent arg1) {
		// A failure while getting the telephony service or registering the listener is caught and
		// logged, not thrown out of onReceive.
		try {
			TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            this.context = context;
			if (customPhoneListener == null) customPhoneListener = new CallStateListener();
			telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
        	Log.e("Phone Receive Error", " "+ e);
        }
	}
	
	private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
        	String stateString = "N/A";
            // Only the three known call states are logged; any other value returns without
            // logging, and the incoming number is not used.
            switch (state) {
              case TelephonyManager.CALL_STATE_OFFHOOK:
            	  stateString = "OFFHOOK";
                  break;
              case TelephonyManager.CALL_STATE_IDLE: //NO ACTIVIDAD
            	  stateString = "IDLE";
                  break;
              case TelephonyManager.CALL_STATE_RINGING:
            	  stateString = "RINGING";
                  break;
              default:
            	  return;
            }
            Log.d("DEBUG", stateString);
        }
  };
}
