/*
 * Stand-in for the app's own POI server, which no registry serves. A small HTTP server on
 * the loopback address (JDK com.sun.net.httpserver) for the endpoints the app's clients call
 * (app.poi.data.ApiClient / PoiApiClient and their callers). It keeps what it is sent in memory
 * and answers queries from it, in the JSON shapes the app parses. Sign-in is a plain stand-in:
 * API clients and users are registered here, a wrong password is refused. Purchase verification
 * always answers unpaid and the activations list is always empty. Written from the app's calls,
 * not from the real server.
 *
 * The app reaches it through its saved settings: key_base_url = base() (scheme and host, ending in
 * "/"), key_crash_report_url = base() + "android/server.php", key_config_url = base() +
 * "config/api/v1/config.json" (answered 404 here, so the app keeps the saved base URL).
 */
package de.calrenix.poibase.server;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoibaseServer {

    /** Name of the session parameter the server hands out. */
    public static final String SESSION_PARAM = "sid";

    public static final class User {
        public int id;
        public String email;
        public String password;
        public String firstName;
        public String lastName;
        public String telephone;
        public String language;
        public String cockpitId;
        public boolean guest;
        public int role = 1;
        public int communityDrawing = 0;
    }

    public static final class Session {
        public String id;
        public String clientId;
        public String checksum;
        public boolean clientAuthenticated;
        public Integer userId;
    }

    public static final class Vote {
        public int poiId;
        public Integer userId;
        public int value;
        public long created;
    }

    public static final class Request {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, List<String>> formLists = new LinkedHashMap<>();
        public byte[] body;

        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        public String sessionId() {
            return param(SESSION_PARAM);
        }
    }

    private HttpServer http;
    private ExecutorService executor;
    private final SecureRandom random = new SecureRandom();

    /** AES initialisation vector the clients encrypt credentials with. */
    public volatile String aesIv = "AES_IV_PLACEHOLD";

    public final Map<String, String> clients = new HashMap<>();
    public final Map<String, Session> sessions = new HashMap<>();
    public final Map<Integer, User> users = new TreeMap<>();
    public final TreeMap<Integer, JSONObject> pois = new TreeMap<>();
    public final TreeMap<Integer, Long> deletedPois = new TreeMap<>();
    public final List<Vote> votes = new ArrayList<>();
    public final List<JSONObject> revisions = new ArrayList<>();
    public final TreeMap<Integer, JSONObject> categories = new TreeMap<>();
    public final List<JSONObject> groups = new ArrayList<>();
    public final Map<String, JSONObject> petrolPrices = new HashMap<>();
    public final List<Map<String, String>> complaints = new ArrayList<>();
    public final List<JSONObject> products = new ArrayList<>();
    public final List<Map<String, String>> purchases = new ArrayList<>();
    public final List<String> passwordResets = new ArrayList<>();
    public final List<String> crashReports = new ArrayList<>();
    public final List<Map<String, String>> fillStatus = new ArrayList<>();
    public final Map<String, Set<Integer>> exportCategories = new HashMap<>();
    /** Raised on every change of the POI data; the download versions follow it. */
    public int dataVersion = 1;
    private int nextPoiId = 1000;
    private int nextUserId = 1;
    private int nextTicketId = 1;

    // ------------------------------------------------------------------ life cycle

    /** Starts on the loopback address; port 0 picks a free port. */
    public synchronized PoibaseServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Base URL as the app's key_base_url setting holds it. */
    public String base() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port() + "/";
    }

    public static void main(String[] args) throws Exception {
        // Usage: PoibaseServer [port] [clientId:secret ...] [user:email:password ...]
        PoibaseServer server = new PoibaseServer();
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split(":", 3);
            if (p[0].equals("user") && p.length == 3) {
                server.addUser(p[1], p[2]);
            } else if (p.length == 2) {
                server.addClient(p[0], p[1]);
            }
        }
        server.start(port);
        System.out.println("POI server stand-in at " + server.base());
    }

    // ------------------------------------------------------------------ data set-up

    public synchronized void addClient(String clientId, String secret) {
        clients.put(clientId, secret);
    }

    public synchronized User addUser(String email, String password) {
        User user = new User();
        user.id = nextUserId++;
        user.email = email;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    /** Stores a POI in the shape the app reads; a missing id is assigned. Returns the id. */
    public synchronized int addPoi(JSONObject poi) throws JSONException {
        int id = poi.optInt("id", -1);
        if (id < 0) {
            id = nextPoiId++;
        } else {
            nextPoiId = Math.max(nextPoiId, id + 1);
        }
        poi.put("id", id);
        if (!poi.has("modified")) {
            poi.put("modified", isoDate(System.currentTimeMillis()));
        }
        pois.put(id, poi);
        deletedPois.remove(id);
        dataVersion++;
        return id;
    }

    public synchronized void addCategory(JSONObject category) throws JSONException {
        categories.put(category.getInt("id"), category);
    }

    /** A group as PoiCategoryGroup.parseGroup reads it. */
    public synchronized void addGroup(JSONObject group) {
        groups.add(group);
    }

    public synchronized void setPetrolPrice(String mdmId, double price, long time) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("mdm_id", mdmId);
        entry.put("price", price);
        entry.put("priceDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(new Date(time)));
        petrolPrices.put(mdmId, entry);
    }

    public synchronized void addProduct(JSONObject product) {
        products.add(product);
    }

    /** Limits the export with this name to POIs of the given categories. */
    public synchronized void setExportCategories(String name, Integer... ids) {
        exportCategories.put(name, new HashSet<>(java.util.Arrays.asList(ids)));
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = parse(exchange);
            Object[] answer;
            synchronized (this) {
                answer = route(request);
            }
            int status = (Integer) answer[0];
            byte[] body;
            String type = "application/json; charset=utf-8";
            if (answer[1] instanceof byte[]) {
                body = (byte[]) answer[1];
                type = "application/zip";
            } else {
                // The client reads only the first line, so the JSON goes out on one line.
                body = String.valueOf(answer[1]).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (Exception e) {
            byte[] body = ("{\"error\":\"" + e.getClass().getSimpleName() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.method = exchange.getRequestMethod();
        r.path = exchange.getRequestURI().getRawPath();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), r.query, null);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            r.body = buf.toByteArray();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(r, type);
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseUrlEncoded(new String(r.body, StandardCharsets.UTF_8), r.form, r.formLists);
        }
        return r;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }

    private static void parseUrlEncoded(String raw, Map<String, String> into, Map<String, List<String>> lists) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.put(name, value);
            if (lists != null) {
                lists.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
    }

    private static void parseMultipart(Request r, String type) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        String body = new String(r.body, StandardCharsets.UTF_8);
        String delimiter = "--" + boundary;
        for (String part : body.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            int nameAt = headers.indexOf("name=\"");
            if (nameAt < 0) {
                continue;
            }
            int nameEnd = headers.indexOf('"', nameAt + 6);
            String name = headers.substring(nameAt + 6, nameEnd).replace("%22", "\"").replace("%0A", "\n").replace("%0D", "\r");
            r.form.put(name, content);
            r.formLists.computeIfAbsent(name, k -> new ArrayList<>()).add(content);
        }
    }

    private static Object[] answer(int status, Object body) {
        return new Object[] {status, body};
    }

    private static Object[] ok(JSONObject json) {
        return answer(200, json.toString());
    }

    private static Object[] error(int status, String message) throws JSONException {
        return answer(status, new JSONObject().put("error", message).toString());
    }

    static String isoDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY).format(new Date(time));
    }

    static long parseIsoDate(String text) {
        if (text == null || text.isEmpty()) {
            return 0L;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.GERMANY).parse(text.replace(' ', '+')).getTime();
        } catch (ParseException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).parse(text).getTime();
            } catch (ParseException e2) {
                return 0L;
            }
        }
    }

    // ------------------------------------------------------------------ routing

    private Object[] route(Request r) throws Exception {
        String p = r.path;
        if (p.equals("/config/api/v1/config.json")) {
            // No config service here: the app keeps its saved base URL.
            return error(404, "no config");
        }
        if (p.equals("/android/server.php")) {
            crashReports.add(new String(r.body, StandardCharsets.UTF_8));
            return answer(200, "OK");
        }
        if (p.equals("/downloads/versions.json")) {
            // Asked without a session.
            String name = r.param("name");
            return ok(new JSONObject().put("versions", new JSONObject().put(name, dataVersion)));
        }
        if (p.equals("/auth.json")) {
            return auth(r);
        }
        if (p.equals("/auth/session.json")) {
            return authSession(r);
        }
        Session session = sessions.get(r.sessionId());
        if (session == null || !session.clientAuthenticated) {
            return error(401, "no session");
        }
        if (p.equals("/users/auth.json")) {
            return userLogin(r, session);
        }
        if (p.equals("/users.json")) {
            return register(r);
        }
        if (p.equals("/users/get_user.json")) {
            return getUser(r);
        }
        if (p.equals("/users/password_reset.json")) {
            return passwordReset(r);
        }
        if (p.matches("/users/\\d+/activations\\.json")) {
            JSONObject list = new JSONObject().put("total", 0).put("offset", 0).put("limit", 0).put("activations", new JSONArray());
            return ok(new JSONObject().put("list", list));
        }
        if (p.matches("/users/\\d+\\.json")) {
            return userProfile(r, Integer.parseInt(p.substring("/users/".length(), p.length() - 5)), session);
        }
        if (p.equals("/ps/pois.json") || p.equals("/ps/pois/speedcams.json")) {
            return createPoi(r, session);
        }
        if (p.matches("/ps/pois/speedcams/\\d+\\.json")) {
            return editPoi(r, Integer.parseInt(p.substring("/ps/pois/speedcams/".length(), p.length() - 5)));
        }
        if (p.equals("/ps/pois/post.json")) {
            return queryPois(r);
        }
        if (p.equals("/ps/pois/deleted.json")) {
            return deletedPoisSince(r);
        }
        if (p.equals("/ps/pois/votes.json")) {
            return vote(r, session);
        }
        if (p.equals("/ps/pois/statusFill.json")) {
            return statusFill(r);
        }
        if (p.equals("/ps/pois/revisions.json")) {
            return revisions(r);
        }
        if (p.matches("/ps/pois/\\d+\\.json") && r.method.equals("DELETE")) {
            return deletePoi(Integer.parseInt(p.substring("/ps/pois/".length(), p.length() - 5)));
        }
        if (p.equals("/ps/categories.json")) {
            return listCategories(r, null);
        }
        if (p.equals("/ps/groups.json")) {
            JSONObject list = new JSONObject().put("total", groups.size()).put("groups", new JSONArray(groups));
            return ok(new JSONObject().put("list", list));
        }
        if (p.matches("/ps/groups/[^/]+/categories\\.json")) {
            String groupId = decode(p.substring("/ps/groups/".length(), p.length() - "/categories.json".length()));
            return listCategories(r, groupCategoryIds(groups, groupId));
        }
        if (p.equals("/petrol/bestpetrol.json")) {
            return r.method.equals("POST") ? bestPetrolAlongRoute(r) : bestPetrol(r);
        }
        if (p.equals("/petrol/complain.json.json")) {
            Map<String, String> c = new LinkedHashMap<>(r.form);
            complaints.add(c);
            boolean complete = c.get("station_id") != null && c.get("complaint_type") != null;
            return ok(new JSONObject().put("complaintSucceeded", complete ? 1 : 0));
        }
        if (p.equals("/downloads/download.json")) {
            return download(r.param("name"));
        }
        if (p.equals("/shop/products.json")) {
            return shopProducts(r);
        }
        if (p.equals("/shop/purchases.json")) {
            // Purchase verification always answers unpaid.
            purchases.add(new LinkedHashMap<>(r.form));
            return ok(new JSONObject().put("created", "0"));
        }
        return error(404, "unknown endpoint " + p);
    }

    // ------------------------------------------------------------------ sign-in

    private Object[] auth(Request r) throws JSONException {
        Session session = new Session();
        session.id = token();
        session.checksum = token();
        session.clientId = r.param("client");
        sessions.put(session.id, session);
        boolean known = session.clientId != null && clients.containsKey(session.clientId);
        JSONObject client = new JSONObject().put("valid", known ? "1" : "0")
                .put("auth", new JSONObject().put("resource", base() + "auth/session.json"));
        return ok(new JSONObject().put("checksum", session.checksum).put("client", client)
                .put("session", new JSONObject().put("id", session.id).put("parameter", SESSION_PARAM)));
    }

    private Object[] authSession(Request r) throws Exception {
        Session session = sessions.get(r.sessionId());
        if (session == null) {
            return error(401, "no session");
        }
        String secret = clients.get(session.clientId);
        boolean valid = secret != null && hmacSha256Hex(secret, session.checksum).equals(r.param("hash"));
        session.clientAuthenticated = valid;
        JSONObject json = new JSONObject().put("authenticated", valid ? "1" : "0");
        if (valid) {
            JSONObject usersAuth = new JSONObject().put("required", "0").put("resource", base() + "users/auth.json");
            json.put("users", new JSONObject().put("resource", base() + "users.json").put("auth", usersAuth));
        }
        return ok(json);
    }

    private Object[] userLogin(Request r, Session session) throws Exception {
        String secret = clients.get(session.clientId);
        String email = decrypt(r.param("email"), secret);
        String password = decrypt(r.param("password"), secret);
        User user = findUser(email);
        if (user == null || password == null || !password.equals(user.password)) {
            session.userId = null;
            return answer(401, new JSONObject().put("authenticated", "0").put("error", "wrong e-mail or password").toString());
        }
        session.userId = user.id;
        String cockpitId = r.param("external_id[cockpit_id]");
        if (cockpitId != null && !cockpitId.isEmpty()) {
            user.cockpitId = cockpitId;
        }
        JSONObject json = new JSONObject().put("authenticated", "1");
        json.put("user", new JSONObject().put("id", String.valueOf(user.id)).put("resource", base() + "users/" + user.id + ".json").put("role", user.role));
        return ok(json);
    }

    private Object[] register(Request r) throws JSONException {
        String email = r.param("email");
        String password = r.param("password");
        if (email == null || email.isEmpty() || password == null || password.isEmpty() || findUser(email) != null) {
            return ok(new JSONObject().put("registered", "0"));
        }
        User user = addUser(email, password);
        user.firstName = r.param("firstname");
        user.lastName = r.param("lastname");
        user.telephone = r.param("telephone");
        user.language = r.param("lang");
        user.guest = "1".equals(r.param("is_guest"));
        user.cockpitId = r.param("external_id[cockpit_id]");
        return ok(new JSONObject().put("registered", "1").put("user", new JSONObject().put("id", String.valueOf(user.id)).put("email", email)));
    }

    private Object[] getUser(Request r) throws JSONException {
        String cockpitId = r.param("external_id[cockpit_id]");
        for (User user : users.values()) {
            if (cockpitId != null && cockpitId.equals(user.cockpitId)) {
                return ok(new JSONObject().put("user", new JSONObject().put("id", String.valueOf(user.id))
                        .put("email", user.email).put("is_guest", user.guest ? "1" : "0")));
            }
        }
        return error(404, "no such user");
    }

    private Object[] passwordReset(Request r) throws JSONException {
        String email = r.param("email");
        boolean known = findUser(email) != null;
        if (known) {
            passwordResets.add(email);
        }
        return ok(new JSONObject().put("reset", known ? "1" : "0"));
    }

    private Object[] userProfile(Request r, int userId, Session session) throws JSONException {
        User user = users.get(userId);
        if (user == null || session.userId == null || session.userId != userId) {
            return error(403, "not your profile");
        }
        String change = r.param("user");
        if (change != null) {
            JSONObject drawing = new JSONObject(change).optJSONObject("poi_community_drawing");
            if (drawing != null) {
                user.communityDrawing = drawing.optInt("enabled", user.communityDrawing);
            }
            return ok(new JSONObject().put("edited", 1));
        }
        JSONObject json = new JSONObject().put("id", String.valueOf(user.id)).put("email", user.email)
                .put("poi_community_drawing", new JSONObject().put("enabled", user.communityDrawing));
        return ok(new JSONObject().put("user", json));
    }

    private User findUser(String email) {
        if (email == null) {
            return null;
        }
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private String token() {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Integer.toString((x & 0xff) + 256, 16).substring(1));
        }
        return sb.toString();
    }

    static String hmacSha256Hex(String key, String value) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), mac.getAlgorithm()));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(value.getBytes(StandardCharsets.UTF_8))) {
            hex.append(Integer.toString((b & 0xff) + 256, 16).substring(1));
        }
        return hex.toString();
    }

    /** Reverses the client's AES/CBC (zero padded) and Base64; null when it does not decrypt. */
    private String decrypt(String value, String secret) {
        if (value == null || secret == null) {
            return null;
        }
        try {
            byte[] data = Base64.getMimeDecoder().decode(value);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(aesIv.getBytes(StandardCharsets.UTF_8)));
            String plain = new String(cipher.doFinal(data), StandardCharsets.UTF_8);
            int end = plain.indexOf('\0');
            return end < 0 ? plain : plain.substring(0, end);
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ POIs

    private Object[] createPoi(Request r, Session session) throws Exception {
        String json = r.param("poi");
        if (json == null) {
            return ok(new JSONObject().put("created", 0));
        }
        JSONObject poi = new JSONObject(json);
        poi.remove("id");
        applySpeedcamSettings(r, poi);
        poi.put("modified", isoDate(System.currentTimeMillis()));
        int id = addPoi(poi);
        JSONObject revision = new JSONObject().put("poi", id).put("status", "pending").put("latest", 1)
                .put("created", isoDate(System.currentTimeMillis()));
        if (session.userId != null) {
            revision.put("userid", session.userId);
        }
        revisions.add(revision);
        return ok(new JSONObject().put("created", 1).put("poi", new JSONObject().put("id", String.valueOf(id))));
    }

    private Object[] editPoi(Request r, int id) throws Exception {
        JSONObject old = pois.get(id);
        String json = r.param("poi");
        if (old == null || json == null) {
            return ok(new JSONObject().put("edited", 0));
        }
        JSONObject poi = new JSONObject(json);
        for (Iterator<String> keys = poi.keys(); keys.hasNext(); ) {
            String key = keys.next();
            old.put(key, poi.get(key));
        }
        old.put("id", id);
        applySpeedcamSettings(r, old);
        old.put("modified", isoDate(System.currentTimeMillis()));
        dataVersion++;
        return ok(new JSONObject().put("edited", 1).put("poi", new JSONObject().put("id", String.valueOf(id))));
    }

    private static void applySpeedcamSettings(Request r, JSONObject poi) throws JSONException {
        String type = r.param("speedcam_settings[type]");
        String unit = r.param("speedcam_settings[speed][unit]");
        String value = r.param("speedcam_settings[speed][value]");
        if (type == null && value == null) {
            return;
        }
        JSONObject settings = poi.optJSONObject("settings");
        if (settings == null) {
            settings = new JSONObject();
            poi.put("settings", settings);
        }
        JSONObject speedcam = new JSONObject();
        if (type != null) {
            speedcam.put("type", type);
        }
        if (value != null) {
            speedcam.put("speed", new JSONObject().put("unit", unit).put("value", value));
        }
        settings.put("speedcam", speedcam);
    }

    private Object[] deletePoi(int id) throws JSONException {
        if (pois.remove(id) == null) {
            return ok(new JSONObject().put("deleted", 0));
        }
        deletedPois.put(id, System.currentTimeMillis());
        dataVersion++;
        return ok(new JSONObject().put("deleted", 1));
    }

    private Object[] vote(Request r, Session session) throws JSONException {
        String json = r.param("vote");
        if (json == null) {
            return ok(new JSONObject().put("created", 0));
        }
        JSONObject v = new JSONObject(json);
        int poiId = v.getJSONObject("poi").getInt("id");
        JSONObject poi = pois.get(poiId);
        if (poi == null) {
            return ok(new JSONObject().put("created", 0));
        }
        Vote vote = new Vote();
        vote.poiId = poiId;
        vote.userId = session.userId;
        vote.value = v.getInt("value");
        vote.created = System.currentTimeMillis();
        votes.add(vote);
        if (vote.value > 0) {
            poi.put("latest_up_vote", new JSONObject().put("created", isoDate(vote.created)));
        }
        for (JSONObject revision : revisions) {
            if (revision.optInt("poi") == poiId && revision.optInt("latest") == 1) {
                revision.put("status", vote.value > 0 ? "changeConfirmed" : "changeNotConfirmed");
            }
        }
        poi.put("votes", new JSONObject().put("up", countVotes(poiId, 1)).put("down", countVotes(poiId, -1)));
        dataVersion++;
        return ok(new JSONObject().put("created", 1));
    }

    /** Number of votes of the given sign (1 up, -1 down) for a POI. */
    public synchronized int countVotes(int poiId, int sign) {
        int n = 0;
        for (Vote vote : votes) {
            if (vote.poiId == poiId && Integer.signum(vote.value) == sign) {
                n++;
            }
        }
        return n;
    }

    private Object[] statusFill(Request r) throws JSONException {
        String json = r.param("fillStatus");
        if (json == null) {
            return ok(new JSONObject().put("updated", 0));
        }
        JSONObject f = new JSONObject(json);
        int poiId = f.getJSONObject("poi").getInt("id");
        JSONObject poi = pois.get(poiId);
        if (poi == null) {
            return ok(new JSONObject().put("updated", 0));
        }
        // kept in the POI's contact, where the app reads it back (statusFillDate in seconds)
        if (poi.optJSONObject("contact") == null) {
            poi.put("contact", new JSONObject());
        }
        poi.getJSONObject("contact").put("statusFill", f.get("status"))
                .put("statusFillDate", System.currentTimeMillis() / 1000);
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("poi", String.valueOf(poiId));
        entry.put("status", String.valueOf(f.get("status")));
        fillStatus.add(entry);
        return ok(new JSONObject().put("updated", 1));
    }

    private Object[] revisions(Request r) throws JSONException {
        String userId = r.param("userid[poibase]");
        long since = parseIsoDate(r.param("since"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject revision : revisions) {
            if (userId != null && !userId.equals(String.valueOf(revision.opt("userid")))) {
                continue;
            }
            if (since > 0 && parseIsoDate(revision.optString("created")) < since) {
                continue;
            }
            found.add(revision);
        }
        return ok(new JSONObject().put("list", page(found, r, "revisions")));
    }

    private JSONObject page(List<JSONObject> all, Request r, String key) throws JSONException {
        int offset = parseInt(r.param("offset"), 0);
        int limit = parseInt(r.param("limit"), all.size());
        if (limit <= 0) {
            limit = all.size();
        }
        JSONArray items = new JSONArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            items.put(all.get(i));
        }
        return new JSONObject().put("total", all.size()).put("offset", offset).put("limit", limit)
                .put("current_datetime", isoDate(System.currentTimeMillis())).put(key, items);
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "1,5..7" gives 1, 5, 6, 7; null or empty gives null (no filter). */
    static Set<Integer> idSet(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Set<Integer> ids = new HashSet<>();
        for (String part : text.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            if (part.contains("..")) {
                String[] range = part.split("\\.\\.");
                for (int i = Integer.parseInt(range[0].trim()); i <= Integer.parseInt(range[1].trim()); i++) {
                    ids.add(i);
                }
            } else {
                ids.add(Integer.parseInt(part));
            }
        }
        return ids;
    }

    private static List<Integer> categoryIdsOf(JSONObject poi) {
        List<Integer> ids = new ArrayList<>();
        JSONArray cats = poi.optJSONArray("categories");
        if (cats != null) {
            for (int i = 0; i < cats.length(); i++) {
                JSONObject c = cats.optJSONObject(i);
                if (c != null && c.has("id")) {
                    ids.add(c.optInt("id"));
                }
            }
        }
        return ids;
    }

    private boolean matches(JSONObject poi, Request r) throws JSONException {
        int id = poi.getInt("id");
        Set<Integer> poiIds = idSet(r.param("poiid"));
        if (poiIds != null) {
            return poiIds.contains(id);
        }
        List<Integer> cats = categoryIdsOf(poi);
        Set<Integer> include = idSet(r.param("catid"));
        if (include != null && Collections.disjoint(include, cats)) {
            return false;
        }
        Set<Integer> exclude = idSet(r.param("catidexclude"));
        if (exclude != null && !Collections.disjoint(exclude, cats)) {
            return false;
        }
        String groupIds = r.param("groupid");
        if (groupIds != null && !groupIds.isEmpty()) {
            // "55,56": the POI needs a category of one of these groups.
            Set<Integer> inGroups = new HashSet<>();
            for (String groupId : groupIds.split(",")) {
                Set<Integer> ids = groupCategoryIds(groups, groupId.trim());
                if (ids != null) {
                    inGroups.addAll(ids);
                }
            }
            if (Collections.disjoint(inGroups, cats)) {
                return false;
            }
        }
        String search = r.param("search[value]");
        if (search != null && !search.isEmpty()) {
            // Boolean text search as the app sends it, e.g. "%27%2Bpool%27": every "+word" must
            // occur in the POI's name or label.
            String text = (localized(poi.optJSONObject("name")) + " " + localized(poi.optJSONObject("label"))).toLowerCase(Locale.ROOT);
            for (String word : decode(search).replace("'", " ").split("\\s+")) {
                if (word.matches("\\+[\\p{L}\\p{N}]+") && !text.contains(word.substring(1).toLowerCase(Locale.ROOT))) {
                    return false;
                }
            }
        }
        String type = r.param("poitype[]");
        if (type != null && !type.isEmpty() && !hasCategoryType(cats, type)) {
            return false;
        }
        String label = r.param("label[value]");
        if (label != null && !label.isEmpty() && !label.equals(localized(poi.optJSONObject("label")))) {
            return false;
        }
        double lat = poi.optDouble("latitude", 0.0);
        double lon = poi.optDouble("longitude", 0.0);
        String bbox = r.param("bbox");
        if (bbox != null && !bbox.isEmpty()) {
            String[] b = bbox.split(",");
            double minLon = Double.parseDouble(b[0]), minLat = Double.parseDouble(b[1]);
            double maxLon = Double.parseDouble(b[2]), maxLat = Double.parseDouble(b[3]);
            if (lon < minLon || lon > maxLon || lat < minLat || lat > maxLat) {
                return false;
            }
        }
        String tiles = r.param("tileid");
        if (tiles != null && !tiles.isEmpty()) {
            String key = quadKey(lat, lon, 23);
            boolean inTile = false;
            for (String tile : tiles.split(",")) {
                tile = tile.trim();
                if (!tile.isEmpty() && key.startsWith(tile)) {
                    inTile = true;
                    break;
                }
            }
            if (!inTile) {
                return false;
            }
        }
        String since = r.param("vote[since]") != null ? r.param("vote[since]") : r.param("since");
        if (since != null && !since.isEmpty()) {
            long t = parseIsoDate(since);
            long modified = parseIsoDate(poi.optString("modified"));
            JSONObject up = poi.optJSONObject("latest_up_vote");
            long voted = up != null ? parseIsoDate(up.optString("created")) : 0L;
            if (Math.max(modified, voted) < t) {
                return false;
            }
        }
        String flags = r.param("poiflags");
        if (flags != null && !flags.isEmpty()) {
            JSONObject settings = poi.optJSONObject("settings");
            long poiFlags = settings != null ? settings.optLong("flags", 0) : 0;
            if ((poiFlags & Long.parseLong(flags)) == 0) {
                return false;
            }
        }
        return true;
    }

    /** A POI whose categories the server does not know passes a type filter. */
    private boolean hasCategoryType(List<Integer> cats, String type) {
        boolean anyKnown = false;
        for (Integer id : cats) {
            JSONObject category = categories.get(id);
            if (category != null) {
                anyKnown = true;
                if (type.equalsIgnoreCase(category.optString("type"))) {
                    return true;
                }
            }
        }
        return !anyKnown;
    }

    private Object[] queryPois(Request r) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject poi : pois.values()) {
            if (matches(poi, r)) {
                found.add(poi);
            }
        }
        String center = r.param("sorting[distanceto]");
        if (center != null && center.contains(",")) {
            String[] c = center.split(",");
            final double lat = Double.parseDouble(c[0]), lon = Double.parseDouble(c[1]);
            found.sort(Comparator.comparingDouble(poi -> distance(lat, lon, poi.optDouble("latitude"), poi.optDouble("longitude"))));
        }
        return ok(new JSONObject().put("list", page(found, r, "pois")));
    }

    private Object[] deletedPoisSince(Request r) throws JSONException {
        String since = r.param("vote[since]") != null ? r.param("vote[since]") : r.param("since");
        long t = parseIsoDate(since);
        List<JSONObject> found = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : deletedPois.entrySet()) {
            if (e.getValue() >= t) {
                found.add(new JSONObject().put("id", e.getKey()));
            }
        }
        return ok(new JSONObject().put("list", page(found, r, "pois")));
    }

    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Tile key of a position: the tile at each zoom level is the prefix of its sub-tiles. */
    static String quadKey(double lat, double lon, int zoom) {
        double sinLat = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, lat))));
        double x = (lon + 180.0) / 360.0;
        double y = 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
        long size = 1L << zoom;
        long tileX = Math.min(size - 1, Math.max(0, (long) Math.floor(x * size)));
        long tileY = Math.min(size - 1, Math.max(0, (long) Math.floor(y * size)));
        StringBuilder key = new StringBuilder();
        for (int i = zoom; i > 0; i--) {
            int digit = 0;
            long mask = 1L << (i - 1);
            if ((tileX & mask) != 0) {
                digit += 1;
            }
            if ((tileY & mask) != 0) {
                digit += 2;
            }
            key.append(digit);
        }
        return key.toString();
    }

    // ------------------------------------------------------------------ categories

    private Object[] listCategories(Request r, Set<Integer> only) throws JSONException {
        Set<Integer> ids = idSet(r.param("catid"));
        String filterGroup = r.param("groupid");
        Set<Integer> inGroup = filterGroup != null && !filterGroup.isEmpty() ? groupCategoryIds(groups, filterGroup) : null;
        long since = parseIsoDate(r.param("since"));
        String source = r.param("external_id[source]");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject category : categories.values()) {
            int id = category.getInt("id");
            if (only != null && !only.contains(id) || ids != null && !ids.contains(id) || inGroup != null && !inGroup.contains(id)) {
                continue;
            }
            if (since > 0 && parseIsoDate(category.optString("modified")) < since) {
                continue;
            }
            if (source != null && !source.isEmpty()) {
                JSONObject external = category.optJSONObject("external_id");
                if (external == null || !external.has(source)) {
                    continue;
                }
            }
            found.add(category);
        }
        return ok(new JSONObject().put("list", page(found, r, "categories")));
    }

    private static Set<Integer> groupCategoryIds(List<JSONObject> list, String groupId) throws JSONException {
        if (list == null) {
            return null;
        }
        for (JSONObject group : list) {
            if (groupId.equals(group.optString("id"))) {
                Set<Integer> ids = new HashSet<>();
                collectCategories(group, ids);
                return ids;
            }
            JSONArray children = group.optJSONArray("groups");
            if (children != null) {
                List<JSONObject> sub = new ArrayList<>();
                for (int i = 0; i < children.length(); i++) {
                    sub.add(children.getJSONObject(i));
                }
                Set<Integer> ids = groupCategoryIds(sub, groupId);
                if (ids != null) {
                    return ids;
                }
            }
        }
        return null;
    }

    private static void collectCategories(JSONObject group, Set<Integer> ids) throws JSONException {
        JSONArray cats = group.optJSONArray("categories");
        if (cats != null) {
            for (int i = 0; i < cats.length(); i++) {
                ids.add(cats.getJSONObject(i).getInt("id"));
            }
        }
        JSONArray children = group.optJSONArray("groups");
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                collectCategories(children.getJSONObject(i), ids);
            }
        }
    }

    // ------------------------------------------------------------------ petrol

    private Object[] bestPetrol(Request r) throws JSONException {
        JSONObject entry = petrolPrices.get(r.param("mdmid"));
        if (entry == null) {
            return ok(new JSONObject().put("priceDate", ""));
        }
        return ok(new JSONObject().put("price", entry.getDouble("price")).put("priceDate", entry.getString("priceDate")));
    }

    /**
     * Prices the stations named in routepoisonroute[..] and routepoisoffhighways[..]: the cost of
     * a stop is the price of the litres to fill plus the detour at centsperkm, the distance
     * weighted by factordistancepenalty. petrolsort 1 orders by price, any other value by cost.
     */
    private Object[] bestPetrolAlongRoute(Request r) throws JSONException {
        double litres = parseDouble(r.param("litrestofill"), 0);
        double centsPerKm = parseDouble(r.param("centsperkm"), 0);
        double factor = parseDouble(r.param("factordistancepenalty"), 1);
        int size = parseInt(r.param("sizeresultset"), 5);
        boolean byPrice = "1".equals(r.param("petrolsort"));
        List<JSONObject> onRoute = pricedStations(r, "routepoisonroute", litres, centsPerKm, factor);
        List<JSONObject> offRoad = pricedStations(r, "routepoisoffhighways", litres, centsPerKm, factor);
        Comparator<JSONObject> order = Comparator.comparingDouble(o -> o.optDouble(byPrice ? "price" : "costWithDist"));
        onRoute.sort(order);
        offRoad.sort(order);
        List<JSONObject> all = new ArrayList<>(onRoute);
        all.addAll(offRoad);
        all.sort(order);
        JSONObject json = new JSONObject().put("ticketId", nextTicketId++);
        json.put("routePoisOnRoute", new JSONArray(onRoute));
        json.put("routePoisOffHighways", new JSONArray(offRoad));
        json.put("routePoisOptimum", new JSONArray(all.subList(0, Math.min(size, all.size()))));
        putStats(json, onRoute, "OnRoad");
        putStats(json, offRoad, "OffRoad");
        return ok(json);
    }

    private List<JSONObject> pricedStations(Request r, String key, double litres, double centsPerKm, double factor) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            String name = e.getKey();
            if (!name.startsWith(key + "[") || !name.endsWith("][distance]")) {
                continue;
            }
            String station = name.substring(key.length() + 1, name.length() - "][distance]".length());
            JSONObject price = petrolPrices.get(station);
            if (price == null) {
                continue;
            }
            double km = parseDouble(e.getValue(), 0) / 1000.0;
            double cost = price.getDouble("price") * litres + km * factor * centsPerKm / 100.0;
            JSONObject entry = new JSONObject(price.toString());
            entry.put("costWithDist", cost);
            entry.put("distance", e.getValue());
            String arrival = r.form.get(key + "[" + station + "][arrival]");
            if (arrival != null) {
                entry.put("arrival", arrival);
            }
            result.add(entry);
        }
        return result;
    }

    private static void putStats(JSONObject json, List<JSONObject> entries, String suffix) throws JSONException {
        if (entries.isEmpty()) {
            return;
        }
        List<Double> prices = new ArrayList<>();
        double sum = 0;
        for (JSONObject e : entries) {
            prices.add(e.getDouble("price"));
            sum += e.getDouble("price");
        }
        Collections.sort(prices);
        int n = prices.size();
        double median = n % 2 == 1 ? prices.get(n / 2) : (prices.get(n / 2 - 1) + prices.get(n / 2)) / 2;
        json.put("minPrice" + suffix, prices.get(0));
        json.put("maxPrice" + suffix, prices.get(n - 1));
        json.put("meanPrice" + suffix, sum / n);
        json.put("medianPrice" + suffix, median);
    }

    private static double parseDouble(String s, double fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------ shop

    private Object[] shopProducts(Request r) throws JSONException {
        Set<Integer> ids = idSet(r.param("productid"));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject product : products) {
            if (ids == null || ids.contains(product.optInt("id"))) {
                found.add(product);
            }
        }
        return ok(new JSONObject().put("list", page(found, r, "products")));
    }

    // ------------------------------------------------------------------ downloads

    /**
     * A zip holding one SQLite database with the tables the app attaches as importDb: pois (the
     * stored POIs), poi_reviews (the reviews given with them) and valuestbl (the export time at
     * row 0, col -1). It needs Android's SQLite, which the app's test runtime provides; elsewhere
     * the download answers 503.
     */
    private Object[] download(String name) throws Exception {
        File dir = Files.createTempDirectory("poibase-export").toFile();
        File dbFile = new File(dir, name != null ? name : "export");
        try {
            SQLiteDatabase db;
            try {
                db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
            } catch (Throwable t) {
                return error(503, "export not available");
            }
            try {
                writeExport(db, name);
            } finally {
                db.close();
            }
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry("PoiBaseDB_export"));
                out.write(Files.readAllBytes(dbFile.toPath()));
                out.closeEntry();
            }
            return answer(200, zip.toByteArray());
        } finally {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    f.delete();
                }
            }
            dir.delete();
        }
    }

    private void writeExport(SQLiteDatabase db, String name) throws JSONException {
        db.execSQL("CREATE TABLE pois(id INTEGER PRIMARY KEY ON CONFLICT REPLACE,lat INTEGER,lon INTEGER,tile TEXT,category TEXT,syncflag INTEGER DEFAULT 0,flag INTEGER DEFAULT 0,dir1 INTEGER DEFAULT -1,dir2 INTEGER DEFAULT -1,modified INTEGER DEFAULT 0,txt_name TEXT,tel TEXT,openings TEXT,txt_search TEXT,txt_label TEXT,txt_descr TEXT)");
        db.execSQL("CREATE TABLE valuestbl(row INTEGER,col INTEGER,val,PRIMARY KEY (row,col) ON CONFLICT REPLACE)");
        StringBuilder reviews = new StringBuilder("CREATE TABLE poi_reviews(ID INTEGER PRIMARY KEY ON CONFLICT REPLACE,PoiId INTEGER,ReviewDate INTEGER DEFAULT 0,UserId INTEGER,ReviewerName TEXT,Language TEXT,ReviewTitle TEXT,ReviewText TEXT,MediaData TEXT,ReviewAttributes TEXT,ExternalId TEXT,ExternalPoiId TEXT,IsExternal INTEGER DEFAULT 0,VotesHelpful INTEGER DEFAULT 0,VotesUnhelpful INTEGER DEFAULT 0,Created INTEGER DEFAULT 0,Modified INTEGER DEFAULT 0");
        for (int i = 1; i <= 20; i++) {
            reviews.append(",Rating").append(i).append(" INTEGER");
        }
        db.execSQL(reviews.append(")").toString());
        Set<Integer> only = exportCategories.get(name);
        for (JSONObject poi : pois.values()) {
            List<Integer> cats = categoryIdsOf(poi);
            if (cats.isEmpty() || only != null && Collections.disjoint(only, cats)) {
                continue;
            }
            db.insert("pois", null, exportRow(poi, cats));
            JSONArray list = poi.optJSONArray("reviews");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject review = list.optJSONObject(i);
                    if (review != null && review.has("id")) {
                        db.insert("poi_reviews", null, reviewRow(poi.getInt("id"), review));
                    }
                }
            }
        }
        ContentValues time = new ContentValues();
        time.put("row", 0);
        time.put("col", -1);
        time.put("val", (int) (System.currentTimeMillis() / 1000L));
        db.insert("valuestbl", null, time);
        // The app opens the file with its own helper at schema version 20.
        db.setVersion(20);
    }

    private ContentValues exportRow(JSONObject poi, List<Integer> cats) throws JSONException {
        double lat = poi.optDouble("latitude", 0.0), lon = poi.optDouble("longitude", 0.0);
        ContentValues row = new ContentValues();
        row.put("id", poi.getInt("id"));
        row.put("lat", (int) (lat * 1e7));
        row.put("lon", (int) (lon * 1e7));
        row.put("tile", quadKey(lat, lon, 23));
        StringBuilder category = new StringBuilder();
        long flag = 0;
        for (Integer id : cats) {
            if (category.length() > 0) {
                category.append(',');
            }
            category.append('#').append(id).append('#');
            JSONObject c = categories.get(id);
            String type = c != null ? c.optString("type") : "";
            if (type.equalsIgnoreCase("speedcams")) {
                flag |= 2;
            } else if (type.equalsIgnoreCase("pois")) {
                flag |= 4;
            } else if (type.equalsIgnoreCase("route")) {
                flag |= 8;
            }
        }
        row.put("category", category.toString());
        JSONObject settings = poi.optJSONObject("settings");
        long syncFlags = settings != null ? settings.optLong("flags", 0) : 0;
        row.put("syncflag", syncFlags);
        if ((syncFlags & 128L) != 0) {
            flag |= 128;
        }
        row.put("flag", flag);
        JSONObject directions = settings != null ? settings.optJSONObject("directions") : null;
        row.put("dir1", directions != null ? directions.optInt("direction1", Integer.MIN_VALUE) : Integer.MIN_VALUE);
        row.put("dir2", directions != null ? directions.optInt("direction2", Integer.MIN_VALUE) : Integer.MIN_VALUE);
        row.put("modified", parseIsoDate(poi.optString("modified")));
        row.put("txt_name", localized(poi.optJSONObject("name")));
        JSONObject contact = poi.optJSONObject("contact");
        if (contact != null) {
            row.put("tel", contact.optString("telephone", null));
            Object openings = contact.opt("opening_times");
            row.put("openings", openings instanceof JSONObject ? localized((JSONObject) openings) : openings != null ? openings.toString() : null);
        }
        JSONObject text = poi.optJSONObject("text");
        row.put("txt_search", (localized(poi.optJSONObject("name")) + " " + localized(poi.optJSONObject("label"))).trim().toLowerCase(Locale.ROOT));
        row.put("txt_label", localized(poi.optJSONObject("label")));
        row.put("txt_descr", text != null ? localized(text.optJSONObject("description")) : "");
        return row;
    }

    private static ContentValues reviewRow(int poiId, JSONObject review) {
        ContentValues row = new ContentValues();
        row.put("ID", review.optInt("id"));
        row.put("PoiId", poiId);
        row.put("ReviewDate", parseIsoDate(review.optString("reviewDate")));
        row.put("ReviewerName", review.optString("user"));
        row.put("Language", review.optString("lan"));
        row.put("ReviewTitle", review.optString("reviewTitle"));
        row.put("ReviewText", review.optString("reviewTxt"));
        row.put("IsExternal", review.optInt("isExternal"));
        row.put("VotesHelpful", review.optInt("votesHelpful"));
        row.put("VotesUnhelpful", review.optInt("votesUnhelpful"));
        JSONObject media = review.optJSONObject("media");
        if (media != null) {
            row.put("MediaData", media.toString());
        }
        for (int i = 1; i <= 20; i++) {
            if (!review.isNull("rat" + i)) {
                row.put("Rating" + i, review.optInt("rat" + i));
            }
        }
        return row;
    }

    /** The German text of a localised value, else English, else any. */
    static String localized(JSONObject text) {
        if (text == null) {
            return "";
        }
        for (String lang : new String[] {"de", "en"}) {
            String s = text.optString(lang, "");
            if (!s.isEmpty()) {
                return s;
            }
        }
        Iterator<String> keys = text.keys();
        return keys.hasNext() ? text.optString(keys.next(), "") : "";
    }
}
