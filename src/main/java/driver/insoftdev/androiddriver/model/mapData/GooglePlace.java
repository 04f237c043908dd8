/*
 * Holds a place read from a Google Places style JSON result; loadDataFromPlaceDict fills location,
 * name, place id, address and types, and leaves rating, reviews, icon, phone and website
 * untouched.
 */
package driver.insoftdev.androiddriver.model.mapData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.model.GeoPoint;

import java.util.ArrayList;

import org.json.JSONObject;

public class GooglePlace {
    public double rating, reviews;
    public GeoPoint coord;
    public String name, address, placeID, iconURL, phone, website;
    public ArrayList<String> types;

    public GooglePlace() {

    }

    public void loadDataFromPlaceDict(JSONObject json) {

        // Every exception is swallowed, so fields set before a missing key keep their new values;
        // without "geometry" nothing changes, and a null json does nothing.
        try {
            if (json != null) {
                coord = new GeoPoint(json.getJSONObject("geometry").getJSONObject("location").getDouble("lat"),
                        json.getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                name = json.optString("name", "");
                placeID = json.optString("place_id", "");
                address = json.optString("formatted_address", "");
                types = new Gson().fromJson(json.getJSONArray("types").toString(),new TypeToken<ArrayList<String>>(){}.getType());
            }
        } catch (Exception e) {}
    }
}
