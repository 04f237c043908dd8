/*
 * Logs a driver in and returns the driver's details plus the cars available to them. login enables
 * caching, stores the credentials and builds a POST body with the email, the password, the company
 * id as api_key, optional device details and an optional location. The completion lambda parses
 * records.cars into loginCarDetails and records.user_details into driver, then copies the password
 * onto the driver. Errors from building the body or from the response get the login-failed
 * heading, and the callback may be null.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.LoginCarDetails;
import driver.insoftdev.androiddriver.serverQuery.base.LoginCredentials;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;

import org.json.JSONObject;

public class SQLoginRequest extends ServerQuery {

    /**
     * Replaced by the parsed list on success; otherwise it stays empty.
     */
    public ArrayList<LoginCarDetails> loginCarDetails = new ArrayList<>();

    /**
     * Null until a successful response is parsed.
     */
    public Driver driver;

    public SQLoginRequest(Context con) {
        super(con, 1);

    }

    public void login(LoginCredentials credentials, Location loc, final SQResult result) {
        setAllowCache(true);
        setCredentials(credentials);
        super.setPath("login/v2");


        // Device details are best effort: any failure while reading package info drops the whole
        // block instead of failing the login.
        JSONObject device_details = new JSONObject();
        try {

            PackageInfo pInfo = AppSettings.getDefaultActivity().getPackageManager().getPackageInfo(AppSettings.getDefaultActivity().getPackageName(), 0);
            // For example, versionName 2.1 and versionCode 40 give "2.1 (40)".
            String appVersionString = pInfo.versionName + " (" + pInfo.versionCode + ")";

            device_details.put("os", "android");
            device_details.put("os_version", Build.VERSION.SDK_INT);
            device_details.put("device", Build.BRAND + " | " + Build.MODEL);
            device_details.put("app_version", appVersionString);
        } catch (Exception ex) {
            device_details = null;
        }


        try {

            JSONObject json = new JSONObject();
            json.put("email", credentials.username);
            json.put("password", credentials.password);
            json.put("api_key", DefaultsManager.getCompanyID());

            // The key is left out entirely, not sent as null, when device info could not be
            // gathered.
            if (device_details != null)
                json.put("device_details", device_details);


            // The location is sent only when a fix was passed in.
            if (loc != null) {
                JSONObject locJS = new JSONObject();
                locJS.put("lat", loc.getLatitude());
                locJS.put("lng", loc.getLongitude());
                json.put("location", locJS);
            }

            super.setPostJson(json);

        } catch (Exception ex) {
            // start is still called after this; the lambda then skips parsing because errorString
            // is no longer NoErr.
            errorString = Localization.capitalizedSentence(R.string.login_failed) + "\n" + ex.getLocalizedMessage();
        }


        start(() -> {
            if (errorString.equals(SQError.NoErr))
                try {
                    JSONObject records = serverResponse.getJSONObject("records");

                    Gson gson = new Gson();
                    loginCarDetails = gson.fromJson(records.getJSONArray("cars").toString(), new TypeToken<ArrayList<LoginCarDetails>>() {
                    }.getType());


                    driver = gson.fromJson(records.getJSONObject("user_details").toString(), Driver.class);

                    // The password comes from the credentials, not from the response, so driver
                    // holds what the user entered.
                    driver.password = credentials.password;

                } catch (Exception ex) {
                    errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }
            // This check uses a case-sensitive equals, unlike the equalsIgnoreCase checks in the
            // other queries.
            if (!errorString.equals(SQError.NoErr))
                errorString = Localization.capitalizedSentence(R.string.login_failed) + "\n" + errorString;
            if (result != null)
                result.onComplete();
        });
    }
}
