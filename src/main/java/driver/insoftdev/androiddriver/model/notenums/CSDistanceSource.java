package driver.insoftdev.androiddriver.model.notenums;

public class CSDistanceSource {    // The source of the distance calculus
    /**
     * The values differ from the constant names, e.g. GPS is "gps_run".
     */
    public static final String GPS = "gps_run";
    public static final String Backend = "api_requested";
}
