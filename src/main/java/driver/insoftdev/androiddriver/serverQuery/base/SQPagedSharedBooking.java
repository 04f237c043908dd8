/*
 * Pages through shared bookings, where each record is one flat JSON object. The parser maps that
 * same object four times, into Booking, ShareDetails, Payment and BookingCharge, and combines them
 * into one Booking_Obj.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.model.booking.Booking;
import driver.insoftdev.androiddriver.model.booking.BookingCharge;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Payment;
import driver.insoftdev.androiddriver.model.booking.ShareDetails;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.List;

import org.json.JSONObject;

public class SQPagedSharedBooking extends SQPaged {
    
    public SQPagedSharedBooking(Context context, int queryType) {
        super(context, queryType, new ParseObjectCallback() {
            @Override
            public Object parse(JSONObject jsonItemToProcess) {
                Gson gsonParser = CustomGson.get();
                Booking_Obj booking = new Booking_Obj();
                booking.Booking = gsonParser.fromJson(jsonItemToProcess.toString(), Booking.class);
                booking.ShareDetails = gsonParser.fromJson(jsonItemToProcess.toString(), ShareDetails.class);
                booking.Payment = gsonParser.fromJson(jsonItemToProcess.toString(), Payment.class);
                booking.BookingCharge = gsonParser.fromJson(jsonItemToProcess.toString(), BookingCharge.class);
                // A shared booking with an id is shown as Unallocated, with its car type, driver
                // assignment and client cleared. A booking without an id is returned unchanged.
                if (booking.Booking != null && booking.Booking.id_booking != null){
                    booking.Booking.status = "Unallocated";
                    booking.Booking.id_car_type = null;
                    booking.Booking.id_driver_to_car = null;
                    booking.Booking.id_client = null;
                }
                return booking;
            }
        });
    }
    
    private List<Booking_Obj> allBookings = null;
}
