/*
 * Asks the flight status service for one flight on one date and turns the reply into a
 * FlightDetails object. The booking overload takes the airline code from the airline name and the
 * direction from the flight type, then hands off to the date-based overload. That overload builds
 * the request URL, installs a completion handler and starts the base query. The handler reads
 * serverResponse and errorString from the base class, fills flightDetails on success, prefixes
 * every failure with the flight-status-failed text and then calls the caller's callback.
 */
package driver.insoftdev.androiddriver.serverQuery.external;

import android.content.Context;

import driver.insoftdev.androiddriver.R;
import driver.insoftdev.androiddriver.Utilities;
import driver.insoftdev.androiddriver.managers.Localization;
import driver.insoftdev.androiddriver.managers.appSettings.AppSettings;
import driver.insoftdev.androiddriver.managers.jobManagers.FlightDetails;
import driver.insoftdev.androiddriver.model.booking.Booking_Obj;
import driver.insoftdev.androiddriver.model.notenums.CSFlightType;
import driver.insoftdev.androiddriver.serverQuery.base.SQError;
import driver.insoftdev.androiddriver.serverQuery.base.SQResult;
import driver.insoftdev.androiddriver.serverQuery.base.ServerQuery;
import driver.insoftdev.androiddriver.serverQuery.base.gsonUtils.CustomGson;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FSGetFlightStatus extends ServerQuery {
	/**
	 * Set only when the reply parses fully; a failed request leaves any earlier value in place, so
	 * errorString has to be checked before reading it.
	 */
	public FlightDetails flightDetails;
	/**
	 * Path segments of the request URL that say whether the given date is the arrival or the
	 * departure date.
	 */
	public static String FlightStatusTypeArrival = "arr";
	public static String FlightStatusTypeDeparture = "dep";

	public FSGetFlightStatus(Context context) {
		super(context, 0);
	}

	/**
	 * Once overideApiCredentials has been called, these stay in effect for every later request
	 * made by this instance; until then the app-wide credentials from AppSettings are used.
	 */
	private boolean overide;
	private String overidedId;
	private String overidedKey;

	public void overideApiCredentials(String key, String Id) {
		overide = true;
		overidedId = Id;
		overidedKey = key;
	}

	/**
	 * Splits the airline name on " - " and uses the second part as the airline code, so "Example
	 * Air - EX" gives "EX". A name without that separator, or a flight type that is neither
	 * arrival nor departure, fails before any request is sent.
	 */
	public void fetchStatus(Booking_Obj booking, SQResult callback) {
		errorString = SQError.NoErr;
		String airlineCode;
		String statusType;
		String aId[] = booking.Booking.airline_name.split(" - ");
		if (aId.length < 2) {
			errorString = Localization.capitalizedSentence(R.string.invalid_airline);
		} else {
			airlineCode = aId[1];
			// The direction is chosen by calling equals on flight_type, so flight_type must be
			// non-null here.
			if (booking.Booking.flight_type.equals(CSFlightType.Arrival))
				statusType = FlightStatusTypeArrival;
			else if (booking.Booking.flight_type.equals(CSFlightType.Departure))
				statusType = FlightStatusTypeDeparture;
			else statusType = "";

			// Both directions take the date and flight number from the booking's
			// landing_flight_time and landing_flight_number fields.
			if (!statusType.equals("")) {
				fetchStatus(booking.Booking.landing_flight_time, aId[1], booking.Booking.landing_flight_number, statusType, callback);
				// the request reports its own errors and calls the callback itself
				return;
			} else {
				errorString = Localization.capitalizedSentence(R.string.invalid_airline);
			}
		}


		// Only reached on the local validation failures above; here the prefix is joined to the
		// message without a line break, unlike the request-time errors.
		if (!errorString.equals(SQError.NoErr)) {
			errorString = Localization.capitalizedSentence(R.string.get_flight_status_failed) + errorString;
			callback.onComplete();
		}
	}

	/**
	 * Builds the path airline/flight/direction/year/month/day, appends the credentials and starts
	 * the query. A date that cannot be parsed completes at once, with serverResponse cleared and
	 * an invalid-date message.
	 */
	public void fetchStatus(String date, String airlineCode, String flightNumber, String statusType, SQResult callback) {
		String address = "https://api.flightstats.com/flex/flightstatus/rest/v2/json/flight/status/" + airlineCode + "/" + flightNumber + "/" + statusType + "/";


		Date resultdate = Utilities.getDateFromString(date);

		if (resultdate == null) {
			serverResponse = null;
			errorString = Localization.capitalizedSentence(R.string.get_flight_status_failed) + "\n" + Localization.capitalizedSentence(R.string.invalid_date);
			callback.onComplete();
			return;
		}

		// Date parts are read in the device's default time zone. Calendar.MONTH counts from 0,
		// hence the +1, and the numbers are not zero-padded, so the fifth day of the third month
		// ends the path with "/3/5".
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(resultdate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		address += year + "/" + month + "/" + day;
		if (overide) {
			address += "?appId=" + overidedId + "&appKey=" + overidedKey;
		} else
			address += "?appId=" + AppSettings.getInstance().CSFlightStatusUser + "&appKey=" + AppSettings.getInstance().CSFlightStatusKey;

		address += "&utc=false";

		// Both the resource and the completion handler are set before start() is called.
		super.overwriteResource(address);
		finishCallback = new SQResult() {
			@Override
			public void onComplete() {
				if (errorString.equals(SQError.NoErr)) {
					try {
						JSONObject appendix = serverResponse.optJSONObject("appendix");
						JSONArray flightInfo = serverResponse.optJSONArray("flightStatuses");
						JSONObject requestInfo = serverResponse.optJSONObject("request");

						// The reply counts as usable only when appendix, flightStatuses and
						// request are present and there is no error object. A service error passes
						// its errorMessage through; any other gap becomes the could-not-understand
						// message.
						if (appendix == null || flightInfo == null || requestInfo == null || serverResponse.has("error")) {
							if (serverResponse.has("error")) {
								JSONObject error = serverResponse.getJSONObject("error");

								errorString = error.getString("errorMessage");
							} else {
								errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
							}
						} else {
							// Only the first flight status is used. Its departure and arrival
							// airport codes are looked up in the appendix airports by their fs
							// field, and the search stops once both are found.
							JSONObject flight = flightInfo.getJSONObject(0);
							JSONArray airportInfo = appendix.getJSONArray("airports");

							String departureIATA = flight.getString("departureAirportFsCode");
							String arrivalIATA = flight.getString("arrivalAirportFsCode");

							JSONObject departureAirport = null;
							JSONObject arrivalAirport = null;

							for (int i = 0; i < airportInfo.length(); i++) {
								JSONObject airport = airportInfo.getJSONObject(i);
								if (airport.getString("fs").equals(arrivalIATA)) {
									arrivalAirport = airport;
								} else if (airport.getString("fs").equals(departureIATA)) {
									departureAirport = airport;
								}

								if (arrivalAirport != null && departureAirport != null)
									break;
							}

							// If either airport is missing from the appendix, the whole reply is
							// treated as unreadable.
							if (arrivalAirport != null && departureAirport != null) {
								flightDetails = new FlightDetails();
								// Airline code and flight number are best-effort: a failure here
								// sets both to null but does not fail the parse.
								try {
									flightDetails.flight_code = CustomGson.optString(requestInfo.optJSONObject("airline"), "fsCode");
									flightDetails.flight_number = CustomGson.optString(requestInfo.optJSONObject("flight"), "requested");
								} catch (Exception ex) {
									flightDetails.flight_code = null;
									flightDetails.flight_number = null;
								}
								// Departure airport fields use optString, while the arrival city,
								// name and iata below use getString. A missing arrival field
								// therefore throws to the outer catch and fails the whole request.
								flightDetails.departure_city = CustomGson.optString(departureAirport, "city");
								flightDetails.departure_airport = CustomGson.optString(departureAirport, "name");
								flightDetails.departure_iata = CustomGson.optString(departureAirport, "iata");

								flightDetails.departure_airport_time = Utilities.getDateFromString(departureAirport.getString("localTime"));
								flightDetails.departure_terminal = CustomGson.optString(flight.getJSONObject("airportResources"), "departureTerminal");
								flightDetails.departure_gate = CustomGson.optString(flight.getJSONObject("airportResources"), "departureGate");

								// Each gate time is optional and read only if present. Scheduled
								// times keep both UTC and local values, while estimated and actual
								// keep only UTC. A missing operationalTimes or airportResources
								// object throws to the outer catch.
								if (flight.getJSONObject("operationalTimes").has("scheduledGateDeparture"))
									flightDetails.departure_scheduled_utc = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("scheduledGateDeparture").getString("dateUtc"));
								if (flight.getJSONObject("operationalTimes").has("scheduledGateDeparture"))
									flightDetails.departure_scheduled_local = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("scheduledGateDeparture").getString("dateLocal"));
								if (flight.getJSONObject("operationalTimes").has("estimatedGateDeparture"))
									flightDetails.departure_estimated = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("estimatedGateDeparture").getString("dateUtc"));
								if (flight.getJSONObject("operationalTimes").has("actualGateDeparture"))
									flightDetails.departure_actual = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("actualGateDeparture").getString("dateUtc"));

								flightDetails.arrival_city = arrivalAirport.getString("city");
								flightDetails.arrival_airport = arrivalAirport.getString("name");
								flightDetails.arrival_iata = arrivalAirport.getString("iata");

								flightDetails.arrival_airport_time = Utilities.getDateFromString(arrivalAirport.getString("localTime"));
								flightDetails.arrival_terminal = CustomGson.optString(flight.getJSONObject("airportResources"), "arrivalTerminal");
								flightDetails.arrival_gate = CustomGson.optString(flight.getJSONObject("airportResources"), "arrivalGate");

								if (flight.getJSONObject("operationalTimes").has("scheduledGateArrival"))
									flightDetails.arrival_scheduled_utc = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").getString("dateUtc"));
								if (flight.getJSONObject("operationalTimes").has("scheduledGateArrival"))
									flightDetails.arrival_scheduled_local = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("scheduledGateArrival").getString("dateLocal"));
								if (flight.getJSONObject("operationalTimes").has("estimatedGateArrival"))
									flightDetails.arrival_estimated = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("estimatedGateArrival").getString("dateUtc"));
								if (flight.getJSONObject("operationalTimes").has("actualGateArrival"))
									flightDetails.arrival_actual = Utilities.getDateFromString(flight.getJSONObject("operationalTimes").getJSONObject("actualGateArrival").getString("dateUtc"));

								// Delay minutes are stored as strings and left unset when the
								// delays object is absent.
								if (flight.has("delays")) {
									flightDetails.departure_delay = CustomGson.optString(flight.getJSONObject("delays"), "departureGateDelayMinutes");
									flightDetails.arrival_delay = CustomGson.optString(flight.getJSONObject("delays"), "arrivalGateDelayMinutes");
								}

								// optInt falls back to 0 when scheduledBlockMinutes is present but
								// not an integer.
								if (flight.getJSONObject("flightDurations").has("scheduledBlockMinutes"))
									flightDetails.scheduled_duration = flight.getJSONObject("flightDurations").optInt("scheduledBlockMinutes", 0);

								flightDetails.flight_status = flight.getString("status");
							} else {
								errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
							}
						}

					} catch (Exception e) {
						errorString = Localization.capitalizedSentence(R.string.uderstand_server_response_failed);
					}
					// Any parse failure above gets the flight-status-failed text prefixed on its
					// own line; a transport error from the base query gets the same prefix in the
					// else branch.
					if (!errorString.equals(SQError.NoErr)) {
						errorString = Localization.capitalizedSentence(R.string.get_flight_status_failed) + "\n" + errorString;
					}
				} else {
					errorString = Localization.capitalizedSentence(R.string.get_flight_status_failed) + "\n" + errorString;
				}
				// Reached on every path through this handler, success or failure.
				callback.onComplete();
			}
		};
		start();
	}
}
