/*
 * Asks the server to send a templated email built from an SNotification. The notification is
 * serialized with Gson, its recipient is set explicitly under "to", and the JSON is posted to
 * notification/send_email_template. Completion goes through finishCallback, which puts the
 * localized notification-failed sentence in front of any error before calling the caller's
 * callback. If building the body throws, the request is never started and the caller's callback is
 * called at once.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.SNotification;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQPostEmailNotification extends ServerQuery {

	public Driver driver_2;

	public SQPostEmailNotification(Context p_contextParam)
	{
		super(p_contextParam, 1);
	}

	public void Start(SNotification p_notification, final SQResult p_resultCallback)
	{
		// Installed before start(), which is called here with no callback argument of its own.
		this.finishCallback = new SQResult() {
			@Override
			public void onComplete() {
				if (!errorString.equalsIgnoreCase(SQError.NoErr))
					errorString = Localization.capitalizedSentence(R.string.post_notification_failed) + "\n" + errorString;
				if (p_resultCallback != null)
					p_resultCallback.onComplete();
			}
		};

		try {
			this.setPath("notification/send_email_template");

			JSONObject emailNotification = new JSONObject(new Gson().toJson(p_notification));
			//add to
			emailNotification.put("to", p_notification.to);
			this.setPostJson(emailNotification);
		} catch (Exception exc)
		{
			errorString = Localization.capitalizedSentence(R.string.post_notification_failed) + "\n" + exc.getLocalizedMessage();
		}



		// When no account is logged in, credentials with an empty email and password are set
		// instead.
		if (!AccountManager.getInstance().isLogged())
			this.setCredentials(LoginCredentials.smartCar("", ""));

		// errorString differs from NoErr here only if building the body threw; that message
		// already has its prefix, and finishCallback is bypassed.
		if (errorString.equals(SQError.NoErr))
			super.start();
		else if (p_resultCallback != null)
			p_resultCallback.onComplete();
	}
}
