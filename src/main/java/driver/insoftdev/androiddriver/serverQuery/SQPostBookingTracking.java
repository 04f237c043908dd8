/*
 * Sends one booking driver tracking history entry to the server. Start sets the path, wraps
 * tracking.getServerPostJson() under BookingDriverTrackingHistory as the POST body, and starts the
 * query. The completion lambda only adds the tracking-failed heading to any error before calling
 * the callback. No response data is read.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQPostBookingTracking extends ServerQuery {

    public SQPostBookingTracking(Context con) {
        super(con, 1);
    }

    public void Start(BookingDriverTrackingHistory tracking, final SQResult result) {
        super.setPath("booking_driver_tracking_history");

        // A failure while building the body is swallowed, and the query still starts.
        try {

            JSONObject json = new JSONObject();
            json.put("BookingDriverTrackingHistory", tracking.getServerPostJson());

            super.setPostJson(json);
        } catch (Exception ex) {
        }

        start(() -> {

            if (!errorString.equalsIgnoreCase(SQError.NoErr))
                errorString = Localization.capitalizedSentence(R.string.post_booking_tracking_failed) + "\n" + errorString;
            // result must not be null, because it is called without a check.
            result.onComplete();

        });
    }

}
