package driver.insoftdev.androiddriver.managers.calling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;

import java.util.Date;

/**
 * Turns phone-state broadcasts into call events posted through NotificationCenter. Missed calls
 * post nothing unless a subclass overrides onMissedCall.
 */
public class PhoneStateReceiver extends BroadcastReceiver
{
	//The receiver will be recreated whenever android feels like it.
    // We need a static variable to remember data between instantiations
	private static int lastState = TelephonyManager.CALL_STATE_IDLE;
	private static Date callStartTime;
	private static boolean isIncoming;
	private static String savedNumber;  //because the passed incoming is only valid in ringing

	@Override
    public void onReceive(Context context, Intent intent)
    {
		int state = -1;
        String number = null;

        // Outgoing-call broadcasts only record the dialed number; the state changes arrive in
        // separate broadcasts.
        if(intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL"))
        {
            savedNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
        }
        else
        {
			// Missing extras or an unknown state string leave state at -1, and the broadcast is
			// then ignored.
			try
			{
				String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
				number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

				if(stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
				{
					state = TelephonyManager.CALL_STATE_IDLE;
				}
				else if(stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
				{
					state = TelephonyManager.CALL_STATE_OFFHOOK;
				}
				else if(stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
				{
					state = TelephonyManager.CALL_STATE_RINGING;
				}
			}
			catch (Exception ignored){}

			if (state != -1)
			{
				onCallStateChanged(context, state, number);
			}
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, Date start) {
		NotificationCenter.postNotification(NotificationCenter.CSNotificationIncomingCallStarted);
	}
    protected void onOutgoingCallStarted(Context ctx, String number, Date start) {
		NotificationCenter.postNotification(NotificationCenter.CSNotificationOutgoingCallStarted);
	}
    protected void onIncomingCallEnded(Context ctx, String number, Date start, Date end) {
		NotificationCenter.postNotification(NotificationCenter.CSNotificationIncomingCallEnded);
	}
    protected void onOutgoingCallEnded(Context ctx, String number, Date start, Date end) {
		NotificationCenter.postNotification(NotificationCenter.CSNotificationOutgoingCallEnded);
	}
    protected void onMissedCall(Context ctx, String number, Date start) {}

    //Deals with actual events
	public void onCallStateChanged(Context context, int state, String number)
	{
		if(lastState == state)
		{
			//No change, debounce extras
			return;
		}

		// Example sequences: IDLE, RINGING, OFFHOOK, IDLE gives incoming started then incoming
		// ended. IDLE, OFFHOOK, IDLE gives outgoing started then outgoing ended. IDLE, RINGING,
		// IDLE is a missed call.
		switch (state)
		{
			case TelephonyManager.CALL_STATE_RINGING:
				isIncoming = true;
				callStartTime = new Date();
				// Ringing overwrites any outgoing number saved earlier.
				savedNumber = number;
				onIncomingCallStarted(context, number, callStartTime);
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:

				//Transition of ringing->offhook are pickups of incoming calls.  Nothing done on them
				if(lastState != TelephonyManager.CALL_STATE_RINGING)
				{
					isIncoming = false;
					callStartTime = new Date();
					onOutgoingCallStarted(context, savedNumber, callStartTime);
				}

				break;
			case TelephonyManager.CALL_STATE_IDLE:
				//Went to idle-  this is the end of a call.  What type depends on previous state(s)
				if(lastState == TelephonyManager.CALL_STATE_RINGING)
				{
					//Ring but no pickup-  a miss
					onMissedCall(context, savedNumber, callStartTime);
				}
				else if(isIncoming)
				{
					onIncomingCallEnded(context, savedNumber, callStartTime, new Date());
				}
				else
				{
					onOutgoingCallEnded(context, savedNumber, callStartTime, new Date());
				}
				break;
		}
		// lastState is updated only after the switch, so every case compares against the previous
		// state.
		lastState = state;
	}
}
