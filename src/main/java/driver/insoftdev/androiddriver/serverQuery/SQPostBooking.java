/*
 * Posts a batch of bookings and reads back the server's version of each. postBookings serializes
 * every Booking_Obj with Gson, strips the CarType, Client, Car and RouteInfo members, and marks
 * each inner Booking with journey_type "later". It sends them under BookingList. The completion
 * lambda pairs response record i with input booking i, replaces that booking's Booking with the
 * record's "resource", and collects it in updatedBookings.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Booking;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQPostBooking extends ServerQuery {

    /**
     * Holds the Booking_Obj instances passed in, changed in place.
     */
    public List<Booking_Obj> updatedBookings = new ArrayList<>();

    public SQPostBooking(Context con) {
        super(con, 1);
    }

    public void postBookings(List<Booking_Obj> bookings, final SQResult result) {
        super.setPath("booking");

        JSONObject json = new JSONObject();
        try {

            JSONArray records = new JSONArray();
            Gson gson = new Gson();

            for (Booking_Obj book : bookings) {
                // A round trip through Gson text gives a JSONObject whose members can be removed
                // before sending.
                JSONObject record = new JSONObject(gson.toJson(book));

                record.remove("CarType");
                record.remove("Client");
                record.remove("Car");
                record.remove("RouteInfo");

                // A Booking_Obj without a Booking member throws here. The empty catch then leaves
                // BookingList unset, and json is posted as built so far.
                JSONObject booking = record.getJSONObject("Booking");
                booking.put("journey_type", "later");
                // getJSONObject returns the nested instance, so this put stores the same object
                // again.
                record.put("Booking", booking);

                records.put(record);
            }
            json.put("BookingList", records);
        } catch (Exception ex) {
        }

        super.setPostJson(json);
        start(() -> {

            // Parsing runs even when the request reported an error. A missing records array then
            // puts the parse message in front of the existing error.
            try {
                JSONArray records = serverResponse.getJSONArray("records");
                Gson gson = new GsonBuilder().create();
                for (int i = 0; i < records.length(); i++) {
                    JSONObject record = records.getJSONObject(i);
                    // Records are matched by position, so the server must return them in the order
                    // the bookings were sent.
                    Booking_Obj book = bookings.get(i);
                    book.Booking = gson.fromJson(record.getJSONObject("resource").toString(), Booking.class);
                    updatedBookings.add(book);
                }
            } catch (Exception ex) {
                errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed) + "\n" + errorString;
            }

            if (!errorString.equalsIgnoreCase(SQError.NoErr))
                errorString = Localization.capitalizedSentence(R.string.post_booking_failed) + "\n" + errorString;
            if (result != null)
                result.onComplete();

        });
    }

}
