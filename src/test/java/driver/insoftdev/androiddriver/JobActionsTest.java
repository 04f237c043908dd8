/*
 * Robolectric tests that each log a driver in through the login screen, take one job forward with
 * its buttons and menus, and then read the booking's parts or the back office's tables through
 * AppHost.backOffice. Most steps wait with AppHost.idleUntil, since each screen and server answer
 * comes after the tap that causes it. The socket is closed before and after every test, so none is
 * carried over into the next one.
 */
package driver.insoftdev.androiddriver;

import static driver.insoftdev.androiddriver.AppHost.find;
import static driver.insoftdev.androiddriver.AppHost.shownTexts;
import static driver.insoftdev.androiddriver.AppHost.tap;
import static driver.insoftdev.androiddriver.AppHost.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;

/** A job's actions, each from the login screen: driver earning, observation, payment request e-mail, parking expense, wallet payment. */
@RunWith(RobolectricTestRunner.class)
public class JobActionsTest {
    private MainActivity main;

    @Before
    public void closeLeftSocket() {
        // Any socket an earlier test left open is closed before this one starts.
        AppHost.closeSocket();
    }

    @After
    public void closeSocket() {
        AppHost.closeSocket();
    }

    /** Types into the entry of the newest window that has one. */
    private void type(String text) {
        EditText[] entry = new EditText[1];
        // A one-element array lets the lambda keep the entry it found; anyMatch stops at the first
        // window that has one.
        assertTrue(AppHost.idleUntil(() -> windows(main).stream().anyMatch(w -> (entry[0] = entry(w)) != null)));
        entry[0].setText(text);
    }

    private static EditText entry(View view) {
        // isShown skips entries that are hidden or sit in a hidden parent, so the first shown
        // EditText is returned, depth-first.
        EditText found = view instanceof EditText && view.isShown() ? (EditText) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = entry(((ViewGroup) view).getChildAt(i));
        return found;
    }

    private static ListView list(View view) {
        // The first ListView, depth-first, or null when there is none.
        ListView found = view instanceof ListView ? (ListView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = list(((ViewGroup) view).getChildAt(i));
        return found;
    }

    private void login(String user) {
        // The user name makes both the login name and the password, so "bob" logs in with
        // "bob-pass".
        assertNotNull("login failed", main = AppHost.login("demotaxi", user + "@demotaxi.example", user + "-pass"));
    }

    private void openJob(int id) {
        AppHost.tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        AppHost.tap(main.findViewById(R.id.listViewJobs), String.valueOf(id));
    }

    /** Moves the open job on with its status button and confirms. */
    private void advance(int label) {
        // Each status step asks for confirmation, so both taps belong together.
        tap(main, Localization.capitalizeEachWord(label));
        tap(main, Localization.capitalizedSentence(R.string.confirm));
    }

    /** Anna's job 502 on its live screen, with the live screen's "…" menu open. */
    private void liveScreenMenuOf502() {
        login("anna");
        openJob(502);
        // The stopwatch-labelled button opens the live screen; the wait lasts until its fragment
        // is added under its tag.
        tap(main, main.getString(R.string.fa_stopwatch_solid));
        assertTrue(AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("LiveJobDialogFragment") != null));
        // moreActionsButton opens the menu the tests below pick from.
        main.getSupportFragmentManager().findFragmentByTag("LiveJobDialogFragment").getView().findViewById(R.id.moreActionsButton).performClick();
    }

    private static JsonObject stored(int id, String part) {
        // A booking's stored JSON holds parts such as "Booking" and "Payment", each read as an
        // object.
        return AppHost.backOffice.booking(id).getAsJsonObject(part);
    }

    @Test
    public void theLiveScreensDriverEarningShowsTheBookingsEarnings() {
        liveScreenMenuOf502();
        tap(main, Localization.capitalizeEachWord(R.string.driver_earning));
        // The expected amount 11.2 is formatted by Utilities.formatPrice and searched with a
        // leading "|"; shownTexts is the failure message.
        assertTrue(shownTexts(main), AppHost.idleUntil(() -> shownTexts(main).contains("|" + Utilities.formatPrice(11.2))));
    }

    @Test
    public void anObservationTypedOnTheLiveScreenIsStoredOnTheBooking() {
        liveScreenMenuOf502();
        tap(main, Localization.capitalizeEachWord(R.string.observations));
        type("Ring at the side gate");
        tap(main, main.getString(R.string.confirm));
        assertTrue(AppHost.idleUntil(() -> stored(502, "Booking").has("observations")));
        assertEquals("Ring at the side gate", stored(502, "Booking").get("observations").getAsString());
    }

    @Test
    public void aJobPassedToTheBidsOnTheLiveScreenCanBeAcceptedAgainThere() {
        liveScreenMenuOf502(); // 502 is a bid job
        tap(main, Localization.capitalizeEachWord(R.string.pass_to_bid));
        // Passing to bids stores the booking as Unallocated, after which the live screen's status
        // button offers accept again.
        assertTrue(AppHost.idleUntil(() -> "Unallocated".equals(stored(502, "Booking").get("status").getAsString())));
        TextView status = main.getSupportFragmentManager().findFragmentByTag("LiveJobDialogFragment").getView().findViewById(R.id.statusButton);
        assertTrue(AppHost.idleUntil(() -> Localization.capitalizeEachWord(R.string.accept).contentEquals(status.getText())));
    }

    @Test
    public void aPaymentRequestForAPendingJobReachesTheBackOfficeAsAnEmail() {
        login("bob");
        openJob(507);
        advance(R.string.start_the_job);
        advance(R.string.driver_at_pickup);
        assertTrue(AppHost.idleUntil(() -> shownTexts(main).contains(Localization.capitalizeEachWord(R.string.passenger_on_board)))); // the job screen at the pickup
        tap(main, main.getString(R.string.fa_ellipsis_h_solid));
        // The first window must show its "more" title before its list is searched.
        assertTrue(AppHost.idleUntil(() -> find(windows(main).get(0), Localization.capitalizedSentence(R.string.more)) != null));
        AppHost.tap(list(windows(main).get(0)), Localization.capitalizeEachWord(R.string.request_payment)); // the menu's last row, scrolled to
        tap(main, Localization.capitalizedSentence(R.string.notify));
        assertTrue(AppHost.idleUntil(() -> !AppHost.backOffice.table("emails").isEmpty()));
        JsonObject email = AppHost.backOffice.table("emails").get(0);
        // get without getAsString gives the JSON text, so the numeric id prints as 507 and the to
        // object with its braces and quotes.
        assertEquals("payment_link_request 507 {\"hana@mail.example\":\"Hana Cole\"}", email.get("template_name").getAsString() + " " + email.get("id") + " " + email.get("to"));
    }

    @Test
    public void aParkingExpenseGivenAtTheFinishIsStoredForItsBookingWithItsReceipt() throws Exception {
        login("anna");
        openJob(506);
        advance(R.string.start_the_job);
        advance(R.string.driver_at_pickup);
        advance(R.string.passenger_on_board);
        tap(main, Localization.capitalizeEachWord(R.string.finish_the_job));
        // The button label is matched in upper case.
        tap(main, Localization.uppercaseString(R.string.select_file));
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        assertTrue("no file picker opened", AppHost.idleUntil(() -> (asked[0] = shadowOf(main).getNextStartedActivityForResult()) != null));
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "parking.jpg");
        // A 1234-byte receipt answers the picker with RESULT_OK before the amount is typed.
        Files.write(receipt.toPath(), new byte[1234]);
        shadowOf(main).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(receipt)));
        type("4.50");
        tap(main, Localization.capitalizedSentence(R.string.confirm));
        assertTrue(AppHost.idleUntil(() -> !AppHost.backOffice.table("compensations").isEmpty()));
        JsonObject compensation = AppHost.backOffice.table("compensations").get(0);
        // The typed 4.50 is stored negated, as -4.5, next to booking 506 and type parking; id and
        // value print in JSON form.
        assertEquals("506 parking -4.5", compensation.get("id_booking") + " " + compensation.get("type").getAsString() + " " + compensation.get("value"));
        // The receipt must also be stored as a document with a file for booking 506.
        assertTrue(AppHost.idleUntil(() -> AppHost.backOffice.table("documents").stream().anyMatch(d -> d.has("file") && d.get("id_booking").getAsInt() == 506)));
    }

    @Test
    public void finishingAWalletJobIsRefusedWhileTheWalletIsEmptyAndPaidOnceTheClientHasABalance() {
        login("bob");
        openJob(507);
        advance(R.string.start_the_job);
        advance(R.string.driver_at_pickup);
        advance(R.string.passenger_on_board);
        advance(R.string.finish_the_job);
        // Finishing is refused with the wallet at 0.00 against 16.00 due.
        assertTrue(shownTexts(main), AppHost.idleUntil(() -> shownTexts(main).contains("The client's wallet holds 0.00, not 16.00")));
        tap(main, Localization.capitalizedSentence(R.string.cancel));
        // After cancel the status stays POB and the payment is not Paid.
        assertEquals("POB", stored(507, "Booking").get("status").getAsString());
        assertFalse(stored(507, "Payment").get("payment_status").getAsString().equals("Paid"));

        // Client 307's wallet gets 20, which covers the 16.00 due.
        AppHost.backOffice.topUpClientWallet(307, 20);
        advance(R.string.finish_the_job);
        assertTrue(AppHost.idleUntil(() -> "Done".equals(stored(507, "Booking").get("status").getAsString())));
        assertEquals("Paid", stored(507, "Payment").get("payment_status").getAsString());
        // The wallet rows sum to 4.0, that is 20 topped up less 16 paid.
        assertEquals(4.0, AppHost.backOffice.table("clientWallets").stream().mapToDouble(row -> row.get("value").getAsDouble()).sum(), 1e-9);
    }
}
