/*
 * Turns a location into a readable address through the Nominatim reverse endpoint, asking for
 * jsonv2 and keeping the display_name field. geocode sets the parameters and the callback, then
 * starts the inherited query. The callback fills address or errorString and then calls completion.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;
import android.location.Location;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

/**
 * Uses Nominatim.
 *
 * Geocoding using OpenStreetMap map data server.
 */

public class NTReverseGeocoding extends ServerQuery {

    public String address = "";

    public NTReverseGeocoding(Context _context) {
        super(_context ,0);
    }

    public void geocode(Location location , SQResult completion) {
        super.overwriteResource("https://nominatim.openstreetmap.org/reverse");
        super.addURLParam("format" ,"jsonv2");
        super.addURLParam("lat" , location.getLatitude());
        super.addURLParam("lon" , location.getLongitude());
        super.setResultCallback(new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equals(SQError.NoErr))
                    try {
                        address = serverResponse.getString("display_name");
                    } catch (Exception e) {
                        errorString = e.getLocalizedMessage();
                    }

                if (address==null || address.equals(""))
                    errorString = Localization.capitalizedSentence(R.string.invalid_value);

                // Every failure gets the localized lookup-failed sentence in front of it. For
                // example, a missing display_name first sets the exception text. The still-empty
                // address then replaces that text with the invalid-value sentence. The final
                // errorString is the failure sentence, a newline, then the invalid-value sentence.
                if (!errorString.equals(SQError.NoErr))
                    errorString = Localization.capitalizedSentence(R.string.get_address_for_coords_failed) + "\n" + errorString;

                if (completion!=null)
                    completion.onComplete();
            }
        });
        super.start();

    }

}
