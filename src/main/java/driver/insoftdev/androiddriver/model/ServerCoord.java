/*
 * Serializable lat and lng pair exchanged with the server, convertible to an Android Location.
 */
package driver.insoftdev.androiddriver.model;

import android.location.Location;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ServerCoord implements Serializable {
    @Expose
    public Double lat, lng;

    public ServerCoord() {
    }

    public ServerCoord(Double latitude, Double longitude) {
        lat = latitude;
        lng = longitude;
    }

    /**
     * Builds a Location with an empty provider name; a null lat or lng becomes 0.
     */
    public Location getLocation() {
        Location location = new Location("");

        location.setLatitude(lat == null ? 0 : lat);
        location.setLongitude(lng == null ? 0 : lng);

        return location;
    }
}
