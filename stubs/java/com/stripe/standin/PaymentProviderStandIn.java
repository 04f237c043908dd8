// Stand-in for the card payment provider (Stripe): it takes no payment, so every charge and capture is
// declined (unpaid). Only a test's own call to setPaidOrderId(...) changes that answer.
package com.stripe.standin;

public final class PaymentProviderStandIn {
    private static String paidOrderId;

    private PaymentProviderStandIn() {
    }

    /** For tests only: an order id makes charges and captures succeed with it; null (the default) declines them. */
    public static void setPaidOrderId(String orderId) {
        paidOrderId = orderId;
    }

    /** Returns the order id of the charge, or null when declined. */
    public static String charge(double amount, String description, String receiptEmail) {
        return paidOrderId;
    }

    /** Returns whether the preauthorized order was captured. */
    public static boolean capture(String orderId, double amount) {
        return paidOrderId != null && paidOrderId.equals(orderId);
    }
}
