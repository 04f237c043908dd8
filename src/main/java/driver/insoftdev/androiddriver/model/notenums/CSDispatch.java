/*
 * String codes for operator and automatic dispatch; not final, so unusable as switch labels.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSDispatch {
    public static String Operator = "operator";
    public static String Automatic = "automatic";
}
