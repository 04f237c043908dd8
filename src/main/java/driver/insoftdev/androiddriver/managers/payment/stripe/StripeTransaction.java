/*
 * Charges a card and captures preauthorized payments through the payment provider, reporting each
 * result as a localized string where SQError.NoErr means success. charge hands back the provider's
 * order id, which capturePreauthorizedPayment later takes together with an amount; the billing
 * email given at construction goes with every charge.
 */
package driver.insoftdev.androiddriver.managers.payment.stripe;

import com.stripe.standin.PaymentProviderStandIn;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.interfaces.StringCallback;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.payment.PaymentTransaction;
import driver.insoftdev.androiddriver.model.CardDetails;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;

public class StripeTransaction extends PaymentTransaction {
    private final BillingDetails billingDetails;

    public StripeTransaction(BillingDetails billingDetails) {
        this.billingDetails = billingDetails;
    }

    @Override
    public void charge(CardDetails cardDetails, String description, Double amount, ChargeCompleteCallback chargeCompleteCallback) {
        // A null card or amount skips the provider call and counts as a failure, so the callback
        // still runs, with a null order id and the failure message.
        String orderId = cardDetails == null || amount == null ? null : PaymentProviderStandIn.charge(amount, description, billingDetails.email);
        chargeCompleteCallback.onComplete(orderId, orderId != null ? SQError.NoErr : Localization.capitalizedSentence(R.string.payment_request_failed));
    }

    public static void capturePreauthorizedPayment(Double amount, String orderId, StringCallback callback) {
        // Short-circuit evaluation keeps the provider from being called with a null amount or
        // order id; both cases report the failure message.
        boolean captured = amount != null && orderId != null && PaymentProviderStandIn.capture(orderId, amount);
        callback.onComplete(captured ? SQError.NoErr : Localization.capitalizedSentence(R.string.payment_request_failed));
    }

    public static class BillingDetails {
        final String email;

        public BillingDetails(String email, String city, String name, String phone) {
            this.email = email;
        }
    }
}
