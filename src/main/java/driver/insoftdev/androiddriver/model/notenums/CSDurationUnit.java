/*
 * String codes for hour and day duration units, compared case-sensitively.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSDurationUnit {
    public static String Hour="hour";
    public static String Day="day";
}
