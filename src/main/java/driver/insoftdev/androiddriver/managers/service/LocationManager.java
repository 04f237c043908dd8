/*
 * Receives fused-provider fixes, filters them by reported accuracy, and turns the fixes that pass
 * into a running distance, a smoothed speed and a GPS signal-strength flag. startLocationManger
 * registers a provider-change receiver and a high-accuracy location request whose callback feeds
 * each fix into locationUpdated; stopLocationClient undoes the request. locationUpdated keeps a
 * short history of accepted fixes. At most once per interval it picks the most accurate recent
 * fix, measures from the last recorded one, and broadcasts the result through updateLocation. Weak
 * fixes start a timed check that, if the weakness lasts, widens the accepted accuracy from 20 to
 * 70 meters until a strong fix narrows it again.
 */
package driver.insoftdev.androiddriver.managers.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.CountDownTimer;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.account.LogoutReason;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.Date;

public class LocationManager {

    /**
     * Signal-strength levels stored in signalStrength; locationUpdated only ever sets Strong or
     * Weak, while Invalid is the starting value.
     */
    public int PSLocationManagerGPSSignalStrengthInvalid = 0;
    public int PSLocationManagerGPSSignalStrengthWeak = 1;
    public int PSLocationManagerGPSSignalStrengthStrong = 2;

    Context mContext;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    BroadcastReceiver gpsChangeReceiver;

    public int signalStrength = 0;
    /**
     * Switches the accuracy cutoff in locationUpdated from kRequiredHorizontalAccuracy to
     * kMaximumAcceptableHorizontalAccuracy; set by the sustained-signal timer and cleared by any
     * Strong level.
     */
    public Boolean allowMaximumAcceptableAccuracy = false;
    public Double totalDistance = 0.0;
    /**
     * Wall-clock milliseconds of the last distance-and-speed pass; 0 lets the first eligible fix
     * run one at once.
     */
    long lastDistanceAndSpeedCalculation = 0;

    /**
     * Last accepted fixes, oldest first, capped at kNumLocationHistoriesToKeep; speedHistory holds
     * the last computed speeds in m/s, capped at kNumSpeedHistoriesToAverage.
     */
    public ArrayList<Location> locationHistory = new ArrayList<>();
    public ArrayList<Double> speedHistory = new ArrayList<>();

    /**
     * Reference point for the next distance; null until the first fix, which is taken without any
     * accuracy check.
     */
    public Location lastRecordedLocation = null;
    public Double currentSpeed = 0.0;

    // MARK: - Settings

    static Integer kDistanceAndSpeedCalculationInterval = 3000;               // minimum time paused between speed calculations
    static Integer kNumLocationHistoriesToKeep = 3;                           // num of location history to keep (locationHistory.count)
    static Integer kValidLocationHistoryDeltaInterval = 3000;                 // time paused to count a location as valid in kNumLocationHistoriesToKeep
    static Integer kNumSpeedHistoriesToAverage = 2;                           // num of current speeds to average
    static Integer kPrioritizeFasterSpeeds = 1;                               // 1 = faster speeds are prioritzed over slower (first clears the history)
    static Integer kMinLocationsNeededToUpdateDistanceAndSpeed = 3;           // number of locations needed before the distance and speed are updated
    static Double kRequiredHorizontalAccuracy = 20.0;                        // minimum accuracy meters for a valid location distance and speed change
    static Double kMaximumAcceptableHorizontalAccuracy = 70.0;               // maximum meters required to allow for points to be filtered
    static Integer kGPSRefinementInterval = 15;                               // how long in seconds to check for gps refinement
    /**
     * Static, so one sustained-signal timer runs at a time across all instances; cleared when that
     * timer finishes.
     */
    static boolean checkingSignalStrength = false;

    /**
     * Removing the updates and nulling locationCallback lets a later startLocationManger call
     * register afresh, since that method returns early while a callback exists.
     */
    public void stopLocationClient() {
        if(locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
            locationClient = null;
        }

        if(mContext != null && gpsChangeReceiver != null) {
            mContext.unregisterReceiver(gpsChangeReceiver);
        }
    }

    /**
     * Does nothing when already started or when location permission is missing, so repeated calls
     * are harmless; the same context serves the receiver and the provider client.
     */
    public void startLocationManger(Context context)
    {
        if(locationCallback != null) {
            return;
        }

        if(! Utilities.isLocationPermissionGranted(context)) {
            return;
        }

        // Only relays provider on/off changes as CSGPSStateChanged; it does not touch the location
        // request.
        gpsChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NotificationCenter.postNotification(NotificationCenter.CSGPSStateChanged);
            }
        };

        context.registerReceiver(gpsChangeReceiver, new IntentFilter("android.location.PROVIDERS_CHANGED"));

        // High-accuracy fixes about every 5 s, but no faster than every 3 s, which matches
        // kDistanceAndSpeedCalculationInterval.
        LocationRequest request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000)
                .setFastestInterval(3000);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Only the newest fix of a delivered batch is processed.
                LocationManager.this.locationUpdated(locationResult.getLastLocation());
            }
        };

        locationClient = LocationServices.getFusedLocationProviderClient(context);

        // Callbacks run on the Looper of the calling thread.
        locationClient.requestLocationUpdates(request, locationCallback,  Looper.myLooper());
    }

    public void locationUpdated(Location location)
    {

        if(location == null) {
            return;
        }

        // A mocked fix logs the user out when the setting asks for it, but the fix is still
        // processed below.
        if(location.isFromMockProvider() && AppSettings.getInstance().CSCheckMockLocation) {
           AccountManager.getInstance().logoutWithReason(new LogoutReason(2));
        }

        // Coordinates are rounded to 6 decimals after a float cast, so the stored values carry
        // float precision.
        location.setLatitude(Utilities.roundDouble((float)location.getLatitude(), 6));
        location.setLongitude(Utilities.roundDouble((float)location.getLongitude(), 6));

        // First fix: stored as the reference and broadcast with the running total and the
        // device-reported speed, skipping the signal and accuracy checks.
        if (lastRecordedLocation == null) {
            this.lastRecordedLocation = location;
            updateLocation(location, totalDistance, Double.valueOf(location.getSpeed()));
            return;
        }

        // Strength is judged on every later fix before filtering, so a fix that is then rejected
        // can still start the weak-signal timer.
        if (location.getAccuracy() <= kRequiredHorizontalAccuracy) {
            setSignalStrength(PSLocationManagerGPSSignalStrengthStrong);
        }
        else {
            setSignalStrength(PSLocationManagerGPSSignalStrengthWeak);
        }

        // Cutoff is 20 m normally or 70 m after a sustained weak signal; e.g. a 45 m fix is
        // dropped unless the wider cutoff is on. Negative accuracy is rejected too.
        double requiredHorizontalAccuracy = (allowMaximumAcceptableAccuracy ? kMaximumAcceptableHorizontalAccuracy : kRequiredHorizontalAccuracy);
        if (location.getAccuracy() < 0 || location.getAccuracy() > requiredHorizontalAccuracy) {
            return;
        }

        locationHistory.add(location);

        // Keeps the newest three accepted fixes; distance is only added to the total once three
        // are held.
        if (locationHistory.size() > kNumLocationHistoriesToKeep) {
            locationHistory.remove(0);
        }

        Boolean shouldCompute = (locationHistory.size() >= kMinLocationsNeededToUpdateDistanceAndSpeed);

        Date now = new Date();

        // Throttle: computation and broadcast only happen when more than 3000 ms have passed since
        // the last pass; other accepted fixes just update the history.
        if ((now.getTime() - lastDistanceAndSpeedCalculation) > kDistanceAndSpeedCalculationInterval) {
            lastDistanceAndSpeedCalculation = now.getTime();

            Location previousLocation = this.lastRecordedLocation;

            Location bestAccuracyValidIntervalLocation = null;
            Double bestAccuracy = kRequiredHorizontalAccuracy;

            // Picks the history fix with the smallest accuracy value, at or below 20 m, whose fix
            // time is within 3000 ms of the wall clock; ties go to the later entry. If none
            // qualifies, the current fix is used.
            for(Location validLocation: locationHistory) {

                if (now.getTime() - validLocation.getTime() > kValidLocationHistoryDeltaInterval) {
                    continue;
                }

                if (validLocation.getAccuracy() <= bestAccuracy) {
                    bestAccuracy = Double.valueOf(validLocation.getAccuracy());
                    bestAccuracyValidIntervalLocation = validLocation;
                }
            }

            Location bestLocation = (bestAccuracyValidIntervalLocation != null ? bestAccuracyValidIntervalLocation : location);

            // Distance in meters from the previous reference; the chosen fix becomes the new
            // reference even while fewer than three fixes keep the distance out of totalDistance.
            Float distance = bestLocation.distanceTo(previousLocation);

            if (shouldCompute) {
                totalDistance += distance;
            }

            this.lastRecordedLocation = bestLocation;

            // Speed is meters over seconds between fix times, e.g. 30 m across 3000 ms gives 10
            // m/s; a zero or negative gap skips the speed update.
            long timeInBetween = (bestLocation.getTime() - previousLocation.getTime());
            if (timeInBetween > 0) {
                Double calculatedSpeed = distance/(timeInBetween/1000.0);
                // Zero speeds are not recorded while the history is empty, so standing still does
                // not seed the average.
                if (calculatedSpeed > 0 || this.speedHistory.size() != 0) {
                    this.speedHistory.add(calculatedSpeed);
                }
                if (this.speedHistory.size() > kNumSpeedHistoriesToAverage) {
                    this.speedHistory.remove(0);
                }

                // With two samples the average is reported, unless the newest speed exceeds it,
                // which happens when it is above the previous one: previous 4 and newest 10
                // average 7, so 10 is reported and the history becomes [10, 10]; previous 10 and
                // newest 4 report 7.
                if (this.speedHistory.size() > 1) {
                    Double averageSpeed = 0.0;

                    for(Double historySpeed: this.speedHistory) {
                        averageSpeed += historySpeed;
                    }

                    if (shouldCompute) {
                        averageSpeed = averageSpeed / this.speedHistory.size();

                        if ( (kPrioritizeFasterSpeeds > 0) && (calculatedSpeed > averageSpeed) ) {
                            averageSpeed = calculatedSpeed;
                            speedHistory.clear();
                            for(int i = 0; i < kNumSpeedHistoriesToAverage; i++) {
                                speedHistory.add(calculatedSpeed);
                            }
                        }

                        currentSpeed = averageSpeed;
                    }
                }
            }
            // Broadcasts the new reference with this step's distance, not totalDistance, and the
            // device-reported speed of the incoming fix rather than currentSpeed.
            updateLocation(lastRecordedLocation, distance.doubleValue(), Double.valueOf(location.getSpeed()));
        }

    }

    /**
     * Sent synchronously, so receivers run before this returns; nothing is sent without a default
     * context.
     */
    public void updateLocation(Location location, Double totalDistance, Double locationSpeed)
    {
        Intent intent = new Intent(NotificationCenter.CSLocationServiceUpdate);
        intent.putExtra("location", location);
        intent.putExtra("distance", totalDistance);
        intent.putExtra("speed", locationSpeed);

        if(AppSettings.getDefaultContext() != null) {
            LocalBroadcastManager.getInstance(AppSettings.getDefaultContext()).sendBroadcastSync(intent);
        }
    }

    /**
     * Strong narrows the accuracy cutoff at once, Weak starts the sustained-signal check, and
     * other values only store the level.
     */
    public void setSignalStrength(Integer signalStrength)
    {
        this.signalStrength = signalStrength;
        if(this.signalStrength == PSLocationManagerGPSSignalStrengthStrong) {
            allowMaximumAcceptableAccuracy = false;
        } else if(this.signalStrength == PSLocationManagerGPSSignalStrengthWeak) {
            checkSustainedSignalStrength();
        }
    }

    /**
     * After kGPSRefinementInterval seconds, if the level is still Weak, the wider 70 m cutoff is
     * allowed; a Strong fix in the meantime leaves it off. An Invalid level also widens it and is
     * raised to Weak, which starts another check.
     */
    public void checkSustainedSignalStrength()
    {
        if(checkingSignalStrength) {
            return;
        }

        checkingSignalStrength = true;

        long delayInSeconds = kGPSRefinementInterval;

        // The timer is created on the UI thread because CountDownTimer posts through a Handler
        // that needs a Looper.
        AppSettings.getDefaultActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CountDownTimer(1000 * delayInSeconds, 1000) {
                    @Override
                    public void onTick(long l) {

                    }
                    @Override
                    public void onFinish() {
                        checkingSignalStrength = false;
                        if(signalStrength == PSLocationManagerGPSSignalStrengthWeak) {
                            allowMaximumAcceptableAccuracy = true;
                        } else if (signalStrength == PSLocationManagerGPSSignalStrengthInvalid) {
                            allowMaximumAcceptableAccuracy = true;
                            setSignalStrength(PSLocationManagerGPSSignalStrengthWeak);
                        }
                    }
                }.start();
            }
        });
    }
}
