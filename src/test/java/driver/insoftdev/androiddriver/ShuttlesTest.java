/*
 * Checks a shuttle, one trip that carries two bookings, through the upcoming jobs list, its job
 * screen and the back-office table "shuttles". Each action tapped on the screen must change the
 * stored row's status, so tests wait on the back-office instead of the UI. The socket.io
 * connection is closed before and after each test so no test inherits a connection. The last test
 * pushes an allocation event over socket.io and expects the new-job dialog.
 */
package driver.insoftdev.androiddriver;

import static driver.insoftdev.androiddriver.AppHost.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;

/** Anna's shuttle (one trip carrying two bookings): listed in Upcoming Jobs, opened, worked or declined, and allocated by the operator over socket.io. */
@RunWith(RobolectricTestRunner.class)
public class ShuttlesTest {
    /**
     * Used both to find the shuttle's row and inside the allocation event's payload.
     */
    private static final String SHUTTLE = "City Airport Shuttle";
    private MainActivity main;

    @Before
    public void closeLeftSocket() {
        // Closes any connection an earlier test left open before this one logs in.
        AppHost.closeSocket();
    }

    @After
    public void closeSocket() {
        AppHost.closeSocket();
    }

    private static JsonObject stored() {
        // Only the first row is read, so each test relies on a single stored shuttle.
        return AppHost.backOffice.table("shuttles").get(0);
    }

    /** Logs Anna in, opens Upcoming Jobs and taps the shuttle there: the shuttle's screen. */
    private View openShuttle() {
        assertNotNull(main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"));
        tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        tap(main.findViewById(R.id.listViewJobs), SHUTTLE);
        Supplier<JobDialogFragment> f = () -> (JobDialogFragment) main.getSupportFragmentManager().findFragmentByTag(JobDialogFragment.class.getSimpleName());
        // The screen is returned only once the fragment exists and its view has been created.
        assertTrue("the shuttle was not opened", AppHost.idleUntil(() -> f.get() != null && f.get().getView() != null));
        return f.get().getView();
    }

    /** Taps the shuttle's action and waits for the status it sends to reach the back-office. */
    private static void step(View shuttle, int action, String status) {
        tap(shuttle, Localization.capitalizeEachWord(action));
        // The stored row is shown in the message so a failed wait shows the status it reached.
        assertTrue(action + " did not reach the back-office: " + stored(), AppHost.idleUntil(() -> status.equals(stored().get("status").getAsString())));
    }

    @Test
    public void theListedShuttleShowsBothBookingsAndIsAcceptedStartedAndFinished() {
        View shuttle = openShuttle();
        List<String> shown = List.of("Ivy Lane", "Liverpool Street Station, London EC2M 7QH", "Jack Reid", "Bank of England, Threadneedle Street, London EC2R 8AH",
                "London City Airport, E16 2PX");
        assertTrue(AppHost.texts(shuttle).toString(), AppHost.idleUntil(() -> AppHost.texts(shuttle).containsAll(shown)));
        // The order matters: each action appears only after the previous one, with statuses "2",
        // "3" and "4" in turn.
        step(shuttle, R.string.accept, "2");
        step(shuttle, R.string.start_the_job, "3");
        step(shuttle, R.string.finish_the_job, "4");
    }

    @Test
    public void aDeclinedShuttleLosesItsCarAndLeavesTheDriversJobs() {
        step(openShuttle(), R.string.decline, "0");
        // Declining clears the driver-to-car link on the stored shuttle.
        assertTrue(stored().get("id_driver_to_car").isJsonNull());
        boolean[] fetched = {false};
        // Page 1 is fetched again; the callback only sets a flag, and the result is read from the
        // job store.
        JobManager.getInstance().fetchAllocatedJobs(1, (jobs, pages, page, error) -> fetched[0] = true); // her jobs, as the back-office now lists them
        assertTrue(AppHost.idleUntil(() -> fetched[0]));
        // 801 is the shuttle's ID, the same that appears in the allocation payload below.
        assertNull(JobManager.getInstance().getAllocatedJobWithID(801, true));
        assertFalse(AppHost.texts(main.findViewById(R.id.listViewJobs)).toString().contains(SHUTTLE));
    }

    @Test
    public void aShuttleAllocatedByTheOperatorOpensTheNewJobDialog() throws Exception {
        assertNotNull(main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"));
        // An event sent before the socket is connected would not reach the app.
        assertTrue("socket.io never connected", AppHost.idleUntil(() -> SNotificationManager.getInstance().isConnected()));
        // Waits until shuttle 801 is loaded before the allocation event refers to it.
        assertTrue(AppHost.idleUntil(() -> JobManager.getInstance().getAllocatedJobWithID(801, true) != null));
        AppHost.backOffice.notify("allocate_shuttle", JsonParser.parseString("{\"message\":\"Shuttle " + SHUTTLE + " was allocated to you\",\"params\":{\"Shuttle\":[801,21,\"" + SHUTTLE + "\"]}}").getAsJsonObject());
        // The dialog is recognized by the first booking's pickup address, which it must show.
        View dialog = AppHost.dialogShowing("Liverpool Street Station, London EC2M 7QH");
        assertTrue(AppHost.texts(dialog).contains(Localization.capitalizedSentence(R.string.new_job_received)));
    }
}
