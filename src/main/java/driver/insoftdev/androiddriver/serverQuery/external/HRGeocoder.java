/*
 * Turns a device location into one address label through the HERE reverse-geocoding service.
 * geocode fills the URL parameters, installs a result callback and starts the inherited query. The
 * callback reads the inherited serverResponse and errorString, stores the label in address and
 * then calls the caller's completion. Callers read address and errorString from this object inside
 * that completion.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;
import android.location.Location;

import java.util.Locale;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

public class HRGeocoder extends ServerQuery {

    /**
     * Null until a label is parsed. If the object is reused, a later call whose parse fails keeps
     * the earlier label.
     */
    public String address;

    public HRGeocoder(Context _context) {
        super(_context ,0);
    }

    public void geocode(Location loc , SQResult completion) {
        overwriteResource("https://reverse.geocoder.api.here.com/6.2/reversegeocode.json");
        addURLParam("app_code" ,AppSettings.getInstance().CSAppCodeHere);
        addURLParam("app_id",AppSettings.getInstance().CSAppIDHere);
        addURLParam("mode" , "retrieveAddresses");
        // Locale.US keeps a dot as the decimal separator, so the comma between the two values is
        // the only comma. For example, latitude 47.5 and longitude 19.04 give
        // "47.500000,19.040000".
        addURLParam("prox" ,  String.format(Locale.US, "%f,%f" , loc.getLatitude() ,loc.getLongitude()));
        super.setResultCallback(new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equals(SQError.NoErr))
                    try {
                        address = serverResponse.getJSONObject("Response").getJSONArray("View").getJSONObject(0).getJSONArray("Result").getJSONObject(0).getJSONObject("Location").getJSONObject("Address").getString("Label");
                    } catch (Exception e) {
                        errorString = e.getLocalizedMessage();
                    }

                // A missing or empty label replaces any earlier error text with the localized
                // invalid-value sentence, so a reply without a usable label is reported as failed.
                if (address==null || address.equals(""))
                    errorString = Localization.capitalizedSentence(R.string.invalid_value);

                if (completion!=null)
                    completion.onComplete();
            }
        });
        super.start();
    }
}
