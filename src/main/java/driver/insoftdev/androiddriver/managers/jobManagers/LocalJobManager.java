/*
 * Keeps one driver tracking history per booking in a shared synchronized list, fed by broadcast
 * receivers for login, logout, car stopped/moving and location-service updates, and writes that
 * list as JSON to a per-user file. Location updates add type-5 points, accumulate distance and
 * duration, and run wrong-way detection for every ongoing booking, while status changes and
 * waiting-time start/stop add other typed points. A history is posted to the server and removed
 * from the list once the post succeeds. fetchPrice fills a copy of a booking with route
 * checkpoints and charges, either computed locally from the account's charge rule set or fetched
 * by a server query that falls back to the local path on error. onLogin must reload the file
 * before recording can continue histories from an earlier session.
 */
package driver.insoftdev.androiddriver.managers.jobManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.BookingCallback;
import driver.insoftdev.androiddriver.interfaces.BookingPriceCallback;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.PaymentMethod;
import driver.insoftdev.androiddriver.managers.SMTextToSpeech;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.payment.PaymentManager;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.CarTypeCharge;
import driver.insoftdev.androiddriver.model.ChargeRuleSet;
import driver.insoftdev.androiddriver.model.ChargeThreshold;
import driver.insoftdev.androiddriver.model.ExceptionPrice;
import driver.insoftdev.androiddriver.model.TimeFrame;
import driver.insoftdev.androiddriver.model.Voucher;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.model.booking.TrackingPoint;
import driver.insoftdev.androiddriver.model.booking.TravelService;
import driver.insoftdev.androiddriver.model.enums.PriceSource;
import driver.insoftdev.androiddriver.model.notenums.CSDurationUnit;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentMethod;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentStatus;
import driver.insoftdev.androiddriver.model.notenums.CSTransportType;
import driver.insoftdev.androiddriver.ntp.ServerDate;
import driver.insoftdev.androiddriver.serverQuery.SQPostBookingTracking;
import driver.insoftdev.androiddriver.serverQuery.SQPriceGeneral;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.userInterface.dialogs.CreateBookingDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import timber.log.Timber;

public class LocalJobManager {
    /**
     * Eager singleton. While this initializer runs, INSTANCE is still null, so the constructor's
     * guard passes for this first instance and throws for any later construction.
     */
    public static LocalJobManager INSTANCE = new LocalJobManager();
    /**
     * Seconds that must pass between two non-forced writes in saveTracking. With 10, a non-forced
     * call made 7 seconds after the last write is skipped, and one made 10 or more seconds after
     * it writes.
     */
    private int trackingDiskSaveInterval = 10;
    /**
     * Time of the last disk write. It is null until the first save, so the first saveTracking call
     * always writes.
     */
    private Date lastTrackingDiskSave;

    /**
     * Histories are matched to bookings by id_booking through a linear scan.
     * loadCachedTrackingDetails replaces this list object rather than refilling it.
     */
    public List<BookingDriverTrackingHistory> locationHistoryArray;

    public static LocalJobManager getInstance() {
        return INSTANCE;
    }

    /**
     * Private so that getInstance is the only way to reach the manager. The receivers registered
     * in init stay bound to this single instance.
     */
    private LocalJobManager() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
        init();
    }

    private void init() {
        // Wrapped with Collections.synchronizedList so that single calls such as add, remove and
        // clear coming from broadcast and GPS callbacks do not interleave.
        locationHistoryArray = Collections.synchronizedList(new ArrayList<>());

        // Notification events
        this.setNotificationListeners();
    }

    /**
     * Each call registers new anonymous receivers, so calling this again beyond init would make
     * every event reach the handlers once more.
     */
    public void setNotificationListeners() {
        NotificationCenter.registerReceiver(NotificationCenter.CSAccountManagerLogin, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLogin();
            }
        });

        NotificationCenter.registerReceiver(NotificationCenter.CSAccountManagerLogout, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLogout();
            }
        });

        NotificationCenter.registerReceiver(NotificationCenter.CSGPSCarSopped, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Automatic waiting time needs both CSEnableWaitingTime and
                // CSAutomaticWaitingTime. If either is off, stop and move events leave the timers
                // alone.
                if (AppSettings.getInstance().CSEnableWaitingTime && AppSettings.getInstance().CSAutomaticWaitingTime) {
                    startWaitingTimeForAllTrackedBookings();
                }
            }
        });

        NotificationCenter.registerReceiver(NotificationCenter.CSGPSCarMoving, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Same two-flag gate as the car-stopped receiver, so automatic stops happen only
                // where automatic starts could have happened.
                if (AppSettings.getInstance().CSEnableWaitingTime && AppSettings.getInstance().CSAutomaticWaitingTime) {
                    stopWaitingTimeForAllTrackedBookings();
                }
            }
        });

        NotificationCenter.registerReceiver(NotificationCenter.CSLocationServiceUpdate, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Location locObj = (Location) intent.getParcelableExtra("location");
                // -10 is the default returned when the intent has no "distance" extra. The check
                // below uses it to drop updates that do not carry a distance.
                Double distanceTravelled = intent.getDoubleExtra("distance", -10);
                if (locObj != null && distanceTravelled != null && distanceTravelled != -10) {
                    // Only updates that have both a location and a distance reach the tracker from
                    // this receiver.
                    onLocationManagerUpdate(locObj, distanceTravelled);
                }
            }
        });
    }

    //region Events
    public void onLogin() {
        // Read BookingLocationArray from disk
        loadCachedTrackingDetails();
    }

    /**
     * Clears only the in-memory list. The file written by saveTracking stays, so the next onLogin
     * reloads it.
     */
    public void onLogout() {
        locationHistoryArray.clear();
    }
    //endregion

    public void startRecordingForBooking(Booking_Obj b) {
        // Recording starts only for a booking that has no history yet, so repeated calls do not
        // add further type-3 points. If createBookingTrackingHistory returns null because no car
        // is linked, the type-3 point finds no history and is dropped.
        if (getBookingTrackingHistory(b, false) == null) {
            // Create booking history
            createBookingTrackingHistory(b);
            // Add job received point
            getInstance().addTrackingPointWithType(3, b);
        }
    }

    /**
     * The type-6 point is built from the last known location and added synchronously, so it is in
     * the history before the post below begins. Without a known location or history, the post
     * still runs with whatever was recorded.
     */
    public void stopRecordingForBooking(Booking_Obj b) {
        // Add job done point
        Location d = GPSManager.lastKnownDeviceLocation;
        if (d != null) {
            if (getBookingTrackingHistory(b, false) != null) {
                TrackingPoint point = new TrackingPoint(d, 6);
                getInstance().addTrackingPoint(point, b);
            }
        }
        // Post booking history
        postTrackingHistoryForBooking(b, null);
    }

    //region WaitingTime
    public void startWaitingTimeForAllTrackedBookings() {
        // Checked per ongoing booking. A booking whose canStartWaitingTime is false, or whose
        // payment is already Paid, gets no waiting interval.
        for (Booking_Obj b : JobManager.getInstance().getOngoingBookings()) {
            // Check if we are driving with the customer
            if (b.canStartWaitingTime()) {
                if (!b.Payment.payment_status.equals(CSPaymentStatus.Paid)) {// No need to start the waiting time if this job was paid
                    startWaitingTime(b);
                }
            }
        }
    }

    /**
     * Stops every ongoing booking without checking whether it was waiting. Any booking with a
     * history still gets a type-12 point and a forced save.
     */
    public void stopWaitingTimeForAllTrackedBookings() {
        for (Booking_Obj b : JobManager.getInstance().getOngoingBookings()) {
            stopWaitingTime(b);
        }
    }

    public void startWaitingTime(Booking_Obj b) {
        // Passing true creates a history on demand. The open interval is marked by a non-null
        // waitingTimeTimestamp until stopWaitingTime closes it.
        getBookingTrackingHistory(b, true).waitingTimeTimestamp = new Date();
        getInstance().addTrackingPointWithType(4, b);
        // Save details for crash protection
        saveTracking(true);
        // Tells listeners of the job that its waiting state changed.
        JobManager.getInstance().notifyJobUpdated(b);
    }

    public void stopWaitingTime(Booking_Obj b) {
        BookingDriverTrackingHistory s = getBookingTrackingHistory(b, false);
        if (s != null) {
            if (s.waitingTimeTimestamp != null) {
                // Finish timer
                s.waitingTime += (new Date().getTime() - s.waitingTimeTimestamp.getTime()) / 1000;
                // Clearing the timestamp closes the interval, so checkIfWaitingForBooking becomes
                // false and a second stop adds no more time.
                s.waitingTimeTimestamp = null;
            }
            // Add point to stop waiting time
            getInstance().addTrackingPointWithType(12, b);
            //Save details for crash protection
            saveTracking(true);
            JobManager.getInstance().notifyJobUpdated(b);
        }
    }

    public boolean checkIfWaitingForBooking(Booking_Obj b) {
        BookingDriverTrackingHistory s = getBookingTrackingHistory(b, false);
        // True only while an interval is open. A booking with accumulated but closed intervals
        // reports false.
        return s != null && s.waitingTimeTimestamp != null;
    }

    /**
     * Returns 0 whenever no interval is open, even if earlier intervals were accumulated.
     * Otherwise it returns getTotalWaitingTime.
     */
    public long waitingTimeForBooking(Booking_Obj b) {
        BookingDriverTrackingHistory s = getBookingTrackingHistory(b, false);
        if (s != null && s.waitingTimeTimestamp != null) {
            return s.getTotalWaitingTime();
        }
        return 0;
    }
    //endregion

    //region TrackingHistory
    public BookingDriverTrackingHistory getBookingTrackingHistory(Booking_Obj b, boolean createIfNotFound) {
        // A null booking yields null even when createIfNotFound is true, so callers passing true
        // can still receive null.
        if (b == null) {
            return null;
        }
        BookingDriverTrackingHistory result = null;
        for (BookingDriverTrackingHistory h : locationHistoryArray) {
            // Histories or bookings with a null id_booking never match. With createIfNotFound
            // true, such a booking gets a new history appended on every call.
            if (h.id_booking != null && b.Booking.id_booking != null) {
                if (b.Booking.id_booking.equals(h.id_booking)) {
                    result = h;
                    break;
                }
            }
        }
        if (result == null) {
            if (createIfNotFound) {
                // Creation can also return null when no car is linked to the driver.
                result = createBookingTrackingHistory(b);
            }
        }
        return result;
    }

    /**
     * Creates a history only when driver_2 and its driverToCar exist, and returns null otherwise.
     * It does not check for an existing history with the same id, so callers look one up first.
     */
    public BookingDriverTrackingHistory createBookingTrackingHistory(Booking_Obj b) {
        BookingDriverTrackingHistory result = null;
        if (b != null) {
            if (AccountManager.getInstance().driver_2 != null && AccountManager.getInstance().driver_2.driverToCar != null) {
                result = new BookingDriverTrackingHistory(b);
                locationHistoryArray.add(result);
            }
        }
        return result;
    }

    public void removeTrackingHistory(BookingDriverTrackingHistory s) {
        if (s != null) {
            int index = -1;
            // The scan keeps the last matching index, and exactly one entry is removed, so one
            // extra copy with the same id would remain.
            for (int i = 0; i < locationHistoryArray.size(); i++) {
                if (locationHistoryArray.get(i).id_booking != null && s.id_booking != null) {
                    if (locationHistoryArray.get(i).id_booking.equals(s.id_booking)) {
                        index = i;
                    }
                }
            }
            if (index != -1) {
                locationHistoryArray.remove(index);
                // Forced so that the file stops holding a history that was already posted.
                saveTracking(true);
            }
        }
    }

    public void addTrackingPointWithType(int t, final Booking_Obj b) {
        // Convenience overload with no status, so the point goes only to the general history and
        // never creates a history.
        addTrackingPointWithType(t, b, null);
    }

    public void addTrackingPointWithType(int t, final Booking_Obj b, final String status) {
        // The point is recorded asynchronously in the GPS callback, and only when the fetch
        // reports NoErr. It can therefore land after points added synchronously later, and it is
        // silently lost on a location error.
        GPSManager.getInstance().fetchCurrentLocation((loc, err) -> {
            if (err.equals(SQError.NoErr)) {
                TrackingPoint point = new TrackingPoint(loc, t);
                getInstance().addTrackingPoint(point, b, status);
            }
        });
    }

    public void addTrackingPoint(TrackingPoint point, Booking_Obj b) {
        addTrackingPoint(point, b, null);
    }

    public void addTrackingPoint(TrackingPoint tp, Booking_Obj b, String status) {
        // Points are discarded while no driver is logged in.
        if (AccountManager.getInstance().driver_2 == null) {
            return;
        }

        if (tp == null) {
            return;
        }

        // Points with a missing or empty timestamp get the server-synchronised time, which is the
        // clock the 30-second spacing check below compares against.
        if (tp.timestamp == null || tp.timestamp.equals("")) {
            tp.timestamp = Utilities.getServerStringFromDate(ServerDate.getDate());
        }

        //Save tracking points at 6 decimal precision
        tp.lat = Utilities.roundDouble(tp.lat.floatValue(), 6);
        tp.lng = Utilities.roundDouble(tp.lng.floatValue(), 6);

        BookingDriverTrackingHistory history = getBookingTrackingHistory(b, false);
        if (history == null && status != null) {// If a status is sent, an active track should be created.
            history = createBookingTrackingHistory(b);
        }
        if (history == null) {
            return;
        }

        // The general history list. A history whose list is null accepts no points at all,
        // including status points.
        List<TrackingPoint> array = history.trackingDetails.history;
        if (array == null) {
            return;
        }
        // isDirty means something was appended and needs writing. shouldSave is set only for
        // status points and turns the write into a forced one that ignores the throttle.
        boolean isDirty = false;

        boolean shouldSave = false;

        // Add point to general tracking array
        if (b.Booking.id_shuttle == null) {
            // Only non-shuttle bookings that are ongoing or Unallocated feed the general history.
            // The unbraced if makes the size check below part of this condition.
            if (b.isOngoing() || b.Booking.status.equals("Unallocated"))
                if (array.size() == 0 || status != null) {
                    // The first point, and any point carrying a status, is always appended without
                    // spacing checks.
                    array.add(tp);
                    isDirty = true;
                } else {
                    // Add a tracking point at most every 30 seconds
                    TrackingPoint lastPoint = array.get(array.size() - 1);
                    // Starts as "skip" and is cleared by either rule below. A type-5 point 20 s
                    // after the last one is dropped, one 31 s later is kept, and a point of any
                    // other type is always kept.
                    boolean sameLocation = true;
                    if (Utilities.getDateFromString(tp.timestamp).getTime() - Utilities.getDateFromString(lastPoint.timestamp).getTime()
                            > 30 * 1000) {
                        sameLocation = false;
                    }
                    if (!tp.type.equals(5)) {// If it's not tracking it's either starting or stopping tracking, so it shouldn't be omitted
                        sameLocation = false;
                    }
                    if (!sameLocation) {
                        array.add(tp);
                        isDirty = true;
                    }
                }
        }

        // The per-status list picks up only the first point of each status. A status with no
        // matching list leaves this null and skips the block.
        List<TrackingPoint> jobStatusArray = history.getTrackingArrayForBookingStatus(status);

        if (jobStatusArray != null) {
            // A status change resets wrong-way detection, so the new leg starts with an empty
            // distance window.
            history.wrongWayHistoryPoints = null;
            history.wrongWay = false;
            if (status.equals("Cancelled")) {
                // Cancellation keeps the configured reason text alongside the Cancelled point.
                history.cancelReason = AppSettings.getInstance().getCancelReason(b.Booking.cancel_reason);
            }
            // Later points for a status that already has one are ignored, so each status list
            // holds at most one point.
            if (jobStatusArray.size() == 0) {
                jobStatusArray.add(tp);
                shouldSave = true;
                isDirty = true;
            }
        }
        if (isDirty) {
            // General-history points are written at most once per throttle interval, while status
            // points are written at once.
            saveTracking(shouldSave);
        }
    }

    //endregion

    //region PostTracking
    public void postTrackingHistoryForBooking(Booking_Obj b, final StringCallback callback) {
        BookingDriverTrackingHistory tracking = getBookingTrackingHistory(b, false);
        // A booking with no history reaches postTrackingHistory as null and is answered with the
        // "another upload in progress" message.
        postTrackingHistory(tracking, callback);
    }

    public void postTrackingHistory(final BookingDriverTrackingHistory history, final StringCallback callback) {
        // Without a driver-to-car link the upload cannot be attributed, so the callback gets a
        // generic error and nothing is sent.
        if (AccountManager.getInstance().driver_2 == null || AccountManager.getInstance().driver_2.driverToCar == null) {
            if (callback != null) {
                callback.onComplete(Localization.capitalizedSentence(R.string.unexpected_error));
            }
            return;
        }
        // uploadInProgress works as a busy flag. A second post for the same history during an
        // upload is rejected with the same message used for a null history.
        if (history == null || history.uploadInProgress != 0) {
            if (callback != null) {
                callback.onComplete(Localization.capitalizedSentence(R.string.another_upload_in_progress_please_wait));
            }
            return;
        }
        // Stamped at post time, so the upload carries the car the driver is linked to when
        // sending, not when recording.
        history.id_driver_to_car = AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car;
        // Set before the query starts and reset only after its callback has run.
        history.uploadInProgress = 1;
        final SQPostBookingTracking q = new SQPostBookingTracking(AppSettings.getDefaultContext());
        q.Start(history, () -> {
            if (q.errorString.equals(SQError.NoErr)) {
                // A successful post removes the history, which also forces a save so it is not
                // posted again after reload.
                removeTrackingHistory(history);
            } else {
                if (history.trackingDetails.history.size() > 2000) {
                    // After a failed post, a history longer than 2000 points is cut to its first
                    // 100. For example, 2500 points become points 0 to 99, which bounds what is
                    // kept and retried.
                    history.trackingDetails.history = history.trackingDetails.history.subList(0, 100);
                }
            }
            if (callback != null) {
                callback.onComplete(q.errorString);
            }
            // Reset after the caller's callback, so a retry made from inside that callback is
            // still rejected as busy.
            history.uploadInProgress = 0;
        });
    }
    //endregion

    // Adds missing status points for allocated jobs and posts the tracking of jobs that are no longer allocated
    public void syncRecordedJobsWithAllocatedJobs(final List<Booking_Obj> bookings) {
        // Works over a snapshot, so removals made while posting histories do not disturb this
        // loop.
        List<BookingDriverTrackingHistory> temp = new ArrayList<BookingDriverTrackingHistory>() {{
            addAll(locationHistoryArray);
        }};
        for (BookingDriverTrackingHistory s : temp) {
            boolean foundMatch = false;
            // The bookings are copied the same way before each inner scan.
            for (Booking_Obj j : new ArrayList<Booking_Obj>() {{
                addAll(bookings);
            }}) {
                if (s.id_booking != null && s.id_booking.equals(j.Booking.id_booking)) {
                    foundMatch = true;
                    // Update statuses
                    TrackingPoint lastPoint = s.getTrackingPointForStatus(j.Booking.status);
                    if (lastPoint == null) {
                        Integer trackingPointType = null;
                        if (j.Booking.status.equals("DOW")) {
                            trackingPointType = 8;
                        } else if (j.Booking.status.equals("DAP")) {
                            trackingPointType = 9;
                        } else if (j.Booking.status.equals("POB")) {
                            trackingPointType = 10;
                        } else if (j.Booking.status.equals("Done")) {
                            trackingPointType = 11;
                        }

                        // Check if we already have this status
                        if (trackingPointType != null) {
                            // A general-history point of the mapped type also counts as already
                            // recorded, so each mapped type is added at most once per history.
                            boolean foundPoint = false;
                            for (TrackingPoint p : s.trackingDetails.history) {
                                if (p.type.equals(trackingPointType)) {
                                    foundPoint = true;
                                    break;
                                }
                            }
                            if (foundPoint) {
                                trackingPointType = null;
                            }
                        }

                        if (trackingPointType != null) {
                            // Added without a status, so the point goes only to the general
                            // history, and only if addTrackingPoint's booking conditions hold.
                            getInstance().addTrackingPointWithType(trackingPointType, j);
                        }
                    }
                    // Booking ids are unique within the list, so the scan stops at the first
                    // match.
                    break;
                }
            }
            // The post runs in the callback of addDeallocatedTrackingPoint, so it starts only
            // after that marking step signals completion.
            if (!foundMatch) {
                // Job is no longer allocated: mark it and post its tracking
                s.addDeallocatedTrackingPoint(() -> postTrackingHistory(s, null));
            }
        }
    }

    //region Disk read/write
    public void saveTracking(boolean force) {
        Date currentDateTime = new Date();
        // Writes when forced, on the first call, or when at least trackingDiskSaveInterval seconds
        // have passed. The timestamp is updated before the write, so a failed write still resets
        // the throttle.
        if (force || lastTrackingDiskSave == null || (currentDateTime.getTime() - lastTrackingDiskSave.getTime()) >= trackingDiskSaveInterval * 1000) {
            Log.i("tracking_distance", "save");
            lastTrackingDiskSave = currentDateTime;
            // Serializes the whole list each time under the same file key that
            // loadCachedTrackingDetails reads.
            DefaultsManager.writeUserStringToFile(Utilities.objectToJsonString(locationHistoryArray), "CSDefaultLocationHistoryV2");
        }
    }

    public void loadCachedTrackingDetails() {
        // Cleared first, so a missing file leaves an empty list rather than the previous user's
        // histories.
        locationHistoryArray.clear();
        String json = DefaultsManager.readUserStringFromFile("CSDefaultLocationHistoryV2");
        if (json != null) {
            try {
                Type listType = new TypeToken<ArrayList<BookingDriverTrackingHistory>>() {
                }.getType();
                // The result of Gson replaces the list. JSON holding null makes synchronizedList
                // throw, which the catch turns into an empty list.
                locationHistoryArray = Collections.synchronizedList((new Gson().fromJson(json, listType)));

                // Remove histories that are older than 10 days
                List<BookingDriverTrackingHistory> removeList = new ArrayList<>();
                for (BookingDriverTrackingHistory s : locationHistoryArray) {
                    // A history without dateCreated throws here. The catch then discards every
                    // loaded history, not just that one.
                    long diffInMs = new Date().getTime() - s.dateCreated.getTime();
                    // Ten days is 864,000,000 ms. Older histories are gathered first and removed
                    // after the loop, so the list is not changed while it is being iterated.
                    if (diffInMs > 10L * 24 * 60 * 60 * 1000) {
                        removeList.add(s);
                    }
                }
                locationHistoryArray.removeAll(removeList);
            } catch (Exception e) {
                locationHistoryArray = Collections.synchronizedList(new ArrayList<BookingDriverTrackingHistory>());
            }
        }
    }
    //endregion

    public void onLocationManagerUpdate(Location loc, Double dist) {
        // One type-5 point is built per update and shared by every ongoing booking below.
        TrackingPoint point = null;
        if (loc != null) {
            point = new TrackingPoint(loc, 5);
        }

        for (Booking_Obj b : JobManager.getInstance().getOngoingBookings()) {
            Boolean shouldSave = false;
            // Histories are created on demand here. Distance and duration below change only once
            // the booking's status has reached CSMinimumStatusForRecalculatePrice, meaning
            // compareRawStatus returns zero or more.
            BookingDriverTrackingHistory s = getBookingTrackingHistory(b, true);
            // Add distance
            if (b.compareRawStatus(AppSettings.getInstance().CSMinimumStatusForRecalculatePrice) >= 0) {
                // If we are not getting the callback from location service(driver not in app) --> compute distance like this
                if (dist == null && point != null && s != null && s.trackingDetails.history.size() > 0) {
                    // With no reported distance, the straight-line gap from the last recorded
                    // point is added. This runs before the new point is appended, so the last
                    // point is still the previous position.
                    TrackingPoint lastPointFound = s.trackingDetails.history.get(s.trackingDetails.history.size() - 1);
                    s.journey_distance += lastPointFound.distanceTo(point);
                } else if (dist > 0) {
                    // Only a positive reported distance is added. Zero and negative values leave
                    // journey_distance unchanged.
                    Log.i("tracking_distance", "old : " + s.journey_distance.intValue());
                    s.journey_distance += dist;
                    Log.i("tracking_distance", "new : " + s.journey_distance.intValue());
                }

                List<TrackingPoint> startPointArray = null;
                // The start of timed travel is the first DAP status point when the setting is
                // "DAP", and the first POB status point otherwise. fetchPrice uses the same rule.
                if (AppSettings.getInstance().CSMinimumStatusForRecalculatePrice.equals("DAP")) {
                    startPointArray = s.trackingDetails.DAP;
                } else {
                    startPointArray = s.trackingDetails.POB;
                }
                if (startPointArray.size() > 0 && s.trackingDetails.history.size() > 0) {
                    TrackingPoint firstStatusPoint = startPointArray.get(0);
                    TrackingPoint lastPointFound = s.trackingDetails.history.get(s.trackingDetails.history.size() - 1);
                    // Duration in seconds runs from the start status point to the newest history
                    // point. A start point at t and a last point 25 min 30 s later give 1530.
                    s.duration = (Utilities.getDateFromString(lastPointFound.timestamp).getTime() - Utilities.getDateFromString(firstStatusPoint.timestamp).getTime()) / 1000;
                } else {
                    // Without a start point, duration is measured from the booked pickup_time to
                    // now.
                    s.duration = (new Date().getTime() - Utilities.getDateFromString(b.Booking.pickup_time).getTime()) / 1000;
                }
            }

            // Bookings without a dropoff take their distance and duration straight from tracking,
            // and that also triggers a price update below.
            if (b.hasNoDropoff()) {
                b.Booking.journey_distance = s.journey_distance;
                b.Booking.duration = s.duration;
                shouldSave = true;
            }

            // Wrong way detection
            if (AppSettings.getInstance().CSShowWrongWay) {
                TrackingPoint destCoord = new TrackingPoint();
                // The target is the pickup while in DOW, and the dropoff while in POB with a
                // dropoff. Any other status skips detection.
                if (b.Booking.status.equals("DOW")) {
                    destCoord.lat = b.Booking.pickup_lat;
                    destCoord.lng = b.Booking.pickup_lng;
                } else if (b.Booking.status.equals("POB") && !b.hasNoDropoff()) {
                    destCoord.lat = b.Booking.dropoff_lat;
                    destCoord.lng = b.Booking.dropoff_lng;
                } else {
                    destCoord = null;
                }

                if (destCoord != null) {
                    boolean oldWrongWayVal = s.wrongWay;
                    if (s.wrongWayHistoryPoints == null) {
                        s.wrongWayHistoryPoints = new ArrayList<>();
                    }
                    // Only distances above 30, in distanceTo's units, enter the window, so small
                    // jitter close to the target is ignored.
                    double lastVal = destCoord.distanceTo(point);
                    if (lastVal > 30) {
                        s.wrongWayHistoryPoints.add(lastVal);
                    }
                    // Keeps a sliding window of the latest five distances by dropping the oldest.
                    if (s.wrongWayHistoryPoints.size() > 5) {
                        s.wrongWayHistoryPoints.remove(0);
                    }

                    // Wrong way if the distance to the destination never decreased
                    if (s.wrongWayHistoryPoints.size() >= 5) {
                        // Any step where the distance shrinks clears the flag, while equal or
                        // growing steps keep it. For example, [200, 210, 210, 250, 260] is wrong
                        // way and [200, 190, 210, 250, 260] is not.
                        s.wrongWay = true;
                        for (int i = 0; i < s.wrongWayHistoryPoints.size() - 1; i++) {
                            if (s.wrongWayHistoryPoints.get(i) > s.wrongWayHistoryPoints.get(i + 1)) {
                                s.wrongWay = false;
                                break;
                            }
                        }
                    } else {
                        // With fewer than five samples the driver is never flagged.
                        s.wrongWay = false;
                    }
                    // Listeners are notified only when the flag flips, not on every update.
                    if (oldWrongWayVal != s.wrongWay) {
                        // Send notification
                        JobManager.getInstance().notifyJobUpdated(b);
                    }
                    // Send voice notification to driver
                    if (s.wrongWay) {
                        // Voice warnings repeat at most once per 60 seconds while the flag stays
                        // set.
                        if (s.lastWrongWayNotification == null || (new Date().getTime() - s.lastWrongWayNotification.getTime() > 60 * 1000)) {// notify only after 60 seconds
                            SMTextToSpeech.say(Localization.capitalizedSentence(R.string.wrong_way_check_your_direction));
                            s.lastWrongWayNotification = new Date();
                        }
                    }

                    Log.w("WRONG_WAY_ARRAY", s.wrongWayHistoryPoints.toString());
                    Log.w("WRONG_WAY_RAW", "" + destCoord.distanceTo(point));
                }
            }

            if (point != null) {
                // Appended after the distance and wrong-way steps, so those steps read the
                // previous last point rather than this one.
                getInstance().addTrackingPoint(point, b);
                // Update driver position for JM
                shouldSave = true;
            }
            if (shouldSave) {
                // A new price is computed only when tracked values changed something and the
                // booking is one whose price is computed.
                if (b.shouldComputePrice()) {
                    JobManager.getInstance().updateJourneyForBooking(b);
                }
            }
        }
    }

    public void createAnotherJob(final BookingCallback callback) {
        // Only shows the dialog. The dialog itself reports the outcome through the callback.
        CreateBookingDialog dialog = CreateBookingDialog.anotherBooking(callback);
        dialog.show();
    }

    public void createPrivateJob(final BookingCallback callback) {
        CreateBookingDialog dialog = CreateBookingDialog.privateBooking(new BookingCallback() {
            @Override
            public void onComplete(Booking_Obj b, String errString) {
                // On success a type-3 point is added with the booking's status, which lets
                // addTrackingPoint create the history on demand.
                if (errString.equals(SQError.NoErr)) {
                    addTrackingPointWithType(3, b, b.Booking.status);
                    JobManager.getInstance().updateAllocatedJobs(b, true);
                    // When pricing is needed and the charge rule is not cached yet, the callback
                    // waits for the fetch, so a later local fetchPrice finds the rule. The
                    // callback runs whether or not that fetch succeeds.
                    if (b.shouldComputePrice() && AccountManager.getInstance().getChargeRule(b.Booking.id_price_rule) == null) {
                        AccountManager.getInstance().fetchChargeRule(b.Booking.id_price_rule, (rule, error) -> {
                            if (callback != null) {
                                callback.onComplete(b, errString);
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onComplete(b, errString);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onComplete(b, errString);
                    }
                }
            }
        });
        dialog.show();
    }

    //region PriceFetch
    public void fetchPrice(Booking_Obj b, final PriceSource source, final BookingPriceCallback callback) {
        // The caller's original is kept for the server-to-local fallback below.
        Booking_Obj saveJobRef = b;
        // Work on a copy; fall back to the original object if it can't be copied
        try {
            // A JSON round-trip produces a deep copy, so the steps below do not change the
            // caller's booking. If copying fails, the original is edited directly.
            Booking_Obj temp = new Gson().fromJson(new Gson().toJson(b), Booking_Obj.class);
            b = temp;
        } catch (Exception e) {
        }

        final Booking_Obj bookingObject = b;
        //Right before fetching the price, make sure to update the duration, distance, pickup and dropoff points
        BookingDriverTrackingHistory s = getBookingTrackingHistory(bookingObject, false);
        // Tracked duration and distance override the booked values only for bookings whose price
        // is computed.
        if (s != null) {
            if (bookingObject.shouldComputePrice()) {
                bookingObject.Booking.duration = s.duration;
                bookingObject.Booking.journey_distance = s.journey_distance;
            }
        }

        // Pickup route checkpoint
        RouteCheckpoint checkpoint1 = new RouteCheckpoint();
        checkpoint1.type = RouteCheckpoint.TypePickup;
        checkpoint1.address = bookingObject.Booking.pickup_address;
        // lastP is reused for the dropoff, so when a history has no Done or general points it
        // still holds the start status point.
        TrackingPoint lastP = null;
        if (s != null) {
            List<TrackingPoint> startPointArray = null;
            if (AppSettings.getInstance().CSMinimumStatusForRecalculatePrice.equals("DAP")) {
                startPointArray = s.trackingDetails.DAP;
            } else {
                startPointArray = s.trackingDetails.POB;
            }
            // The pickup candidate is the first point of the start-status list that the duration
            // calculation also uses.
            if (startPointArray != null && startPointArray.size() > 0) {
                lastP = startPointArray.get(0);
            }
        }
        double distFromPickup = 0;
        if (lastP != null) {
            distFromPickup = Utilities.distanceBetweenPoints(lastP.lat, lastP.lng, bookingObject.Booking.pickup_lat, bookingObject.Booking.pickup_lng);
        }
        // Booked pickup coordinates are used when the price is not computed, when no start point
        // was tracked, or for a Done job whose tracked start lies within
        // CSBookingGeocodeRoutePointsRadius of the booked pickup. Otherwise the tracked start
        // point is used.
        if (!bookingObject.shouldComputePrice() || lastP == null || (bookingObject.Booking.status.equals("Done") && distFromPickup < AppSettings.getInstance().CSBookingGeocodeRoutePointsRadius)) {
            checkpoint1.lat = bookingObject.Booking.pickup_lat;
            checkpoint1.lng = bookingObject.Booking.pickup_lng;
        } else {
            checkpoint1.lat = lastP.lat;
            checkpoint1.lng = lastP.lng;
        }
        // Dropoff route checkpoint
        RouteCheckpoint checkpoint2 = new RouteCheckpoint();
        checkpoint2.address = bookingObject.Booking.dropoff_address;
        checkpoint2.type = RouteCheckpoint.TypeDropoff;
        if (s != null) {
            // The dropoff candidate is the first Done status point, falling back to the newest
            // general-history point.
            if (s.trackingDetails.Done.size() > 0) {
                lastP = s.trackingDetails.Done.get(0);
            } else if (s.trackingDetails.history.size() > 0) {
                lastP = s.trackingDetails.history.get(s.trackingDetails.history.size() - 1);
            }
        }
        double distFromDropoff = 0;
        if (lastP != null) {
            distFromDropoff = Utilities.distanceBetweenPoints(lastP.lat, lastP.lng, bookingObject.Booking.dropoff_lat, bookingObject.Booking.dropoff_lng);
        }
        // Same choice as for the pickup: booked coordinates unless a tracked point exists and, for
        // Done jobs, lies outside the radius.
        if (!bookingObject.shouldComputePrice() || lastP == null || (bookingObject.Booking.status.equals("Done") && distFromDropoff < AppSettings.getInstance().CSBookingGeocodeRoutePointsRadius)) {
            checkpoint2.lat = bookingObject.Booking.dropoff_lat;
            checkpoint2.lng = bookingObject.Booking.dropoff_lng;
        } else {
            checkpoint2.lat = lastP.lat;
            checkpoint2.lng = lastP.lng;
        }

        // Both lists are cleared so repeated price fetches do not accumulate legs or checkpoints.
        bookingObject.RouteInfo.legs.clear();
        bookingObject.RouteInfo.points_list.clear();

        try {
            // The total distance is split evenly across waypoints plus one legs. For example,
            // 12,000 with two waypoints gives three legs of 4,000. If the loop throws, one leg
            // holding the booking's distance is appended after any legs already added.
            for (int i = 0; i < bookingObject.JourneyWaypoints.size() + 1; i++) {
                if (s != null) {
                    bookingObject.RouteInfo.legs.add((double) s.journey_distance / (bookingObject.JourneyWaypoints.size() + 1));
                } else {
                    bookingObject.RouteInfo.legs.add((double) bookingObject.Booking.journey_distance / (bookingObject.JourneyWaypoints.size() + 1));
                }
            }
        } catch (Exception e) {
            bookingObject.RouteInfo.legs.add(bookingObject.Booking.journey_distance);
        }
        // The checkpoint order is pickup, then vias in booking order, then dropoff.
        bookingObject.RouteInfo.points_list.add(checkpoint1);//add pickup point
        for (RouteCheckpoint p : bookingObject.JourneyWaypoints) {
            RouteCheckpoint newCheckpoint = new RouteCheckpoint();
            // Vias are copied into new checkpoints typed TypeVia, which is what the stop charge
            // counts later.
            newCheckpoint.type = RouteCheckpoint.TypeVia;
            newCheckpoint.address = p.address;
            newCheckpoint.lat = p.lat;
            newCheckpoint.lng = p.lng;
            bookingObject.RouteInfo.points_list.add(newCheckpoint);
        }
        bookingObject.RouteInfo.points_list.add(checkpoint2);

        // Get waiting time dates if they exist
        if (s != null && s.getTotalWaitingTime() > 0) {
            // Seconds become whole minutes by integer division, so 150 s becomes 2. The flag asks
            // for the waiting time to be synced.
            bookingObject.Booking.waiting_time = s.getTotalWaitingTime() / 60;// Convert to minutes
            bookingObject.shouldUpdateExtraWaitingTime = true;
        }

        Timber.i("Fetch price for booking %s with duration %s and distance %s with %s waypoints source %s", bookingObject.Booking.id_booking == null ? "null" :
                bookingObject.Booking.id_booking.toString(), bookingObject.Booking.duration == null ? "null" : bookingObject.Booking.duration.toString(), bookingObject.Booking.journey_distance == null ? "null" :
                bookingObject.Booking.journey_distance.toString(), (bookingObject.RouteInfo.points_list == null) ? "null" : bookingObject.RouteInfo.points_list.size(), source.toString());

        final ChargeRuleSet rule = AccountManager.getInstance().getChargeRule(bookingObject.Booking.id_price_rule);
        // Local pricing requires a rule set with charge rules and a car type charge, and reports a
        // failure message otherwise.
        if (source == PriceSource.Local) {
            if (rule == null || rule.charge_rules == null || rule.charge_rules.size() == 0 || rule.car_type_charge == null) {
                if (callback != null) {
                    callback.onComplete(null, Localization.capitalizedSentence(R.string.generate_price_failed_no_charge_rules));
                }
                return;
            }
            String errorString = SQError.NoErr;

            Calendar calendarDate = new GregorianCalendar();
            calendarDate.setTime(bookingObject.pickupDate());
            // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7. Subtracting one and mapping 0 to 7
            // gives Monday = "1" through Sunday = "7", the form matched against week_days.
            int dayOfWeek = calendarDate.get(Calendar.DAY_OF_WEEK) - 1;
            String day = "" + (dayOfWeek == 0 ? 7 : dayOfWeek);

            ArrayList<ChargeThreshold> chargeRules = new ArrayList<>();
            for (ChargeThreshold div : rule.charge_rules) {
                Date start_date = Utilities.getDateFromOnlyTimeString(div.time_start);
                Date end_date = Utilities.getDateFromOnlyTimeString(div.time_stop);
                Date pickupDate = Utilities.getDateFromOnlyTimeString(Utilities.getTimeStringFromDate(bookingObject.pickupDate()));
                // Dividers without days or times always apply. The others apply on a listed day
                // when the pickup time of day lies within their start and stop times, both ends
                // included.
                if (div.week_days == null || start_date == null || end_date == null) {
                    chargeRules.add(div);
                } else {
                    if (div.week_days.contains(day) && start_date.compareTo(pickupDate) <= 0 && end_date.compareTo(pickupDate) >= 0) {
                        chargeRules.add(div);
                    }
                }
            }

            // Sort charge dividers by ascending threshold
            Collections.sort(chargeRules, (lhs, rhs) -> (int) (lhs.threshold - rhs.threshold));

            double journeyEstimation = 0;
            CarTypeCharge carTicket = rule.car_type_charge;

            // The estimate is the distance for a "distance" rule. Otherwise it is the duration in
            // hours.
            if (rule.type.equals("distance")) {
                journeyEstimation = bookingObject.Booking.journey_distance;
            } else {// duration
                // Seconds become hours, and zero counts as one hour. In hour units the result is
                // rounded up, so 5400 s gives 1.5 and then 2. In day units the rounded hours go
                // through Utilities.roundUp with 24.
                double rawDuration = (double) bookingObject.Booking.duration / 3600;
                if (rawDuration == 0) {
                    rawDuration = 1;
                }
                if (AppSettings.getInstance().CSDurationPriceUnit.equals(CSDurationUnit.Day)) {
                    double noOfDays = Math.ceil(rawDuration);
                    journeyEstimation = Utilities.roundUp((int) noOfDays, 24);
                } else {
                    journeyEstimation = Math.ceil(rawDuration);
                }

                // Check if duration match available durations
                TravelService service = AccountManager.getInstance().getTravelService(bookingObject.Booking.id_service);
                if (service != null) {
                    // Available durations are in minutes. The smallest one whose hour value is at
                    // or above the estimate replaces it, and if none qualifies the estimate is
                    // kept.
                    if (service.available_hourly_durations.size() > 0) {
                        List<Integer> minutesAvailableDurations = new ArrayList(service.available_hourly_durations);
                        Collections.sort(minutesAvailableDurations, (lhs, rhs) -> (int) (lhs - rhs));

                        // Go through all available durations and if available select the first one >= to journeyEstimation
                        for (int i : minutesAvailableDurations) {
                            double availableHours = i / 60;
                            if (availableHours >= journeyEstimation) {
                                journeyEstimation = availableHours;
                                break;
                            }
                        }
                    }
                }
            }

            // Iterate to find the correct divider
            ChargeThreshold chosenDivider = null;
            ChargeThreshold previousDivider = null;
            // "per total" dividers below the estimate are remembered, and the first divider at or
            // above the estimate is chosen. With dividers 10 (per total) and 50 (per unit) and an
            // estimate of 30, the previous divider is 10 and the chosen one is 50.
            for (ChargeThreshold divider : chargeRules) {
                if (rule.getFormattedThresh(journeyEstimation) > rule.getFormattedThresh(divider.threshold) && divider.type.equals("per total")) {
                    previousDivider = divider;
                } else if (rule.getFormattedThresh(journeyEstimation) <= rule.getFormattedThresh(divider.threshold)) {
                    chosenDivider = divider;
                    break;// We found the divider with the correct charge
                }
            }

            // An estimate above every threshold leaves no divider, and the local price fails.
            if (chosenDivider == null) {
                if (callback != null) {
                    callback.onComplete(null, Localization.capitalizedSentence(R.string.generate_price_failed_no_charge_rules));
                }
                return;
            } else {
                double baseCharge = 0;
                // Threshold mode charges band by band. With bands 10 at 2 per unit and 30 at 1.5
                // per unit and an estimate of 25, and if getFormattedThresh returns its input, the
                // charge is 10×2 + 15×1.5 = 42.5. A "per total" band adds its flat charge.
                if (AppSettings.getInstance().CSCalculatePriceByMileThreshold) {
                    ChargeThreshold anterior = null;
                    for (ChargeThreshold charge : chargeRules) {
                        if (journeyEstimation > 0) {
                            double threshold = charge.threshold;
                            if (anterior != null) {
                                threshold -= anterior.threshold;
                            }
                            threshold = Math.min(threshold, journeyEstimation);
                            journeyEstimation -= threshold;
                            anterior = charge;
                            if (charge.type.equals("per unit")) {
                                baseCharge += (charge.charge * rule.getFormattedThresh(threshold));
                            } else {
                                baseCharge += charge.charge;
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    if (chosenDivider.type.equals("per unit")) {
                        if (previousDivider != null) {
                            // A per-unit band above a flat band charges the flat amount plus the
                            // excess. A previous charge of 15 at threshold 10, a unit charge of 2
                            // and an estimate of 30 give 15 + 2×20 = 55.
                            baseCharge += previousDivider.charge + (chosenDivider.charge * rule.getFormattedThresh(journeyEstimation - previousDivider.threshold));
                        } else {
                            baseCharge += chosenDivider.charge * rule.getFormattedThresh(journeyEstimation);
                        }
                    } else {
                        // A flat "per total" divider charges its amount whatever the estimate.
                        baseCharge += chosenDivider.charge;
                    }
                }

                bookingObject.BookingCharge.base_journey_charge = baseCharge;

                //Round the base journey charge
                bookingObject.BookingCharge.base_journey_charge = Utilities.roundDouble(bookingObject.BookingCharge.base_journey_charge, AppSettings.getInstance().CSPriceRoundingPrecision);

                //Exceptions price
                ExceptionPrice price = rule.getExceptionPriceForDate(bookingObject.pickupDate(), bookingObject.Booking.price_type);
                // Percentages here and in the later surcharges apply to the unrounded baseCharge,
                // not the rounded base_journey_charge.
                if (price != null && price.price != null) {
                    if (price.price_type.equals("value")) {
                        bookingObject.BookingCharge.exception = price.price;
                    } else if (price.price_type.equals("percent")) {
                        bookingObject.BookingCharge.exception = price.price * baseCharge / 100;
                    }
                }

                //TimeFrame value
                TimeFrame timeFrame = rule.getTimeFrameForDate(bookingObject.pickupDate(), bookingObject.Booking.price_type);
                if (timeFrame != null && timeFrame.value != null) {
                    if (timeFrame.type.equals("value")) {
                        bookingObject.BookingCharge.time_frame = timeFrame.value;
                    } else if (timeFrame.type.equals("percent")) {
                        bookingObject.BookingCharge.time_frame = timeFrame.value * baseCharge / 100;
                    }
                }

                //Extra car type charge
                if (carTicket.charge_type.equals("percent")) {
                    bookingObject.BookingCharge.extra_car_type = carTicket.car_charge * baseCharge / 100.0;
                } else if (carTicket.charge_type.equals("value")) {
                    bookingObject.BookingCharge.extra_car_type = carTicket.car_charge;
                }
                //Round extra car type charge
                bookingObject.BookingCharge.extra_car_type = Utilities.roundDouble(bookingObject.BookingCharge.extra_car_type, AppSettings.getInstance().CSPriceRoundingPrecision);


                int noOfVias = 0;
                // Only TypeVia checkpoints count, so the pickup and dropoff never add a stop
                // charge.
                for (RouteCheckpoint chp : bookingObject.RouteInfo.points_list) {
                    if (chp.type.equals(RouteCheckpoint.TypeVia)) {
                        noOfVias++;
                    }
                }
                bookingObject.BookingCharge.extra_stow = noOfVias * carTicket.stop_on_the_way;
                //Round extra stow
                bookingObject.BookingCharge.extra_stow = Utilities.roundDouble(bookingObject.BookingCharge.extra_stow, AppSettings.getInstance().CSPriceRoundingPrecision);

                //Discount
                bookingObject.BookingCharge.discount = (carTicket.discount * baseCharge) / 100;
                //Round discount
                bookingObject.BookingCharge.discount = Utilities.roundDouble(bookingObject.BookingCharge.discount, AppSettings.getInstance().CSPriceRoundingPrecision);

                //Administration fee
                if (carTicket.administration_fee_type.equals("percent")) {
                    bookingObject.BookingCharge.administration_fee = baseCharge * (carTicket.administration_fee / 100.0);
                } else if (carTicket.administration_fee_type.equals("value")) {
                    //Fixed value
                    bookingObject.BookingCharge.administration_fee = carTicket.administration_fee;
                }
                bookingObject.BookingCharge.administration_fee = Utilities.roundDouble(bookingObject.BookingCharge.administration_fee, AppSettings.getInstance().CSPriceRoundingPrecision);

                //Extra waiting charge
                if (bookingObject.Booking.waiting_time > carTicket.uncharged_extra_waiting_time) {
                    double noOfExtraMinutes = bookingObject.Booking.waiting_time - carTicket.uncharged_extra_waiting_time;
                    bookingObject.BookingCharge.extra_waiting_time = noOfExtraMinutes * carTicket.extra_waiting_time;
                    bookingObject.BookingCharge.extra_waiting_time = Utilities.roundDouble(bookingObject.BookingCharge.extra_waiting_time, AppSettings.getInstance().CSPriceRoundingPrecision);
                    bookingObject.shouldUpdateExtraWaitingTime = true;// If waiting time is 0, then no need to sync it with server
                }

                //Duration charge
                double noOfMinutes = (double) (bookingObject.Booking.duration + ((bookingObject.Booking.duration * AppSettings.getInstance().CSExtraDurationPercent) / 100)) / 60;
                bookingObject.BookingCharge.duration_charge = carTicket.duration_charge * noOfMinutes;

                //Round duration charge
                bookingObject.BookingCharge.duration_charge = Utilities.roundDouble(bookingObject.BookingCharge.duration_charge, AppSettings.getInstance().CSPriceRoundingPrecision);

                //Extra baby seat charge
                int noOfSeats = 0;
                // Null seat counts add nothing.
                if (bookingObject.Booking.child_seats_number != null) {
                    noOfSeats += bookingObject.Booking.child_seats_number;
                }
                if (bookingObject.Booking.infant_seats_number != null) {
                    noOfSeats += bookingObject.Booking.infant_seats_number;
                }
                if (bookingObject.Booking.booster_seats_number != null) {
                    noOfSeats += bookingObject.Booking.booster_seats_number;
                }
                bookingObject.BookingCharge.extra_baby_seat = noOfSeats * carTicket.baby_seat;
                //Round extra baby seat charge
                bookingObject.BookingCharge.extra_baby_seat = Utilities.roundDouble(bookingObject.BookingCharge.extra_baby_seat, AppSettings.getInstance().CSPriceRoundingPrecision);

                //Extra card payment fee
                if (!bookingObject.Booking.payment_method.equals(CSPaymentMethod.Cash)
                        && !bookingObject.Booking.payment_method.equals(CSPaymentMethod.BankTransfer)) {
                    if (carTicket.extra_card_payment_type != null) {
                        if (carTicket.extra_card_payment_type.equals("value")) {
                            bookingObject.BookingCharge.extra_card_payment = carTicket.extra_card_payment;
                        } else if (carTicket.extra_card_payment_type.equals("percent")) {
                            bookingObject.BookingCharge.extra_card_payment = carTicket.extra_card_payment * baseCharge / 100;
                        }
                        //Round extra card payment fee
                        bookingObject.BookingCharge.extra_card_payment = Utilities.roundDouble(bookingObject.BookingCharge.extra_card_payment, AppSettings.getInstance().CSPriceRoundingPrecision);
                    }
                }

                //Total charges
                //Start with 0.00
                double journeyCharge = 0.0;
                //Add base journey charge
                journeyCharge += bookingObject.BookingCharge.base_journey_charge;
                //Add extra car type charge
                journeyCharge += bookingObject.BookingCharge.extra_car_type;
                //Add extra stow on the way
                journeyCharge += bookingObject.BookingCharge.extra_stow;
                //Substract discount
                journeyCharge -= bookingObject.BookingCharge.discount;
                //Add administration fee
                journeyCharge += bookingObject.BookingCharge.administration_fee;
                //Add duration charge
                journeyCharge += bookingObject.BookingCharge.duration_charge;
                //Add extra waiting time
                journeyCharge += bookingObject.BookingCharge.extra_waiting_time;
                //Add exception
                journeyCharge += bookingObject.BookingCharge.exception;
                //Add time frame value
                journeyCharge += bookingObject.BookingCharge.time_frame;
                //Add charge1
                journeyCharge += bookingObject.BookingCharge.charge1;
                //Add charge2
                journeyCharge += bookingObject.BookingCharge.charge2;
                //Add charge3
                journeyCharge += bookingObject.BookingCharge.charge3;
                //Add charge4
                journeyCharge += bookingObject.BookingCharge.charge4;
                //Add charge5
                journeyCharge += bookingObject.BookingCharge.charge5;

                //Apply voucher
                if (bookingObject.Voucher != null) {
                    // The voucher is computed after all surcharges are summed, so the
                    // total-percent type covers them. The base-percent type uses only the rounded
                    // base.
                    if (bookingObject.Voucher.type.equals(Voucher.TYPE_VALUE)) {
                        bookingObject.BookingCharge.voucher_discount = bookingObject.Voucher.value;
                    } else if (bookingObject.Voucher.type.equals(Voucher.TYPE_PERCENT_BASE_PRICE)) {
                        bookingObject.BookingCharge.voucher_discount = (bookingObject.BookingCharge.base_journey_charge * bookingObject.Voucher.value) / 100;
                    } else if (bookingObject.Voucher.type.equals(Voucher.TYPE_PERCENT_TOTAL_PRICE)) {
                        bookingObject.BookingCharge.voucher_discount = (journeyCharge * bookingObject.Voucher.value) / 100;
                    }
                    if (bookingObject.BookingCharge.voucher_discount != null) {
                        bookingObject.BookingCharge.voucher_discount = Utilities.roundDouble(bookingObject.BookingCharge.voucher_discount, AppSettings.getInstance().CSPriceRoundingPrecision);
                        //Dont allow the discount to exceed the charge
                        double prevCharge = journeyCharge;
                        //Discount
                        prevCharge -= bookingObject.BookingCharge.voucher_discount;
                        // A voucher larger than the running total is capped at that total.
                        if (prevCharge < 0) {
                            bookingObject.BookingCharge.voucher_discount = journeyCharge;
                        }
                    }
                }

                //Payment method discount
                PaymentMethod m = PaymentManager.getInstance().getClientPaymentMethod(bookingObject.Booking.payment_method);
                // The payment method discount is fixed or a percent of the rounded base. Unknown
                // methods or a null discount type leave it as it was.
                if (m != null && m.discount_type != null) {
                    if (m.discount_type.equals(CSPaymentMethod.DiscountFixed)) {
                        bookingObject.BookingCharge.payment_method_discount = m.discount_value;
                    } else if (m.discount_type.equals(CSPaymentMethod.DiscountPercentage)) {
                        bookingObject.BookingCharge.payment_method_discount = (m.discount_value * bookingObject.BookingCharge.base_journey_charge) / 100;
                    }
                    //Round the payment method discount
                    bookingObject.BookingCharge.payment_method_discount = Utilities.roundDouble(bookingObject.BookingCharge.payment_method_discount, AppSettings.getInstance().CSPriceRoundingPrecision);
                }

                //Substract voucher discount
                journeyCharge -= bookingObject.BookingCharge.voucher_discount;

                //Substract payment method discount
                journeyCharge -= bookingObject.BookingCharge.payment_method_discount;

                // The net charge is clamped at zero before VAT, so VAT is never negative.
                if (journeyCharge < 0.0)
                    journeyCharge = 0.0;
                //Add VAT
                bookingObject.BookingCharge.vat = (carTicket.vat * journeyCharge) / 100;

                // VAT is rounded on its own before being added, and then the total is rounded once
                // more.
                bookingObject.BookingCharge.vat = Utilities.roundDouble(bookingObject.BookingCharge.vat, AppSettings.getInstance().CSPriceRoundingPrecision);
                journeyCharge += bookingObject.BookingCharge.vat;

                //Round the total again
                journeyCharge = Utilities.roundDouble(journeyCharge, AppSettings.getInstance().CSPriceRoundingPrecision);
                bookingObject.BookingCharge.total_journey = journeyCharge;

                if (m != null) {//Use the payment method to decide whether to put this price in cash or on card. If we don't know the payment method, this local calculation should be considered a cash price
                    if (!m.type.equals(CSPaymentMethod.TypeCash)) {
                        bookingObject.BookingCharge.credit = bookingObject.BookingCharge.total_journey;
                    } else {
                        bookingObject.BookingCharge.cash = bookingObject.BookingCharge.total_journey;
                    }
                } else {
                    bookingObject.BookingCharge.cash = bookingObject.BookingCharge.total_journey;
                }

                // Both flags ask for the new charge and journey to be synced.
                bookingObject.shouldUpdateBookingCharge = true;
                bookingObject.shouldUpdateJourney = true;

                Timber.i("Local price for booking %s is %s", bookingObject.Booking.id_booking == null ? "null" : bookingObject.Booking.id_booking.toString(), bookingObject.BookingCharge.total_journey == null ? "null" : bookingObject.BookingCharge.total_journey.toString());
                if (callback != null) {
                    callback.onComplete(bookingObject, errorString);
                }
            }
        } else if (source == PriceSource.Server) {
            TravelService service = AccountManager.getInstance().getTravelService(bookingObject.Booking.id_service);
            // With "api_requested", non-hourly bookings send no distance or duration, so the
            // server works them out. Hourly services keep theirs.
            if (AppSettings.getInstance().CSRecalculateBookingDistanceSource.equals("api_requested")) {
                if (service == null || !service.transport_type.equals(CSTransportType.Hourly)) {
                    bookingObject.Booking.journey_distance = null;
                    bookingObject.Booking.duration = null;
                }
            }

            // Hourly
            if (bookingObject.Booking.duration != null && service != null && service.transport_type.equals(CSTransportType.Hourly)) {
                // Hourly durations round up to whole hours in seconds: 5400 becomes 7200, and 0
                // becomes 3600.
                double rawDuration = (double) bookingObject.Booking.duration / 3600;
                double noOfHours = 0.0;
                if (rawDuration == 0) {
                    rawDuration = 1;
                }
                noOfHours = Math.ceil(rawDuration);
                bookingObject.Booking.duration = (long) (noOfHours * 3600);
            }

            // Make sure we still have the booking_charge object
            if (bookingObject.BookingCharge == null) {// Sometimes the charge object here is null
                // A missing charge object is taken from the allocated job with the same id.
                bookingObject.BookingCharge = JobManager.getInstance().getBookingByID(bookingObject.Booking.id_booking).BookingCharge;
            }

            final SQPriceGeneral p = new SQPriceGeneral(AppSettings.getDefaultContext());
            // The fallback starts again from the caller's booking rather than from this already
            // modified copy.
            final Booking_Obj finalSaveJobRef = saveJobRef;
            p.getPrice(bookingObject, () -> {
                if (p.errorString.equals(SQError.NoErr)) {
                    // On success only distance, duration, the price rule and the charge object are
                    // taken from the server's answer.
                    bookingObject.Booking.journey_distance = p.bookingObject.Booking.journey_distance;
                    bookingObject.Booking.duration = p.bookingObject.Booking.duration;
                    bookingObject.Booking.id_price_rule = p.bookingObject.Booking.id_price_rule;
                    bookingObject.BookingCharge = p.bookingObject.BookingCharge;
                    bookingObject.shouldUpdateBookingCharge = true;
                    bookingObject.shouldUpdateJourney = true;

                    Timber.i("Server price for booking %s is %s", bookingObject.Booking.id_booking,
                            bookingObject.BookingCharge.total_journey == null ? "null" : bookingObject.BookingCharge.total_journey.toString());
                    if (callback != null) {
                        callback.onComplete(bookingObject, p.errorString);
                    }
                } else {
                    // Fallback to local calculation
                    fetchPrice(finalSaveJobRef, PriceSource.Local, callback);
                }
            });
        } else {
            // Any other source returns the prepared copy with its route and tracked values but no
            // new charges.
            if (callback != null) {
                callback.onComplete(bookingObject, SQError.NoErr);
            }
        }
    }
    //endregion
}
