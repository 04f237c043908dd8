/*
 * Holds a company car's Gson-exposed fields and turns its picture into a usable URL.
 * getPicturePath returns null when there is no picture and keeps values that already look like
 * URLs. Bare file names get the documents URL prefixed when path_server is null or SmartCar.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.notenums.CSDocumentServer;

public class Car {
    public static final Integer StatusInactive = 0;
    public static final Integer StatusActive = 1;

    @Expose
    public Integer id_car;

    @Expose
    public Integer id_company;

    @Expose
    public String it_expires_at; // ITV = ITV expires at

    @Expose
    public String picture;

    @Expose
    public String path_server;

    @Expose
    public String model = "";

    @Expose
    public String color = "";

    @Expose
    public String reg_number = "";

    @Expose
    public String record_status = "";

    @Expose
    public Integer id_car_template;

    @Expose
    public Integer id_type;

    public String getPicturePath() {
        if (picture == null || picture.equals(""))
            return null;

        if (picture.length() > 5){
            String str = picture.substring(0, 5).toLowerCase();
            if (str.contains("http") || str.contains("https") || str.contains("www")){
                // picture is complete path
                return picture;
            }
        }

        // if picture is only file name, prepend the documents URL
        if (path_server == null || path_server.equals(CSDocumentServer.SmartCar)){
            // For example, "car1.jpg" with a null path_server becomes documentsURL() directly
            // followed by "car1.jpg"; no separator is added here.
            return AppSettings.documentsURL() + picture;
        }

        // On any other server the stored name is returned unchanged.
        return picture;
    }
}
