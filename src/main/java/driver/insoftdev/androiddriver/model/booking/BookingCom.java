/*
 * Holds a booking reference and a customer reference, both null by default.
 */
package driver.insoftdev.androiddriver.model.booking;

public class BookingCom {
    public String booking_reference;
    public String customer_reference;
}
