/*
 * Drives the taximeter dialog's map. It turns the attached booking into pickup, via and dropoff
 * markers, draws the driver's recorded tracking history as blue lines, and keeps a red driving
 * route refreshed from the driver's position to the final dropoff. Once the map finishes setting
 * up, updateMapViewForBooking builds the checkpoints and the history, and getCheckpointsCoords
 * hands off to showRoute, which redraws everything from scratch. Route refreshes go through
 * updateDirections, getDirections and a distance server query whose reply lands in allRoutes.
 * After each redraw showRoute closes updates and starts a timer whose finish reopens them and asks
 * again; a failed query instead retries after ten seconds. Once the booking is "Done", one last
 * query runs and executedFinalUpdate then blocks every later update.
 */
package driver.insoftdev.androiddriver.userInterface.legacy.taximeter;

import android.location.Location;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.model.GeoPoint;
import driver.insoftdev.androiddriver.model.MapCheckpoint;
import driver.insoftdev.androiddriver.model.ServerCoord;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.model.booking.TrackingPoint;
import driver.insoftdev.androiddriver.serverQuery.SQGetDistance;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.map.AppMap;

import java.util.ArrayList;
import java.util.Date;

public class TaximeterMapManager {
    /**
     * Set by showRoute when it draws a "Done" booking; from then on updateDirections returns at
     * once, so no further route queries are made.
     */
    boolean executedFinalUpdate;
    // the route checkpoints (pickup, vias, dropoff) generated from the booking, drawn as markers on the map
    ArrayList    <MapCheckpoint> checkpoints;
    /**
     * Tracking points of the driver's past movement, drawn by showRoute as blue polylines; only
     * updateMapViewForBooking sets it, so that must have run before showRoute copies it.
     */
    ArrayList<TrackingPoint> historyCheckpoints;
    /**
     * Route point lists from the distance query. updateDirections clears it before each query and
     * a successful reply leaves exactly one entry, which showRoute draws in red.
     */
    ArrayList<ArrayList> allRoutes;
    private AppMap appMap;
    /**
     * Makes the setup callback load the booking onto the map only the first time it fires; later
     * callbacks only re-center the camera.
     */
    private boolean didSetupWebView = false;
    TaximeterDialogFragment parentView;

    //
    // map needed booleans
    //
    public static String KeyMyLocation = "KeyMyLocation";
    public static String KeyDirections = "KeyDirections";
    public static String KeyPin = "KeyPin";
    public static String KeyTracking = "KeyTracking";
    boolean lockCameraToUserLocation;
    boolean validLocation;
    // index of the checkpoint currently being processed
    int currentRequestNrGeocode;

    private static Date lastUpdate;

    private static double maxUpdateInterval = 2000;
    /**
     * Retry timer for updateDirections after a failed query, created on the UI thread by
     * scheduleUpdateWithDelay.
     */
    CountDownTimer updateRouteTimer = null;
    /**
     * Timer that reopens updates after the map update interval; while it is non-null,
     * scheduleEnableUpdateTimerWithDelay starts no other.
     */
    CountDownTimer enableUpdateTimer = null;
    /**
     * allowedUpdate gates updateDirections for bookings not yet "Done":
     * scheduleEnableUpdateTimerWithDelay clears it and enableUpdate sets it again.
     */
    boolean allowedUpdate, requiresUpdate;

    /**
     * Optional label for the query summary; getDirections writes to it only after
     * setDirectionsView has supplied one.
     */
    TextView directionsView;

    int lastZoomLevel = -1;

    /**
     * The map fills the wrapper. The setup callback loads the booking once and centers on the last
     * known device location, or on 0,0 when none is known. The calls after it zoom to the device
     * at level 16 when a location exists and reset the routing state.
     */
    public TaximeterMapManager(RelativeLayout mapWrapper, TaximeterDialogFragment parentView) {
        this.parentView = parentView;
        this.appMap = AppMap.create(AppSettings.getDefaultContext());
        RelativeLayout.LayoutParams mapParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mapWrapper.addView(this.appMap, mapParams);
        this.appMap.setup(() -> {
            if( !this.didSetupWebView ) {
                this.didSetupWebView = true;
                this.updateMapViewForBooking( parentView.attachedBooking );
            }
            if( GPSManager.lastKnownDeviceLocation != null ) {
                appMap.zoomToPosition( GPSManager.lastKnownDeviceLocation.getLatitude(),GPSManager.lastKnownDeviceLocation.getLongitude() );
            } else {
                appMap.zoomToPosition( 0.0, 0.0);
            }
        });
        setZoomToCurrentPosition();
        setupNavigationRequest();
    }

    public void setDirectionsView(TextView view){
      directionsView = view;
    }

    /**
     * Resets the walk index and both lists, opens updates, then asks for directions. Because
     * checkpoints were just emptied, getDirections returns without querying. For a booking not yet
     * "Done", the first real query comes from the timer that showRoute starts once the booking is
     * loaded.
     */
    public void setupNavigationRequest(){
        currentRequestNrGeocode = 0;
        allowedUpdate = true;
        checkpoints = new ArrayList<>();
        allRoutes = new ArrayList<>();
        updateDirections();
    }

    /**
     * Moves only the device marker, with the fix's bearing; the route is not recomputed here.
     */
    public void onNewCurrentLocation(Location newLocation) {
        if( appMap != null ) {
            appMap.addCurrentPosition( newLocation.getLatitude(), newLocation.getLongitude(), newLocation.getBearing() );
        }
    }

    /**
     * Only a non-null route replaces the checkpoints and the history, but the zoom step at the end
     * runs either way.
     */
    public void updateMapViewForBooking(Booking_Obj bookingObj) {
        ArrayList newRoute = null;

        newRoute = generateRouteForBooking(bookingObj);

        if (newRoute != null) {
            checkpoints = newRoute;
            ArrayList<TrackingPoint> trackingHistory = new ArrayList<>();
            BookingDriverTrackingHistory booking_hisotory = null;
            // In route-only mode the history comes from the dialog itself instead of the local job
            // store.
            if(parentView.routeOnly){
                booking_hisotory = parentView.trackingHistory;
            } else {
                booking_hisotory = LocalJobManager.getInstance().getBookingTrackingHistory(bookingObj, false);
            }

            // With no history object the list stays empty and showRoute draws no blue lines.
            if (booking_hisotory != null) {
              // When the flat history list is empty, the per-status lists are joined in the order
              // Confirmed, DOW, DAP, POB, Done, Cancelled, so the drawn line follows that order;
              // otherwise the flat list is used alone.
              if(booking_hisotory.trackingDetails.history.size() == 0){
                trackingHistory.addAll(booking_hisotory.trackingDetails.Confirmed);
                trackingHistory.addAll(booking_hisotory.trackingDetails.DOW);
                trackingHistory.addAll(booking_hisotory.trackingDetails.DAP);
                trackingHistory.addAll(booking_hisotory.trackingDetails.POB);
                trackingHistory.addAll(booking_hisotory.trackingDetails.Done);
                trackingHistory.addAll(booking_hisotory.trackingDetails.Cancelled);
              } else {
                trackingHistory.addAll(booking_hisotory.trackingDetails.history);
              }
            }
            historyCheckpoints = trackingHistory;
            // Walks the new checkpoints, which ends in showRoute redrawing the map.
            getCheckpointsCoords();
        }

        // While the booking is in progress, follow the driver; otherwise show the route
        if(!(bookingObj.Booking.status.equals("Done")) && !(parentView.routeOnly)) {
            setZoomToCurrentPosition();
        } else {
            setZoomToRoute();
        }
    }

    // checkpoint types: 2 = pickup, 3 = via, 4 = dropoff
    public ArrayList generateRouteForBooking(Booking_Obj bookingObj) {
        if( bookingObj == null ) {
            return null;
        }
        ArrayList    <MapCheckpoint> newRoute = new ArrayList<>();
        if( !parentView.isServerBooking ) {
            boolean containsDropoff = false;
            for( int i = 0; i < bookingObj.RouteInfo.points_list.size(); i++) {
                RouteCheckpoint checkpoint = bookingObj.RouteInfo.points_list.get( i );
                MapCheckpoint tempCheckpoint = new MapCheckpoint();
                if( checkpoint.type.equals(RouteCheckpoint.TypeVia)    ){
                    // viaIndex is the list position minus one, so with the pickup first, the first
                    // via gets 0. A type matching none of the three branches leaves checkpointType
                    // unset here.
                    tempCheckpoint.viaIndex = i-1;
                    tempCheckpoint.checkpointType = 3;
                }
                else if( checkpoint.type.equals(RouteCheckpoint.TypeDropoff)    ) {
                    tempCheckpoint.checkpointType = 4;
                    containsDropoff = true;
                }
                else if( checkpoint.type.equals(RouteCheckpoint.TypePickup)    ) {
                    tempCheckpoint.checkpointType = 2;
                }
                tempCheckpoint.address = checkpoint.address;
                tempCheckpoint.requestRequired = 6;
                tempCheckpoint.coordinate = checkpoint.getGeoPoint();
                newRoute.add( tempCheckpoint );
            }
            // Without a dropoff in the list, the dialog's destination becomes the last checkpoint
            // when it is present.
            if (!containsDropoff) {
                if(parentView.destination != null){
                  newRoute.add(parentView.destination);
                }
            }
        } else {
            MapCheckpoint pickupCheckpoint                  = new MapCheckpoint();
            pickupCheckpoint.address                        = bookingObj.Booking.pickup_address;
            pickupCheckpoint.requestRequired                = 6;
            pickupCheckpoint.checkpointType                 = 2;
            // Any exception while building the point falls back to 0,0, so the pickup marker is
            // still placed.
            try {
                pickupCheckpoint.coordinate = new GeoPoint(bookingObj.Booking.pickup_lat, bookingObj.Booking.pickup_lng);
            } catch (Exception e) {
                pickupCheckpoint.coordinate =  new GeoPoint(0.0, 0.0);
            }
            newRoute.add( pickupCheckpoint);

            for( int i = 0; i < bookingObj.JourneyWaypoints.size(); i++) {
                RouteCheckpoint checkpointToConvertToMapCheckpoint  = bookingObj.JourneyWaypoints.get(i);
                MapCheckpoint newMapCheckpoint                      = new MapCheckpoint();

                // A waypoint without its own index takes its list position, so the first gets 0.
                if(checkpointToConvertToMapCheckpoint.index == null ) {
                    newMapCheckpoint.viaIndex = i;
                } else {
                    newMapCheckpoint.viaIndex = checkpointToConvertToMapCheckpoint.index;
                }
                newMapCheckpoint.address                    = checkpointToConvertToMapCheckpoint.address;
                newMapCheckpoint.requestRequired            = 6;
                newMapCheckpoint.checkpointType             = 3;
                newMapCheckpoint.coordinate                 = checkpointToConvertToMapCheckpoint.getGeoPoint();
                newRoute.add(newMapCheckpoint);
            }

            // The dropoff is added only when neither coordinate is exactly 0.0. Without it the
            // route ends on the last waypoint or the pickup, and getDirections draws no red route
            // because the last checkpoint is then not type 4.
            if( !(bookingObj.Booking.dropoff_lat == 0.0 || bookingObj.Booking.dropoff_lng == 0.0 )){
                MapCheckpoint dropoffCheckpoint = new MapCheckpoint();
                dropoffCheckpoint.address = bookingObj.Booking.dropoff_address;
                dropoffCheckpoint.requestRequired = 6;
                dropoffCheckpoint.checkpointType = 4;
                try {
                    dropoffCheckpoint.coordinate = new GeoPoint(bookingObj.Booking.dropoff_lat, bookingObj.Booking.dropoff_lng);
                } catch (Exception e) {
                    dropoffCheckpoint.coordinate = new GeoPoint(0.0, 0.0);
                }
                newRoute.add(dropoffCheckpoint);
            }
        }
        return (newRoute);
    }

    /**
     * Recurses once per checkpoint, starting at currentRequestNrGeocode. Type 6 entries advance
     * the index, and reaching the end resets it to 0 and calls showRoute. Values 5 and 7, or any
     * other value, stop the walk at that checkpoint without showing the route.
     */
    public void getCheckpointsCoords() {
        if( currentRequestNrGeocode >= checkpoints.size() ) {
            currentRequestNrGeocode = 0;
            showRoute();
        } else {
            MapCheckpoint thisCheckpoint = checkpoints.get( currentRequestNrGeocode );
            if( thisCheckpoint.requestRequired == 7 ) {}
            else if( thisCheckpoint.requestRequired == 5 ) {}
            else if( thisCheckpoint.requestRequired == 6 ) {
                currentRequestNrGeocode++;
                getCheckpointsCoords();
            }
        }
    }

    /**
     * Redraws the whole map from the current state: history in blue, the stored route in red, then
     * one marker per checkpoint. It then either starts the wait before the next update or, for a
     * "Done" booking, ends updates for good.
     */
    public void showRoute() {
        parentView.stopLoadingAnimation();

        // Clearing first keeps each redraw from stacking on the previous one.
        appMap.clearMap();

        ArrayList<ServerCoord> serverCoords = new ArrayList<>();
        ArrayList<TrackingPoint> tempTrackingPoints = new ArrayList<>();
        tempTrackingPoints.addAll(historyCheckpoints);
        int historyToMapStartIndex = 0;

        if( tempTrackingPoints.size() > 0 ) {
            ArrayList<Integer> separateLineListStartIndices = new ArrayList<>();
            for( int i = 0; i < tempTrackingPoints.size(); i++ ) {
                TrackingPoint trackingPoint = tempTrackingPoints.get( i );
                // A type 3 point other than the first starts a new line, so the line before it
                // ends at i-1, and the last point closes the final line. For five points with type
                // 3 at index 2, the ends are [1, 4] and the lines cover 0..1 and 2..4.
                if( trackingPoint.type.equals(3) &&
                        i != 0 ) {
                    separateLineListStartIndices.add( i - 1);
                } else if( i == tempTrackingPoints.size()-1 ) {
                    separateLineListStartIndices.add( i );
                }
                serverCoords.add(
                        trackingPoint.getServerCoord()
                );
            }
            for( int q = 0; q < separateLineListStartIndices.size(); q++ ) {
                int listEndI                = separateLineListStartIndices.get( q );
                int listStartI              = (
                        q == 0
                                ?
                                0
                                :
                                separateLineListStartIndices.get( q-1) + 1
                );
                // subList's end is exclusive, hence listEndI+1; the copy gives the map its own
                // list.
                ArrayList subCoords         = new ArrayList(serverCoords.subList(listStartI, listEndI+1));
                appMap.addPolyline( subCoords, "#0000ff");
            }
        }
        if (allRoutes.size() > 0) {

            for( int i = 0; i < allRoutes.size(); i++ ) {
                if( i == 0 ) {
                    ArrayList serverCoordsRoute = allRoutes.get( i );
                    appMap.addPolyline( serverCoordsRoute, "#ff0000");
                }
            }
            if( !parentView.attachedBooking.Booking.status.equals("Done")) {
            }
        }

        // Pickup, dropoff and via get marker types 1, 2 and 3 with localized labels; any other
        // checkpoint type falls back to marker 4 with an empty label.
        for( MapCheckpoint checkpoint : checkpoints ) {
            String label = "";
            int markerType = 4;
            if( checkpoint.checkpointType == 2 )  {
                label = Localization.capitalizedSentence(R.string.pickup);
                markerType = 1;
            }
            else if( checkpoint.checkpointType == 4 )  {
                label = Localization.capitalizedSentence(R.string.dropoff);
                markerType = 2;
            }
            else if( checkpoint.checkpointType == 3 )  {
                label = Localization.capitalizedSentence(R.string.via);
                markerType = 3;
            }
            appMap.addMarker(checkpoint.coordinate.latitude, checkpoint.coordinate.longitude, markerType, label, false, false, 0.0 );
        }
        if( !parentView.attachedBooking.Booking.status.equals("Done")) {
            // CSMapUpdateInterval is taken in seconds, because the timer multiplies it by 1000.
            scheduleEnableUpdateTimerWithDelay(AppSettings.CSMapUpdateInterval);

        } else {
            executedFinalUpdate = true;
        }

    }

    /**
     * Every route refresh enters here. For a "Done" booking both timers are cancelled and the
     * query runs even when allowedUpdate is false, so the final trip figures are fetched;
     * otherwise a closed gate drops the call.
     */
    public void updateDirections() {
        // flag is only used on the last update call to avoid getting an update once the job is marked as "Done"
        if (executedFinalUpdate){
            return ;
        }

        if (parentView.attachedBooking.Booking.status.equals("Done")) {
            if (enableUpdateTimer != null)
              enableUpdateTimer.cancel();
            enableUpdateTimer = null;

            if (updateRouteTimer != null)
              updateRouteTimer.cancel();
            updateRouteTimer = null;
        } else {
            if (!allowedUpdate) {
                return;
            }
        }
        // Cleared before each query, so a redraw made without a successful reply, such as when
        // getDirections cannot query, shows no red route.
        allRoutes.clear();
        getDirections();
    }

    /**
     * Queries a two-point route to the final checkpoint, starting from the device's last known
     * position, or from the first checkpoint once the booking is "Done". It queries only when the
     * last checkpoint is a dropoff and a device location is known; otherwise it redraws without a
     * route. With no checkpoints nothing happens, not even a redraw.
     */
    public void getDirections() {
        if( checkpoints.size() == 0 ) {
            return ;
        }
        MapCheckpoint finalCheckpoint          = checkpoints.get( checkpoints.size() -1 );
        if( finalCheckpoint.checkpointType == 4 && GPSManager.lastKnownDeviceLocation != null && finalCheckpoint != null) {
            RouteCheckpoint routePoint0 = new RouteCheckpoint();
            RouteCheckpoint routePoint1 = new RouteCheckpoint();

            if (parentView.attachedBooking.Booking.status.equals("Done")) {
              MapCheckpoint locationStart = checkpoints.get(0);
              routePoint0.lat = locationStart.coordinate.latitude;
              routePoint0.lng = locationStart.coordinate.longitude;
              // The start address is still the device address even though the coordinates are the
              // first checkpoint's.
              routePoint0.address = GPSManager.getLastDeviceAddress();
              routePoint0.type = RouteCheckpoint.TypePickup;
            } else {
              routePoint0.lat = GPSManager.lastKnownDeviceLocation.getLatitude();
              routePoint0.lng = GPSManager.lastKnownDeviceLocation.getLongitude();
              routePoint0.address = GPSManager.getLastDeviceAddress();
              routePoint0.type = RouteCheckpoint.TypePickup;
            }
            routePoint1.lat = finalCheckpoint.coordinate.latitude;
            routePoint1.lng = finalCheckpoint.coordinate.longitude;
            routePoint1.address = finalCheckpoint.address;
            routePoint1.type = RouteCheckpoint.TypeDropoff;

            ArrayList<RouteCheckpoint> points = new ArrayList<>();
            points.add(routePoint0);
            points.add(routePoint1);

            SQGetDistance request = new SQGetDistance(AppSettings.getDefaultContext());
            // On error this retries in ten seconds without redrawing; on success it stores the
            // route, updates the label and redraws.
            request.start(points, new SQResult() {
                @Override
                public void onComplete() {
                    if (!request.errorString.equals(SQError.NoErr)) {
                        // The retry goes back through updateDirections, so the same "Done" and
                        // allowedUpdate checks apply again.
                        scheduleUpdateWithDelay(10);
                    } else {
                        allRoutes.clear();
                        allRoutes.add(request.serverDistance.routePoints);
                     if (directionsView != null) {
                      Double distance, duration;

                      // Both values arrive as strings. Duration is read as seconds and distance as
                      // meters, so a duration of "900" shows as 15.00 minutes.
                      distance = Double.parseDouble(request.serverDistance.distance);
                      duration = Double.parseDouble(request.serverDistance.duration);

                       String text = "";

                       // While the trip is running the label shows the current device address;
                       // only a "Done" booking shows duration and distance.
                       if (!parentView.attachedBooking.Booking.status.equals("Done")) {
                         text =
                                 Localization.capitalizedSentence(R.string.on_something) +
                                 ": \"" +
                                 GPSManager.getLastDeviceAddress() + "\"";
                       } else {
                         text =
                                 Localization.capitalizedSentence(R.string.map_service_results) + ": " +
                                 String.format("%.2f", duration/60) + " " + Localization.getString(R.string.minutes) + " - " +
                                 Utilities.getDistanceStringFromMeters(distance);
                       }

                       directionsView.setText(text);
                       directionsView.setVisibility(View.VISIBLE);
                     }
                     Log.w("Taximeter", "getDirections YES showRoute()");
                      showRoute();
                    }

                }
            });
        } else {
            Log.w("Taximeter", "getDirections NO showRoute()");
            showRoute();
        }
    }

    /**
     * Cancels any pending retry and starts a new one that calls updateDirections after delay
     * seconds. The timer is built on the UI thread because CountDownTimer posts to the looper of
     * the thread that creates it. If two calls queue before either runs, the second finds the
     * first timer and keeps it.
     */
    public void scheduleUpdateWithDelay(int delay) {

        if (updateRouteTimer != null) updateRouteTimer.cancel();
        updateRouteTimer = null;
        AppSettings.getDefaultActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (updateRouteTimer == null) {
                    updateRouteTimer = new CountDownTimer( delay*1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            updateDirections();
                        }
                    }.start();
                }
            }
        });

    }

    /**
     * Closes updates at once and reopens them through enableUpdate after delay seconds. An
     * existing timer means a wait is already running, so that wait is not restarted. The null
     * check inside the runnable covers a second call made before the first runnable has created
     * its timer.
     */
    public void scheduleEnableUpdateTimerWithDelay(int delay) {

        if( enableUpdateTimer != null    )
          return;

        allowedUpdate = false;
        AppSettings.getDefaultActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enableUpdateTimer == null) {
                    enableUpdateTimer = new CountDownTimer(delay*1000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }
                        public void onFinish() {
                            enableUpdate();
                        }
                    }.start();
                }
            }
        });
    }

    /**
     * Clearing the field lets the next showRoute start a new wait, and the updateDirections call
     * then issues the next query, which keeps the refresh cycle going.
     */
    public void enableUpdate() {
        allowedUpdate = true;
        if (enableUpdateTimer != null) {
            enableUpdateTimer.cancel();
        }
        enableUpdateTimer = null;
        updateDirections();
    }

    /**
     * Closes the gate and stops both timers but leaves them in their fields, so
     * scheduleEnableUpdateTimerWithDelay keeps returning early until enableUpdate or a "Done"
     * update clears enableUpdateTimer.
     */
    public void disableUpdates() {
        allowedUpdate = false;
        if (enableUpdateTimer != null) {
            enableUpdateTimer.cancel();
        }
        if (updateRouteTimer != null){
            updateRouteTimer.cancel();
        }
    }

//
// Map actions
//

    private void setZoomToCurrentPosition( ) {
        // Zooms only when both a device location and the map exist; otherwise the camera is left
        // as it is.
        if( GPSManager.lastKnownDeviceLocation != null && appMap      != null ) {
            // todo: hardcoded zoom level
            appMap.zoomToPosition( GPSManager.lastKnownDeviceLocation.getLatitude(), GPSManager.lastKnownDeviceLocation.getLongitude(), 16 );
        }
    }

    private void setZoomToRoute() {
    }
}
