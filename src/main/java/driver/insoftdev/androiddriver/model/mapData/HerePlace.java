/*
 * Plain holder for a place's coordinate, label and location id.
 */
package driver.insoftdev.androiddriver.model.mapData;

import driver.insoftdev.androiddriver.model.GeoPoint;

public class HerePlace {
    public GeoPoint coord;
    public String label, locationId;

    public HerePlace() {

    }
}
