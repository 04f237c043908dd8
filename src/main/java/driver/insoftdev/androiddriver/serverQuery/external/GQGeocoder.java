/*
 * Reverse-geocodes a device location into a single formatted address through the Google Geocoding
 * web service. geocode sets the URL parameters, registers a result handler and starts the base
 * query. The handler stores the first result's formatted_address in the public address field,
 * reports problems through errorString and then calls the caller's callback.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;
import android.location.Location;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GQGeocoder extends ServerQuery {
    public String address;

    public GQGeocoder(Context context)
    {
        super(context, 0);
    }

    public void geocode(Location location, SQResult callback)
    {
        super.overwriteResource("https://maps.googleapis.com/maps/api/geocode/json");
        // The key parameter is sent only when one is configured.
        if (AppSettings.getInstance().CSApiKeyGoogle != null)
            super.addURLParam("key", AppSettings.getInstance().CSApiKeyGoogle);

        super.addURLParam("language", AppSettings.getInstance().CSLocalizationLanguage);

        // dot decimal separator regardless of the device locale
        String latlon = String.format(Locale.US, "%f,%f", location.getLatitude(), location.getLongitude());
        // %f prints six decimals, so 51.5 and -0.12 become "51.500000,-0.120000".
        super.addURLParam("latlng", latlon);

        super.setResultCallback(new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equals(SQError.NoErr))
                {
                    try {
                        String status = serverResponse.getString("status");
                        // Any status other than OK, compared case-insensitively, reports a generic
                        // error; on OK only the first result is used.
                        if (status.equalsIgnoreCase("OK"))
                        {
                            JSONArray results = serverResponse.getJSONArray("results");
                            JSONObject result = results.getJSONObject(0);
                            address = result.getString("formatted_address");
                        } else {
                            errorString = Localization.capitalizedSentence(R.string.unexpected_error);
                        }

                    } catch (Exception ex){
                        errorString = ex.getLocalizedMessage();
                    }
                }
                // An empty or missing address replaces whatever error was set before, a transport
                // error included, with the invalid-value message.
                if (address == null || address.equals("")) errorString = Localization.capitalizedSentence(R.string.invalid_value);

                // A null callback is allowed.
                if (callback != null) callback.onComplete();
            }
        });

        super.start();
    }
}
