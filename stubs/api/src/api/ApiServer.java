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
import java.time.LocalDate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the loyalty API server, which can't be had here: a JDK HttpServer on this machine
 * (the app's BASE_*_API strings point at it), its state in memory, seeded from stubs/api/seed.json.
 * It checks the signing the app's requests carry (the client and hash query, the x-pch-digest
 * HMAC when a client secret is set) and answers in the JSON the app parses. Outside the API path
 * it is also the S3 server of the app's uploads: a PUT stores an object, a GET serves it back.
 */
public class ApiServer {

    public static final int PORT = 8765;
    private static final String PREFIX = "/api/v1/";

    /** The seed, then whatever the requests changed: settings, version notes, card, users. */
    public final JsonObject state;
    /** The uploaded objects by their path, /bucket/key. */
    public final Map<String, byte[]> objects = new HashMap<>();
    private final HttpServer server;
    private final GiftCards giftCards = new GiftCards(this);

    private ApiServer(JsonObject state) throws IOException {
        this.state = state;
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext(PREFIX, this::handle);
        server.createContext("/maps/api/geocode/json", this::geocode);
        server.createContext("/", this::handleObject);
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
        // the server the app asked for, as the admin provider may have changed it
        state.addProperty("last_host", exchange.getRequestHeaders().getFirst("Host"));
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
                sendForUser(exchange, user -> updateProfile(user, parseQuery(body)));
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
                sendForUser(exchange, user -> redeemCoupon(user, parseQuery(body)));
            } else if (method.equals("GET") && path.equals("users/balance")) {
                sendForUser(exchange, this::balance);
            } else if (method.equals("GET") && path.equals("users/rewards")) {
                sendForUser(exchange, this::rewards);
            } else if (method.equals("GET") && path.equals("users/news")) {
                sendForUser(exchange, user -> state.getAsJsonArray("news").deepCopy());
            } else if (method.equals("GET") && path.equals("checkins")) {
                sendForUser(exchange, this::checkins);
            } else if (method.equals("POST") && path.equals("checkins")) {
                sendForUser(exchange, user -> checkin(user, parseQuery(body)));
            } else if (method.equals("GET") && path.startsWith("checkins/transactions/")) {
                sendForUser(exchange, user -> transaction(user, path.substring("checkins/transactions/".length())));
            } else if (method.equals("POST") && path.equals("redemptions")) {
                sendForUser(exchange, user -> redeem(user, parseQuery(body)));
            } else if (method.equals("DELETE") && path.startsWith("redemptions/")) {
                sendForUser(exchange, user -> cancelRedemption(user, path.substring("redemptions/".length())));
            } else if (method.equals("GET") && path.equals("users/account_balance")) {
                sendForUser(exchange, ApiServer::redemptions);
            } else if (method.equals("PUT") && path.equals("users/notification_status")) {
                sendForUser(exchange, user -> markRead(user, parseQuery(body)));
            } else if (method.equals("GET") && path.matches("checkins/[^/]+/referrals")) {
                sendForUser(exchange, user -> friendsOf(user, path.split("/")[1]));
            } else if (method.equals("PUT") && path.matches("checkins/[^/]+")) {
                sendForUser(exchange, user -> creditReferral(user, path.split("/")[1], parseQuery(body).get("friend_to_refer")));
            } else if (method.equals("GET") && path.equals("surveys/details")) {
                sendForUser(exchange, user -> survey(query.get("user_survey_id")));
            } else if (method.equals("POST") && path.equals("feedback")) {
                sendForUser(exchange, user -> createFeedback(user, query));
            } else if (method.equals("PUT") && path.startsWith("feedback/")) {
                sendForUser(exchange, user -> attachMedia(user, path.substring("feedback/".length()), query));
            } else if (method.equals("POST") && path.equals("beacons/entry")) {
                sendForUser(exchange, user -> beaconVisit(user, "entry", parseQuery(body)));
            } else if (method.equals("DELETE") && path.equals("beacons/exit")) {
                sendForUser(exchange, user -> beaconVisit(user, "exit", query));
            } else if (path.startsWith("gift_cards")) {
                sendForUser(exchange, user -> giftCards.handle(user, method, path, query, parseQuery(body)));
            } else {
                send(exchange, 404, error("No such endpoint: " + method + " " + path));
            }
        } catch (Refusal refusal) {
            send(exchange, refusal.status, refusal.answer);
        } catch (RuntimeException e) {
            send(exchange, 422, error(String.valueOf(e.getMessage())));
        }
    }

    /** A request the rules refuse with a status and an answer of their own, rather than 422 and its message. */
    static final class Refusal extends RuntimeException {
        final int status;
        final JsonElement answer;

        Refusal(int status, JsonElement answer) {
            this.status = status;
            this.answer = answer;
        }
    }

    /**
     * The geocoding service (the app's GEOCODE_* settings point at it): the seed's places whose
     * address holds each word of the searched address, or the place nearest the latitude/longitude,
     * as its results (formatted address and location); none for an unknown address. The key must be
     * the card's, else the request is denied.
     */
    private void geocode(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        JsonArray results = new JsonArray();
        JsonObject answer = new JsonObject();
        if (!state.getAsJsonObject("card").get("android_geocode_api_key").getAsString().equals(query.get("key"))) {
            answer.addProperty("status", "REQUEST_DENIED");
        } else if (query.containsKey("latlng")) {
            String[] point = query.get("latlng").split(",");
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement place : state.getAsJsonArray("places")) {
                double dLat = place.getAsJsonObject().get("lat").getAsDouble() - Double.parseDouble(point[0]);
                double dLng = place.getAsJsonObject().get("lng").getAsDouble() - Double.parseDouble(point[1]);
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = place.getAsJsonObject();
                }
            }
            results.add(geocodeResult(nearest));
        } else {
            String[] words = query.getOrDefault("address", "").toLowerCase().trim().split("\\s+");
            for (JsonElement place : state.getAsJsonArray("places")) {
                String address = place.getAsJsonObject().get("formatted_address").getAsString().toLowerCase();
                boolean found = true;
                for (String word : words) {
                    found &= address.contains(word);
                }
                if (found) {
                    results.add(geocodeResult(place.getAsJsonObject()));
                }
            }
        }
        if (!answer.has("status")) {
            answer.addProperty("status", results.size() > 0 ? "OK" : "ZERO_RESULTS");
        }
        answer.add("results", results);
        send(exchange, 200, answer);
    }

    private static JsonObject geocodeResult(JsonObject place) {
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        JsonObject result = new JsonObject();
        result.add("formatted_address", place.get("formatted_address"));
        result.add("geometry", geometry);
        return result;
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
     * base64 of "token:X", "Bearer " and the token of an auth_token session) or bare; none once the
     * token has ended.
     */
    private JsonObject userOf(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Basic ")) {
            token = new String(Base64.getDecoder().decode(token.substring(6)), StandardCharsets.UTF_8).split(":")[0];
        } else if (token != null && token.startsWith("Bearer ")) {
            token = token.substring(7);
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
    private void sendForUser(HttpExchange exchange, UserAnswer answer) throws IOException {
        JsonObject user = userOf(exchange);
        if (user == null) {
            send(exchange, 401, error("Unauthorized"));
        } else {
            send(exchange, 200, answer.apply(user));
        }
    }

    /** What a request answers its user, or a Refusal. */
    interface UserAnswer {
        JsonElement apply(JsonObject user) throws IOException;
    }

    JsonObject userWith(String field, String value) {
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

    /** The user without its password; every user says whether it came from the old program: none did. */
    private static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        if (!copy.has("migrate_status")) {
            copy.addProperty("migrate_status", false);
        }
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

    /**
     * The token's user keeps each profile field sent (names, email, phone, birthday, anniversary,
     * opt-ins, locale, favourite_locations, invite_code, avatar_remote_url, gcm_token …) and is
     * answered; a refused field gets its message instead, as a list of one.
     */
    private JsonObject updateProfile(JsonObject user, Map<String, String> form) {
        String refusal = profileRefusal(user, form);
        if (refusal != null) {
            throw new Refusal(422, messages(refusal));
        }
        for (Map.Entry<String, String> field : form.entrySet()) {
            user.addProperty(field.getKey(), field.getValue());
        }
        return publicUser(user);
    }

    /**
     * Names and email may not be sent empty; an email must be an address no other user has, a phone
     * ten digits (separators aside), a date yyyy-MM-dd or day/month/year (kept as yyyy-MM-dd), and an
     * invite code another user's referral_code.
     */
    private String profileRefusal(JsonObject user, Map<String, String> form) {
        String[][] required = {{"first_name", "First name"}, {"last_name", "Last name"}, {"email", "Email"}};
        for (String[] field : required) {
            if (form.containsKey(field[0]) && form.get(field[0]).trim().isEmpty()) {
                return field[1] + " can't be blank";
            }
        }
        if (form.containsKey("email") && !form.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return "Email is invalid";
        }
        JsonObject owner = userWith("email", form.get("email"));
        if (owner != null && owner != user) {
            return "Email has already been taken";
        }
        if (!form.getOrDefault("phone", "").isEmpty() && !form.get("phone").replaceAll("[ .()-]", "").matches("[0-9]{10}")) {
            return "Phone must have 10 digits";
        }
        for (String date : new String[]{"birthday", "anniversary"}) {
            if (!form.getOrDefault(date, "").isEmpty()) {
                try {
                    form.put(date, serverDate(form.get(date)));
                } catch (RuntimeException e) {
                    return "The " + date + " is not a date";
                }
            }
        }
        JsonObject inviter = userWith("referral_code", form.get("invite_code"));
        if (form.containsKey("invite_code") && (inviter == null || inviter == user)) {
            return "This invite code is not valid";
        }
        return null;
    }

    /** A date as the server keeps it, yyyy-MM-dd, from that form or from day/month/year. */
    private static String serverDate(String date) {
        String[] dayMonthYear = date.split("/");
        if (dayMonthYear.length == 3) {
            return LocalDate.of(Integer.parseInt(dayMonthYear[2]), Integer.parseInt(dayMonthYear[1]),
                    Integer.parseInt(dayMonthYear[0])).toString();
        }
        return LocalDate.parse(date).toString();
    }

    /** A code of the seed's coupons, for a signed-in user, once each; the user records it. */
    private JsonArray redeemCoupon(JsonObject user, Map<String, String> form) {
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
            return answer;
        }
        throw new Refusal(422, answer);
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

    /** The loyalty rewards the user's points pay for, then the offers the user was given and has not used. */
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
        for (JsonElement offer : listOf(user, "rewards")) {
            if (!offer.getAsJsonObject().has("used")) {
                rewards.add(offer.deepCopy());
            }
        }
        return rewards;
    }

    /**
     * A check-in with a receipt's bar code (of the seed's receipt_code_pattern, each code once: a
     * used one answers 406) or with the URL of an uploaded receipt photo, whose points wait for the
     * receipt to be checked. It is made at the user's favourite store of that kind of validation,
     * else at the first one, and earns the card's points_per_checkin.
     */
    private JsonObject checkin(JsonObject user, Map<String, String> form) throws IOException {
        String imageUrl = form.get("receipt_image_url");
        String code = form.getOrDefault("bar_code", "");
        if (imageUrl != null && !objects.containsKey(URLDecoder.decode(new java.net.URL(imageUrl).getPath(), StandardCharsets.UTF_8))) {
            throw new Refusal(422, messages("The receipt photo was not uploaded"));
        }
        if (imageUrl == null && !code.matches(settings().get("receipt_code_pattern").getAsString())) {
            throw new Refusal(422, messages("This is not a receipt code"));
        }
        JsonArray usedCodes = listOf(state, "used_receipt_codes");
        if (imageUrl == null && usedCodes.contains(new JsonPrimitive(code))) {
            throw new Refusal(406, messages("This receipt code has already been used"));
        }
        if (imageUrl == null) {
            usedCodes.add(code);
        }
        JsonObject store = storeFor(user, imageUrl == null ? "bar_code" : "image");
        JsonArray checkins = listOf(user, "checkins");
        JsonObject checkin = new JsonObject();
        checkin.addProperty("id", 1000 + checkins.size());
        checkin.addProperty("transaction_id", "T" + (1000 + checkins.size()));
        checkin.addProperty("points", state.getAsJsonObject("card").get("points_per_checkin").getAsInt());
        checkin.add("location_id", store.get("location_id"));
        checkin.addProperty("created_at", java.time.Instant.now().toString());
        checkin.addProperty("receipt", imageUrl == null ? code : imageUrl);
        checkin.addProperty("pending", imageUrl != null);
        checkins.add(checkin);
        return checkinAnswer(user, checkin, points(user));
    }

    private JsonObject storeFor(JsonObject user, String validationType) {
        JsonObject first = null;
        for (JsonElement element : state.getAsJsonObject("card").getAsJsonArray("business_locations")) {
            JsonObject store = element.getAsJsonObject();
            if (store.get("validation_type").getAsString().equals(validationType)) {
                if (user.has("favourite_locations") && user.get("favourite_locations").getAsString().equals(store.get("location_id").getAsString())) {
                    return store;
                }
                first = first == null ? store : first;
            }
        }
        return first;
    }

    /** The check-in as the app parses it, with what the check-in's store and the user's history add. */
    private JsonObject checkinAnswer(JsonObject user, JsonObject checkin, int pointsAvailable) {
        JsonObject answer = new JsonObject();
        answer.addProperty("checkin_id", checkin.get("id").getAsString());
        answer.add("user_id", user.get("id"));
        answer.addProperty("location_id", checkin.get("location_id").getAsString());
        answer.add("created_at", checkin.get("created_at"));
        answer.add("points_earned", checkin.get("points"));
        answer.addProperty("points_available", pointsAvailable);
        answer.addProperty("creation_status", true);
        boolean first = true;
        for (JsonElement other : listOf(user, "checkins")) {
            if (other != checkin && other.getAsJsonObject().get("location_id").equals(checkin.get("location_id"))) {
                first = false;
            }
        }
        answer.addProperty("first_checkin_at_business", first);
        if (settings().has("max_rating")) {
            answer.addProperty("rating_allowed", true);
            answer.add("max_rating", settings().get("max_rating"));
        }
        boolean pending = checkin.has("pending") && checkin.get("pending").getAsBoolean();
        answer.addProperty("checkin_amount_pending", pending);
        if (pending) {
            answer.addProperty("pending_checkin_message", "Your points are added once we have checked your receipt.");
        }
        for (JsonElement store : state.getAsJsonObject("card").getAsJsonArray("business_locations")) {
            if (store.getAsJsonObject().get("location_id").equals(checkin.get("location_id")) && store.getAsJsonObject().has("survey_url")) {
                answer.add("survey_url", store.getAsJsonObject().get("survey_url"));
            }
        }
        return answer;
    }

    /** The token's user's check-ins and redemptions of one POS transaction; 404 when it has none. */
    private JsonObject transaction(JsonObject user, String id) {
        JsonObject transaction = new JsonObject();
        for (String list : new String[]{"checkins", "redemptions"}) {
            JsonArray items = new JsonArray();
            for (JsonElement item : listOf(user, list)) {
                JsonElement itemTransaction = item.getAsJsonObject().get("transaction_id");
                if (itemTransaction != null && itemTransaction.getAsString().equals(id)) {
                    items.add(list.equals("checkins") ? checkinAnswer(user, item.getAsJsonObject(), points(user)) : item);
                }
            }
            transaction.add(list, items);
        }
        if (transaction.getAsJsonArray("checkins").size() + transaction.getAsJsonArray("redemptions").size() == 0) {
            throw new Refusal(404, error("No such transaction"));
        }
        return transaction;
    }

    /** S3: a PUT stores the object at its path (/bucket/key), a GET serves it back. */
    private void handleObject(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("PUT")) {
            byte[] object = exchange.getRequestBody().readAllBytes();
            if (String.valueOf(exchange.getRequestHeaders().getFirst("x-amz-content-sha256")).startsWith("STREAMING-")) {
                object = unchunk(object);
            }
            objects.put(path, object);
            try {
                // S3 answers the object's MD5 as its ETag; the client checks it against what it sent.
                exchange.getResponseHeaders().add("ETag", "\"" + hex(java.security.MessageDigest.getInstance("MD5").digest(object)) + "\"");
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            exchange.sendResponseHeaders(200, -1);
        } else if (exchange.getRequestMethod().equals("GET") && objects.containsKey(path)) {
            exchange.sendResponseHeaders(200, objects.get(path).length);
            exchange.getResponseBody().write(objects.get(path));
        } else {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n", the data, "\r\n". */
    private static byte[] unchunk(byte[] body) {
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        int at = 0;
        while (true) {
            int lineEnd = new String(body, at, body.length - at, StandardCharsets.ISO_8859_1).indexOf("\r\n") + at;
            int size = Integer.parseInt(new String(body, at, lineEnd - at, StandardCharsets.ISO_8859_1).split(";")[0], 16);
            if (size == 0) {
                return data.toByteArray();
            }
            data.write(body, lineEnd + 2, size);
            at = lineEnd + 2 + size + 2;
        }
    }

    /**
     * The user's check-ins, newest first. What was redeemed is taken from the oldest ones first, so
     * the points_available of all of them add up to the balance.
     */
    private JsonArray checkins(JsonObject user) {
        JsonArray oldestFirst = new JsonArray();
        int redeemed = pointsOf(listOf(user, "redemptions"));
        for (JsonElement stored : listOf(user, "checkins")) {
            JsonObject checkin = stored.getAsJsonObject();
            int points = checkin.get("points").getAsInt();
            JsonObject answer = checkinAnswer(user, checkin, Math.max(0, points - redeemed));
            redeemed = Math.max(0, redeemed - points);
            oldestFirst.add(answer);
        }
        return newestFirst(oldestFirst);
    }

    static JsonArray newestFirst(JsonArray oldestFirst) {
        JsonArray newestFirst = new JsonArray();
        for (int i = oldestFirst.size() - 1; i >= 0; i--) {
            newestFirst.add(oldestFirst.get(i));
        }
        return newestFirst;
    }

    /**
     * A redemption for the token's user: of the offer the user holds as reward_id (a used one
     * answers 406), else of the card's redeemable given as redeemable_id or reward_id (a loyalty
     * reward's id is its redeemable's), else of redeemed_points. The points must not pass the
     * balance. The answer is the redemption: its id, tracking code and expiry, 15 minutes on.
     */
    private JsonObject redeem(JsonObject user, Map<String, String> form) {
        JsonObject offer = withId(listOf(user, "rewards"), form.get("reward_id"));
        JsonObject redeemable = withId(state.getAsJsonObject("card").getAsJsonArray("redeemables"),
                form.getOrDefault("redeemable_id", form.get("reward_id")));
        JsonObject redemption = new JsonObject();
        if (offer != null) {
            if (offer.has("used")) {
                throw new Refusal(406, messages("This offer has already been redeemed"));
            }
            redemption.add("redeemed_reward_name", offer.get("name"));
            redemption.add("reward_id", offer.get("id"));
            redemption.addProperty("points", 0);
        } else if (redeemable != null) {
            redemption.add("redeemed_reward_name", redeemable.get("name"));
            redemption.add("points", redeemable.get("points"));
        } else if (Double.parseDouble(form.getOrDefault("redeemed_points", "0")) > 0) {
            redemption.addProperty("redeemed_reward_name", state.getAsJsonObject("card").get("banked_reward_value").getAsString());
            redemption.addProperty("points", (int) Double.parseDouble(form.get("redeemed_points")));
        } else {
            throw new Refusal(422, messages("Nothing to redeem"));
        }
        if (redemption.get("points").getAsInt() > points(user)) {
            throw new Refusal(422, messages("You do not have enough points for this reward"));
        }
        if (offer != null) {
            offer.addProperty("used", true);
        }
        java.time.Instant now = java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS);
        redemption.addProperty("id", String.valueOf(1000 + listOf(user, "redemptions").size() + listOf(user, "cancelled_redemptions").size()));
        redemption.addProperty("tracking_code", UUID.randomUUID().toString().substring(0, 6).toUpperCase());
        redemption.addProperty("created_at", now.toString());
        redemption.addProperty("expiring_on", now.plusSeconds(15 * 60).toString());
        redemption.addProperty("creation_status", true);
        listOf(user, "redemptions").add(redemption);
        return redemption;
    }

    /** The user's redemption of this id ends: its points, and its offer, are the user's again. */
    private static JsonObject cancelRedemption(JsonObject user, String id) {
        JsonObject redemption = withId(listOf(user, "redemptions"), id);
        if (redemption == null) {
            throw new IllegalArgumentException("No such redemption: " + id);
        }
        listOf(user, "redemptions").remove(redemption);
        listOf(user, "cancelled_redemptions").add(redemption);
        JsonObject offer = redemption.has("reward_id") ? withId(listOf(user, "rewards"), redemption.get("reward_id").getAsString()) : null;
        if (offer != null) {
            offer.remove("used");
        }
        return message("Redemption cancelled");
    }

    /** The user's redemptions, newest first. */
    private static JsonArray redemptions(JsonObject user) {
        return newestFirst(listOf(user, "redemptions"));
    }

    private static JsonObject withId(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().has("id") && item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The user's offer whose id the form gives as "rewards" gets its read time, the event it was
     * read by (event_type) recorded with it.
     */
    private static JsonObject markRead(JsonObject user, Map<String, String> form) {
        JsonObject reward = withId(listOf(user, "rewards"), form.get("rewards"));
        if (reward == null) {
            throw new IllegalArgumentException("No such reward: " + form.get("rewards"));
        }
        reward.addProperty("read_at", java.time.Instant.now().toString());
        reward.addProperty("read_via", form.get("event_type"));
        return message("Marked read");
    }

    /** The user's check-in of this id; an error without one. */
    private static JsonObject checkinOf(JsonObject user, String checkinId) {
        JsonObject checkin = withId(listOf(user, "checkins"), checkinId);
        if (checkin == null) {
            throw new IllegalArgumentException("No check-in " + checkinId + " of this user");
        }
        return checkin;
    }

    /** The users the user's friends list names, with their names and Facebook ids only. */
    private JsonArray friendsOf(JsonObject user, String checkinId) {
        checkinOf(user, checkinId);
        JsonArray friends = new JsonArray();
        for (JsonElement id : listOf(user, "friends")) {
            JsonObject friend = userWith("id", id.getAsString());
            JsonObject shown = new JsonObject();
            for (String field : new String[]{"id", "first_name", "last_name", "fb_uid"}) {
                if (friend.has(field)) {
                    shown.add(field, friend.get(field));
                }
            }
            friends.add(shown);
        }
        return friends;
    }

    /** The check-in records the friend who referred the user; only one of the user's friends may be. */
    private static JsonObject creditReferral(JsonObject user, String checkinId, String friendId) {
        JsonObject checkin = checkinOf(user, checkinId);
        if (!listOf(user, "friends").contains(new JsonPrimitive(String.valueOf(friendId)))) {
            throw new IllegalArgumentException("Only a friend may be credited");
        }
        checkin.addProperty("referred_by", friendId);
        return checkin;
    }

    /** The survey of the seed's store whose location id is the survey's id. */
    private JsonObject survey(String surveyId) {
        for (JsonElement element : state.getAsJsonObject("card").getAsJsonArray("business_locations")) {
            JsonObject store = element.getAsJsonObject();
            if (store.get("location_id").getAsString().equals(surveyId) && store.has("survey_url")) {
                JsonObject survey = new JsonObject();
                survey.addProperty("id", surveyId);
                survey.add("survey_url", store.get("survey_url"));
                return survey;
            }
        }
        throw new IllegalArgumentException("No survey " + surveyId);
    }

    /**
     * The feedback on one of the user's check-ins: its message, rating, public flag, Facebook post
     * and media URLs as sent, kept on the check-in.
     */
    private static JsonObject createFeedback(JsonObject user, Map<String, String> query) {
        JsonObject checkin = checkinOf(user, query.get("checkin_id"));
        JsonObject feedback = new JsonObject();
        feedback.addProperty("id", checkin.get("id").getAsString());
        for (String field : new String[]{"message", "rating", "republishable", "fb_id", "photo_url", "video_url"}) {
            if (query.containsKey(field)) {
                feedback.addProperty(field, query.get(field));
            }
        }
        checkin.add("feedback", feedback);
        return feedback;
    }

    /** The photo or video URL an upload gave, added to the check-in's feedback. */
    private static JsonObject attachMedia(JsonObject user, String checkinId, Map<String, String> query) {
        JsonObject checkin = checkinOf(user, checkinId);
        if (!checkin.has("feedback")) {
            throw new IllegalArgumentException("No feedback on check-in " + checkinId);
        }
        JsonObject feedback = checkin.getAsJsonObject("feedback");
        for (String field : new String[]{"photo_url", "video_url"}) {
            if (query.containsKey(field)) {
                feedback.addProperty(field, query.get(field));
            }
        }
        return feedback;
    }

    /** The user's entry into or exit from the region of a beacon, in the user's beacon_visits. */
    private static JsonObject beaconVisit(JsonObject user, String event, Map<String, String> fields) {
        if (!fields.containsKey("beacon_uuid") || !fields.containsKey("beacon_major")) {
            throw new IllegalArgumentException("beacon_uuid and beacon_major are required");
        }
        JsonObject visit = new JsonObject();
        visit.addProperty("event", event);
        for (String field : new String[]{"beacon_uuid", "beacon_major", "beacon_minor"}) {
            visit.addProperty(field, fields.get(field));
        }
        listOf(user, "beacon_visits").add(visit);
        return message("Recorded");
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
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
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

    /** A text as a list of messages, the form in which the app reads errors and the gift cards' answers. */
    static JsonArray messages(String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return errors;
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
