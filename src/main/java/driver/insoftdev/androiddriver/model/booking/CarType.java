/*
 * Car category as sent by the server; getPicturePath turns its stored picture into either a full
 * URL or a path under the app's documents URL, depending on the picture's prefix and path_server.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.notenums.CSDocumentServer;

public class CarType {


    public CarType()
    {
    }
    @Expose
    public Integer id_type;
    @Expose
    public Integer enabled;
    @Expose
    public String car_list;
    @Expose
    public String record_status;
    @Expose
    public Integer id_company;
    @Expose
    public String type;
    @Expose
    public String hand_luggage;
    @Expose
    public String checkin_luggage;
    @Expose
    public Integer seats_number;
    @Expose
    public String rank;
    @Expose
    public String picture;
    @Expose
    public String path_server;

    public String getPicturePath()
    {
        String pic = null;
        // A null or empty picture gives null.
        if (picture != null && !picture.equals(""))
        {
            pic = picture;


            boolean picIsServer = false;

            // Only the first five characters are tested for http or www, so a picture of five
            // characters or fewer is never treated as a full URL.
            if (picture.length() > 5) {
                String subbed = pic.substring(0, 5).toLowerCase();
                if (subbed.contains("http") || subbed.contains("https") || subbed.contains("www"))
                    picIsServer = true;
            }

            // A relative picture gets the documents URL prefixed when path_server is null or
            // equals the CSDocumentServer constant tested here; for any other server it is
            // returned unchanged.
            if (!picIsServer && (path_server == null || path_server.equals(CSDocumentServer.SmartCar)))
            {
                pic = AppSettings.documentsURL() + picture;


            }

        }
        return pic;
    }

}
