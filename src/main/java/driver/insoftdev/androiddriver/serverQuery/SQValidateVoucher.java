/*
 * Asks the server whether a voucher code is valid and parses the returned voucher, plus the
 * booking's charge when a booking id is given. validate builds the finish callback first, then the
 * request body, then starts the inherited query. Callers read voucher, bookingCharge and
 * errorString once the callback runs.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.Voucher;
import driver.insoftdev.androiddriver.model.booking.BookingCharge;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import java.util.Date;

import org.json.JSONObject;

public class SQValidateVoucher extends ServerQuery {
    
    public Voucher voucher                  = null;
    public BookingCharge bookingCharge      = null;     // Used only when id_booking is passed
    
    public SQValidateVoucher(Context context){
        super(context, 1);
    }
    
    /**
     * Same request without a booking id, so only the voucher is parsed and bookingCharge stays
     * null.
     */
    public void validate(String voucherCode, Date pickupDate, SQResult resultCalback){
        validate(voucherCode, pickupDate, null, resultCalback);
    }
    
    // Passing id_booking also returns the booking charge of that booking
    public void validate(String voucherCode, Date pickupDate, Integer id_booking, SQResult resultCalback){
        // Installed before start() so it is in place when the request completes; it turns the raw
        // response or error into the fields the caller reads.
        finishCallback = new SQResult() {
            @Override
            public void onComplete() {
                if (errorString.equalsIgnoreCase(SQError.NoErr)){
                    try {
                        Gson gsonParser = new Gson();
                        JSONObject voucherJson = null;
                        // The response shape depends on the request: with id_booking, "records"
                        // holds separate Voucher and BookingCharge objects, and without it
                        // "records" is the voucher itself.
                        if (id_booking != null) {
                            voucherJson = serverResponse.getJSONObject("records").optJSONObject("Voucher");
                            bookingCharge = gsonParser.fromJson(serverResponse.getJSONObject("records").getJSONObject("BookingCharge").toString(), BookingCharge.class);
                        }
                        else{
                            voucherJson = serverResponse.getJSONObject("records");
                        }
                        voucher = gsonParser.fromJson(voucherJson.toString(), Voucher.class);
                    }
                    catch (Exception ignored){
                        // A parse failure replaces the error with the exception message, which the
                        // block below then prefixes with the generic failure sentence.
                        errorString = ignored.getLocalizedMessage();
                    }
                }
                
                if (!errorString.equalsIgnoreCase(SQError.NoErr)) {
                    // The two server codes invalid_voucher and expired_voucher get their own
                    // localized messages; any other error keeps its text under a generic "validate
                    // voucher failed" line.
                    if (errorString.equals("invalid_voucher"))                  errorString = Localization.capitalizedSentence(R.string.invalid_voucher_code);
                    else if (errorString.equals("expired_voucher"))             errorString = Localization.capitalizedSentence(R.string.this_voucher_expired);
                    else                                                        errorString = Localization.capitalizedSentence(R.string.validate_voucher_failed) + "\n" + errorString;
                }
                resultCalback.onComplete();
            }
        };

        setPath("voucher/validate");
        
        JSONObject params = new JSONObject();
        try{
            params.put("voucher_code", voucherCode);
            // Both pickup_time and id_booking are optional and are sent only when given, the date
            // in the server's string format.
            if (pickupDate != null) params.put("pickup_time", Utilities.getServerStringFromDate(pickupDate));
            if (id_booking != null) params.put("id_booking", id_booking);
        }
        catch (Exception ignored){}
        setPostJson(params);
        
        start();
    }
}
