/*
 * Fetches one driver's profile by id and maps it to a Driver with Gson. Start builds the
 * completion handler and sets the path from driver.id_driver. It starts the query only when that
 * step left errorString at NoErr; otherwise it calls the callback at once. The handler either
 * prefixes an existing request error or parses the "records" object into driverProfile.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQGetProfile extends ServerQuery {

    /**
     * Set only on a successful parse; otherwise it stays null.
     */
    public Driver driverProfile;

    public SQGetProfile(Context con) {
        super(con, 0);
    }

    public void Start(Driver driver, final SQResult resultCallback) {

        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    errorString = Localization.capitalizedSentence(R.string.get_profile_failed) + "\n" + errorString;
                } else
                    try {
                        String json = serverResponse.getJSONObject("records").toString();
                        // A plain text replace turns every "null," into an empty string literal.
                        // For example {"a":null,"b":1} becomes {"a":"","b":1}, while a null that
                        // is the last member before a closing brace is left as is.
                        json = json.replace("null,", "\"\",");
                        JSONObject driverJson = new JSONObject(json);
                        driverProfile = new Gson().fromJson(driverJson.toString(), Driver.class);
                    } catch (Exception ex) {
                        errorString = Localization.capitalizedSentence(R.string.get_profile_failed) + "\n" + Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                    }
                resultCallback.onComplete();
            }
        };
        try {
            // A null driver throws here, and the error is reported through errorString instead of
            // escaping.
            super.setPath("driver/" + driver.id_driver);
        } catch (Exception ex) {
            errorString = Localization.capitalizedSentence(R.string.get_profile_failed) + "\n" + ex.getLocalizedMessage();
        }
        // The else branch means the caller still gets its callback when the request is never sent.
        if (errorString.equals(SQError.NoErr))
            super.start();
        else
            resultCallback.onComplete();
    }

}
