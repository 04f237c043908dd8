/*
 * Updates a booking by sending caller-supplied JSON unchanged to booking/ followed by the booking
 * id. Completion runs through finishCallback. On success records.resource is parsed into
 * updatedBooking, and a reply that cannot be parsed becomes an error. Any error gets the localized
 * could-not-update sentence in front before the caller's callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Booking;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQRawUpdateBooking extends ServerQuery {

	public Booking updatedBooking;

	public SQRawUpdateBooking(Context p_contextParam)
	{
		super(p_contextParam, 2);
	}

	/**
	 * p_postPropreties is passed on without wrapping or checks, so the caller decides both the key
	 * layout and which fields change.
	 */
	public void update(Integer p_idBooking, JSONObject p_postPropreties, final SQResult p_resultCallback)
	{
		this.finishCallback = new SQResult() {
			@Override
			public void onComplete() {
				if (errorString.equals(SQError.NoErr))
				{
					try {
						JSONObject updatedBookingJson = serverResponse.getJSONObject("records").getJSONObject("resource");
						updatedBooking = new Gson().fromJson(updatedBookingJson.toString(),Booking.class);
					} catch (Exception exc){
						errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
					}
				}

				if (!errorString.equals(SQError.NoErr))
				{
					errorString = Localization.capitalizedSentence(R.string.couldnt_update_booking) + "\n" +
								errorString;
				}

				// The callback is called without a null check, so callers must supply one.
				p_resultCallback.onComplete();
			}
		};

		super.setPath("booking/" + p_idBooking);
		super.setPostJson(p_postPropreties);

		super.start();
	}

}
