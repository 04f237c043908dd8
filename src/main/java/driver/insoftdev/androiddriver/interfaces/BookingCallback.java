/*
 * Delivers a Booking_Obj together with an error code when a request finishes.
 */
package driver.insoftdev.androiddriver.interfaces;

import driver.insoftdev.androiddriver.model.booking.Booking_Obj;

/**
 * Booking callback block
 */
public interface BookingCallback
{
    void onComplete(Booking_Obj booking, String errorCode);
}
