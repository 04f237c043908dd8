/*
 * Builds a form dialog where the user creates a booking, either for their own logged-in car
 * (privateBooking) or for any car type (anotherBooking), and posts it to the server. onCreateView
 * seeds a Booking_Obj with defaults and wires each input so that a selection writes into that
 * object and calls retryPrice. retryPrice asks LocalJobManager for a server price once service,
 * car type, pickup and dropoff all have text, and the result drives updatePrice and
 * togglePriceLoading. save validates the inputs, may fetch a price rule first, posts the booking,
 * and reports the outcome through the BookingCallback; cancel reports CanceledError instead.
 */
package driver.insoftdev.androiddriver.userInterface.dialogs;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.databinding.CreateBookingDialogBinding;
import driver.insoftdev.androiddriver.interfaces.BookingCallback;
import driver.insoftdev.androiddriver.managers.ColorManager;
import driver.insoftdev.androiddriver.managers.GlobalNotifier;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.GPSManager;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.model.LoginCarDetails;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.booking.BookingCharge;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.CarType;
import driver.insoftdev.androiddriver.model.booking.Payment;
import driver.insoftdev.androiddriver.model.booking.PriceType;
import driver.insoftdev.androiddriver.model.booking.RouteCheckpoint;
import driver.insoftdev.androiddriver.model.booking.TravelService;
import driver.insoftdev.androiddriver.model.enums.PriceSource;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentMethod;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentStatus;
import driver.insoftdev.androiddriver.serverQuery.SQPostBooking;
import driver.insoftdev.androiddriver.serverQuery.SQPriceGeneral;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.base.BaseDialogFragment;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CreateBookingDialog extends BaseDialogFragment {

    /**
     * Chooses the car-type list in selectCarType and the initial booking status in onCreateView;
     * set only by the two factory methods.
     */
    private boolean selfJob = false;
    /**
     * May be null; save and cancel check it before calling it.
     */
    private BookingCallback callback;
    /**
     * The booking being edited; input listeners write into it, and a price fetch or a successful
     * save replaces its parts or the whole object.
     */
    private Booking_Obj booking;

    /**
     * Creates the dialog for a job on the user's own car; car types are then picked from the
     * logged-in cars and the status comes from settings.
     */
    public static CreateBookingDialog privateBooking(final BookingCallback callback){
        CreateBookingDialog dialog = new CreateBookingDialog();
        dialog.callback = callback;
        dialog.selfJob = true;
        return dialog;
    }

    /**
     * Creates the dialog for a general booking; car types come from all account car types and the
     * status starts as "Unallocated".
     */
    public static CreateBookingDialog anotherBooking(final BookingCallback callback){
        CreateBookingDialog dialog = new CreateBookingDialog();
        dialog.callback = callback;
        dialog.selfJob = false;
        return dialog;
    }

    /**
     * View binding created in onCreateView; every other method reads views through it, so none may
     * run before the view exists.
     */
    CreateBookingDialogBinding self;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        self = CreateBookingDialogBinding.inflate(inflater);

        self.getRoot().setBackgroundColor(ColorManager.subviewsColor);

        self.priceLabel.setTextColor(ColorManager.textColor);
        self.priceValueLabel.setTextColor(ColorManager.textColor);
        self.priceErrorlabel.setTextColor(ColorManager.failColor);

        ColorManager.setButtonColor(self.confirmButton, ColorManager.controlsColor);

        self.priceLoadingIndicator.getIndeterminateDrawable().setColorFilter(ColorManager.controlsColor,PorterDuff.Mode.SRC_IN);

        self.simpleTopBar.setTitle(Localization.getString(R.string.new_booking).toUpperCase());
        self.priceLabel.setText(Localization.uppercaseString(R.string.total_price)+":");
        self.confirmButton.setText(Localization.uppercaseString(R.string.save));

        self.pickupSelector.inputField.setHint(Localization.capitalizedSentence(R.string.select_pickup));
        // In taxi regime the dropoff is optional, which validateInput and updatePrice also allow.
        if(AppSettings.getInstance().CSEnableTaxiRegime){
            self.dropoffSelector.inputField.setHint(Localization.capitalizedSentence(R.string.select_dropoff)+" ("+Localization.capitalizedSentence(R.string.optional)+")");
        }else{
            self.dropoffSelector.inputField.setHint(Localization.capitalizedSentence(R.string.select_dropoff));
        }
        self.nameInputView.setHint(Localization.capitalizedSentence(R.string.passenger_name)+" ("+Localization.capitalizedSentence(R.string.optional)+")");
        self.phoneInputView.setHint(Localization.capitalizedSentence(R.string.passenger_mobile)+" ("+Localization.capitalizedSentence(R.string.optional)+")");
        self.carTypeInputView.setHint(Localization.capitalizedSentence(R.string.select_car_type));
        self.serviceInputView.setHint(Localization.capitalizedSentence(R.string.select_service));

        booking = new Booking_Obj();
        // 600000 ms is ten minutes, so the default pickup time is ten minutes after now.
        booking.Booking.pickup_time = Utilities.getServerStringFromDate(new Date(new Date().getTime() + 600000));
        booking.Booking.status = "Unallocated";
        booking.Booking.source = AppSettings.CSBookingSource;
        booking.Booking.price_type = PriceType.Distance;
        booking.Booking.payment_method = CSPaymentMethod.Cash;
        booking.BookingCharge = new BookingCharge();
        booking.Payment = new Payment();
        booking.Payment.payment_status = CSPaymentStatus.Pending;

        // Overrides the status set above: a self job takes the configured minimum status for price
        // recalculation.
        if(selfJob){
            booking.Booking.status = AppSettings.getInstance().CSMinimumStatusForRecalculatePrice;
        }else{
            booking.Booking.status = "Unallocated";
        }

        // The service and car-type fields cannot be typed into; a tap opens a list picker instead.
        self.serviceInputView.editText.setFocusable(false);
        self.serviceInputView.editText.setOnClickListener(view -> selectService());

        self.carTypeInputView.editText.setFocusable(false);
        self.carTypeInputView.editText.setOnClickListener(view -> selectCarType());

        // These lambdas read the booking field each time they run, so edits still reach a Booking
        // that a price fetch has swapped in.
        self.nameInputView.onEdit = name -> booking.Booking.passenger_name = name;
        self.phoneInputView.onEdit = phone -> booking.Booking.passenger_mobile = phone;

        self.simpleTopBar.setLeftText(Localization.capitalizedSentence(R.string.cancel),() -> cancel());

        self.confirmButton.setOnClickListener(view -> save());

        self.pickupSelector.setAutocompleteSource(AppSettings.getInstance().CSAutocompleteSource);
        // Each address selection stores text and coordinates on the booking and then tries a new
        // price.
        self.pickupSelector.onAddressSelected = (address, addressStr) -> {
            booking.Booking.pickup_address = addressStr;
            booking.Booking.pickup_lat = address.getLatitude();
            booking.Booking.pickup_lng = address.getLongitude();

            retryPrice();
        };

        // Shows loading on the pickup field until the current-location lookup returns; it is
        // filled only when there is no error and both location and address are non-null.
        self.pickupSelector.onLoading();
        GPSManager.getInstance().fetchCurrentAddress(true,(lastLocation, addressString, er) -> {
            if(er.equals(SQError.NoErr) && lastLocation != null && addressString != null){
                self.pickupSelector.selectPlace(addressString,lastLocation);
            }else{
                self.pickupSelector.onNoInput();
            }
        });

        self.dropoffSelector.setAutocompleteSource(AppSettings.getInstance().CSAutocompleteSource);
        self.dropoffSelector.onAddressSelected = (address, addressStr) -> {
            booking.Booking.dropoff_address = addressStr;
            booking.Booking.dropoff_lat = address.getLatitude();
            booking.Booking.dropoff_lng = address.getLongitude();

            retryPrice();
        };

        // Sets the price area's visibility from the new booking before any fetch, then enables the
        // confirm button.
        updatePrice(SQError.NoErr);

        togglePriceLoading(false);

        return self.getRoot();
    }

    /**
     * Lists the account's travel services; a null description shows as an empty subtitle so both
     * lists stay the same length.
     */
    private void selectService(){
        List<String> titles = new ArrayList<>();
        List<String> subtitles = new ArrayList<>();
        for(TravelService s : AccountManager.getInstance().travelServices){
            titles.add(s.name);
            subtitles.add((s.service_description == null)? "":s.service_description);
        }

        SimpleListDialog dialog = new SimpleListDialog();
        dialog.setCancelable(false);
        dialog.show(null
                ,Localization.capitalizedSentence(R.string.select_service)
                ,titles
                ,subtitles
                ,(choice) -> {
                    // The chosen index is looked up in the same AccountManager list that built the
                    // titles.
                    TravelService selected = AccountManager.getInstance().travelServices.get(choice);
                    self.serviceInputView.editText.setText(selected.name);
                    self.serviceInputView.editText.setError(null);
                    booking.Booking.id_service = selected.id_travel_service;
                    retryPrice();
                });
    }

    private void selectCarType(){
        // Self jobs pick one of the logged-in cars, which also fixes the driver-to-car link; other
        // bookings pick only a car type.
        if(selfJob){
            List<String> titles = new ArrayList<>();
            List<String> subtitles = new ArrayList<>();
            for(LoginCarDetails l : AccountManager.getInstance().loginCars){
                titles.add(l.carType.type);
                subtitles.add(l.car.reg_number+" - "+l.car.model);
            }

            SimpleListDialog dialog = new SimpleListDialog();
            dialog.setCancelable(false);
            dialog.show(null
                    ,Localization.capitalizedSentence(R.string.select_car_type)
                    ,titles
                    ,subtitles
                    ,(choice) -> {
                        LoginCarDetails selected = AccountManager.getInstance().loginCars.get(choice);
                        self.carTypeInputView.editText.setText(selected.carType.type+" - "+selected.car.model);
                        self.carTypeInputView.editText.setError(null);

                        // The passenger count is set to the seat count of the chosen car type.
                        booking.Booking.passengers_number = selected.carType.seats_number;
                        booking.Booking.id_car_type = selected.carType.id_type;
                        booking.Booking.id_driver_to_car = selected.driverToCar.id_driver_to_car;
                        retryPrice();
                    });
        }else{

            // Works on a copy of the car types, so the choice index maps to the exact list that
            // was shown.
            List<CarType> selectedTypes = new ArrayList<>(AccountManager.getInstance().carTypes);
            List<String> titles = new ArrayList<>();
            List<String> subtitles = new ArrayList<>();
            for(CarType c : selectedTypes){
                titles.add(c.type);
                subtitles.add((c.car_list != null)?c.car_list:"");
            }

            SimpleListDialog dialog = new SimpleListDialog();
            dialog.show(Localization.capitalizedSentence(R.string.select_car_type)
                    ,null
                    ,titles
                    ,subtitles
                    ,(choice) -> {
                        CarType selected = selectedTypes.get(choice);

                        booking.Booking.passengers_number = selected.seats_number;
                        booking.Booking.id_car_type = selected.id_type;
                        self.carTypeInputView.editText.setText(selected.type);
                        self.carTypeInputView.editText.setError(null);
                        retryPrice();
                    });
        }
    }

    /**
     * Runs a price fetch only when all four fields have text; for example, with an empty dropoff
     * nothing is fetched, even in taxi regime.
     */
    private void retryPrice(){
        if(!self.serviceInputView.getText().equals("")
            && !self.carTypeInputView.getText().equals("")
            && !self.pickupSelector.inputField.getText().equals("")
            && !self.dropoffSelector.inputField.getText().equals("")){
            // Disables confirm while the fetch runs, so save cannot post a half-priced booking.
            togglePriceLoading(true);
            LocalJobManager.getInstance().fetchPrice(booking, PriceSource.Server,(b, errorStr) -> {
                // Only a successful reply replaces the Booking and its charges; on error the
                // booking keeps its earlier values and the message is shown.
                if(errorStr.equals(SQError.NoErr)){
                    booking.BookingCharge = b.BookingCharge;

                    booking.Booking = b.Booking;
                }
                updatePrice(errorStr);
                togglePriceLoading(false);
            });
        }
    }

    /**
     * Swaps the price value for a spinner and greys out and disables confirm while loading; false
     * restores both.
     */
    private void togglePriceLoading(boolean loading){
        if(loading){
            self.priceLoadingIndicator.setVisibility(View.VISIBLE);
            self.priceValueLabel.setVisibility(View.GONE);
            ColorManager.setSimpleViewColor(self.confirmButton, ColorManager.labelsColor, 3);
        }else{
            self.priceLoadingIndicator.setVisibility(View.GONE);
            self.priceValueLabel.setVisibility(View.VISIBLE);
            ColorManager.setSimpleViewColor(self.confirmButton, ColorManager.controlsColor, 3);
        }
        self.confirmButton.setEnabled(!loading);
    }

    /**
     * An error string hides the price and shows the message. On success the price is hidden when
     * there is no dropoff and taxi regime is off; otherwise the booking's payment string is shown.
     */
    private void updatePrice(String errorString){
        if(!errorString.equals(SQError.NoErr)){
            self.priceErrorlabel.setVisibility(View.VISIBLE);
            self.priceErrorlabel.setText(errorString);
            self.priceContainer.setVisibility(View.GONE);
        }else{
            self.priceContainer.setVisibility(View.VISIBLE);
            self.priceErrorlabel.setVisibility(View.GONE);
            if(booking.Booking.dropoff_address.equals("") && !AppSettings.getInstance().CSEnableTaxiRegime){
                self.priceContainer.setVisibility(View.GONE);
            }else{
                self.priceValueLabel.setText(booking.getPaymentString());
            }
        }
    }

    /**
     * Checks every field without stopping early, so each one gets its error mark set or cleared in
     * a single pass.
     */
    private boolean validateInput(){
        boolean valid = true;

        if(self.serviceInputView.getText().equals("")){
            self.serviceInputView.editText.setError(Localization.capitalizedSentence(R.string.required));
            valid = false;
        }else{
            self.serviceInputView.editText.setError(null);
        }

        if(self.carTypeInputView.getText().equals("")){
            valid = false;
            self.carTypeInputView.editText.setError(Localization.capitalizedSentence(R.string.required));
        }else{
            self.carTypeInputView.editText.setError(null);
        }

        if(!self.pickupSelector.hasValidAddress()){
            valid = false;
            self.pickupSelector.inputField.editText.setError(Localization.capitalizedSentence(R.string.invalid_address));
        }else{
            self.pickupSelector.inputField.editText.setError(null);
        }

        // Dropoff: text that is not a valid address fails; empty text fails only outside taxi
        // regime; an empty dropoff in taxi regime passes.
        if (!self.dropoffSelector.inputField.getText().equals("") && !self.dropoffSelector.hasValidAddress()) {
            valid = false;
            self.dropoffSelector.inputField.editText.setError(Localization.capitalizedSentence(R.string.invalid_address));
        }
        else if(self.dropoffSelector.inputField.getText().equals("") && !AppSettings.getInstance().CSEnableTaxiRegime){
            valid = false;
            self.dropoffSelector.inputField.editText.setError(Localization.capitalizedSentence(R.string.required));
        }
        else{
            self.dropoffSelector.inputField.editText.setError(null);
        }

        return valid;
    }

    private void save(){
        // Nothing happens on invalid input beyond the field errors that validateInput sets.
        if(validateInput()){
            SimpleProgressDialog dialog = new SimpleProgressDialog();
            dialog.show();

            // The post is held in a callback so it runs only after the optional price-rule lookup
            // below, or at once when no lookup is needed.
            SQResult result = () -> {
                // This local named booking is the query; the booking being posted is this.booking.
                SQPostBooking booking = new SQPostBooking(AppSettings.getDefaultContext());
                booking.postBookings(Arrays.asList(this.booking), () -> {
                    dialog.close();
                    if(booking.errorString.equals(SQError.NoErr)){
                        // On success the field is replaced by the first booking the server
                        // returned before the notification and callback use it.
                        this.booking = booking.updatedBookings.get(0);
                        SNotificationManager.getInstance().postScreenNotification(NotificationTemplate.ScreenNew, this.booking);
                        // The dialog closes only on success; on failure it stays open with the
                        // message, so the user can retry.
                        dismiss();

                        if (callback != null) {
                            callback.onComplete(this.booking, SQError.NoErr);
                        }
                    }else{
                        GlobalNotifier.displayFailUserMessage(booking.errorString);
                    }
                });
            };

            // Without a dropoff, request a price for a fixed-length trip to obtain a price rule
            if(this.booking.hasNoDropoff() && this.booking.Booking.id_price_rule == null){
                // The fixed distance, duration and pickup-only route are set on requestItem, the
                // object copy() returns; only id_price_rule is carried back to this.booking.
                Booking_Obj requestItem = this.booking.copy();
                requestItem.Booking.journey_distance = 20.0;
                requestItem.Booking.duration = 20L;

                RouteCheckpoint first = new RouteCheckpoint();
                first.type = RouteCheckpoint.TypePickup;
                first.address = requestItem.Booking.pickup_address;
                first.lat = requestItem.Booking.pickup_lat;
                first.lng = requestItem.Booking.pickup_lng;

                // Clears the route, then leaves the pickup as the only point.
                requestItem.RouteInfo.legs.clear();
                requestItem.RouteInfo.points_list.clear();
                requestItem.RouteInfo.points_list.add(first);

                SQPriceGeneral query = new SQPriceGeneral(AppSettings.getDefaultContext());
                query.getPrice(requestItem, () -> {
                    if(query.errorString.equals(SQError.NoErr)){
                        this.booking.Booking.id_price_rule = query.bookingObject.Booking.id_price_rule;
                    }
                    // Runs whether or not the lookup succeeded, so a failed lookup still posts the
                    // booking, just without a price rule.
                    result.onComplete();
                });
            }else{
                result.onComplete();
            }
        }
    }

    /**
     * Closes the dialog and tells the callback, if any, with a null booking and CanceledError.
     */
    public void cancel() {
        dismiss();
        if (callback != null) {
            callback.onComplete(null, SQError.CanceledError);
        }
    }
}
