package driver.insoftdev.androiddriver;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.userInterface.activities.LoginActivity;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;

/**
 * The README's start command: starts the app in its host here, Robolectric, with the back-office stand-in, shows the
 * launcher screen, logs in with -Dcompany -Dusername -Dpassword as a driver would, prints the texts of the screen it
 * reaches and writes a PNG of each screen to target/screens. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        File screens = new File("target/screens");
        LoginActivity login = AppHost.startLogin();
        AppHost.png(login, new File(screens, "1-login.png"));
        String company = System.getProperty("company"), username = System.getProperty("username");
        // Without -Dusername the run stops at the login screen, and only 1-login.png is written.
        if (username == null) {
            System.out.println("Login screen: " + AppHost.texts(login.getWindow().getDecorView()));
            return;
        }
        // A missing company or password is typed as an empty string.
        AppHost.typeLogin(login, company == null ? "" : company, username, System.getProperty("password", ""));
        android.app.Activity next = AppHost.followStartedActivity(login);
        // When no activity was started, as after a failed login, the login screen is the one
        // printed and captured.
        android.app.Activity shown = next == null ? login : next;
        long settled = System.currentTimeMillis() + 3000;
        // This is a fixed pause of about 3 s: the condition turns true only when the clock passes
        // the mark, and its result is ignored.
        AppHost.idleUntil(() -> System.currentTimeMillis() > settled);
        if (shown instanceof MainActivity)
            System.out.println("socket.io: " + (AppHost.idleUntil(() -> SNotificationManager.getInstance().isConnected()) ? "connected to " + AppHost.backOffice.socketUrl() : "not connected"));
        System.out.println((shown instanceof MainActivity ? "Main screen: " : "Login screen: ") + AppHost.texts(shown.getWindow().getDecorView()));
        AppHost.png(shown, new File(screens, shown instanceof MainActivity ? "2-main.png" : "2-login-failed.png"));
    }
}
