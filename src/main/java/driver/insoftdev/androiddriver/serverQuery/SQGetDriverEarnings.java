/*
 * Fetches booking statistics for a driver and keeps the one record that belongs to that driver.
 * StartRequest installs a finishCallback that decodes the records array with Gson, then builds the
 * path from the driver id and starts the request. The callback stores the match in driverEarnings,
 * turns a missing match into an error, and finally calls the caller's callback.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.DriverEarnings;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONArray;

public class SQGetDriverEarnings extends ServerQuery {

    /**
     * Set only when a record with a matching id_driver is found; otherwise it stays null and
     * errorString explains why.
     */
    public DriverEarnings driverEarnings = null;

    public SQGetDriverEarnings(Context _context) {
        super(_context, 0);
    }

    public void StartRequest(Integer id_driver, SQResult finishCallbackRef) {
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {

                if (errorString.equals(SQError.NoErr)) {

                    try {
                        // The reply is expected to be an array; an object or a missing key throws
                        // and is reported as an unreadable reply.
                        JSONArray driver_earnings_array = serverResponse.getJSONArray("records");
                        for (int i = 0; i < driver_earnings_array.length(); i++) {
                            Gson gson = new Gson();
                            DriverEarnings earnings = gson.fromJson(driver_earnings_array.getJSONObject(i).toString(), DriverEarnings.class);

                            // The first record whose id_driver equals the requested id wins, and
                            // the loop stops there. A record with a null id_driver makes equals
                            // throw, which ends parsing through the catch.
                            if (earnings != null && earnings.id_driver.equals(id_driver)) {
                                driverEarnings = earnings;
                                break;
                            }
                        }
                    } catch (Exception e) {
                        errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }

                    // This runs after a parse error too, so when no match was stored, the no-data
                    // sentence replaces the unreadable-reply sentence. An empty array or no
                    // matching driver also ends up here.
                    if (driverEarnings == null) {
                        errorString = Localization.capitalizedSentence(R.string.no_data_to_display);
                    }
                }

                // Every failure gets the earnings-failure sentence and a newline in front.
                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.earnings_request_failed) + "\n" + errorString;
                }

                finishCallbackRef.onComplete();
            }
        };

        try {
            // For driver 42 the path is report/bookings_statistic_by_driver/42.
            super.setPath("report/bookings_statistic_by_driver/" + id_driver);
        } catch (Exception e) {
            errorString = Localization.capitalizedSentence(R.string.earnings_request_failed) + "\n" + e.getLocalizedMessage();
        }

        // On a setup error the caller is notified directly, without starting a request.
        if (errorString.equals(SQError.NoErr))
            super.start();
        else
            finishCallbackRef.onComplete();
    }

}
