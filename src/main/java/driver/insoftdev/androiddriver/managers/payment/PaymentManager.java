/*
 * Charges bookings and tops up driver accounts through dialogs and asynchronous callbacks.
 * chargeBooking picks a price source, fetches a charge rule if one is needed, works out the amount
 * (a fetched price, or the stored value plus a waiting-time surcharge from tracking history) and
 * may show a confirmation or edit dialog before handing off to pay. pay marks cash as paid,
 * captures a Stripe preauthorization, or runs a Stripe or Wallet transaction, fetching the
 * client's stored card when the transaction needs one. Failures pass through a shared callback
 * that offers another client method and restarts chargeBooking with it. Driver top-ups go amount
 * dialog, method choice, a card-reading activity whose result comes back through a static
 * callback, the charge, then uploadTranzaction; failed uploads are kept in an encrypted file and
 * retried later by uploadStoredTranzactionsWithCompletionBlock, and both paths rely on the
 * accountToCharge field being set first.
 */
package driver.insoftdev.androiddriver.managers.payment;

import android.content.Intent;
import android.os.AsyncTask;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.interfaces.BookingCallback;
import driver.insoftdev.androiddriver.interfaces.CardDetailsCallback;
import driver.insoftdev.androiddriver.interfaces.DoubleCallback;
import driver.insoftdev.androiddriver.interfaces.ObjectCallback;
import driver.insoftdev.androiddriver.interfaces.PaymentMethodCallback;
import driver.insoftdev.androiddriver.interfaces.SimpleMultiInputCallback;
import driver.insoftdev.androiddriver.interfaces.TopUpCallback;
import driver.insoftdev.androiddriver.managers.EncryptionManager;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.PaymentMethod;
import driver.insoftdev.androiddriver.managers.account.AccountManager;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.LocalJobManager;
import driver.insoftdev.androiddriver.managers.notification.SNotificationManager;
import driver.insoftdev.androiddriver.managers.payment.stripe.StripeTransaction;
import driver.insoftdev.androiddriver.managers.storage.DefaultsManager;
import driver.insoftdev.androiddriver.model.CardDetails;
import driver.insoftdev.androiddriver.model.ChargeRuleSet;
import driver.insoftdev.androiddriver.model.Driver;
import driver.insoftdev.androiddriver.model.NotificationTemplate;
import driver.insoftdev.androiddriver.model.booking.BookingDriverTrackingHistory;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.booking.Client;
import driver.insoftdev.androiddriver.model.enums.PriceSource;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentMethod;
import driver.insoftdev.androiddriver.model.notenums.CSPaymentStatus;
import driver.insoftdev.androiddriver.serverQuery.SQGetCardDetails;
import driver.insoftdev.androiddriver.serverQuery.SQRechargeAccount;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleListDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMessageDialog;
import driver.insoftdev.androiddriver.userInterface.dialogs.simple.SimpleMultiInputDialog;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Process-wide payment coordinator. The three method lists are iterated without null checks, so
 * they must be filled before any lookup, charge or top-up runs.
 */
public class PaymentManager
{
    /**
     * Full method list, read only by getFriendlyPaymentNameFor to map an internal name to its
     * display name.
     */
    public List<PaymentMethod> paymentMethods;
    /**
     * Methods allowed for clients: used for lookups, to decide whether a booking gets an automatic
     * credit charge, and as the alternatives offered after a failed charge.
     */
    public List<PaymentMethod> paymentMethodsClient;
    /**
     * Methods offered to the driver when topping up their own account balance.
     */
    public List<PaymentMethod> paymentMethodsDriver;

    /**
     * Created eagerly. setInstance replaces it, and any later getInstance call returns the
     * replacement.
     */
    public static PaymentManager INSTANCE = new PaymentManager();
    static public PaymentManager getInstance()
    {
        return INSTANCE;
    }

    static public void setInstance(PaymentManager instance)
    {
        INSTANCE = instance;
    }

    /**
     * Linear search by exact name that returns the first match, or null when no client method has
     * that name.
     */
    public PaymentMethod getClientPaymentMethod(String paymentMethodName)
    {
        for (PaymentMethod pm : paymentMethodsClient)
        {
            if (pm.name.equals(paymentMethodName))
            {
                return pm;
            }
        }
        return null;
    }

    /**
     * True only when all of these hold: the booking status equals the configured automatic-credit
     * status, a client is attached, the booking has a dropoff or its status is "Done", it is not
     * yet paid, and its payment method is in the client list as Stripe or Wallet. For example, a
     * pending Stripe booking at the configured status gives true; the same booking paid in cash
     * gives false.
     */
    public boolean shouldChargeCredit(Booking_Obj booking)
    {
        if (AppSettings.getInstance().CSPaymentAutomaticCreditStatus.equals(booking.Booking.status) && booking.Client != null &&
            (!booking.hasNoDropoff() || booking.Booking.status.equals("Done")) && !booking.Payment.payment_status.equals(CSPaymentStatus.Paid))
        {
            for (PaymentMethod pm : paymentMethodsClient)
            {
                if (!pm.name.equals(CSPaymentMethod.Cash) && pm.name.equals(booking.Booking.payment_method) && (pm.name.equals(CSPaymentMethod.Stripe) || pm.name.equals(CSPaymentMethod.Wallet)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks the status to store after charging: the automatic-credit status when a credit charge
     * applies, otherwise "Done".
     */
    public String getPaymentChargeStatus(Booking_Obj booking)
    {
        if (shouldChargeCredit(booking))
        {
            return AppSettings.getInstance().CSPaymentAutomaticCreditStatus;
        }
        return "Done";
    }

    /**
     * Falls back to a localized "unknown" label when no method matches, so callers always get
     * displayable text.
     */
    public String getFriendlyPaymentNameFor(String paymentName)
    {
        for (PaymentMethod pm : paymentMethods)
        {
            if (pm.name.equals(paymentName))
            {
                return pm.friendlyName;
            }
        }
        return Localization.capitalizedSentence(R.string.unknown);
    }

    /**
     * Delivers the priced booking to the confirmation step; amount is the figure shown to the
     * driver, priceRecalculated switches the dialog text, and errorString comes from the price
     * fetch.
     */
    interface ChargeBookingCallback
    {
        void charge(Booking_Obj booking, Double amount, boolean priceRecalculated, String errorString);
    }

    /**
     * A null or empty list reports an error and a single entry is returned without asking. Only
     * two or more entries open a dialog, which lists friendly names in the list's order so the
     * selected index maps straight back to the list.
     */
    public void selectPaymentMethodFrom(final List<PaymentMethod> paymentMethodList, final PaymentMethodCallback completionBlock)
    {
        if (paymentMethodList == null || paymentMethodList.size() == 0)
        {
            completionBlock.onComplete(null, Localization.capitalizedSentence(R.string.cant_continue_payment_methods_disabled));
            return;
        }

        if (paymentMethodList.size() == 1)
        {
            completionBlock.onComplete(paymentMethodList.get(0), SQError.NoErr);
            return;
        }

        ArrayList <String> methods = new ArrayList<>();
        for (PaymentMethod pm : paymentMethodList)
        {
            methods.add(pm.friendlyName);
        }
        SimpleListDialog dialog = new SimpleListDialog();
        // The dialog can't be dismissed by tapping outside; leaving it only goes through the
        // cancel callback, which reports "you canceled" with a null method.
        dialog.setCancelable(false);
        dialog.setOnCancelCallback(() -> {
            if (completionBlock != null)
            {
                completionBlock.onComplete(null, Localization.capitalizedSentence(R.string.you_canceled));
            }
        });
        dialog.show(Localization.capitalizedSentence(R.string.select_your_payment_method), null, methods, (selected) -> {
            Timber.i("Selected payment method %s", paymentMethodList.get(selected).friendlyName);
            PaymentMethod method = paymentMethodList.get(selected);
            if (completionBlock != null) {
                completionBlock.onComplete(method, SQError.NoErr);
            }
        });
    }

    /**
     * Works on a copy of the booking, so the caller's object changes only through the booking
     * returned in completionBlock. When the override is null or matches the booking's method, the
     * price is recomputed only if the booking asks for it or has no dropoff. Any other method
     * always recomputes, on the server when online and locally otherwise. Every outcome, including
     * a failed guard, goes through nextCallback.
     */
    public void chargeBooking(final Booking_Obj booking, final PaymentMethod paymentOverride, final BookingCallback completionBlock)
    {
        final Booking_Obj modifiedBooking = booking.copy();
        // Single-element array so the lambdas below can read the chosen source; Skip means the
        // stored charge values are used as they are.
        final PriceSource[] priceSource = {PriceSource.Skip};
        // Example: a booking stored as "Cash" charged with a Stripe override takes the else branch
        // and gets Server when online, Local when offline.
        if (paymentOverride == null || booking.Booking.payment_method.equals(paymentOverride.name))
        {
            if (modifiedBooking.shouldComputePrice() || booking.hasNoDropoff())
            {
                // A booking with no dropoff is priced locally even when online.
                if (booking.hasNoDropoff())
                {
                    priceSource[0] = PriceSource.Local;
                }
                else
                {
                    priceSource[0] = Utilities.hasInternetConnection() ? PriceSource.Server : PriceSource.Local;
                }
            }
        }
        else
        {
            priceSource[0] = Utilities.hasInternetConnection() ? PriceSource.Server : PriceSource.Local;
        }

        Timber.i("Charge booking %s and price recalculation: %s", booking.Booking.id_booking, priceSource[0].toString());

        // Last stop for every charge attempt. Success and CanceledError go straight to
        // completionBlock; any other error opens a dialog that can switch to another client
        // method.
        final BookingCallback nextCallback = (resultBooking, errorString) -> {

            if (!errorString.equals(SQError.NoErr) && !errorString.equals(SQError.CanceledError))
            {
                // Alternatives leave out the method that just failed, any TypeOther method, and
                // wallet methods when the booking has no client.
                final List<PaymentMethod> credidPaymentOptions = new ArrayList<>();
                for (PaymentMethod pm : paymentMethodsClient)
                {
                    if (!pm.name.equals(booking.Booking.payment_method) && !pm.type.equals(CSPaymentMethod.TypeOther) && !(booking.Client == null && pm.type.equals(CSPaymentMethod.TypeWallet)))
                    {
                        credidPaymentOptions.add(pm);
                    }
                }

                // The amount line is added only when a switch is possible and a booking came back;
                // it shows the total_journey of the booking passed into this call.
                if (credidPaymentOptions.size() > 0 && resultBooking != null)
                {
                    errorString += "\n\n" + Localization.capitalizedSentence(R.string.payment_amount) + " : " + Utilities.formatPrice(booking.BookingCharge.total_journey);
                }

                final String changePaymentMethodText = Localization.capitalizedSentence(R.string.change_payment_method);
                final String cancelText = Localization.capitalizedSentence(R.string.cancel);

                // The footer holds "change payment method" only when there are alternatives, and
                // "cancel" in every case. The choice is checked by text rather than index because
                // the list length varies.
                final List<String> errorFooterHandlerText = new ArrayList<>();
                if (credidPaymentOptions.size() > 0)
                {
                    errorFooterHandlerText.add(changePaymentMethodText);
                }
                errorFooterHandlerText.add(cancelText);

                SimpleListDialog dialog = new SimpleListDialog();
                dialog.setCancelable(false);
                dialog.show(null, errorString, errorFooterHandlerText,
                        (selectedItem) -> {

                    if (errorFooterHandlerText.get(selectedItem).equals(changePaymentMethodText))
                    {
                        // Picking a new method stores its name on the working copy and calls
                        // chargeBooking again with it as override. Because name and override then
                        // match, the retry recomputes the price only if the booking asks for it or
                        // has no dropoff.
                        selectPaymentMethodFrom(credidPaymentOptions, (newPaymentMethod, error) -> {

                            if (error.equals(SQError.NoErr))
                            {
                                // charge again
                                if (paymentOverride != null && !newPaymentMethod.type.equals(paymentOverride.type))
                                {
                                    // When the new method's type differs from the override's, one
                                    // of cash or credit is set to zero depending on whether the
                                    // new type is cash. The change is flagged so the charge record
                                    // gets saved.
                                    Double currentCreditValue = modifiedBooking.BookingCharge.cash;
                                    Double currentCashValue = modifiedBooking.BookingCharge.credit;

                                    modifiedBooking.BookingCharge.cash = !newPaymentMethod.type.equals(CSPaymentMethod.TypeCash) ? 0 : currentCashValue;
                                    modifiedBooking.BookingCharge.credit = newPaymentMethod.type.equals(CSPaymentMethod.TypeCash) ? 0 : currentCreditValue;

                                    modifiedBooking.shouldUpdateBookingCharge = true;
                                }

                                modifiedBooking.Booking.payment_method = newPaymentMethod.name;
                                chargeBooking(modifiedBooking, newPaymentMethod, completionBlock);
                            }
                            else
                            {
                                // Cancelling the method picker passes its error through unchanged,
                                // so the charge stops there.
                                if (completionBlock != null)
                                {
                                    completionBlock.onComplete(modifiedBooking, error);
                                }
                            }
                        });
                    }
                    else
                    {
                        if (completionBlock != null)
                        {
                            // The plain cancel option ends with CanceledError and the working
                            // copy, which completionBlock receives without another dialog.
                            completionBlock.onComplete(modifiedBooking, SQError.CanceledError);
                        }
                    }
                });

            }
            else
            {
                if (completionBlock != null)
                {
                    // Success or cancellation: resultBooking is whatever the pay or price step
                    // produced, which may be null when the charge-rule prompt was cancelled.
                    completionBlock.onComplete(resultBooking, errorString);
                }
            }
        };

        // A missing or disabled override is reported through nextCallback, so the driver can still
        // switch to an enabled alternative.
        if (paymentOverride == null || !paymentOverride.enabled)
        {
            nextCallback.onComplete(modifiedBooking, Localization.capitalizedSentence(R.string.payment_method_disabled));
            return;
        }

        // Card-type methods stop with a "still pending" message when the payment is pending and no
        // automatic credit charge applies yet.
        if (!shouldChargeCredit(modifiedBooking) && modifiedBooking.Payment.payment_status.equals(CSPaymentStatus.Pending) && paymentOverride.type.equals(CSPaymentMethod.TypeCard))
        {
            nextCallback.onComplete(modifiedBooking, String.format(Localization.capitalizedSentence(R.string.X_still_pending), paymentOverride.friendlyName));
            return;
        }

        // Decides whether the driver has to confirm. A zero or negative amount goes straight to
        // pay, and so does a failed price fetch when amount editing is off. Anything else opens
        // the payment dialog.
        final ChargeBookingCallback chargeBookingCallback = (bookingWithPrice, costOffset, priceRecalculated, errorString) -> {
           if (costOffset <= 0 || (!AppSettings.getInstance().CSEnableJobsPaymentEdit && !errorString.equals(SQError.NoErr)))
           {
               pay(bookingWithPrice, paymentOverride, nextCallback);
           }
           else
           {
               String waitingTimeString = null;
               // Waiting-time text appears only for a positive waiting_time, using the singular
               // word for exactly 1 minute.
               if (bookingWithPrice.Booking.waiting_time != null && bookingWithPrice.Booking.waiting_time > 0)
               {
                   ChargeRuleSet chargeRule = AccountManager.getInstance().getChargeRule(bookingWithPrice.Booking.id_price_rule);
                   String minuteText = Localization.getString(bookingWithPrice.Booking.waiting_time == 1 ? R.string.minute : R.string.minutes);
                   waitingTimeString = Localization.capitalizedSentence(R.string.includes_extra_waiting_time) + " :\n" + bookingWithPrice.Booking.waiting_time + " " + minuteText;

                   // The uncharged-minutes line is added only when the charge rule is loaded and
                   // grants some free waiting time.
                   if (chargeRule != null && chargeRule.car_type_charge.uncharged_extra_waiting_time > 0)
                   {
                       waitingTimeString += "\n" + chargeRule.car_type_charge.uncharged_extra_waiting_time + " " + Localization.getString(R.string.uncharged_waiting_time);
                   }
               }

               String infoString;
               // The recalculated text compares the cash value of the booking passed into this
               // call (the old estimate) with the new amount.
               if (priceRecalculated)
               {
                   infoString = Localization.capitalizedSentence(R.string.the_booking_price_was_recalculated) + "\n\n";
                   infoString += Localization.capitalizedSentence(R.string.estimated_price_was) + "\n";
                   infoString += Utilities.formatPrice(booking.BookingCharge.cash) + "\n\n";
                   infoString += Localization.capitalizedSentence(R.string.new_price_is) + "\n";
                   infoString += Utilities.formatPrice(costOffset);
               }
               else
               {
                   infoString = Localization.capitalizedSentence(R.string.total_payment_amount) + ":\n\n" + Utilities.formatPrice(costOffset);
               }
               // Saved before the error text below can replace infoString, so the log still
               // records the amount.
               final String paymentAmountText = infoString;

               // With editing on and a failed fetch, the body shows the failure, but the amount
               // field is still prefilled with costOffset so the driver can type the figure by
               // hand.
               if (AppSettings.getInstance().CSEnableJobsPaymentEdit && !errorString.equals(SQError.NoErr))
               {
                   infoString = Localization.capitalizedSentence(R.string.generate_payment_amount_failed) + ", " + errorString;
               }

               if (waitingTimeString != null)
               {
                   infoString += "\n\n" + waitingTimeString;
               }

               final String cancelText = Localization.capitalizedSentence(R.string.cancel);
               final String contactOperator = Localization.capitalizedSentence(R.string.call_operator);
               final String doneText = Localization.capitalizedSentence(R.string.done);

               // Fixed order Done, Call operator, Cancel; the selected index is mapped back to its
               // text before it is compared.
               final List<String> errorFooterHandlerText = Arrays.asList(doneText, contactOperator, cancelText);

               final Double finalCostOffset = costOffset;
               Timber.i("Payment dialog, can edit : %s ; amount %s", AppSettings.getInstance().CSEnableJobsPaymentEdit, paymentAmountText.trim());
               // The amount input and its prefilled value exist only when editing is enabled, so
               // inputs.get(0) is read only in that case.
               SimpleMultiInputDialog dialog = new SimpleMultiInputDialog(Localization.capitalizedSentence(R.string.payment), infoString, errorFooterHandlerText,
                       AppSettings.getInstance().CSEnableJobsPaymentEdit ? Arrays.asList(Localization.capitalizedSentence(R.string.payment_amount)) : null,
                       AppSettings.getInstance().CSEnableJobsPaymentEdit ? Arrays.asList(costOffset) : null);
               dialog.setCancelable(false);
               dialog.show((index, inputs) -> {

                   String selectedOption = errorFooterHandlerText.get(index);

                   String errorMessage = SQError.NoErr;
                   Double cost = finalCostOffset;

                   if (selectedOption.equals(doneText))
                   {
                       // Text that can't be parsed becomes an invalid-sum error and nothing is
                       // paid; without editing, the offered amount is kept.
                       if (AppSettings.getInstance().CSEnableJobsPaymentEdit)
                       {
                           String sum = inputs.get(0);
                           try
                           {
                             cost = Double.parseDouble(sum);
                           }
                           catch (Exception exception)
                           {
                              errorMessage = Localization.capitalizedSentence(R.string.invalid_sum_notice);
                           }
                       }

                   }
                   else
                   {
                       // Both cancel and call-operator end the charge as cancelled; the call
                       // option also dials the configured company number, or adds a notice when
                       // none is set.
                       if (selectedOption.equals(cancelText) || selectedOption.equals(contactOperator))
                       {
                           errorMessage = Localization.capitalizedSentence(R.string.you_canceled);
                           if (selectedOption.equals(contactOperator))
                           {
                               if (AppSettings.getInstance().CSCompanyPhoneNumber1 != null)
                               {
                                   Utilities.callNumber(AppSettings.getInstance().CSCompanyPhoneNumber1);
                               }
                               else
                               {
                                   errorMessage += "\n" + Localization.capitalizedSentence(R.string.cannot_initiate_phone_call) + "\n" + Localization.capitalizedSentence(R.string.invalid_phone_number);
                               }
                           }
                       }
                   }

                   // A typed amount that differs from the offer adds the same difference to
                   // commission, total_journey and cash, each rounded to the configured precision.
                   // Example: offer 20.00, typed 23.50, so 3.50 is added and a total of 20.00
                   // becomes 23.50.
                   if (errorMessage.equals(SQError.NoErr))
                   {
                       Double valueDifference = cost - finalCostOffset;
                       if (valueDifference != 0)
                       {
                           bookingWithPrice.BookingCharge.commission += valueDifference;
                           bookingWithPrice.BookingCharge.total_journey += valueDifference;
                           bookingWithPrice.BookingCharge.cash += valueDifference;

                           bookingWithPrice.BookingCharge.commission = Utilities.roundDouble(bookingWithPrice.BookingCharge.commission, AppSettings.getInstance().CSPriceRoundingPrecision);
                           bookingWithPrice.BookingCharge.total_journey = Utilities.roundDouble(bookingWithPrice.BookingCharge.total_journey, AppSettings.getInstance().CSPriceRoundingPrecision);
                           bookingWithPrice.BookingCharge.cash = Utilities.roundDouble(bookingWithPrice.BookingCharge.cash, AppSettings.getInstance().CSPriceRoundingPrecision);

                           bookingWithPrice.shouldUpdateBookingCharge = true;
                       }

                       pay(bookingWithPrice, paymentOverride, nextCallback);
                   }
                   else
                   {
                       // Errors go to nextCallback, which treats any message other than NoErr and
                       // CanceledError as a failure and offers other methods.
                       nextCallback.onComplete(bookingWithPrice, errorMessage);
                   }
               });
           }
        };

        // Runs once the charge rule is available (or the driver chose to continue without it) and
        // produces the amount through one of two paths.
        SQResult result = () -> {

            if (priceSource[0] != PriceSource.Skip)
            {
                // If fetching the price fails, a fresh copy of the working booking replaces the
                // result, so the stored values are used and the fetch error is shown in the
                // dialog.
                LocalJobManager.getInstance().fetchPrice(modifiedBooking, priceSource[0], (priceBooking, errorString) -> {
                    if (!errorString.equals(SQError.NoErr))
                    {
                        // copy mutable values
                        priceBooking = modifiedBooking.copy();
                    }

                    // A recalculated price turns off the extra discount and is flagged for saving;
                    // its cash value becomes the amount shown.
                    priceBooking.Booking.enable_extra_discount = 0;
                    priceBooking.shouldUpdateBookingCharge = true;

                    chargeBookingCallback.charge(priceBooking, priceBooking.BookingCharge.cash, true, errorString);
                });
            }
            else
            {
                // Only an unpaid cash booking starts with a non-zero amount. Card and wallet
                // bookings start at 0, so with no extra waiting time they skip the dialog and go
                // straight to pay.
                Double valueToCharge = 0.0;
                if (paymentOverride.type.equals(CSPaymentMethod.TypeCash) && !modifiedBooking.Payment.payment_status.equals(CSPaymentStatus.Paid))
                {
                    valueToCharge = modifiedBooking.BookingCharge.cash;
                }

                BookingDriverTrackingHistory bookingDriverTrackingHistory = LocalJobManager.getInstance().getBookingTrackingHistory(modifiedBooking, false);
                ChargeRuleSet chargeRule = AccountManager.getInstance().getChargeRule(modifiedBooking.Booking.id_price_rule);
                // Tracked waiting time is in seconds and is compared in whole minutes against the
                // free minutes. Example: 900 s is 15 min, which is more than 5 free minutes, so
                // the surcharge is computed.
                if (chargeRule != null && bookingDriverTrackingHistory != null && bookingDriverTrackingHistory.getTotalWaitingTime() / 60 > chargeRule.car_type_charge.uncharged_extra_waiting_time)
                {
                    Long waitingTime = modifiedBooking.Booking.waiting_time;
                    Long totalTrackingWaitingTime = bookingDriverTrackingHistory.getTotalWaitingTime();
                    // Recomputed only when the stored minutes differ from the tracked minutes, so
                    // a repeat charge with unchanged tracking doesn't add the surcharge again.
                    if (waitingTime == null || waitingTime.longValue() != totalTrackingWaitingTime / 60)
                    {
                        Timber.i("Should charge waiting time of %s (original : %s)", totalTrackingWaitingTime, waitingTime);

                        modifiedBooking.Booking.waiting_time = totalTrackingWaitingTime / 60;
                        // The cast applies to the billable minutes only, which are then multiplied
                        // by the per-minute rate. Example: 15 tracked, 5 free, rate 0.5 gives (15
                        // - 5) * 0.5 = 5.0.
                        modifiedBooking.BookingCharge.extra_waiting_time = (int)(totalTrackingWaitingTime / 60 - chargeRule.car_type_charge.uncharged_extra_waiting_time) * chargeRule.car_type_charge.extra_waiting_time;
                        modifiedBooking.BookingCharge.extra_waiting_time = Utilities.roundDouble(modifiedBooking.BookingCharge.extra_waiting_time, AppSettings.getInstance().CSPriceRoundingPrecision);

                        // recalculate vat based on total journey + extra waiting time
                        double costWithoutVat = modifiedBooking.BookingCharge.total_journey - modifiedBooking.BookingCharge.vat + modifiedBooking.BookingCharge.extra_waiting_time;
                        // Example: total 22.00 including 2.00 VAT plus 5.00 waiting gives 25.00
                        // before VAT; at a 20 rate the VAT is 5.00 and the new total 30.00.
                        modifiedBooking.BookingCharge.vat = (costWithoutVat * chargeRule.car_type_charge.vat) / 100;
                        modifiedBooking.BookingCharge.vat = Utilities.roundDouble(modifiedBooking.BookingCharge.vat, AppSettings.getInstance().CSPriceRoundingPrecision);

                        // recalculate total journey
                        Double newTotalJourney = costWithoutVat + modifiedBooking.BookingCharge.vat;
                        newTotalJourney = Utilities.roundDouble(newTotalJourney, AppSettings.getInstance().CSPriceRoundingPrecision);

                        modifiedBooking.shouldUpdateExtraWaitingTime = true;
                        modifiedBooking.shouldUpdateBookingCharge = true;


                        // Surcharge as the change in total, taken before the total is overwritten;
                        // in the example 30.00 - 22.00 = 8.00.
                        final Double waitingTimeOffset = newTotalJourney - modifiedBooking.BookingCharge.total_journey;
                        modifiedBooking.BookingCharge.total_journey = newTotalJourney;

                        // An already-paid wallet booking can't take the extra through pay, so the
                        // driver chooses to collect it in cash, from the wallet, or not at all.
                        // The handler gets the option texts so it can match the choice.
                        if (paymentOverride.type.equals(CSPaymentMethod.TypeWallet) && modifiedBooking.Payment.payment_status.equals(CSPaymentStatus.Paid))
                        {
                            String title = Localization.capitalizeEachWord(R.string.waiting_time);
                            String message = String.format(Localization.capitalizedSentence(R.string.charge_client_wallet_waiting_time_question), Utilities.formatPrice(waitingTimeOffset));
                            String chargeCashText = Localization.capitalizeEachWord(R.string.charge_cash);
                            String chargeWalletText = Localization.capitalizeEachWord(R.string.charge_wallet);
                            String cancelText = Localization.capitalizeEachWord(R.string.cancel);

                            List<String> options = Arrays.asList(chargeCashText, chargeWalletText, cancelText);
                            new SimpleListDialog().show(title, message, options, new WaitingTimeChargeSelection(options, cancelText, nextCallback, modifiedBooking, chargeCashText, waitingTimeOffset, chargeBookingCallback, chargeWalletText));
                        }
                        else
                        {
                            // Otherwise the offset goes to credit for an unpaid non-cash booking
                            // and to cash in every other case. The amount shown is the base value
                            // plus the offset, for example 22.00 + 8.00 = 30.00 for unpaid cash.
                            if (!paymentOverride.type.equals(CSPaymentMethod.TypeCash) && !modifiedBooking.Payment.payment_status.equals(CSPaymentStatus.Paid))
                            {
                                Timber.i("Credit value changed from %s to %s", modifiedBooking.BookingCharge.credit, modifiedBooking.BookingCharge.credit + waitingTimeOffset);
                                modifiedBooking.BookingCharge.credit += waitingTimeOffset;
                                modifiedBooking.BookingCharge.credit = Utilities.roundDouble(modifiedBooking.BookingCharge.credit, AppSettings.getInstance().CSPriceRoundingPrecision);
                            }
                            else
                            {
                                Timber.i("Cash value changed from %s to %s", modifiedBooking.BookingCharge.cash, modifiedBooking.BookingCharge.cash + waitingTimeOffset);
                                modifiedBooking.BookingCharge.cash += waitingTimeOffset;
                                modifiedBooking.BookingCharge.cash = Utilities.roundDouble(modifiedBooking.BookingCharge.cash, AppSettings.getInstance().CSPriceRoundingPrecision);
                            }

                            chargeBookingCallback.charge(modifiedBooking, valueToCharge + waitingTimeOffset, false, SQError.NoErr);
                        }
                    }
                    else
                    {
                        // Waiting minutes already match the tracking, so the base value is charged
                        // with no surcharge.
                        chargeBookingCallback.charge(modifiedBooking, valueToCharge, false, SQError.NoErr);
                    }
                }
                else
                {
                    chargeBookingCallback.charge(modifiedBooking, valueToCharge, false, SQError.NoErr);
                }
            }
        };

        // A charge rule is needed only for a price recomputation or tracked waiting time. When it
        // isn't cached it is fetched before the amount is worked out.
        BookingDriverTrackingHistory bookingDriverTrackingHistory = LocalJobManager.getInstance().getBookingTrackingHistory(modifiedBooking, false);
        if (!priceSource[0].equals(PriceSource.Skip) || (bookingDriverTrackingHistory != null && bookingDriverTrackingHistory.getTotalWaitingTime() > 0))
        {
            if (AccountManager.getInstance().getChargeRule(modifiedBooking.Booking.id_price_rule) == null)
            {
                AccountManager.getInstance().fetchChargeRule(modifiedBooking.Booking.id_price_rule, (chargeRule, errorString) -> {
                    // A fetch that returns no rule is treated as a failure even when it reported
                    // no error.
                    if (chargeRule == null)
                    {
                        errorString = Localization.capitalizedSentence(R.string.no_values_found);
                    }

                    if (errorString.equals(SQError.NoErr))
                    {
                        result.onComplete();
                    }
                    else
                    {
                        // On failure the driver may continue without the rule or cancel. Cancel
                        // sends a null booking with CanceledError, which nextCallback passes on
                        // without a dialog.
                        SimpleMessageDialog dialog = new SimpleMessageDialog();
                        dialog.setCancelable(false);
                        dialog.show(Localization.capitalizedSentence(R.string.info),
                                Localization.capitalizedSentence(R.string.get_charge_rules_failed) + "\n" + errorString + "\n\n" + Localization.capitalizedSentence(R.string.continue_question),
                                Localization.capitalizedSentence(R.string.continue_word),
                                Localization.capitalizedSentence(R.string.cancel),
                                (btnClick) -> {
                                    if (btnClick) {
                                        result.onComplete();
                                    }
                                    else {
                                        nextCallback.onComplete(null, SQError.CanceledError);
                                    }
                                });
                    }
                });
            }
            else
            {
                result.onComplete();
            }
        }
        else
        {
            // No price work and no waiting time, so the amount is worked out straight away.
            result.onComplete();
        }
    }

    /**
     * Handles the collect-waiting-time choice by matching option text. Cancel ends with
     * CanceledError. Cash adds the offset to cash and sends only the offset to the confirmation
     * step. Wallet runs a separate wallet charge for the offset and calls nextCallback directly,
     * without going back through pay.
     */
    static void onWaitingTimeChargeSelected(List<String> options, String cancelText, BookingCallback nextCallback, Booking_Obj modifiedBooking, String chargeCashText, double waitingTimeOffset, ChargeBookingCallback chargeBookingCallback, String chargeWalletText, Integer selected)
    {
        String selectedOption = options.get(selected);
        if (selectedOption.equals(cancelText))
        {
            Timber.i("Canceled extra waiting time charge");

            nextCallback.onComplete(modifiedBooking, SQError.CanceledError);
            return;
        }


        if (selectedOption.equals(chargeCashText))
        {
            Timber.i("Charging extra waiting time with cash");

            modifiedBooking.BookingCharge.cash += waitingTimeOffset;
            modifiedBooking.BookingCharge.cash = Utilities.roundDouble(modifiedBooking.BookingCharge.cash, AppSettings.getInstance().CSPriceRoundingPrecision);

            chargeBookingCallback.charge(modifiedBooking, waitingTimeOffset, false, SQError.NoErr);
        }
        else
        {
            if (selectedOption.equals(chargeWalletText))
            {
                Timber.i("Charging extra waiting time with wallet");

                WalletTransaction walletTransaction = new WalletTransaction(new WalletTransaction.Details(modifiedBooking.Booking.id_booking, modifiedBooking.Client.id_client));
                // The credit field is increased before the error is checked; the wallet error is
                // then passed to nextCallback as it is.
                walletTransaction.charge(null, Localization.capitalizedSentence(R.string.waiting_time), waitingTimeOffset, (orderId, error) -> {
                    modifiedBooking.BookingCharge.credit += waitingTimeOffset;
                    modifiedBooking.BookingCharge.credit = Utilities.roundDouble(modifiedBooking.BookingCharge.credit, AppSettings.getInstance().CSPriceRoundingPrecision);

                    nextCallback.onComplete(modifiedBooking, error);
                });
            }
        }
    }

    /**
     * Checks the booking, then works on a copy. A paid booking returns success. Cash is marked
     * paid without moving money. A wallet method needs a client, and bookings with no credit
     * charge due succeed without charging. Stripe preauthorizations are captured; anything else
     * runs a transaction chosen by the booking's stored method name.
     */
    public void pay(Booking_Obj booking, final PaymentMethod paymentOverride, final BookingCallback completionBlock)
    {
        if (booking == null || booking.Booking == null || booking.BookingCharge == null)
        {
            if (completionBlock != null)
            {
                completionBlock.onComplete(null, Localization.capitalizedSentence(R.string.invalid_booking));
            }
            return;
        }

        final Booking_Obj modifiedBooking = booking.copy();

        // Assumes Payment is present; only Booking and BookingCharge are checked above.
        if (booking.Payment.payment_status.equals(CSPaymentStatus.Paid))
        {
            if (completionBlock != null)
            {
                completionBlock.onComplete(modifiedBooking, SQError.NoErr);
            }
        }
        else
        {
            if (paymentOverride.type.equals(CSPaymentMethod.TypeCash))
            {
                // Cash is settled outside the app, so marking it paid and flagging the payment for
                // saving is all that happens here.
                modifiedBooking.Payment.payment_status = CSPaymentStatus.Paid;
                modifiedBooking.Booking.payment_method = paymentOverride.name;
                modifiedBooking.shouldUpdatePayment = true;

                if (completionBlock != null)
                {
                    completionBlock.onComplete(modifiedBooking, SQError.NoErr);
                }
            }
            else
            {
                if (paymentOverride.type.equals(CSPaymentMethod.TypeWallet) && booking.Client == null)
                {
                    if (completionBlock != null)
                    {
                        completionBlock.onComplete(null, Localization.capitalizedSentence(R.string.invalid_client_details));
                    }
                    return;
                }

                // Returns the unchanged copy as success when shouldChargeCredit rejects the
                // booking, for example when its status is not yet the automatic-credit status.
                if (!shouldChargeCredit(booking))
                {
                    if (completionBlock != null)
                    {
                        completionBlock.onComplete(modifiedBooking, SQError.NoErr);
                    }
                    return;
                }

                // A preauthorized Stripe payment is captured instead of charged again. Example:
                // 50.00 authorized and a 45.00 total captures 45.00; a 55.00 total is refused and
                // returns the original booking.
                if (booking.Booking.payment_method.equals(CSPaymentMethod.Stripe) && booking.Payment.payment_status.equals(CSPaymentStatus.Preauthorized))
                {
                    if (booking.BookingCharge.total_journey > booking.BookingCharge.autorized_amount)
                    {
                        if (completionBlock != null)
                        {
                            completionBlock.onComplete(booking, Localization.capitalizedSentence(R.string.payment_greater_than_authorized_amount));
                        }
                    }
                    else
                    {
                        StripeTransaction.capturePreauthorizedPayment(booking.BookingCharge.total_journey, booking.Payment.order_id,
                                (errorString) -> {
                                    if (errorString.equals(SQError.NoErr))
                                    {
                                        modifiedBooking.Payment.payment_status = CSPaymentStatus.Paid;
                                        modifiedBooking.shouldUpdatePayment = true;

                                        SNotificationManager.getInstance().postEmailNotification(NotificationTemplate.EmailClientCreditCardCharged, modifiedBooking);
                                    }

                                    if (completionBlock != null) {
                                        completionBlock.onComplete(modifiedBooking, errorString);
                                    }
                                });
                    }
                }
                else
                {
                    // The transaction type follows the booking's stored method name, not the
                    // override; a name other than Stripe or Wallet ends with an unexpected-error
                    // message.
                    PaymentTransaction paymentTransaction = null;
                    if (booking.Booking.payment_method.equals(CSPaymentMethod.Stripe))
                    {
                        paymentTransaction = new StripeTransaction(new StripeTransaction.BillingDetails(booking.Client.email, booking.Client.city, booking.Client.name, booking.Client.mobile_number));
                    }
                    else
                    {
                        if (booking.Booking.payment_method.equals(CSPaymentMethod.Wallet))
                        {
                            paymentTransaction = new WalletTransaction(new WalletTransaction.Details(booking.Booking.id_booking, booking.Client.id_client));
                        }
                    }

                    if (paymentTransaction == null)
                    {
                        if (completionBlock != null) {
                            completionBlock.onComplete(booking, Localization.capitalizedSentence(R.string.unexpected_error));
                        }
                    }
                    else
                    {
                        final PaymentTransaction finalPaymentTransaction = paymentTransaction;
                        Timber.i("Charge booking %s with transaction type %s", booking.Booking.id_booking, finalPaymentTransaction.getClass().getSimpleName());

                        // Once a card is available, or none is needed, charges total_journey with
                        // the booking id as the description. Success stores the order id, marks
                        // the booking paid under the override's name, flags the payment for saving
                        // and emails the client.
                        final CardDetailsCallback paymentCallback = (card, errorString) -> {
                           if (errorString.equals(SQError.NoErr))
                           {
                               finalPaymentTransaction.charge(card, modifiedBooking.Booking.id_booking.toString(), modifiedBooking.BookingCharge.total_journey, (order_id, chargeError) -> {

                                   if (chargeError.equals(SQError.NoErr))
                                   {
                                       modifiedBooking.Payment.order_id = order_id;
                                       modifiedBooking.Payment.payment_status = CSPaymentStatus.Paid;
                                       modifiedBooking.Booking.payment_method = paymentOverride.name;
                                       modifiedBooking.shouldUpdatePayment = true;

                                       SNotificationManager.getInstance().postEmailNotification(NotificationTemplate.EmailClientCreditCardCharged, modifiedBooking);
                                   }
                                   else
                                   {
                                       Timber.e("Charge booking %s failed with error %s", booking.Booking.id_booking, chargeError);
                                   }

                                   if (completionBlock != null)
                                   {
                                       completionBlock.onComplete(modifiedBooking, chargeError);
                                   }
                               });
                           }
                           else
                           {
                                if (completionBlock != null)
                                {
                                    completionBlock.onComplete(modifiedBooking, errorString);
                                }
                           }
                        };

                        // Only transactions that need a card trigger the server card lookup;
                        // others are charged with a null card.
                        if (finalPaymentTransaction.requiresCreditCard())
                        {
                            getCreditCardForClient(modifiedBooking.Client, paymentCallback);
                        }
                        else
                        {
                            paymentCallback.onComplete(null, SQError.NoErr);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rejects a missing client or client id straight away. Otherwise it queries the server,
     * decrypts the card on a background task and posts the result back on the UI thread, so
     * completionBlock runs there.
     */
    public void getCreditCardForClient(Client client, final CardDetailsCallback completionBlock)
    {
        if (client == null || client.id_client == null)
        {
            if (completionBlock != null)
            {
                completionBlock.onComplete(null, Localization.capitalizedSentence(R.string.get_credit_card_failed) + "\n" + Localization.capitalizedSentence(R.string.invalid_client_details));
            }
            return;
        }

        SQGetCardDetails sqGetCardDetails = new SQGetCardDetails(AppSettings.getDefaultContext());

        sqGetCardDetails.Start(client.id_client, () -> AsyncTask.execute(() -> {
            CardDetails cardDetails = null;
            if (sqGetCardDetails.errorString.equals(SQError.NoErr))
            {
                // decrypt pan, expires and cvv values
                cardDetails = EncryptionManager.decryptCard(sqGetCardDetails.card);
                if (cardDetails == null)
                {
                    // A card that can't be decrypted overwrites the query's success, so the
                    // callback gets a null card with an error message.
                    sqGetCardDetails.errorString = Localization.capitalizedSentence(R.string.get_credit_card_failed) + "\n" + Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
                }
            }

            final CardDetails finalCardDetails = cardDetails;
            AppSettings.getDefaultActivity().runOnUiThread(() -> {
                if (completionBlock != null) {
                    completionBlock.onComplete(finalCardDetails, sqGetCardDetails.errorString);
                }
            });
        }));
    }

    /**
     * Static link between readUserCreditCard and the activity result delivered to
     * cardIOActivityFinised. Each new read replaces it, and it is cleared after use.
     */
    private static ObjectCallback cardIOReadCreditCard = null;

    /**
     * Stores the handler, then starts the card-reading activity requiring expiry and CVV but not a
     * postal code. The scan comes back when cardIOActivityFinised invokes the stored handler.
     */
    public void readUserCreditCard(final CardDetailsCallback completionBlock)
    {
        cardIOReadCreditCard = new ObjectCallback() {
            @Override
            public void onComplete(Object object, String errorString) {
                if (errorString.equals(SQError.NoErr))
                {
                    final CardDetails card = (CardDetails)object;
                    if (card.card_owner != null && !card.card_owner.equals(""))
                    {
                        if (completionBlock != null) {
                            completionBlock.onComplete(card, errorString);
                        }
                    }
                    else
                    {
                        // With no holder name the driver is asked for one. A cancelled or failed
                        // prompt leaves the owner empty but still reports the scan's success.
                        requestCardHolderName((returnedObject, nameEntryErrorString) -> {

                            String nameEntered = "";
                            if (nameEntryErrorString.equals(SQError.NoErr) && returnedObject != null)
                            {
                                nameEntered = (String)returnedObject;
                            }

                            card.card_owner = nameEntered;
                            if (completionBlock != null)
                            {
                                completionBlock.onComplete(card, errorString);
                            }
                        });
                    }
                }
                else
                {
                    if (completionBlock != null)
                    {
                        completionBlock.onComplete(null, errorString);
                    }
                }

                // Cleared as soon as the result is handled, so a late second activity result finds
                // no handler and is ignored.
                cardIOReadCreditCard = null;
            }
        };

        Intent intent = new Intent(AppSettings.getDefaultContext(), CardIOActivity.class);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        AppSettings.getDefaultActivity().startActivityForResult(intent, 14);
    }

    /**
     * Single-field dialog: Done returns the typed name with NoErr; Cancel returns null with a "you
     * canceled" message.
     */
    public void requestCardHolderName(ObjectCallback completionBlock)
    {
        String done = Localization.capitalizeEachWord(R.string.done);
        String cancel = Localization.capitalizeEachWord(R.string.cancel);

        final ArrayList<String> options = new ArrayList<>();
        options.add(done);
        options.add(cancel);
        SimpleMultiInputDialog dialog = new SimpleMultiInputDialog(Localization.capitalizedSentence(R.string.card_details), Localization.capitalizedSentence(R.string.enter_card_holder_name), options,
                new ArrayList<String>() {{add(Localization.capitalizedSentence(R.string.card_holder_name));}});

        final ObjectCallback finalCompletionBlock = completionBlock;
        dialog.show(new SimpleMultiInputCallback() {

            @Override
            public void onComplete(int selectedOption, List<String> contents) {
                String opt = options.get(selectedOption);

                if (opt.equals(done))
                {
                    if (finalCompletionBlock != null)
                    {
                        finalCompletionBlock.onComplete(contents.get(0), SQError.NoErr);
                    }
                }
                else
                {
                    if (opt.equals(cancel))
                    {
                        if (finalCompletionBlock != null)
                        {
                            finalCompletionBlock.onComplete(null, Localization.capitalizedSentence(R.string.you_canceled));
                        }
                    }
                }
            }
        });
    }

    /**
     * Copies the scanned card into CardDetails, turning the numeric expiry and CVV into strings; a
     * null card means the scan was cancelled. Without a stored handler the result is dropped.
     */
    public static void cardIOActivityFinised(CreditCard cardDetails)
    {
        String error = SQError.NoErr;
        CardDetails card = null;

        if (cardDetails != null)
        {
            card = new CardDetails();
            card.card_number = cardDetails.cardNumber;

            card.expiry_year = cardDetails.expiryYear + "";
            card.expiry_month = cardDetails.expiryMonth + "";

            card.cvc = cardDetails.cvv + "";
            card.card_owner = cardDetails.cardholderName;
        }
        else
        {
            error = Localization.capitalizedSentence(R.string.you_canceled);
        }

        if (cardIOReadCreditCard != null)
        {
            cardIOReadCreditCard.onComplete(card, error);
        }
    }

    /**
     * Callback for the top-up in progress. It is set to null after each success or failure report,
     * so it fires at most once per top-up.
     */
    private TopUpCallback accountBalanceUpdateBlock;
    /**
     * Driver whose id uploadTranzaction sends to the server; set by both the top-up and the
     * stored-upload paths before any upload.
     */
    private Driver accountToCharge;

    /**
     * Asks for an amount, then a driver payment method. Only Stripe builds a transaction, which
     * scans a card and charges it. Success uploads the order; any failure ends in
     * updateDriverAccountBalanceFailedWithMessage.
     */
    public void updateDriverAccountBalance(Driver driver, TopUpCallback completionBlock)
    {
        accountBalanceUpdateBlock = completionBlock;
        accountToCharge = driver;

        DoubleCallback amountCallback = (amount) -> {

            selectPaymentMethodFrom(paymentMethodsDriver, (paymentMethod, errorString) -> {

               if (errorString.equals(SQError.NoErr))
               {
                   String producDescription = Localization.capitalizedSentence(R.string.topup_account);
                   PaymentTransaction transaction = null;

                   if (paymentMethod.name.equals(CSPaymentMethod.Stripe))
                   {
                       // Drivers have no city on this path, so an empty string is passed; the name
                       // is first and last name joined by a space.
                       transaction = new StripeTransaction(new StripeTransaction.BillingDetails(driver.email, "", driver.first_name + " " + driver.last_name, driver.mobile_number));
                   }

                   if (transaction != null)
                   {
                       final PaymentTransaction finalTransaction = transaction;

                       readUserCreditCard((card, cardIOError) -> {
                           // A cancelled or failed scan ends the top-up before any charge is
                           // attempted.
                           if (!cardIOError.equals(SQError.NoErr))
                           {
                               updateDriverAccountBalanceFailedWithMessage(cardIOError);
                               return;
                           }

                           finalTransaction.charge(card, producDescription, amount, (order_id, chargeError) -> {
                                if (chargeError.equals(SQError.NoErr))
                                {
                                    updateDriverAccountBalanceSuccessWithOrderID(order_id, amount);
                                }
                                else
                                {
                                    updateDriverAccountBalanceFailedWithMessage(chargeError);
                                }
                           });
                       });
                   }
                   else
                   {
                       updateDriverAccountBalanceFailedWithMessage(Localization.capitalizedSentence(R.string.cant_initiate_payment_payment_not_supported));
                   }
               }
               else
               {
                   updateDriverAccountBalanceFailedWithMessage(errorString);
               }
            });
        };

        String message = Localization.capitalizedSentence(R.string.please_enter_payment_amount);
        String done = Localization.capitalizedSentence(R.string.done);
        String cancel = Localization.capitalizedSentence(R.string.cancel);

        final ArrayList<String> options = new ArrayList<>();
        options.add(done);
        options.add(cancel);
        SimpleMultiInputDialog dialog = new SimpleMultiInputDialog(Localization.capitalizedSentence(R.string.payment), message, options,
                new ArrayList<String>() {{add(Localization.capitalizedSentence(R.string.payment_amount));}});

        dialog.show((selectedOption, contents) -> {
            String opt = options.get(selectedOption);
            // Done parses the amount and cancel reports a cancelled payment. Text that can't be
            // parsed stops the flow before any method is offered.
            if (opt.equals(done))
            {
                String amountString = contents.get(0);
                String errorString = SQError.NoErr;
                Double amount = null;

                try {
                    amount = Double.parseDouble(amountString);
                }
                catch (Exception exception)
                {
                    errorString = Localization.capitalizedSentence(R.string.invalid_sum_notice);
                }

                if (errorString.equals(SQError.NoErr))
                {
                    amountCallback.onComplete(amount);
                }
                else
                {
                    updateDriverAccountBalanceFailedWithMessage(errorString);
                }
            }
            else
            {
                if (opt.equals(cancel))
                {
                    updateDriverAccountBalanceFailedWithMessage(Localization.capitalizedSentence(R.string.payment_process_canceled));
                }
            }
        });
    }

    /**
     * Sends a completed charge to the server. If the upload fails, the amount and order id are
     * added to an encrypted JSON array in a file so they can be sent again later, and the message
     * tells the driver the balance will update on login.
     */
    private void updateDriverAccountBalanceSuccessWithOrderID(String orderID, Double amount)
    {
        uploadTranzaction(orderID, amount, (returnedObject, errorString) -> {
            Double newBalance = null;

            if (!errorString.equals(SQError.NoErr))
            {

                String storedTranzactionsJSON = DefaultsManager.readUserStringFromFile("CSDefaultDriverPupot", true);
                JSONArray currentTranzactions;
                // Stored data that is missing or can't be decrypted and parsed is replaced by a
                // new empty array before the new entry is added.
                if (storedTranzactionsJSON != null)
                {
                    try
                    {
                        String decrypted = EncryptionManager.decrypt(storedTranzactionsJSON, EncryptionManager.EM_ENCRYPTION_KEY);
                        currentTranzactions = new JSONArray(decrypted);
                    }
                    catch (Exception e)
                    {
                        currentTranzactions = new JSONArray();
                    }
                }
                else
                {
                    currentTranzactions = new JSONArray();
                }

                String encrypted = "";
                try {
                    JSONObject jobj = new JSONObject();
                    jobj.put("amount", amount);
                    jobj.put("identifier", orderID);
                    currentTranzactions.put(jobj);
                    encrypted = EncryptionManager.encrypt(currentTranzactions.toString(), EncryptionManager.EM_ENCRYPTION_KEY);
                }catch (Exception e) {}

                DefaultsManager.writeUserStringToFile(encrypted, "CSDefaultDriverPupot");

                errorString += "\n\n" + Localization.capitalizedSentence(R.string.will_update_balance_on_login);
            }
            else
            {
                // On success the server's balance is reported; after a failure the balance stays
                // null.
                newBalance = (Double)returnedObject;
            }

            if (accountBalanceUpdateBlock != null)
            {
                accountBalanceUpdateBlock.onComplete(errorString, amount, newBalance);
            }
            // Cleared after reporting so a later failure report can't reach the finished top-up.
            accountBalanceUpdateBlock = null;
        });
    }

    /**
     * Adds a "payment request failed" prefix and reports null amount and balance to the pending
     * top-up callback, if any.
     */
    public void updateDriverAccountBalanceFailedWithMessage(String errorMessage)
    {
        String message = Localization.capitalizedSentence(R.string.payment_request_failed) + "\n" + errorMessage;
        if (accountBalanceUpdateBlock != null)
        {
            accountBalanceUpdateBlock.onComplete(message, null, null);
        }
        accountBalanceUpdateBlock = null;
    }

    /**
     * Requires accountToCharge to be set, since its driver id is sent along with the amount and
     * order id.
     */
    public void uploadTranzaction(String orderID, Double amount, final ObjectCallback completionBlock)
    {
        SQRechargeAccount sqRechargeAccount = new SQRechargeAccount(AppSettings.getDefaultContext());
        sqRechargeAccount.Start(amount, accountToCharge.id_driver, orderID, new SQResult() {
            @Override
            public void onComplete() {
                completionBlock.onComplete(sqRechargeAccount.balance, sqRechargeAccount.errorString);
            }
        });
    }

    /**
     * Sends every stored top-up again for the current driver. Entries that fail are collected, and
     * once every entry has finished the file is rewritten with only those failures. The balance
     * reported comes from the last upload to finish.
     */
    public void uploadStoredTranzactionsWithCompletionBlock(final DoubleCallback completionBlock)
    {
        accountToCharge = AccountManager.getInstance().driver_2;
        final JSONArray failedTranzactions = new JSONArray();
        String storedTranzactionsJSON = DefaultsManager.readUserStringFromFile("CSDefaultDriverPupot", true);
        JSONArray storedTranzactions;
        if (storedTranzactionsJSON != null)
        {
            try
            {
                String decrypted = EncryptionManager.decrypt(storedTranzactionsJSON, EncryptionManager.EM_ENCRYPTION_KEY);
                storedTranzactions = new JSONArray(decrypted);
            }
            catch (Exception e)
            {
                storedTranzactions = new JSONArray();
            }
        }
        else
        {
            storedTranzactions = new JSONArray();
        }
        // Entries that can't be parsed are not put back into the failure list, so the rewrite
        // leaves them out.
        final JSONArray finalStoredTranzactions = storedTranzactions;

        final DoubleCallback onFinish = new DoubleCallback() {

            @Override
            public void onComplete(Double amount) {
                String encrypted = "";
                try
                {
                    encrypted = EncryptionManager.encrypt(failedTranzactions.toString(), EncryptionManager.EM_ENCRYPTION_KEY);
                }catch (Exception e) {}

                DefaultsManager.writeUserStringToFile(encrypted, "CSDefaultDriverPupot");

                if (completionBlock != null)
                {
                    completionBlock.onComplete(amount);
                }
            }
        };

        if (finalStoredTranzactions.length() > 0)
        {
            // Counter that starts at the entry count and is decremented once per entry, including
            // unreadable ones. The step that reaches zero triggers the rewrite. Example: three
            // entries, one unreadable, go 3, 2, then two upload callbacks bring it to 0.
            final int[] pending = {finalStoredTranzactions.length()};
            for (int i = 0; i < finalStoredTranzactions.length(); ++i)
            {
                JSONObject jobj = null;
                try {
                    jobj = finalStoredTranzactions.getJSONObject(i);
                }catch (Exception e) {}

                if (jobj != null)
                {
                    final JSONObject tranzaction = jobj;
                    final int index = i;
                    ObjectCallback uploadCallback = new ObjectCallback() {
                        @Override
                        public void onComplete(Object object, String errorString) {

                            Double newBalance = null;
                            if (errorString.equals(SQError.NoErr))
                            {
                                newBalance = (Double)object;
                            }
                            else
                            {
                                try {
                                    failedTranzactions.put(tranzaction);
                                }catch (Exception e) {}
                            }

                            if (--pending[0] == 0)
                            {
                                // The balance passed on is from whichever upload finished last, so
                                // it is null if that particular upload failed.
                                onFinish.onComplete(newBalance);
                            }
                        }
                    };

                    uploadTranzaction(jobj.optString("identifier"), jobj.optDouble("amount"), uploadCallback);
                }
                else
                {
                    if (--pending[0] == 0)
                    {
                        // When the last counted entry is unreadable and finishes the count, the
                        // rewrite runs with a null balance.
                        onFinish.onComplete(null);
                    }
                }
            }
        }
        else
        {
            // Nothing stored: the file is not rewritten and the completion gets a null balance.
            if (completionBlock != null)
            {
                completionBlock.onComplete(null);
            }
        }
    }
}
