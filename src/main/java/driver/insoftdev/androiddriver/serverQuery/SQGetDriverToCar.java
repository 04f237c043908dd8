/*
 * Reads driver-to-car assignments from the server in two ways. Start(path) fetches one assignment
 * from a caller-given subpath and accepts records as either an object or an array, keeping the
 * first element. Start() fetches a fixed list of columns and decodes every record into
 * driverToCarArray. Both install their own finishCallback before starting the request, and both
 * always end by calling the caller's callback.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQGetDriverToCar extends ServerQuery {

    /**
     * Set only by Start(path); Gson maps it from whichever records form the reply has.
     */
    public DriverToCar driverToCar;
    /**
     * Filled only by Start(); never cleared, so repeated calls append.
     */
    public ArrayList<DriverToCar> driverToCarArray = new ArrayList<>();

    public SQGetDriverToCar(Context _context) {
        super(_context, 0);
    }

    /**
     * The callback parses without first checking errorString. When the request failed and the
     * reply has no usable records, the parse error replaces the server's error text with the
     * unreadable-reply sentence.
     */
    public void Start(String path, SQResult finishCallbackRef) {
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {

                try {
                    // this can be {} or []
                    JSONObject driver_json = serverResponse.optJSONObject("records");
                    JSONArray arr = serverResponse.optJSONArray("records");

                    // When records is not an array, the object form is used. If it is neither,
                    // driver_json is null, toString throws, and the catch reports an unreadable
                    // reply.
                    if (arr == null) {
                        driver_json = serverResponse.optJSONObject("records");
                    } else {
                        // Only the first element is used; an empty array throws.
                        driver_json = arr.getJSONObject(0);
                    }

                    Gson gson = new Gson();
                    driverToCar = gson.fromJson(driver_json.toString(), DriverToCar.class);


                } catch (Exception e) {
                    errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }

                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.get_invoices_failed) + "\n" + errorString;
                }

                finishCallbackRef.onComplete();
            }
        };

        // The caller's path is appended as is, e.g. "5" gives driver_to_car/5. This overload
        // starts the request without checking for an earlier error.
        super.setPath("driver_to_car/" + path);

        super.start();
    }

    public void Start(SQResult finishCallbackRef) {
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {

                try {
                    // optJSONArray returns null when records is missing or is an object;
                    // arr.length() then throws, and the catch reports an unreadable reply.
                    JSONArray arr = serverResponse.optJSONArray("records");

                    Gson gson = new Gson();
                    // Records that Gson maps to null are skipped. A record that is not an object
                    // throws, which ends the loop but keeps the earlier entries.
                    for (int i = 0; i < arr.length(); i++) {
                        DriverToCar drDriverToCarver = gson.fromJson(arr.getJSONObject(i).toString(), DriverToCar.class);
                        if (drDriverToCarver != null) {
                            driverToCarArray.add(drDriverToCarver);
                        }
                    }
                } catch (Exception e) {
                    errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }

                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.get_drivers_failed) + "\n" + errorString;
                }

                finishCallbackRef.onComplete();
            }
        };

        try {
            // The column list is put into the path itself as a fields=(...) parameter with names
            // separated by semicolons. It asks for the driver's first and last name along with the
            // assignment columns.
            super.setPath("driver_to_car?fields=(" +
                    "driver.first_name;" +
                    "driver.last_name;" +
                    "DriverToCar.id_driver_to_car;" +
                    "DriverToCar.id_company;" +
                    "DriverToCar.id_driver;" +
                    "DriverToCar.id_car;" +
                    "DriverToCar.online;" +
                    "DriverToCar.available;" +
                    "DriverToCar.lat;" +
                    "DriverToCar.lng;" +
                    "DriverToCar.radius;" +
                    "DriverToCar.accuracy;" +
                    "DriverToCar.speed;" +
                    "DriverToCar.id_plot_zone;" +
                    "DriverToCar.order_number;" +
                    "DriverToCar.status;" +
                    "DriverToCar.from_date;" +
                    "DriverToCar.to_date;" +
                    "DriverToCar.created_at;" +
                    "DriverToCar.updated_at)");

            ArrayList<Integer> status = new ArrayList<>();
            status.add(1);

        } catch (Exception e) {
            errorString = Localization.capitalizedSentence(R.string.get_drivers_failed) + "\n" + e.getLocalizedMessage();
        }

        // On a setup error the caller is notified directly and no request is made.
        if (errorString.equals(SQError.NoErr))
            super.start();
        else
            finishCallbackRef.onComplete();
    }
}
