/*
 * Fetches the driver-to-car monitoring list and keeps its raw records array. Start puts a
 * completion handler in finishCallback, sets a path whose fields parameter picks car, driver and
 * position columns, and then starts the query. The handler reads serverResponse and stores
 * records. On any error it prefixes errorString with the drivers-failed message, then calls the
 * caller's callback.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONArray;

public class SQGetMonitoringList extends ServerQuery {

    /**
     * The raw "records" array from the response; it stays null when the request or the parsing
     * fails.
     */
    public JSONArray records;

    public SQGetMonitoringList(Context con) {
        super(con, 0);
    }

    public void Start(final SQResult resultCallback) {
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                // Parses only when the request succeeded. A missing or non-array "records" key
                // becomes a parse-failure message.
                if (errorString.equalsIgnoreCase(SQError.NoErr))
                    try {
                        records = serverResponse.getJSONArray("records");
                    } catch (Exception ex) {
                        errorString = Localization.capitalizedSentence(R.string.get_drivers_failed) + "\n" + Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }
                // Request errors and parse errors get the same localized heading, with a newline
                // before the detail.
                if (!errorString.equalsIgnoreCase(SQError.NoErr))
                    errorString = Localization.capitalizedSentence(R.string.get_drivers_failed) + "\n" + errorString;
                resultCallback.onComplete();
            }
        };
        // finishCallback is assigned before setPath and start, so the handler is in place when the
        // query completes.
        super.setPath("driver_to_car/monitoring_list?fields=(Car.id_car;driver.tag;driver.first_name;driver.last_name;driver.id;DriverToCar.id_driver_to_car;DriverToCar.order_number;DriverToCar.updated_at;DriverToCar.lat;DriverToCar.lng;DriverToCar.id_plot_zone;DriverToCar.speed;DriverToCar.accuracy;DriverToCar.status;DriverToCar.online;DriverToCar.available)");
        super.start();
    }
}
