package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import java.util.function.Supplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.earnings.EarningsListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.jobs.list.JobListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;
import driver.insoftdev.androiddriver.userInterface.plotZones.PlotZonesDialogFragment;
import driver.insoftdev.androiddriver.userInterface.profile.*;
import driver.insoftdev.androiddriver.userInterface.profile.documents.*;
import driver.insoftdev.androiddriver.userInterface.schedule.ScheduleListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.taximeter.LiveJobDialogFragment;

/** Every screen a driver opens from the main screen inflates, fills and shows. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private MainActivity main;

    @Before
    public void logIn() { main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"); }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = find(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /** Taps the view showing the text (its list row or nearest clickable ancestor), scrolling a list down to it. */
    private static void tap(View root, String text) {
        assertTrue(text + " is not shown", AppHost.idleUntil(() -> find(root, text) != null
                || root instanceof ListView && scroll((ListView) root)));
        for (View v = find(root, text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                ((AdapterView<?>) v.getParent()).performItemClick(v, ((AdapterView<?>) v.getParent()).getPositionForView(v), 0);
                return;
            } else if (v.hasOnClickListeners() && v.performClick()) return;
        }
        fail(text + " is not clickable");
    }

    private static boolean scroll(ListView list) {
        list.setSelection(list.getFirstVisiblePosition() + 1);
        return false;
    }

    /** The screen once shown and laid out, checked to show something. */
    private <T extends DialogFragment> T shown(Class<T> type) {
        Supplier<T> f = () -> type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
        assertTrue(type.getSimpleName() + " was not shown", AppHost.idleUntil(() -> f.get() != null && f.get().getView() != null && f.get().getView().getWidth() > 0));
        assertFalse(type.getSimpleName() + " shows nothing", AppHost.texts(f.get().getView()).isEmpty());
        return f.get();
    }

    private void close(DialogFragment fragment) {
        fragment.dismissAllowingStateLoss();
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(fragment.getClass().getSimpleName()) == null);
    }

    private void menu(int label) {
        main.findViewById(R.id.leftTopBarButton).performClick();
        tap(main.findViewById(R.id.menuListView), Localization.capitalizeEachWord(label));
    }

    @Test
    public void theMainMenuScreensOpen() {
        AppSettings.getInstance().CSEnableScheduler = true; // as for a company that asks its drivers for schedules
        menu(R.string.ui_my_profile);
        ProfileDialogFragment profile = shown(ProfileDialogFragment.class);
        tap(profile.getView(), main.getString(R.string.fa_star_solid));
        close(shown(ReviewListDialogFragment.class));
        tap(profile.getView(), main.getString(R.string.fa_calendar_alt_solid));
        close(shown(ScheduleListDialogFragment.class));
        close(profile);
        menu(R.string.documents);
        close(shown(DocumentsDialogFragment.class));
        menu(R.string.ui_job_history);
        JobListDialogFragment history = shown(JobListDialogFragment.class);
        tap(history.getView(), main.getString(R.string.fa_coins_solid));
        close(shown(EarningsListDialogFragment.class));
        close(history);
        menu(R.string.ui_settings);
        close(shown(SettingsDialogFragment.class));
    }

    @Test
    public void theOtherOptionsAndTheZonesOpen() {
        AppSettings.getInstance().CSEnableDefectReport = true; // as for a company that takes defect reports
        menu(R.string.ui_other);
        View[] options = new View[1];
        assertTrue("the options are not listed", AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).map(d -> d.getWindow().getDecorView())
                .anyMatch(d -> find(options[0] = d, Localization.capitalizedSentence(R.string.report_tehnical_problem)) != null)));
        tap(options[0], Localization.capitalizedSentence(R.string.defect_report));
        close(shown(DefectReportDialogFragment.class));
        main.findViewById(R.id.gpsContainer).performClick();
        close(shown(PlotZonesDialogFragment.class));
    }

    @Test
    public void theJobAndItsTaximeterOpenFromTheJobList() {
        tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        tap(main.findViewById(R.id.listViewJobs), "501");
        tap(shown(JobDialogFragment.class).getView(), main.getString(R.string.fa_stopwatch_solid));
        shown(LiveJobDialogFragment.class);
    }
}
