/*
 * String codes for the three user roles: client, driver and operator.
 */
package driver.insoftdev.androiddriver.model.enums;

public class CSUserType {
    public static  String Client="client";
    public static  String Driver="driver";
    public static  String Operator="operator";
}
