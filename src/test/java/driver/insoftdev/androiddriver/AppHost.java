package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import driver.insoftdev.androiddriver.databinding.LoginLayoutBinding;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.managers.service.ApplicationService;
import driver.insoftdev.androiddriver.managers.service.SocketManager;
import driver.insoftdev.androiddriver.userInterface.activities.LoginActivity;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.backoffice.BackOffice;

/** The host's part of a run under Robolectric: the back-office stand-in, the main looper, starting screens, screenshots. */
public final class AppHost {
    public static final BackOffice backOffice;

    static {
        try {
            backOffice = BackOffice.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("driver.backoffice.url", backOffice.url());
        System.setProperty("driver.backoffice.socket", backOffice.socketUrl());
        System.setProperty("driver.outside.url", backOffice.url());
    }

    private AppHost() {}

    /** Runs the main looper, its clock in step with the real one, until the condition holds (the server answers on other threads). */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return condition.getAsBoolean();
    }

    /**
     * The login screen, with the back-office as seeded and the driver logged out: a session left by an earlier test
     * ends as a driver ends it.
     */
    public static LoginActivity startLogin() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on a device
        if (AccountManager.getInstance().isLogged()) {
            AccountManager.getInstance().logout();
            idleUntil(() -> !AccountManager.getInstance().isLogged());
        }
        try {
            // Robolectric drops an ended test's looper messages, so an address lookup it left in flight never answers:
            // the GPS manager (made once a screen has given the app its context) is told it ended, as the answer would have.
            if (AppSettings.getDefaultContext() != null) {
                java.lang.reflect.Field lookup = GPSManager.class.getDeclaredField("addressRequestOngoing");
                lookup.setAccessible(true);
                lookup.setBoolean(GPSManager.getInstance(), false);
            }
            backOffice.reset();
        } catch (java.io.IOException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        while (shadowOf(app).getNextStartedActivity() != null) ; // the screens an ended session asked for (the logout's login screen)
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        bindApplicationService(); // as on a device: after the login screen has given AppSettings its context
        return login;
    }

    /** Types the credentials into the login screen as a driver would and presses the login button. */
    public static void typeLogin(LoginActivity activity, String company, String username, String password) {
        LoginLayoutBinding self = activity.self;
        self.companyField.setText(company);
        self.usernameField.setText(username);
        self.passwordField.setText(password);
        self.loginButton.performClick();
    }

    /** Starts the activity the given one asked for, once it has asked; null when it never does. */
    public static Activity followStartedActivity(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (next[0] == null) return null;
        Class<? extends Activity> type = next[0].getComponent().getClassName().equals(MainActivity.class.getName()) ? MainActivity.class : LoginActivity.class;
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Android hands a bound service's binder to whoever binds it: Robolectric needs to be told which. */
    private static void bindApplicationService() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        ApplicationService service = Robolectric.buildService(ApplicationService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, ApplicationService.class), service.onBind(new Intent()));
    }

    /**
     * Logs in through the login screen and returns the main screen once it has settled: the driver, with no job in
     * progress, is made available (a test that ended before that answer came would leave the request pending).
     */
    public static MainActivity login(String company, String username, String password) {
        LoginActivity login = startLogin();
        typeLogin(login, company, username, password);
        Activity next = followStartedActivity(login);
        if (!(next instanceof MainActivity)) return null;
        idleUntil(() -> AccountManager.getInstance().isAvailable);
        return (MainActivity) next;
    }

    /**
     * The app's socket is static: a test closes the one it opened, as the service does when destroyed. Before the app has
     * a context nothing was opened, and its notification singletons, made then, would never hear the socket connect.
     */
    public static void closeSocket() {
        if (AppSettings.getDefaultContext() == null) return;
        new SocketManager().cleanup();
        idleUntil(() -> !SNotificationManager.getInstance().isConnected());
    }

    /** The view that shows exactly the text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        View found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = find(((ViewGroup) view).getChildAt(i), text);
        return found;
    }

    /** Taps the view showing the text (its list row or nearest clickable ancestor), scrolling a list down to it. */
    public static void tap(View root, String text) {
        assertTrue(text + " is not shown", idleUntil(() -> find(root, text) != null || root instanceof ListView && scroll((ListView) root)));
        click(find(root, text), text);
    }

    private static boolean scroll(ListView list) {
        list.setSelection(list.getFirstVisiblePosition() + 1);
        return false;
    }

    /** Clicks what a driver's tap on the view reaches: its list row or its nearest clickable ancestor. */
    public static void click(View view, String text) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getParent() instanceof AdapterView) {
                ((AdapterView<?>) v.getParent()).performItemClick(v, ((AdapterView<?>) v.getParent()).getPositionForView(v), 0);
                return;
            } else if (v.hasOnClickListeners() && v.performClick()) return;
        }
        fail(text + " is not clickable");
    }

    /** The windows shown: the showing dialogs', newest first, then the activity's. */
    public static List<View> windows(Activity activity) {
        List<View> windows = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).forEach(d -> windows.add(0, d.getWindow().getDecorView()));
        return windows;
    }

    public static String shownTexts(Activity activity) {
        return windows(activity).stream().map(w -> String.join("|", texts(w))).collect(Collectors.joining("|"));
    }

    /** Taps the text shown in the newest window that shows it (its list row or nearest clickable ancestor), as a driver would. */
    public static void tap(Activity activity, String text) {
        View[] view = new View[1];
        if (!idleUntil(() -> windows(activity).stream().anyMatch(w -> (view[0] = find(w, text)) != null))) fail(text + " is not shown in " + shownTexts(activity));
        click(view[0], text);
    }

    /** The newest shown dialog whose texts include the text. */
    public static View dialogShowing(String text) {
        View[] found = new View[1];
        assertTrue(text + " is not shown", idleUntil(() -> {
            List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
            Collections.reverse(shown);
            return shown.stream().filter(Dialog::isShowing).map(d -> d.getWindow().getDecorView()).anyMatch(d -> texts(found[0] = d).toString().contains(text));
        }));
        return found[0];
    }

    /** The texts a screen shows, in the order of its views. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Draws the activity's window into a PNG (Robolectric's native graphics). */
    public static void png(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
