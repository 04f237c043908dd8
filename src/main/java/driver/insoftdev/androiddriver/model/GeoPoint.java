/*
 * Plain latitude and longitude pair whose constructor boxes the two doubles.
 */
package driver.insoftdev.androiddriver.model;

public class GeoPoint {
    public Double latitude, longitude;

    public GeoPoint(double lat, double lon) {
        latitude = lat;
        longitude = lon;
    }
}
