/*
 * String codes for public and private visibility, compared case-sensitively.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSPermission {
    public static String Public="public";
    public static String Private="private";
}
