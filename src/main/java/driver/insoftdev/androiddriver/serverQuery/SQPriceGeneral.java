/*
 * Requests a price quote for a booking. getPrice copies selected Booking fields, the route points
 * and any positive charges into the single entry of a "priceList" array, then posts it to
 * price/general. On reply it builds bookingObject as a copy of the input made through a Gson round
 * trip, and merges in the returned charges, duration, distance, price rule, price type and pickup
 * and dropoff zones. Errors from building the body or from reading the reply get the localized
 * price-failed sentence in front. The caller's callback runs in every case; after a build error it
 * runs without any request being sent.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.BookingCharge;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQPriceGeneral extends ServerQuery {

	/**
	 * Holds the result of the last successful quote; the new values go into this copy, and the
	 * input Booking_Obj is not changed.
	 */
	public Booking_Obj bookingObject;

	public SQPriceGeneral(Context p_contextParam)
	{
		super(p_contextParam, 1);
	}

	public void getPrice(final Booking_Obj p_bookingObject, final SQResult p_resultCallback)
	{
		// serializeNulls keeps null fields in the JSON output instead of dropping them, both for
		// the charges and for the booking copy.
		Gson priceGson = new GsonBuilder().serializeNulls().create();

		JSONObject postJson = new JSONObject();
		JSONArray priceListJson = new JSONArray();

		try {
			JSONObject bookingJson = new JSONObject();

			//id_service is sent only when it is set and not 0
			if (!(p_bookingObject.Booking.id_service == null || p_bookingObject.Booking.id_service.equals(0)))
				bookingJson.put("id_service", p_bookingObject.Booking.id_service);

			// Each optional field goes through safePut, while id_service above treats 0 the same
			// as unset.
			CustomGson.safePut(bookingJson, "id_car_type", p_bookingObject.Booking.id_car_type);
			CustomGson.safePut(bookingJson, "id_client", p_bookingObject.Booking.id_client);
			CustomGson.safePut(bookingJson, "weight", p_bookingObject.Booking.weight);
			CustomGson.safePut(bookingJson, "pickup_time", p_bookingObject.Booking.pickup_time);
			CustomGson.safePut(bookingJson, "dropoff_time", p_bookingObject.Booking.dropoff_time);
			CustomGson.safePut(bookingJson, "payment_method", p_bookingObject.Booking.payment_method);
			CustomGson.safePut(bookingJson, "checkin_luggage", p_bookingObject.Booking.checkin_luggage);
			CustomGson.safePut(bookingJson, "hand_luggage", p_bookingObject.Booking.hand_luggage);
			CustomGson.safePut(bookingJson, "infant_seats_number", p_bookingObject.Booking.infant_seats_number);
			CustomGson.safePut(bookingJson, "child_seats_number", p_bookingObject.Booking.child_seats_number);
			CustomGson.safePut(bookingJson, "booster_seats_number", p_bookingObject.Booking.booster_seats_number);
			CustomGson.safePut(bookingJson, "passengers_number", p_bookingObject.Booking.passengers_number);
			CustomGson.safePut(bookingJson, "duration", p_bookingObject.Booking.duration);
			CustomGson.safePut(bookingJson, "journey_distance", p_bookingObject.Booking.journey_distance);

			// waiting_time is added only when it is set, unlike the fields above, which go through
			// safePut unconditionally.
			if (p_bookingObject.Booking.waiting_time != null)
				CustomGson.safePut(bookingJson, "waiting_time", p_bookingObject.Booking.waiting_time);

			// The voucher code is sent only when the voucher also has an id_voucher.
			if (p_bookingObject.Voucher != null && p_bookingObject.Voucher.id_voucher != null)
				bookingJson.put("voucher_code", p_bookingObject.Voucher.code);

			postJson.put("Booking", bookingJson);

			//Route Info
			JSONArray pointsListJson = new JSONArray();
			// RouteInfo.points_list must be non-null; each checkpoint sends only address, lat, lng
			// and type, in list order.
			for (RouteCheckpoint rc : p_bookingObject.RouteInfo.points_list){
				JSONObject rcJson  = new JSONObject();
				CustomGson.safePut(rcJson, "address", rc.address);
				CustomGson.safePut(rcJson, "lat", rc.lat);
				CustomGson.safePut(rcJson, "lng", rc.lng);
				CustomGson.safePut(rcJson, "type", rc.type);
				pointsListJson.put(rcJson);
			}
			JSONObject routeInfoJson = new JSONObject();
			routeInfoJson.put("points_list", pointsListJson);
			// When they are known, duration and distance are repeated inside RouteInfo, and the
			// Booking key journey_distance is sent here as "distance".
			if (p_bookingObject.Booking.duration != null)
				routeInfoJson.put("duration", p_bookingObject.Booking.duration);
			if (p_bookingObject.Booking.journey_distance != null)
				routeInfoJson.put("distance", p_bookingObject.Booking.journey_distance);
			postJson.put("RouteInfo", routeInfoJson);
		//for these charges that have a value>0 set overwrite to 1
			JSONObject overwriteJson = null;
			try {
				JSONObject bc = new JSONObject(priceGson.toJson(p_bookingObject.BookingCharge));
				// Charges are read as charge1 through charge10 from the serialized BookingCharge,
				// and missing keys read as 0.0 and are skipped. For example, if only charge3 is
				// 12.5, the body gets Overwrite {charge3: {value: 12.5, overwrite: 1}}.
				for (int i=1; i<=10; i++){
					JSONObject actualBCOverwriteJson = new JSONObject();
					Double actualBCValue = bc.optDouble(String.format("charge%d", i), 0.0);
					if (actualBCValue > 0) {
						if (overwriteJson == null)
							overwriteJson = new JSONObject();
						actualBCOverwriteJson.put("value", actualBCValue);
						actualBCOverwriteJson.put("overwrite", 1);
						overwriteJson.put(String.format("charge%d", i), actualBCOverwriteJson);
					}
				}
			} catch (Exception exc){
				// A failure while reading the charges drops only the Overwrite section, and the
				// price request still goes out.
				overwriteJson = null;
			}
			// Overwrite is left out entirely when no charge is positive.
			if (overwriteJson != null)
				postJson.put("Overwrite", overwriteJson);
			postJson.put("return_journey", false);
			priceListJson.put(postJson);
		} catch (Exception exc)
		{
			errorString = Localization.capitalizedSentence(R.string.price_request_failed) + "\n" + exc.getLocalizedMessage();
		}

		// priceList holds one entry, or none if building it failed; in that case errorString is
		// set and no request is sent.
		JSONObject priceListFinalJson = new JSONObject();
		try {
			priceListFinalJson.put("priceList", priceListJson);
		} catch (Exception exc)
		{
			//empty json
		}
		super.setPath("price/general");
		super.setPostJson(priceListFinalJson);

		// A build error skips the network call and reports straight back; p_resultCallback is not
		// null-checked on either path.
		if (!errorString.equals(SQError.NoErr))
			p_resultCallback.onComplete();
		else {
			super.start(() -> {
				if (errorString.equalsIgnoreCase(SQError.NoErr)) {
					try {
						// Only the first entry of records.prices is used, matching the single
						// entry that was sent.
						JSONObject priceJson = serverResponse.getJSONObject("records")
								.getJSONArray("prices")
								.getJSONObject(0);
						//set the new properties into the modified booking
						bookingObject = priceGson.fromJson(priceGson.toJson(p_bookingObject), Booking_Obj.class);

						//Costs
						bookingObject.BookingCharge = priceGson.fromJson(priceJson.getJSONObject("BookingCharge")
								.toString(), BookingCharge.class);
						// These three fields are not taken from the reply but copied from the
						// input charges, so the new BookingCharge keeps its id, authorized amount
						// and driver-earnings override.
						bookingObject.BookingCharge.id_booking_charge = p_bookingObject.BookingCharge.id_booking_charge;
						bookingObject.BookingCharge.autorized_amount = p_bookingObject.BookingCharge.autorized_amount;
						bookingObject.BookingCharge.override_driver_earnings = p_bookingObject.BookingCharge.override_driver_earnings;
						//Booking
						bookingObject.Booking.duration = priceJson.getJSONObject("Booking").optLong("duration", new Long(0));
						bookingObject.Booking.journey_distance = priceJson.getJSONObject("Booking").optDouble("journey_distance", 0.0);
						// optInt without a default gives 0 when id_price_rule is absent.
						bookingObject.Booking.id_price_rule = priceJson.getJSONObject("Booking").optInt("id_price_rule");
						// price_type defaults to an empty string, which the next check turns into
						// null, so an absent value and an empty value both end up null.
						bookingObject.Booking.price_type = priceJson.getJSONObject("Booking").optString("price_type", "");
						//if price_type is empty string -> set it to null
						if (bookingObject.Booking.price_type != null && bookingObject.Booking.price_type.equals(""))
							bookingObject.Booking.price_type = null;
						//set Booking pickup & dropoff zone
						try {
							// The first id_zone entry becomes the pickup zone and the last becomes
							// the dropoff zone. For example, [4, 7, 9] gives pickup 4 and dropoff
							// 9, a single [4] gives 4 for both, and an empty array makes optInt
							// return -1, which becomes null.
							int nrItems = priceJson.getJSONObject("base_journey_charge_extended").getJSONArray("id_zone").length();
							bookingObject.Booking.id_pickup_zone = priceJson.getJSONObject("base_journey_charge_extended").getJSONArray("id_zone").optInt(0, -1);
							bookingObject.Booking.id_dropoff_zone = priceJson.getJSONObject("base_journey_charge_extended").getJSONArray("id_zone").optInt(nrItems - 1, -1);

							if (bookingObject.Booking.id_pickup_zone == -1)
								bookingObject.Booking.id_pickup_zone = null;
							if (bookingObject.Booking.id_dropoff_zone == -1)
								bookingObject.Booking.id_dropoff_zone = null;

						} catch (Exception exc) {
							// If base_journey_charge_extended or its id_zone array is missing,
							// both zones are set to null rather than kept from the input.
							bookingObject.Booking.id_pickup_zone = null;
							bookingObject.Booking.id_dropoff_zone = null;
						}
					} catch (Exception exc) {
						// A reply without records.prices[0], Booking or BookingCharge marks the
						// call as failed, and bookingObject may already hold a partly filled copy
						// by then.
						errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
					}
				}

				if (!errorString.equals(SQError.NoErr)) {
					errorString = Localization.capitalizedSentence(R.string.price_request_failed) + "\n" + errorString;
				}

				p_resultCallback.onComplete();
			});
		}
	}
}
