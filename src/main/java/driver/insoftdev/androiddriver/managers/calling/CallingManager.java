/*
 * Starts calls to a booking's passenger in one of three ways: an in-app call screen, a
 * server-issued masked number, or dialing the passenger's phone directly. A masked number's SID is
 * stored under "CSMaskedPhoneSID". It is released on the server and cleared locally when a call
 * goes idle, when the app becomes active, during initialize, and before a new masked number is
 * fetched. call therefore runs in two stages: it first releases any stored SID, then calls itself
 * again to confirm with the user, fetch a number and open the dialer.
 */
package driver.insoftdev.androiddriver.managers.calling;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.MaskedNumber;
import driver.insoftdev.androiddriver.model.PassengerDetails;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog;
import driver.insoftdev.androiddriver.userInterface.voip.CallingActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallingManager
{
	public interface Callback
	{
		void onComplete(MaskedNumber number, String errorString);
	}

	public static void fetchMaskedNumber(String clientNumber, String driverNumber, Callback callback)
	{
		// Failures while building the JSON are ignored, so the request is still sent with whatever
		// keys were set.
		JSONObject data = new JSONObject();
		try {
			data.put("driver", driverNumber);
			data.put("client", clientNumber);
		} catch (Exception exception) {
		}

        ServerQuery query = new ServerQuery(1);
        query.setPath("notification/twilio/masking");
        query.setPostJson(data);
        // Runs when the query finishes. number stays null on a server error. If parsing fails,
        // errorString is replaced, so callers must check errorString before using number.
        query.start(() ->
        {
			MaskedNumber number = null;
            if (query.errorString.equals(SQError.NoErr))
            {
                number = new MaskedNumber();
				try {
					number.number = query.serverResponse.getJSONObject("records").getString("driver");
					number.sid = query.serverResponse.getJSONObject("records").getString("sid");
					// The SID is saved so that deleteCachedMaskedNumber can later release this
					// masked number.
					DefaultsManager.writeUserStringToFile(number.sid,"CSMaskedPhoneSID");
				} catch (Exception exception) {
					query.errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
				}
			}

			if (callback != null) callback.onComplete(number, query.errorString);
		});
	}

	public static void deleteCachedMaskedNumber(StringCallback callback)
	{
		// A null SID means nothing is stored, so success is reported at once without a network
		// call.
		String SID = DefaultsManager.readStringFromFile("CSMaskedPhoneSID");

		if (SID == null)
		{
			if (callback != null) callback.onComplete(SQError.NoErr);
			return;
		}

		JSONObject data = new JSONObject();
		try {
			data.put("sid", SID);
		} catch (Exception exception) {
		}

		ServerQuery query = new ServerQuery(1);
		query.setPath("notification/twilio/masking/delete");
		query.setPostJson(data);
		query.start(() ->
		{
			if (query.errorString.equals(SQError.NoErr))
			{
				// The stored SID is cleared only on success. After a failure it remains, and the
				// next call or idle event tries again.
				DefaultsManager.writeStringToFile(null,"CSMaskedPhoneSID");
			}

			if (callback != null) callback.onComplete(query.errorString);
		});
	}

	public static void callPassenger(Booking_Obj order)
	{
		PassengerDetails details = order.getDisplayedPassengerDetails();

		// Order of preference: the in-app call screen, then a masked call, then direct dialing.
		// Direct dialing is allowed unless GDPR hiding is on and the passenger details are not
		// masked with the company number.
		if (AppSettings.getInstance().CSEnableAgora)
		{
			Intent intent = new Intent(AppSettings.getDefaultContext(), CallingActivity.class);
			intent.addFlags(16777216);
			intent.putExtra("id_booking", order.Booking.id_booking);
			intent.putExtra("id_recipient", order.Client.id_client);
			intent.putExtra("id_user", AccountManager.getInstance().driver_2.id_driver);
			intent.putExtra("type", "Outgoing");
			AppSettings.getDefaultContext().startActivity(intent);
		}
		else if (AppSettings.getInstance().CSEnableTwilio)
		{
			CallingManager.call(Localization.capitalizedSentence(R.string.passenger), order.Booking.passenger_mobile);
		}
		else if (!AppSettings.getInstance().CSGDPRHideAllocated || details.getMaskedWithCompanyNumber())
		{
			ArrayList<String> phones = new ArrayList<>();
			// An invalid phone number leaves the list empty, which leads to the failure message
			// below.
			if (Utilities.isValidPhoneNumber(details.getPhone()))
			{
				phones.add(details.getPhone());
			}

			if (phones.size() == 1)
			{
				Utilities.callNumber(phones.get(0));
			}
			else if (phones.size() > 1)
			{
				GlobalNotifier.displayListPicker(Localization.capitalizedSentence(R.string.phone_number), phones, integer -> Utilities.callNumber(phones.get(integer)));
			}
			else
			{
				GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.invalid_phone_number));
			}
		}
		else
		{
			GlobalNotifier.displayFailUserMessage(Localization.capitalizedSentence(R.string.GDPR_regulations_disabled_option));
		}
	}

	public static void call(String name, String clientNumber)
	{
		// If an older masked SID is still stored, it is released first, and call runs again only
		// after that succeeds. Because success clears the SID, the second run goes on to the
		// dialog. On failure an error is shown and no call starts.
		if (DefaultsManager.readStringFromFile("CSMaskedPhoneSID") != null)
		{
			SimpleProgressDialog progressDialog = new SimpleProgressDialog();
			progressDialog.show();

			deleteCachedMaskedNumber(errorString -> {

				progressDialog.close();

				if (errorString.equals(SQError.NoErr))
				{
					CallingManager.call(name, clientNumber);
				}
				else
				{
					GlobalNotifier.displayFailUserMessage(errorString);
				}
			});

			return;
		}

		String call = Localization.capitalizeEachWord(R.string.call);
		String cancel = Localization.capitalizeEachWord(R.string.cancel);

		SimpleMessageDialog msgDialog = new SimpleMessageDialog();
		// The callback gets true only when the user confirms the call button.
		msgDialog.show(String.format(Localization.capitalizedSentence(R.string.call_X_question), name), null, call, cancel, b -> {

			if (!b) return;

			// Show progress dialog
			SimpleProgressDialog progressDialog = new SimpleProgressDialog();
			progressDialog.show();

			// Sends the client number and the driver's own mobile number; the server's response
			// supplies the number the driver dials.
			CallingManager.fetchMaskedNumber(clientNumber, AccountManager.getInstance().driver_2.mobile_number, (maskedNumber, errorString) -> {

				progressDialog.close();

				if (errorString.equals(SQError.NoErr))
				{
					CallingManager.dialPhoneNumber(maskedNumber.number);
				}
				else
				{
					GlobalNotifier.displayFailUserMessage(errorString);
				}
			});

		});
	}

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
	 */
	public static void dialPhoneNumber(String phoneNumber)
	{
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + phoneNumber));
		AppSettings.getDefaultContext().startActivity(intent);
	}

	//---- Listening to phone calls

	private static boolean listening = false;

	/**
	 * Releases any leftover masked number. It then hooks call-state changes once per process,
	 * guarded by listening, so that ending a call releases the masked number.
	 */
	public static void initialize()
	{
		// Delete masked call if there is one cached
		deleteCachedMaskedNumber(null);

		if (!listening)
		{
			// The flag is set before the try, so it stays true even if registration throws.
			listening = true;
			try {
				TelephonyManager manager = (TelephonyManager) AppSettings.getDefaultContext().getSystemService(Context.TELEPHONY_SERVICE);
				// API level 31 and above use TelephonyCallback on the main executor; older levels
				// use the PhoneStateListener subclass below.
				if (Build.VERSION.SDK_INT >= 31) {
					manager.registerTelephonyCallback(AppSettings.getDefaultContext().getMainExecutor(), new CustomTelephonyCallback(new CallBack() {
						@Override
						public void callStateChanged(int state) {
							// Idle means no call is active, so the masked number used for the last
							// call can be released.
							if (state == TelephonyManager.CALL_STATE_IDLE) {
								deleteCachedMaskedNumber(null);
							}
						}
					}));
				} else {
					manager.listen(new StateListener(), PhoneStateListener.LISTEN_CALL_STATE);
				}
			} catch (Exception ex) {
			}
		}

		// Coming back to the foreground also releases any masked number stored while the app was
		// inactive.
		new NotificationObserver().registerNotification(NotificationCenter.CSNotificationApplicationBecameActive, () -> {
			deleteCachedMaskedNumber(null);
			return null; });
	}

    /**
     * Call-state listener for devices below API level 31; it releases the masked number when the
     * state returns to idle.
     */
    protected static class StateListener extends PhoneStateListener
    {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            if (state == TelephonyManager.CALL_STATE_IDLE)
            {
                deleteCachedMaskedNumber(null);
            }
        }
    }
}
