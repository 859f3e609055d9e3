/*
 * Stand-in for the portal and environment servers the app talks to (they cannot be had here):
 * a small working replacement bound to this machine.
 */
package cn.com.garrolix.oneapps.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One HTTP server that plays the auth server (/auth), the portal API (/portal) and every
 * environment (/env/&lt;environmentId&gt;). Tenants, environments, users and languages come from a
 * JSON data file that is only read; tokens and uploaded files live in memory.
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18600;
    public static final String DEFAULT_DATA_FILE = "stubs/server/data.json";

    private static final Map<Integer, BackendServer> RUNNING = new ConcurrentHashMap<>();
    private static final int MAX_BODY_BYTES = 64 * 1024 * 1024;
    private static final String[] ENVIRONMENT_FIELDS = {"name", "url", "environmentId", "clientId",
            "clientSecret", "loginType", "loginUrl", "homeUrl", "grantType", "resource", "client_credentials"};
    private static final String[] USER_FIELDS = {"UserCode", "UserName", "Phone", "UserType",
            "OutterUserDepartId", "OutterUserDepartName", "OutterUserDepartType", "AvatarUrl"};

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong fileCounter = new AtomicLong();

    private final HttpServer http;
    private final ExecutorService executor;
    private final KeyPair keyPair;
    private final JsonObject data;
    /** Upper-cased tenant code to tenant object. */
    private final Map<String, JsonObject> tenants = new HashMap<>();
    /** Environment id to environment object (including its users). */
    private final Map<String, JsonObject> environments = new HashMap<>();
    /** Portal access token to upper-cased tenant code. */
    private final Map<String, String> tenantTokens = new ConcurrentHashMap<>();
    /** Environment access token to the signed-in user. */
    private final Map<String, Session> userTokens = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    private record Session(String environmentId, JsonObject user) {
    }

    private record StoredFile(String name, String contentType, byte[] bytes) {
    }

    /** A finished answer: HTTP status, content type and body. */
    private record Reply(int status, String contentType, byte[] body) {
    }

    private BackendServer(int port, File dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        for (JsonElement t : array(data, "tenants")) {
            JsonObject tenant = t.getAsJsonObject();
            tenants.put(str(tenant, "code").toUpperCase(Locale.ROOT), tenant);
            for (JsonElement e : array(tenant, "environments")) {
                environments.put(str(e.getAsJsonObject(), "environmentId"), e.getAsJsonObject());
            }
            String logoId = str(tenant, "appLogo");
            if (!logoId.isEmpty()) {
                files.put(logoId, new StoredFile(logoId + ".png", "image/png", logoPng(tenant)));
            }
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("RSA is not available", e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) serving the given data file. */
    public static BackendServer start(int port, File dataFile) {
        try {
            BackendServer server = new BackendServer(port, dataFile);
            // Started from a daemon thread so that the server's dispatcher thread is a daemon too
            // and a running server never keeps the JVM alive on its own (main() blocks explicitly).
            Thread starter = new Thread(server.http::start, "backend-stub-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            RUNNING.put(server.port(), server);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start backend stub on port " + port + ": " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while starting the backend stub", e);
        }
    }

    /** Returns the server on the default port in this JVM, starting it if there is none. */
    public static synchronized BackendServer ensureStarted() {
        BackendServer running = RUNNING.get(DEFAULT_PORT);
        if (running != null) {
            return running;
        }
        try {
            return start(DEFAULT_PORT, new File(DEFAULT_DATA_FILE));
        } catch (IllegalStateException e) {
            running = RUNNING.get(DEFAULT_PORT);
            if (running != null) {
                return running;
            }
            if (e.getCause() instanceof BindException) {
                throw new IllegalStateException("Port " + DEFAULT_PORT + " is taken by another process", e);
            }
            throw e;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        RUNNING.remove(port(), this);
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dataFile = new File(args.length > 1 ? args[1] : DEFAULT_DATA_FILE);
        BackendServer server = start(port, dataFile);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Backend stub listening on http://127.0.0.1:" + server.port()
                + " (auth /auth, portal /portal, environments /env/<id>), data " + dataFile);
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- routing

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(exchange);
        } catch (Exception e) {
            reply = envelope(500, "Server error: " + e, JsonNull.INSTANCE);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType());
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = exchange.getRequestMethod().equals("HEAD");
        exchange.sendResponseHeaders(reply.status(), head ? -1 : (reply.body().length == 0 ? -1 : reply.body().length));
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(reply.body());
            }
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().equals("HEAD") ? "GET" : ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();

        if (path.equals("/auth/api/security/publicKey")) {
            return only("GET", method, () -> ok(Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded())));
        }
        if (path.equals("/auth/connect/token")) {
            return only("POST", method, () -> tenantToken(ex));
        }
        if (path.equals("/portal/api/apps/default")) {
            return only("GET", method, () -> appInfo(ex));
        }
        if (path.equals("/portal/api/apps/default/environments")) {
            return only("GET", method, () -> environmentList(ex));
        }
        if (path.startsWith("/portal/api/files/")) {
            return only("GET", method, () -> file(path.substring("/portal/api/files/".length())));
        }
        JsonObject page = data.has("pages") ? data.getAsJsonObject("pages").getAsJsonObject(path) : null;
        if (page != null) {
            return only("GET", method, () -> html(str(page, "title"), "<p>" + esc(str(page, "text")) + "</p>"));
        }
        if (path.startsWith("/env/")) {
            String rest = path.substring("/env/".length());
            int slash = rest.indexOf('/');
            JsonObject env = environments.get(slash < 0 ? rest : rest.substring(0, slash));
            if (env != null && slash >= 0) {
                return environmentRoute(ex, method, env, rest.substring(slash));
            }
        }
        return notFound(path);
    }

    private Reply environmentRoute(HttpExchange ex, String method, JsonObject env, String path) throws IOException {
        switch (path) {
            case "/token":
                return only("POST", method, () -> userToken(ex, env));
            case "/home/index.html":
                return only("GET", method, () -> homePage(env));
            case "/api/app/getuserinfo":
            case "/api/data/v8.2/new_getlanguagelist":
            case "/api/data/v8.2/new_filestorageservice":
            case "/api/attachment/upload":
                break;
            default:
                return notFound(path);
        }
        Session session = userTokens.get(bearer(ex));
        if (session == null || !session.environmentId().equals(str(env, "environmentId"))) {
            return envelope(401, "Invalid or missing access token", JsonNull.INSTANCE);
        }
        switch (path) {
            case "/api/app/getuserinfo":
                return only("GET", method, () -> userInfo(session));
            case "/api/data/v8.2/new_getlanguagelist":
                return only("POST", method, () -> ok(languageList()));
            case "/api/data/v8.2/new_filestorageservice":
                return only("POST", method, () -> fileStorage(ex));
            default:
                return only("POST", method, () -> attachmentUpload(ex));
        }
    }

    private interface Action {
        Reply run() throws IOException;
    }

    private Reply only(String wanted, String method, Action action) throws IOException {
        if (!wanted.equals(method)) {
            return withStatus(405, envelope(405, "Method " + method + " is not allowed here; use " + wanted, JsonNull.INSTANCE));
        }
        return action.run();
    }

    // ---------------------------------------------------------------- auth server

    private Reply tenantToken(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String grantType = form.getOrDefault("grant_type", "");
        if (!grantType.equals("tenantapplication")) {
            return oauthError("invalid_client", "Unsupported grant_type '" + grantType + "'; expected tenantapplication");
        }
        String tenantCode;
        String appId;
        try {
            tenantCode = decrypt(form.get("tenantCode"), "tenantCode");
            appId = decrypt(form.get("appId"), "appId");
        } catch (IllegalArgumentException e) {
            return json(400, error("invalid_request", e.getMessage()));
        }
        JsonObject tenant = tenants.get(tenantCode.toUpperCase(Locale.ROOT));
        if (tenant == null) {
            return oauthError("invalid_client", "Tenant " + tenantCode + " does not exist");
        }
        if (!str(tenant, "appId").equals(appId)) {
            return oauthError("invalid_client", "Application " + appId + " does not belong to tenant " + str(tenant, "code"));
        }
        String accessToken = newToken();
        tenantTokens.put(accessToken, str(tenant, "code").toUpperCase(Locale.ROOT));
        return json(200, tokenJson(accessToken, "7200"));
    }

    private String decrypt(String base64, String field) {
        if (base64 == null || base64.isEmpty()) {
            throw new IllegalArgumentException("Missing " + field);
        }
        try {
            // A '+' that was not URL-encoded arrives as a space.
            byte[] cipherText = Base64.getDecoder().decode(base64.trim().replace(' ', '+'));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(cipherText), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Cannot decrypt " + field + ": " + e.getMessage());
        }
    }

    private Reply oauthError(String error, String description) {
        return json(400, error(error, description));
    }

    private static JsonObject error(Object error, String description) {
        JsonObject o = new JsonObject();
        if (error instanceof Number) {
            o.addProperty("error", (Number) error);
        } else {
            o.addProperty("error", String.valueOf(error));
        }
        o.addProperty("error_description", description);
        return o;
    }

    private static JsonObject tokenJson(String accessToken, String expiresIn) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", accessToken);
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("expires_in", expiresIn);
        return o;
    }

    // ---------------------------------------------------------------- portal

    private JsonObject tenantOf(HttpExchange ex) {
        String code = tenantTokens.get(bearer(ex));
        return code == null ? null : tenants.get(code);
    }

    private Reply appInfo(HttpExchange ex) {
        JsonObject tenant = tenantOf(ex);
        if (tenant == null) {
            return envelope(401, "Invalid or missing access token", JsonNull.INSTANCE);
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", str(tenant, "name"));
        info.addProperty("appLogo", str(tenant, "appLogo"));
        JsonObject defaultEnv = environments.get(str(tenant, "defaultEnvironment"));
        info.add("defaultEnvironment", defaultEnv == null ? JsonNull.INSTANCE : environmentJson(ex, defaultEnv));
        info.add("appParameters", appConfig(ex, tenant));
        info.add("theme", appConfig(ex, tenant));
        return ok(info);
    }

    /** The tenant's config with relative "...url" values turned into addresses on this server. */
    private JsonObject appConfig(HttpExchange ex, JsonObject tenant) {
        JsonObject config = tenant.has("appConfig") ? tenant.getAsJsonObject("appConfig").deepCopy() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : config.entrySet()) {
            String value = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : "";
            if (e.getKey().toLowerCase(Locale.ROOT).endsWith("url") && value.startsWith("/")) {
                config.addProperty(e.getKey(), origin(ex) + value);
            }
        }
        return config;
    }

    private Reply environmentList(HttpExchange ex) {
        JsonObject tenant = tenantOf(ex);
        if (tenant == null) {
            return envelope(401, "Invalid or missing access token", JsonNull.INSTANCE);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : array(tenant, "environments")) {
            list.add(environmentJson(ex, e.getAsJsonObject()));
        }
        return ok(list);
    }

    private JsonObject environmentJson(HttpExchange ex, JsonObject env) {
        String url = origin(ex) + "/env/" + str(env, "environmentId");
        JsonObject o = new JsonObject();
        for (String field : ENVIRONMENT_FIELDS) {
            o.addProperty(field, str(env, field));
        }
        o.addProperty("url", url);
        o.addProperty("homeUrl", url + "/home/index.html");
        if (str(env, "loginUrl").startsWith("/")) {
            o.addProperty("loginUrl", url + str(env, "loginUrl"));
        }
        return o;
    }

    private Reply file(String id) {
        StoredFile f = files.get(id);
        if (f == null) {
            return notFound("file " + id);
        }
        return new Reply(200, f.contentType(), f.bytes());
    }

    private byte[] logoPng(JsonObject tenant) throws IOException {
        JsonObject config = tenant.has("appConfig") ? tenant.getAsJsonObject("appConfig") : new JsonObject();
        Color color;
        try {
            // The config may use either spelling of the key ("theme.color.primary" is the app's JSON name).
            String hex = str(config, "theme.color.primary");
            color = Color.decode(hex);
        } catch (NumberFormatException e) {
            color = Color.GRAY;
        }
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- environment

    private Reply userToken(HttpExchange ex, JsonObject env) throws IOException {
        Map<String, String> form = form(ex);
        if (!form.getOrDefault("grant_type", "").equals("password")) {
            return json(400, error(1, "Unsupported grant_type '" + form.getOrDefault("grant_type", "") + "'; expected password"));
        }
        String username = form.getOrDefault("username", "");
        for (JsonElement u : array(env, "users")) {
            JsonObject user = u.getAsJsonObject();
            if (str(user, "UserCode").equalsIgnoreCase(username)
                    && str(user, "password").equals(form.getOrDefault("password", ""))) {
                String accessToken = newToken();
                userTokens.put(accessToken, new Session(str(env, "environmentId"), user));
                return json(200, tokenJson(accessToken, "3600"));
            }
        }
        return json(400, error(1, "The user name or password is incorrect."));
    }

    private Reply userInfo(Session session) {
        JsonObject user = session.user();
        JsonObject o = new JsonObject();
        String id = str(user, "SystemUserId");
        if (id.isEmpty()) {
            String seed = session.environmentId() + "/" + str(user, "UserCode");
            id = UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
        }
        o.addProperty("SystemUserId", id);
        for (String field : USER_FIELDS) {
            o.addProperty(field, str(user, field));
        }
        return ok(o);
    }

    private JsonObject languageList() {
        JsonObject o = new JsonObject();
        o.addProperty("LanguageList", gson.toJson(array(data, "languages")));
        return o;
    }

    private Reply fileStorage(HttpExchange ex) throws IOException {
        JsonObject request;
        JsonObject payload;
        try {
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                request = new JsonObject();
                form(ex).forEach(request::addProperty);
            } else {
                request = JsonParser.parseString(new String(body(ex), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            JsonElement dataField = request.get("Data");
            if (dataField == null || dataField.isJsonNull()) {
                return envelope(400, "Missing Data", JsonNull.INSTANCE);
            }
            payload = dataField.isJsonObject() ? dataField.getAsJsonObject()
                    : JsonParser.parseString(dataField.getAsString()).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            return envelope(400, "Request is not valid JSON: " + e.getMessage(), JsonNull.INSTANCE);
        }
        if (!str(request, "ActionType").equals("UploadFile")) {
            return envelope(400, "Unsupported ActionType '" + str(request, "ActionType") + "'", JsonNull.INSTANCE);
        }
        String fileName = str(payload, "FileName");
        if (fileName.isEmpty()) {
            return envelope(400, "Missing FileName", JsonNull.INSTANCE);
        }
        if (!payload.has("FileContent")) {
            return envelope(400, "Missing FileContent", JsonNull.INSTANCE);
        }
        byte[] bytes;
        try {
            // Line breaks are allowed (Android's Base64.DEFAULT wraps lines); anything else must be base64.
            bytes = Base64.getDecoder().decode(str(payload, "FileContent").replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            return envelope(400, "FileContent is not valid base64: " + e.getMessage(), JsonNull.INSTANCE);
        }
        JsonObject result = new JsonObject();
        result.addProperty("Result", store(fileName, null, bytes));
        return ok(result);
    }

    private Reply attachmentUpload(HttpExchange ex) throws IOException {
        String boundary = Multipart.boundary(ex.getRequestHeaders().getFirst("Content-Type"));
        if (boundary == null) {
            return envelope(400, "Expected multipart/form-data with a boundary", JsonNull.INSTANCE);
        }
        List<Multipart.Part> parts;
        try {
            parts = Multipart.parse(body(ex), boundary);
        } catch (IllegalArgumentException e) {
            return envelope(400, e.getMessage(), JsonNull.INSTANCE);
        }
        JsonArray stored = new JsonArray();
        for (Multipart.Part part : parts) {
            if (part.isFile()) {
                JsonObject o = new JsonObject();
                o.addProperty("fileId", store(part.fileName, part.contentType, part.content));
                o.addProperty("fileName", part.fileName);
                o.addProperty("fileSize", part.content.length);
                stored.add(o);
            }
        }
        if (stored.isEmpty()) {
            return envelope(400, "No file to upload", JsonNull.INSTANCE);
        }
        return ok(stored);
    }

    private String store(String fileName, String partType, byte[] bytes) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        if (type == null) {
            type = partType != null && !partType.isEmpty() ? partType : "application/octet-stream";
        }
        String id = "f" + fileCounter.incrementAndGet() + "-" + newToken().substring(0, 8);
        files.put(id, new StoredFile(fileName, type, bytes));
        return id;
    }

    private Reply homePage(JsonObject env) {
        String body = "<p>Home</p>\n<pre id=\"out\"></pre>\n"
                + "<script>\n"
                + "var nextCallId = 0;\n"
                + "function callNative(name, input) {\n"
                + "  if (!window.OneAppsBridge) { document.getElementById('out').textContent = 'No native bridge'; return null; }\n"
                + "  var id = 'call' + (++nextCallId);\n"
                + "  window.OneAppsBridge.call(name, JSON.stringify(input || {}), id);\n"
                + "  return id;\n"
                + "}\n"
                + "window.__oneAppsCallback = function (id, resultJson) {\n"
                + "  document.getElementById('out').textContent = id + ': ' + resultJson;\n"
                + "};\n"
                + "</script>\n";
        return html(str(env, "name"), body);
    }

    // ---------------------------------------------------------------- helpers

    private Reply ok(Object payload) {
        JsonElement element = payload instanceof JsonElement ? (JsonElement) payload : gson.toJsonTree(payload);
        return envelope(0, "", element);
    }

    private Reply envelope(int errorCode, String message, JsonElement payload) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("message", message);
        o.add("data", payload);
        return json(200, o);
    }

    private Reply notFound(String what) {
        return withStatus(404, envelope(404, "Not found: " + what, JsonNull.INSTANCE));
    }

    private static Reply withStatus(int status, Reply reply) {
        return new Reply(status, reply.contentType(), reply.body());
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, String body) {
        String page = "<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + esc(title) + "</title>\n</head>\n<body>\n"
                + "<h1>" + esc(title) + "</h1>\n" + body + "</body>\n</html>\n";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** "http://host:port" as the client addressed this server. */
    private String origin(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
    }

    private static String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return "";
        }
        return header.substring(7).trim();
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            byte[] bytes = in.readNBytes(MAX_BODY_BYTES + 1);
            if (bytes.length > MAX_BODY_BYTES) {
                throw new IOException("Request body is larger than " + MAX_BODY_BYTES + " bytes");
            }
            return bytes;
        }
    }

    /** Decodes an application/x-www-form-urlencoded body. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String text = new String(body(ex), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.put(key, value);
        }
        return form;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }
}
