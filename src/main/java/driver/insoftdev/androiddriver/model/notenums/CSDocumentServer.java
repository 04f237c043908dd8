/*
 * String codes for the document storage backend, equal to CSCloudType.SC and Google.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSDocumentServer {
    public static String SmartCar = "server";
    public static String GoogleCloud = "google_cloud";
}
