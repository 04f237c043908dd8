/*
 * Searches TomTom for places matching typed text and returns them as HubblePlace objects, each
 * with a name and coordinates. Start puts the encoded query in the URL path and adds the key,
 * fuzziness and optional location and country filters from AppSettings. It then starts the
 * inherited query with a callback that fills places and calls completion.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.appSettings.Country;
import driver.insoftdev.androiddriver.model.GeoPoint;
import driver.insoftdev.androiddriver.model.mapData.HubblePlace;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTPlacesAutocomplete extends ServerQuery {

    public int requestNumber;
    /**
     * Start appends to this list and never clears it.
     */
    public ArrayList<HubblePlace> places = new ArrayList<>();

    public TTPlacesAutocomplete(Context _context) {
        super(_context ,0);
    }

    public void Start(String query , SQResult completion) {
        // Uri.encode escapes spaces and slashes so the text stays one path segment; for example
        // "main st" becomes "main%20st".
        super.overwriteResource("https://api.tomtom.com/search/2/search/" + Uri.encode(query) + ".JSON");
        super.addURLParam("key" , AppSettings.getInstance().CSApiKeyTomTom);
        super.addURLParam("maxFuzzyLevel" ,4);
        super.addURLParam("minFuzzyLevel" ,4);

        // lat and lon are sent only when both are nonzero. Unlike HRPlacesAutocomplete, the radius
        // below is sent even when no center is sent.
        if (AppSettings.getInstance().CSAutocompleteCenter.getLatitude()!=0 && AppSettings.getInstance().CSAutocompleteCenter.getLongitude()!=0) {
            super.addURLParam("lat" ,AppSettings.getInstance().CSAutocompleteCenter.getLatitude());
            super.addURLParam("lon" ,AppSettings.getInstance().CSAutocompleteCenter.getLongitude());
        }

        if (AppSettings.getInstance().CSAutocompleteRadius !=0)
            super.addURLParam("radius" ,AppSettings.getInstance().CSAutocompleteRadius);

        if (AppSettings.getInstance().CSAutocompleteCountries.size()>0) {
            List<String> countries = new ArrayList<>();
            // Empty alpha2 values are skipped and the rest are comma-joined, for example "HU,AT".
            // If none remain, countrySet is left out.
            for (Country c: AppSettings.getInstance().CSAutocompleteCountries)
                if (!c.alpha2.equals(""))
                    countries.add(c.alpha2);

            if (countries.size()>0)
                super.addURLParam("countrySet" , TextUtils.join("," , countries));
        }

        super.start(() -> {
            if (errorString.equals(SQError.NoErr))
                try {
                    JSONArray array = serverResponse.getJSONArray("results");
                    for (int i = 0; i<array.length(); i++) {
                        // Each result needs address.freeformAddress and position lat and lon. A
                        // missing field throws and ends the loop, keeping the places already added
                        // and setting errorString.
                        JSONObject result = array.getJSONObject(i);
                        HubblePlace place = new HubblePlace();
                        place.name = result.getJSONObject("address").getString("freeformAddress");
                        place.coord = new GeoPoint(result.getJSONObject("position").getDouble("lat") , result.getJSONObject("position").getDouble("lon"));
                        places.add(place);
                    }
                } catch (Exception e) {
                    errorString = e.getLocalizedMessage();
                }

            if (completion!=null)
                completion.onComplete();
        });
    }

}
