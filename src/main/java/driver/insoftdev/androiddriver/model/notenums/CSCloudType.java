/*
 * String codes naming where stored files live; "server" and "google_cloud" match the values in
 * CSDocumentServer.
 */
package driver.insoftdev.androiddriver.model.notenums;

public class CSCloudType {
    public static final String SC = "server";
    public static final String Google = "google_cloud";
    public static final String Amazon = "amazon_s3";
    public static final String AmazonInsoftdev = "amazon_s3_insoftdev";
}
