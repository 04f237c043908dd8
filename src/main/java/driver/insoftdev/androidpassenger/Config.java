package driver.insoftdev.androidpassenger;

/**
 * Build configuration of the driver app (flavor app248).
 * A generic build lets the driver type the company at login; otherwise CSHCompanyID is stored as the company.
 * The server URLs end with '/' (AppSettings.apiURL() appends "v1/driver/"); the JVM system property
 * driver.backoffice.url points both at another back office (e.g. http://127.0.0.1:8099/ for runs and tests).
 * driver.outside.url sends the requests to outside services (any other host) there, the host kept in the path.
 */
public class Config {
    public static final boolean CSGeneric = true;
    public static final String CSHCompanyID = "248";
    public static final String CSServerLiveURL = serverURL("https://api-live.dispatch.example/");
    public static final String CSServerTestURL = serverURL("https://api-test.dispatch.example/");

    private static String serverURL(String builtIn) {
        String url = System.getProperty("driver.backoffice.url");
        if (url == null || url.trim().isEmpty()) return builtIn;
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** The URL a request goes to: unchanged for the back office or without driver.outside.url; else <setting>/host/path. */
    public static String outsideURL(String url) {
        String base = System.getProperty("driver.outside.url");
        if (base == null || base.trim().isEmpty() || url.startsWith(CSServerLiveURL) || url.startsWith(CSServerTestURL)) return url;
        base = base.trim();
        return (base.endsWith("/") ? base : base + "/") + url.replaceFirst("^[a-zA-Z]+://", "");
    }
}
