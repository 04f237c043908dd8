/*
 * Robolectric tests that log a driver in before each test, then open screens from the main
 * activity by tapping menu rows, icons and list rows by their text. Each step waits with
 * AppHost.idleUntil rather than assuming the UI has settled. The helpers find dialog fragments by
 * a tag equal to their class's simple name. They require each screen to show some text and every
 * visible, non-empty text view to have a non-zero size. Some tests first switch on AppSettings
 * flags that make extra menu entries or screens appear.
 */
package driver.insoftdev.androiddriver;

import static driver.insoftdev.androiddriver.AppHost.find;
import static driver.insoftdev.androiddriver.AppHost.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.model.Schedule;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.userInterface.activities.LoginActivity;
import driver.insoftdev.androiddriver.userInterface.dialogs.SimpleJobNotificationDialog;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.earnings.EarningsListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.jobs.list.JobListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;
import driver.insoftdev.androiddriver.userInterface.plotZones.PlotZonesDialogFragment;
import driver.insoftdev.androiddriver.userInterface.profile.*;
import driver.insoftdev.androiddriver.userInterface.profile.documents.*;
import driver.insoftdev.androiddriver.userInterface.schedule.ScheduleListCell;
import driver.insoftdev.androiddriver.userInterface.schedule.ScheduleListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment;

/** Every screen a driver opens from the main screen inflates, fills and shows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Replaced before every test by logIn; all helpers look up fragments and views through this
     * activity.
     */
    private MainActivity main;

    /**
     * Runs before each test, so every test starts on a freshly logged-in MainActivity.
     */
    @Before
    public void logIn() { main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"); }

    /** Every text the view shows has room to be drawn: a layout that stacks or flattens its views leaves some at 0 px. */
    private static void laidOut(View view) {
        // Views that are invisible or gone are skipped with their whole subtree, since they are
        // not expected to take space.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only text views holding text are checked; Buttons extend TextView, so button labels are
        // checked too, while empty views may legitimately collapse to zero size.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            assertTrue("'" + ((TextView) view).getText() + "' is drawn at " + view.getWidth() + "x" + view.getHeight(), view.getWidth() > 0 && view.getHeight() > 0);
        // The loop condition folds in the ViewGroup test, so a leaf view runs zero iterations and
        // the walk recurses depth-first through every child.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) laidOut(((ViewGroup) view).getChildAt(i));
    }

    /** The screen once shown and laid out, checked to show something. */
    private <T extends DialogFragment> T shown(Class<T> type) {
        // The supplier queries again on every call because the fragment may not be added yet; it
        // is found only if the screen was added with its simple class name as tag.
        Supplier<T> f = () -> type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
        // Waits until the fragment exists, has a view and that view has been laid out with a
        // non-zero width.
        assertTrue(type.getSimpleName() + " was not shown", AppHost.idleUntil(() -> f.get() != null && f.get().getView() != null && f.get().getView().getWidth() > 0));
        // An empty list of texts means the layout inflated but nothing was filled in.
        assertFalse(type.getSimpleName() + " shows nothing", AppHost.texts(f.get().getView()).isEmpty());
        return f.get();
    }

    /** The window of the shown dialog that lists the text. */
    private static View dialogListing(String text) {
        // A one-element array lets the lambda record which decor view matched, since lambdas can
        // capture only effectively final locals.
        View[] dialog = new View[1];
        // Only dialogs still showing are searched; anyMatch stops at the first window containing
        // the text, so dialog[0] ends on that window.
        assertTrue(text + " is not listed", AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(d -> d.getWindow().getDecorView())
                .anyMatch(d -> find(dialog[0] = d, text) != null)));
        return dialog[0];
    }

    private void close(DialogFragment fragment) {
        // The dismiss that allows state loss does not throw if the activity's state has already
        // been saved.
        fragment.dismissAllowingStateLoss();
        // Waiting for the tag to disappear keeps a later shown() of the same class from finding
        // the old fragment.
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName()) == null);
    }

    private void menu(int label) {
        // The top-left bar button opens the side menu; the row text must match the label as
        // capitalizeEachWord formats it.
        main.findViewById(R.id.leftTopBarButton).performClick();
        tap(main.findViewById(R.id.menuListView), Localization.capitalizeEachWord(label));
    }

    /** A schedule the driver submits for today only, as the schedule form does. */
    private static void submitTodaysSchedule(String from, String to) {
        // Both dates share one Date and all seven weekdays are listed, so the schedule covers
        // exactly today, whatever weekday it is.
        Schedule schedule = new Schedule();
        schedule.status = 1;
        schedule.week_days.addAll(List.of(0, 1, 2, 3, 4, 5, 6));
        schedule.date_from = schedule.date_to = new Date();
        // Times are given as hour-minute-second strings, e.g. "06:00:00".
        schedule.time_from = Utilities.getDateFromOnlyTimeString(from);
        schedule.time_to = Utilities.getDateFromOnlyTimeString(to);
        String[] error = new String[1];
        AccountManager.getInstance().submitSchedule(schedule, e -> error[0] = e);
        // The callback's error string must become SQError.NoErr; any other error, or no reply,
        // fails the test.
        assertTrue(AppHost.idleUntil(() -> SQError.NoErr.equals(error[0])));
    }

    @Test
    public void theMainMenuScreensOpen() {
        AppSettings.getInstance().CSEnableScheduler = true; // as for a company that asks its drivers for schedules
        // Two separate intervals today give the day's row the two interval views checked below.
        submitTodaysSchedule("06:00:00", "07:00:00");
        submitTodaysSchedule("20:00:00", "21:00:00");
        menu(R.string.ui_my_profile);
        ProfileDialogFragment profile = shown(ProfileDialogFragment.class);
        laidOut(profile.getView());
        // Icon buttons are tapped by the text of their icon string resource, since that is the
        // text they show.
        tap(profile.getView(), main.getString(R.string.fa_star_solid));
        close(shown(ReviewListDialogFragment.class));
        tap(profile.getView(), main.getString(R.string.fa_calendar_alt_solid));
        ScheduleListDialogFragment schedule = shown(ScheduleListDialogFragment.class);
        ListView days = schedule.getView().findViewById(R.id.scheduleDaysListView);
        // Row positions are taken as day of month minus one: on the 15th position 14 is selected,
        // which brings that row to the first visible child, the one checked next.
        days.setSelection(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1);
        assertTrue("today's intervals are not listed", AppHost.idleUntil(() -> days.getChildAt(0) instanceof ScheduleListCell
                && ((ScheduleListCell) days.getChildAt(0)).getSelf().intervalContainer.getChildCount() >= 2));
        laidOut(days);
        close(schedule);
        close(profile);
        menu(R.string.documents);
        close(shown(DocumentsDialogFragment.class));
        menu(R.string.ui_job_history);
        JobListDialogFragment history = shown(JobListDialogFragment.class);
        // At least one job row must be drawn so that the layout check covers real rows rather than
        // an empty list.
        assertTrue("no job row is drawn", AppHost.idleUntil(() -> ((ListView) history.getView().findViewById(R.id.listViewJobs)).getChildCount() > 0));
        laidOut(history.getView());
        tap(history.getView(), main.getString(R.string.fa_coins_solid));
        EarningsListDialogFragment earnings = shown(EarningsListDialogFragment.class);
        // The interval icon opens a picker dialog; it is found by the seven-day label, and that
        // option is tapped to load the earnings rows.
        earnings.getView().findViewById(R.id.earningsIntervalIcon).performClick();
        tap(dialogListing(Localization.capitalizeEachWord(R.string.last_seven_days)), Localization.capitalizeEachWord(R.string.last_seven_days));
        assertTrue("no earnings row is drawn", AppHost.idleUntil(() -> ((ListView) earnings.getView().findViewById(R.id.earningsListView)).getChildCount() > 0));
        laidOut(earnings.getView());
        close(earnings);
        close(history);
        menu(R.string.ui_settings);
        close(shown(SettingsDialogFragment.class));
    }

    @Test
    public void theOtherOptionsAndTheZonesOpen() {
        AppSettings.getInstance().CSEnableDefectReport = true; // as for a company that takes defect reports
        // The Other entry opens a dialog found by the technical-problem text, and its defect
        // report entry opens the defect screen.
        menu(R.string.ui_other);
        tap(dialogListing(Localization.capitalizedSentence(R.string.report_tehnical_problem)), Localization.capitalizedSentence(R.string.defect_report));
        close(shown(DefectReportDialogFragment.class));
        // Tapping the GPS area opens the plot zones screen.
        main.findViewById(R.id.gpsContainer).performClick();
        close(shown(PlotZonesDialogFragment.class));
    }

    @Test
    public void obdMonitoringWithBluetoothLeftOffSaysTheDriverCanceled() {
        AppSettings.getInstance().CSOBDEnabled = true; // as for a company whose cars carry an OBD reader
        // The Robolectric shadow reports Bluetooth as off, so starting OBD monitoring has to ask
        // for it through an activity started for result.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        menu(R.string.ui_other);
        tap(dialogListing(Localization.capitalizedSentence(R.string.start_obd_monitoring)), Localization.capitalizedSentence(R.string.start_obd_monitoring));
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        // Polls the shadow's queue of activities started for result; the captured intent is
        // answered on the next line.
        assertTrue("Bluetooth was not asked for", AppHost.idleUntil(() -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null));
        shadowOf(main).receiveResult(asked[0].intent, Activity.RESULT_CANCELED, null); // the driver declines to turn it on
        // dialogListing asserts by itself, so a shown dialog with the canceled text is the whole
        // check.
        dialogListing(Localization.capitalizedSentence(R.string.you_canceled));
    }

    @Test
    public void theJobCardTheJobAndItsTaximeterShowTheJob() {
        // Expects booking 501 on the main screen's job card in Allocated status, in the card's own
        // text format.
        String card = Localization.capitalizedSentence(R.string.current_status) + ": Allocated | ID: 501";
        assertTrue("the job card is not shown", AppHost.idleUntil(() -> find(main.findViewById(R.id.dynamicJobView), card) != null));
        laidOut(main.getWindow().getDecorView());
        // The upcoming jobs tab lists booking 501, whose row is tapped by its ID text.
        tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        tap(main.findViewById(R.id.listViewJobs), "501");
        JobDialogFragment job = shown(JobDialogFragment.class);
        laidOut(job.getView());
        // A shown no-data view would mean the job's details were not filled in.
        assertFalse("the job screen says a job is still to come", job.getView().findViewById(R.id.nodataview).isShown());
        tap(job.getView(), main.getString(R.string.fa_stopwatch_solid));
        LiveJobDialogFragment taximeter = shown(LiveJobDialogFragment.class);
        tap(taximeter.getView(), Localization.capitalizeEachWord(R.string.accept));
        // Accepting asks for confirmation in a separate dialog; once confirmed, the status button
        // must appear and Decline must be hidden.
        tap(dialogListing(Localization.capitalizedSentence(R.string.confirm)), Localization.capitalizedSentence(R.string.confirm));
        assertTrue("the status button is not shown", AppHost.idleUntil(() -> taximeter.getView().findViewById(R.id.statusButton).isShown()));
        assertFalse("Decline is still shown once accepted", taximeter.getView().findViewById(R.id.declineButton).isShown());
        laidOut(taximeter.getView());
    }

    @Test
    public void aJobOfferShowsTheJobItsOptionsAndTheTimeLeft() {
        // The offer is built from the booking JobManager already holds, so the test waits for it
        // to be loaded first.
        assertTrue(AppHost.idleUntil(() -> JobManager.getInstance().getAllocatedBookingWithID(501) != null));
        // Shows the offer dialog directly with the configured option set instead of waiting for
        // one to arrive.
        new SimpleJobNotificationDialog(main).show(JobManager.getInstance().getAllocatedBookingWithID(501), AppSettings.getInstance().CSDialogOptionsOP, 30, null);
        View offer = dialogListing(Localization.capitalizedSentence(R.string.new_job_received));
        AppHost.idleUntil(() -> offer.getHeight() > 0);
        // The progress bar must be both shown and laid out with height.
        assertTrue("the time left is not drawn", offer.findViewById(R.id.progressBar).isShown() && offer.findViewById(R.id.progressBar).getHeight() > 0);
        laidOut(offer);
    }

    @Test
    public void theWelcomeBackScreenLeadsBackToTheLoginForm() {
        LoginActivity welcome = AppHost.startLogin(); // the driver who just logged in is remembered, as by default
        // The welcome-back container is checked only once it has reached full opacity.
        AppHost.idleUntil(() -> welcome.self.welcomeBackContainer.getAlpha() == 1f);
        laidOut(welcome.self.welcomeBackContainer);
        assertTrue(welcome.self.welcomeBackButton.isShown() && welcome.self.welcomeBackButton.getText().length() > 0);
        welcome.self.welcomeBackButton.performClick();
        // Tapping the welcome-back button must swap in the login form with its login button.
        assertTrue("the login form is not shown", AppHost.idleUntil(() -> welcome.self.loginButton.isShown()));
    }
}
