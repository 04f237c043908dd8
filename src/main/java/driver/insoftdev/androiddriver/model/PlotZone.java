/*
 * Map zone parsed from JSON into a named polygon with a queue position and a random display
 * colour, which can test whether a location lies inside it.
 */
package driver.insoftdev.androiddriver.model;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.PolyUtil;

import driver.insoftdev.androiddriver.managers.ColorManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlotZone {
    public Integer id_plot_zone, queue, available_count, unavailable_count;
    public String name;
    public Integer color;
    public ArrayList<LatLng> coordinates;

    /**
     * Only reachable inside this class; it sets both counts to zero and leaves every other field
     * null.
     */
    private PlotZone() {
        available_count = unavailable_count = 0;
    }

    public PlotZone(JSONObject object) throws Exception {
        available_count = unavailable_count = 0;

        // Strips every backslash and drops the quotes around bracketed text, so a coordinates
        // array sent as escaped JSON text parses as a real array. Backslashes in the name are
        // removed too.
        String content = object.toString().replaceAll("\\\\", "").replaceAll("\"\\[", "[").replaceAll("]\"", "]");
        JSONObject jo = new JSONObject(content);

        id_plot_zone = jo.getInt("id");
        name = jo.getString("name");
        queue = jo.optInt("queue", 0);
        // The colour is not read from the JSON, so it differs on each parse.
        color = ColorManager.randomColor();

        JSONArray coords = jo.getJSONArray("coordinates");

        coordinates = new ArrayList<LatLng>();

        for (int i = 0; i < coords.length(); i++) {
            JSONObject coord = coords.getJSONObject(i);
            coordinates.add(new LatLng(coord.getDouble("lat"), coord.getDouble("lng")));
        }
    }

    public boolean containsPoint(Location point) {
        if (point == null)
            return false;

        // Geodesic test against the polygon vertices; a null location counts as outside.
        return PolyUtil.containsLocation(point.getLatitude(), point.getLongitude(), coordinates, true);
    }
}
