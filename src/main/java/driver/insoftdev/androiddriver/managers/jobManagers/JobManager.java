/*
 * Keeps the driver's allocated jobs, both bookings and shuttles, in memory, on disk and in step
 * with the server, and runs the status changes and edits the driver makes. The singleton reacts to
 * login and logout and fetches active jobs page by page. Every list change goes through
 * setAllocatedJobs, which sorts by pickup, flattens shuttles into allocatedBookings, caches the
 * list and schedules reminders. Status updates may ask for a cancel reason or charge the booking
 * first, then post to the server and merge the returned booking back. Done, bid and shared lists
 * live in lazily built paged queries.
 */
package driver.insoftdev.androiddriver.managers.jobManagers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.BookingCallback;
import driver.insoftdev.androiddriver.interfaces.BoolCallback;
import driver.insoftdev.androiddriver.interfaces.MapCallback;
import driver.insoftdev.androiddriver.interfaces.RouteCheckpointCallback;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.ReminderManager;
import driver.insoftdev.androiddriver.managers.payment.PaymentManager;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.BookingComEvent;
import driver.insoftdev.androiddriver.model.CancelReason;
import driver.insoftdev.androiddriver.model.CustomCharge;
import driver.insoftdev.androiddriver.model.booking.BookingCharge;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.model.booking.TrackingPoint;
import driver.insoftdev.androiddriver.model.enums.PriceSource;
import driver.insoftdev.androiddriver.model.mapData.HubblePlace;
import driver.insoftdev.androiddriver.model.notenums.CSDispatch;
import driver.insoftdev.androiddriver.model.notenums.CSFlightType;
import driver.insoftdev.androiddriver.model.notenums.CSSharedStatus;
import driver.insoftdev.androiddriver.model.notenums.CSShuttleStatus;
import driver.insoftdev.androiddriver.serverQuery.SQGetBookingTracking;
import driver.insoftdev.androiddriver.serverQuery.SQGetBookings;
import driver.insoftdev.androiddriver.serverQuery.SQGetJobs;
import driver.insoftdev.androiddriver.serverQuery.SQPlacesAutocomplete;
import driver.insoftdev.androiddriver.serverQuery.SQRawUpdateBooking;
import driver.insoftdev.androiddriver.serverQuery.SQUpdateBooking;
import driver.insoftdev.androiddriver.serverQuery.SQUpdateShuttle;
import driver.insoftdev.androiddriver.serverQuery.SQValidateVoucher;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQPaged;
import driver.insoftdev.androiddriver.serverQuery.base.SQPagedJobs;
import driver.insoftdev.androiddriver.serverQuery.base.SQPagedSharedBooking;
import driver.insoftdev.androiddriver.userInterface.dialogs.SimpleVoucherDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleBigInputDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMultiInputDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import timber.log.Timber;

public class JobManager {
    /**
     * Created during class initialisation, while INSTANCE is still null, so the constructor's
     * guard passes once and throws on any further construction.
     */
    public static JobManager INSTANCE = new JobManager();
    /**
     * Booking statuses that count as allocated and active; both the allocated query and isActive
     * use this list.
     */
    private static final List<String> activeStatuses = Arrays.asList("Allocated", "Confirmed", "DOW", "DAP", "POB");

    /**
     * setAllocatedJobs replaces both lists with new ones rather than changing them, so a reader
     * holding the old list keeps a consistent snapshot.
     */
    public List<Job> allocatedJobs = new ArrayList<>();
    public List<Booking_Obj> allocatedBookings = new ArrayList<>();

    /**
     * Built lazily. allocatedQuery is rebuilt on page 1; the others stay until they are reset or
     * the driver logs out.
     */
    private SQPaged allocatedQuery, doneQuery, bidQuery, sharedQuery;

    public interface JobCallback {
        void onComplete(Job job, String error);
    }

    public interface JobsCallback {
        void onComplete(List<Job> jobs, String error);
    }

    public interface JobsPagingCallback {
        void onComplete(List<Job> jobs, int totalPages, int currentPage, String status);
    }

    public interface CurrentJobCallback {
        void onComplete(Job currentJob, ArrayList<Job> allJobs, String error);
    }

    public interface TrackingCallback {
        void onComplete(Map<String, BookingDriverTrackingHistory> data, String error);
    }

    public static JobManager getInstance() {
        return INSTANCE;
    }

    private JobManager() {
        if (INSTANCE != null) {
            throw new IllegalStateException("Already instantiated");
        }
        // Registered in the constructor, so the receivers exist as soon as the class is loaded.
        NotificationCenter.registerReceiver(NotificationCenter.CSAccountManagerLogin, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onLogin();
            }
        });
        NotificationCenter.registerReceiver(NotificationCenter.CSAccountManagerLogout, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Logout clears the allocated lists and drops the done, bid and shared queries, so
                // the next account builds fresh ones.
                setAllocatedJobs(new ArrayList<>());
                resetDoneJobs();
                resetSharedJobs();
                bidQuery = null;
            }
        });
    }

    //region Events
    public void onLogin() {
        // Show the cached jobs until the server answers
        setAllocatedJobs(DefaultsManager.getJobsArrayForKey(DefaultsManager.CSDefaultAllocatedJobs));
        notifyAllocatedJobsUpdated();
        fetchAllocatedJobs();
    }
    //endregion

    //region Allocated jobs
    public void setAllocatedJobs(List<Job> jobs) {
        // Sorts a copy, so the caller's list is untouched. A job without a date compares equal to
        // every other job.
        List<Job> sorted = new ArrayList<>(jobs);
        Collections.sort(sorted, (a, b) -> {
            Date da = jobDate(a), db = jobDate(b);
            return da == null || db == null ? 0 : da.compareTo(db);
        });
        List<Booking_Obj> bookings = new ArrayList<>();
        // A shuttle contributes every booking it holds, in its own order, so allocatedBookings can
        // hold more entries than allocatedJobs.
        for (Job j : sorted) {
            if (j instanceof Booking_Obj) {
                bookings.add((Booking_Obj) j);
            } else if (j instanceof Shuttle && ((Shuttle) j).bookings != null) {
                bookings.addAll(((Shuttle) j).bookings);
            }
        }
        allocatedJobs = sorted;
        allocatedBookings = bookings;
        // The disk cache and reminders are updated only while an account is logged in.
        if (AccountManager.getInstance().isLogged()) {
            DefaultsManager.writeUserStringToFile(new Gson().toJson(allocatedJobs), DefaultsManager.CSDefaultAllocatedJobs);
            ReminderManager.schedule(allocatedJobs, AppSettings.getDefaultContext());
        }
    }

    /**
     * A shuttle is dated by its next booking's pickup and is null when it has none; any other job
     * is cast to Booking_Obj.
     */
    private static Date jobDate(Job j) {
        if (j instanceof Shuttle) {
            Booking_Obj next = ((Shuttle) j).getNextBooking();
            return next == null ? null : next.pickupDate();
        }
        return ((Booking_Obj) j).pickupDate();
    }

    public void fetchAllocatedJobs() {
        fetchAllocatedJobs(1, null);
    }

    public void fetchAllocatedJobs(int page, JobsPagingCallback callback) {
        // When logged out, answers from memory without a query.
        if (!AccountManager.getInstance().isLogged()) {
            if (callback != null) callback.onComplete(new ArrayList<>(allocatedJobs), 0, page, SQError.NoErr);
            return;
        }
        // Page 1 always starts a new query, so a refresh drops earlier pages; a later page reuses
        // it, or starts over when no query exists yet. Pages hold 20 jobs.
        if (page <= 1 || allocatedQuery == null) {
            allocatedQuery = jobsQuery(activeStatuses);
            allocatedQuery.setResultsPerPage(20);
            allocatedQuery.pagingCacheEnabled = false;
        }
        SQPaged query = allocatedQuery;
        query.start(page, (pageResults, allRecords, maxPages, error) -> {
            // A missing page count becomes 0.
            int totalPages = maxPages == null ? 0 : maxPages;
            List<Job> jobs = new ArrayList<>();
            for (Object o : pageResults) jobs.add((Job) o);
            if (error.equals(SQError.NoErr)) {
                List<Job> all = new ArrayList<>();
                for (Object o : allRecords) all.add((Job) o);
                // allRecords, not just this page, replaces the allocated list, so loading page 2
                // keeps the jobs from page 1.
                setAllocatedJobs(all);
                // Syncing recorded jobs waits for the last page, so bookings on pages not yet
                // loaded are not treated as gone; with 3 pages, only page 3 syncs.
                if (page >= totalPages) {
                    LocalJobManager.getInstance().syncRecordedJobsWithAllocatedJobs(allocatedBookings);
                }
                // Recording is started for every ongoing booking on each successful fetch.
                for (Booking_Obj b : getOngoingBookings()) {
                    LocalJobManager.getInstance().startRecordingForBooking(b);
                }
                notifyAllocatedJobsUpdated();
            } else {
                // When offline on the first page, the callback gets the in-memory list; other
                // failures return only this page's results.
                if (error.equals(SQError.NoConnectionError) && page <= 1) {
                    jobs = new ArrayList<>(allocatedJobs);
                }
                // Listeners learn of the failure through this notification even when no callback
                // was given.
                NotificationCenter.postNotification(NotificationCenter.CSNotificationJobManagerAllocatedJobsUpdateFailed, error);
            }
            if (callback != null) {
                callback.onComplete(jobs, totalPages, page, error);
            }
        });
    }

    public void fetchCurrentJob(CurrentJobCallback callback) {
        fetchAllocatedJobs(1, (jobs, totalPages, currentPage, status) -> {
            if (callback != null) {
                // The current job is read after the fetch whether or not it succeeded.
                callback.onComplete(getCurrentJob(), new ArrayList<>(allocatedJobs), status);
            }
        });
    }

    public void fetchAllocatedJob(Integer id, boolean isShuttle, JobCallback callback) {
        // Assumes a logged-in driver, since driver_2 is read without a check.
        Integer idDriver = AccountManager.getInstance().driver_2.id_driver;
        if (isShuttle) {
            SQGetJobs q = new SQGetJobs(AppSettings.getDefaultContext());
            q.getShuttles(idDriver, Collections.singletonList(id), () -> {
                Job job = q.jobs.size() > 0 ? q.jobs.get(0) : null;
                if (q.errorString.equals(SQError.NoErr)) {
                    // A shuttle goes through replaceJob, which removes it when the query found
                    // none or when it is no longer active.
                    replaceJob(id, true, job);
                }
                if (callback != null) callback.onComplete(job, q.errorString);
            });
        } else {
            SQGetBookings q = new SQGetBookings(AppSettings.getDefaultContext());
            q.getBookings(idDriver, Collections.singletonList(id), () -> {
                Booking_Obj booking = q.bookings.size() > 0 ? q.bookings.get(0) : null;
                if (q.errorString.equals(SQError.NoErr)) {
                    // A booking that was found is merged, and dropped if no longer active; a
                    // booking the server no longer returns is removed from the allocated list.
                    if (booking != null) updateAllocatedJobs(booking, true);
                    else replaceJob(id, false, null);
                }
                if (callback != null) callback.onComplete(booking, q.errorString);
            });
        }
    }

    // Replaces (or removes, when job is null or finished) the allocated job with the given id
    private void replaceJob(Integer id, boolean isShuttle, Job job) {
        List<Job> jobs = new ArrayList<>(allocatedJobs);
        Job old = getAllocatedJobWithID(id, isShuttle);
        // The index is -1 when the id was not allocated, and the new job then goes in at position
        // 0. setAllocatedJobs sorts by date afterwards, so the index only decides the order among
        // jobs that compare equal.
        int index = jobs.indexOf(old);
        if (index >= 0) jobs.remove(index);
        if (job != null && isActive(job)) {
            jobs.add(Math.max(index, 0), job);
        }
        setAllocatedJobs(jobs);
        // The job notification goes out only for a non-null job; the list notification goes out
        // either way.
        if (job != null) notifyJobUpdated(job);
        notifyAllocatedJobsUpdated();
    }

    private static boolean isActive(Job job) {
        // For a shuttle, anything but Done, Cancelled or Unallocated is active, including a null
        // status. A booking must be in activeStatuses, so a null status is inactive.
        if (job instanceof Shuttle) {
            String s = ((Shuttle) job).status;
            return !(CSShuttleStatus.Done.equals(s) || CSShuttleStatus.Cancelled.equals(s) || CSShuttleStatus.Unallocated.equals(s));
        }
        return activeStatuses.contains(((Booking_Obj) job).Booking.status);
    }

    public void updateAllocatedJobs(Booking_Obj b, boolean notify) {
        updateAllocatedJobs(b, notify, false);
    }

    public void updateAllocatedJobs(Booking_Obj b, boolean notify, boolean finishTracking) {
        // Bookings without an id are ignored.
        if (b == null || b.Booking.id_booking == null) {
            return;
        }
        boolean active = isActive(b);
        List<Job> jobs = new ArrayList<>();
        boolean found = false;
        for (Job j : allocatedJobs) {
            // Inside a shuttle, the booking is swapped in place whatever its status and the
            // shuttle stays; only standalone bookings are removed when inactive.
            if (j instanceof Shuttle && ((Shuttle) j).hasBooking(b.Booking.id_booking)) {
                List<Booking_Obj> list = ((Shuttle) j).bookings;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).Booking.id_booking.equals(b.Booking.id_booking)) list.set(i, b);
                }
                found = true;
            } else if (b.isSameJobAs(j)) {
                found = true;
                // A matched booking that has left the active statuses is dropped, so a Done
                // booking disappears from the list.
                if (!active) continue;
                j = b;
            }
            jobs.add(j);
        }
        // An active booking not yet in the list, such as one just accepted, is appended and then
        // sorted into place.
        if (!found && active) {
            jobs.add(b);
        }
        setAllocatedJobs(jobs);
        // Recording stops only for a booking that became inactive, and only when the caller asks,
        // as postStatus and passToBid do.
        if (!active && finishTracking) {
            LocalJobManager.getInstance().stopRecordingForBooking(b);
        }
        if (notify) {
            notifyJobUpdated(b);
            notifyAllocatedJobsUpdated();
        }
    }

    public void notifyJobUpdated(Job job) {
        JSONObject info = new JSONObject();
        // A serialisation failure is logged, and the notification is still posted with an empty
        // object.
        try {
            info.put(job instanceof Shuttle ? "shuttle" : "booking", new JSONObject(new Gson().toJson(job)));
        } catch (Exception e) {
            Timber.e(e);
        }
        NotificationCenter.postNotificationWithJsonObject(NotificationCenter.CSJobManagerJobUpdated, info);
    }

    public void notifyAllocatedJobsUpdated() {
        NotificationCenter.postNotification(NotificationCenter.CSJobManagerAllocatedJobsUpdated);
    }
    //endregion

    //region Lookup
    public Job getAllocatedJobWithID(Integer id, boolean isShuttle) {
        for (Job j : allocatedJobs) {
            // The kind must match as well as the id, so a booking and a shuttle with the same
            // number are told apart.
            if ((j instanceof Shuttle) == isShuttle && j.jobID() != null && j.jobID().equals(id)) {
                return j;
            }
        }
        return null;
    }

    public Booking_Obj getAllocatedBookingWithID(Integer id) {
        return findBooking(allocatedBookings, id);
    }

    public Booking_Obj getBookingByID(Integer id) {
        Booking_Obj b = getAllocatedBookingWithID(id);
        // Searches allocated bookings first, then the loaded records of the done, bid and shared
        // queries in that order. Queries not yet built are skipped, and the first match wins.
        for (SQPaged q : Arrays.asList(doneQuery, bidQuery, sharedQuery)) {
            if (b == null && q != null) b = findBooking(q.records, id);
        }
        return b;
    }

    // The ongoing (current) job is the first allocated job with a booking on route, at pickup or with the passenger on board
    public Job getOngoingJob() {
        for (Job j : allocatedJobs) {
            if (j.isOngoing()) {
                return j;
            }
        }
        return null;
    }

    public Job getCurrentJob() {
        return getOngoingJob();
    }

    /**
     * For a shuttle, prefers its ongoing booking, else its next booking. A plain booking is
     * returned as it is, and no current job gives null.
     */
    public Booking_Obj getCurrentBooking() {
        Job job = getCurrentJob();
        if (job instanceof Shuttle) {
            for (Booking_Obj b : allocatedBookings) {
                if (b.isOngoing() && ((Shuttle) job).hasBooking(b.Booking.id_booking)) return b;
            }
            return ((Shuttle) job).getNextBooking();
        }
        return (Booking_Obj) job;
    }

    public List<Booking_Obj> getOngoingBookings() {
        List<Booking_Obj> result = new ArrayList<>();
        for (Booking_Obj b : allocatedBookings) {
            if (b.isOngoing()) result.add(b);
        }
        return result;
    }

    // A booking can be worked on when it is ongoing or when no other booking is ongoing
    public boolean isCurrentJob(Booking_Obj booking) {
        List<Booking_Obj> ongoing = getOngoingBookings();
        for (Booking_Obj b : ongoing) {
            if (b.isSameJobAs(booking)) return true;
        }
        // With booking 7 ongoing, only booking 7 passes; with nothing ongoing, every booking
        // passes.
        return ongoing.isEmpty();
    }
    //endregion

    //region Status updates
    public void updateBooking(Booking_Obj b, String status, StringCallback callback) {
        // Cancelling without a reason, when the company defines reasons, first offers those that
        // are enabled and visible to drivers. A null enabled counts as enabled.
        if ("Cancelled".equals(status) && b.Booking.cancel_reason == null && AppSettings.getInstance().CSBookingCancelReasons != null) {
            List<CancelReason> reasons = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            for (CancelReason r : AppSettings.getInstance().CSBookingCancelReasons) {
                if (!Boolean.FALSE.equals(r.enabled) && !Boolean.TRUE.equals(r.driver_invisible)) {
                    reasons.add(r);
                    titles.add(r.reason);
                }
            }
            if (!reasons.isEmpty()) {
                SimpleListDialog dialog = new SimpleListDialog();
                // Dismissing the list reports SQError.CanceledError and posts nothing.
                dialog.setOnCancelCallback(() -> complete(callback, SQError.CanceledError));
                dialog.show(Localization.capitalizedSentence(R.string.cancel_booking), null, titles, index -> {
                    b.Booking.cancel_reason = reasons.get(index).key;
                    // The second call skips the dialog because cancel_reason is no longer null.
                    updateBooking(b, status, callback);
                });
                return;
            }
        }
        // The copy carries the new status so payment rules judge the target status, while b stays
        // unchanged until the server answers.
        Booking_Obj next = b.copy();
        next.Booking.status = status;
        // Finishing the job, or reaching the automatic credit status, charges the booking first
        if ("Done".equals(status) || (status != null && PaymentManager.getInstance().shouldChargeCredit(next))) {
            // On success, postStatus gets the booking as the payment step returned it; a charging
            // error stops the status change.
            PaymentManager.getInstance().chargeBooking(next, PaymentManager.getInstance().getClientPaymentMethod(b.Booking.payment_method), (charged, error) -> {
                if (error.equals(SQError.NoErr)) {
                    postStatus(charged, status, callback);
                } else {
                    complete(callback, error);
                }
            });
        } else {
            // Without a charge, the original booking is posted and the new status travels as a
            // separate argument.
            postStatus(b, status, callback);
        }
    }

    private void postStatus(Booking_Obj b, String status, StringCallback callback) {
        SQUpdateBooking q = new SQUpdateBooking(AppSettings.getDefaultContext());
        q.update(AccountManager.getInstance().driver_2, b, status, () -> {
            if (q.errorString.equals(SQError.NoErr)) {
                // A null status, used for detail edits, skips the tracking point and the
                // Booking.com event.
                if (status != null) {
                    LocalJobManager.getInstance().addTrackingPointWithType(TrackingPoint.typeForStatus(status), q.updatedBooking, status);
                    Location at = GPSManager.lastKnownDeviceLocation; // Booking.com's bookings tell it the driver's status changes
                    // With no known location, the coordinates are sent as null.
                    AccountManager.getInstance().sendBookingComEvent(BookingComEvent.create(b, BookingComEvent.getTypeForBookingStatus(status), at == null ? null : at.getLatitude(), at == null ? null : at.getLongitude()), null);
                }
                // Merges the server's copy; an inactive booking leaves the list and its recording
                // stops.
                updateAllocatedJobs(q.updatedBooking, true, true);
            }
            complete(callback, q.errorString);
        });
    }

    private static void complete(StringCallback callback, String error) {
        if (callback != null) callback.onComplete(error);
    }

    // Answer to a job sent by the operator or by the automatic dispatch
    public void updateDispatchedBooking(Booking_Obj b, String status, String dispatch, BookingCallback callback) {
        Timber.i("Dispatched booking %s (%s) set to %s", b.Booking.id_booking, dispatch, status);
        updateBooking(b, status, error -> {
            // A refetch follows only a successful automatic dispatch that the driver did not hand
            // back as Unallocated.
            if (error.equals(SQError.NoErr) && CSDispatch.Automatic.equals(dispatch) && !"Unallocated".equals(status)) {
                // The automatic dispatch only sends the booking details, fetch the full job
                fetchAllocatedJob(b.Booking.id_booking, false, (job, fetchError) -> {
                    // Falls back to the dispatched booking when the refetch found nothing, and
                    // reports NoErr even if the refetch failed, because the status update itself
                    // succeeded.
                    if (callback != null) callback.onComplete(job == null ? b : (Booking_Obj) job, SQError.NoErr);
                });
            } else if (callback != null) {
                callback.onComplete(b, error);
            }
        });
    }

    public void updateDispatchedShuttle(Shuttle shuttle, String status, StringCallback callback) {
        SQUpdateShuttle q = new SQUpdateShuttle(AppSettings.getDefaultContext());
        q.updateShuttle(shuttle, status, () -> {
            if (q.errorString.equals(SQError.NoErr)) {
                // The local shuttle object replaces the allocated one, and isActive judges it by
                // its own status field.
                replaceJob(shuttle.id_shuttle, true, shuttle);
            }
            complete(callback, q.errorString);
        });
    }

    /**
     * Posts edited fields without a status change and shows any error to the driver.
     */
    private void postBookingChanges(Booking_Obj b, StringCallback callback) {
        postStatus(b, null, error -> {
            if (!error.equals(SQError.NoErr)) {
                GlobalNotifier.displayFailUserMessage(error);
            }
            complete(callback, error);
        });
    }

    public void setPassengerReady(Date date, Integer id_booking) {
        Booking_Obj b = getAllocatedBookingWithID(id_booking);
        if (b != null) {
            // Changes only the local list; nothing is sent to the server.
            b.Booking.passenger_ready = Utilities.getServerStringFromDate(date);
            updateAllocatedJobs(b, true);
        }
    }

    // Called on every location update of a priced ongoing booking: refresh its local price and journey
    public void updateJourneyForBooking(Booking_Obj b) {
        // The price is computed locally. b changes in place only on success, but listeners are
        // notified either way with b's current state.
        LocalJobManager.getInstance().fetchPrice(b, PriceSource.Local, (priced, error) -> {
            if (priced != null && error.equals(SQError.NoErr)) {
                b.Booking.journey_distance = priced.Booking.journey_distance;
                b.Booking.duration = priced.Booking.duration;
                b.BookingCharge = priced.BookingCharge;
            }
            NotificationCenter.postNotificationWithJsonString(NotificationCenter.CSJobManagerBookingJourneyUpdated, null, new Gson().toJson(b));
        });
    }

    // Moves the pickup time of an arrival booking after the flight delay; answers whether it changed
    public void updateBookingForFlight(FlightDetails flight, Booking_Obj b, BoolCallback callback) {
        Date landing = Utilities.getDateFromString(b.Booking.landing_flight_time);
        if (flight == null || landing == null || !CSFlightType.Arrival.equals(b.Booking.flight_type)) {
            callback.onComplete(false);
            return;
        }
        // A missing or unparsable delay counts as 0 minutes.
        int delay = 0;
        try {
            delay = Integer.parseInt(flight.arrival_delay);
        } catch (Exception ignored) {
        }
        int extra = b.Booking.pickup_duration_delay == null ? 0 : b.Booking.pickup_duration_delay;
        // Landing 14:00, delay "25" and pickup_duration_delay 15 give a pickup of 14:40.
        Date pickup = new Date(landing.getTime() + (delay + extra) * 60000L);
        Date oldPickup = b.pickupDate();
        // A difference under one minute is ignored, so repeated flight updates do not post the
        // same time again.
        if (oldPickup != null && Math.abs(oldPickup.getTime() - pickup.getTime()) < 60000) {
            callback.onComplete(false);
            return;
        }
        JSONObject post = new JSONObject();
        try {
            post.put("Booking", new JSONObject().put("pickup_time", Utilities.getServerStringFromDate(pickup)));
        } catch (Exception ignored) {
        }
        SQRawUpdateBooking q = new SQRawUpdateBooking(AppSettings.getDefaultContext());
        q.update(b.Booking.id_booking, post, () -> {
            boolean updated = q.errorString.equals(SQError.NoErr);
            if (updated) {
                // Prefers the server's pickup_time and falls back to the computed one.
                b.Booking.pickup_time = q.updatedBooking != null && q.updatedBooking.pickup_time != null ? q.updatedBooking.pickup_time : Utilities.getServerStringFromDate(pickup);
                updateAllocatedJobs(b, true);
            } else {
                GlobalNotifier.displayWarningMessage(q.errorString);
            }
            callback.onComplete(updated);
        });
    }
    //endregion

    //region Tracking
    public void fetchTrackingHistoryForBooking(Booking_Obj b, TrackingCallback callback) {
        SQGetBookingTracking q = new SQGetBookingTracking(AppSettings.getDefaultContext());
        q.Start(AccountManager.getInstance().driver_2, b, () -> {
            // The history is stored under MapCallback.MapKeyTracking; callback must not be null.
            Map<String, BookingDriverTrackingHistory> data = new HashMap<>();
            data.put(MapCallback.MapKeyTracking, q.trackingHistory);
            callback.onComplete(data, q.errorString);
        });
    }
    //endregion

    //region Booking details
    public void showAvailableDetailsForBooking(Booking_Obj b) {
        // Titles and actions are added in pairs so a picked index runs the matching action. Via
        // addresses and custom charges appear only when the settings enable them.
        List<String> titles = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        titles.add(Localization.capitalizeEachWord(R.string.passenger_details));
        actions.add(() -> changePassengerDetails(b));
        titles.add(Localization.capitalizeEachWord(R.string.observations));
        actions.add(() -> addObservation(b));
        if (AppSettings.getInstance().CSBookingAddVIA) {
            titles.add(Localization.capitalizeEachWord(R.string.add_via_address));
            actions.add(() -> addViaAddress(b));
        }
        titles.add(Localization.capitalizeEachWord(R.string.add_voucher));
        actions.add(() -> attachVoucher(b));
        if (AppSettings.getInstance().CSEnableCustomCharges) {
            titles.add(Localization.capitalizeEachWord(R.string.booking_charge));
            actions.add(() -> showAvailableCustomChargesForBooking(b));
        }
        new SimpleListDialog().show(Localization.capitalizeEachWord(R.string.additional_details), null, titles, index -> actions.get(index).run());
    }

    public void changePassengerDetails(Booking_Obj b) {
        SimpleMultiInputDialog dialog = new SimpleMultiInputDialog(Localization.capitalizeEachWord(R.string.passenger_details), null,
                Arrays.asList(Localization.capitalizedSentence(R.string.save), Localization.capitalizedSentence(R.string.cancel)),
                Arrays.asList(Localization.capitalizedSentence(R.string.passenger_name), Localization.capitalizedSentence(R.string.passenger_mobile), Localization.capitalizedSentence(R.string.email)),
                Arrays.asList(b.Booking.passenger_name, b.Booking.passenger_mobile, b.Booking.passenger_email));
        dialog.show((index, values) -> {
            // Only the first button, Save, applies the values.
            if (index != 0) return;
            b.Booking.passenger_name = values.get(0);
            b.Booking.passenger_mobile = values.get(1);
            b.Booking.passenger_email = values.get(2);
            b.shouldUpdatePassengerDetails = true;
            postBookingChanges(b, null);
        });
    }

    public void addObservation(Booking_Obj b) {
        new SimpleBigInputDialog(AppSettings.getDefaultContext()).show(Localization.capitalizeEachWord(R.string.observations), b.Booking.observations, (input, confirmed) -> {
            if (!confirmed) return;
            b.Booking.observations = input;
            // Observations are posted under the same shouldUpdatePassengerDetails flag as the
            // passenger fields.
            b.shouldUpdatePassengerDetails = true;
            postBookingChanges(b, null);
        });
    }

    public void addViaAddress(Booking_Obj b) {
        selectAddress(Localization.capitalizeEachWord(R.string.add_via_address), (checkpoint, error) -> {
            // On cancel or failure, the booking is left unchanged and the error is dropped.
            if (checkpoint == null) return;
            checkpoint.type = RouteCheckpoint.TypeVia;
            // The via point goes after the existing waypoints.
            b.JourneyWaypoints.add(checkpoint);
            b.shouldUpdateWaypoints = true;
            postBookingChanges(b, null);
        });
    }

    public void selectDropoffForBooking(Booking_Obj b, BookingCallback callback) {
        selectAddress(Localization.capitalizeEachWord(R.string.select_dropoff), (checkpoint, error) -> {
            if (checkpoint == null) {
                // On cancel or failure, the callback gets the untouched booking with the error.
                if (callback != null) callback.onComplete(b, error);
                return;
            }
            b.Booking.dropoff_address = checkpoint.address;
            b.Booking.dropoff_lat = checkpoint.lat;
            b.Booking.dropoff_lng = checkpoint.lng;
            b.shouldUpdateDropoffAddress = true;
            b.shouldUpdateDropoffLocation = true;
            // Posted through postStatus directly, so the caller gets the error instead of a
            // message shown to the driver.
            postStatus(b, null, updateError -> {
                if (callback != null) callback.onComplete(b, updateError);
            });
        });
    }

    // Asks for an address text, searches it and lets the driver pick one of the places found
    private void selectAddress(String title, RouteCheckpointCallback callback) {
        SimpleMultiInputDialog input = new SimpleMultiInputDialog(title, null,
                Arrays.asList(Localization.capitalizedSentence(R.string.search), Localization.capitalizedSentence(R.string.cancel)),
                Collections.singletonList(Localization.capitalizedSentence(R.string.full_address)));
        // Every exit calls back: cancel, the second button, a search error, no usable place,
        // dismissing the list, or a pick.
        input.setOnCancelCallback(() -> callback.onComplete(null, SQError.CanceledError));
        input.show((index, values) -> {
            if (index != 0) {
                callback.onComplete(null, SQError.CanceledError);
                return;
            }
            SQPlacesAutocomplete q = new SQPlacesAutocomplete(AppSettings.getDefaultContext());
            q.Start(values.get(0), () -> {
                List<HubblePlace> places = new ArrayList<>();
                List<String> names = new ArrayList<>();
                for (HubblePlace p : q.places) {
                    // Places without coordinates are left out, so names and places stay
                    // index-aligned for the list.
                    if (p.coord != null) {
                        places.add(p);
                        names.add(p.name);
                    }
                }
                if (!q.errorString.equals(SQError.NoErr) || places.isEmpty()) {
                    // A successful search with no usable place reports a localized invalid-address
                    // error.
                    callback.onComplete(null, q.errorString.equals(SQError.NoErr) ? Localization.capitalizedSentence(R.string.invalid_address) : q.errorString);
                    return;
                }
                SimpleListDialog list = new SimpleListDialog();
                list.setOnCancelCallback(() -> callback.onComplete(null, SQError.CanceledError));
                list.show(title, null, names, i -> {
                    RouteCheckpoint checkpoint = new RouteCheckpoint();
                    checkpoint.address = places.get(i).name;
                    checkpoint.lat = places.get(i).coord.latitude;
                    checkpoint.lng = places.get(i).coord.longitude;
                    callback.onComplete(checkpoint, SQError.NoErr);
                });
            });
        });
    }

    public void attachVoucher(Booking_Obj b) {
        SimpleVoucherDialog dialog = new SimpleVoucherDialog();
        dialog.show(code -> {
            SQValidateVoucher q = new SQValidateVoucher(AppSettings.getDefaultContext());
            q.validate(code, b.pickupDate(), b.Booking.id_booking, () -> {
                // The dialog stays open showing the error, and nothing is posted.
                if (!q.errorString.equals(SQError.NoErr) || q.voucher == null) {
                    dialog.showErrorMessage(q.errorString);
                    return;
                }
                b.Voucher = q.voucher;
                b.Booking.id_voucher = q.voucher.id_voucher;
                // The booking's charges are replaced only when the server returned one.
                if (q.bookingCharge != null) {
                    b.BookingCharge = q.bookingCharge;
                    b.shouldUpdateBookingCharge = true;
                }
                dialog.showSuccessMessage(null);
                postBookingChanges(b, null);
            });
        });
    }

    // Custom charges are stored in the BookingCharge field named after the charge (charge1, charge2...)
    public void showAvailableCustomChargesForBooking(Booking_Obj b) {
        List<CustomCharge> charges = AppSettings.getInstance().CSCustomCharges;
        if (!AppSettings.getInstance().CSEnableCustomCharges || charges == null || charges.isEmpty()) {
            return;
        }
        List<String> titles = new ArrayList<>();
        for (CustomCharge c : charges) {
            // The value, when present, is shown in brackets after the label, formatted by
            // Utilities.formatPrice.
            titles.add(c.label + (c.value != null ? " (" + Utilities.formatPrice(c.value) + ")" : ""));
        }
        new SimpleListDialog().show(Localization.capitalizeEachWord(R.string.booking_charge), null, titles, index -> {
            CustomCharge charge = charges.get(index);
            // Only driverEditable equal to 1 opens the amount dialog; otherwise the configured
            // value is applied directly.
            if (charge.driverEditable == null || charge.driverEditable != 1) {
                applyCustomCharge(b, charge, charge.value);
                return;
            }
            new SimpleMultiInputDialog(Localization.capitalizeEachWord(R.string.booking_charge), null,
                    Arrays.asList(Localization.capitalizedSentence(R.string.save), Localization.capitalizedSentence(R.string.cancel)),
                    Collections.singletonList(charge.label),
                    Collections.singletonList(charge.value == null ? "" : charge.value.toString())).show((button, values) -> {
                if (button != 0) return;
                try {
                    applyCustomCharge(b, charge, Double.parseDouble(values.get(0)));
                } catch (Exception e) {
                    // Non-numeric input shows a warning and changes nothing.
                    GlobalNotifier.displayWarningMessage(Localization.capitalizedSentence(R.string.invalid_value));
                }
            });
        });
    }

    private void applyCustomCharge(Booking_Obj b, CustomCharge charge, Double value) {
        double amount = value == null ? 0 : value;
        // VAT is a percentage of the amount, so 15 at 20 gives 3; a missing rate gives 0.
        double vat = charge.vat == null ? 0 : amount * charge.vat / 100.0;
        try {
            // Reflection reads the field named charge.name, then writes it and charge.name +
            // "_vat". A missing field, or one that is not a Double, throws, is logged, and nothing
            // is posted.
            Double old = (Double) BookingCharge.class.getField(charge.name).get(b.BookingCharge);
            BookingCharge.class.getField(charge.name).set(b.BookingCharge, amount);
            BookingCharge.class.getField(charge.name + "_vat").set(b.BookingCharge, vat);
            // total_journey moves by the difference: an old value of 10 replaced by 15 adds 5.
            b.BookingCharge.total_journey = (b.BookingCharge.total_journey == null ? 0 : b.BookingCharge.total_journey) + amount - (old == null ? 0 : old);
        } catch (Exception e) {
            Timber.e(e, "Unknown custom charge %s", charge.name);
            return;
        }
        b.shouldUpdateBookingCharge = true;
        postBookingChanges(b, null);
    }
    //endregion

    //region Done, bid and shared jobs
    private SQPaged jobsQuery(List<String> statuses) {
        // Jobs of the logged-in driver with the given statuses, from booking/get_driver_jobs;
        // driver_2 must be set.
        SQPaged q = new SQPagedJobs(AppSettings.getDefaultContext(), 0);
        q.setPath("booking/get_driver_jobs");
        q.addQuery("Driver.id", AccountManager.getInstance().driver_2.id_driver, "=");
        q.addQuery("Booking.status", statuses, "=");
        return q;
    }

    private void fetchPage(SQPaged q, int page, String cacheKey, JobsPagingCallback callback) {
        q.start(page, (pageResults, allRecords, maxPages, error) -> {
            List<Job> jobs = new ArrayList<>();
            for (Object o : pageResults) jobs.add((Job) o);
            // Only the first page of a cached list is written or read; later pages always come
            // from the server.
            if (cacheKey != null && page <= 1) {
                if (error.equals(SQError.NoErr)) {
                    DefaultsManager.writeUserStringToFile(new Gson().toJson(jobs), cacheKey);
                } else if (error.equals(SQError.NoConnectionError)) {
                    // The error still reaches the callback with the cached jobs, so callers can
                    // tell they are offline.
                    jobs = DefaultsManager.getJobsArrayForKey(cacheKey);
                }
            }
            if (callback != null) {
                callback.onComplete(jobs, maxPages == null ? 0 : maxPages, page, error);
            }
        });
    }

    public void fetchDoneJobs(int page, JobsPagingCallback callback) {
        if (doneQuery == null) {
            // Done and cancelled jobs, newest pickup first.
            doneQuery = jobsQuery(Arrays.asList("Done", "Cancelled"));
            doneQuery.addURLParam("order", "(Booking.pickup_time DESC)");
        }
        fetchPage(doneQuery, page, DefaultsManager.CSDefaultDoneJobs, (jobs, totalPages, currentPage, status) -> {
            // Marks every job from this list with isPastJob.
            for (Job j : jobs) j.isPastJob = true;
            callback.onComplete(jobs, totalPages, currentPage, status);
        });
    }

    public void resetDoneJobs() {
        doneQuery = null;
    }

    public void fetchBidJobs(int page, JobsPagingCallback callback) {
        if (bidQuery == null) {
            // Bids are unallocated bookings open for bidding, limited to the configured car types
            // when any are set. With no cache key, bids are never read from disk.
            bidQuery = new SQPaged(AppSettings.getDefaultContext(), 0, Booking_Obj.class);
            bidQuery.setPath("booking/complex");
            bidQuery.addQuery("Booking.bid", 1, "=");
            bidQuery.addQuery("Booking.status", "Unallocated", "=");
            if (!AppSettings.getInstance().CSBidCarTypes.isEmpty()) {
                bidQuery.addQuery("Booking.id_car_type", AppSettings.getInstance().CSBidCarTypes, "=");
            }
            bidQuery.addURLParam("order", "(Booking.pickup_time ASC)");
            bidQuery.pagingCacheEnabled = false;
        }
        fetchPage(bidQuery, page, null, callback);
    }

    public void bidListUpdated() {
        NotificationCenter.postNotification(NotificationCenter.CSJobManagerNewBid);
    }

    public void removeBid(Integer id_booking) {
        // Removes the booking only from the bid query's loaded records, then asks screens to
        // reload.
        Booking_Obj bid = bidQuery == null ? null : findBooking(bidQuery.records, id_booking);
        if (bid != null) {
            bidQuery.records.remove(bid);
            NotificationCenter.postNotification(NotificationCenter.CSJobManagerReloadBids);
        }
    }

    private static Booking_Obj findBooking(List records, Integer id_booking) {
        for (Object o : records) {
            // Records that are not bookings, and bookings without an id, never match.
            if (o instanceof Booking_Obj && ((Booking_Obj) o).Booking.id_booking != null && ((Booking_Obj) o).Booking.id_booking.equals(id_booking)) {
                return (Booking_Obj) o;
            }
        }
        return null;
    }

    public void acceptBid(Booking_Obj b, StringCallback callback) {
        // Accepting a bid confirms the booking through the normal status path, including any
        // charge.
        updateBooking(b, "Confirmed", error -> {
            if (error.equals(SQError.NoErr)) {
                removeBid(b.Booking.id_booking);
            }
            complete(callback, error);
        });
    }

    // Hands the booking back to the bid list
    public void passToBid(Booking_Obj b, StringCallback callback) {
        JSONObject post = new JSONObject();
        try {
            // JSONObject.NULL sends an explicit null for id_driver_to_car, whereas putting a plain
            // null would remove the key.
            post.put("Booking", new JSONObject().put("bid", 1).put("status", "Unallocated").put("id_driver_to_car", JSONObject.NULL));
        } catch (Exception ignored) {
        }
        SQRawUpdateBooking q = new SQRawUpdateBooking(AppSettings.getDefaultContext());
        q.update(b.Booking.id_booking, post, () -> {
            if (q.errorString.equals(SQError.NoErr)) {
                b.Booking.bid = 1;
                b.Booking.status = "Unallocated";
                b.Booking.id_driver_to_car = null;
                LocalJobManager.getInstance().addTrackingPointWithType(TrackingPoint.TypeOperatorUpdate, b, "Unallocated");
                // The local copy mirrors the posted fields, then leaves the allocated list as
                // inactive and its recording stops.
                updateAllocatedJobs(b, true, true);
                NotificationCenter.postNotification(NotificationCenter.CSJobManagerReloadBids);
            }
            complete(callback, q.errorString);
        });
    }

    public void fetchSharedJobs(int page, JobsPagingCallback callback) {
        if (sharedQuery == null) {
            sharedQuery = new SQPagedSharedBooking(AppSettings.getDefaultContext(), 0);
            sharedQuery.setPath("booking/shared");
            sharedQuery.addQuery("shared_status", Arrays.asList(CSSharedStatus.New, CSSharedStatus.Sent), "=");
        }
        fetchPage(sharedQuery, page, null, callback);
    }

    public void resetSharedJobs() {
        sharedQuery = null;
    }

    public void sharedBookingUpdated(Integer id, String status) {
        // New and Sent only prompt a reload. Any other status removes the booking from the loaded
        // list and posts that status.
        if (CSSharedStatus.New.equals(status) || CSSharedStatus.Sent.equals(status)) {
            NotificationCenter.postNotification(NotificationCenter.CSNotificationJobManagerNewSharedBooking);
            return;
        }
        Booking_Obj shared = sharedQuery == null ? null : findBooking(sharedQuery.records, id);
        if (shared != null) {
            sharedQuery.records.remove(shared);
        }
        JSONObject info = new JSONObject();
        try {
            info.put("status", status);
            // Uses the stored share id when the booking is loaded, otherwise the id that was
            // given.
            info.put("id_share_details", shared != null && shared.ShareDetails != null ? shared.ShareDetails.id_share_details : id);
        } catch (Exception ignored) {
        }
        NotificationCenter.postNotificationWithJsonObject(NotificationCenter.CSJobManagerSharedBookingUpdate, info);
    }

    public void acceptSharedBooking(Booking_Obj b, StringCallback callback) {
        JSONObject post = new JSONObject();
        try {
            // Assigns the booking to the current driver and car and, when share details exist,
            // marks the share accepted.
            post.put("Booking", new JSONObject().put("status", "Allocated")
                    .put("id_driver_to_car", AccountManager.getInstance().driver_2.driverToCar.id_driver_to_car)
                    .put("id_driver", AccountManager.getInstance().driver_2.id_driver));
            if (b.ShareDetails != null) {
                post.put("ShareDetails", new JSONObject().put("id", b.ShareDetails.id_share_details).put("shared_status", CSSharedStatus.Accepted));
            }
        } catch (Exception ignored) {
        }
        SQRawUpdateBooking q = new SQRawUpdateBooking(AppSettings.getDefaultContext());
        q.update(b.Booking.id_booking, post, () -> {
            if (q.errorString.equals(SQError.NoErr)) {
                // The removal relies on Booking_Obj equality; afterwards the booking is fetched
                // into the allocated list.
                if (sharedQuery != null) sharedQuery.records.remove(b);
                fetchAllocatedJob(b.Booking.id_booking, false, null);
            }
            complete(callback, q.errorString);
        });
    }
    //endregion
}
