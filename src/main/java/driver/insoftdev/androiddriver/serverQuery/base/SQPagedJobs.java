/*
 * Pages through a job list whose records are either a shuttle holding its bookings or a single
 * booking. The parser passed to SQPaged builds the right object for each record.
 */
package driver.insoftdev.androiddriver.serverQuery.base;

import android.content.Context;

import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Shuttle;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQPagedJobs extends SQPaged {
    
    public SQPagedJobs(Context context, int queryType) {
        super(context, queryType, new ParseObjectCallback() {
            @Override
            public Object parse(JSONObject jsonItemToProcess) {
                try{
                    // isNull is true both for a missing key and for a JSON null, so either case is
                    // parsed as a plain booking.
                    if (!jsonItemToProcess.isNull("Shuttle")){
                        JSONObject shuttleJson = jsonItemToProcess.optJSONObject("Shuttle");
                        // Bookings are taken out before Gson maps the shuttle, then built one by
                        // one with the booking server parser.
                        JSONArray bookingsJsonArray = shuttleJson.getJSONArray("Bookings");
                        shuttleJson.remove("Bookings");
                        
                        Shuttle shuttle = CustomGson.get().fromJson(shuttleJson.toString(), Shuttle.class);
                        shuttle.bookings = new ArrayList<>();
                        for (int i = 0; i < bookingsJsonArray.length(); i++){
                            Booking_Obj nextBooking = Booking_Obj.fromServerJson(bookingsJsonArray.getJSONObject(i));
                            // Bookings that fail to parse are left out, and the rest of the
                            // shuttle is kept.
                            if (nextBooking != null) shuttle.bookings.add(nextBooking);
                        }
                        return shuttle;
                    }
                    else {
                        return Booking_Obj.fromServerJson(jsonItemToProcess);
                    }
                }
                catch (Exception ignored){
                    // Any failure returns null, which SQPaged skips, so one bad record does not
                    // stop the page.
                    return null;
                }
            }
        });
    }
}
