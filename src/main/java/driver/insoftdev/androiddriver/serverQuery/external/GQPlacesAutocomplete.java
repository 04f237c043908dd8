/*
 * Sends search text to the Google Places Autocomplete service and collects the predictions as
 * GooglePlace objects that hold only a description and a place ID. The request URL is built by
 * hand from AppSettings and the last known device location, which decide how results are biased or
 * bounded. The completion lambda parses the predictions into places and then calls the caller's
 * callback.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.appSettings.Country;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.model.GeoPoint;
import driver.insoftdev.androiddriver.model.mapData.GooglePlace;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GQPlacesAutocomplete extends ServerQuery {
    /**
     * Predictions are appended and never cleared here, so a second Start on the same instance adds
     * to the results of the first call.
     */
    public ArrayList<GooglePlace> places = new ArrayList<GooglePlace>();
    public GeoPoint location = null;
    public float radius = 0f;
    public int requestNumber;

    public GQPlacesAutocomplete(Context context)
    {
        super(context, 0);
    }

    public void Start(String searchText, SQResult callback)
    {
        // Only the search text is URI-encoded; every other value is appended as it is.
        String address = "https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=true&oe=UTF-8&input=" + Uri.encode(searchText);

        address += ("&key=" + AppSettings.getInstance().CSApiKeyGoogle);
        address += ("&language=" + AppSettings.getInstance().CSLocalizationLanguage);

        // With no country list, results are biased toward the device location when one is known,
        // with a fixed radius of 20.
        if (AppSettings.getInstance().CSAutocompleteCountries.size() == 0)
        {
            if (GPSManager.lastKnownDeviceLocation != null)
                address += "&location=" + GPSManager.lastKnownDeviceLocation.getLatitude() + "," + GPSManager.lastKnownDeviceLocation.getLongitude();
            address += "&radius=" + 20;
        } else {
            // A zero radius, or a zero latitude or longitude for the configured center, counts as
            // unset and falls back to the device-location bias. Otherwise the configured circle is
            // sent with strictbounds, which limits results to that circle.
            if (AppSettings.getInstance().CSAutocompleteRadius == 0 || AppSettings.getInstance().CSAutocompleteCenter.getLatitude() == 0 || AppSettings.getInstance().CSAutocompleteCenter.getLongitude() == 0)
            {
                address += "&radius=" + 20;
                if (GPSManager.lastKnownDeviceLocation != null)
                    address += "&location=" + GPSManager.lastKnownDeviceLocation.getLatitude() + "," + GPSManager.lastKnownDeviceLocation.getLongitude();
            } else {
                address += "&location=" + AppSettings.getInstance().CSAutocompleteCenter.getLatitude() + "," + AppSettings.getInstance().CSAutocompleteCenter.getLongitude();
                address += "&radius=" + AppSettings.getInstance().CSAutocompleteRadius;
                address += "&strictbounds";
            }

            // Countries with an empty alpha2 code are skipped and the rest form one components
            // value, so GB and IE give "country:GB|country:IE". Nothing is added if no codes
            // remain.
            List<String> countries = new ArrayList<>();
            for (Country country: AppSettings.getInstance().CSAutocompleteCountries)
            {
                if (!country.alpha2.equals(""))
                    countries.add("country:" + country.alpha2);
            }
            if (countries.size() > 0)
                address += "&components=" + TextUtils.join("|", countries);
        }

        super.overwriteResource(address);
        super.start(() ->  {
            if (errorString.equals(SQError.NoErr))
            {
                try {
                    String status = serverResponse.getString("status").toLowerCase();

                    // The status is lowercased, so OK in any letter case counts as success. Any
                    // other status, ZERO_RESULTS included, yields the get-places-failed message.
                    if (status.equals("ok"))
                    {
                        JSONArray jPredictions = serverResponse.getJSONArray("predictions");
                        for (int i = 0; i < jPredictions.length(); i++) {
                            JSONObject jPrediction = jPredictions.getJSONObject(i);

                            GooglePlace place = new GooglePlace();

                            place.address = jPrediction.getString("description");
                            place.placeID = jPrediction.getString("place_id");

                            places.add(place);
                        }
                    } else {
                        this.errorString = Localization.capitalizedSentence(R.string.get_places_failed);
                    }
                } catch (Exception ex) {
                    this.errorString = ex.getLocalizedMessage();
                }
            }

            // Runs after both success and failure; callback may be null.
            if (callback != null) callback.onComplete();
        });
    }
}
