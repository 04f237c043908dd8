/*
 * Single shared tracker of the device's position, address and movement, fed by location-service
 * broadcasts that carry a location and a speed. Each location update is stored in static fields,
 * sent to the server at most once per distance and time threshold, and used to answer queued
 * location and address callbacks, geocoding only when the last looked-up address is too far away.
 * Callbacks asked for before any location exists wait in static lists until the next update
 * answers them or a 5-second timer fails them. Speed readings raise throttled speed alerts and
 * move a stationary flag through a short delay. Logging out clears the stored position state.
 */
package driver.insoftdev.androiddriver.managers.jobManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.BoolCallback;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.POIManager;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.account.LogoutReason;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class GPSManager {
    /**
     * Built once during class initialisation; the constructor's null check passes only for this
     * first instance, and its init registers the broadcast and login/logout listeners.
     */
    public static GPSManager INSTANCE = new GPSManager();
    /**
     * Shared moving/stopped state; speedUpdated posts a notification only when this value changes.
     */
    public static Boolean carStationary = false;
    public static GPSManager getInstance() {
        return INSTANCE;
    }
    /**
     * Time in ms of the last speed alert; 0 means no alert yet, which lets the first over-limit
     * reading alert at once.
     */
    private long speedAlertTimestamp = 0;

    public static Location lastKnownDeviceLocation = null;
    /**
     * Position at which lastKnownDeviceAddress was geocoded, used to decide whether a new lookup
     * is needed.
     */
    public static Location lastGeocodeLocation = null;
    public static String lastKnownDeviceAddress = null;
    /**
     * Time and position of the last coordinates sent to the server; both null means the next
     * update is sent unconditionally.
     */
    public static Date lastUpdateDate;
    public static Location lastCoordSentToServer;

    private GPSManager() {
        if (INSTANCE != null)
            throw new IllegalStateException("Already instantiated");
        init();
    }

    public void init(){
        this.setNotificationListeners();
    }

    /**
     * Falls back from the geocoded address to raw coordinates, then to a localized "unknown".
     * Coordinates use %f in the default locale, so 44.5, 26.1 gives "44.500000,26.100000".
     */
    public static String getLastDeviceAddress(){
        if(lastKnownDeviceAddress!= null)
            return lastKnownDeviceAddress;
        else if(lastKnownDeviceLocation != null)
            return String.format("%f,%f", lastKnownDeviceLocation.getLatitude(), lastKnownDeviceLocation.getLongitude());
        else
            return Localization.capitalizedSentence(R.string.unknown);
    }

    /**
     * A null callback is ignored. With a known location the answer is immediate; without location
     * permission it fails at once; otherwise the callback waits for the next location update or
     * the timeout.
     */
    public void fetchCurrentLocation(GPSCallback callback){

        if(callback == null)
            return;

        if(lastKnownDeviceLocation!= null)
            callback.onComplete(lastKnownDeviceLocation, SQError.NoErr);
        else if(!Utilities.isLocationPermissionGranted(AppSettings.getDefaultContext())){
            callback.onComplete(null, Localization.capitalizedSentence(R.string.location_services_disabled));
        }
        else {
            fetchedCurrentLocationCallbacks.add(callback);
            scheduleCurrentGPSDetailsFetchTimeout();
        }
    }

    public void fetchCurrentAddress(GPSAddressCallback callback){
        fetchCurrentAddress(false, callback);
    }

    /**
     * useSmallDistance lowers the reuse radius for a cached address from 1000 m to 25 m. A known
     * location runs the finish step at once, which also answers every other queued callback and
     * cancels any pending timeout.
     */
    public void fetchCurrentAddress(boolean useSmallDistance, GPSAddressCallback callback){
        if(callback == null)
            return;

        if(lastKnownDeviceLocation != null) {
            fetchedCurrentAddreessCallbacks.add(callback);
            finishFetchingCurrentGPSDetails(useSmallDistance);
        }
        else if(!Utilities.isLocationPermissionGranted(AppSettings.getDefaultContext())){
            callback.onComplete(null, null, Localization.capitalizedSentence(R.string.location_services_disabled));
        }
        else {
            fetchedCurrentAddreessCallbacks.add(callback);
            scheduleCurrentGPSDetailsFetchTimeout();
        }
    }


    /**
     * Pending requests shared by all callers; both lists are drained together by either the finish
     * step or the timeout.
     */
    public static List<GPSCallback> fetchedCurrentLocationCallbacks = new ArrayList<>();
    public static List<GPSAddressCallback> fetchedCurrentAddreessCallbacks = new ArrayList<>();
    private CountDownTimer fetchCurrentLocationDetailsTimeoutTimer;
    /**
     * Only one timer runs at a time, so repeated requests share one 5-second deadline. The timer
     * is created on the UI thread because CountDownTimer delivers its callbacks through a Handler
     * on the thread that creates it.
     */
    private void scheduleCurrentGPSDetailsFetchTimeout(){
        if(fetchCurrentLocationDetailsTimeoutTimer == null)
            AppSettings.getDefaultActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run(){
                    // 5000 ms total with 1000 ms ticks; the ticks are ignored and only onFinish
                    // matters.
                    fetchCurrentLocationDetailsTimeoutTimer = new CountDownTimer(5000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            //Timeout fetching, NotifyError
                            fetchCurrentGPSDetailsTimeout();
                        }
                    }.start();
                }
            });
    }


    Date stationaryTimestamp;
    CountDownTimer stationaryNotificationDelayTimer;
    /**
     * Copies the queues before clearing them so a callback that asks again is queued for a later
     * update instead of being answered by this loop. Every waiting caller receives a null location
     * (and null address) with a localized failure message.
     */
    private void fetchCurrentGPSDetailsTimeout(){

        List<GPSAddressCallback> callacksTemp = new ArrayList<>();
        callacksTemp.addAll(fetchedCurrentAddreessCallbacks);

        List<GPSCallback> callacksTemp2 = new ArrayList<>();
        callacksTemp2.addAll(fetchedCurrentLocationCallbacks);

        fetchedCurrentAddreessCallbacks.clear();
        fetchedCurrentLocationCallbacks.clear();

        if(this.fetchCurrentLocationDetailsTimeoutTimer != null){
            this.fetchCurrentLocationDetailsTimeoutTimer.cancel();
            this.fetchCurrentLocationDetailsTimeoutTimer = null;
        }

        for(GPSAddressCallback cb : callacksTemp)
            if(cb!=null)
                cb.onComplete(null, null, Localization.capitalizedSentence(R.string.get_device_location_failed));

        for(GPSCallback cb : callacksTemp2)
            if(cb!=null)
                cb.onComplete(null, Localization.capitalizedSentence(R.string.get_device_location_failed));

    }

    /**
     * Allows only one geocode request at a time; while set, address callbacks get the last known
     * address instead of starting another lookup.
     */
    boolean addressRequestOngoing = false;

    private void finishFetchingCurrentGPSDetails(){
        finishFetchingCurrentGPSDetails(false);
    }
    /**
     * Location callbacks are answered first with the stored location. Address callbacks then take
     * one of three paths: reuse the cached address when the last geocode point lies within the
     * radius, start a geocode when the app is in the foreground and no lookup is running, or
     * otherwise answer with the best address already known.
     */
    private void finishFetchingCurrentGPSDetails(boolean useSmallDistance){
        List<GPSAddressCallback> callacksTemp = new ArrayList<>();
        callacksTemp.addAll(fetchedCurrentAddreessCallbacks);

        List<GPSCallback> callacksTemp2 = new ArrayList<>();
        callacksTemp2.addAll(fetchedCurrentLocationCallbacks);

        fetchedCurrentAddreessCallbacks.clear();
        fetchedCurrentLocationCallbacks.clear();

        if(this.fetchCurrentLocationDetailsTimeoutTimer != null){
            this.fetchCurrentLocationDetailsTimeoutTimer.cancel();
            this.fetchCurrentLocationDetailsTimeoutTimer = null;
        }

        for (GPSCallback cb : callacksTemp2)
            if(cb!=null)
                cb.onComplete(lastKnownDeviceLocation, SQError.NoErr);

        if (callacksTemp.size()>0)
        {
            Double fetchDistance = 1000.0;
            if(useSmallDistance)
                fetchDistance = 25.0;
            //Check if the geocode location was fetched very near the current location, if so don't fetch again
            if(lastGeocodeLocation != null && lastGeocodeLocation.distanceTo(lastKnownDeviceLocation)< fetchDistance) {
                for (GPSAddressCallback cb : callacksTemp)
                    if (cb != null)
                        cb.onComplete(lastKnownDeviceLocation, lastKnownDeviceAddress, SQError.NoErr);
            }
            else if(!AppSettings.appInBackground && !addressRequestOngoing)
            {
                //Has to fetch the address for the current position
                addressRequestOngoing = true;
                // Captured before the asynchronous lookup so the result is tied to the position it
                // was asked for, even if newer locations arrive meanwhile.
                Location thisFetchLocation = lastKnownDeviceLocation;
                POIManager.geocode(lastKnownDeviceLocation, (String response1, String error1) -> {
                    // A failed lookup falls back to the previous address or raw coordinates, while
                    // the lookup's error is still passed to the callbacks.
                    if(response1 == null)
                        response1 = getLastDeviceAddress();
                    lastKnownDeviceAddress = response1;
                    lastGeocodeLocation = thisFetchLocation;
                    for(GPSAddressCallback cb : callacksTemp)
                        if(cb!=null)
                            cb.onComplete(thisFetchLocation, response1, error1);
                    NotificationCenter.postNotification(NotificationCenter.CSGPSAddressUpdated, lastKnownDeviceAddress);
                    addressRequestOngoing = false;
                });
            }
            else {
                for (GPSAddressCallback cb : callacksTemp)
                    if (cb != null)
                        cb.onComplete(lastKnownDeviceLocation, getLastDeviceAddress(), SQError.NoErr);
            }
        }
    }


    public void speedUpdated(Double instantSpeed) {

        // Applies a new stationary value and posts a stopped or moving notification only on an
        // actual change.
        BoolCallback setStationary = (Boolean value) -> {
            if(carStationary && !value) {
                NotificationCenter.postNotification(NotificationCenter.CSGPSCarMoving);
            }
            if(!carStationary && value)
                NotificationCenter.postNotification(NotificationCenter.CSGPSCarSopped);

            carStationary = value;
        };

        int speedLimit = AppSettings.getInstance().CSSpeedAlertThreshold;
        long currTimestamp = System.currentTimeMillis();
        // The alert interval setting is in seconds: a value of 60 allows the next alert no sooner
        // than 60000 ms after the last one.
        long delay = AppSettings.getInstance().CSSpeedAlertInterval * 1000L;

        boolean speedTimerIntervalElapsed = currTimestamp - speedAlertTimestamp >= delay;
        boolean outOfSpeedingLimit = instantSpeed > speedLimit;
        boolean timerNotSetInitialized = speedAlertTimestamp == 0;

        // A threshold of 0 or less turns speed alerts off. Each alert also pushes the current
        // coordinates to the server and restarts the interval.
        if(speedLimit > 0 && outOfSpeedingLimit && (timerNotSetInitialized || speedTimerIntervalElapsed)){
            SNotificationManager.getInstance().postScreenNotification(NotificationTemplate.ScreenSpeedAlert, JobManager.getInstance().getOngoingJob());
            AccountManager.getInstance().updateCoordinates(GPSManager.lastKnownDeviceLocation);
            speedAlertTimestamp = currTimestamp;
        }

        // Runs only while not yet stationary. The first slow reading records a timestamp and
        // builds a 3-second timer whose finish marks the car stationary; another slow reading
        // while that timer still exists cancels it and marks the car stationary immediately.
        if(instantSpeed < 0.5 && !carStationary == true){
            if(stationaryTimestamp == null){
                stationaryTimestamp = new Date();
                stationaryNotificationDelayTimer = new CountDownTimer(3000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // not used
                    }

                    public void onFinish() {
                        stationaryNotificationDelayTimer = null;
                        setStationary.onComplete(true);
                    }
                };            }
            else {
                if(stationaryNotificationDelayTimer != null){
                    stationaryNotificationDelayTimer.cancel();
                    stationaryNotificationDelayTimer = null;
                    setStationary.onComplete(true);
                }
            }
        }
        else if(instantSpeed > 0.5){
            stationaryTimestamp = null;
            if(stationaryNotificationDelayTimer!=null){
                stationaryNotificationDelayTimer.cancel();
                stationaryNotificationDelayTimer = null;
            }
            setStationary.onComplete(false);
        }
    }

    public void locationUpdated(Location currLocation) {

        // On API 23 and later, with the mock check enabled, a mocked location logs the driver out
        // with reason code 2 and is not stored.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && AppSettings.getInstance().CSCheckMockLocation && currLocation.isFromMockProvider()){
            AccountManager.getInstance().logoutWithReason(new LogoutReason(2, Localization.capitalizedSentence(R.string.mock_locations_for_login)));
            return;
        }

        // Updates are ignored while logged out, so nothing is stored or sent before login.
        if(AccountManager.getInstance().isLogged() && currLocation != null){
            lastKnownDeviceLocation = currLocation;
            NotificationObserver.Companion.postNotification(NotificationCenter.CSGPSLocationUpdated);
            if(lastCoordSentToServer != null && lastUpdateDate != null) {
                Date currDate = new Date();
               double distance = AppSettings.getInstance().CSGPSMinimumMettersDifferenceToUpdateServerLocation;
               // getSpeed is in metres per second; above 40 the distance threshold doubles, so a
               // 50 m setting needs more than 100 m of movement.
               if(currLocation.getSpeed() > 40)
                   distance *= 2;
               // Both conditions must hold: moved farther than the threshold, and more than the
               // interval setting (in seconds) has passed since the last send.
               if (lastKnownDeviceLocation.distanceTo(lastCoordSentToServer) > distance && (currDate.getTime() - lastUpdateDate.getTime()) > AppSettings.getInstance().CSGPSUpdateInterval * 1000.0)
                    updateDriverLocation(lastKnownDeviceLocation);
            }
            else updateDriverLocation(lastKnownDeviceLocation);

            // Queues a callback that ignores its result only so the address is refreshed, which
            // may start a geocode and post the address-updated notification.
            fetchCurrentAddress((Location fetchedLocation, String fetchedAddress, String error) ->{
                //Do nothing, this will cause the fetching of the address
            });

            // The call above has already drained both queues, so this call answers any callbacks
            // that remain; with empty lists it only cancels a pending timeout timer.
            finishFetchingCurrentGPSDetails();
        }
    }

    /**
     * Records the sent position and time that drive the throttle in locationUpdated. For a current
     * booking whose status is "DAP" or "POB", booking coordinates are sent as well.
     */
    public void updateDriverLocation(Location location) {
        if(AccountManager.getInstance().isLogged()){
            lastCoordSentToServer = location;
            lastUpdateDate = new Date();
            AccountManager.getInstance().updateCoordinates(location);
            Booking_Obj currentBooking = JobManager.getInstance().getCurrentBooking();
            if(currentBooking != null && (currentBooking.Booking.status.equals("DAP") || currentBooking.Booking.status.equals("POB")))
                AccountManager.getInstance().updateBookingComCoordinates(location, currentBooking);
        }
    }

    /**
     * Clearing the sent position and date makes the first location after the next login go to the
     * server immediately, and clearing the geocode point forces a fresh address lookup.
     */
    public void onLogout(){
        lastKnownDeviceAddress = null;
        lastCoordSentToServer = null;
        lastKnownDeviceLocation = null;
        lastUpdateDate = null;
        lastGeocodeLocation = null;

        if(stationaryNotificationDelayTimer != null){
            stationaryNotificationDelayTimer.cancel();
            stationaryNotificationDelayTimer = null;
        }
    }

    public static interface GPSCallback
    {
        /**
         * On failure location is null and error holds a localized message; on success error is
         * SQError.NoErr.
         */
        void onComplete(Location location, String error);
    }

    public static interface GPSAddressCallback
    {
        /**
         * Address may be coordinates or "unknown" when geocoding gave nothing; on timeout or
         * missing permission both location and address are null.
         */
        void onComplete(Location location, String address, String error);
    }

    ///Notification Observer
    private void setNotificationListeners(){

        NotificationObserver notificationObserver = new NotificationObserver();
        // The observer expects Kotlin Function0 lambdas, so each handler returns null for Unit.
        notificationObserver.registerNotification(NotificationCenter.CSAccountManagerLogin, () -> {
            onLogin();
            return null;
        });
        notificationObserver.registerNotification(NotificationCenter.CSAccountManagerLogout, () -> {
            onLogout();
            return null;
        });

        //Gps service
        NotificationCenter.registerReceiver(NotificationCenter.CSLocationServiceUpdate, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Location location = intent.getParcelableExtra("location");

                Double distance = intent.getDoubleExtra("distance",0);

                // -10 marks a broadcast without a speed extra. Location and speed are handled
                // independently, location first.
                Double instantSpeed = intent.getDoubleExtra("speed",-10);
                if(location != null)
                    locationUpdated(location);
                if(instantSpeed != -10)
                    speedUpdated(instantSpeed);
            }
        });

    }

    public void onLogin() {

    }

}
