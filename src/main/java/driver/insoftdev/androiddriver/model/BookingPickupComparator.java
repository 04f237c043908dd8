/*
 * Orders bookings by pickupDate, earliest first, for sorting.
 */
package driver.insoftdev.androiddriver.model;

import driver.insoftdev.androiddriver.model.booking.Booking_Obj;

import java.util.Comparator;

public class BookingPickupComparator implements Comparator<Booking_Obj>
{
    @Override
    public int compare(Booking_Obj book1, Booking_Obj book2)
    {
        // A null book1 or a null pickupDate on book1 throws NullPointerException.
        return book1.pickupDate().compareTo(book2.pickupDate());
    }
}
