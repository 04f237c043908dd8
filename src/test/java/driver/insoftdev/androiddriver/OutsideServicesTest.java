/*
 * Drives the app's flight status, position-to-address and booking-event features end to end
 * through the UI and the back-office, checking what the driver sees and what is stored. Before
 * each test a driver logs in and the test waits until allocated booking 506 is known, since every
 * test reads or changes it. Private helpers find a shown text anywhere in a view tree, tap it
 * (scrolling a list if needed), open booking 506's flight button, find the showing dialog that
 * holds a text, and push a device position through the location manager.
 */
package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.service.LocationManager;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;

/** The jobs that call outside services (flight status, the address of a position, Booking.com), sent to their stand-in by driver.outside.url. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    /**
     * Shared job store; tests read booking 506 from it and change it in place.
     */
    private final JobManager jobs = JobManager.getInstance();
    private MainActivity main;

    @Before
    public void logIn() {
        main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass");
        // Without booking 506 loaded, later lookups by ID return null, so setup fails here with a
        // clear message instead.
        assertTrue("the airport job never arrived", AppHost.idleUntil(() -> jobs.getAllocatedBookingWithID(506) != null));
    }

    /**
     * Depth-first search returning the first TextView that contains the text and is shown. The
     * view itself is matched before its children, and the loop stops as soon as one child subtree
     * finds a match. A view that is not a ViewGroup, or a null root, yields null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text) && view.isShown()) return view;
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = find(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /** Taps the view showing the text (its list row or its nearest clickable ancestor), scrolling a list down to it. */
    private static void tap(View root, String text) {
        // The condition retries on each idle poll: for a ListView root that does not show the text
        // yet, scroll moves one row down and returns false, so polling goes on until the row
        // appears or idleUntil gives up.
        assertTrue(text + " is not shown", AppHost.idleUntil(() -> find(root, text) != null || root instanceof ListView && scroll((ListView) root)));
        AppHost.click(find(root, text), text);
    }

    /**
     * Selecting the row after the first visible one scrolls by one row; it always returns false so
     * it never ends the wait by itself.
     */
    private static boolean scroll(ListView list) {
        list.setSelection(list.getFirstVisiblePosition() + 1);
        return false;
    }

    /** Opens the airport job from the upcoming jobs and taps its flight button. */
    private void checkFlight() {
        // The list must be open before its row 506 can be tapped, and the job screen must exist
        // before its flight button can be found.
        tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        tap(main.findViewById(R.id.listViewJobs), "506");
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(JobDialogFragment.class.getSimpleName()) != null);
        // The flight button is found by its icon glyph text, since find matches on text only.
        tap(main.getSupportFragmentManager().findFragmentByTag(JobDialogFragment.class.getSimpleName()).getView(), main.getString(R.string.fa_plane_solid));
    }

    private static View shownDialog(String text) {
        View[] found = new View[1];
        // found[0] is overwritten with each checked window, so when anyMatch stops it holds the
        // matching one.
        AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(d -> d.getWindow().getDecorView())
                .anyMatch(d -> find(found[0] = d, text) != null));
        // Checked again because, if no window matched, found[0] holds the last window checked, or
        // null when no dialog is shown; a null view makes find return null.
        return find(found[0], text) == null ? null : found[0];
    }

    /** The device's position as the location service hands it on. */
    private static void feedPosition(double lat, double lng) {
        Location here = new Location("fused");
        here.setLatitude(lat);
        here.setLongitude(lng);
        // The fix is given 5 m accuracy and the current time.
        here.setAccuracy(5);
        here.setTime(System.currentTimeMillis());
        new LocationManager().locationUpdated(here);
    }

    @Test
    public void theAirportJobsFlightStatusShowsItsDelayAndMovesThePickup() {
        // Read before the flight is checked, because the check may move the pickup.
        String landing = jobs.getAllocatedBookingWithID(506).Booking.landing_flight_time;
        checkFlight();
        View status = shownDialog("BA 178");
        assertTrue("the flight status was not shown", status != null);
        List<String> texts = AppHost.texts(status);
        assertTrue(texts.toString(), texts.contains("JFK") && texts.contains("LHR") && texts.contains("5-A10"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Delayed - arrives in 4 hours")));
        // Expected pickup is landing plus 40 minutes, 2,400,000 ms: for a landing at 10:00:00 it
        // is 10:40:00.
        String moved = Utilities.getServerStringFromDate(new java.util.Date(Utilities.getDateFromString(landing).getTime() + (25 + 15) * 60000L));
        assertEquals("landing + 25 minutes late + 15 minutes to the pickup", moved, AppHost.backOffice.booking(506).getAsJsonObject("Booking").get("pickup_time").getAsString());
        // Characters 11 to 16 of a "yyyy-MM-dd HH:mm:ss" string are the hour and minute, e.g.
        // "10:40".
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Pickup time updated from") && t.endsWith(moved.substring(11, 16))));
    }

    @Test
    public void anAirlineWithoutCodeIsRefusedBeforeAnyRequest() {
        jobs.getAllocatedBookingWithID(506).Booking.airline_name = "British Airways"; // as a booking whose airline has no " - code"
        // Cleared so only requests made by this test's flight check are inspected.
        ServerQuery.requestLogArray.clear();
        checkFlight();
        assertTrue(AppHost.idleUntil(() -> ShadowToast.getLatestToast() != null
                && AppHost.texts(ShadowToast.getLatestToast().getView()).toString().contains(Localization.capitalizedSentence(R.string.invalid_airline))));
        // The refusal must come before any request whose URL contains "flightstatus" is sent.
        assertFalse(ServerQuery.requestLogArray.stream().anyMatch(r -> r.url.contains("flightstatus")));
    }

    @Test
    public void aFedPositionShowsTheNearestAddressAndItsZoneInTheHeader() {
        feedPosition(51.5075, -0.1275);
        TextView header = main.findViewById(R.id.addressLabel);
        // The zone name is expected in brackets after the address.
        assertTrue(header.getText().toString(), AppHost.idleUntil(() -> header.getText().toString().equals("Trafalgar Square, London WC2N 5DN, United Kingdom (Westminster)")));
    }

    @Test
    public void aStatusUpdateOfTheBookingComBookingReachesBookingComAsADriverEvent() {
        // Fed first, so the departure event carries this position; both coordinates are compared
        // within 1e-4.
        feedPosition(51.4730, -0.4880);
        jobs.updateBooking(jobs.getAllocatedBookingWithID(506), "DOW", null);
        // Events are listed under the two IDs of that outside booking; the wait ends once the
        // first arrives.
        assertTrue(AppHost.idleUntil(() -> !AppHost.backOffice.outside.bookingComEvents("BCC-4412", "BCR-880506").isEmpty()));
        JsonObject event = AppHost.backOffice.outside.bookingComEvents("BCC-4412", "BCR-880506").get(0);
        assertEquals("DRIVER_DEPARTED_TO_PICKUP", event.get("event_type").getAsString());
        assertEquals(51.4730, event.get("latitude").getAsDouble(), 1e-4);
        assertEquals(-0.4880, event.get("longitude").getAsDouble(), 1e-4);
    }
}
