/*
 * Each branch creates its own client with the default context and starts it. When the query
 * completes, the branch reads the client's address and errorString fields and funnels them into
 * finish. The setting is compared with the CSGeocoderSource constants, so an unset or unknown
 * value falls through to NTReverseGeocoding.
 */
package driver.insoftdev.androiddriver.managers;

import android.location.Location;

import driver.insoftdev.androiddriver.interfaces.AddressCallback;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.model.notenums.CSGeocoderSource;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.external.GQGeocoder;
import driver.insoftdev.androiddriver.serverQuery.external.HRGeocoder;
import driver.insoftdev.androiddriver.serverQuery.external.NTReverseGeocoding;
import driver.insoftdev.androiddriver.serverQuery.external.TTGeocoder;

/**
 * Reverse geocodes a position with the geocoder the company configured (Google, TomTom, Here; OpenStreetMap otherwise).
 * The callback gets the address, or null and the error.
 */
public class POIManager {
    public static void geocode(Location location, AddressCallback callback) {
        String source = AppSettings.getInstance().CSGPSGeocoderSource;
        android.content.Context context = AppSettings.getDefaultContext();
        if (CSGeocoderSource.Google.equals(source)) {
            GQGeocoder geocoder = new GQGeocoder(context);
            // The lambda captures the client, so its result fields are read only after the query
            // has completed.
            geocoder.geocode(location, () -> finish(callback, geocoder.address, geocoder.errorString));
        } else if (CSGeocoderSource.TomTom.equals(source)) {
            TTGeocoder geocoder = new TTGeocoder(context);
            geocoder.geocode(location, () -> finish(callback, geocoder.address, geocoder.errorString));
        } else if (CSGeocoderSource.Here.equals(source)) {
            HRGeocoder geocoder = new HRGeocoder(context);
            geocoder.geocode(location, () -> finish(callback, geocoder.address, geocoder.errorString));
        } else {
            NTReverseGeocoding geocoder = new NTReverseGeocoding(context);
            geocoder.geocode(location, () -> finish(callback, geocoder.address, geocoder.errorString));
        }
    }

    private static void finish(AddressCallback callback, String address, String error) {
        // The address goes out only when the error equals SQError.NoErr, so callers test for null;
        // the error itself must not be null.
        if (callback != null) callback.onComplete(error.equals(SQError.NoErr) ? address : null, error);
    }
}
