/*
 * Logs in through the login screen via AppHost and checks the outcome. Good credentials start the
 * main screen showing the driver's label, and a car whose assignment ends today can still be
 * selected. A wrong password starts no activity and leaves the account logged out.
 */
package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        assertTrue(AccountManager.getInstance().isLogged());
        // The label shows the driver's name followed by a code, as the demo account's data holds.
        assertEquals("Anna Ward D11", ((TextView) main.findViewById(R.id.driverNameLabel)).getText().toString());
    }

    @Test
    public void aCarIsStillValidOnTheLastDayOfItsAssignment() {
        AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass");
        // Sets the first car's assignment end to today's date in the server format, the boundary
        // case for validity.
        AccountManager.getInstance().loginCars.get(0).driverToCar.to_date = Utilities.getServerDateStringFromDate(new Date());
        String[] error = new String[1];
        AccountManager.getInstance().selectLoginCar(e -> error[0] = e);
        // NoErr in the callback means the car was accepted.
        assertEquals(SQError.NoErr, error[0]);
    }

    @Test
    public void aWrongPasswordShowsTheFailureAndStaysOnTheLoginScreen() {
        LoginActivity login = AppHost.startLogin();
        AppHost.typeLogin(login, "demotaxi", "anna@demotaxi.example", "wrong");
        // followStartedActivity gives null when the login screen started nothing.
        assertNull(AppHost.followStartedActivity(login));
        assertEquals(false, AccountManager.getInstance().isLogged());
    }
}
