/*
 * Runs the after-login call for a driver's car link. It posts to driver_to_car/after_login/v2/
 * followed by the driver's id_driver_to_car, using the driver's email and password with caching
 * allowed. On success the "records" object of the reply is kept in response.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQPostLogin extends ServerQuery {

	/**
	 * Stays null until a successful reply, and optJSONObject also leaves it null if "records" is
	 * missing or is not an object.
	 */
	public JSONObject response = null;

	public SQPostLogin(Context contextParam) {
		super(contextParam, 0);

	}

	public void postLogin(final Driver driverParam,final SQResult resultCallback)
	{
		this.setAllowCache(true);
		this.finishCallback = new SQResult() {
			@Override
			public void onComplete() {

				if (errorString.equals(SQError.NoErr))
					response = serverResponse.optJSONObject("records");

				if (resultCallback!=null)
					resultCallback.onComplete();
			}
		};

		this.setCredentials(LoginCredentials.smartCar(driverParam.email, driverParam.password));

		// driverParam.driverToCar must be non-null, or building the path throws before any request
		// starts.
		this.setPath("driver_to_car/after_login/v2/" + driverParam.driverToCar.id_driver_to_car);

		super.start();
	}
}
