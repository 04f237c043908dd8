/*
 * Robolectric tests that log the seeded driver in and exercise the job screen, waiting-time
 * pricing, vouchers, card payment, private and posted jobs, shared offers, masked calls, socket.io
 * job offers and the problem report. Each test waits for the asynchronous result it needs, through
 * AppHost.idleUntil or dialogShowing, then compares the back-office's stored booking parts with
 * values worked out from the seeded prices. Socket-driven tests first wait for the notification
 * manager to connect, then have the back-office push an event that the app shows as a dialog. The
 * socket is closed before and after each test, so no test carries a connection into the next.
 */
package driver.insoftdev.androiddriver;

import static driver.insoftdev.androiddriver.AppHost.dialogShowing;
import static driver.insoftdev.androiddriver.AppHost.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import driver.insoftdev.androiddriver.broadcastReceivers.DeclineVoipCallReceiver;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.calling.CallingManager;
import driver.insoftdev.androiddriver.managers.jobManagers.JobManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.custom.AutocompleteInputView;
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView;
import driver.insoftdev.androiddriver.userInterface.dialogs.CreateBookingDialog;
import driver.insoftdev.androiddriver.userInterface.jobs.list.JobOffersDialogFragment;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;

/** Job offers, prices, vouchers, card details, private and shared jobs, calls and the company's notifications, against the back-office's seed. */
@RunWith(RobolectricTestRunner.class)
public class JobOffersAndPricingTest {
    /**
     * The shared job manager: tests read allocated and current bookings from it and drive some
     * status changes through it directly.
     */
    private final JobManager jobs = JobManager.getInstance();
    private MainActivity main;

    @Before
    public void closeLeftSocket() {
        // Closes any socket that an earlier test left open before this test logs in.
        AppHost.closeSocket();
    }

    @After
    public void closeSocket() {
        AppHost.closeSocket();
    }

    /**
     * Logs in and waits until the given booking is among the manager's allocated bookings, so
     * callers can rely on it being loaded.
     */
    private Booking_Obj loginAndWaitFor(int bookingId) {
        assertNotNull(main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass"));
        assertTrue(AppHost.idleUntil(() -> jobs.getAllocatedBookingWithID(bookingId) != null));
        return jobs.getAllocatedBookingWithID(bookingId);
    }

    private static JsonObject stored(int id, String part) {
        return AppHost.backOffice.booking(id).getAsJsonObject(part);
    }

    private <T extends DialogFragment> T shown(Class<T> type) {
        // Fragments are looked up with their class's simple name as the tag, so this only finds
        // fragments shown under that tag.
        Supplier<T> f = () -> type.cast(main.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
        // Also waits for the view, because a fragment can be attached before its view exists and
        // callers use getView at once.
        assertTrue(type.getSimpleName() + " was not shown", AppHost.idleUntil(() -> f.get() != null && f.get().getView() != null));
        return f.get();
    }

    private void menu(int label) {
        // Opens the side menu with the top bar button, then taps the label in the menu's list.
        main.findViewById(R.id.leftTopBarButton).performClick();
        tap(main.findViewById(R.id.menuListView), Localization.capitalizeEachWord(label));
    }

    /**
     * The new job form, opened from the private jobs menu's option and filled: the airport transfer service, the Saloon
     * car type (picked from a list that shows carTypeListed), Paddington to the Shard.
     */
    private View newJobForm(int option, String carTypeListed) {
        loginAndWaitFor(501);
        menu(R.string.private_jobs);
        // The option is tapped inside the dialog that shows it.
        tap(dialogShowing(Localization.capitalizeEachWord(option)), Localization.capitalizeEachWord(option));
        View form = shown(CreateBookingDialog.class).getView();
        ((TextInputView) form.findViewById(R.id.serviceInputView)).editText.performClick();
        // Clicking the input's edit text opens a picker dialog, and the row is tapped in that
        // dialog.
        tap(dialogShowing("Airport transfer"), "Airport transfer");
        ((TextInputView) form.findViewById(R.id.carTypeInputView)).editText.performClick();
        // The dialog is found by carTypeListed, but the row tapped is always Saloon.
        tap(dialogShowing(carTypeListed), "Saloon");
        for (int field : new int[] {R.id.pickupSelector, R.id.dropoffSelector}) {
            AutocompleteInputView address = form.findViewById(field);
            // Typing the query fills the field's suggestion list.
            address.inputField.editText.setText(field == R.id.pickupSelector ? "paddington" : "shard");
            ListView places = address.findViewById(R.id.listView);
            // Waits for exactly one suggestion and picks it, so the address comes from the list
            // rather than the typed text.
            assertTrue(AppHost.idleUntil(() -> places.getAdapter().getCount() == 1));
            places.performItemClick(null, 0, 0);
        }
        return form;
    }

    @Test
    public void theJobScreenShowsTheDistanceInMilesAndClosesWhenTheJobIsDeclined() {
        loginAndWaitFor(501);
        tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        tap(main.findViewById(R.id.listViewJobs), "501");
        JobDialogFragment job = shown(JobDialogFragment.class);
        // The job's distance must show in miles, as 21.4 mi.
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(job.getView()).toString().contains("21.4 mi")));
        tap(job.getView(), Localization.capitalizeEachWord(R.string.decline));
        // The decline only takes effect once it is confirmed in the dialog that follows.
        tap(dialogShowing(Localization.capitalizedSentence(R.string.confirm)), Localization.capitalizedSentence(R.string.confirm));
        assertTrue("the declined job's screen stayed open", AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("JobDialogFragment") == null));
        // A declined job goes back to Unallocated on the back-office.
        assertEquals("Unallocated", stored(501, "Booking").get("status").getAsString());
    }

    @Test
    public void finishingAJobWithWaitingTimeChargesItByTheSeededRule() {
        Booking_Obj b = loginAndWaitFor(501);
        String[] error = new String[1];
        // Moves booking 501 to DAP. The callback stores the value it gets, and the wait below
        // needs that value to be non-null and a current booking to exist before waiting time can
        // start.
        jobs.updateBooking(b, "DAP", e -> error[0] = e);
        assertTrue(AppHost.idleUntil(() -> error[0] != null && jobs.getCurrentBooking() != null));
        LocalJobManager local = LocalJobManager.getInstance();
        // Waiting time is started and its start is then pushed 300000 ms into the past, so
        // stopping it counts 5 minutes without a real wait.
        local.startWaitingTime(jobs.getCurrentBooking());
        local.getBookingTrackingHistory(jobs.getCurrentBooking(), true).waitingTimeTimestamp = new Date(System.currentTimeMillis() - 300000); // waited 5 minutes
        local.stopWaitingTime(jobs.getCurrentBooking());
        jobs.updateBooking(jobs.getCurrentBooking(), "Done", null);
        // the rule charges 0.50 a minute after 2 free minutes: 58.50 + 1.50
        tap(dialogShowing(Localization.capitalizedSentence(R.string.includes_extra_waiting_time)), Localization.capitalizedSentence(R.string.done));
        assertTrue(AppHost.idleUntil(() -> "Done".equals(stored(501, "Booking").get("status").getAsString())));
        // 5 minutes less the 2 free minutes leaves 3 charged minutes, and 3 × 0.50 = 1.50.
        assertEquals(1.5, stored(501, "BookingCharge").get("extra_waiting_time").getAsDouble(), 0);
        assertEquals(60.0, stored(501, "BookingCharge").get("total_journey").getAsDouble(), 0);
    }

    @Test
    public void aValidVoucherLowersTheFareAndAnUnknownOneIsRefused() {
        // attachVoucher opens the voucher dialog for the loaded booking, which is then taken as
        // the latest dialog shown.
        jobs.attachVoucher(loginAndWaitFor(501));
        Dialog voucher = ShadowDialog.getLatestDialog();
        TextView message = voucher.findViewById(R.id.descriptionLabel);
        ((EditText) voucher.findViewById(R.id.editText)).setText("NOSUCHCODE");
        voucher.findViewById(R.id.confirmButton).performClick();
        assertTrue(AppHost.idleUntil(() -> Localization.capitalizedSentence(R.string.invalid_voucher_code).contentEquals(message.getText())));
        ((EditText) voucher.findViewById(R.id.editText)).setText("SAVE10");
        voucher.findViewById(R.id.confirmButton).performClick();
        assertTrue(AppHost.idleUntil(() -> stored(501, "BookingCharge").get("total_journey").getAsDouble() == 52.65)); // 10% off 58.50
        // The stored discount is 58.50 × 0.10 = 5.85, and the total above already has it
        // subtracted.
        assertEquals(5.85, stored(501, "BookingCharge").get("voucher_discount").getAsDouble(), 0);
    }

    @Test
    public void aCardJobReachesThePaymentProviderWithTheClientsCardAndIsDeclined() throws Exception {
        Booking_Obj card = loginAndWaitFor(501).copy();
        // Registers a card payment method under the key stripe, so that a booking using that
        // method takes the card payment path when it is finished.
        AppSettings.getInstance().readPaymentMethodsFromJson(new JSONObject("{\"paymentMethods\":{\"stripe\":{\"enabled\":1,\"name\":\"Card\",\"type\":\"card\",\"secretKey\":\"\",\"publishableKey\":\"\"}}}"));
        card.Booking.payment_method = "stripe";
        jobs.updateBooking(card, "Done", null);
        // dialogShowing waits for the failure dialog; the failed payment must leave the stored
        // booking Allocated.
        dialogShowing(Localization.capitalizedSentence(R.string.payment_request_failed)); // after the card's details were read
        assertEquals("Allocated", stored(501, "Booking").get("status").getAsString());
    }

    @Test
    public void aPrivateJobIsCreatedWithAServiceTwoAddressesAndAPrice() {
        View form = newJobForm(R.string.private_job, "DT21 ANA");
        // 6.3 km as the crow flies: 5.00 for the first 3 miles, 2.00 a mile after
        assertTrue(AppHost.idleUntil(() -> ((TextView) form.findViewById(R.id.priceValueLabel)).getText().toString().startsWith("£6.80")));
        form.findViewById(R.id.confirmButton).performClick();
        JsonObject[] created = new JsonObject[1];
        // The created booking is the row whose Booking part has id_service. The assignment inside
        // anyMatch keeps that row, and its != null test is always true, so it never stops a match.
        assertTrue(AppHost.idleUntil(() -> AppHost.backOffice.table("bookings").stream().anyMatch(r -> r.getAsJsonObject("Booking").has("id_service") && (created[0] = r) != null)));
        JsonObject booking = created[0].getAsJsonObject("Booking");
        // Service 61, car 21 and both full addresses picked from the suggestions must reach the
        // back-office as chosen.
        assertEquals(List.of(61, 21, "W2 1HQ, Paddington Station, Praed Street, London", "SE1 9SG, The Shard, 32 London Bridge Street, London"), List.of(booking.get("id_service").getAsInt(),
                booking.get("id_driver_to_car").getAsInt(), booking.get("pickup_address").getAsString(), booking.get("dropoff_address").getAsString()));
        // The stored total must match the 6.80 shown on the form.
        assertEquals(6.8, created[0].getAsJsonObject("BookingCharge").get("total_journey").getAsDouble(), 0);
    }

    @Test
    public void aJobPostedForAnotherDriverIsSaidToBePosted() {
        // The same form, opened through the option for another driver, where the car type list
        // shows Saloon.
        View form = newJobForm(R.string.call_another_driver, "Saloon");
        form.findViewById(R.id.confirmButton).performClick();
        View posted = dialogShowing(Localization.capitalizedSentence(R.string.booking_successfully_posted));
        // The success dialog must not also carry the failed title.
        assertFalse("a posted job was titled as failed", AppHost.texts(posted).contains(Localization.capitalizeEachWord(R.string.failed)));
    }

    @Test
    public void aSharedBookingIsListedAndAccepted() {
        loginAndWaitFor(501);
        // Shared offers are listed in the job offers dialog; 701 is tapped by its id text and then
        // accepted from its job screen.
        menu(R.string.job_offers);
        View offers = shown(JobOffersDialogFragment.class).getView();
        tap(offers, "701");
        tap(shown(JobDialogFragment.class).getView(), Localization.capitalizeEachWord(R.string.accept));
        // The acceptance is awaited locally before the back-office parts are read.
        assertTrue(AppHost.idleUntil(() -> jobs.getAllocatedBookingWithID(701) != null));
        // Accepting must allocate the booking to car 21 and mark its share as accepted.
        assertEquals(List.of("Allocated", 21, "accepted"), List.of(stored(701, "Booking").get("status").getAsString(),
                stored(701, "Booking").get("id_driver_to_car").getAsInt(), stored(701, "ShareDetails").get("shared_status").getAsString()));
    }

    @Test
    public void aMaskedCallAndADeclinedCallReachTheBackOffice() {
        Booking_Obj b = loginAndWaitFor(501);
        // With masking on, calling the passenger goes through the back-office rather than to the
        // passenger's own number.
        AppSettings.getInstance().CSEnableTwilio = true; // as for a company that masks its passengers' numbers
        CallingManager.callPassenger(b);
        tap(dialogShowing(Localization.capitalizeEachWord(R.string.call)), Localization.capitalizeEachWord(R.string.call));
        Intent[] dial = new Intent[1];
        // Waits until the application starts an ACTION_DIAL activity; each poll takes the next
        // started activity, so any other activities are skipped.
        assertTrue(AppHost.idleUntil(() -> (dial[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null && Intent.ACTION_DIAL.equals(dial[0].getAction())));
        assertEquals("tel:+442070000001", dial[0].getDataString()); // the company's line, not the passenger's number
        // The back-office records the masked call with the driver's and the client's numbers.
        JsonObject call = AppHost.backOffice.table("maskedCalls").get(0);
        assertEquals(List.of("+447700900011", "+447700900301"), List.of(call.get("driver").getAsString(), call.get("client").getAsString()));

        // Runs the decline receiver directly, with the client, driver and booking ids as extras.
        new DeclineVoipCallReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent().putExtra("id_client", 301).putExtra("id_driver", 11).putExtra("id_booking", 501));
        assertTrue(AppHost.idleUntil(() -> !AppHost.backOffice.table("pushes").isEmpty()));
        JsonObject push = AppHost.backOffice.table("pushes").get(0);
        assertEquals(NotificationTemplate.OutgoingCallDeclined, push.getAsJsonObject("data").get("name").getAsString());
        // The push goes to client 301, the id_client given to the receiver.
        assertEquals(301, push.getAsJsonArray("receivers").get(0).getAsJsonObject().get("id").getAsInt());
    }

    /** The dispatcher sends anna's 501 to her car over socket.io: the offer dialog that shows it. */
    private View jobSent501() throws Exception {
        loginAndWaitFor(501);
        // The dispatcher's event travels over socket.io, so the test waits for the connection
        // before sending it.
        assertTrue("socket.io never connected", AppHost.idleUntil(() -> SNotificationManager.getInstance().isConnected()));
        // The pickup time is read from the stored booking so that the event matches the seeded
        // job.
        String pickup = stored(501, "Booking").get("pickup_time").getAsString();
        // The send_job params carry the booking as an array of its id, the car id and the pickup
        // time.
        AppHost.backOffice.notify("send_job", JsonParser.parseString("{\"message\":\"Job 501 was sent to you\",\"params\":{\"Booking\":[501,21,\"" + pickup + "\"]}}").getAsJsonObject());
        return dialogShowing("King's Cross Station");
    }

    @Test
    public void aJobSentByTheDispatcherShowsItsOfferAndTheSosReachesTheBackOffice() throws Exception {
        jobSent501();
        menu(R.string.SOS);
        // The SOS must reach the back-office as a driver_sos event whose message names the driver.
        assertTrue(AppHost.idleUntil(() -> AppHost.backOffice.received.stream().anyMatch(n -> n.get("name").getAsString().equals("driver_sos")
                && n.getAsJsonObject("args").get("message").getAsString().equals("SOS from Anna Ward"))));
    }

    /** The automatic dispatch offers 504 to anna's car, as the back-office sends it: the booking, its queue of cars, the time to accept. */
    private void offer504() throws Exception {
        loginAndWaitFor(501);
        assertTrue("socket.io never connected", AppHost.idleUntil(() -> SNotificationManager.getInstance().isConnected()));
        // The offer sets acceptJobTimeout to 60 and a queue that holds only car 21.
        JsonObject params = JsonParser.parseString("{\"AdRule\":{\"acceptJobTimeout\":60},\"DriverToCar\":[{\"id_driver_to_car\":21}]}").getAsJsonObject();
        // The whole stored Booking part of 504 is sent inside the params.
        params.add("Booking", stored(504, "Booking"));
        JsonObject offer = JsonParser.parseString("{\"message\":\"Job 504 is offered to you\"}").getAsJsonObject();
        offer.add("params", params);
        AppHost.backOffice.notify("send_job_ad", offer);
    }

    @Test
    public void anAutomaticOfferAcceptedIsConfirmedOnTheDriversCarAndListed() throws Exception {
        offer504();
        // The offer dialog is found by its automatic dispatch title and accepted through its
        // ACCEPT button text.
        tap(dialogShowing(Localization.capitalizeEachWord(R.string.automatic_dispatch_job)), "ACCEPT");
        assertTrue(AppHost.idleUntil(() -> "Confirmed".equals(stored(504, "Booking").get("status").getAsString())));
        // Acceptance must confirm the booking on car 21, after which the booking can be opened
        // from the upcoming jobs list.
        assertEquals(21, stored(504, "Booking").get("id_driver_to_car").getAsInt());
        tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        tap(main.findViewById(R.id.listViewJobs), "504");
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(shown(JobDialogFragment.class).getView()).toString().contains("Tower of London")));
    }

    @Test
    public void anAutomaticOfferDeclinedStaysUnallocatedAndTheDeclineReachesTheBackOffice() throws Exception {
        offer504();
        // updated_at is saved so that the wait below can tell when the decline has been written.
        String before = stored(504, "Booking").get("updated_at").getAsString();
        tap(dialogShowing(Localization.capitalizeEachWord(R.string.automatic_dispatch_job)), "DECLINE");
        assertTrue(AppHost.idleUntil(() -> !before.equals(stored(504, "Booking").get("updated_at").getAsString())));
        // After the decline the booking is unallocated with no car, and the manager holds no
        // allocated copy of it.
        assertEquals("Unallocated", stored(504, "Booking").get("status").getAsString());
        assertTrue(stored(504, "Booking").get("id_driver_to_car").isJsonNull());
        assertNull(jobs.getAllocatedBookingWithID(504));
    }

    @Test
    public void anOperatorsJobAcceptedFromItsDialogIsConfirmed() throws Exception {
        // Accepting from the dialog must confirm 501 both in the manager and on the back-office.
        tap(jobSent501(), "ACCEPT");
        assertTrue(AppHost.idleUntil(() -> "Confirmed".equals(jobs.getAllocatedBookingWithID(501).Booking.status)));
        assertEquals("Confirmed", stored(501, "Booking").get("status").getAsString());
    }

    @Test
    public void theProblemReportOpensAMailToTheCompanysAddress() {
        loginAndWaitFor(501);
        menu(R.string.ui_other);
        // The report entry is in the other menu's dialog; a notice containing 'Please avoid'
        // follows it and is dismissed with OK.
        tap(dialogShowing(Localization.capitalizedSentence(R.string.report_tehnical_problem)), Localization.capitalizedSentence(R.string.report_tehnical_problem));
        tap(dialogShowing("Please avoid"), Localization.capitalizeEachWord(R.string.ok));
        // The mail is started as a chooser whose EXTRA_INTENT holds the e-mail intent, and that
        // intent's EXTRA_EMAIL must hold only the company's support address.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertNotNull("no mail was opened", chooser);
        assertArrayEquals(new String[] {"support@demotaxi.example"}, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
