/*
 * Four static string codes for price types: distance, hourly duration, fixed and standard price.
 */
package driver.insoftdev.androiddriver.model.booking;

public class PriceType
{
    public static String Distance = "distance";
    public static String Duration = "hourly";

    public static String Fixed = "fixed";
    public static String Standard = "standard_price";
}
