package driver.insoftdev.androiddriver.model.booking;

import java.io.Serializable;

/**
 * Booking charge gathers all charges information.
 */
public class BookingCharge implements Serializable, Cloneable {
    /**
     * The two VAT type tags defined here, "value" and "percent". They are plain strings, so
     * compare them with equals().
     */
    public static String VatValue                               = "value";
    public static String VatPercent                             = "percent";

    /**
     * Null until the charge record has been assigned an id.
     */
    public Integer id_booking_charge                            = null;
    public Double extra_card_payment                            = 0.0;                      // extra charge added to the price when the payment is done using a card

    public Double base_journey_charge                           = 0.0;
    public Double driver_base_journey_charge                    = 0.0;
    public Double extra_baby_seat                               = 0.0;                      // extra baby seat value charged at customer
    public Double extra_stow                                    = 0.0;                      // extra stow value charged at customer
    public Double duration_charge                               = 0.0;

    public Double extra_waiting_time                            = 0.0;                      // extra waiting value
    public Double extra_car_type                                = 0.0;                      // extra car type value

    public Double exception                                     = 0.0;
    public Double time_frame                                    = 0.0;

    public Double cash                                          = 0.0;
    public Double credit                                        = 0.0;

    public Double commission                                    = 0.0;
    public Double discount                                      = 0.0;

    public Double driver_tip                                    = 0.0;

    public Double total_journey                                 = 0.0;                      // the total amount of the journey
    public Double driver_total_journey                          = 0.0;                      // the total amount of the journey as seen by the driver
    public Double zone_extra_charge                             = 0.0;
    public Double voucher_discount                              = 0.0;

    public Double administration_fee                            = 0.0;
    public Double vat                                           = 0.0;                      // the total vat value

    public Double driver_charges                                = 0.0;
    public Double driver_earnings                               = 0.0;                      // the driver earnings from the journey
    public Double company_earnings                              = 0.0;                      // the company earnings from the journey
    public Double pay_to_driver                                 = 0.0;
    public Double pay_to_company                                = 0.0;
    public Double override_driver_earnings                      = 0.0;

    public Double payment_method_discount                       = 0.0;
    public Double parking                                       = 0.0;
    public Double charge1                                       = 0.0;                      // miscellaneous charge 1
    public Double charge2                                       = 0.0;                      // miscellaneous charge 2
    public Double charge3                                       = 0.0;                      // miscellaneous charge 3
    public Double charge4                                       = 0.0;                      // miscellaneous charge 4
    public Double charge5                                       = 0.0;                      // miscellaneous charge 5
    public Double charge6                                       = 0.0;                      // miscellaneous charge 6
    public Double charge7                                       = 0.0;                      // miscellaneous charge 7
    public Double charge8                                       = 0.0;                      // miscellaneous charge 8
    public Double charge9                                       = 0.0;                      // miscellaneous charge 9
    /**
     * Unlike charge1 to charge9 it has no default and stays null until set. Unboxing it to a
     * double before then throws a NullPointerException.
     */
    public Double charge10;                                                                 // miscellaneous charge 10

    /**
     * The charge VAT fields start at 0.0 and are set separately from their charges.
     */
    public Double charge1_vat                                   = 0.0;                      // computed value based on charge 1 value
    public Double charge2_vat                                   = 0.0;                      // computed value based on charge 2 value
    public Double charge3_vat                                   = 0.0;                      // computed value based on charge 3 value
    public Double charge4_vat                                   = 0.0;                      // computed value based on charge 4 value
    public Double charge5_vat                                   = 0.0;                      // computed value based on charge 5 value
    public Double charge6_vat                                   = 0.0;                      // computed value based on charge 6 value
    public Double charge7_vat                                   = 0.0;                      // computed value based on charge 7 value
    public Double charge8_vat                                   = 0.0;                      // computed value based on charge 8 value
    public Double charge9_vat                                   = 0.0;                      // computed value based on charge 9 value
    public Double charge10_vat                                  = 0.0;                      // computed value based on charge 10 value

    /**
     * No default, so it is null until set.
     */
    public Double autorized_amount;

    /**
     * super.clone() makes a shallow copy. Every field is an immutable Integer or Double, so
     * changing a field on the clone never changes the original. The static VAT tags are shared.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
