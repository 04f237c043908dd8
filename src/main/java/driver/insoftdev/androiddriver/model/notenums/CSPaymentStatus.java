/*
 * String codes for a payment's state, from pending and preauthorized to paid, declined or
 * cancelled; comparisons are case-sensitive.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSPaymentStatus {
    public static String Pending = "Pending";
    public static String Preauthorized = "Preauthorized";
    public static String Cancelled = "Cancelled";
    public static String Paid = "Paid";
    public static String Declined = "Declined";
}
