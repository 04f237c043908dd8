/*
 * Plain holder for a named coordinate whose int place_type starts at 0, equal to Undefined, beside
 * Standard 1 and Custom 2.
 */
package driver.insoftdev.androiddriver.model.mapData;

import driver.insoftdev.androiddriver.model.GeoPoint;

public class HubblePlace {
    public static final int Undefined = 0;
    public static final int Standard = 1;
    public static final int Custom = 2;

    public GeoPoint coord;
    public String name;
    public int place_type;

    public HubblePlace() {

    }
}
