/*
 * A plain holder for a driver-to-car id and today's trip figures, kept as strings.
 */
package driver.insoftdev.androiddriver.managers.notification;

public class ADDriverDetails {

    public Integer id_driver_to_car;
    public String distance;
    public String number_of_bookings_today;
    public String total_distance_today;
    public String total_bookings_price_today;

}
