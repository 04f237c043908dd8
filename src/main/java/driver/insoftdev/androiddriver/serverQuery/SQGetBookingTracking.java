/*
 * Fetches the driver tracking history of one booking and builds trackingHistory from it. Start
 * installs a completion handler, filters the booking_driver_tracking_history path by the booking
 * id, and starts the base query unless that setup failed. The handler turns every record into a
 * BookingDriverTrackingHistory, lets each build its local details, and wraps the resulting list in
 * one object built from them. An empty list counts as an error.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;

import org.json.JSONArray;

public class SQGetBookingTracking extends ServerQuery
{
	public BookingDriverTrackingHistory trackingHistory = null;

	public SQGetBookingTracking(Context context)
	{
		super(context, 0);
	}

	/**
	 * The caller's finishCallback is invoked without a null check on every path, so it must not be
	 * null.
	 */
	public void Start(Driver driver, Booking_Obj booking, SQResult finishCallback)
	{
		this.finishCallback = new SQResult()
		{
			
			@Override
			public void onComplete()
			{
				if (SQGetBookingTracking.this.errorString.equalsIgnoreCase(SQError.NoErr))
				{
					try
					{
						Gson gson = CustomGson.get();

						// getJSONArray throws when records is missing or not an array, and that
						// exception lands in the catch below.
						JSONArray list = SQGetBookingTracking.this.serverResponse.getJSONArray("records");

						ArrayList<BookingDriverTrackingHistory> histories = new ArrayList<BookingDriverTrackingHistory>();

						for (int i = 0; i < list.length(); i++)
						{
							BookingDriverTrackingHistory historyObj = gson.fromJson(list.getJSONObject(i).toString(), BookingDriverTrackingHistory.class);

							// createLocalDetails runs on each record before it is added, so it has
							// been called on every element of the list handed to the combined
							// object.
							historyObj.createLocalDetails();

							histories.add(historyObj);

						}

						if (histories.size() > 0)
						{
							trackingHistory = new BookingDriverTrackingHistory(histories);

						}
						else
						{
							// An empty records array is reported as a failure with the no-data
							// text, and trackingHistory keeps whatever value it had.
							SQGetBookingTracking.this.errorString = Localization.capitalizedSentence(R.string.get_booking_tracking_failed) + "\n" + Localization.capitalizedSentence(R.string.no_data_to_display);
						}
					}
					catch (Exception ex)
					{
						// The exception message is kept without the tracking-failed prefix,
						// because the prefixing branch below is reached only when the request
						// itself reported an error.
						SQGetBookingTracking.this.errorString = ex.getLocalizedMessage();
					}
				}
				else if (!SQGetBookingTracking.this.errorString.equalsIgnoreCase(SQError.NoErr))
				{
					SQGetBookingTracking.this.errorString = Localization.capitalizedSentence(R.string.get_booking_tracking_failed) + "\n" + SQGetBookingTracking.this.errorString;
				}

				finishCallback.onComplete();
			}
		};
		try
		{
			super.setPath("booking_driver_tracking_history");

			// booking and booking.Booking must be non-null. A NullPointerException here is caught
			// and reported through the direct callback path below.
			addQuery("BookingDriverTrackingHistory.id_booking", booking.Booking.id_booking, "=");
		}
		catch (Exception ex)
		{
			this.errorString = Localization.capitalizedSentence(R.string.get_booking_tracking_failed) + "\n" + ex.getLocalizedMessage();
		}

		if (this.errorString.equals(SQError.NoErr))
		{
			super.start();
		}
		else
		{
			finishCallback.onComplete();
		}
	}

}
