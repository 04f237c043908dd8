/*
 * Sends search text to the Geoapify autocomplete service, limited to street results, and collects
 * each match as a HubblePlace with a formatted name and coordinates. Start adds the query
 * parameters and picks either a proximity bias or a circle-plus-country filter, based on
 * AppSettings and the last known device location. It then starts the base query. The completion
 * lambda parses the results into places and then calls the caller's callback.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.appSettings.Country;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.model.GeoPoint;
import driver.insoftdev.androiddriver.model.mapData.HubblePlace;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoPlacesAutocomplete extends ServerQuery {
    /**
     * Results are appended and never cleared here, so repeated Start calls on one instance
     * accumulate.
     */
    public ArrayList<HubblePlace> places = new ArrayList<>();
    public int requestNumber;
    public GeoPlacesAutocomplete(Context context) {
        super(context, 0);
    }

    public void Start(String searchText, SQResult callback) {
        // The configured radius and center are read once, up front, for the filter choice below.
        Integer CountryPickerRadius = AppSettings.getInstance().CSAutocompleteRadius;
        double cplatitude = AppSettings.getInstance().CSAutocompleteCenter.getLatitude();
        double cplongitude = AppSettings.getInstance().CSAutocompleteCenter.getLongitude();

        super.overwriteResource("https://api.geoapify.com/v1/geocode/autocomplete");
        super.addURLParam("format", "json");
        super.addURLParam("text", Uri.encode(searchText));
        super.addURLParam("apiKey", AppSettings.getInstance().CSGeoApifyKey);
        super.addURLParam("type", "street");

        List<String> filters = new ArrayList<String>();

        // Without a country list the only location input is a proximity bias toward the device,
        // and it is left out when no device location is known.
        if (AppSettings.getInstance().CSAutocompleteCountries.isEmpty()) {
            if (GPSManager.lastKnownDeviceLocation != null)
                super.addURLParam("bias", "proximity:" + GPSManager.lastKnownDeviceLocation.getLatitude() + "," + GPSManager.lastKnownDeviceLocation.getLongitude());

        } else {
            // A zero radius, or a zero center latitude or longitude, counts as unset and falls
            // back to the proximity bias. Otherwise a circle filter is used, with its radius
            // printed by %d as a whole number.
            if (CountryPickerRadius == 0 || cplatitude == 0 || cplongitude == 0) {
                if (GPSManager.lastKnownDeviceLocation != null)
                    super.addURLParam("bias", "proximity:" + GPSManager.lastKnownDeviceLocation.getLatitude() + "," + GPSManager.lastKnownDeviceLocation.getLongitude());
            } else {
                // dot decimal separator regardless of the device locale
                filters.add(String.format(Locale.US, "circle:%f,%f,%d", cplatitude, cplongitude, CountryPickerRadius));
            }

            // Country codes are lowercased and joined with commas, and the filter pieces are
            // joined with |. A configured circle plus GB and IE therefore gives
            // "circle:51.500000,-0.120000,5000|countrycode:gb,ie".
            List<String> countries = new ArrayList<>();
            for (Country country : AppSettings.getInstance().CSAutocompleteCountries) {
                if (!country.alpha2.equals(""))
                    countries.add(country.alpha2.toLowerCase());
            }
            filters.add(String.format("countrycode:%s", TextUtils.join(",", countries)));
            addURLParam("filter", TextUtils.join("|", filters));
        }

        super.start(() ->  {
           if (errorString.equals(SQError.NoErr))
           {
               try{
                   // The results array is read without checking any status field. A missing array,
                   // or a result lacking formatted, lat or lon, throws, and its message becomes
                   // errorString; any places added before the failure are kept.
                   JSONArray results = serverResponse.getJSONArray("results");
                   for (int i = 0; i < results.length(); i++)
                   {
                       JSONObject result = results.getJSONObject(i);

                       HubblePlace place = new HubblePlace();
                       place.name = result.getString("formatted");
                       place.coord = new GeoPoint(result.getDouble("lat"), result.getDouble("lon"));

                       places.add(place);
                   }
               } catch (Exception e) {
                   errorString = e.getLocalizedMessage();
               }
           }

            // callback may be null.
            if (callback != null) callback.onComplete();
        });
    }
}
