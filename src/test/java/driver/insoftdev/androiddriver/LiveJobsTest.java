/*
 * Checks what the app does once a driver is logged in and its socket.io link is up. The back
 * office that AppHost runs sends notifications that cancel jobs, log the app out or carry a
 * client's chat message, and it records in received what the app emitted. Each test closes the
 * static socket before and after it, so no connection carries over between tests. A card job is
 * finished twice through JobManager.updateBooking, first with the provider declining and then
 * paying. Calling the passenger is checked through the dial intent it starts.
 */
package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.stripe.standin.PaymentProviderStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.calling.CallingManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.userInterface.chat.ChatConversationDialogFragment;

/** Live jobs after login: socket.io notifications, chat, card payment, calling the passenger. */
@RunWith(RobolectricTestRunner.class)
public class LiveJobsTest {
    /**
     * Waits for the socket connection before the jobs, so notifications the test sends afterwards
     * can reach the app.
     */
    private static Booking_Obj loginAndWaitFor(int bookingId) {
        assertNotNull(AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"));
        assertTrue("socket.io never connected", AppHost.idleUntil(() -> SNotificationManager.getInstance().isConnected()));
        assertTrue(AppHost.idleUntil(() -> JobManager.getInstance().getAllocatedBookingWithID(bookingId) != null));
        return JobManager.getInstance().getAllocatedBookingWithID(bookingId);
    }

    /** The app's socket is static: each test opens its own connection and closes it, as the service does when destroyed. */
    @Before
    public void closeLeftSocket() {
        AppHost.closeSocket();
    }

    @After
    public void closeSocket() {
        AppHost.closeSocket();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * True once the back office has received an emit with this name whose args.message equals
     * message exactly.
     */
    private static boolean received(String name, String message) {
        return AppHost.backOffice.received.stream().anyMatch(n -> n.get("name").getAsString().equals(name)
                && n.getAsJsonObject("args").get("message").getAsString().equals(message));
    }

    @Test
    public void theAppGoesOnlineAndABookingCancelledByTheBackOfficeLeavesTheJobList() throws Exception {
        loginAndWaitFor(501);
        // Going online shows up as an emit of this name carrying the app's own session ID.
        assertTrue(AppHost.idleUntil(() -> received("dev_online_driver_to_car_21", AccountManager.sessionID)));
        AppHost.backOffice.notify("job_cancelled", json("{\"message\":\"cancelled\",\"params\":{\"Booking\":[501]}}"));
        // Cancellation removes 501 from the allocated list while the session stays logged in.
        assertTrue(AppHost.idleUntil(() -> JobManager.getInstance().getAllocatedBookingWithID(501) == null));
        assertTrue(AccountManager.getInstance().isLogged());
    }

    @Test
    public void theAppIgnoresItsOwnEchoesButAnotherDeviceOnlineWithItsCarLogsItOut() throws Exception {
        loginAndWaitFor(501);
        // This notification carries source driver 11, which the test treats as the app's own echo;
        // the next one has no source.
        AppHost.backOffice.notify("job_cancelled", json("{\"params\":{\"Booking\":[501]},\"source\":{\"type\":\"driver\",\"id\":11}}"));
        AppHost.backOffice.notify("job_cancelled", json("{\"params\":{\"Booking\":[502]}}"));
        // Waiting for 502 to leave relies on the two notifications being handled in the order
        // sent, so by then 501's has been seen and ignored.
        assertTrue(AppHost.idleUntil(() -> JobManager.getInstance().getAllocatedBookingWithID(502) == null));
        assertNotNull("the driver's own echoed notification was handled", JobManager.getInstance().getAllocatedBookingWithID(501));
        // The same online event with a message that isn't this session's ID logs the app out,
        // unlike the one checked in the first test.
        AppHost.backOffice.notify("dev_online_driver_to_car_21", json("{\"message\":\"another-session\"}"));
        assertTrue(AppHost.idleUntil(() -> !AccountManager.getInstance().isLogged()));
    }

    @Test
    public void aClientsMessageReachesTheChatAndTheDriversReplyReachesTheBackOffice() throws Exception {
        Booking_Obj booking = loginAndWaitFor(501);
        // The conversation is keyed by booking 501 and client 301, the source ID in the message
        // below; before lets the test count from whatever the history already holds.
        int before = SNotificationManager.getInstance().getConversation(501, 301).messages.size();
        ChatConversationDialogFragment chat = new ChatConversationDialogFragment();
        chat.show(booking, null);
        AppHost.backOffice.notify("client_message", json("{\"message\":\"Where are you?\",\"params\":{\"id_driver\":11,\"id_booking\":501},\"source\":{\"type\":\"client\",\"id\":301}}"));
        assertTrue(AppHost.idleUntil(() -> SNotificationManager.getInstance().getConversation(501, 301).messages.size() == before + 1));

        // Child 0 of the input row is taken as the text field and child 1 as the send button.
        ViewGroup input = chat.getView().findViewById(R.id.inputView);
        ((EditText) input.getChildAt(0)).setText("Two minutes away");
        input.getChildAt(1).performClick();
        assertTrue(AppHost.idleUntil(() -> received("driver_message", "Two minutes away")));
        // Two more than before: the client's message and the driver's reply.
        assertEquals(before + 2, SNotificationManager.getInstance().getConversation(501, 301).messages.size());
    }

    @Test
    public void finishingACardJobIsRefusedWhenTheProviderDeclinesAndRecordedWhenItPays() throws Exception {
        // copy() so the payment edits below change a separate object, not the one the job list
        // holds.
        Booking_Obj card = loginAndWaitFor(502).copy();
        // Enables a card payment method under the key stripe, which the booking then names as its
        // method.
        AppSettings.getInstance().readPaymentMethodsFromJson(new JSONObject("{\"paymentMethods\":{\"stripe\":{\"enabled\":1,\"name\":\"Card\",\"type\":\"card\",\"secretKey\":\"\",\"publishableKey\":\"\"}}}"));
        card.Booking.payment_method = "stripe";
        card.Payment.payment_status = "Preauthorized";
        card.Payment.order_id = "pi_502";
        // Sets the authorised amount equal to the fare total.
        card.BookingCharge.autorized_amount = card.BookingCharge.total_journey;

        // No callback is passed, so the failure is seen only through the dialog the app shows.
        JobManager.getInstance().updateBooking(card, "Done", null);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("Payment request failed"));
        JsonObject stored = AppHost.backOffice.booking(502);
        // The declined payment leaves the server's booking Confirmed, with no payment status
        // recorded.
        assertEquals("Confirmed", stored.getAsJsonObject("Booking").get("status").getAsString());
        assertFalse(stored.getAsJsonObject("Payment").has("payment_status"));

        // Tells the payment provider class that order pi_502 is paid; the finally block resets
        // this so later tests see the default again.
        PaymentProviderStandIn.setPaidOrderId("pi_502");
        try {
            JobManager.getInstance().updateBooking(card, "Done", null);
            // Success is checked on the server, since there is no callback to wait on.
            assertTrue(AppHost.idleUntil(() -> "Done".equals(AppHost.backOffice.booking(502).getAsJsonObject("Booking").get("status").getAsString())));
        } finally {
            PaymentProviderStandIn.setPaidOrderId(null);
        }
        assertEquals("Paid", AppHost.backOffice.booking(502).getAsJsonObject("Payment").get("payment_status").getAsString());
    }

    @Test
    public void callingThePassengerDialsTheirNumber() {
        CallingManager.callPassenger(loginAndWaitFor(501));
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // ACTION_DIAL opens the dialler with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+447700900301", dial.getDataString());
    }
}
