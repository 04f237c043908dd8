/*
 * Registers a car with the server. The car is serialized to JSON with Gson and sent as a form post
 * to the "car" path, using the email and password of the driver passed in. The completion callback
 * parses records.resource back into a Car and stores it in registeredCar. Any error text, whether
 * it comes from the request or from parsing, gets the localized post-car-failed sentence in front
 * before the caller's callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Car;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQPostCar extends ServerQuery {

	/**
	 * Set only when both the request and the parsing succeed, and it is not cleared on a later
	 * failure, so callers should check errorString first.
	 */
	public Car registeredCar;

	public SQPostCar(Context p_contextParam)
	{
		super(p_contextParam, 1);
	}

	public void Start(final Car p_car, Driver p_driver, final SQResult p_resultCallback)
	{
		JSONObject postJson = null;
		try{
			postJson = new JSONObject(new Gson().toJson(p_car));
		} catch (Exception exc)
		{
		}

		super.setPostJson(postJson);
		super.setPath("car");
		super.setToForm(true);
		// Credentials come from p_driver and not from the logged-in account, so the driver passed
		// in must carry an email and a password.
		this.setCredentials(LoginCredentials.smartCar(p_driver.email, p_driver.password));

		super.start(() -> {
			if (errorString.equalsIgnoreCase(SQError.NoErr)){
				//Understand response
				try {
					// Only records.resource is read; if any level is missing, getJSONObject throws
					// and the catch below turns it into an error.
					JSONObject carJson = serverResponse.getJSONObject("records").getJSONObject("resource");
					Car car = new Gson().fromJson(carJson.toString(), Car.class);
					registeredCar = car;
				} catch (Exception e)
				{
					// A reply that cannot be read turns a successful request into a failure, so
					// the check below treats the call as failed.
					errorString = Localization.capitalizedSentence(R.string.post_car_failed) +  "\n" +
							Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
				}
			}
			if (!errorString.equalsIgnoreCase(SQError.NoErr))
				errorString = Localization.capitalizedSentence(R.string.post_car_failed) +  "\n" + errorString;
			// The callback is optional, and callers read registeredCar and errorString after it
			// runs.
			if (p_resultCallback != null)
				p_resultCallback.onComplete();
		});

	}
}
