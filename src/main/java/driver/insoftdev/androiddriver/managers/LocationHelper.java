/*
 * Gets one location fix and reports it once through a LocationResult, or reports null. getLocation
 * saves the callback and requests a single update, from the network provider at coarse accuracy or
 * else from GPS at fine accuracy. It also starts a five-second timeout. Whichever reaches
 * locationFetched first, the fix or the timeout, is delivered. locationFetched cancels the timer
 * and clears the callback, so the later arrival finds nothing to call. Each instance holds one
 * pending request.
 */
package driver.insoftdev.androiddriver.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.core.app.ActivityCompat;

public class LocationHelper {

    private LocationResult callback;
    private CountDownTimer timeout;

    public void getLocation(Context context, LocationResult result) {
        // LocationResult callback passes the location back to the caller.
        callback = result;

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // Despite its name, gps_enabled holds whether the network provider is on; when it is, the
        // coarse network branch below is used.
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Without either location permission, null is delivered at once. The timeout still starts
        // but later finds the callback cleared.
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            // no location for you!
            if (result != null)
                locationFetched(null);

        } else if (gps_enabled) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            // A null looper delivers the update on the calling thread's looper.
            lm.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // snap the location to requester
                    locationFetched(location);
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override
                public void onProviderEnabled(String provider) {}
                @Override
                public void onProviderDisabled(String provider) {}
            }, null);
        } else if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            lm.requestSingleUpdate(criteria, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // snap the location to requester
                    locationFetched(location);
                }
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {}
                @Override
                public void onProviderEnabled(String provider) {}
                @Override
                public void onProviderDisabled(String provider) {}
            }, null);
        }

        // When no provider is enabled, no request is made and this 5000 ms timer is what delivers
        // null.
        timeout = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                locationFetched(null);
            }
        };
        timeout.start();
    }

    /**
     * Reached from the fix, the timeout or the permission case. Clearing callback at the end makes
     * only the first call reach the caller.
     */
    public void locationFetched(Location location) {
        if (timeout != null) {
            timeout.cancel();
        }

        if (callback != null) {
            callback.gotLocation(location);
        }

        callback = null;
    }

    public static interface LocationResult{
        public void gotLocation(Location location);
    }
}
