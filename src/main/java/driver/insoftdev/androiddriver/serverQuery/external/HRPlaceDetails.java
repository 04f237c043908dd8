/*
 * Looks up the coordinates of a HerePlace by its locationId. getDetails installs the result
 * callback first, then sets the URL parameters and starts the inherited query. The callback takes
 * the first result's display position and writes it into the caller's HerePlace, which is also
 * exposed as place, before calling completion.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.GeoPoint;
import driver.insoftdev.androiddriver.model.mapData.HerePlace;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class HRPlaceDetails extends ServerQuery {

    /**
     * Stays null unless parsing succeeds. After that it is the same object passed to getDetails,
     * not a copy, so the caller's instance gains the coordinates.
     */
    public HerePlace place = null;

    public HRPlaceDetails(Context _context) {
        super(_context ,0);
    }

    public void getDetails(HerePlace _place, SQResult completion) {
        super.setResultCallback(new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equals(SQError.NoErr))
                    try {
                        // A missing key or an empty view or result array throws here. The catch
                        // turns that into errorString, and place is left as it was.
                        JSONObject coord = serverResponse.getJSONObject("response").getJSONArray("view").getJSONObject(0).getJSONArray("result").getJSONObject(0).getJSONObject("location").getJSONObject("displayPosition");
                        place = _place;
                        place.coord = new GeoPoint(coord.getDouble("latitude") , coord.getDouble("longitude"));
                    } catch (Exception e) {
                        errorString = e.getLocalizedMessage();
                    }

                if (completion!=null)
                    completion.onComplete();
            }
        });
        super.overwriteResource("https://geocoder.api.here.com/6.2/geocode.json");
        super.addURLParam("app_id" , AppSettings.getInstance().CSAppIDHere);
        super.addURLParam("app_code" , AppSettings.getInstance().CSAppCodeHere);
        super.addURLParam("jsonattributes" , 1);
        super.addURLParam("locationid" , _place.locationId);
        super.start();
    }

}
