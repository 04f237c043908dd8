/*
 * Resolves a place ID into a full GooglePlace through the Google geocoding endpoint. The result
 * handler is registered first, then the URL with its key and place_id parameters, and then the
 * query starts. On success resultedPlace is built from the first result; on a parse failure it is
 * set to null and errorString explains why.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.mapData.GooglePlace;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

public class GQPlaceDetails extends ServerQuery {
    public GooglePlace resultedPlace;

    public GQPlaceDetails(Context context) {
        super(context, 0);
    }


    public void StartRequest(GooglePlace place, SQResult callback) {
        super.setResultCallback(new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equals(SQError.NoErr)) {
                    try {
                        resultedPlace = new GooglePlace();
                        resultedPlace.loadDataFromPlaceDict(serverResponse.getJSONArray("results").getJSONObject(0));
                        // The address text of the input place is kept instead of the one in the
                        // reply, so the place keeps the text it was requested with.
                        resultedPlace.address = place.address;
                    } catch (Exception e) {
                        resultedPlace = null;
                        errorString = Localization.capitalizedSentence(R.string.get_places_failed) + "\n" + e.getLocalizedMessage();
                    }

                }

                // Runs after both success and failure; callback may be null.
                if (callback != null) callback.onComplete();
            }
        });

        super.overwriteResource("https://maps.googleapis.com/maps/api/geocode/json");
        super.addURLParam("key", AppSettings.getInstance().CSApiKeyGoogle);
        super.addURLParam("place_id", place.placeID);

        super.start();
    }
}
