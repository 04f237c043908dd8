/*
 * Retrieves a driver's ratings, filtered by id_driver. Start prepares a completion handler and
 * adds an equality query on the driver id. It then sets the path and starts the query only if no
 * error was recorded; otherwise the callback fires at once. The handler reads _meta.count and,
 * when it is positive, deserializes "records" into a DriverRating list with Gson. Errors get the
 * ratings-failed heading.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.DriverRating;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;

import org.json.JSONArray;

public class SQGetRatings extends ServerQuery {

    /**
     * Stays the initial empty list when count is zero. When records are present it is replaced
     * wholesale, not appended to.
     */
    public ArrayList<DriverRating> ratings = new ArrayList<>();

    public SQGetRatings(Context con) {
        super(con, 0);
    }

    public void Start(final Driver driver, final SQResult resultCallback) {

        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equalsIgnoreCase(SQError.NoErr))
                    try {
                        // A response without _meta or count is treated as unparseable.
                        int count = serverResponse.getJSONObject("_meta").getInt("count");
                        if (count > 0) {
                            JSONArray records = serverResponse.getJSONArray("records");
                            // The TypeToken carries the generic list type, which Gson cannot get
                            // from ArrayList.class because of type erasure.
                            ratings = new Gson().fromJson(records.toString(), new TypeToken<ArrayList<DriverRating>>() {
                            }.getType());
                        }
                    } catch (Exception ex) {
                        errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }
                if (!errorString.equalsIgnoreCase(SQError.NoErr))
                    errorString = Localization.capitalizedSentence(R.string.get_ratings_failed) + errorString;
                resultCallback.onComplete();
            }
        };
        try {
            // A null driver throws here and becomes an unexpected-error message.
            super.addQuery("id_driver", driver.id_driver, "=");
        } catch (Exception ex) {
            errorString = Localization.capitalizedSentence(R.string.unexpected_error);
        }
        if (errorString.equals(SQError.NoErr)) {
            super.setPath("driver_rating");
            super.start();
        } else
            resultCallback.onComplete();
    }

}
