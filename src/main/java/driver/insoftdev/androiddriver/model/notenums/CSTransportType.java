/*
 * String codes for the five transport kinds; rental is stored as "carRental", not "rental".
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSTransportType {
    public static String Private="private";
    public static String Shuttle="shuttle";
    public static String Hourly="hourly";
    public static String Delivery="delivery";
    public static String Rental="carRental";
}
