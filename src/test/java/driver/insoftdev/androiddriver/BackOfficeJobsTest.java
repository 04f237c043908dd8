/*
 * Robolectric tests that work the real screens by finding views through their shown text and
 * tapping them, then read what reached the back office through AppHost.backOffice tables. Nearly
 * every step waits with AppHost.idleUntil, because screens, dialogs and server answers come after
 * the tap that caused them. The search helpers walk view trees depth-first, dialogWith looks only
 * inside dialogs still showing, and pick answers the screen's file request with a zero-filled file
 * whose size the stored row must repeat. Every test except the registration one starts with logIn,
 * which sets main.
 */
package driver.insoftdev.androiddriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import com.google.gson.JsonObject;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;
import java.util.function.Supplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import driver.insoftdev.androiddriver.databinding.RegisterDriverLayoutBinding;
import driver.insoftdev.androiddriver.managers.EncryptionManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.userInterface.activities.LoginActivity;
import driver.insoftdev.androiddriver.userInterface.activities.MainActivity;
import driver.insoftdev.androiddriver.userInterface.custom.TextInputView;
import driver.insoftdev.androiddriver.userInterface.dialogs.RegisterAccountDialog;
import driver.insoftdev.androiddriver.userInterface.jobs.single.JobDialogFragment;
import driver.insoftdev.androiddriver.userInterface.profile.ProfileDialogFragment;
import driver.insoftdev.androiddriver.userInterface.profile.TopupHistoryDialogFragment;
import driver.insoftdev.androiddriver.userInterface.profile.documents.DocumentsDialogFragment;
import driver.insoftdev.androiddriver.userInterface.schedule.ScheduleListDialogFragment;
import driver.insoftdev.androiddriver.userInterface.schedule.ScheduleListView;

/** What a driver does with the back-office from the login screen and the main menu: registration, documents, uploads, top-up, shifts, schedules. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeJobsTest {
    /**
     * Set only by logIn; menu and the tests that use it need a login first.
     */
    private MainActivity main;

    /**
     * Depth-first, pre-order search returning the first view of the type whose text equals the
     * given text, or any view of the type when text is null; a view that is not a TextView never
     * matches a non-null text. For example find(dialog, EditText.class, null) gives the first
     * EditText in child order.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || view instanceof TextView && text.contentEquals(((TextView) view).getText()))) return type.cast(view);
        T found = null;
        // The loop stops at the first hit, and a leaf runs it zero times.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) found = find(((ViewGroup) view).getChildAt(i), type, text);
        return found;
    }

    /** Taps the view showing the text (its list row or nearest clickable ancestor). */
    private static void tap(View root, String text) {
        assertTrue(text + " is not shown", AppHost.idleUntil(() -> find(root, TextView.class, text) != null));
        AppHost.click(find(root, TextView.class, text), text);
    }

    /** The window of the showing dialog that shows the text. */
    private static View dialogWith(String text) {
        // A one-element array lets the lambda hand back the decor view; it is set before each
        // search and anyMatch stops at the first hit, so after success it holds the matching
        // window.
        View[] window = new View[1];
        // isShowing drops dialogs that were shown earlier and have closed since.
        assertTrue(text + " is not shown in a dialog", AppHost.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .map(d -> d.getWindow().getDecorView()).anyMatch(d -> find(window[0] = d, TextView.class, text) != null)));
        return window[0];
    }

    /** Types into the dialog offering the button, then taps the button. */
    private static void typeInDialog(String button, String text) {
        View dialog = dialogWith(button);
        // Only the first EditText in the dialog gets the text.
        find(dialog, EditText.class, null).setText(text);
        tap(dialog, button);
    }

    private static <T extends DialogFragment> T shown(FragmentActivity activity, Class<T> type) {
        // The fragment is looked up by its simple class name as tag, so only one added under that
        // tag is found.
        Supplier<T> f = () -> type.cast(activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName()));
        // The wait lasts until the fragment's view has been laid out with a width above zero, so
        // later taps hit a measured view.
        assertTrue(type.getSimpleName() + " was not shown", AppHost.idleUntil(() -> f.get() != null && f.get().getView() != null && f.get().getView().getWidth() > 0));
        return f.get();
    }

    private static boolean showsAll(View view, String... texts) {
        // Order and any further texts on screen do not matter.
        return AppHost.idleUntil(() -> AppHost.texts(view).containsAll(java.util.Arrays.asList(texts)));
    }

    private void logIn() { assertNotNull("login failed", main = AppHost.login("demotaxi", "anna@demotaxi.example", "anna-pass")); }

    private void menu(int label) {
        // The top-left bar button opens the menu list before its row, labelled with each word
        // capitalised, is tapped.
        main.findViewById(R.id.leftTopBarButton).performClick();
        tap(main.findViewById(R.id.menuListView), Localization.capitalizeEachWord(label));
    }

    /** Answers the file picker the screen opened with a file of the given size. */
    private static void pick(Activity activity, String name, int size) throws Exception {
        // getNextStartedActivityForResult takes the request off the queue, so each pick answers
        // one request.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        assertTrue("no file picker opened", AppHost.idleUntil(() -> (asked[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Only the length counts: new byte[size] writes size zero bytes, so pick(main,
        // "licence.pdf", 2345) leaves a 2345-byte file whose size the stored row must show.
        Files.write(file.toPath(), new byte[size]);
        // The result answers the same intent with RESULT_OK and the file's URI as data.
        shadowOf(activity).receiveResult(asked[0].intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static JsonObject last(String table) {
        // The newest row is the last one; an empty table makes get throw, failing the test.
        List<JsonObject> rows = AppHost.backOffice.table(table);
        return rows.get(rows.size() - 1);
    }

    /** Focuses a picker field, which lists its choices, and taps the choice. */
    private static void choose(TextInputView field, String choice) {
        assertTrue(AppHost.idleUntil(() -> field.getVisibility() == View.VISIBLE));
        // The focus listener is called directly with hasFocus true, so no real focus change is
        // needed to open the choice list.
        field.editText.getOnFocusChangeListener().onFocusChange(field.editText, true);
        tap(dialogWith(choice), choice);
    }

    @Test
    public void aNewDriverRegistersWithACarAndLogsIn() {
        LoginActivity login = AppHost.startLogin();
        login.self.companyField.setText("demotaxi");
        login.self.registerButton.performClick();
        RegisterAccountDialog register = shown(login, RegisterAccountDialog.class);
        RegisterDriverLayoutBinding form = register.self;
        form.firstNameFiend.editText.setText("Cleo");
        form.lastNameField.editText.setText("Marsh");
        form.emailField.editText.setText("cleo@mail.example");
        form.addressField.editText.setText("3 Canal Walk, London");
        form.postCodeField.editText.setText("N7 7CC");
        form.birthDateField.editText.setText("12 May 1990");
        form.nationalityField.editText.setText("Irish");
        choose(form.contractField, Localization.capitalizeEachWord(R.string.partner));
        choose(form.contractorField, "Northside Cars Ltd");
        choose(form.accountTypeField, "Private hire driver");
        assertTrue(AppHost.idleUntil(() -> register.getAvailableCarTemplates() != null)); // the form asks for them after the driver templates
        choose(form.carTemplateField, "Private hire vehicle");
        choose(form.carTypeField, "Saloon");
        form.carModelField.editText.setText("Kia Niro");
        form.carColorField.editText.setText("Blue");
        form.carRegNumberField.editText.setText("DT24 CLO");
        form.passwordField.editText.setText("cleo-pass");
        form.retypePasswordField.editText.setText("cleo-pass");

        form.registerButton.performClick(); // the phone number is still empty: refused on the form, nothing sent
        assertNotNull(form.phoneNumberField.editText.getError());

        form.phoneNumberField.editText.setText("+447700900077");
        form.registerButton.performClick();
        tap(dialogWith(Localization.capitalizeEachWord(R.string.account_registered)), Localization.capitalizeEachWord(R.string.ok));
        JsonObject driver = last("drivers");
        // Five fields of the newest driver row are joined with spaces, so one comparison checks
        // the typed names and phone plus contractor 61 and driver template 1, and a mismatch shows
        // them all.
        assertEquals("Cleo Marsh +447700900077 61 1", driver.get("first_name").getAsString() + " " + driver.get("last_name").getAsString() + " "
                + driver.get("mobile_number").getAsString() + " " + driver.get("id_contractor").getAsString() + " " + driver.get("id_driver_template").getAsString());
        // The username is read back from the login field after registration rather than typed, and
        // the new password is used.
        AppHost.typeLogin(login, "demotaxi", login.self.usernameField.getText().toString(), "cleo-pass");
        assertTrue(AppHost.followStartedActivity(login) instanceof MainActivity);
        // Model and registration typed on the form come back on the logged-in account's car.
        assertEquals("Kia Niro DT24 CLO", AccountManager.getInstance().driver_2.car.model + " " + AccountManager.getInstance().driver_2.car.reg_number);
    }

    @Test
    public void theDocumentTabsListTheirTemplatesWithValuesAndTheInvoices() {
        logIn();
        menu(R.string.documents);
        View documents = shown(main, DocumentsDialogFragment.class).getView();
        // The screen's texts are the failure message, so a failed wait shows what was on screen.
        assertTrue(AppHost.texts(documents).toString(), showsAll(documents, "Driving licence", "WARD8504125AW9", "Badge", "PH-20311"));
        tap(documents, Localization.capitalizeEachWord(R.string.car));
        tap(documents, Localization.capitalizeEachWord(R.string.view_documents));
        assertTrue(AppHost.texts(documents).toString(), showsAll(documents, "Insurance", "POL-553120"));
        // The button whose text is the fa_ellipsis_h_solid string opens a menu dialog that holds
        // the invoices row.
        tap(documents, main.getString(R.string.fa_ellipsis_h_solid));
        tap(dialogWith(Localization.capitalizeEachWord(R.string.invoices)), Localization.capitalizeEachWord(R.string.invoices));
        assertTrue(AppHost.texts(documents).toString(), showsAll(documents, "INV-2024-0042"));
    }

    @Test
    public void aDocumentAndAProfilePictureUploadAndAreListedBack() throws Exception {
        logIn();
        menu(R.string.documents);
        DocumentsDialogFragment fragment = shown(main, DocumentsDialogFragment.class);
        View documents = fragment.getView();
        String notDefined = Localization.capitalizeEachWord(R.string.not_defined);
        assertTrue(showsAll(documents, notDefined)); // the licence scan
        tap(documents, Localization.capitalizeEachWord(R.string.edit));
        tap(dialogWith(Localization.capitalizedSentence(R.string.ok)), Localization.capitalizedSentence(R.string.ok)); // the required fields' warning
        tap(documents, Localization.capitalizeEachWord(R.string.select_file));
        pick(main, "licence.pdf", 2345);
        typeInDialog(Localization.capitalizedSentence(R.string.ok), "Licence, both sides");
        tap(documents, Localization.capitalizeEachWord(R.string.save).toUpperCase());
        // The wait lasts until the newest custom field value carries a file.
        assertTrue(AppHost.idleUntil(() -> last("customFieldValues").has("file")));
        JsonObject value = last("customFieldValues");
        // Expected: field 13, the picked file's name as value, its size 2345 as set by pick, and
        // the description typed after picking.
        assertEquals("13 licence.pdf 2345 Licence, both sides", value.get("id_driver_custom_field").getAsString() + " " + value.get("value").getAsString() + " "
                + value.get("file_size").getAsString() + " " + value.get("description").getAsString());
        // Moving to the car tab and back to the account tab shows the list again, now without the
        // placeholder.
        tap(documents, Localization.capitalizeEachWord(R.string.car));
        tap(documents, Localization.capitalizeEachWord(R.string.account));
        assertTrue(AppHost.idleUntil(() -> AppHost.texts(documents).contains("WARD8504125AW9") && !AppHost.texts(documents).contains(notDefined)));
        // The documents fragment is closed before the profile opens; dismissAllowingStateLoss
        // skips the saved-state check.
        fragment.dismissAllowingStateLoss();

        menu(R.string.ui_my_profile);
        tap(shown(main, ProfileDialogFragment.class).getView(), main.getString(R.string.fa_camera_retro_solid));
        pick(main, "avatar.png", 678);
        // The dialog after the picture is picked is answered with the password logIn used.
        typeInDialog(Localization.capitalizedSentence(R.string.ok), "anna-pass");
        // The first drivers row has to gain a picture before its fields are compared.
        assertTrue(AppHost.idleUntil(() -> AppHost.backOffice.table("drivers").get(0).getAsJsonObject().has("picture")));
        assertEquals("avatar.png 678", AppHost.backOffice.table("drivers").get(0).getAsJsonObject().get("picture").getAsString() + " "
                + AppHost.backOffice.table("drivers").get(0).getAsJsonObject().get("picture_size").getAsString());
        String[] picture = new String[1];
        // The profile is fetched again with true and its picture kept from the callback; the wait
        // ends once it reads avatar.png.
        AccountManager.getInstance().getDriverProfile(true, error -> picture[0] = AccountManager.getInstance().driver_2.picture);
        assertTrue(AppHost.idleUntil(() -> "avatar.png".equals(picture[0])));
    }

    @Test
    public void aBookingDocumentUploadsAndIsListedForTheJob() throws Exception {
        logIn();
        AppSettings.getInstance().CSBookingDocumentsUploadEnabled = true; // as for a company that takes booking documents
        tap(main.getWindow().getDecorView(), Localization.capitalizeEachWord(R.string.upcoming_jobs));
        tap(main.findViewById(R.id.listViewJobs), "501");
        View job = shown(main, JobDialogFragment.class).getView();
        String documents = Localization.capitalizeEachWord(R.string.documents), more = main.getString(R.string.fa_ellipsis_h_solid);
        tap(job, more);
        tap(dialogWith(documents), documents);
        tap(dialogWith(Localization.capitalizeEachWord(R.string.upload_document)), Localization.capitalizeEachWord(R.string.upload_document));
        pick(main, "toll.jpg", 4321);
        typeInDialog(Localization.capitalizedSentence(R.string.ok), "Toll receipt");
        assertTrue(AppHost.idleUntil(() -> last("documents").has("file")));
        JsonObject document = last("documents");
        // Expected: booking 501, the file name as path, the picked size 4321 and public
        // permission.
        assertEquals("501 toll.jpg 4321 public", document.get("id_booking").getAsString() + " " + document.get("path").getAsString() + " "
                + document.get("file_size").getAsString() + " " + document.get("permission").getAsString());
        tap(job, more);
        tap(dialogWith(documents), documents);
        tap(dialogWith(Localization.capitalizeEachWord(R.string.view_documents)), Localization.capitalizeEachWord(R.string.view_documents));
        // dialogWith fails the test unless a showing dialog lists the uploaded description.
        dialogWith("Toll receipt");
    }

    @Test
    public void theTopUpHistoryOpensWithItsRows() {
        logIn();
        menu(R.string.ui_my_profile);
        tap(shown(main, ProfileDialogFragment.class).getView(), main.getString(R.string.fa_donate_solid));
        tap(dialogWith(Localization.capitalizeEachWord(R.string.topup_history)), Localization.capitalizeEachWord(R.string.topup_history));
        View history = shown(main, TopupHistoryDialogFragment.class).getView();
        // Utilities.formatPrice gives the expected texts the app's own price format, for 40.0 and
        // -12.5.
        assertTrue(AppHost.texts(history).toString(), showsAll(history, Utilities.formatPrice(40.0), Utilities.formatPrice(-12.5)));
    }

    @Test
    public void aTopUpTheBackOfficeDidNotRecordIsSentAtTheNextLogin() throws Exception {
        logIn();
        // a paid top-up whose upload failed, stored as the app stores it to send at the next login
        DefaultsManager.writeUserStringToFile(EncryptionManager.encrypt("[{\"amount\":15.0,\"identifier\":\"ch_late_001\"}]", EncryptionManager.EM_ENCRYPTION_KEY), "CSDefaultDriverPupot");
        logIn(); // the driver logs out and in again
        // The identifier has to turn up as details of the newest balance history row.
        assertTrue(AppHost.idleUntil(() -> "ch_late_001".equals(last("balanceHistory").get("details").getAsString())));
    }

    @Test
    public void aStartedThenStoppedShiftIsOneClosedRecord() {
        logIn();
        Location fix = new Location("fused");
        fix.setLatitude(51.5155);
        fix.setLongitude(-0.0922);
        GPSManager.getInstance().locationUpdated(fix); // the device's position, as the location service hands it over
        // The first press starts a shift from the fix given above.
        main.findViewById(R.id.shiftButton).performClick();
        assertTrue(AppHost.idleUntil(() -> AccountManager.getInstance().driverShifts.size() == 1 && AccountManager.getInstance().driverShifts.get(0).id_shift != null)); // the open shift, as stored
        main.findViewById(R.id.shiftButton).performClick();
        // The second press stops it; the wait lasts until the newest activity has an ending time.
        assertTrue(AppHost.idleUntil(() -> last("activities").has("ending_time")));
        // Exactly one row means the stop closed the started record instead of adding another.
        assertEquals(1, AppHost.backOffice.table("activities").size());
        // The stored start latitude must equal the fix's 51.5155 within 1e-9.
        assertEquals(51.5155, last("activities").get("starting_lat").getAsDouble(), 1e-9);
    }

    @Test
    public void aTypedScheduleDescriptionShowsInTheMonthsList() {
        logIn();
        AppSettings.getInstance().CSEnableScheduler = true; // as for a company that asks its drivers for schedules
        menu(R.string.ui_my_profile);
        tap(shown(main, ProfileDialogFragment.class).getView(), main.getString(R.string.fa_calendar_alt_solid));
        View list = shown(main, ScheduleListDialogFragment.class).getView();
        tap(list, Localization.capitalizedSentence(R.string.add));
        typeInDialog(Localization.capitalizeEachWord(R.string.confirm), "Airport runs only");
        assertTrue(AppHost.texts(list).toString(), showsAll(list, "Airport runs only"));
        // first is the current month's first day; today keeps today's day of month for the scroll
        // below.
        Calendar first = Calendar.getInstance();
        int today = first.get(Calendar.DAY_OF_MONTH);
        first.set(Calendar.DAY_OF_MONTH, 1);
        find(list, ScheduleListView.class, null).update(first.getTime()); // as when the driver picks the month's first day
        ListView days = find(list, ListView.class, null);
        assertTrue(AppHost.idleUntil(() -> days.getSelectedItemPosition() == 0 || days.getFirstVisiblePosition() == 0));
        // Positions start at 0 and days at 1, so on the 17th the list is set to row 16.
        days.setSelection(today - 1); // scrolled down to today
        // The description must still show once the list sits at today.
        assertTrue(AppHost.texts(list).toString(), showsAll(list, "Airport runs only"));
    }
}
