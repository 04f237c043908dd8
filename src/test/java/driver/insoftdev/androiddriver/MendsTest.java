/*
 * Each test starts from the login screen through AppHost and walks a screen or flow as a driver
 * would. It taps menu rows by their localized labels, waits with AppHost.idleUntil for fragments
 * and server answers, and reads shown texts, toasts and dialogs through Robolectric's shadows. The
 * helpers open the side menu, fetch ratings or the first done job, and collect digit typefaces.
 * The last test reads LeafletAppMap's source and the assets it loads instead of running the map.
 */
package driver.insoftdev.androiddriver;

import static driver.insoftdev.androiddriver.AppHost.find;
import static driver.insoftdev.androiddriver.AppHost.shownTexts;
import static driver.insoftdev.androiddriver.AppHost.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.github.mikephil.charting.charts.LineChart;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.account.LogoutReason;
import driver.insoftdev.androiddriver.managers.account.RatingContainer;
import driver.insoftdev.androiddriver.userInterface.activities.LoginActivity;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.dialogs.RegisterAccountDialog;
import driver.insoftdev.androiddriver.userInterface.earnings.EarningsListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.legacy.taximeter.DigiTextView;
import driver.insoftdev.androiddriver.userInterface.legacy.taximeter.TaximeterDialogFragment;
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Job;

/** Jobs of the account and of finished jobs, each from the login screen: registration, logout, reviews, rating a client, earnings, language, legacy taximeter, Leaflet map. */
@RunWith(RobolectricTestRunner.class)
public class MendsTest {
    /**
     * Opens the side menu and taps the row whose text is the label with each word capitalised.
     */
    private static void menu(MainActivity main, int label) {
        main.findViewById(R.id.leftTopBarButton).performClick();
        ListView list = main.findViewById(R.id.menuListView);
        // The condition is true once the label's row exists. Otherwise, while the list has rows
        // and isn't scrolled to its end, it posts a setSelection one row further, and the trailing
        // && false keeps it false so idling goes on. With rows 0 to 9 and rows 0 to 5 showing,
        // each pass moves the first visible row down by one until the label appears or row 9 is
        // visible. The idle result is ignored, so tap then either finds the row or doesn't.
        AppHost.idleUntil(() -> find(list, Localization.capitalizeEachWord(label)) != null || list.getChildCount() > 0 && list.getLastVisiblePosition() < list.getCount() - 1 && list.post(() -> list.setSelection(list.getFirstVisiblePosition() + 1)) && false);
        tap(main, Localization.capitalizeEachWord(label));
    }

    private static String toast() {
        // Empty when no toast has been shown, so contains checks on it simply fail rather than
        // throwing.
        return ShadowToast.getLatestToast() == null ? "" : AppHost.texts(ShadowToast.getLatestToast().getView()).toString();
    }

    private static MainActivity login(String user) {
        // The demo accounts follow one pattern: the address and the password are both built from
        // the user name.
        MainActivity main = AppHost.login("demotaxi", user + "@demotaxi.example", user + "-pass");
        assertNotNull("login failed", main);
        return main;
    }

    @Test
    public void theRegistrationFormOpensOnAFreshStartAndStaysOpen() {
        LoginActivity login = AppHost.startLogin();
        // The company is filled in before the register button is pressed.
        login.self.companyField.setText("demotaxi");
        RegisterAccountDialog[] form = new RegisterAccountDialog[1];
        // Catches the RegisterAccountDialog when its view is created; false means only this
        // activity's fragment manager is watched, not child managers.
        login.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager manager, Fragment fragment, View view, Bundle state) {
                if (fragment instanceof RegisterAccountDialog) form[0] = (RegisterAccountDialog) fragment;
            }
        }, false);
        login.self.registerButton.performClick();
        assertTrue("the form never opened", AppHost.idleUntil(() -> form[0] != null));
        // Waits until the form has loaded its car templates, then checks it is still added, so
        // loading them did not close it.
        assertTrue("the templates never came", AppHost.idleUntil(() -> form[0].getAvailableCarTemplates() != null));
        assertTrue("the form closed", form[0].isAdded());
    }

    @Test
    public void aPlainLogoutShowsNoMessageButALogoutWithAReasonShowsIt() {
        MainActivity main = login("anna");
        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main screen asked for on its start
        // Dialogs are counted now so that only those shown by the logout count.
        int before = ShadowDialog.getShownDialogs().size();
        menu(main, R.string.ui_logout);
        LoginActivity next = (LoginActivity) AppHost.followStartedActivity(main);
        // The new login screen's texts go into the message, so an unexpected dialog's content
        // shows on failure.
        assertEquals("a dialog was shown: " + shownTexts(next), before, ShadowDialog.getShownDialogs().size());

        main = login("anna");
        while (shadowOf(main).getNextStartedActivity() != null) ;
        // Logging out with a reason must carry its message onto the login screen that follows.
        AccountManager.getInstance().logoutWithReason(new LogoutReason(1, "Turn on location services"));
        next = (LoginActivity) AppHost.followStartedActivity(main);
        assertTrue(shownTexts(next), shownTexts(next).contains("Turn on location services"));
    }

    private static RatingContainer ratings() {
        // One-slot array filled by the callback; the test idles until a container arrives and
        // ignores any error.
        RatingContainer[] found = new RatingContainer[1];
        AccountManager.getInstance().getRatings((container, error) -> found[0] = container);
        assertTrue(AppHost.idleUntil(() -> found[0] != null));
        return found[0];
    }

    @Test
    public void theNextDriverOnTheDeviceSeesOnlyTheirOwnReviews() {
        login("anna");
        // Two reviews for the first driver and none for the second on the same device, so the
        // first driver's ratings are not kept across logins.
        assertEquals(2, ratings().ratings.size());
        login("bob");
        assertEquals(0, ratings().ratings.size());
    }

    /** A finished job, as job history lists it. */
    private static Booking_Obj finishedJob() {
        List<Job> done = new ArrayList<>();
        // Page 1 of job history; the first job found is returned, cast to Booking_Obj.
        JobManager.getInstance().fetchDoneJobs(1, (found, pages, page, status) -> done.addAll(found));
        assertTrue(AppHost.idleUntil(() -> !done.isEmpty()));
        return (Booking_Obj) done.get(0);
    }

    @Test
    public void rateTheClientInAFinishedJobsTaximeterReachesTheBackOffice() {
        MainActivity main = login("anna");
        // Shown on its own, as from job history, then found by its fragment tag once added.
        new LiveJobDialogFragment(finishedJob()).show();
        assertTrue(AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("LiveJobDialogFragment") != null));
        main.getSupportFragmentManager().findFragmentByTag("LiveJobDialogFragment").getView().findViewById(R.id.moreActionsButton).performClick();
        tap(main, Localization.capitalizeEachWord(R.string.rate_the_client));
        // Submits without choosing anything else in the rating form.
        tap(main, Localization.capitalizeEachWord(R.string.submit));
        String saved = Localization.capitalizedSentence(R.string.rating_saved); // the back-office's answer
        // The toast text is passed as the message, so a failure shows what the app last said.
        assertTrue(toast(), AppHost.idleUntil(() -> toast().contains(saved)));
    }

    @Test
    public void comparingTheCurrentWeekTakesThePreviousMondayToSunday() {
        MainActivity main = login("anna");
        menu(main, R.string.ui_job_history);
        tap(main, main.getString(R.string.fa_coins_solid));
        tap(main, Localization.capitalizeEachWord(R.string.compare_earnings));
        // Looked up by tag right after the taps, with no idling in between.
        EarningsListDialogFragment earnings = (EarningsListDialogFragment) main.getSupportFragmentManager().findFragmentByTag("EarningsListDialogFragment");
        earnings.self.earningsIntervalIcon.performClick();
        tap(main, Localization.capitalizeEachWord(R.string.current_week));
        LineChart chart = earnings.self.compareChart;
        // weekStart gives this week's Monday; weekEnd below gives its last day.
        Date monday = Utilities.weekStart(new Date());
        SimpleDateFormat day = new SimpleDateFormat("dd LLL");
        // The previous week runs from Monday minus 7 days to Monday minus 1 day, each formatted as
        // day and short standalone month; for a Monday on day 14 that is day 7 to day 13, followed
        // by ' : '.
        String previous = day.format(new Date(monday.getTime() - 7 * 86400000L)) + " - " + day.format(new Date(monday.getTime() - 86400000L)) + " : ";
        // Data set 1 is the previous week and data set 0 the current one; only the label prefix is
        // checked, since the totals follow the colon.
        assertTrue(AppHost.idleUntil(() -> chart.getData() != null && chart.getData().getDataSetByIndex(1).getLabel().startsWith(previous)));
        assertTrue(chart.getData().getDataSetByIndex(0).getLabel().startsWith(day.format(monday) + " - " + day.format(Utilities.weekEnd(monday)) + " : "));
    }

    @Test
    public void theChosenLanguageDatesTheScreensAfterTheNextLogin() {
        MainActivity first = login("anna");
        menu(first, R.string.ui_settings);
        // The idle result is ignored; the settings fragment is then read by its tag and must be
        // present.
        AppHost.idleUntil(() -> first.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment") != null);
        first.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment").getView().findViewById(R.id.cellContent2).performClick(); // the language row
        tap(first, Localization.capitalizeEachWord(R.string.french));
        // Logging in again after French was chosen; the date in the earnings title shows whether
        // the choice took effect.
        MainActivity main = login("anna");
        menu(main, R.string.ui_job_history);
        tap(main, main.getString(R.string.fa_coins_solid));
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("EarningsListDialogFragment") != null);
        // French short month then day; the title must start with this followed by a comma and a
        // space.
        String today = new SimpleDateFormat("MMM dd", Locale.FRENCH).format(new Date());
        EarningsListDialogFragment earnings = (EarningsListDialogFragment) main.getSupportFragmentManager().findFragmentByTag("EarningsListDialogFragment");
        assertTrue(earnings.self.titleLabel.getText().toString(), earnings.self.titleLabel.getText().toString().startsWith(today + ", "));
    }

    /** The typefaces of the digits the taximeter's DigiTextViews show. */
    private static List<Typeface> digitFaces(View view, boolean inDigits) {
        List<Typeface> faces = new ArrayList<>();
        if (inDigits && view instanceof TextView && ((TextView) view).getText().toString().matches("[\\d.:]+")) faces.add(((TextView) view).getTypeface());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            faces.addAll(digitFaces(((ViewGroup) view).getChildAt(i), inDigits || view instanceof DigiTextView));
        return faces;
    }

    @Test
    public void theLegacyTaximeterOfAFinishedJobDrawsItsDigits() throws Exception {
        MainActivity main = login("anna");
        Booking_Obj finished = finishedJob();
        TaximeterDialogFragment taximeter = new TaximeterDialogFragment(); // as a finished job's route icon opens it, with the route the app holds
        taximeter.attachedBooking = finished;
        // Set up as a finished job's route view: route only, a server booking, and the tracking
        // history the app holds for it.
        taximeter.routeOnly = true;
        taximeter.isServerBooking = true;
        taximeter.trackingHistory = LocalJobManager.getInstance().getBookingTrackingHistory(finished, true);
        taximeter.show();
        // Waits until the view exists and at least one digit sits inside a DigiTextView, so the
        // allMatch below can't pass on an empty list.
        assertTrue(AppHost.idleUntil(() -> taximeter.getView() != null && !digitFaces(taximeter.getView(), false).isEmpty()));
        Typeface digital = Typeface.createFromAsset(main.getAssets(), "fonts/DS-DIGIB.TTF");
        // Every digit found must use the digital font loaded from assets, compared with
        // Typeface.equals.
        assertTrue(digitFaces(taximeter.getView(), false).stream().allMatch(digital::equals));
    }

    /** Every function LeafletAppMap calls is defined by the page it loads, which loads the Leaflet files shipped beside it. */
    @Test
    public void theLeafletPageDefinesEveryFunctionTheAppCalls() throws Exception {
        // The path is relative to the working directory, which must be the module folder holding
        // src/main.
        String source = new String(Files.readAllBytes(Paths.get("src/main/java/driver/insoftdev/androiddriver/userInterface/map/LeafletAppMap.java")), StandardCharsets.UTF_8);
        // The first android_asset/ reference in the source names the page.
        Matcher page = Pattern.compile("android_asset/([\\w.-]+)").matcher(source);
        assertTrue(page.find());
        String html = asset(page.group(1));
        Matcher called = Pattern.compile("callJavaScriptFunction\\(\"(\\w+)\"").matcher(source);
        List<String> missing = new ArrayList<>();
        int count = 0;
        // Each name passed as a string literal to callJavaScriptFunction must appear in the page
        // as 'function name('; calls whose name is built some other way are not seen.
        for (; called.find(); count++) if (!html.contains("function " + called.group(1) + "(")) missing.add(called.group(1));
        // At least 13 calls must be found, so a regex that stops matching can't pass with an empty
        // missing list.
        assertTrue(count >= 13);
        assertEquals(List.of(), missing);
        // The page must also call back into the app through the wrapper object's jsCallback.
        assertTrue(html.contains("wrapper.jsCallback("));
        // Only src or href values made of word characters, dots and dashes match, so URLs and
        // paths with slashes are skipped and only files beside the page are checked; each must
        // open and be non-empty.
        Matcher files = Pattern.compile("(?:src|href)=\"([\\w.-]+)\"").matcher(html);
        while (files.find()) assertFalse(files.group(1), asset(files.group(1)).isEmpty());
    }

    private static String asset(String name) throws Exception {
        // AssetManager.open throws when the file is missing, which fails the test;
        // try-with-resources closes the stream.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
