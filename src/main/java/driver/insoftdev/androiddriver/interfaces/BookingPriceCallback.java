/*
 * Same signature as BookingCallback: it delivers a Booking_Obj together with an error code.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.booking.Booking_Obj;

/**
 * Booking + price callback block
 */
public interface BookingPriceCallback
{
    void onComplete(Booking_Obj booking, String errorCode);
}
