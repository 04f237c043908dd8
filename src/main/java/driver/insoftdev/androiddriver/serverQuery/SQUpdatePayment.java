/*
 * Posts a booking's payment details to "booking/<id_booking>": the Payment and BookingCharge
 * objects serialized with Gson, plus the booking's payment_method inside "Booking". The completion
 * handler is installed first. The request starts only if building the body left errorString at
 * SQError.NoErr; otherwise the callback receives the build error.
 */
package driver.insoftdev.androiddriver.serverQuery;

import android.content.Context;

import com.google.gson.Gson;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class SQUpdatePayment extends ServerQuery {
    public SQUpdatePayment(Context ctx) {
        super(ctx, 2);
    }

    /**
     * Payment, BookingCharge and payment_method are always sent together, without consulting any
     * should-update flags.
     */
    public void Start(Booking_Obj _booking, final SQResult resultCallback) {
        finishCallback=new SQResult() {

            @Override
            public void onComplete() {
                if(!errorString.equalsIgnoreCase(SQError.NoErr))
                    errorString= Localization.capitalizedSentence(R.string.couldnt_update_booking)+"\n"+errorString;

                if(resultCallback!=null)
                    resultCallback.onComplete();
            }
        };


        try{
            super.setPath("booking"+"/"+_booking.Booking.id_booking);

            // Gson serializes the model objects as they are, and each result is parsed back into a
            // JSONObject so it nests as an object rather than as a string.
            Gson gson=new Gson();

            JSONObject jpostObj=new JSONObject();
            JSONObject jpayment= new JSONObject(gson.toJson(_booking.Payment));
            jpostObj.put("Payment", jpayment);
            JSONObject jbooking= new JSONObject();
            jbooking.put("payment_method", _booking.Booking.payment_method);
            jpostObj.put("Booking", jbooking);
            JSONObject jbc= new JSONObject(gson.toJson(_booking.BookingCharge));
            jpostObj.put("BookingCharge", jbc);


            super.setPostJson(jpostObj);



        }catch (Exception e) {
            // A failure to serialize or parse leaves errorString set, so start is skipped below.
            errorString= Localization.capitalizedSentence(R.string.couldnt_update_booking)+"\n"+e.getLocalizedMessage();
        }

        if(errorString.equals(SQError.NoErr)) //error returns from above
            super.start();
        else
            resultCallback.onComplete();
    }
}
