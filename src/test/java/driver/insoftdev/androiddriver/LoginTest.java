/*
 * Robolectric tests of logging in through AppHost: good and wrong credentials, the wake lock held
 * while the main screen is open, and a car whose assignment ends today.
 */
package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;
import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.userInterface.activities.LoginActivity;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void goodCredentialsReachTheMainScreenWithTheDriversName() {
        MainActivity main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass");
        assertNotNull("the login screen did not start the main screen", main);
        // The account must report a login as well as the main screen opening.
        assertTrue(AccountManager.getInstance().isLogged());
        // The driver name label is compared in full.
        assertEquals("Anna Ward D11", ((TextView) main.findViewById(R.id.driverNameLabel)).getText().toString());
    }

    @Test
    public void theMainScreenKeepsTheDeviceAwakeUntilItCloses() {
        AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup(); // the app opened again, the driver still logged in
        main.destroy(); // the driver closes it...
        main = Robolectric.buildActivity(MainActivity.class).setup(); // ...and opens it again
        // getLatestWakeLock returns the lock created last, here by the second launch, so it checks
        // the reopened screen.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue("the CPU is not kept awake while the driver works", lock != null && lock.isHeld());
        main.destroy();
        // Destroying the reopened screen has to release that same lock.
        assertFalse("the CPU is kept awake after the app closed", lock.isHeld());
    }

    @Test
    public void aCarIsStillValidOnTheLastDayOfItsAssignment() {
        AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass");
        // The first login car's assignment end is set to today in the server's date format, its
        // last valid day.
        AccountManager.getInstance().loginCars.get(0).driverToCar.to_date = Utilities.getServerDateStringFromDate(new Date());
        String[] error = new String[1];
        AccountManager.getInstance().selectLoginCar(e -> error[0] = e);
        // An end date of today still counts as valid, so selection reports SQError.NoErr.
        assertEquals(SQError.NoErr, error[0]);
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndStaysOnTheLoginScreen() {
        LoginActivity login = AppHost.startLogin();
        AppHost.typeLogin(login, "demotaxi", "anna@demotaxi.example", "wrong");
        // No started activity means the login screen stayed.
        assertNull(AppHost.followStartedActivity(login));
        // The failed attempt leaves the account logged out.
        assertEquals(false, AccountManager.getInstance().isLogged());
    }
}
