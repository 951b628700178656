/*
 * Stand-in for the tracker API server that the app reaches at BuildConfig.SERVER_URL, which
 * cannot be had here; answers by path. A request may carry an absolute URI (the app comes in
 * through http.proxyHost/http.proxyPort) or a plain path; only the last path segment counts:
 * LogIn, Start, Stop, Track, GetLiveData. Staff come from the JSON file named by the system
 * property tracker.staff (default stubs/server/staff.json); all other state lives in memory.
 */
package trackerstub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class TrackerServer {

    static final Duration RECENT = Duration.ofMinutes(10); // older latest point: "1", not "0"
    static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");

    /** One entry of staff.json, plus that person's latest position in memory. */
    static final class Person {
        String username, password, firstName, lastName, email;
        Double latitude, longitude;
        Integer positionAgeMinutes;
        boolean clockedIn;
        transient Instant positionTime;
        transient boolean tracked;
    }

    static final class StaffFile { List<Person> staff = new ArrayList<>(); }

    static final class Timesheet {
        final int id;
        final Person owner;
        final Instant start;
        Instant stop;
        final List<JsonObject> points = new ArrayList<>();

        Timesheet(int id, Person owner, Instant start) {
            this.id = id;
            this.owner = owner;
            this.start = start;
        }
    }

    /** Ends a request with an HTTP status and a body {"message": ..., "data": ...}. */
    static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;
        final transient JsonElement data;

        Failure(int status, String message, JsonElement data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    private static final Gson GSON = new Gson();
    private final Map<String, Person> people = new LinkedHashMap<>();
    private final Map<String, Person> tokens = new HashMap<>();
    private final Map<Integer, Timesheet> timesheets = new LinkedHashMap<>();
    private int nextTimesheetId = 1001;
    private HttpServer server;
    private ExecutorService executor;

    private TrackerServer(String staffPath) throws IOException {
        StaffFile file = GSON.fromJson(Files.readString(Paths.get(staffPath)), StaffFile.class);
        Instant now = Instant.now();
        for (Person p : file.staff) {
            people.put(p.username, p);
            if (p.latitude != null && p.longitude != null) {
                int age = p.positionAgeMinutes == null ? 24 * 60 : p.positionAgeMinutes;
                p.positionTime = now.minus(Duration.ofMinutes(age));
            }
            if (p.clockedIn) {
                Instant from = (p.positionTime != null ? p.positionTime : now).minus(Duration.ofHours(1));
                timesheets.put(nextTimesheetId, new Timesheet(nextTimesheetId++, p, from));
            }
        }
    }

    /** Starts a server on the given port (0 = any free port) and returns it running. */
    public static TrackerServer start(int port) throws IOException {
        TrackerServer s = new TrackerServer(System.getProperty("tracker.staff", "stubs/server/staff.json"));
        s.executor = Executors.newCachedThreadPool();
        s.server = HttpServer.create(new InetSocketAddress(port), 0);
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        TrackerServer s = start(Integer.getInteger("tracker.port", 8080));
        System.out.println("Tracker stub server on port " + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement body;
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), UTF_8);
            String path = String.valueOf(ex.getRequestURI().getPath()).replaceAll("/+$", "");
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (!Set.of("LogIn", "GetLiveData", "Start", "Stop", "Track").contains(name)) {
                throw new Failure(404, "Unknown path: " + ex.getRequestURI().getPath(), null);
            }
            expect(ex, name.equals("LogIn") || name.equals("GetLiveData") ? "GET" : "POST");
            if (name.equals("LogIn")) {
                body = logIn(ex.getRequestHeaders().getFirst("Authorization"));
            } else {
                Person caller = auth(ex.getRequestHeaders().getFirst("Token"));
                body = name.equals("GetLiveData") ? liveData() : post(name, caller, parse(text));
            }
        } catch (Failure f) {
            status = f.status;
            body = obj("message", f.getMessage(), "data", f.data);
        } catch (RuntimeException e) {
            status = 500;
            body = obj("message", "Server error: " + e);
        }
        byte[] bytes = GSON.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void expect(HttpExchange ex, String allowed) throws Failure {
        if (!allowed.equalsIgnoreCase(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Allow", allowed);
            throw new Failure(405, "Method " + ex.getRequestMethod() + " not allowed, use " + allowed, null);
        }
    }

    /** Builds a JSON object from alternating keys and values; null values are left out. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject parse(String text) throws Failure {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(400, "Request body must be a JSON object", null);
        }
    }

    private synchronized JsonObject logIn(String authorization) throws Failure {
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            throw new Failure(401, "Authorization required", null);
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Failure(401, "Malformed Basic credentials", null);
        }
        int colon = pair.indexOf(':');
        Person p = colon < 0 ? null : people.get(pair.substring(0, colon));
        if (p == null || p.password == null || !p.password.equals(pair.substring(colon + 1))) {
            throw new Failure(401, "Wrong username or password", null);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, p);
        String serverTime = OffsetDateTime.now().withNano(0).format(ZONED);
        return obj("token", token, "firstName", p.firstName, "lastName", p.lastName,
                "fullName", p.firstName + " " + p.lastName, "email", p.email,
                "status", obj("serverTime", serverTime));
    }

    private synchronized Person auth(String token) throws Failure {
        Person p = token == null ? null : tokens.get(token.trim());
        if (p == null) {
            throw new Failure(401, "Missing or unknown Token, log in first", null);
        }
        return p;
    }

    private synchronized JsonObject post(String name, Person p, JsonObject req) throws Failure {
        if (name.equals("Start")) {
            Timesheet open = openOf(p);
            if (open != null) {
                throw new Failure(400, "Tracker already started", tracker(open));
            }
            Instant at = instant(req.get("date"));
            Timesheet t = new Timesheet(nextTimesheetId++, p, at != null ? at : Instant.now());
            timesheets.put(t.id, t);
            return tracker(t);
        }
        Timesheet t = null;
        JsonElement id = req.get("timesheetId");
        try {
            t = timesheets.get(Integer.parseInt(id.getAsString().trim()));
        } catch (RuntimeException ignored) {
            // missing, null or non-numeric ids are simply unknown
        }
        if (t == null || t.owner != p) {
            String shown = String.valueOf(id).replace("\"", "");
            throw new Failure(400, "Unknown timesheet: " + shown, null);
        }
        if (name.equals("Stop")) {
            if (t.stop == null) {
                Instant at = instant(req.get("date"));
                t.stop = at != null && at.isAfter(t.start) ? at : Instant.now();
            }
            return obj("timesheetId", t.id, "stopped", true, "stopDate", local(t.stop));
        }
        JsonElement given = req.get("coords");
        JsonArray coords = given instanceof JsonArray ? (JsonArray) given : new JsonArray();
        int count = 0;
        for (JsonElement c : coords) {
            JsonObject point = c.isJsonObject() ? c.getAsJsonObject() : new JsonObject();
            if (!number(point.get("latitude")) || !number(point.get("longitude"))) {
                continue;
            }
            Instant when = Optional.ofNullable(instant(point.get("date"))).orElse(Instant.now());
            t.points.add(point);
            count++;
            if (!p.tracked || !when.isBefore(p.positionTime)) {
                p.latitude = point.get("latitude").getAsDouble();
                p.longitude = point.get("longitude").getAsDouble();
                p.positionTime = when;
                p.tracked = true;
            }
        }
        return obj("timesheetId", t.id, "count", count, "total", t.points.size());
    }

    private synchronized JsonObject liveData() {
        JsonArray list = new JsonArray();
        Instant now = Instant.now();
        for (Person p : people.values()) {
            if (p.latitude == null || p.longitude == null) {
                continue;
            }
            boolean recent = p.positionTime != null && !p.positionTime.isBefore(now.minus(RECENT));
            list.add(obj("firstName", p.firstName, "lastName", p.lastName, "latitude", p.latitude,
                    "longitude", p.longitude, "status", openOf(p) == null ? "2" : recent ? "0" : "1"));
        }
        return obj("liveData", list);
    }

    private Timesheet openOf(Person p) {
        return timesheets.values().stream().filter(t -> t.owner == p && t.stop == null)
                .findFirst().orElse(null);
    }

    private static JsonObject tracker(Timesheet t) {
        return obj("timesheetId", t.id, "date", local(t.start), "startDate", local(t.start));
    }

    private static String local(Instant i) {
        return LocalDateTime.ofInstant(i, ZoneId.systemDefault()).format(LOCAL);
    }

    private static boolean number(JsonElement e) {
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber();
    }

    /** Reads ISO 8601 with an offset, or without one in the server's zone; null if unreadable. */
    private static Instant instant(JsonElement e) {
        String s = e != null && e.isJsonPrimitive() ? e.getAsString().trim() : "";
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException notOffset) {
            try {
                return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant();
            } catch (RuntimeException notLocal) {
                return null;
            }
        }
    }
}
