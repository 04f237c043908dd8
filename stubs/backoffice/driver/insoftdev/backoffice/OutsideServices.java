/*
 * Routes each request by method and path to a FlightStats, Nominatim or Booking.com handler, which
 * builds its answer from the seed and the current clock instead of live data, and any other
 * resource gives a 404 Refusal.
 */
package driver.insoftdev.backoffice;

// A stand-in for the outside services the app calls besides the back-office, served by BackOffice's HTTP server under
// /<the service's host>/<its path> (where the app's driver.outside.url setting sends them): FlightStats' flight status
// (flex/flightstatus/rest/v2/json/flight/status/...), OpenStreetMap Nominatim's reverse geocoding (reverse) and
// Booking.com's dispatch API (oauth2/token, v1/bookings/<customer>/<booking>/driver/events). It answers from the seed's
// "outside" table (flights, airports, addresses, Booking.com clients) and the request, and keeps the Booking.com tokens
// it gave and the driver events it was sent in memory.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static driver.insoftdev.backoffice.BackOffice.STAMP;
import static driver.insoftdev.backoffice.BackOffice.object;
import static java.nio.charset.StandardCharsets.UTF_8;

public class OutsideServices {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final Pattern FLIGHT = Pattern.compile("/[^/]+/flex/flightstatus/rest/v2/json/flight/status/(\\w+)/(\\w+)/(arr|dep)/(\\d+)/(\\d+)/(\\d+)");
    private static final Pattern EVENTS = Pattern.compile("/[^/]+/v1/bookings/([^/]+)/([^/]+)/driver/events");
    private final JsonObject seed;
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, List<JsonObject>> events = new HashMap<>();

    OutsideServices(JsonObject seed) { this.seed = seed; }

    /** The driver events Booking.com was sent for a booking, oldest first. */
    public synchronized List<JsonObject> bookingComEvents(String customerReference, String bookingReference) {
        return new ArrayList<>(events.getOrDefault(customerReference + "/" + bookingReference, List.of()));
    }

    synchronized JsonElement answer(String method, String path, Map<String, String> params, JsonElement body, String authorization) {
        Matcher m = FLIGHT.matcher(path);
        if (m.matches())
            return flightStatus(m.group(1), m.group(2), m.group(3), LocalDate.of(Integer.parseInt(m.group(4)), Integer.parseInt(m.group(5)), Integer.parseInt(m.group(6))));
        if (path.matches("/[^/]+/reverse")) return nearestAddress(Double.parseDouble(params.get("lat")), Double.parseDouble(params.get("lon")));
        if (method.equals("POST") && path.matches("/[^/]+/oauth2/token")) return token(authorization, params.get("grant_type"));
        m = EVENTS.matcher(path);
        if (method.equals("POST") && m.matches() && body.isJsonObject()) return driverEvent(m.group(1) + "/" + m.group(2), body.getAsJsonObject(), authorization);
        throw new BackOffice.Refusal(404, "Unknown resource " + path);
    }

    // ------------------------------------------------ FlightStats ------------------------------------------------

    /**
     * The statuses of the seeded flights of that carrier and number arriving (arr) or departing (dep) on that date. The
     * date, like the seed's and the bookings' times, is in this machine's time zone; the airports' times are in theirs.
     */
    private JsonObject flightStatus(String carrier, String number, String direction, LocalDate date) {
        JsonObject airports = seed.getAsJsonObject("airports");
        JsonArray statuses = new JsonArray(), appendix = new JsonArray();
        ZonedDateTime now = ZonedDateTime.now();
        for (JsonElement element : seed.getAsJsonArray("flights")) {
            JsonObject flight = element.getAsJsonObject();
            String from = str(flight, "departureAirport"), to = str(flight, "arrivalAirport");
            ZonedDateTime departure = time(flight, "scheduledDeparture"), arrival = time(flight, "scheduledArrival");
            ZonedDateTime expectedDeparture = flight.has("estimatedDeparture") ? time(flight, "estimatedDeparture") : departure;
            ZonedDateTime expectedArrival = flight.has("estimatedArrival") ? time(flight, "estimatedArrival") : arrival;
            boolean arriving = direction.equals("arr");
            if (!carrier.equalsIgnoreCase(str(flight, "carrier")) || !number.equals(str(flight, "number")) || !(arriving ? arrival : departure).toLocalDate().equals(date)) continue;

            JsonObject times = new JsonObject();
            times.add("scheduledGateDeparture", stamps(departure, zone(airports, from)));
            if (flight.has("estimatedDeparture")) times.add("estimatedGateDeparture", stamps(expectedDeparture, zone(airports, from)));
            // Actual gate times here are just the estimated (or scheduled) times once the clock
            // has passed them, not separately reported moments.
            if (!now.isBefore(expectedDeparture)) times.add("actualGateDeparture", stamps(expectedDeparture, zone(airports, from)));
            times.add("scheduledGateArrival", stamps(arrival, zone(airports, to)));
            if (flight.has("estimatedArrival")) times.add("estimatedGateArrival", stamps(expectedArrival, zone(airports, to)));
            if (!now.isBefore(expectedArrival)) times.add("actualGateArrival", stamps(expectedArrival, zone(airports, to)));
            JsonObject delays = new JsonObject();
            long departureDelay = minutes(departure, expectedDeparture), arrivalDelay = minutes(arrival, expectedArrival);
            if (departureDelay > 0) delays.addProperty("departureGateDelayMinutes", departureDelay);
            if (arrivalDelay > 0) delays.addProperty("arrivalGateDelayMinutes", arrivalDelay);
            JsonObject resources = new JsonObject();
            for (String key : List.of("departureTerminal", "departureGate", "arrivalTerminal", "arrivalGate"))
                if (!str(flight, key).isEmpty()) resources.addProperty(key, str(flight, key));

            JsonObject status = new JsonObject();
            status.addProperty("carrierFsCode", str(flight, "carrier"));
            status.addProperty("flightNumber", number);
            status.addProperty("departureAirportFsCode", from);
            status.addProperty("arrivalAirportFsCode", to);
            // Only S, A and L come out, chosen from the clock alone; FlightStats also reports
            // codes such as C for cancelled and D for diverted, which never appear here.
            status.addProperty("status", now.isBefore(expectedDeparture) ? "S" : now.isBefore(expectedArrival) ? "A" : "L");
            status.add("operationalTimes", times);
            if (delays.size() > 0) status.add("delays", delays);
            status.add("flightDurations", object("scheduledBlockMinutes", minutes(departure, arrival)));
            status.add("airportResources", resources);
            statuses.add(status);
            for (String code : List.of(from, to)) {
                JsonObject airport = airports.getAsJsonObject(code).deepCopy();
                airport.addProperty("fs", code);
                airport.addProperty("iata", code);
                airport.addProperty("localTime", now.withZoneSameInstant(zone(airports, code)).format(ISO));
                airport.remove("timeZone");
                appendix.add(airport);
            }
        }
        JsonObject request = new JsonObject();
        JsonObject airline = object("requestedCode", carrier);
        airline.addProperty("fsCode", carrier.toUpperCase());
        request.add("airline", airline);
        JsonObject flight = object("requested", number);
        flight.addProperty("interpreted", number);
        request.add("flight", flight);
        request.addProperty("date", date.toString());
        JsonObject out = new JsonObject();
        out.add("request", request);
        out.add("appendix", object("airports", appendix));
        out.add("flightStatuses", statuses);
        return out;
    }

    /** A seed time ("yyyy-MM-dd HH:mm:ss", this machine's time) as a moment. */
    private static ZonedDateTime time(JsonObject flight, String key) {
        return LocalDateTime.parse(str(flight, key), STAMP).atZone(ZoneId.systemDefault());
    }

    private static ZoneId zone(JsonObject airports, String code) {
        return ZoneId.of(str(airports.getAsJsonObject(code), "timeZone"));
    }

    private static JsonObject stamps(ZonedDateTime time, ZoneId local) {
        JsonObject out = object("dateLocal", time.withZoneSameInstant(local).format(ISO));
        out.addProperty("dateUtc", time.withZoneSameInstant(ZoneOffset.UTC).format(ISO) + "Z");
        return out;
    }

    private static long minutes(ZonedDateTime from, ZonedDateTime to) {
        return java.time.Duration.between(from, to).toMinutes();
    }

    // ------------------------------------------------ Nominatim ------------------------------------------------

    private JsonObject nearestAddress(double lat, double lon) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : seed.getAsJsonArray("addresses")) {
            JsonObject address = element.getAsJsonObject();
            // Picks the nearest seeded address by a flat approximation with no distance limit, so
            // any point resolves while the seed holds an address; real Nominatim returns the
            // OpenStreetMap object at that point with many more fields than lat, lon and
            // display_name.
            double dLat = address.get("lat").getAsDouble() - lat, dLon = (address.get("lng").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLon * dLon < best) { best = dLat * dLat + dLon * dLon; nearest = address; }
        }
        if (nearest == null) return object("error", "Unable to geocode");
        JsonObject out = object("lat", nearest.get("lat").getAsString());
        out.addProperty("lon", nearest.get("lng").getAsString());
        out.add("display_name", nearest.get("display_name"));
        return out;
    }

    // ------------------------------------------------ Booking.com ------------------------------------------------

    /** An OAuth token for a seeded client's "Basic base64(client_id:client_secret)". */
    private JsonObject token(String authorization, String grantType) {
        if (!"client_credentials".equals(grantType)) throw new BackOffice.Refusal(400, "unsupported_grant_type");
        String client = authorization == null || !authorization.startsWith("Basic ") ? ""
                : new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), UTF_8);
        for (JsonElement element : seed.getAsJsonArray("bookingComClients"))
            if (client.equals(str(element.getAsJsonObject(), "client_id") + ":" + str(element.getAsJsonObject(), "client_secret"))) {
                String token = UUID.randomUUID().toString();
                // Tokens stay valid for the life of this object and never expire here, although
                // the answer says expires_in 3600.
                tokens.add(token);
                JsonObject out = object("access_token", token);
                out.addProperty("expires_in", 3600);
                out.addProperty("token_type", "Bearer");
                return out;
            }
        throw new BackOffice.Refusal(401, "invalid_client");
    }

    private JsonObject driverEvent(String booking, JsonObject event, String authorization) {
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) throw new BackOffice.Refusal(401, "Unauthorized");
        for (String key : List.of("event_type", "latitude", "longitude", "occurred_at"))
            if (!event.has(key) || event.get(key).isJsonNull()) throw new BackOffice.Refusal(400, "Missing " + key);
        events.computeIfAbsent(booking, b -> new ArrayList<>()).add(event);
        return event;
    }

    // ------------------------------------------------ helpers ------------------------------------------------

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }
}
