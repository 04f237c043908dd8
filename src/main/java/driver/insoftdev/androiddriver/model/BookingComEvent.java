/*
 * Builds timestamped driver status events for bookings that carry a BookingCom part, and maps the
 * app's short booking status codes onto event type strings. A caller turns a status such as "POB"
 * into a type with getTypeForBookingStatus, then passes that type, the booking and coordinates to
 * create. create returns null when the booking lacks the references it needs. isValid reports
 * whether every field an event needs is filled, and the sent flag starts false.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.model.booking.Booking_Obj;

import java.util.Date;

import timber.log.Timber;

public class BookingComEvent {

    /**
     * getTypeForBookingStatus returns one of DOW through CANCEL; Location is never returned by it
     * and must be used directly.
     */
    public static String Location = "DRIVER_LIVE_LOCATION";        // driver's location
    public static String DOW      = "DRIVER_DEPARTED_TO_PICKUP";   // driver has departed for pickup
    public static String DAP      = "DRIVER_ARRIVED_AT_PICKUP";    // driver has arrived at pickup
    public static String POB      = "DRIVER_DEPARTED_TO_DROPOFF";  // driver has picked up the passenger
    public static String DONE     = "DRIVER_ARRIVED_AT_DROPOFF";   // driver has arrived at dropoff
    public static String CANCEL   = "DRIVER_SUBMITTED_CUSTOMER_NO_SHOW";   // driver has cancelled/NS the booking

    public String customer_reference;
    public String booking_reference;
    public String type;
    public Double lat;
    public Double lng;
    public Long timestamp;

    public Boolean sent = false;

    /**
     * Only nulls are checked, so lat or lng of 0.0 or an empty reference string still count as
     * valid.
     */
    public boolean isValid() {
        return booking_reference != null &&
            customer_reference != null &&
            type != null &&
            lat != null &&
            lng != null &&
            timestamp != null;
    }


    /**
     * Returns null and logs why when the booking, its Booking, Booking.id_booking_com or
     * BookingCom is missing. type, lat and lng are copied as given, even when null, so the result
     * can still fail isValid.
     */
    public static BookingComEvent create(Booking_Obj booking, String type, Double lat, Double lng) {
        if (booking == null || booking.Booking == null || booking.Booking.id_booking_com == null || booking.BookingCom == null) {
            String reason = "unknown";

            // The checks repeat the guard in the same order so the log names the first missing
            // part; "unknown" cannot remain, because this branch runs only when one of them is
            // null.
            if (booking == null) reason = "booking is null";
            else if (booking.Booking == null) reason = "booking.Booking is null";
            else if (booking.Booking.id_booking_com == null) reason = "booking.Booking.id_booking_com is null";
            else if (booking.BookingCom == null) reason = "booking.BookingCom is null";

            Timber.i("Create BookingComEvent skip, reason: %s", reason);
            return null;
        }

        BookingComEvent event = new BookingComEvent();
        event.customer_reference = booking.BookingCom.customer_reference;
        event.booking_reference = booking.BookingCom.booking_reference;
        event.type = type;
        event.lat = lat;
        event.lng = lng;
        // Epoch milliseconds at the moment the event is built.
        event.timestamp = new Date().getTime();

        // The whole event, including sent, is logged as JSON.
        Timber.i("Created BookingComEvent: %s", new Gson().toJson(event));

        return event;
    }

    /**
     * Matching ignores case, so "done" and "CANCELLED" also match; null or any other status, such
     * as "Arrived", gives null.
     */
    public static String getTypeForBookingStatus(String status) {
        if (status == null) {
            return null;
        }
        else if (status.equalsIgnoreCase("DOW")) {
            return BookingComEvent.DOW;
        }
        else if (status.equalsIgnoreCase("DAP")) {
            return BookingComEvent.DAP;
        }
        else if (status.equalsIgnoreCase("POB")) {
            return BookingComEvent.POB;
        }
        else if (status.equalsIgnoreCase("Done")) {
            return BookingComEvent.DONE;
        }
        else if (status.equalsIgnoreCase("Cancelled")) {
            return BookingComEvent.CANCEL;
        }

        return null;
    }
}
