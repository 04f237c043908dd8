/*
 * Holds one booking as public fields with defaults. A Booking built locally starts with usable
 * values: empty strings, zero counts and coordinates, and null for ids that have not been
 * assigned.
 */
package driver.insoftdev.androiddriver.model.booking;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.managers.Localization;

import java.util.List;

public class Booking {
    /**
     * Ids are Integer and default to null, so an unassigned id can be told apart from an id of 0.
     */
    public Integer  id_booking                          = null;
    public Integer  id_company                          = null;
    public Integer  id_car_type                         = null;
    public Integer  id_client                           = null;
    public String   client_alternative_mobile           = "";
    /**
     * Bookings built in this app carry "android-driver" as their source unless the field is
     * overwritten.
     */
    public String   source                              = "android-driver";
    public Integer  id_driver_to_car                    = null;
    public Integer  id_voucher                          = null;
    public Integer  id_payment                          = null;
    public Integer  id_service                          = null;

    public String   status                              = "";
    /**
     * Resolved through Localization each time a Booking is constructed, so the default text
     * follows the localization active at that moment, and the string resources must already be
     * reachable then.
     */
    public String   payment_method                      = Localization.capitalizedSentence(R.string.unspecified);
    public Integer  id_price_rule                       = null;

    public String   op_observations                     = "";
    public String   driver_notes                        = "";
    public String   req_invoice                         = "";

    /**
     * Flags and delay values are Integers that default to 0 rather than null.
     */
    public Integer  has_notes                           = 0;
    public Integer  pickup_duration_delay               = 0;
    public Integer  extra_duration_delay                = 0;

    public Integer  id_booking_charge                   = null;

    public String   display_name                        = "";
    public Integer  id_booking_com                      = null;
    public Integer  document_uploaded                   = 0;

    public String   pickup_time                         = "";
    public String   dropoff_time                        = "";
    public String   pickup_address                      = "";
    public String   dropoff_address                     = "";
    public String   pickup_details                      = "";
    public String   dropoff_details                     = "";
    public String confirmed_dropoff_time                = "";

    /**
     * Kept as a String, with the default "0" as text rather than a number.
     */
    public String   rank                                = "0";
    public String   passenger_name                      = "";
    public Long     waiting_time                        = 0l;
    public String   passenger_email                     = "";
    public String   passenger_mobile                    = "";
    /**
     * Defaults to one passenger, while every luggage and seat count below starts at 0.
     */
    public Integer  passengers_number                   = 1;
    public Integer  checkin_luggage                     = 0;
    public Integer  hand_luggage                        = 0;
    public Integer  infant_seats_number                 = 0;
    public Integer  child_seats_number                  = 0;
    public Integer  booster_seats_number                = 0;

    public Double   journey_distance                    = 0.;
    public Long     duration                            = 0l;
    /**
     * Coordinates default to 0.0 instead of null, so an unset location reads the same as the point
     * 0,0.
     */
    public Double   pickup_lat                          = 0.;
    public Double   pickup_lng                          = 0.;
    public Double   dropoff_lat                         = 0.;
    public Integer  send_to_driver_account              = 0;
    public Double   dropoff_lng                         = 0.;

    public Integer  cancel_reason                       = null;

    public Integer  id_pickup_zone                      = null;
    public Integer  id_dropoff_zone                     = null;

    public String   created_at                          = "";
    public String   updated_at                          = "";
    public Integer  id_shuttle                          = null;
    public Integer  car_share                           = null;

    /**
     * Unlike most strings above, which default to "", the flight fields and the fields below
     * default to null, so callers must check for null before use.
     */
    public String   flight_type                          = null;
    public String   passenger_ready                      = null;
    public String   landing_flight_number                = null;
    public String   landing_flight_time                  = null;
    public String   airline_name                         = null;
    public String   departure_city                       = null;

    public String   observations                        = null;
    public String   price_type                          = null;
    public Integer  enable_extra_discount               = 0;
    public String   extra_field                         = null;
    public String   extra_field2                        = null;
    public String   extra_field3                        = null;
    public String   extra_field4                        = null;
    public String   extra_field5                        = null;
    public String   extra_field6                        = null;

    /**
     * Stays null until filled. Each AlternativeDriver takes its id_driver from the JSON key "id".
     */
    public List<AlternativeDriver> allocated_drivers    = null;

    public Integer bid                                          = null;
    public Double weight                                        = null;
    public String extra_field7                                  = null;
}
