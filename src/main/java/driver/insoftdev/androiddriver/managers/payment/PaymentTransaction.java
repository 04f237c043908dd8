/*
 * Base payment transaction. It reports that a card is required, and its charge calls back at once
 * with a null reference and SQError.NoErr without sending any request. WalletTransaction overrides
 * both methods.
 */
package driver.insoftdev.androiddriver.managers.payment;

import driver.insoftdev.androiddriver.model.CardDetails;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

public class PaymentTransaction {

    public interface ChargeCompleteCallback {
        public void onComplete(String reference, String err);
    }

    public PaymentTransaction() {
    }

    public boolean requiresCreditCard() {
        return true;
    }

    public void charge(CardDetails cardDetails, String currency, Double amount, ChargeCompleteCallback chargeCompleteCallback) {
        //send a callback to know that the charge was ok
        chargeCompleteCallback.onComplete(null, SQError.NoErr);
    }
}
