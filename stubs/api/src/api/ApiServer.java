package api;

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
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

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
    private final GiftCards giftCards = new GiftCards(this);

    private ApiServer(JsonObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext(PREFIX, this::handle);
        server.createContext(GiftCards.GATEWAY, giftCards::tokenize);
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
                sendForUser(exchange, ApiServer::publicUser);
            } else if (method.equals("PUT") && path.equals("users")) {
                sendForUser(exchange, user -> {
                    // the profile's fields as sent, e.g. favourite_locations, invite_code, gcm_token
                    for (Map.Entry<String, String> field : parseQuery(body).entrySet()) {
                        user.addProperty(field.getKey(), field.getValue());
                    }
                    return publicUser(user);
                });
            } else if (method.equals("POST") && path.equals("users/sign_up")) {
                signUp(exchange, parseQuery(body));
            } else if (method.equals("POST") && path.equals("users/sign_in")) {
                signIn(exchange, parseQuery(body));
            } else if (method.equals("POST") && path.equals("users/forgot_password")) {
                forgotPassword(exchange, parseQuery(body));
            } else if (method.equals("POST") && path.equals("users/connect_facebook")) {
                connectFacebook(exchange, parseQuery(body));
            } else if (method.equals("DELETE") && path.equals("users/logout")) {
                sendForUser(exchange, user -> {
                    user.remove("authentication_token");
                    return message("Signed out");
                });
            } else if (method.equals("POST") && path.equals("coupons")) {
                redeemCoupon(exchange, parseQuery(body));
            } else if (method.equals("GET") && path.equals("users/balance")) {
                sendForUser(exchange, this::balance);
            } else if (method.equals("GET") && path.equals("users/rewards")) {
                sendForUser(exchange, this::rewards);
            } else if (method.equals("GET") && path.equals("users/news")) {
                sendForUser(exchange, user -> state.getAsJsonArray("news").deepCopy());
            } else if (method.equals("GET") && path.equals("checkins")) {
                sendForUser(exchange, ApiServer::checkins);
            } else if (path.startsWith("gift_cards")) {
                giftCards.handle(exchange, method, path, query, parseQuery(body));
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

    /**
     * The user whose token the Authorization header carries, as the app sends it ("Basic " and the
     * base64 of "token:X") or bare; none once the token has ended.
     */
    JsonObject userOf(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Basic ")) {
            token = new String(Base64.getUrlDecoder().decode(token.substring(6)), StandardCharsets.UTF_8).split(":")[0];
        }
        for (JsonElement user : state.getAsJsonArray("users")) {
            JsonElement userToken = user.getAsJsonObject().get("authentication_token");
            if (token != null && userToken != null && token.equals(userToken.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** The answer for the token's user; 401 without one. */
    private void sendForUser(HttpExchange exchange, Function<JsonObject, JsonElement> answer) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, error("Unauthorized"));
        } else {
            send(exchange, 200, answer.apply(user));
        }
    }

    private JsonObject userWith(String field, String value) {
        for (JsonElement user : state.getAsJsonArray("users")) {
            JsonElement own = user.getAsJsonObject().get(field);
            if (value != null && own != null && value.equalsIgnoreCase(own.getAsString())) {
                return user.getAsJsonObject();
            }
        }
        return null;
    }

    /** A new session: the user gets a fresh token, and the answer is the user without its password. */
    private void startSession(HttpExchange exchange, JsonObject user) throws IOException {
        user.addProperty("authentication_token", UUID.randomUUID().toString().replace("-", ""));
        send(exchange, 200, publicUser(user));
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    /** Sign-up needs names, a new email and a password of at least 6 characters. */
    private void signUp(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("user[email]", "").trim();
        if (email.isEmpty() || form.getOrDefault("user[password]", "").length() < 6
                || form.getOrDefault("user[first_name]", "").isEmpty() || form.getOrDefault("user[last_name]", "").isEmpty()) {
            send(exchange, 422, error("Email, password, first and last name are required"));
        } else if (userWith("email", email) != null) {
            send(exchange, 422, error("Email has already been taken"));
        } else {
            JsonObject user = new JsonObject();
            user.addProperty("id", String.valueOf(state.getAsJsonArray("users").size() + 1));
            user.addProperty("email", email);
            user.addProperty("password", form.get("user[password]"));
            for (String field : new String[]{"first_name", "last_name", "phone", "birthday"}) {
                user.addProperty(field, form.getOrDefault("user[" + field + "]", ""));
            }
            state.getAsJsonArray("users").add(user);
            startSession(exchange, user);
        }
    }

    private void signIn(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject user = userWith("email", form.get("user[email]"));
        if (user == null || !user.has("password") || !user.get("password").getAsString().equals(form.get("user[password]"))) {
            send(exchange, 401, error("Invalid email or password."));
        } else {
            startSession(exchange, user);
        }
    }

    /** A known email gets a reset recorded in password_resets; an unknown one is refused. */
    private void forgotPassword(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.get("email");
        if (userWith("email", email) == null) {
            send(exchange, 404, error("No account uses this email"));
        } else {
            if (!state.has("password_resets")) {
                state.add("password_resets", new JsonArray());
            }
            state.getAsJsonArray("password_resets").add(email);
            send(exchange, 200, message("Reset instructions sent"));
        }
    }

    /**
     * The user with this Facebook id, else the one with its email, gets it; else a new user is made
     * from the Facebook profile, marked as a new Facebook sign-up.
     */
    private void connectFacebook(HttpExchange exchange, Map<String, String> form) throws IOException {
        String facebookId = form.get("fb_uid");
        if (facebookId == null || facebookId.isEmpty()) {
            send(exchange, 422, error("fb_uid is required"));
            return;
        }
        JsonObject user = userWith("fb_uid", facebookId);
        if (user == null) {
            user = userWith("email", form.get("email"));
        }
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(state.getAsJsonArray("users").size() + 1));
            for (String field : new String[]{"email", "first_name", "last_name", "birthday"}) {
                user.addProperty(field, form.getOrDefault(field, ""));
            }
            user.addProperty("facebook_signup", true);
            state.getAsJsonArray("users").add(user);
        } else {
            user.addProperty("facebook_signup", false);
        }
        user.addProperty("fb_uid", facebookId);
        startSession(exchange, user);
    }

    /** A code of the seed's coupons, for a signed-in user, once each; the user records it. */
    private void redeemCoupon(HttpExchange exchange, Map<String, String> form) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, error("Unauthorized"));
            return;
        }
        String code = String.valueOf(form.get("code")).toUpperCase();
        JsonObject coupon = state.getAsJsonObject("coupons").getAsJsonObject(code);
        if (!user.has("coupons")) {
            user.add("coupons", new JsonArray());
        }
        JsonArray used = user.getAsJsonArray("coupons");
        JsonArray answer = new JsonArray();
        if (coupon == null) {
            answer.add("Invalid code");
        } else if (used.contains(new JsonPrimitive(code))) {
            answer.add("This code has already been used");
        } else {
            used.add(code);
            answer.add(coupon.get("message"));
            send(exchange, 200, answer);
            return;
        }
        send(exchange, 422, answer);
    }

    /** The user's list of this name ("checkins", "redemptions", "rewards"), made empty when it has none. */
    static JsonArray listOf(JsonObject user, String name) {
        if (!user.has(name)) {
            user.add(name, new JsonArray());
        }
        return user.getAsJsonArray(name);
    }

    private static int pointsOf(JsonArray items) {
        int points = 0;
        for (JsonElement item : items) {
            points += item.getAsJsonObject().get("points").getAsInt();
        }
        return points;
    }

    /** The points of the user's check-ins less the points of what the user redeemed. */
    private static int points(JsonObject user) {
        return pointsOf(listOf(user, "checkins")) - pointsOf(listOf(user, "redemptions"));
    }

    /** The card's redeemables the user's points pay for. */
    private JsonArray affordable(JsonObject user) {
        JsonArray affordable = new JsonArray();
        for (JsonElement redeemable : state.getAsJsonObject("card").getAsJsonArray("redeemables")) {
            if (redeemable.getAsJsonObject().get("points").getAsInt() <= points(user)) {
                affordable.add(redeemable);
            }
        }
        return affordable;
    }

    private JsonObject balance(JsonObject user) {
        JsonObject balance = new JsonObject();
        balance.addProperty("banked_rewards", points(user));
        balance.addProperty("points", points(user));
        balance.addProperty("rewards_available", affordable(user).size());
        balance.addProperty("total_credits", points(user));
        return balance;
    }

    /** The loyalty rewards the user's points pay for, then the offers the user was given. */
    private JsonArray rewards(JsonObject user) {
        JsonArray rewards = new JsonArray();
        for (JsonElement redeemable : affordable(user)) {
            JsonObject reward = new JsonObject();
            reward.addProperty("id", redeemable.getAsJsonObject().get("id").getAsString());
            reward.addProperty("redeemable_id", redeemable.getAsJsonObject().get("id").getAsString());
            reward.add("name", redeemable.getAsJsonObject().get("name"));
            reward.add("points", redeemable.getAsJsonObject().get("points"));
            reward.addProperty("campaign_type", "loyalty");
            rewards.add(reward);
        }
        rewards.addAll(listOf(user, "rewards").deepCopy());
        return rewards;
    }

    /**
     * The user's check-ins, newest first. What was redeemed is taken from the oldest ones first, so
     * the points_available of all of them add up to the balance.
     */
    private static JsonArray checkins(JsonObject user) {
        JsonArray oldestFirst = new JsonArray();
        int redeemed = pointsOf(listOf(user, "redemptions"));
        for (JsonElement stored : listOf(user, "checkins")) {
            JsonObject checkin = stored.getAsJsonObject();
            int points = checkin.get("points").getAsInt();
            JsonObject answer = new JsonObject();
            answer.addProperty("checkin_id", checkin.get("id").getAsString());
            answer.add("user_id", user.get("id"));
            answer.add("location_id", checkin.get("location_id"));
            answer.add("created_at", checkin.get("created_at"));
            answer.addProperty("points_earned", points);
            answer.addProperty("points_available", Math.max(0, points - redeemed));
            redeemed = Math.max(0, redeemed - points);
            oldestFirst.add(answer);
        }
        JsonArray checkins = new JsonArray();
        for (int i = oldestFirst.size() - 1; i >= 0; i--) {
            checkins.add(oldestFirst.get(i));
        }
        return checkins;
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

    static Map<String, String> parseQuery(String rawQuery) {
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

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
