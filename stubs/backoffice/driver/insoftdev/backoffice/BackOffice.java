package driver.insoftdev.backoffice;

// A stand-in for the company's dispatch back-office, for runs and tests: the driver API the app calls under
// <url>v1/driver/ (plus v1/global/public/time) and the socket.io server of the live notifications. It is seeded from
// backoffice-seed.json (one company, its configuration, drivers with cars, bookings, zones, documents, ratings, schedules)
// and keeps what it is sent in memory. Errors come back in the server's form: an HTTP error status and
// {"success":false,"records":{"userMessage":...}}.

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import driver.insoftdev.androiddriver.managers.EncryptionManager;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackOffice {
    private static final Gson GSON = new Gson();
    private static final ObjectMapper JACKSON = new ObjectMapper();
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final List<String> STATUSES = List.of("Unallocated", "Allocated", "Confirmed", "DOW", "DAP", "POB", "Done", "Cancelled");
    private final HttpServer http;
    private final SocketIOServer socket;
    private final int socketPort;
    private final String company;
    private final JsonObject config;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** The notifications the apps emitted over socket.io ({room, name, args}), oldest first. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    /** The outside services' stand-in (flight status, reverse geocoding, Booking.com), anew at each reset. */
    public OutsideServices outside;
    private int nextId = 1000;

    public static void main(String[] args) throws Exception {
        BackOffice backOffice = start();
        System.out.println(backOffice.url());
        System.out.println("socket.io: " + backOffice.socketUrl());
    }

    public static BackOffice start() throws IOException {
        return new BackOffice();
    }

    private BackOffice() throws IOException {
        JsonObject seed = seed();
        company = seed.get("company").getAsString();
        config = seed.getAsJsonObject("config");
        reset();

        try (ServerSocket probe = new ServerSocket(0)) { socketPort = probe.getLocalPort(); }
        Configuration socketConfig = new Configuration();
        socketConfig.setHostname("127.0.0.1");
        socketConfig.setPort(socketPort);
        socket = new SocketIOServer(socketConfig);
        socket.addConnectListener(client -> client.joinRoom(String.valueOf(client.getHandshakeData().getSingleUrlParam("companyId"))));
        socket.addEventListener("notification", Map.class, (client, data, ack) -> {
            received.add(GSON.toJsonTree(data).getAsJsonObject());
            socket.getRoomOperations(String.valueOf(data.get("room"))).sendEvent(String.valueOf(data.get("name")), data.get("args"));
        });
        socket.start();
        JsonObject node = config.getAsJsonObject("node");
        node.addProperty("host", "127.0.0.1");
        node.addProperty("port", String.valueOf(socketPort));

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool(task -> { Thread thread = new Thread(task, "back-office"); thread.setDaemon(true); return thread; }));
        http.start();
    }

    private static JsonObject seed() throws IOException {
        try (Reader reader = new InputStreamReader(BackOffice.class.getResourceAsStream("/backoffice-seed.json"), UTF_8)) {
            return (JsonObject) resolveTimes(JsonParser.parseReader(reader));
        }
    }

    /** Back to the seeded drivers, bookings and the rest, as at the start. */
    public synchronized void reset() throws IOException {
        JsonObject seed = seed();
        for (String table : List.of("drivers", "carTypes", "bookings", "plotZones", "documents", "ratings", "schedules", "scheduleReasons", "services", "notificationTemplates",
                "priceRules", "vouchers", "cardDetails", "addresses", "driverTemplates", "carTemplates", "contractors", "customFieldCategories", "customFieldValues", "invoices", "balanceHistory", "shuttles"))
            tables.put(table, rows(seed.getAsJsonArray(table)));
        tables.get("bookings").addAll(rows(seed.getAsJsonArray("sharedBookings")));
        tables.get("bookings").addAll(rows(seed.getAsJsonArray("shuttleBookings")));
        for (String table : List.of("tracking", "clientRatings", "activities", "pushes", "maskedCalls", "cars", "emails", "compensations", "clientWallets")) tables.put(table, new ArrayList<>());
        received.clear();
        outside = new OutsideServices(seed.getAsJsonObject("outside"));
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public String socketUrl() { return "http://127.0.0.1:" + socketPort; }

    public void stop() {
        http.stop(0);
        socket.stop();
    }

    /** Sends a live notification (socket.io event {@code name} with {@code args}) to every app of the company. */
    public void notify(String name, JsonObject args) throws IOException {
        socket.getRoomOperations(company).sendEvent(name, JACKSON.readValue(args.toString(), Map.class));
    }

    /** The stored booking record ({Booking, Payment, BookingCharge, Client}), or null. */
    public synchronized JsonObject booking(int id) {
        for (JsonObject record : tables.get("bookings")) if (num(record.getAsJsonObject("Booking"), "id_booking") == id) return record.deepCopy();
        return null;
    }

    /** For tests only: puts the value into the client's wallet (the wallets hold nothing otherwise). */
    public synchronized void topUpClientWallet(int idClient, double value) {
        JsonObject topUp = object("id_client", idClient);
        topUp.addProperty("type", "recharged");
        topUp.addProperty("value", value);
        insert("clientWallets", topUp, "id");
    }

    /** Copies of the rows of a table the stand-in keeps (e.g. "pushes", "maskedCalls"). */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject row : tables.get(name)) copies.add(row.deepCopy());
        return copies;
    }

    // ------------------------------------------------ HTTP ------------------------------------------------

    static class Refusal extends RuntimeException {
        final int status;
        Refusal(int status, String message) { super(message); this.status = status; }
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement answer;
        try {
            answer = answer(ex);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = failure(refusal.getMessage(), status);
        } catch (Exception e) {
            status = 500;
            answer = failure("Back-office error: " + e, status);
        }
        byte[] bytes = answer.toString().getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static JsonObject failure(String message, int status) {
        JsonObject records = new JsonObject();
        records.addProperty("userMessage", message);
        records.addProperty("developerMessage", message);
        records.addProperty("errorCode", status);
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.add("records", records);
        return out;
    }

    private JsonElement answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        for (int i = 0; i < 3 && path.contains("%"); i++) path = URLDecoder.decode(path, UTF_8); // the app encodes its paths, sometimes twice
        if (path.contains("?")) path = path.substring(0, path.indexOf('?'));
        Map<String, String> params = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null)
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), UTF_8));
            }
        byte[] raw = ex.getRequestBody().readAllBytes();
        String body = new String(raw, UTF_8);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        JsonElement in = type.startsWith("multipart/form-data") ? formFields(new String(raw, ISO_8859_1), type.substring(type.indexOf("boundary=") + 9))
                : body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
        if (path.matches("/[^/]+\\.[^/]+/.*")) return outside.answer(ex.getRequestMethod(), path, params, in, ex.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("/v1/global/public/time")) return ok(object("timestamp", System.currentTimeMillis() / 1000));
        if (!path.startsWith("/v1/driver/")) throw new Refusal(404, "Unknown resource " + path);
        String route = ex.getRequestMethod() + " " + path.substring(11).replaceAll("^/+|/+$", "");
        synchronized (this) {
            return route(route, params, in, ex.getRequestHeaders().getFirst("Authorization"));
        }
    }

    private JsonElement route(String route, Map<String, String> params, JsonElement body, String authorization) {
        String[] auth = credentials(authorization);
        JsonObject in = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        int id = route.matches(".*/\\d+") ? Integer.parseInt(route.substring(route.lastIndexOf('/') + 1)) : 0;
        if (route.equals("POST login/v2")) return login(str(in, "email"), str(in, "password"), in.has("api_key") ? str(in, "api_key") : auth[2]);
        if (!company.equalsIgnoreCase(auth[2])) throw new Refusal(404, "Unknown company \"" + auth[2] + "\"");
        if (route.equals("GET config/public")) return ok(config);
        if (route.equals("GET car_type")) return list(tables.get("carTypes"), params);
        if (route.matches("GET (driver|car)_template")) return list(tables.get(route.substring(4, route.indexOf('_')) + "Templates"), params);
        if (route.equals("GET contractor")) return list(tables.get("contractors"), params);
        if (route.equals("POST driver")) {
            for (String key : List.of("email", "password", "first_name", "last_name"))
                if (str(in, key) == null || str(in, key).isBlank()) throw new Refusal(400, key + " is required");
            for (JsonObject driver : tables.get("drivers"))
                if (str(in, "email").equalsIgnoreCase(str(driver, "email"))) throw new Refusal(409, "The email " + str(in, "email") + " is already registered");
            in.remove("id");
            in.addProperty("id_company", num(config.getAsJsonObject("global").getAsJsonObject("company"), "id"));
            in.addProperty("status", num(config.getAsJsonObject("driverApplication"), "initialRegisterStatus"));
            in.addProperty("created_at", LocalDateTime.now().format(STAMP));
            in.add("cars", new JsonArray());
            return ok(object("resource", profile(insert("drivers", in, "id"))));
        }
        JsonObject me = driver(auth[0], auth[1]);
        if (me == null) throw new Refusal(401, "Invalid username or password");
        List<Integer> myCars = new ArrayList<>();
        for (JsonElement car : me.getAsJsonArray("cars")) myCars.add(num(car.getAsJsonObject().getAsJsonObject("DriverToCar"), "id_driver_to_car"));

        if (route.matches("GET driver_to_car/after_login/v2/\\d+")) {
            carOf(id, myCars).addProperty("online", 1);
            JsonObject records = new JsonObject();
            records.add("CarType", GSON.toJsonTree(tables.get("carTypes")));
            double sum = 0;
            int count = 0;
            for (JsonObject rating : tables.get("ratings"))
                if (num(rating, "id_driver") == num(me, "id")) { count++; sum += rating.get("driver_rating").getAsDouble(); }
            JsonObject rating = object("count", count);
            rating.addProperty("average", count == 0 ? 0 : sum / count);
            records.add("rating", rating);
            records.add("NotificationTemplate", GSON.toJsonTree(tables.get("notificationTemplates")));
            return ok(records);
        }
        if (route.matches("PUT driver_to_car/\\d+") || route.matches("PUT driver_to_car/coordinates/\\d+")) {
            JsonObject car = carOf(id, myCars);
            merge(car, in.getAsJsonObject("DriverToCar"));
            car.addProperty("updated_at", LocalDateTime.now().format(STAMP));
            return ok(route.contains("coordinates") ? object("session_expired", 0) : object("resource", car));
        }
        if (route.equals("POST driver_to_car/change_car")) {
            for (int other : myCars) carOf(other, myCars).addProperty("online", 0);
            JsonObject car = carOf(num(in, "id_driver_to_car"), myCars);
            car.addProperty("online", 1);
            car.addProperty("available", num(in, "available"));
            return ok(object("resource", car));
        }
        if (route.matches("GET driver_to_car(/monitoring_list)?")) {
            List<JsonObject> cars = new ArrayList<>();
            for (JsonObject driver : tables.get("drivers"))
                for (JsonElement car : driver.getAsJsonArray("cars")) {
                    JsonObject row = car.getAsJsonObject().getAsJsonObject("DriverToCar").deepCopy();
                    row.addProperty("first_name", str(driver, "first_name"));
                    row.addProperty("last_name", str(driver, "last_name"));
                    row.addProperty("tag", str(driver, "tag"));
                    cars.add(row);
                }
            return list(cars, params);
        }
        if (route.equals("POST driver/status")) return ok(object("status", true));
        if (route.equals("POST logout")) {
            for (int car : myCars) { carOf(car, myCars).addProperty("online", 0); carOf(car, myCars).addProperty("available", 0); }
            return ok(new JsonObject());
        }
        if (route.matches("(GET|POST|PUT) driver/\\d+")) {
            if (id != num(me, "id")) throw new Refusal(403, "You can only see your own profile");
            if (!route.startsWith("GET")) {
                for (String key : List.of("id", "id_company", "status", "cars", "balance")) in.remove(key);
                merge(me, in);
            }
            return route.startsWith("GET") ? ok(profile(me)) : ok(object("resource", profile(me)));
        }
        if (route.equals("GET plot_zone")) return list(tables.get("plotZones"), params);
        if (route.equals("GET service")) return list(tables.get("services"), params);
        if (route.equals("GET company_settings_key/values/schedule_reason")) return list(tables.get("scheduleReasons"), params);

        if (route.matches("GET booking(/complex|/get_driver_jobs)?")) {
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject record : tables.get("bookings")) // the driver's jobs list a shuttle's bookings in their shuttle
                if (!route.endsWith("get_driver_jobs") || myCars.contains(num(record.getAsJsonObject("Booking"), "id_driver_to_car")) && num(record.getAsJsonObject("Booking"), "id_shuttle") == 0) found.add(withDriver(record));
            if (route.endsWith("get_driver_jobs")) for (JsonObject shuttle : tables.get("shuttles")) if (myCars.contains(num(shuttle, "id_driver_to_car"))) found.add(shuttleRecord(shuttle));
            return list(found, params);
        }
        if (route.matches("PUT shuttle/\\d+")) {
            JsonObject shuttle = tables.get("shuttles").stream().filter(row -> num(row, "id") == id).findFirst().orElseThrow(() -> new Refusal(404, "Shuttle " + id + " not found"));
            if (!myCars.contains(num(shuttle, "id_driver_to_car"))) throw new Refusal(409, "Shuttle " + id + " is not allocated to you");
            JsonObject fields = in.has("Shuttle") ? in.getAsJsonObject("Shuttle") : new JsonObject();
            for (String key : List.of("id", "id_company", "created_at")) fields.remove(key);
            merge(shuttle, fields); // Decline sends status 0 with no car
            shuttle.addProperty("updated_at", LocalDateTime.now().format(STAMP));
            return ok(object("resource", shuttle));
        }
        if (route.matches("GET booking/\\d+")) return ok(withDriver(bookingRecord(id)));
        if (route.matches("PUT booking/\\d+")) return ok(object("resource", updateBooking(bookingRecord(id), in, myCars, me).getAsJsonObject("Booking")));
        if (route.equals("PUT booking/update_bulk_driver")) {
            JsonObject results = new JsonObject();
            for (JsonElement item : in.getAsJsonArray("bookings")) {
                JsonObject change = item.getAsJsonObject(), result = new JsonObject();
                int bookingId = num(change.getAsJsonObject("Booking"), "id_booking");
                try {
                    JsonObject booking = bookingRecord(bookingId).getAsJsonObject("Booking");
                    result.addProperty("old_status", str(booking, "status"));
                    updateBooking(bookingRecord(bookingId), change, myCars, me);
                    result.addProperty("new_status", str(booking, "status"));
                    result.add("id_driver_to_car", booking.get("id_driver_to_car"));
                } catch (Refusal refusal) {
                    result.addProperty("error", refusal.getMessage());
                    if (!result.has("old_status")) result.addProperty("old_status", "Unallocated");
                    result.add("new_status", result.get("old_status"));
                }
                results.add(String.valueOf(bookingId), result);
            }
            return ok(results);
        }
        if (route.equals("POST booking")) {
            JsonArray created = new JsonArray();
            for (JsonElement item : in.getAsJsonArray("BookingList")) {
                JsonObject record = item.getAsJsonObject(), booking = record.getAsJsonObject("Booking");
                if (booking.has("id_driver_to_car") && !booking.get("id_driver_to_car").isJsonNull() && !myCars.contains(num(booking, "id_driver_to_car")))
                    throw new Refusal(403, "You can only create bookings for your own car");
                booking.addProperty("id_booking", nextId++);
                booking.addProperty("id_company", num(me, "id_company"));
                if (str(booking, "status") == null || str(booking, "status").isEmpty()) booking.addProperty("status", "Unallocated");
                if (str(booking, "bid") == null) booking.addProperty("bid", 0);
                booking.addProperty("created_at", LocalDateTime.now().format(STAMP));
                booking.addProperty("updated_at", LocalDateTime.now().format(STAMP));
                tables.get("bookings").add(record);
                created.add(object("resource", booking));
            }
            return ok(created);
        }
        // pricing, vouchers, card details, places, shared bookings, calls and pushes
        if (route.matches("GET price_rule/complex/\\d+")) {
            for (JsonObject rule : tables.get("priceRules")) if (num(rule, "id_price_rule") == id) return ok(rule);
            throw new Refusal(404, "Price rule " + id + " not found");
        }
        if (route.equals("POST price/general")) {
            JsonArray prices = new JsonArray();
            for (JsonElement item : in.getAsJsonArray("priceList")) prices.add(price(item.getAsJsonObject()));
            return ok(object("prices", prices));
        }
        if (route.equals("POST voucher/validate")) {
            JsonObject voucher = null;
            for (JsonObject row : tables.get("vouchers")) if (str(row, "code").equalsIgnoreCase(String.valueOf(str(in, "voucher_code")))) voucher = row;
            if (voucher == null || !"1".equals(str(voucher, "status"))) throw new Refusal(404, "invalid_voucher");
            String when = in.has("pickup_time") ? str(in, "pickup_time") : LocalDateTime.now().format(STAMP);
            if (when.compareTo(str(voucher, "start")) < 0 || when.compareTo(str(voucher, "stop")) > 0) throw new Refusal(400, "expired_voucher");
            if (!in.has("id_booking")) return ok(voucher);
            JsonObject charge = bookingRecord(num(in, "id_booking")).getAsJsonObject("BookingCharge").deepCopy();
            double total = dbl(charge, "total_journey"), rate = dbl(voucher, "value") / 100;
            double discount = Math.min(total, round(num(voucher, "type") == 0 ? dbl(voucher, "value") : num(voucher, "type") == 1 ? dbl(charge, "base_journey_charge") * rate : total * rate));
            String paid = dbl(charge, "cash") > 0 ? "cash" : "credit";
            charge.addProperty("voucher_discount", discount);
            charge.addProperty("total_journey", round(total - discount));
            charge.addProperty(paid, round(dbl(charge, paid) - discount));
            JsonObject records = object("Voucher", voucher);
            records.add("BookingCharge", charge);
            return ok(records);
        }
        if (route.equals("GET card_details")) {
            List<JsonObject> cards = new ArrayList<>();
            for (JsonObject card : tables.get("cardDetails")) {
                JsonObject copy = card.deepCopy();
                copy.addProperty("details", encrypt(card.get("details").toString()));
                cards.add(copy);
            }
            return list(cards, params);
        }
        if (route.equals("POST hubble/search_address")) {
            JsonArray results = new JsonArray(), records = new JsonArray();
            for (JsonObject address : tables.get("addresses"))
                if ((str(address, "postcode") + " " + str(address, "street") + " " + str(address, "area")).toLowerCase().contains(String.valueOf(str(in, "keyword")).toLowerCase().trim()))
                    results.add(object("_source", address));
            records.add(object("standardAddresses", object("results", results)));
            return ok(records);
        }
        if (route.equals("GET booking/shared")) {
            List<JsonObject> shared = new ArrayList<>();
            for (JsonObject record : tables.get("bookings"))
                if (record.has("ShareDetails")) {
                    JsonObject row = new JsonObject();
                    for (String part : List.of("Booking", "Payment", "BookingCharge", "ShareDetails")) merge(row, record.getAsJsonObject(part));
                    shared.add(row);
                }
            return list(shared, params);
        }
        if (route.equals("POST notification/send_one_signal")) return ok(object("resource", insert("pushes", in, "id")));
        if (route.equals("POST notification/twilio/masking")) { // the company's line connects the driver and the client
            JsonObject call = insert("maskedCalls", in, "id");
            call.addProperty("sid", "MS" + num(call, "id"));
            JsonObject records = object("driver", config.getAsJsonObject("global").getAsJsonObject("company").get("phoneNumber1"));
            records.add("sid", call.get("sid"));
            return ok(records);
        }
        if (route.equals("POST notification/twilio/masking/delete")) {
            tables.get("maskedCalls").removeIf(call -> str(call, "sid").equals(str(in, "sid")));
            return ok(new JsonObject());
        }
        if (route.equals("POST booking/driver_earning/date_interval")) {
            Map<String, JsonObject> days = new TreeMap<>();
            for (JsonObject record : tables.get("bookings")) {
                JsonObject booking = record.getAsJsonObject("Booking");
                String pickup = str(booking, "pickup_time");
                if (!"Done".equals(str(booking, "status")) || !myCars.contains(num(booking, "id_driver_to_car"))
                        || pickup.compareTo(str(in, "from_date")) < 0 || pickup.compareTo(str(in, "to_date")) > 0) continue;
                JsonObject day = days.computeIfAbsent(pickup.substring(0, 10), d -> { JsonObject o = object("day", d); o.addProperty("jobs_count", 0); o.addProperty("total", 0.0); return o; });
                day.addProperty("jobs_count", day.get("jobs_count").getAsInt() + 1);
                day.addProperty("total", day.get("total").getAsDouble() + earnings(record));
            }
            JsonObject records = new JsonObject();
            records.add("driver_earnings", GSON.toJsonTree(days.values()));
            return ok(records);
        }
        if (route.matches("GET report/bookings_statistic_by_driver/\\d+")) {
            int jobs = 0;
            double total = 0, distance = 0, earned = 0;
            for (JsonObject record : tables.get("bookings")) {
                JsonObject booking = record.getAsJsonObject("Booking");
                if (!"Done".equals(str(booking, "status")) || id != driverOfCar(num(booking, "id_driver_to_car"))) continue;
                jobs++;
                total += record.has("BookingCharge") ? dbl(record.getAsJsonObject("BookingCharge"), "total_journey") : 0;
                distance += dbl(booking, "journey_distance");
                earned += earnings(record);
            }
            JsonObject stats = object("id_driver", id);
            stats.addProperty("number_of_bookings", String.valueOf(jobs));
            stats.addProperty("total_jounery_sum", String.valueOf(total));
            stats.addProperty("distance_sum", String.valueOf(distance));
            stats.addProperty("driver_earnings_sum", String.valueOf(earned));
            JsonArray records = new JsonArray();
            records.add(stats);
            return ok(records);
        }
        if (route.matches("GET driver_balance/by_driver/\\d+")) {
            JsonObject records = object("totalBalance", me.has("balance") ? dbl(me, "balance") : 0);
            records.add("results", GSON.toJsonTree(tables.get("balanceHistory").stream().filter(row -> num(row, "id_driver") == num(me, "id")).toArray()));
            return ok(records);
        }
        if (route.equals("GET booking_driver_tracking_history")) return list(tables.get("tracking"), params);
        if (route.equals("POST booking_driver_tracking_history")) return ok(object("resource", insert("tracking", in.getAsJsonObject("BookingDriverTrackingHistory"), "id")));
        if (route.equals("GET document")) return list(tables.get("documents"), params);
        if (route.equals("GET driver_rating")) return list(tables.get("ratings"), params);
        if (route.equals("POST client_rating")) return ok(object("resource", insert("clientRatings", in.getAsJsonObject("ClientRating"), "id_rating")));
        if (route.equals("POST user_activity/mass")) {
            JsonArray saved = new JsonArray();
            for (JsonElement item : body.getAsJsonArray()) {
                JsonObject activity = item.getAsJsonObject().getAsJsonObject("UserActivity"), stored = null;
                for (JsonObject row : tables.get("activities")) if (activity.has("id") && num(row, "id") == num(activity, "id")) stored = row;
                if (activity.has("id") && stored == null) throw new Refusal(404, "Activity " + str(activity, "id") + " not found");
                if (stored != null) merge(stored, activity);
                saved.add(object("resource", stored != null ? stored : insert("activities", activity, "id")));
            }
            return ok(object("resource", saved));
        }
        if (route.equals("POST car")) {
            for (String key : List.of("model", "reg_number", "id_type"))
                if (str(in, key) == null || str(in, key).isBlank()) throw new Refusal(400, key + " is required");
            in.addProperty("id_company", num(me, "id_company"));
            in.addProperty("id_driver", num(me, "id")); // who registered it, to attach it
            return ok(object("resource", insert("cars", in, "id_car")));
        }
        if (route.equals("POST driver_to_car")) {
            JsonObject link = in.getAsJsonObject("DriverToCar"), car = null;
            for (JsonObject row : tables.get("cars")) if (num(row, "id_car") == num(link, "id_car") && num(row, "id_driver") == num(me, "id")) car = row;
            if (car == null || num(link, "id_driver") != num(me, "id")) throw new Refusal(403, "You can only attach a car you registered to yourself");
            link.addProperty("id_driver_to_car", nextId++);
            link.addProperty("id_company", num(me, "id_company"));
            link.addProperty("created_at", LocalDateTime.now().format(STAMP));
            JsonObject assignment = object("Car", car);
            assignment.add("DriverToCar", link);
            me.getAsJsonArray("cars").add(assignment);
            return ok(object("resource", link));
        }
        if (route.matches("POST (driver|car)_template_field/details")) {
            String entity = route.substring(5, route.indexOf('_')), name = entity.substring(0, 1).toUpperCase() + entity.substring(1);
            int owner = num(in, "id_" + entity);
            JsonObject template = null, categories = new JsonObject();
            for (JsonObject row : tables.get(entity + "Templates")) if (num(row, "id") == num(in, "id_template")) template = row;
            if (template == null) throw new Refusal(404, name + " template " + str(in, "id_template") + " not found");
            if (entity.equals("driver") ? owner != num(me, "id") : !myCarIds(me).contains(owner)) throw new Refusal(403, "You can only see your own documents");
            for (JsonObject category : tables.get("customFieldCategories")) {
                if (!entity.equals(str(category, "entity")) || !str(template, "fields").matches(".*\\b" + num(category, "id") + "\\b.*")) continue;
                JsonArray fields = new JsonArray();
                for (JsonElement field : category.getAsJsonArray("fields")) {
                    JsonArray values = new JsonArray(); // newest first
                    for (int i = tables.get("customFieldValues").size() - 1; i >= 0; i--) {
                        JsonObject value = tables.get("customFieldValues").get(i);
                        if (num(value, "id_" + entity + "_custom_field") == num(field.getAsJsonObject(), "id") && num(value, "id_" + entity) == owner) values.add(value);
                    }
                    JsonObject withValues = object(name + "CustomField", field);
                    withValues.add(name + "CustomFieldValue", values);
                    fields.add(withValues);
                }
                JsonObject group = object(name + "CustomFieldCategory", category);
                group.add(name + "CustomFieldWithValue", fields);
                categories.add(str(category, "id"), group);
            }
            JsonObject records = object(name + "Template", template);
            records.add(name + "TemplateField", categories);
            return ok(records);
        }
        if (route.matches("POST (driver|car)_custom_field_value/(file|bulk)")) {
            String entity = route.substring(5, route.indexOf('_')), name = entity.substring(0, 1).toUpperCase() + entity.substring(1);
            JsonArray saved = new JsonArray(), items = route.endsWith("bulk") ? body.getAsJsonArray() : new JsonArray();
            if (route.endsWith("file")) items.add(object(name + "CustomFieldValue", in));
            for (JsonElement item : items) {
                JsonObject value = item.getAsJsonObject().getAsJsonObject(name + "CustomFieldValue");
                if (entity.equals("driver") ? num(value, "id_driver") != num(me, "id") : !myCarIds(me).contains(num(value, "id_car"))) throw new Refusal(403, "You can only change your own documents");
                if (route.endsWith("file") && !value.has("file")) throw new Refusal(400, "No file uploaded");
                if (route.endsWith("file")) value.add("value", value.get("file"));
                value.addProperty("initial_value", "");
                value.addProperty("created_at", LocalDateTime.now().format(STAMP));
                saved.add(insert("customFieldValues", value, "id"));
            }
            return ok(object("resource", route.endsWith("file") ? saved.get(0) : saved));
        }
        if (route.equals("GET invoice")) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject invoice : tables.get("invoices")) if ("driver".equals(str(invoice, "type")) && num(invoice, "id_pk") == num(me, "id")) mine.add(invoice);
            return list(mine, params);
        }
        if (route.equals("POST document")) {
            if (!in.has("file")) throw new Refusal(400, "No file uploaded");
            in.addProperty("id_user", num(me, "id"));
            if (!in.has("user_type")) in.addProperty("user_type", "driver");
            if (!in.has("document_type")) in.addProperty("document_type", "driver_document");
            in.addProperty("name", str(in, "description"));
            in.add("path", in.get("file"));
            in.add("value", in.get("file"));
            in.addProperty("created_at", LocalDateTime.now().format(STAMP));
            return ok(object("resource", insert("documents", in, "id_document")));
        }
        if (route.equals("POST driver_balance/recharge")) {
            JsonObject recharge = in.getAsJsonObject("DriverBalance");
            if (dbl(recharge, "value") <= 0) throw new Refusal(400, "The top-up value must be positive");
            recharge.addProperty("id_driver", num(me, "id"));
            recharge.addProperty("type", "recharged");
            recharge.addProperty("created_at", LocalDateTime.now().format(STAMP));
            insert("balanceHistory", recharge, "id");
            me.addProperty("balance", dbl(me, "balance") + dbl(recharge, "value"));
            return ok(object("totalBalance", dbl(me, "balance")));
        }

        // a job's actions: driver earning, e-mails, compensations, wallet charges
        if (route.equals("POST price/driver")) return ok(object("driver_earnings", earnings(bookingRecord(num(in, "id_booking")))));
        if (route.equals("POST notification/send_email_template")) return ok(object("resource", insert("emails", in, "id_email"))); // "id" is the object the template is about
        if (route.equals("POST report_compensation_service")) {
            JsonObject compensation = in.getAsJsonObject("ReportCompensationService");
            bookingRecord(num(compensation, "id_booking"));
            compensation.addProperty("created_at", LocalDateTime.now().format(STAMP));
            return ok(object("resource", insert("compensations", compensation, "id")));
        }
        if (route.matches("POST payment/client_wallet/\\d+")) { // a wallet holds only what a test put into it
            double balance = tables.get("clientWallets").stream().filter(row -> num(row, "id_client") == id).mapToDouble(row -> dbl(row, "value")).sum();
            if (dbl(in, "amount") > round(balance)) throw new Refusal(402, String.format(Locale.ROOT, "The client's wallet holds %.2f, not %.2f", balance, dbl(in, "amount")));
            JsonObject charge = object("id_client", id);
            charge.addProperty("type", "booking_charge");
            charge.add("id_booking", in.get("id_booking"));
            charge.addProperty("value", -dbl(in, "amount"));
            return ok(object("resource", insert("clientWallets", charge, "id")));
        }

        if (route.equals("GET schedule_driver")) {
            LocalDate date = LocalDate.parse(params.getOrDefault("date", LocalDate.now().toString())); // the screen lists the date's month
            String first = date.withDayOfMonth(1).toString(), last = date.withDayOfMonth(date.lengthOfMonth()).toString();
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject schedule : tables.get("schedules"))
                if (num(schedule, "id_driver") == num(me, "id") && str(schedule, "date_from").compareTo(last) <= 0 && str(schedule, "date_to").compareTo(first) >= 0) found.add(schedule);
            return list(found, params);
        }
        if (route.equals("POST schedule_driver")) {
            JsonObject schedule = in.getAsJsonObject("ScheduleDriver");
            schedule.addProperty("id_driver", num(me, "id"));
            schedule.addProperty("approved", 0);
            if (schedule.has("schedule_description")) schedule.add("description", schedule.remove("schedule_description")); // read back as description
            schedule.addProperty("created_at", LocalDateTime.now().format(STAMP));
            return ok(object("resource", insert("schedules", schedule, "id")));
        }
        if (route.matches("DELETE schedule_driver/\\d+")) {
            if (!tables.get("schedules").removeIf(s -> num(s, "id") == id && num(s, "id_driver") == num(me, "id"))) throw new Refusal(404, "Schedule " + id + " not found");
            return ok(new JsonObject());
        }
        if (route.equals("POST schedule_driver/has_schedule")) {
            int days = 0;
            for (LocalDate day = LocalDate.parse(str(in, "date_from")); !day.isAfter(LocalDate.parse(str(in, "date_to"))); day = day.plusDays(1))
                for (JsonObject schedule : tables.get("schedules"))
                    if (num(schedule, "id_driver") == num(me, "id") && str(schedule, "date_from").compareTo(day.toString()) <= 0 && str(schedule, "date_to").compareTo(day.toString()) >= 0
                            && String.valueOf(schedule.get("week_days")).matches(".*\\b" + day.getDayOfWeek().getValue() + "\\b.*")) { days++; break; }
            return ok(object("schedule_days_count", days));
        }
        throw new Refusal(404, "Unknown resource " + route);
    }

    // ------------------------------------------------ domain ------------------------------------------------

    private JsonElement login(String username, String password, String companyKey) {
        if (username == null || username.isEmpty() || password == null || password.isEmpty()) throw new Refusal(400, "Username and password are required");
        if (!company.equalsIgnoreCase(companyKey)) throw new Refusal(404, "Unknown company \"" + companyKey + "\"");
        JsonObject me = driver(username, password);
        if (me == null) throw new Refusal(401, "Invalid username or password");
        JsonArray cars = new JsonArray();
        for (JsonElement element : me.getAsJsonArray("cars")) {
            JsonObject car = element.getAsJsonObject().deepCopy();
            for (JsonObject carType : tables.get("carTypes"))
                if (num(carType, "id_type") == num(car.getAsJsonObject("Car"), "id_type")) car.add("CarType", carType);
            cars.add(car);
        }
        JsonObject records = new JsonObject();
        records.add("user_details", profile(me));
        records.add("cars", cars);
        return ok(records);
    }

    private JsonObject driver(String username, String password) {
        for (JsonObject driver : tables.get("drivers"))
            if ((username.equalsIgnoreCase(str(driver, "email")) || username.equalsIgnoreCase(str(driver, "tag"))) && password.equals(str(driver, "password"))) return driver;
        return null;
    }

    private static JsonObject profile(JsonObject driver) {
        JsonObject profile = driver.deepCopy();
        profile.remove("password");
        profile.remove("cars");
        return profile;
    }

    private JsonObject carOf(int idDriverToCar, List<Integer> myCars) {
        if (myCars.contains(idDriverToCar))
            for (JsonObject driver : tables.get("drivers"))
                for (JsonElement car : driver.getAsJsonArray("cars"))
                    if (num(car.getAsJsonObject().getAsJsonObject("DriverToCar"), "id_driver_to_car") == idDriverToCar) return car.getAsJsonObject().getAsJsonObject("DriverToCar");
        throw new Refusal(404, "Car " + idDriverToCar + " is not assigned to you");
    }

    private static List<Integer> myCarIds(JsonObject driver) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement car : driver.getAsJsonArray("cars")) ids.add(num(car.getAsJsonObject().getAsJsonObject("Car"), "id_car"));
        return ids;
    }

    private int driverOfCar(int idDriverToCar) {
        for (JsonObject driver : tables.get("drivers"))
            for (JsonElement car : driver.getAsJsonArray("cars"))
                if (num(car.getAsJsonObject().getAsJsonObject("DriverToCar"), "id_driver_to_car") == idDriverToCar) return num(driver, "id");
        return 0;
    }

    private JsonObject bookingRecord(int id) {
        for (JsonObject record : tables.get("bookings")) if (num(record.getAsJsonObject("Booking"), "id_booking") == id) return record;
        throw new Refusal(404, "Booking " + id + " not found");
    }

    /** A shuttle as the driver's jobs hold it: the row of its first booking (Booking, Driver, ...) with the Shuttle and its Bookings. */
    private JsonObject shuttleRecord(JsonObject shuttle) {
        JsonObject full = shuttle.deepCopy(), record = new JsonObject();
        JsonArray bookings = new JsonArray();
        for (JsonObject booking : tables.get("bookings")) if (num(booking.getAsJsonObject("Booking"), "id_shuttle") == num(shuttle, "id")) bookings.add(withDriver(booking));
        if (bookings.size() > 0) record = bookings.get(0).getAsJsonObject().deepCopy();
        full.add("Bookings", bookings);
        record.add("Shuttle", full);
        return record;
    }

    private JsonObject withDriver(JsonObject record) {
        JsonObject copy = record.deepCopy();
        int driverId = driverOfCar(num(record.getAsJsonObject("Booking"), "id_driver_to_car"));
        for (JsonObject driver : tables.get("drivers"))
            if (num(driver, "id") == driverId) {
                JsonObject summary = object("id", driverId);
                summary.addProperty("first_name", str(driver, "first_name"));
                summary.addProperty("last_name", str(driver, "last_name"));
                copy.add("Driver", summary);
            }
        return copy;
    }

    /** Applies a driver's change ({Booking, Payment, BookingCharge} or the bare Booking fields) as the real server does. */
    private JsonObject updateBooking(JsonObject record, JsonObject change, List<Integer> myCars, JsonObject me) {
        JsonObject booking = record.getAsJsonObject("Booking");
        JsonObject fields = change.has("Booking") ? change.getAsJsonObject("Booking").deepCopy()
                : change.has("Payment") || change.has("BookingCharge") ? new JsonObject() : change.deepCopy();
        String status = str(fields, "status"), current = str(booking, "status");
        if (num(booking, "id_driver_to_car") != 0 && !myCars.contains(num(booking, "id_driver_to_car")))
            throw new Refusal(409, "Booking " + num(booking, "id_booking") + " is allocated to another driver");
        if (status != null && !STATUSES.contains(status)) throw new Refusal(400, "Invalid booking status \"" + status + "\"");
        if (status != null && !status.equals(current) && ("Done".equals(current) || "Cancelled".equals(current)))
            throw new Refusal(409, "Booking " + num(booking, "id_booking") + " is already " + current);
        if (fields.has("id_driver_to_car") && !fields.get("id_driver_to_car").isJsonNull() && !myCars.contains(num(fields, "id_driver_to_car")))
            throw new Refusal(403, "You can only take bookings with your own car");
        if (num(booking, "id_driver_to_car") == 0 && status != null && !status.equals("Unallocated") && !fields.has("id_driver_to_car"))
            throw new Refusal(409, "Booking " + num(booking, "id_booking") + " is not allocated to you");
        for (String key : List.of("id_booking", "id_driver", "id_company", "created_at")) fields.remove(key);
        merge(booking, fields);
        booking.addProperty("updated_at", LocalDateTime.now().format(STAMP));
        for (String part : List.of("Payment", "BookingCharge", "ShareDetails"))
            if (change.has(part)) {
                if (!record.has(part)) record.add(part, new JsonObject());
                merge(record.getAsJsonObject(part), change.getAsJsonObject(part));
            }
        return record;
    }

    /** A journey's price by the company's price rule: the "per total" band passed, then the "per unit" band's miles (km); the car type's charge, minutes and VAT. */
    private JsonObject price(JsonObject item) {
        JsonObject booking = item.getAsJsonObject("Booking"), rule = tables.get("priceRules").get(0), car = rule.getAsJsonObject("CarTypeCharge");
        JsonArray points = item.has("RouteInfo") ? item.getAsJsonObject("RouteInfo").getAsJsonArray("points_list") : new JsonArray();
        double metres = dbl(booking, "journey_distance"), straight = 0;
        for (int i = 1; i < points.size(); i++) straight += metres(points.get(i - 1).getAsJsonObject(), points.get(i).getAsJsonObject());
        if (metres <= 0) metres = straight;
        double seconds = dbl(booking, "duration") > 0 ? dbl(booking, "duration") : metres / 8.33; // 30 km/h in town
        double unit = "imperial".equals(str(config.getAsJsonObject("global"), "unitOfMeasure")) ? 1609.344 : 1000, base = -1, from = 0, passed = 0;
        for (JsonElement element : rule.getAsJsonArray("ChargeByMile")) {
            JsonObject band = element.getAsJsonObject();
            boolean perUnit = "per unit".equals(str(band, "type"));
            if (metres <= dbl(band, "threshold")) { base = round(perUnit ? passed + dbl(band, "charge") * (metres - from) / unit : dbl(band, "charge")); break; }
            if (!perUnit) { passed = dbl(band, "charge"); from = dbl(band, "threshold"); }
        }
        if (base < 0) throw new Refusal(400, "No charge rule for a journey of " + Math.round(metres) + " m");
        double extra = round("percent".equals(str(car, "charge_type")) ? base * dbl(car, "car_charge") / 100 : dbl(car, "car_charge"));
        double time = round(seconds / 60 * dbl(car, "duration_charge")), vat = round((base + extra + time) * dbl(car, "vat") / 100);
        JsonObject charge = object("base_journey_charge", base);
        charge.addProperty("extra_car_type", extra);
        charge.addProperty("duration_charge", time);
        charge.addProperty("vat", vat);
        charge.addProperty("total_journey", round(base + extra + time + vat));
        charge.addProperty("cash".equals(str(booking, "payment_method")) ? "cash" : "credit", round(base + extra + time + vat));
        JsonObject journey = object("journey_distance", Math.round(metres));
        journey.addProperty("duration", Math.round(seconds));
        journey.addProperty("id_price_rule", num(rule, "id_price_rule"));
        journey.addProperty("price_type", "distance");
        JsonObject priced = object("BookingCharge", charge);
        priced.add("Booking", journey);
        return priced;
    }

    private static double metres(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(dbl(a, "lat")), lat2 = Math.toRadians(dbl(b, "lat")), lng = Math.toRadians(dbl(b, "lng") - dbl(a, "lng"));
        return 6371000 * Math.acos(Math.min(1, Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lng)));
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Card details as the app's EncryptionManager reads them: base64(IV + AES-256-CBC), the key the SHA-256 of the app's passphrase. */
    private static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(EncryptionManager.EM_ENCRYPTION_KEY.getBytes(UTF_8)), "AES"), new IvParameterSpec(iv));
            byte[] text = cipher.doFinal(plain.getBytes(UTF_8)), out = Arrays.copyOf(iv, iv.length + text.length);
            System.arraycopy(text, 0, out, iv.length, text.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static double earnings(JsonObject record) {
        return record.has("BookingCharge") ? dbl(record.getAsJsonObject("BookingCharge"), "driver_earnings") : 0;
    }

    private JsonObject insert(String table, JsonObject row, String idKey) {
        if (row == null) throw new Refusal(400, "Missing " + table + " record");
        row.addProperty(idKey, nextId++);
        tables.get(table).add(row);
        return row;
    }

    // ------------------------------------------------ listing: q filters, order, paging ------------------------------------------------

    private static JsonObject list(List<JsonObject> rows, Map<String, String> params) {
        List<JsonObject> found = new ArrayList<>();
        JsonArray query = params.containsKey("q") ? JsonParser.parseString(params.get("q")).getAsJsonArray() : new JsonArray();
        outer:
        for (JsonObject row : rows) {
            for (JsonElement filter : query)
                if (!matches(field(row, str(filter.getAsJsonObject(), "key")), filter.getAsJsonObject().get("value"), str(filter.getAsJsonObject(), "op"))) continue outer;
            found.add(row);
        }
        Matcher order = Pattern.compile("\\(?\\s*([\\w.]+)\\s+(ASC|DESC)\\s*\\)?", Pattern.CASE_INSENSITIVE).matcher(params.getOrDefault("order", ""));
        if (order.matches()) {
            Comparator<JsonObject> byField = Comparator.comparing(row -> String.valueOf(field(row, order.group(1))));
            found.sort(order.group(2).equalsIgnoreCase("DESC") ? byField.reversed() : byField);
        }
        int limit = Math.max(1, Integer.parseInt(params.getOrDefault("limit", String.valueOf(Math.max(1, found.size())))));
        int page = Math.max(1, Integer.parseInt(params.getOrDefault("page", "1")));
        List<JsonObject> shown = found.subList(Math.min(found.size(), (page - 1) * limit), Math.min(found.size(), page * limit));
        JsonObject paginator = object("current", page);
        paginator.addProperty("limit", limit);
        paginator.addProperty("total_pages", (found.size() + limit - 1) / limit);
        JsonObject meta = object("count", shown.size());
        meta.addProperty("total", found.size());
        meta.add("paginator", paginator);
        JsonObject out = ok(GSON.toJsonTree(shown));
        out.add("_meta", meta);
        return out;
    }

    /** "Booking.status" is read from the record's Booking object, or from the record itself when it is flat. */
    private static JsonElement field(JsonObject row, String key) {
        int dot = key.indexOf('.');
        if (dot > 0 && row.has(key.substring(0, dot)) && row.get(key.substring(0, dot)).isJsonObject()) return row.getAsJsonObject(key.substring(0, dot)).get(key.substring(dot + 1));
        return row.get(dot > 0 ? key.substring(dot + 1) : key);
    }

    private static boolean matches(JsonElement actual, JsonElement expected, String op) {
        if (actual == null || actual.isJsonNull()) return op.equals("!=");
        if (expected.isJsonArray()) {
            boolean any = false;
            for (JsonElement one : expected.getAsJsonArray()) any |= compare(actual, one) == 0;
            return op.equals("!=") != any;
        }
        int c = compare(actual, expected);
        switch (op) {
            case ">=": return c >= 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            case "<": return c < 0;
            case "!=": return c != 0;
            case "like": return actual.getAsString().toLowerCase().contains(expected.getAsString().toLowerCase().replace("%", ""));
            default: return c == 0;
        }
    }

    private static int compare(JsonElement a, JsonElement b) {
        try {
            return Double.compare(Double.parseDouble(a.getAsString()), Double.parseDouble(b.getAsString()));
        } catch (Exception notNumbers) {
            return a.getAsString().compareTo(b.getAsString());
        }
    }

    // ------------------------------------------------ helpers ------------------------------------------------

    private static JsonObject ok(JsonElement records) {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        out.add("records", records);
        return out;
    }

    static JsonObject object(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, GSON.toJsonTree(value));
        return o;
    }

    private static void merge(JsonObject target, JsonObject changes) {
        if (changes != null) for (Map.Entry<String, JsonElement> entry : changes.entrySet()) target.add(entry.getKey(), entry.getValue());
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static int num(JsonObject o, String key) {
        try { return (int) Double.parseDouble(str(o, key)); } catch (Exception e) { return 0; }
    }

    private static double dbl(JsonObject o, String key) {
        try { return Double.parseDouble(str(o, key)); } catch (Exception e) { return 0; }
    }

    private static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : array) rows.add(element.getAsJsonObject());
        return rows;
    }

    /** {user, password, company} from "Basic base64(user:password@|@company)"; empty strings when absent. */
    private static String[] credentials(String authorization) {
        String[] out = {"", "", ""};
        if (authorization == null || !authorization.startsWith("Basic ")) return out;
        String decoded = new String(Base64.getMimeDecoder().decode(authorization.substring(6).trim()), UTF_8);
        int companyAt = decoded.lastIndexOf("@|@"), colon = decoded.indexOf(':');
        if (companyAt >= 0) { out[2] = decoded.substring(companyAt + 3); decoded = decoded.substring(0, companyAt); }
        out[0] = colon >= 0 ? decoded.substring(0, Math.min(colon, decoded.length())) : decoded;
        out[1] = colon >= 0 && colon < decoded.length() ? decoded.substring(colon + 1) : "";
        return out;
    }

    /**
     * The fields of a multipart/form-data body, read a byte a char (ISO-8859-1): a text part gives its text, a file part
     * its file name, and its size in bytes as "<name>_size" (the file's content is not kept).
     */
    private static JsonObject formFields(String body, String boundary) {
        JsonObject fields = new JsonObject();
        for (String part : body.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
            Matcher name = Pattern.compile("name=\"([^\"]+)\"(;\\s*filename=\"([^\"]*)\")?").matcher(part);
            int start = part.indexOf("\r\n\r\n");
            if (!name.find() || start < 0) continue;
            String value = part.endsWith("\r\n") ? part.substring(start + 4, part.length() - 2) : part.substring(start + 4);
            if (name.group(2) == null) fields.addProperty(name.group(1), new String(value.getBytes(ISO_8859_1), UTF_8));
            else { fields.addProperty(name.group(1), name.group(3)); fields.addProperty(name.group(1) + "_size", value.length()); }
        }
        return fields;
    }

    /** Seed strings "now+90m", "now-1d", "today+21d" become times relative to the start ("yyyy-MM-dd HH:mm:ss" / "yyyy-MM-dd"). */
    private static JsonElement resolveTimes(JsonElement element) {
        if (element.isJsonObject()) for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) e.setValue(resolveTimes(e.getValue()));
        if (element.isJsonArray()) for (int i = 0; i < element.getAsJsonArray().size(); i++) element.getAsJsonArray().set(i, resolveTimes(element.getAsJsonArray().get(i)));
        Matcher m = Pattern.compile("(now|today)(?:([+-]\\d+)([mhd]))?").matcher(element.isJsonPrimitive() ? element.getAsString() : "");
        if (!m.matches()) return element;
        long amount = m.group(2) == null ? 0 : Long.parseLong(m.group(2));
        LocalDateTime time = LocalDateTime.now().withNano(0);
        time = "m".equals(m.group(3)) ? time.plusMinutes(amount) : "h".equals(m.group(3)) ? time.plusHours(amount) : time.plusDays(amount);
        return GSON.toJsonTree(m.group(1).equals("today") ? time.toLocalDate().toString() : time.format(STAMP));
    }
}
