/*
 * Shuttle states as numeric strings "0" to "5"; compare them with equals, since "1" never equals
 * the int 1.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSShuttleStatus {
    public static String Unallocated="0";
    public static String Allocated="1";
    public static String Confirmed="2";
    public static String Started="3";
    public static String Done="4";
    public static String Cancelled="5";
}
