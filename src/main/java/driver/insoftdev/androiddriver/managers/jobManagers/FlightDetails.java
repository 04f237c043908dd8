/*
 * Plain data holder for one flight's status and its departure and arrival details, with times kept
 * as Date values and delays and gates as strings. The static strings are short codes named for
 * each flight status, plus two type codes naming the arrival and departure sides.
 */
package driver.insoftdev.androiddriver.managers.jobManagers;

import java.util.Date;

public class FlightDetails {
    public String flight_status;
    public String flight_number;
    public String flight_code;
    public String departure_airport;
    public String departure_iata;
    public String departure_gate;
    public String departure_delay;
    public String departure_terminal;
    public String departure_city;
    public Date departure_scheduled_local;
    public Date departure_scheduled_utc;
    public Date departure_estimated;
    public Date departure_actual;
    public Date departure_airport_time;
    public String arrival_airport;
    public String arrival_iata;
    public String arrival_gate;
    public String arrival_delay;
    public String arrival_terminal;
    public String arrival_city;
    public Date arrival_scheduled_local;
    public Date arrival_scheduled_utc;
    public Date arrival_estimated;
    public Date arrival_actual;
    public Date arrival_airport_time;
    public Integer scheduled_duration;

    /**
     * Status codes are one or two letters each; only a string comparison against them tells
     * statuses apart.
     */
    public static String FlightStatusActive = "A";
    public static String FlightStatusCanceled = "C";
    public static String FlightStatusLanded = "L";
    public static String FlightStatusScheduled = "S";
    public static String FlightStatusUnknown = "U";
    public static String FlightStatusDiverted = "D";
    public static String FlightStatusRedirected = "R";
    public static String FlightStatusDataSourceNeeded = "DN";
    public static String FlightStatusNotOperational = "NO";

    /**
     * Type codes separating the arrival side of a flight from the departure side.
     */
    public static String FlightStatusTypeArrival = "arr";
    public static String FlightStatusTypeDeparture = "dep";
}
