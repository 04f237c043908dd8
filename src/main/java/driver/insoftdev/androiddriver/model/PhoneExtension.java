/*
 * Gson-mapped phone extension linked to a booking; every value except id_booking is kept as a
 * string, including dates and extensionLength.
 */
package driver.insoftdev.androiddriver.model;

import com.google.gson.annotations.Expose;

public class PhoneExtension {
    @Expose
    public Integer id_booking;

    @Expose
    public String extension, did, booking_phone_number, startdate, enddate, forward, alias;

    @Expose
    public String extensionid ;
    @Expose
    public String extensionLength;
    @Expose
    public String added;
}
