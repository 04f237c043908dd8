/*
 * Asks the HERE suggest endpoint for places matching typed text and collects them as HerePlace
 * objects. Start builds the URL from the query and the autocomplete settings in AppSettings. It
 * then starts the inherited query with a callback that maps each suggestion into places and calls
 * completion. Callers read places and errorString inside that completion.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.appSettings.Country;
import driver.insoftdev.androiddriver.model.mapData.HerePlace;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class HRPlacesAutocomplete extends ServerQuery {

    public int requestNumber;
    /**
     * Start never clears this list, so calling Start again on the same object appends to the
     * earlier suggestions.
     */
    public ArrayList<HerePlace> places = new ArrayList<>();

    public HRPlacesAutocomplete(Context _context) {
        super(_context ,0);
    }

    public void Start(String query, SQResult completion) {
        super.overwriteResource("https://autocomplete.geocoder.api.here.com/6.2/suggest.json");
        super.addURLParam("app_id" , AppSettings.getInstance().CSAppIDHere);
        super.addURLParam("app_code" , AppSettings.getInstance().CSAppCodeHere);
        super.addURLParam("query" , Uri.encode(query));

        // A center with either coordinate equal to zero counts as unset, and no proximity is sent.
        // Otherwise latitude 47.5 and longitude 19.04 give "47.5,19.04", and a nonzero radius is
        // added as a third field.
        if (AppSettings.getInstance().CSAutocompleteCenter.getLatitude()!=0 && AppSettings.getInstance().CSAutocompleteCenter.getLongitude()!=0) {
            String prox = AppSettings.getInstance().CSAutocompleteCenter.getLatitude() + "," + AppSettings.getInstance().CSAutocompleteCenter.getLongitude();
            if (AppSettings.getInstance().CSAutocompleteRadius!=0)
                prox += "," + AppSettings.getInstance().CSAutocompleteRadius;
            super.addURLParam("prox" ,prox);
        }

        if (AppSettings.getInstance().CSAutocompleteCountries.size()>0) {
            List<String> countries = new ArrayList<>();
            // Countries with an empty alpha3 value are skipped. If none remain, the country
            // parameter is left out; otherwise the codes are comma-joined, for example "HUN,AUT".
            for (Country c: AppSettings.getInstance().CSAutocompleteCountries)
                if (!c.alpha3.equals(""))
                    countries.add(c.alpha3);

            if (countries.size()>0)
                super.addURLParam("country" , TextUtils.join("," , countries));
        }

        super.start(() -> {
            if (errorString.equals(SQError.NoErr))
                try {
                    Gson gson = new Gson();
                    JSONArray array = serverResponse.getJSONArray("suggestions");
                    for (int i = 0; i<array.length(); i++) {
                        // Gson maps each suggestion object onto HerePlace fields by name. An
                        // exception partway through keeps the places already added and sets
                        // errorString.
                        HerePlace place = gson.fromJson(array.getJSONObject(i).toString() , HerePlace.class);
                        places.add(place);
                    }
                } catch (Exception e) {
                    errorString = e.getLocalizedMessage();
                }

            if (completion!=null)
                completion.onComplete();
        });
    }

}
