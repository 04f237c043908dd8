/*
 * String codes telling departure flights from arrival flights, compared case-sensitively.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSFlightType {
    public static String Departure="departure";
    public static String Arrival="arrival";
}
