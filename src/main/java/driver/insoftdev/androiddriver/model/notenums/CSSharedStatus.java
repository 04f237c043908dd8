package driver.insoftdev.androiddriver.model.notenums;

public class CSSharedStatus {
    public static String New = "new";              // New shared request
    /**
     * The value is "sent_to_driver", not "sent".
     */
    public static String Sent = "sent_to_driver";   // Shared request has been sent to driver
    public static String Accepted = "accepted";     // Shared request accepted
    public static String Cancelled = "cancelled";   // Shared request cancelled
}
