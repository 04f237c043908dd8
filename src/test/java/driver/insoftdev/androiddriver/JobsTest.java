/*
 * Drives the app's job handling under Robolectric against the back office that AppHost runs. Each
 * test logs in, waits for the allocated jobs to arrive, then acts through JobManager,
 * NavigationManager or LocalJobManager. It checks both the app's copy of a booking and the copy
 * the server stored. The helpers turn callback-style calls into plain returns: each writes into a
 * one-slot array and idles with AppHost.idleUntil until the array is filled.
 */
package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import driver.insoftdev.androiddriver.managers.NavigationManager;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.managers.notification.NotificationCenter;
import driver.insoftdev.androiddriver.managers.notification.NotificationObserver;
import driver.insoftdev.androiddriver.model.ChargeRuleSet;
import driver.insoftdev.androiddriver.model.booking.BookingCharge;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;
import driver.insoftdev.androiddriver.model.enums.PriceSource;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Shared singleton: every test and the app code under test read the same manager and its job
     * lists.
     */
    private final JobManager jobs = JobManager.getInstance();

    /** Logs Anna in and waits for her allocated jobs to arrive from the server. */
    private Booking_Obj loginAndFetch() {
        assertNotNull(AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"));
        // Waits on booking 502 yet returns 501; both are expected in the allocated list, and the
        // test fails with this message if idling gives up before 502 shows up.
        assertTrue("the allocated jobs never arrived", AppHost.idleUntil(() -> jobs.getAllocatedBookingWithID(502) != null));
        return jobs.getAllocatedBookingWithID(501);
    }

    /** Updates the booking's status as the job screens do and returns the error the callback got. */
    private String update(Booking_Obj b, String status) {
        // A one-slot array lets the lambda hand back the error string, since a lambda can only
        // capture effectively final locals.
        String[] error = new String[1];
        jobs.updateBooking(b, status, e -> error[0] = e);
        // The idle result is ignored, so if the callback never fires this returns null and the
        // caller's comparison with SQError.NoErr fails instead.
        AppHost.idleUntil(() -> error[0] != null);
        return error[0];
    }

    private static String serverStatus(int id) {
        // Reads the back office's stored copy, not the app's, so it shows what the server
        // accepted.
        return AppHost.backOffice.booking(id).getAsJsonObject("Booking").get("status").getAsString();
    }

    @Test
    public void afterLoginTheDriversActiveJobsAreFetched() {
        loginAndFetch();
        List<Integer> ids = new ArrayList<>();
        for (Job j : jobs.allocatedJobs) ids.add(j.jobID());
        assertEquals(List.of(501, 502, 506, 801), ids); // the shuttle 801 last, by its first pickup
    }

    @Test
    public void aStatusUpdateReachesTheServerTheScreensAndMakesTheJobCurrent() {
        Booking_Obj b = loginAndFetch();
        List<String> seen = new ArrayList<>();
        NotificationObserver screen = new NotificationObserver();
        // Acts as a job screen would: each job-updated notification is recorded as id and status,
        // read from info.booking.Booking; the handler returns null because the callback type needs
        // a value.
        screen.registerNotification(NotificationCenter.CSJobManagerJobUpdated, (JSONObject info) -> {
            JSONObject booking = info.optJSONObject("booking").optJSONObject("Booking");
            seen.add(booking.optInt("id_booking") + " " + booking.optString("status"));
            return null;
        });
        assertEquals(SQError.NoErr, update(b, "DOW"));
        // Unregistered before the checks so the observer stops collecting once the update has come
        // back.
        screen.unregisterNotifications();
        assertEquals("DOW", serverStatus(501));
        // seen is passed as the message so a failure lists every job update the observer got.
        assertTrue(seen.toString(), seen.contains("501 DOW"));
        // Moving to DOW makes 501 the current booking.
        assertEquals(Integer.valueOf(501), jobs.getCurrentBooking().Booking.id_booking);
        assertTrue(jobs.isCurrentJob(b));
        assertFalse("another job can't be worked on while one is ongoing", jobs.isCurrentJob(jobs.getAllocatedBookingWithID(502)));
    }

    @Test
    public void theRouteLeadsToThePickupUntilTheDriverArrivesThenToTheDropoff() {
        Booking_Obj b = loginAndFetch();
        Application app = RuntimeEnvironment.getApplication();
        NavigationManager.getInstance().navigate(b, app);
        // Locale.US keeps a dot as the decimal separator and %f prints six decimals, so the
        // intent's URI must hold the coordinates in exactly this form.
        String pickup = String.format(Locale.US, "%f,%f", b.Booking.pickup_lat, b.Booking.pickup_lng);
        // getNextStartedActivity takes the oldest started intent off Robolectric's queue, so each
        // navigate call is matched with its own intent.
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains(pickup));
        // Result unchecked here; this step only moves the job into the state that DAP follows.
        update(b, "DOW");
        // 501 is looked up again rather than reusing b, so the DAP update and the second route use
        // the booking object the manager now holds.
        assertEquals(SQError.NoErr, update(jobs.getAllocatedBookingWithID(501), "DAP"));
        Booking_Obj arrived = jobs.getAllocatedBookingWithID(501);
        NavigationManager.getInstance().navigate(arrived, app);
        String dropoff = String.format(Locale.US, "%f,%f", arrived.Booking.dropoff_lat, arrived.Booking.dropoff_lng);
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains(dropoff));
    }

    @Test
    public void waitingTimeAccruesOnlyWhileStarted() {
        Booking_Obj b = loginAndFetch();
        // Goes to DAP straight from the fetched state; canStartWaitingTime is then expected to
        // hold for the current booking.
        assertEquals(SQError.NoErr, update(b, "DAP"));
        b = jobs.getCurrentBooking();
        assertTrue(b.canStartWaitingTime());
        LocalJobManager local = LocalJobManager.getInstance();
        BookingDriverTrackingHistory history = local.getBookingTrackingHistory(b, true);
        long before = history.getTotalWaitingTime();
        local.startWaitingTime(b);
        assertTrue(local.checkIfWaitingForBooking(b));
        // Waits for at least two more units of waiting time; the check reads the history object
        // fetched before starting, so that must be the object the timer updates.
        assertTrue(AppHost.idleUntil(() -> history.getTotalWaitingTime() >= before + 2));
        local.stopWaitingTime(b);
        long waited = history.getTotalWaitingTime();
        long stoppedAt = System.currentTimeMillis();
        // Lets 1.5 s of wall-clock time pass after stopping, so any timer still running would have
        // had time to add to the total.
        AppHost.idleUntil(() -> System.currentTimeMillis() - stoppedAt > 1500);
        assertFalse(local.checkIfWaitingForBooking(b));
        assertEquals("waiting time kept growing after it was stopped", waited, (long) history.getTotalWaitingTime());
        // A rise of 2 or 3 allows one more increment between the idle check passing and stop
        // taking effect: starting from 0, seeing 2 and then one further tick before stopping gives
        // 3.
        assertTrue(waited - before >= 2 && waited - before <= 3);
    }

    @Test
    public void theServerRefusingAnUpdateReachesTheCallbackAndChangesNothing() throws Exception {
        loginAndFetch();
        // Booking 505 is not among this driver's jobs, so it is built from the back office's JSON,
        // passed from Gson to org.json through its text.
        Booking_Obj bobs = Booking_Obj.fromServerJson(new JSONObject(AppHost.backOffice.booking(505).toString()));
        String error = update(bobs, "DOW");
        assertTrue(error, error.contains("allocated to another driver"));
        assertEquals("Allocated", serverStatus(505));
        // The refusal must leave the local object's status unchanged too.
        assertEquals("Allocated", bobs.Booking.status);
        List<Job> done = new ArrayList<>();
        // Page 1 of done jobs; the lambda ignores the page counts and keeps what it found.
        jobs.fetchDoneJobs(1, (found, pages, page, status) -> done.addAll(found));
        assertTrue(AppHost.idleUntil(() -> !done.isEmpty()));
        // Done jobs come back as Job and are cast; the first one is expected to be 503.
        Booking_Obj yesterday = (Booking_Obj) done.get(0);
        assertEquals(Integer.valueOf(503), yesterday.Booking.id_booking);
        error = update(yesterday, "DOW");
        assertTrue(error, error.contains("already Done"));
        assertEquals("Done", serverStatus(503));
        assertEquals("Done", yesterday.Booking.status);
        // 4 is the size of the list checked after login (501, 502, 506, 801), so neither refused
        // booking was added.
        assertEquals("a refused booking was taken into the driver's jobs", 4, jobs.allocatedJobs.size());
    }

    @Test
    public void theTaximeterPricesAJourneyByTheCompanysChargeRule() throws Exception {
        loginAndFetch();
        Booking_Obj b = jobs.getAllocatedBookingWithID(502);
        // 5.00 for the first 3 miles, then 2.00 a mile up to 50 miles (thresholds in metres); +10% car type, 0.20 a minute, 20% VAT
        AccountManager.getInstance().chargeRuleSets.add(ChargeRuleSet.fromJson(new JSONObject("{ChargeByMile:["
                + "{threshold:4828.032,charge:5,type:'per total'},{threshold:80467.2,charge:2,type:'per unit'}],"
                + "CarTypeCharge:{car_charge:10,charge_type:'percent',duration_charge:0.2,vat:20}}"), 9));
        // Points the booking at the rule set just added with 9, so pricing uses that rule.
        b.Booking.id_price_rule = 9;
        b.Booking.journey_distance = 16093.44; // 10 miles
        b.Booking.duration = 3300L; // 55 minutes
        Booking_Obj[] priced = new Booking_Obj[1];
        // The callback's error is ignored; the test only waits until a priced booking arrives.
        LocalJobManager.getInstance().fetchPrice(b, PriceSource.Local, (p, error) -> priced[0] = p);
        assertTrue(AppHost.idleUntil(() -> priced[0] != null));
        BookingCharge c = priced[0].BookingCharge; // base 5 + 7 mi x 2 = 19.00, car 1.90, 55 min x 0.20 = 11.00, VAT 20% of 31.90
        // List.equals compares the Doubles exactly, so each charge must already be rounded to two
        // decimals: 19.00 + 1.90 + 11.00 = 31.90, and 31.90 + 6.38 = 38.28.
        assertEquals(List.of(19.00, 1.90, 11.00, 6.38, 38.28), List.of(c.base_journey_charge, c.extra_car_type, c.duration_charge, c.vat, c.total_journey));
    }
}
