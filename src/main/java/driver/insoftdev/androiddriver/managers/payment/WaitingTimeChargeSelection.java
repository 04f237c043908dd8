package driver.insoftdev.androiddriver.managers.payment;

import driver.insoftdev.androiddriver.interfaces.BookingCallback;
import driver.insoftdev.androiddriver.interfaces.IntegerCallback;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;

import java.util.List;

public final class WaitingTimeChargeSelection implements IntegerCallback {
    public final
    List list;
    public final
    String type;
    public final
    BookingCallback bookingCallback;
    public final
    Booking_Obj booking;
    public final
    String reference;
    public final
    double amount;
    public final
    PaymentManager.ChargeBookingCallback chargeCallback;
    public final
    String token;

    public WaitingTimeChargeSelection(List list, String type, BookingCallback bookingCallback, Booking_Obj booking, String reference, double amount, PaymentManager.ChargeBookingCallback chargeCallback, String token) {
        this.list = list;
        this.type = type;
        this.bookingCallback = bookingCallback;
        this.booking = booking;
        this.reference = reference;
        this.amount = amount;
        this.chargeCallback = chargeCallback;
        this.token = token;
    }


    @Override
    public final void onComplete(Integer callback_value) {
        PaymentManager._lambda$chargeBooking$9(list, type, bookingCallback, booking, reference, amount, chargeCallback, token, callback_value);
    }
}
