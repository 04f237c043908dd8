/*
 * Links a driver to a car by posting a DriverToCar record, nested under a "DriverToCar" key, to
 * the driver_to_car path. On completion the returned records.resource is parsed into the
 * driverToCar field. Whenever errorString differs from NoErr at that point, it is replaced by a
 * fixed localized attach-car-failed message, and then the callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.DriverToCar;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQPostDriverToCar extends ServerQuery {

	public DriverToCar driverToCar;

	public SQPostDriverToCar(Context p_contextParam)
	{
		super(p_contextParam, 1);
	}

	public void postDriverToCar(final DriverToCar p_driverToCar, final SQResult p_resultCallback)
	{
		JSONObject postJsonParam = null;
		try{
			postJsonParam = new JSONObject(new Gson().toJson(p_driverToCar));
			JSONObject postJson = new JSONObject();
			// The serialized record is nested under the "DriverToCar" key rather than being sent
			// at the top level.
			postJson.put("DriverToCar", postJsonParam);
			super.setPostJson(postJson);
		} catch (Exception exc)
		{
		}

		this.setPath("driver_to_car");

		super.start(() -> {

			if (this.errorString.equalsIgnoreCase(SQError.NoErr)){
				//Understand response
				try {
					JSONObject carJson = this.serverResponse.getJSONObject("records").getJSONObject("resource");
					this.driverToCar = new Gson().fromJson(carJson.toString(), DriverToCar.class);
				} catch (Exception e){
					this.errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
				}
			}
			// Every failure, whether from the request or from parsing, ends with the same two-line
			// message, and the earlier error text is not kept.
			if (!this.errorString.equalsIgnoreCase(SQError.NoErr))
				this.errorString = Localization.capitalizedSentence(R.string.attach_car_failed) +  "\n" +
						Localization.capitalizedSentence(R.string.uderstand_server_response_failed);

			// p_resultCallback is called without a null check, so callers must pass one.
			p_resultCallback.onComplete();

			});
	}

}
