/*
 * Asks the server what a driver earns for one booking by posting the booking id to price/driver.
 * startRequest installs a finishCallback that stores the reply's records object, then builds the
 * JSON body and starts the request. The caller's callback runs once, either from that
 * finishCallback or directly when setup fails.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQGetDriverPrice extends ServerQuery {

    /**
     * Holds the raw records object; nothing here maps it to a model.
     */
    public JSONObject driverPriceJson = null;

    public SQGetDriverPrice(Context _context) {
        super(_context, 1);
    }

    public void startRequest(Booking_Obj BookingObj, SQResult finishCallbackRef) {

        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equalsIgnoreCase(SQError.NoErr)) {
                    try {
                        // A missing or non-object records value throws; its message becomes the
                        // error text.
                        driverPriceJson = serverResponse.getJSONObject("records");
                    } catch (Exception e) {
                        errorString = e.getLocalizedMessage();
                    }
                }

                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.get_driver_earning_failed) + "\n" + errorString;
                }

                finishCallbackRef.onComplete();
            }
        };

        try {

            super.setPath("price/driver");

            JSONObject postJson = new JSONObject();

            // A null booking id records an error, but the empty body is still built and set. The
            // check at the end then skips the request.
            if (BookingObj.Booking.id_booking != null) {
                postJson.put("id_booking", BookingObj.Booking.id_booking);
            } else {
                errorString = Localization.capitalizedSentence(R.string.get_driver_earning_failed) + "\n" + Localization.capitalizedSentence(R.string.invalid_booking);
            }

            super.setPostJson(postJson);

        } catch (Exception e) {
            // A null BookingObj or Booking throws NullPointerException here and is reported
            // through this message.
            errorString = Localization.capitalizedSentence(R.string.get_driver_price_failed) + "\n" + e.getLocalizedMessage();
        }

        // The caller is notified directly on any setup error.
        if (errorString.equals(SQError.NoErr))
            super.start();
        else
            finishCallbackRef.onComplete();
    }

}
