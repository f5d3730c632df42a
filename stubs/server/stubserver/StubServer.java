/*
 * Stand-in for the app's two backends, which cannot be had here: the delivery server (form POSTs
 * to /delivery/webservices/index.php told apart by "tag"; images under /delivery/admin/,
 * /delivery/org_profile/, /delivery/order_image/) and the inspection REST API (/app/public/api/...
 * with a bearer token; photos under /app/public/img/). State is loaded from a seed JSON file, kept
 * in memory and changed by the requests; uploads go to a temporary folder and are served back.
 * The seed format is in README.md, section "Stub server".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * start builds and starts an instance; load can be called again on a running server to reset it,
 * and stop shuts the server down and deletes its files. Handlers run on a cached pool, so the
 * methods that read or change state are synchronized on the instance. Replies are serialised to
 * JSON only after that lock is released.
 */
public class StubServer {

    /**
     * Used for last_updated, for the times of new log entries and for next_schedule_time as stored
     * by updateStage.
     */
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * At load, each order gets every one of these keys, set to "" when the seed omits it.
     */
    private static final String[] ORDER_KEYS = {"order_id", "order_no", "order_status", "latitude", "longitude",
            "location", "order_desc", "cust_name", "bldg_name", "floor_no", "room_no", "cust_phone", "order_date",
            "order_time", "payment_method", "order_amount", "remarks", "attachment", "chat", "last_updated"};
    /**
     * Filled in at load like ORDER_KEYS; these are also the only fields that allApplications sends
     * for each application.
     */
    private static final String[] APP_KEYS = {"applicant_id", "applicant_name", "phone_number", "project_name",
            "project_id", "address", "current_stage_number", "next_schedule_time", "status"};
    private static final String[] LOG_KEYS = {"id", "applicant_id", "current_stage_number", "stage_image1",
            "stage_image2", "stage_image3", "stage_amount", "updated_id", "next_schedule_time", "description",
            "name", "roll", "created_at", "updated_at"};
    /**
     * Each pair is a URL prefix and the subfolder of files it is served from; load fills each
     * subfolder from the seed's folder of the same name.
     */
    private static final String[][] FOLDERS = {{"/delivery/admin/", "admin"}, {"/delivery/org_profile/", "org_profile"},
            {"/delivery/order_image/", "order_image"}, {"/app/public/img/", "img"}};
    /**
     * Stripped from the request path to get the operation, so /app/public/api/profile gives
     * "profile".
     */
    private static final String API = "/app/public/api/";

    /**
     * The parsed seed. The arrays below are the arrays inside it, not copies, so changes made
     * through them show up in state().
     */
    private JsonObject state;
    private JsonArray orgs, drivers, orders, inspectors, applications;
    /**
     * Created when the instance is created, before the constructor body calls load, which needs
     * this folder.
     */
    private final Path files = Files.createTempDirectory("stubserver");
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    /**
     * Starts at the highest numeric log id in the seed and is raised by one for each log entry
     * that updateStage adds.
     */
    private int nextLogId;

    private StubServer(Path seed, int port) throws IOException {
        load(seed);
        // Bound to the loopback address only; port 0 lets the system pick a free port, which
        // port() then reports.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Driver requests are always read as form fields. Inspection requests read their own body
        // because they may be multipart.
        server.createContext("/delivery/webservices/index.php", ex -> answer(ex, () -> delivery(params(ex))));
        server.createContext(API, ex -> answer(ex, () -> inspection(ex)));
        // Each folder gets its own handler, with its own pair captured.
        for (String[] f : FOLDERS) server.createContext(f[0], ex -> serveFile(ex, f));
        server.setExecutor(pool);
        server.start();
    }

    /** Replaces the whole state (and the served files) with a seed's. */
    public synchronized void load(Path seed) throws IOException {
        // Reset before the logs are read, so new ids continue from the new seed, not the old one.
        nextLogId = 0;
        // Relative dates are replaced in the raw text before parsing, so they work inside any
        // string value.
        state = JsonParser.parseString(relativeDates(Files.readString(seed))).getAsJsonObject();
        // Missing sections and arrays are added to state, so a seed may describe just one backend.
        JsonObject d = section("delivery"), i = section("inspection");
        orgs = list(d, "organisations");
        drivers = list(d, "drivers");
        orders = list(d, "orders");
        inspectors = list(i, "inspectors");
        applications = list(i, "applications");
        for (JsonElement o : orders) fill(o.getAsJsonObject(), ORDER_KEYS);
        for (JsonElement e : applications) {
            JsonObject a = e.getAsJsonObject();
            fill(a, APP_KEYS);
            list(a, "stages");
            list(a, "comments");
            for (JsonElement l : list(a, "log")) {
                fill(l.getAsJsonObject(), LOG_KEYS);
                // Each log entry carries its application's id, whatever the seed says.
                l.getAsJsonObject().addProperty("applicant_id", s(a, "applicant_id"));
                // Non-numeric ids count as 0 here, so a seed with ids 3 and "x" makes the next new
                // entry 4.
                nextLogId = Math.max(nextLogId, num(s(l.getAsJsonObject(), "id")));
            }
        }
        // Files from an earlier load are removed, children before their folders thanks to the
        // reverse order; the folder itself is kept.
        try (Stream<Path> st = Files.walk(files)) {
            st.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(files)).forEach(p -> p.toFile().delete());
        }
        // The seed's files sit beside the seed, in the folder named by its "files" key, or in
        // "files" when that key is absent.
        Path seeded = seed.toAbsolutePath().getParent().resolve(state.has("files") ? state.get("files").getAsString() : "files");
        for (String[] f : FOLDERS) {
            Path to = Files.createDirectories(files.resolve(f[1]));
            // A missing subfolder is skipped, and only the subfolder's direct entries are copied.
            if (Files.isDirectory(seeded.resolve(f[1])))
                try (Stream<Path> st = Files.list(seeded.resolve(f[1]))) {
                    for (Path p : (Iterable<Path>) st::iterator)
                        Files.copy(p, to.resolve(p.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                }
        }
    }

    /**
     * The server is already listening when this returns.
     */
    public static StubServer start(Path seed, int port) throws IOException {
        return new StubServer(seed, port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** A copy of the whole current state, in the seed's format. */
    public synchronized JsonObject state() {
        // A deep copy, so callers can change it without touching the server's state.
        return state.deepCopy();
    }

    /** The folder the served and uploaded files live in (subfolders admin, org_profile, order_image, img). */
    public Path files() {
        return files;
    }

    public void stop() {
        // Stops at once without waiting for open exchanges, then deletes the files folder and all
        // it holds; failures while deleting are ignored.
        server.stop(0);
        pool.shutdownNow();
        try (Stream<Path> st = Files.walk(files)) {
            st.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubServer <seed.json> [port]");
            System.exit(2);
        }
        // The port defaults to 8080, and the shutdown hook removes the temporary files when the
        // process exits.
        StubServer s = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println(s.baseUrl());
    }

    // ---- driver endpoint: form POST, told apart by "tag"; status "true"/"false" as strings ----

    private synchronized Reply delivery(Map<String, String> p) throws IOException {
        // A missing tag becomes "", which falls through to the Unknown tag reply.
        String tag = p.getOrDefault("tag", "");
        // The driver and the order are looked up before the switch, for the tags that use them; a
        // missing parameter gives null. orderid wins over order_id when both are sent.
        JsonObject d = find(drivers, "emp_id", p.get("emp_id"));
        JsonObject o = find(orders, "order_id", p.containsKey("orderid") ? p.get("orderid") : p.get("order_id"));
        switch (tag) {
            case "login": {
                // Login looks the driver up by username instead. A missing password parameter
                // never equals the stored password.
                d = find(drivers, "username", p.get("username"));
                if (d == null || !s(d, "password").equals(p.get("password")))
                    return fail("Username or password is incorrect.");
                JsonObject org = find(orgs, "org_id", s(d, "org_id"));
                return ok("info", obj("emp_id", s(d, "emp_id"), "org_id", s(d, "org_id"), "buss_id", s(d, "buss_id"),
                        "org_name", org == null ? "" : s(org, "org_name")));
            }
            case "driverinfo":
                return d == null ? fail("Unknown driver") : ok("info", obj("name", s(d, "name"), "emp_photo", s(d, "emp_photo")));
            case "taskinfo": {
                if (d == null) return fail("Unknown driver");
                JsonArray info = new JsonArray();
                int pending = 0, complete = 0, incomplete = 0;
                for (JsonElement e : orders) {
                    JsonObject x = e.getAsJsonObject();
                    if (!s(x, "emp_id").equals(s(d, "emp_id"))) continue;
                    // Copies go into the reply because it is serialised after the lock is
                    // released, while another request may be changing the live orders.
                    info.add(x.deepCopy());
                    String st = s(x, "order_status");
                    // inprogress counts as pending, and other statuses count only in the total.
                    // Orders that are pending, inprogress, complete and cancelled give total 4,
                    // pending 2, complete 1, incomplete 0, all as strings.
                    if (st.equals("pending") || st.equals("inprogress")) pending++;
                    else if (st.equals("complete")) complete++;
                    else if (st.equals("incomplete")) incomplete++;
                }
                return ok("count", obj("total", "" + info.size(), "pending", "" + pending, "complete", "" + complete,
                        "incomplete", "" + incomplete), "info", info);
            }
            case "taskinfobyid":
                return o == null ? fail("Unknown order") : ok("info", o.deepCopy());
            case "updatetaskstatus":
                if (o == null) return fail("Unknown order");
                // Status and update_status are replaced, while remarks and coordinates are
                // appended to the old text with no separator.
                o.addProperty("order_status", p.getOrDefault("status", ""));
                o.addProperty("update_status", p.getOrDefault("update_status", ""));
                append(o, "remarks", p.get("remarks"));
                append(o, "status_latitude", p.get("latitude"));
                append(o, "status_longitude", p.get("longitude"));
                o.addProperty("last_updated", LocalDateTime.now().format(STAMP));
                return ok();
            case "getmgrchat":
                return o == null ? fail("Unknown order") : ok("info", obj("chat", s(o, "chat")));
            case "updatemgrchat":
                if (o == null) return fail("Unknown order");
                append(o, "chat", p.get("msg"));
                return ok();
            case "updatelocation":
                if (o == null) return fail("Unknown order");
                o.addProperty("latitude", p.getOrDefault("latitude", ""));
                o.addProperty("longitude", p.getOrDefault("longitude", ""));
                return ok();
            case "uploadimage": {
                // The upload names its order by id, matched against order_no first and order_id
                // second.
                o = find(orders, "order_no", p.get("id"));
                if (o == null) o = find(orders, "order_id", p.get("id"));
                String type = p.getOrDefault("type", "");
                // The type becomes the file name, so it must pass safe, which keeps the file
                // inside order_image.
                if (o == null || !safe(type) || !p.containsKey("image")) return fail("Unknown order or bad image");
                // The MIME decoder accepts base64 split into lines. Bad base64 throws, and answer
                // turns that into a 500.
                Files.write(files.resolve("order_image").resolve(type + ".jpg"), Base64.getMimeDecoder().decode(p.get("image")));
                // Each image appends |type, so two uploads to an order with no images give |a|b;
                // image_dates is appended with no separator.
                append(o, "images", "|" + type);
                append(o, "image_dates", p.get("date"));
                return ok();
            }
            case "reg":
                return set(d, "reg_id", p.get("reg_id"));
            case "updatechatstatus":
                return set(d, "chat_status", p.get("status"));
            case "updatedriverlocation":
                set(d, "latitude", p.get("latitude"));
                return set(d, "longitude", p.get("longitude"));
            case "changepassword":
                // The old password must match before it is replaced, and a missing newpassword
                // sets the password to "".
                if (d == null || !s(d, "password").equals(p.get("password"))) return fail("Old password is incorrect.");
                d.addProperty("password", p.getOrDefault("newpassword", ""));
                return ok();
            default:
                return fail("Unknown tag");
        }
    }

    private static Reply set(JsonObject d, String key, String value) {
        // A null value is stored as "".
        if (d == null) return fail("Unknown driver");
        d.addProperty(key, value == null ? "" : value);
        return ok();
    }

    /**
     * Arguments alternate key and JSON value. Delivery replies always use HTTP 200; success and
     * failure differ only in the string status.
     */
    private static Reply ok(Object... kv) {
        JsonObject r = new JsonObject();
        r.addProperty("status", "true");
        for (int i = 0; i < kv.length; i += 2) r.add((String) kv[i], (JsonElement) kv[i + 1]);
        return new Reply(200, r);
    }

    private static Reply fail(String message) {
        return new Reply(200, obj("status", "false", "message", message));
    }

    // ---- inspection API: Retrofit, bearer token, HTTP codes ----

    private synchronized Reply inspection(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(API.length());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, byte[]> parts = new HashMap<>();
        // The body is read before the method check: as multipart when the Content-Type says so,
        // otherwise as url-encoded fields.
        Map<String, String> p = type != null && type.startsWith("multipart/form-data") ? multipart(ex, type, parts) : params(ex);
        // Only profile is a GET. Every other operation, login included, must be a POST or it gets
        // 405.
        if (!ex.getRequestMethod().equals(op.equals("profile") ? "GET" : "POST"))
            return error(405, "Method not allowed");
        if (op.equals("login")) {
            // Login needs only a known phone. The token is made on first login and returned
            // unchanged on later logins.
            JsonObject who = find(inspectors, "phone", p.get("phone"));
            if (who == null) return error(404, "Unknown phone number");
            if (s(who, "token").isEmpty()) who.addProperty("token", UUID.randomUUID().toString());
            return new Reply(200, obj("token", s(who, "token")));
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // The token is whatever follows "Bearer "; any other header leaves who null.
        JsonObject who = auth == null || !auth.startsWith("Bearer ") ? null : find(inspectors, "token", auth.substring(7).trim());
        // The empty check matters: inspectors who never logged in have token "", which a bare
        // "Bearer " header would otherwise match.
        if (who == null || s(who, "token").isEmpty()) return error(401, "Unauthenticated.");
        // The application named by id, or by applicant_id when id is absent, chosen only among the
        // caller's own applications; with duplicates, the last one wins.
        JsonObject app = null;
        for (JsonElement e : applications) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "inspector").equals(s(who, "phone"))
                    && s(a, "applicant_id").equals(p.containsKey("id") ? p.get("id") : p.get("applicant_id"))) app = a;
        }
        switch (op) {
            case "profile": {
                // Completed means status "1". A status "0" application with a readable time counts
                // as rescheduled when that time is after the start of today, else as pending; any
                // other application counts nowhere. For example, yesterday 10:00 and today
                // 00:00:00 are pending, while today 23:59 and three days on are rescheduled.
                int pending = 0, rescheduled = 0, completed = 0;
                LocalDateTime today = LocalDate.now().atStartOfDay();
                for (JsonElement e : mine(who)) {
                    JsonObject a = e.getAsJsonObject();
                    LocalDateTime next = parseTime(s(a, "next_schedule_time"));
                    if (s(a, "status").equals("1")) completed++;
                    else if (s(a, "status").equals("0") && next != null) {
                        if (next.isAfter(today)) rescheduled++;
                        else pending++;
                    }
                }
                return new Reply(200, obj("name", s(who, "name"), "image_url", s(who, "image_url"),
                        "s_area_name", s(who, "s_area_name"), "pending", "" + pending, "rescheduled", "" + rescheduled,
                        "completed", "" + completed));
            }
            case "allApplications": {
                JsonArray out = new JsonArray();
                // A missing status parameter matches nothing and gives an empty list.
                for (JsonElement e : mine(who))
                    if (s(e.getAsJsonObject(), "status").equals(p.get("status"))) out.add(pick(e.getAsJsonObject(), APP_KEYS));
                JsonObject r = new JsonObject();
                r.add("application", out);
                return new Reply(200, r);
            }
            // The three operations share the application lookup; they differ in what they copy and
            // in the key they return it under.
            case "comments":
            case "statusLogByid":
            case "getAllStageAmount": {
                if (app == null) return error(404, "Unknown application");
                JsonArray out = new JsonArray();
                if (op.equals("comments")) out = app.getAsJsonArray("comments").deepCopy();
                else for (JsonElement l : app.getAsJsonArray("log")) {
                    if (op.equals("statusLogByid")) out.add(l.deepCopy());
                    else if (!s(l.getAsJsonObject(), "stage_amount").isEmpty())
                        out.add(pick(l.getAsJsonObject(), "stage_amount", "current_stage_number"));
                }
                JsonObject r = new JsonObject();
                r.add(op.equals("comments") ? "comment" : op.equals("statusLogByid") ? "log" : "stageAmounts", out);
                return new Reply(200, r);
            }
            case "updateStage":
                return updateStage(who, app, p, parts);
            default:
                return error(404, "Not found");
        }
    }

    private Reply updateStage(JsonObject who, JsonObject app, Map<String, String> p, Map<String, byte[]> parts) throws IOException {
        // The checks run in this order: application, action, completion, then time.
        if (app == null) return error(404, "Unknown application");
        String action = p.getOrDefault("action", "");
        String time = p.getOrDefault("next_schedule_time", "").trim();
        LocalDateTime next = parseTime(time);
        if (!action.equals("reschedule") && !action.equals("approve")) return error(400, "Unknown action");
        if (s(app, "status").equals("1")) return error(400, "Application already completed");
        // Reschedule needs a readable time. Approve may leave the time empty, but a time it does
        // send must be readable.
        if (next == null && (action.equals("reschedule") || !time.isEmpty())) return error(400, "Bad next_schedule_time");
        // A missing or zero stage counts as stage 1.
        int stage = Math.max(1, num(s(app, "current_stage_number")));
        JsonArray stages = app.getAsJsonArray("stages");
        // The id is only taken once all checks have passed, so a rejected request uses no id.
        String now = LocalDateTime.now().format(STAMP), id = "" + ++nextLogId;
        // An approval records its stage's price from the stages list at index stage-1: with stages
        // ["1000","2000"] and stage 2, that is "2000". A stage past the end of the list, or a
        // reschedule, records "". Created and updated times put a T between date and time.
        JsonObject log = obj("id", id, "applicant_id", s(app, "applicant_id"), "current_stage_number", "" + stage,
                "stage_amount", action.equals("approve") && stage <= stages.size() ? stages.get(stage - 1).getAsString() : "",
                "updated_id", s(who, "phone"), "next_schedule_time", next == null ? "" : next.format(STAMP),
                "description", p.getOrDefault("description", ""), "name", s(who, "name"), "roll", s(who, "role"),
                "created_at", now.replace(' ', 'T'), "updated_at", now.replace(' ', 'T'), "action", action);
        for (int n = 1; n <= 3; n++) {
            byte[] data = parts.get("file" + n);
            String name = "";
            if (data != null && data.length > 0) {
                // The extension comes from the part's file name: "photo.png" gives ".png" and
                // "a.tar.gz" gives ".gz". A name without a 1-5 character extension falls back to
                // .jpg.
                String ext = p.getOrDefault("file" + n, "").replaceAll(".*?(\\.[A-Za-z0-9]{1,5})?$", "$1");
                // The name joins applicant id, log id and slot, for example 12_7_2.png.
                name = s(app, "applicant_id") + "_" + id + "_" + n + (ext.isEmpty() ? ".jpg" : ext);
                Files.write(files.resolve("img").resolve(name), data);
            }
            // A slot with no file, or with an empty one, records "".
            log.addProperty("stage_image" + n, name);
        }
        app.getAsJsonArray("log").add(log);
        // Either action moves the next visit when a time was given.
        if (next != null) app.addProperty("next_schedule_time", next.format(STAMP));
        if (action.equals("approve")) {
            // Approving the last stage completes the application; otherwise the application moves
            // to the next stage. With three stages, approving stage 3 sets status "1" and
            // approving stage 1 sets stage 2; with no stages, the first approval completes it.
            if (stage >= stages.size()) app.addProperty("status", "1");
            else app.addProperty("current_stage_number", "" + (stage + 1));
        }
        return new Reply(200, obj("status", "true", "message", action.equals("approve") ? "Stage approved" : "Visit rescheduled"));
    }

    /**
     * The caller's applications, matched on the inspector's phone. The elements are the live
     * objects, not copies.
     */
    private JsonArray mine(JsonObject who) {
        JsonArray out = new JsonArray();
        for (JsonElement e : applications)
            if (s(e.getAsJsonObject(), "inspector").equals(s(who, "phone"))) out.add(e);
        return out;
    }

    /**
     * Inspection errors carry the code as the HTTP status and only a message in the body.
     */
    private static Reply error(int code, String message) {
        return new Reply(code, obj("message", message));
    }

    private static LocalDateTime parseTime(String t) {
        // Full timestamps are tried before date-only forms, which mean midnight. Text matching
        // none of them, the empty string included, gives null.
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy HH:mm"})
            try {
                return LocalDateTime.parse(t, DateTimeFormatter.ofPattern(f));
            } catch (RuntimeException ignored) {
            }
        for (String f : new String[]{"yyyy-MM-dd", "dd-MM-yyyy"})
            try {
                return LocalDate.parse(t, DateTimeFormatter.ofPattern(f)).atStartOfDay();
            } catch (RuntimeException ignored) {
            }
        return null;
    }

    // ---- files ----

    private void serveFile(HttpExchange ex, String[] folder) throws IOException {
        String name = ex.getRequestURI().getPath().substring(folder[0].length());
        // An unsafe name is looked up as "-" instead, which keeps the lookup inside the folder.
        Path f = files.resolve(folder[1]).resolve(safe(name) ? name : "-");
        boolean found = Files.isRegularFile(f);
        byte[] body = found ? Files.readAllBytes(f) : "Not found".getBytes(StandardCharsets.UTF_8);
        String lower = name.toLowerCase();
        // The type follows the extension: .png and .pdf get their own types, and any other file
        // found is sent as JPEG.
        ex.getResponseHeaders().set("Content-Type", !found ? "text/plain" : lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".pdf") ? "application/pdf" : "image/jpeg");
        boolean head = ex.getRequestMethod().equals("HEAD");
        // For HEAD, a length of -1 sends the headers with no body.
        ex.sendResponseHeaders(found ? 200 : 404, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    private static boolean safe(String name) {
        // Rejects empty names, any path separator and a leading dot, which also covers "..".
        return !name.isEmpty() && !name.contains("/") && !name.contains("\\") && !name.startsWith(".");
    }

    // ---- HTTP plumbing ----

    private static final class Reply {
        final int code;
        final JsonObject body;

        Reply(int code, JsonObject body) {
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Lets a handler body throw IOException through to answer.
     */
    private interface Work {
        Reply run() throws IOException;
    }

    private static void answer(HttpExchange ex, Work work) throws IOException {
        Reply r;
        try {
            r = work.run();
        } catch (RuntimeException | IOException e) {
            r = error(500, String.valueOf(e));
        }
        // Serialised here, after the synchronized handler has returned.
        byte[] body = new Gson().toJson(r.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Query string and url-encoded body together. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        // Body fields are put after query fields, so a key that appears in both takes the body's
        // value.
        Map<String, String> p = query(ex.getRequestURI().getRawQuery(), new HashMap<>());
        return query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
    }

    private static Map<String, String> query(String qs, Map<String, String> p) {
        if (qs != null && !qs.isEmpty())
            for (String pair : qs.split("&")) {
                int eq = pair.indexOf('=');
                // Pairs with no '=' or with an empty key are dropped. A repeated key keeps its
                // last value, and + decodes to a space.
                if (eq > 0) p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        return p;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** Text parts go into the returned map; file parts into files, with their file name in the map. */
    private static Map<String, String> multipart(HttpExchange ex, String type, Map<String, byte[]> files) throws IOException {
        Map<String, String> p = query(ex.getRequestURI().getRawQuery(), new HashMap<>());
        // The boundary may be quoted or not; the regex takes what lies between boundary= and a
        // quote, a semicolon or the end.
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        // ISO-8859-1 maps each byte to one char and back, so binary file data survives the string
        // splitting unchanged.
        String all = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            // The preamble and the closing "--" piece have no header block, so they are skipped.
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4);
            // The CRLF before the next boundary belongs to the delimiter, not to the data.
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
            // A file part's bytes go into files, and its file name goes into the map under the
            // same key, where updateStage reads the extension. Text parts are decoded as UTF-8.
            if (file.find()) {
                files.put(name.group(1), bytes);
                p.put(name.group(1), file.group(1));
            } else p.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
        return p;
    }

    // ---- JSON helpers ----

    /** "@today", "@today+2", "@today-1" in the seed become yyyy-MM-dd dates counted from today. */
    private static String relativeDates(String text) {
        Matcher m = Pattern.compile("@today([+-]\\d+)?").matcher(text);
        StringBuffer out = new StringBuffer();
        // "@today+2" becomes the date two days from now as yyyy-MM-dd, and a bare "@today" becomes
        // today's date; the dates are computed afresh at each load.
        while (m.find())
            m.appendReplacement(out, LocalDate.now().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1))).toString());
        m.appendTail(out);
        return out.toString();
    }

    private JsonObject section(String name) {
        // A missing section is added to state, so later code can rely on it and changes made to it
        // stay part of state.
        if (!state.has(name)) state.add(name, new JsonObject());
        return state.getAsJsonObject(name);
    }

    private static JsonArray list(JsonObject o, String name) {
        if (!o.has(name)) o.add(name, new JsonArray());
        return o.getAsJsonArray(name);
    }

    private static void fill(JsonObject o, String... keys) {
        // Missing or null keys become "", and every primitive value becomes its string, so a
        // seeded status 1 compares equal to "1". Nested arrays and objects are left alone.
        for (String k : keys) if (!o.has(k) || o.get(k).isJsonNull()) o.addProperty(k, "");
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getValue().isJsonPrimitive()) e.setValue(new JsonPrimitive(e.getValue().getAsString()));
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        // Values are compared as strings. A null value finds nothing; otherwise the first match
        // wins.
        if (value == null) return null;
        for (JsonElement e : list)
            if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing key or a JSON null reads as "", so callers can compare and concatenate without
        // null checks.
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static void append(JsonObject o, String key, String text) {
        // Plain concatenation: a null text leaves the value as it was.
        o.addProperty(key, s(o, key) + (text == null ? "" : text));
    }

    private static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and string value.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        // Missing keys are copied as "".
        for (String k : keys) o.addProperty(k, s(from, k));
        return o;
    }

    private static int num(String s) {
        try {
            // Surrounding spaces are trimmed; anything that is not an int, "" included, gives 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
