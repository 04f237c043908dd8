/*
 * Looks up a street address for one location on a background thread with the platform Geocoder,
 * then delivers it to a callback on the UI thread. The result is the first address line of the
 * best match, or null when nothing is found or the lookup throws.
 */
package driver.insoftdev.androiddriver.managers.jobManagers;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;

import java.util.List;
import java.util.Locale;

public class GeocoderRequest extends AsyncTask<Location, Integer, String> {

    private StringCallback callback;

    /**
     * An AsyncTask instance runs only once, so each lookup needs a new GeocoderRequest; a second
     * call on the same instance throws.
     */
    public void fetchAddress(Location location, StringCallback callbackParam) {
        this.callback = callbackParam;
        this.execute(location);
    }

    @Override
    protected String doInBackground(Location... params) {
        Geocoder geocoder = new Geocoder(AppSettings.getDefaultContext(), Locale.getDefault());
        String strAdd = null;
        try {
            // Requests at most one match, in the device's default locale.
            List<Address> addresses = geocoder.getFromLocation(
                    params[0].getLatitude(),
                    params[0].getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address returnedAddress = addresses.get(0);
                strAdd = returnedAddress.getAddressLine(0);
            }
        } catch (Exception e) {
        }

        return strAdd;
    }

    /**
     * Runs on the UI thread; with no callback set the result is dropped.
     */
    @Override
    protected void onPostExecute(String s) {
        if (callback!= null) {
            callback.onComplete(s);
        }
    }
}
