// Stand-in for the driver server: a small in-memory replacement of the backend that ApiDriverMT
// calls, used by tests and the README start command. Listens on 127.0.0.1 only.
package driverserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DriverServer {
    private static final ZoneId MSK = ZoneId.of("Europe/Moscow");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm");
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter HH_MM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
    // Latin look-alikes and their Cyrillic twins, position by position
    private static final String LATIN = "ABEKMHOPCTYX";
    private static final String CYRILLIC = "АВЕКМНОРСТУХ";
    private static final String PRIVATE = "/driver/private/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject db;
    private final HttpServer http;
    private final ExecutorService pool;
    private int nextMarkId = 1;
    private int nextRegBid = 7001;

    /** An error reply: HTTP status, app error code and a Russian message. */
    private static class ApiError extends RuntimeException {
        final int status;
        final int code;

        ApiError(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One parsed request; session fields are set for private paths. */
    private static class Req {
        String method;
        String path;
        Map<String, String> query;
        Map<String, String> form;
        JsonObject driver;
        JsonObject session;
    }

    private DriverServer(int port, JsonObject data) throws IOException {
        db = data;
        for (String k : new String[]{"sessions", "retired", "fcmTokens", "jobRequests"}) db.add(k, new JsonObject());
        for (String k : new String[]{"marks", "bidStatuses", "photos", "registrations"}) db.add(k, new JsonArray());
        // Registration bids from the cars move into one list keyed by normalised plate
        for (JsonElement e : arr("cars")) {
            JsonObject car = e.getAsJsonObject();
            if (!car.has("registration")) continue;
            JsonObject reg = car.remove("registration").getAsJsonObject();
            reg.addProperty("autoNumber", plate(car));
            nextRegBid = Math.max(nextRegBid, reg.get("bidNumber").getAsInt() + 1);
            arr("registrations").add(reg);
        }
        // Requests already used today are put at midnight, so they count for today only
        long midnight = LocalDate.now(MSK).atStartOfDay(MSK).toInstant().toEpochMilli();
        for (JsonElement e : arr("drivers")) {
            JsonObject d = e.getAsJsonObject();
            JsonArray times = new JsonArray();
            for (int i = 0; i < intOr(d, "jobRequestsToday", 0); i++) times.add(midnight);
            db.getAsJsonObject("jobRequests").add(str(d, "deviceId"), times);
        }
        // Shipments are dated as if shipmentsMonth were the current month: they move by whole months to the server's one
        YearMonth seeded = YearMonth.parse(str(db, "shipmentsMonth"), DateTimeFormatter.ofPattern("MM.yyyy"));
        long months = ChronoUnit.MONTHS.between(seeded, YearMonth.now(MSK));
        for (JsonElement e : arr("shipments")) {
            JsonObject s = e.getAsJsonObject();
            s.addProperty("shippingDate", LocalDate.parse(str(s, "shippingDate"), DATE).plusMonths(months).format(DATE));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "driver-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static DriverServer start(int port, String dataFile) {
        try {
            JsonObject data = JsonParser.parseString(Files.readString(Path.of(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
            return new DriverServer(port, data);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start driver server: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** A copy of the whole store, for tests to check what was stored. */
    public synchronized JsonObject store() {
        return db.deepCopy();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        String file = args.length > 1 ? args[1] : "stubs/driver-server-data.json";
        DriverServer server = start(port, file);
        System.out.println("http://127.0.0.1:" + server.getPort() + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject reply = new JsonObject();
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.query = decode(ex.getRequestURI().getRawQuery());
            r.form = decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            Object data;
            synchronized (this) {
                if (r.path.startsWith(PRIVATE)) authorize(r, ex.getRequestHeaders().getFirst("X-Authorization"),
                        ex.getRequestHeaders().getFirst("DeviceId"));
                data = route(r);
            }
            reply.addProperty("status", "success");
            reply.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
        } catch (ApiError e) {
            status = e.status;
            reply = error(e.status, e.code, e.getMessage());
        } catch (Exception e) {
            status = 500;
            reply = error(500, 500, "Внутренняя ошибка сервера: " + e);
        }
        byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject error(int status, int code, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("code", code);
        data.addProperty("message", message);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "error");
        reply.add("data", data);
        return reply;
    }

    private static Map<String, String> decode(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private Object route(Req r) {
        String key = r.method + " " + r.path;
        switch (key) {
            case "GET /driver/public/server-info": return serverInfo(r);
            case "POST /driver/public/registration": return registration(r);
            case "POST /driver/public/auth/login": return login(r);
            case "POST /driver/private/auto": return changeAuto(r);
            case "GET /driver/private/auto": return availableAuto(r);
            case "GET /driver/private/skips": return skips(r, false);
            case "GET /driver/private/shipping-history": return skips(r, true);
            case "POST /driver/private/shipping_mark": return addMark(r);
            case "GET /driver/private/available-drivers": return availableDrivers(r);
            case "POST /driver/private/shipping-bid/status": return bidStatus(r);
            case "GET /driver/private/shipping-bids": return bids(r);
            case "GET /driver/private/shipping-report": return report(r);
            case "POST /driver/private/job-request": return jobRequest(r);
            case "GET /driver/private/shipping-offers": return offers(r);
            case "GET /driver/private/warehouses": return arr("warehouses");
            case "GET /driver/private/auto/mileage": return lastMileage(r);
            case "POST /driver/private/auto/mileage": return sendMileage(r);
            case "POST /driver/private/photo-sent": return photoSent(r);
            case "POST /driver/private/fcm-token": return fcmToken(r);
            default: break;
        }
        String[] p = r.path.startsWith(PRIVATE) ? r.path.substring(PRIVATE.length()).split("/") : new String[0];
        if (r.method.equals("GET") && p.length == 2 && p[0].equals("skip")) return skipPositions(r, p[1]);
        if (r.method.equals("GET") && p.length == 3 && p[0].equals("skip") && p[2].equals("shipping-requisites"))
            return requisites(r, p[1]);
        if (r.method.equals("POST") && p.length == 3 && p[0].equals("shipping_mark") && p[2].equals("location"))
            return markLocation(r, p[1]);
        throw new ApiError(404, 0, "Неизвестный метод: " + key);
    }

    // ---- sessions ----

    private void authorize(Req r, String header, String deviceId) {
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        // ChangeAutoDialog logs out only on code 31 or 401, so that path gets 401 as its code
        int badCode = r.path.equals(PRIVATE + "auto") && r.method.equals("POST") ? 401 : 30;
        JsonObject retired = db.getAsJsonObject("retired");
        if (retired.has(token) && str(retired.getAsJsonObject(token), "device").equals(deviceId))
            throw new ApiError(401, 31, "Срок действия авторизации истек");
        JsonElement s = db.getAsJsonObject("sessions").get(token);
        if (s == null || !str(s.getAsJsonObject(), "device").equals(deviceId))
            throw new ApiError(401, badCode, "Необходима авторизация");
        r.session = s.getAsJsonObject();
        r.driver = find("drivers", "deviceId", deviceId);
        // A device_id parameter must name the session's own device
        String asked = r.query.getOrDefault("device_id", r.form.get("device_id"));
        if (asked != null && !asked.equals(deviceId))
            throw new ApiError(403, -1, "Нет доступа к данным другого устройства");
    }

    /** Issues a new token for the driver's device on its current car; older tokens expire. */
    private String openSession(JsonObject driver) {
        String device = str(driver, "deviceId");
        JsonObject sessions = db.getAsJsonObject("sessions");
        for (String t : sessions.keySet().toArray(new String[0])) {
            if (str(sessions.getAsJsonObject(t), "device").equals(device))
                db.getAsJsonObject("retired").add(t, sessions.remove(t));
        }
        byte[] b = new byte[24];
        random.nextBytes(b);
        String token = HexFormat.of().formatHex(b);
        JsonObject s = new JsonObject();
        s.addProperty("device", device);
        s.addProperty("car", str(driver, "car"));
        sessions.add(token, s);
        return token;
    }

    private JsonObject loginResult(JsonObject d, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("deviceId", str(d, "deviceId"));
        o.addProperty("role", str(d, "role"));
        o.addProperty("token", token);
        o.addProperty("carrierName", str(d, "carrierName"));
        o.addProperty("driverFio", str(d, "fio"));
        o.addProperty("isMtCarrier", d.get("isMtCarrier").getAsBoolean());
        o.addProperty("isNeedToSendMileage", d.get("isNeedToSendMileage").getAsBoolean());
        return o;
    }

    // ---- public endpoints ----

    private Object serverInfo(Req r) {
        intParam(r.query, "device_id");
        JsonObject o = new JsonObject();
        o.addProperty("appVersion", str(db, "appVersion"));
        // ISO 8601 with offset: Gson's default Date adapter parses it without locale trouble
        o.addProperty("serverDate", ZonedDateTime.now(MSK).format(ISO));
        return o;
    }

    private Object registration(Req r) {
        String plate = normalize(need(r.form, "auto_number"));
        need(r.form, "fio");
        JsonObject o = new JsonObject();
        JsonObject reg = find("registrations", "autoNumber", plate);
        if (reg != null) {
            o.addProperty("bidNumber", reg.get("bidNumber").getAsInt());
            o.addProperty("code", reg.has("rejected") && reg.get("rejected").getAsBoolean() ? 2 : -1);
            return o;
        }
        reg = new JsonObject();
        reg.addProperty("autoNumber", plate);
        reg.addProperty("bidNumber", nextRegBid++);
        for (String k : new String[]{"imei", "fio", "telephone_number", "sim_number", "inn", "device_model", "fcm_token"})
            reg.addProperty(k, r.form.get(k));
        arr("registrations").add(reg);
        o.addProperty("bidNumber", reg.get("bidNumber").getAsInt());
        o.addProperty("code", 1);
        return o;
    }

    /** The driver who may drive the named car and has this password; that car becomes his current one. */
    private Object login(Req r) {
        String plate = normalize(need(r.form, "auto_number"));
        String password = r.form.getOrDefault("password", "");
        JsonObject car = carByPlate(plate);
        boolean carKnown = false;
        for (JsonElement e : arr("drivers")) {
            JsonObject d = e.getAsJsonObject();
            if (car == null || !usable(d, str(car, "id"))) continue;
            carKnown = true;
            if (!str(d, "password").equals(password)) continue;
            d.addProperty("car", str(car, "id"));
            return loginResult(d, openSession(d));
        }
        if (!carKnown) throw new ApiError(401, 32, "Авто " + plate + " не найдено среди зарегистрированных");
        throw new ApiError(401, 33, "Неверный номер авто или пароль");
    }

    // ---- private endpoints ----

    private Object changeAuto(Req r) {
        JsonObject car = carByPlate(normalize(need(r.form, "auto_number") + need(r.form, "auto_region")));
        if (car == null) throw new ApiError(404, -1, "Авто не найдено");
        String id = str(car, "id");
        if (!usable(r.driver, id))
            throw new ApiError(403, -2, "Это авто вам не доступно");
        r.driver.addProperty("car", id);
        return loginResult(r.driver, openSession(r.driver));
    }

    private Object availableAuto(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement id : r.driver.getAsJsonArray("cars")) {
            JsonObject car = find("cars", "id", id.getAsString());
            JsonObject a = new JsonObject();
            a.addProperty("number", str(car, "number"));
            a.addProperty("regionNumber", str(car, "region"));
            list.add(a);
        }
        return list;
    }

    private Object skips(Req r, boolean history) {
        JsonObject car = carByPlate(normalize(need(r.query, "auto_number") + need(r.query, "auto_region")));
        if (car == null || !str(car, "id").equals(str(r.session, "car")))
            throw new ApiError(403, -1, "Нет доступа к информации по данному авто");
        long since = history ? longParam(r.query, "date_since") : Long.MIN_VALUE;
        // The "по" day counts whole: up to the start of the next day
        long by = history ? Instant.ofEpochMilli(longParam(r.query, "date_by")).atZone(MSK).toLocalDate().plusDays(1)
                .atStartOfDay(MSK).toInstant().toEpochMilli() : Long.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("skips")) {
            JsonObject s = e.getAsJsonObject();
            long at = LocalDateTime.parse(str(s, "date"), DATE_TIME).atZone(MSK).toInstant().toEpochMilli();
            if (str(s, "car").equals(str(car, "id")) && at >= since && at < by)
                list.add(strip(s, "car", "positions", "requisites"));
        }
        return list;
    }

    /** The skip of the session's car, or 404 with notFound / otherCar codes. */
    private JsonObject ownSkip(Req r, String id, int notFound, int otherCar) {
        JsonObject s = find("skips", "id", id);
        if (s == null) throw new ApiError(404, notFound, "Пропуск " + id + " не найден");
        if (!str(s, "car").equals(str(r.session, "car")))
            throw new ApiError(404, otherCar, "Пропуск " + id + " не вашего текущего авто");
        return s;
    }

    private Object skipPositions(Req r, String id) {
        JsonObject s = ownSkip(r, id, -1, -3);
        return s.has("positions") ? s.get("positions") : new JsonArray();
    }

    private Object requisites(Req r, String id) {
        JsonObject s = ownSkip(r, id, -1, -3);
        if (!s.has("requisites") || s.getAsJsonArray("requisites").isEmpty())
            throw new ApiError(404, -4, "У пропуска нет отгрузочных реквизитов");
        return s.get("requisites");
    }

    private Object addMark(Req r) {
        String skipId = String.valueOf(longParam(r.form, "skip_id"));
        String reqId = need(r.form, "shipping_req_id");
        ownSkip(r, skipId, -3, -1);
        for (JsonElement e : arr("marks")) {
            if (str(e.getAsJsonObject(), "shippingReqId").equals(reqId))
                throw new ApiError(404, -2, "Отметка о выгрузке уже стоит");
        }
        JsonObject m = new JsonObject();
        m.addProperty("id", nextMarkId++);
        m.addProperty("skipId", skipId);
        m.addProperty("waybill", r.form.get("waybill"));
        m.addProperty("waybillId", r.form.get("waybill_id"));
        m.addProperty("shippingReqId", reqId);
        m.addProperty("consignee", r.form.get("consignee"));
        m.addProperty("address", r.form.get("address"));
        m.addProperty("device", str(r.driver, "deviceId"));
        m.addProperty("car", str(r.session, "car"));
        arr("marks").add(m);
        JsonObject o = new JsonObject();
        o.add("id", m.get("id"));
        return o;
    }

    private Object markLocation(Req r, String id) {
        JsonObject m = find("marks", "id", id);
        if (m == null) throw new ApiError(404, -1, "Отметка " + id + " не найдена");
        String skipId = r.form.get("skip_id");
        if (skipId != null && !skipId.equals(str(m, "skipId")))
            throw new ApiError(400, 400, "Отметка " + id + " относится к другому пропуску");
        JsonObject loc = new JsonObject();
        loc.addProperty("lat", doubleParam(r.form, "latitude"));
        loc.addProperty("lon", doubleParam(r.form, "longitude"));
        if (r.form.containsKey("accuracy")) loc.addProperty("accuracy", (int) doubleParam(r.form, "accuracy"));
        m.add("location", loc);
        return m.get("id").getAsLong();
    }

    private Object availableDrivers(Req r) {
        if (!organizer(r.driver))
            throw new ApiError(404, -2, "Нет прав на просмотр водителей");
        JsonArray list = new JsonArray();
        if (r.driver.has("drivers")) for (JsonElement id : r.driver.getAsJsonArray("drivers")) {
            JsonObject d = find("drivers", "deviceId", id.getAsString());
            if (d == null) continue;
            JsonArray cars = new JsonArray();
            for (JsonElement c : d.getAsJsonArray("cars")) {
                JsonObject car = find("cars", "id", c.getAsString());
                cars.add(copy(car, "id", "number", "region"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", str(d, "deviceId"));
            o.addProperty("fio", str(d, "fio"));
            o.add("carList", cars);
            list.add(o);
        }
        if (list.isEmpty()) throw new ApiError(404, -3, "Не найден ни один водитель");
        return list;
    }

    private Object bids(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("bids")) {
            if (str(e.getAsJsonObject(), "device").equals(str(r.driver, "deviceId")))
                list.add(strip(e.getAsJsonObject(), "device"));
        }
        return list;
    }

    private Object bidStatus(Req r) {
        int bidId = intParam(r.form, "bid_id");
        int status = intParam(r.form, "status");
        JsonObject bid = find("bids", "id", String.valueOf(bidId));
        if (bid == null) return -1;
        if (!str(bid, "device").equals(str(r.driver, "deviceId"))) return -2;
        if (intOr(bid, "dispatcherStatus", 0) == 2) return -4;
        if (intOr(bid, "statusCode", 0) != 0) return -3;
        bid.addProperty("statusCode", status);
        if (r.form.containsKey("driver_fio")) bid.addProperty("appointedDriverFio", r.form.get("driver_fio"));
        if (r.form.containsKey("auto_number")) bid.addProperty("appointedCarNumber", r.form.get("auto_number"));
        JsonObject log = new JsonObject();
        log.addProperty("bidId", bidId);
        log.addProperty("status", status);
        for (String k : new String[]{"message", "driver_id", "driver_fio", "auto_id", "auto_number", "tlt"})
            log.addProperty(k, r.form.get(k));
        if (r.form.containsKey("latitude")) log.addProperty("latitude", doubleParam(r.form, "latitude"));
        if (r.form.containsKey("longitude")) log.addProperty("longitude", doubleParam(r.form, "longitude"));
        log.addProperty("device", str(r.driver, "deviceId"));
        arr("bidStatuses").add(log);
        return 1;
    }

    private Object report(Req r) {
        int offset = r.query.containsKey("month_offset") ? intParam(r.query, "month_offset") : 0;
        if (str(r.driver, "fio").isBlank()) throw new ApiError(404, -3, "Не найдено ФИО водителя");
        YearMonth month = YearMonth.now(MSK).minusMonths(offset);
        // An organizer's report holds his drivers' shipments, a driver's his own
        JsonArray devices = new JsonArray();
        if (!organizer(r.driver)) devices.add(str(r.driver, "deviceId"));
        else if (r.driver.has("drivers")) devices.addAll(r.driver.getAsJsonArray("drivers"));
        JsonArray items = new JsonArray();
        for (JsonElement e : arr("shipments")) {
            JsonObject s = e.getAsJsonObject();
            if (!devices.contains(s.get("device")) || !YearMonth.from(LocalDate.parse(str(s, "shippingDate"), DATE)).equals(month))
                continue;
            JsonObject item = strip(s, "device");
            item.addProperty("driverFio", str(find("drivers", "deviceId", str(s, "device")), "fio"));
            items.add(item);
        }
        if (items.isEmpty()) throw new ApiError(404, -2, "За данный период не было ни одной перевозки");
        return items;
    }

    private Object jobRequest(Req r) {
        JsonObject limit = db.getAsJsonObject("jobRequestLimit");
        int perDay = limit.get("perDay").getAsInt();
        long now = System.currentTimeMillis();
        long midnight = LocalDate.now(MSK).atStartOfDay(MSK).toInstant().toEpochMilli();
        JsonArray times = db.getAsJsonObject("jobRequests").getAsJsonArray(str(r.driver, "deviceId"));
        int today = 0;
        long last = Long.MIN_VALUE;
        for (JsonElement t : times) {
            if (t.getAsLong() >= midnight) today++;
            last = Math.max(last, t.getAsLong());
        }
        if (today >= perDay) throw new ApiError(400, -1, String.valueOf(perDay));
        if (last > now - limit.get("minutesBetween").getAsLong() * 60_000)
            throw new ApiError(400, -2, Instant.ofEpochMilli(last).atZone(MSK).format(HH_MM));
        times.add(now);
        JsonObject o = new JsonObject();
        o.addProperty("remainingRequests", perDay - today - 1);
        o.addProperty("recipient", str(r.driver, "recipient"));
        return o;
    }

    private Object offers(Req r) {
        String wh = r.query.get("warehouse_id");
        if (wh != null && find("warehouses", "id", wh) == null)
            throw new ApiError(404, -1, "Склад " + wh + " не найден");
        JsonArray list = new JsonArray();
        for (JsonElement e : arr("offers")) {
            if (wh == null || str(e.getAsJsonObject(), "warehouseId").equals(wh))
                list.add(strip(e.getAsJsonObject(), "warehouseId"));
        }
        return list;
    }

    private JsonObject mileageCar(Req r) {
        JsonObject car = carByPlate(normalize(need(r.query.containsKey("auto_number") ? r.query : r.form, "auto_number")));
        if (car == null) throw new ApiError(404, -2, "Авто не найдено");
        return car;
    }

    private Object lastMileage(Req r) {
        JsonObject car = mileageCar(r);
        if (!car.has("mileage")) throw new ApiError(404, -1, "Не найден последний пробег");
        return car.get("mileage");
    }

    private Object sendMileage(Req r) {
        JsonObject car = mileageCar(r);
        int mileage = intParam(r.form, "mileage");
        if (mileage < 0) throw new ApiError(400, -1, "Пробег не может быть отрицательным");
        if (car.has("mileage") && mileage < car.getAsJsonObject("mileage").get("mileage").getAsInt())
            throw new ApiError(400, -2, "Пробег меньше последнего переданного");
        JsonObject m = new JsonObject();
        m.addProperty("mileage", mileage);
        m.addProperty("date", ZonedDateTime.now(MSK).format(DATE_TIME));
        m.addProperty("fio", str(r.driver, "fio"));
        car.add("mileage", m);
        return null;
    }

    private Object photoSent(Req r) {
        String archive = need(r.form, "archive_name");
        String skipId = need(r.form, "skip_id");
        if (find("skips", "id", skipId) == null) throw new ApiError(404, -1, "Пропуск " + skipId + " не найден");
        JsonObject p = new JsonObject();
        p.addProperty("archiveName", archive);
        p.addProperty("skipId", skipId);
        p.addProperty("device", str(r.driver, "deviceId"));
        arr("photos").add(p);
        return null;
    }

    private Object fcmToken(Req r) {
        db.getAsJsonObject("fcmTokens").addProperty(str(r.driver, "deviceId"), need(r.form, "fcm_token"));
        return null;
    }

    // ---- store helpers ----

    private JsonArray arr(String name) {
        return db.getAsJsonArray(name);
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : arr(list)) {
            if (str(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject carByPlate(String plate) {
        for (JsonElement e : arr("cars")) {
            if (plate(e.getAsJsonObject()).equals(plate)) return e.getAsJsonObject();
        }
        return null;
    }

    private static String plate(JsonObject car) {
        return normalize(str(car, "number") + str(car, "region"));
    }

    /** Uppercase, no spaces or dashes, Latin look-alike letters turned into Cyrillic. */
    static String normalize(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toUpperCase(Locale.ROOT).toCharArray()) {
            if (Character.isWhitespace(c) || c == '-') continue;
            int i = LATIN.indexOf(c);
            b.append(i >= 0 ? CYRILLIC.charAt(i) : c);
        }
        return b.toString();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOr(JsonObject o, String key, int def) {
        return o.has(key) ? o.get(key).getAsInt() : def;
    }

    private static boolean organizer(JsonObject driver) {
        return str(driver, "role").equals("ROLE_ORGANIZER") || str(driver, "role").equals("ROLE_HEAD_AND_ORG");
    }

    /** Whether the driver may drive this car: his current one or one of his available cars. */
    private static boolean usable(JsonObject driver, String carId) {
        if (str(driver, "car").equals(carId)) return true;
        for (JsonElement e : driver.getAsJsonArray("cars")) if (e.getAsString().equals(carId)) return true;
        return false;
    }

    private static JsonObject strip(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    private static JsonObject copy(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) c.add(k, o.get(k));
        return c;
    }

    // ---- parameter helpers: a missing or malformed value is 400 with code 400 ----

    private static String need(Map<String, String> m, String key) {
        String v = m.get(key);
        if (v == null || v.isBlank()) throw new ApiError(400, 400, "Не указан параметр " + key);
        return v;
    }

    private static int intParam(Map<String, String> m, String key) {
        return (int) longParam(m, key);
    }

    private static long longParam(Map<String, String> m, String key) {
        try {
            return Long.parseLong(need(m, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 400, "Некорректный параметр " + key);
        }
    }

    private static double doubleParam(Map<String, String> m, String key) {
        try {
            return Double.parseDouble(need(m, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, 400, "Некорректный параметр " + key);
        }
    }
}
