/*
 * Gson-mapped extra details for a route stop: observations, address details, recipient name and
 * phone number.
 */
package driver.insoftdev.androiddriver.model.booking;

import com.google.gson.annotations.Expose;

public class RouteCheckpointDetails
{
    @Expose
    public String observations;
    @Expose
    public String address_details;
    @Expose
    public String recipient_name;
    @Expose
    public String phone_number;
}
