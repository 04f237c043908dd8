/*
 * Holds the state of a waiting-time charge prompt so the driver's choice can be handed back to
 * PaymentManager. The constructor stores the option list, the cancel, cash and wallet labels, the
 * booking being modified, the waiting-time offset and both follow-up callbacks in final fields.
 * onComplete passes all of them unchanged, plus the selected value, to
 * PaymentManager.onWaitingTimeChargeSelected, which decides what the choice means. Because every
 * field is final, one instance always reports the same prompt state for any selection.
 */
package driver.insoftdev.androiddriver.managers.payment;

import driver.insoftdev.androiddriver.interfaces.BookingCallback;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;

import java.util.List;

public final class WaitingTimeChargeSelection implements IntegerCallback {
    public final
    List options;
    public final
    String cancelText;
    public final
    BookingCallback nextCallback;
    public final
    Booking_Obj modifiedBooking;
    public final
    String chargeCashText;
    public final
    double waitingTimeOffset;
    public final
    PaymentManager.ChargeBookingCallback chargeBookingCallback;
    public final
    String chargeWalletText;

    public WaitingTimeChargeSelection(List options, String cancelText, BookingCallback nextCallback, Booking_Obj modifiedBooking, String chargeCashText, double waitingTimeOffset, PaymentManager.ChargeBookingCallback chargeBookingCallback, String chargeWalletText) {
        this.options = options;
        this.cancelText = cancelText;
        this.nextCallback = nextCallback;
        this.modifiedBooking = modifiedBooking;
        this.chargeCashText = chargeCashText;
        this.waitingTimeOffset = waitingTimeOffset;
        this.chargeBookingCallback = chargeBookingCallback;
        this.chargeWalletText = chargeWalletText;
    }


    @Override
    public final void onComplete(Integer selected) {
        PaymentManager.onWaitingTimeChargeSelected(options, cancelText, nextCallback, modifiedBooking, chargeCashText, waitingTimeOffset, chargeBookingCallback, chargeWalletText, selected);
    }
}
