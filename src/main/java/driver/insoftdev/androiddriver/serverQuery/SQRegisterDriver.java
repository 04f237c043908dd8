/*
 * Creates a new driver account. The Driver is serialized with Gson and sent as a form post to the
 * driver path with empty credentials, no retries and a 60000 ms timeout. On success
 * records.resource becomes registeredDriver, and the submitted password is copied onto it. Any
 * error gets the localized register-failed sentence in front before the optional callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQRegisterDriver extends ServerQuery {

	public Driver registeredDriver;

	public SQRegisterDriver(Context p_contextParam)
	{
		super(p_contextParam, 1);
	}

	public void registerAccount(final Driver p_newDriver, final SQResult p_resultCallback)
	{
		// Credentials are empty because the driver being created has no account yet.
		this.setCredentials(LoginCredentials.smartCar("", ""));

		JSONObject postJson = null;
		try{
			postJson = new JSONObject(new Gson().toJson(p_newDriver));
		} catch (Exception exc)
		{}

		super.setPath("driver");
		super.setPostJson(postJson);
		super.setToForm(true);

		// These are set after the constructor, so they override the base query's values: no
		// retries and a timeout of 60000 ms, which is one minute.
		this.retryCount = 0;
		this.timeout = 60000;

		super.start(() -> {
			if (this.errorString.equals(SQError.NoErr))
			{
				try {
					JSONObject driver =
							serverResponse.getJSONObject("records").getJSONObject("resource");
					registeredDriver = new Gson().fromJson(driver.toString(), Driver.class);
					//keep the submitted password on the registered driver
					registeredDriver.password = p_newDriver.password;
				} catch (Exception e)
				{
					// A reply without records.resource turns the call into a failure, and
					// registeredDriver keeps whatever value it had before.
					this.errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
				}
			}
			if (!errorString.equals(SQError.NoErr))
				this.errorString = Localization.capitalizedSentence(R.string.register_request_failed) + "\n" + errorString;

			if (p_resultCallback != null)
				p_resultCallback.onComplete();
		});

	}
}
