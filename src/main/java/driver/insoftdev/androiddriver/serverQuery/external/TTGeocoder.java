/*
 * Turns a location into one address string using the TomTom reverse-geocode search. The
 * coordinates go in the URL path, and the API key and language from AppSettings go in as
 * parameters. The callback keeps the first address's freeformAddress and then calls completion.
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

public class TTGeocoder extends ServerQuery {

    public String address;

    public TTGeocoder(Context _context) {
        super(_context ,0);
    }

    public void geocode(Location loc , SQResult completion) {
        // Locale.US forces dots as decimal separators, so 47.5 and 19.04 become
        // "47.500000,19.040000" in the path instead of a locale form that uses commas.
        super.overwriteResource(String.format(Locale.US, "https://api.tomtom.com/search/2/reverseGeocode/%f,%f.JSON" , loc.getLatitude() ,loc.getLongitude()));
        addURLParam("key" ,AppSettings.getInstance().CSApiKeyTomTom);
        addURLParam("language" ,AppSettings.getInstance().CSLocalizationLanguage);
        super.setResultCallback(new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equals(SQError.NoErr))
                    try {
                        // An empty addresses array throws here, and the failure is reported
                        // through errorString.
                        address = serverResponse.getJSONArray("addresses").getJSONObject(0).getJSONObject("address").getString("freeformAddress");
                    } catch (Exception e) {
                        errorString = e.getLocalizedMessage();
                    }

                // A missing or empty address replaces any earlier error text with the localized
                // invalid-value sentence.
                if (address==null || address.equals(""))
                    errorString = Localization.capitalizedSentence(R.string.invalid_value);

                if (completion!=null)
                    completion.onComplete();
            }
        });
        super.start();
    }

}
