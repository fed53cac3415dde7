package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the loyalty API server, which can't be had here: a JDK HttpServer on this machine
 * (the app's BASE_*_API strings point at it), its state in memory, seeded from stubs/api/seed.json.
 * It checks the signing the app's requests carry (the client and hash query, the x-pch-digest
 * HMAC when a client secret is set) and answers in the JSON the app parses.
 */
public class ApiServer {

    public static final int PORT = 8765;
    private static final String PREFIX = "/api/v1/";

    /** The seed, then whatever the requests changed: settings, version notes, card, users. */
    public final JsonObject state;
    private final HttpServer server;

    private ApiServer(JsonObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext(PREFIX, this::handle);
        server.start();
    }

    public static ApiServer start() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")), StandardCharsets.UTF_8);
        return new ApiServer(JsonParser.parseString(seed).getAsJsonObject());
    }

    public void stop() {
        server.stop(0);
    }

    public JsonObject settings() {
        return state.getAsJsonObject("settings");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (!isSigned(exchange, query, body)) {
                send(exchange, 401, error("The request is not signed"));
                return;
            }
            String method = exchange.getRequestMethod();
            if (method.equals("GET") && path.equals("cards")) {
                exchange.getResponseHeaders().add("x-max-android", settings().get("required_version_code").getAsString());
                JsonArray cards = new JsonArray();
                cards.add(state.get("card"));
                send(exchange, 200, cards);
            } else if (method.equals("GET") && path.equals("version")) {
                send(exchange, 200, versionNotes(query));
            } else if (method.equals("GET") && path.equals("users")) {
                JsonObject user = userOf(exchange);
                send(exchange, user == null ? 401 : 200, user == null ? error("Unauthorized") : user);
            } else {
                send(exchange, 404, error("No such endpoint: " + method + " " + path));
            }
        } catch (RuntimeException e) {
            send(exchange, 422, error(String.valueOf(e.getMessage())));
        }
    }

    /**
     * The app's version against the latest and the required one: a version below the required one
     * must upgrade.
     */
    private JsonObject versionNotes(Map<String, String> query) {
        if (!query.containsKey("version") || !"android".equals(query.get("os"))) {
            throw new IllegalArgumentException("version and os are required");
        }
        int version = Integer.parseInt(query.get("version"));
        JsonObject notes = state.getAsJsonObject("version_notes").deepCopy();
        notes.addProperty("force_upgrade", version < settings().get("required_version_code").getAsInt());
        notes.addProperty("update_available", version < settings().get("latest_version_code").getAsInt());
        return notes;
    }

    private JsonObject userOf(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        for (JsonElement user : state.getAsJsonArray("users")) {
            if (token != null && token.equals(user.getAsJsonObject().get("authentication_token").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Each request carries client and hash in its query; with a client secret set, x-pch-digest must
     * be the HMAC-SHA256 of the path and query followed by the body.
     */
    private boolean isSigned(HttpExchange exchange, Map<String, String> query, String body) {
        if (!query.containsKey("client") || !query.containsKey("hash")) {
            return false;
        }
        String secret = settings().get("client_secret").getAsString();
        if (secret.isEmpty()) {
            return true;
        }
        String signed = exchange.getRequestURI().getRawPath() + "?" + exchange.getRequestURI().getRawQuery();
        return hmacHex(secret, signed + body).equals(exchange.getRequestHeaders().getFirst("x-pch-digest"));
    }

    private static String hmacHex(String secret, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
