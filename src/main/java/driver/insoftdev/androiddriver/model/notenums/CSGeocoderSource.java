/*
 * String codes for the five geocoding providers; the fields are not final, so they cannot serve as
 * switch labels.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSGeocoderSource {
    public static  String Google="google";
    public static  String Nominatim="nominatim";
    public static  String TomTom="tomtom";
    public static  String Here="here";
    public static  String Internal="internal";
}
