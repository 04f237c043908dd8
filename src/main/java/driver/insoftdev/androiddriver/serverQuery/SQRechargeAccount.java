/*
 * Tops up a driver's balance. It posts the amount and details, wrapped under "DriverBalance", to
 * driver_balance/recharge, and on success reads the new total from records.totalBalance into
 * balance. Any error gets the localized top-up-failed sentence in front. If building the body
 * throws, the request is skipped and the caller's callback runs directly.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQRechargeAccount extends ServerQuery {

	/**
	 * Holds the totalBalance from the last successful reply, or null when the reply has no records
	 * object.
	 */
	public Double balance;

	public SQRechargeAccount(Context p_contextParam)
	{
		super(p_contextParam, 1);
	}
	public void Start( Double p_value, Integer p_idDriver,
					   String p_details, final SQResult p_resultCallback)
	{
		this.finishCallback = new SQResult() {
			@Override
			public void onComplete() {
				if (errorString.equalsIgnoreCase(SQError.NoErr))
				{
					try{
						// optDouble gives NaN when totalBalance is missing or not numeric. If
						// "records" itself is missing, optJSONObject returns null, the call
						// throws, and balance becomes null.
						balance = serverResponse.optJSONObject("records").optDouble("totalBalance");
					} catch (Exception exc)
					{
						balance = null;
					}


				}
				if (!errorString.equalsIgnoreCase(SQError.NoErr))
					errorString = Localization.capitalizedSentence(R.string.topup_account_request_failed) + "\n" + errorString;

				p_resultCallback.onComplete();
			}
		};

		
		try {
			this.setPath("driver_balance/recharge");

			JSONObject param = new JSONObject();
			//id_driver is not sent
			param.put("value",p_value);
			param.put("details",p_details);
			JSONObject postJson = new JSONObject();
			postJson.put("DriverBalance", param);
			this.setPostJson(postJson);
		} catch (Exception exc){
			errorString = Localization.capitalizedSentence(R.string.topup_account_request_failed) + "\n" + exc.getLocalizedMessage();
		}



		// When no account is logged in, credentials with an empty email and password are set
		// instead.
		if (!AccountManager.getInstance().isLogged())
			this.setCredentials(LoginCredentials.smartCar("", ""));


		// Only a body-building failure can make errorString differ from NoErr here; finishCallback
		// is then bypassed, so the message carries just the prefix added in the catch.
		if (errorString.equals(SQError.NoErr))
			super.start();
		else
			p_resultCallback.onComplete();
	}

}
