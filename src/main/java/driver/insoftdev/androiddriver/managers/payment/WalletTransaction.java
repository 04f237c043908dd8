/*
 * Charges a booking to the client's wallet instead of a card. charge() builds a JSON body with the
 * booking id and the amount, then posts it to payment/client_wallet/ followed by the client id.
 * The query's error string goes back through the callback with a null reference. The card details
 * and currency passed to charge are never read.
 */
package driver.insoftdev.androiddriver.managers.payment;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.model.CardDetails;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;

import org.json.JSONObject;

public class WalletTransaction extends PaymentTransaction {
    /**
     * Supplies both ids: id_booking goes into the request body and id_client into the request
     * path.
     */
    Details details;

    public WalletTransaction(Details details) {
        this.details = details;
    }

    @Override
    public void charge(CardDetails cardDetails, String currency, Double amount, ChargeCompleteCallback chargeCompleteCallback) {
        // err starts as SQError.NoErr. Whichever put fails last overwrites it, and any change
        // means no request is sent.
        String err = SQError.NoErr;
        JSONObject body = new JSONObject();
        try {
            body.put("id_booking", details.id_booking);
        } catch (Exception e) {
            err = Localization.capitalizedSentence(R.string.unexpected_error);
        }
        try {
            body.put("amount", amount);
        } catch (Exception e) {
            err = Localization.capitalizedSentence(R.string.invalid_amount);
        }
        if (!err.equals(SQError.NoErr)) {
            if (chargeCompleteCallback != null) {
                chargeCompleteCallback.onComplete(null, err);
            }
        } else {
            ServerQuery sq = new ServerQuery(1);
            sq.setPostJson(body);
            sq.setPath("payment/client_wallet/" + details.id_client);
            sq.start(() -> {
                if (chargeCompleteCallback != null) {
                    // Forwards sq.errorString unchanged once the query finishes; success and
                    // failure both arrive here.
                    chargeCompleteCallback.onComplete(null, sq.errorString);
                }
            });
        }
    }

    @Override
    public boolean requiresCreditCard() {
        // Returns false because charge never reads the card details.
        return false;
    }

    /**
     * The two ids charge() needs, set once through the constructor.
     */
    public static class Details {
        public Integer id_booking;
        public Integer id_client;

        public Details(Integer id_booking, Integer id_client) {
            this.id_booking = id_booking;
            this.id_client = id_client;
        }
    }
}
