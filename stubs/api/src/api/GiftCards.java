package api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The gift cards of the API stand-in, and the payment gateway that gives the single-use tokens
 * their purchases, gifts and reloads are paid with. The cards are the state's "gift_cards", each
 * with its number, PIN (a physical card nobody has added yet has no users), design, balance, its
 * users by email (the owner and those it is shared with) and its history; the gateway's unused
 * tokens are the state's "payment_tokens".
 */
final class GiftCards {

    /** The gateway's path; the card's payment_credential.api_end_point names it. */
    static final String GATEWAY = "/gateway/tokens";

    private final ApiServer server;
    private final Random random = new Random();
    private int lastUserCardId;

    GiftCards(ApiServer server) {
        this.server = server;
    }

    private JsonArray cards() {
        return ApiServer.listOf(server.state, "gift_cards");
    }

    /**
     * A POST of the gateway with the program's API key: a card whose number passes the Luhn check,
     * with an expiry to come and a CVV of 3 or 4 digits, gets a token; anything else the
     * gateway's error.
     */
    void tokenize(HttpExchange exchange) throws IOException {
        String key = server.state.getAsJsonObject("card").getAsJsonObject("payment_credential").get("api_key").getAsString();
        String basic = "Basic " + Base64.getUrlEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));
        if (!basic.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            ApiServer.send(exchange, 401, gatewayError("Invalid API key"));
            return;
        }
        JsonObject card = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("card");
        String number = card.get("number").getAsString();
        if (!passesLuhn(number)) {
            ApiServer.send(exchange, 400, gatewayError("Card number is invalid"));
        } else if (!isToCome(card.get("exp_month").getAsString(), card.get("exp_year").getAsString())) {
            ApiServer.send(exchange, 400, gatewayError("Card expiration date is invalid"));
        } else if (!card.get("cvc").getAsString().matches("\\d{3,4}")) {
            ApiServer.send(exchange, 400, gatewayError("Card CVV is invalid"));
        } else {
            JsonObject token = new JsonObject();
            token.addProperty("token_value", "supt_" + UUID.randomUUID().toString().replace("-", ""));
            token.addProperty("token_type", "supt");
            ApiServer.listOf(server.state, "payment_tokens").add(token.get("token_value"));
            ApiServer.send(exchange, 201, token);
        }
    }

    private static JsonObject gatewayError(String message) {
        JsonObject error = new JsonObject();
        error.add("error", ApiServer.error(message));
        return error;
    }

    static boolean passesLuhn(String number) {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? digit : digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
        }
        return sum % 10 == 0;
    }

    private static boolean isToCome(String month, String year) {
        try {
            return !YearMonth.of(Integer.parseInt(year), Integer.parseInt(month)).isBefore(YearMonth.now());
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * The answer of the gift-card paths of the API for the token's user; a request the rules refuse
     * throws, and the server answers 422 with its message, or the Refusal's status and answer.
     */
    JsonElement handle(JsonObject user, String method, String path, Map<String, String> query, Map<String, String> form) {
        String email = user.get("email").getAsString();
        String action = method + " " + path.substring("gift_cards".length());
        if (action.equals("GET ")) {
            JsonArray list = new JsonArray();
            for (JsonElement card : cards()) {
                if (userOf(card.getAsJsonObject(), email) != null) {
                    list.add(answer(card.getAsJsonObject()));
                }
            }
            return list;
        } else if (action.equals("POST /purchase")) {
            JsonObject card = newCard(virtualDesign(form.get("design_id")), email, payment(form));
            record(card, "Purchased", "purchased", card.get("balance").getAsDouble(), "by " + email);
            return answer(card);
        } else if (action.equals("POST /gift")) {
            String recipient = form.getOrDefault("email", "").trim();
            if (recipient.isEmpty() || recipient.equalsIgnoreCase(email)) {
                throw new IllegalArgumentException("Enter the recipient's email");
            }
            JsonObject card = newCard(virtualDesign(form.get("design_id")), recipient, payment(form));
            record(card, "Gifted", "gifted", card.get("balance").getAsDouble(), "from " + email);
            return ApiServer.messages("Your gift card was sent to " + recipient + ".");
        } else if (action.equals("POST /add")) {
            return answer(addPhysical(form, email));
        } else if (action.equals("POST /passcode")) {
            if (!form.getOrDefault("passcode", "").matches("\\d{4,6}")) {
                throw new IllegalArgumentException("The passcode must have 4 to 6 digits");
            }
            user.addProperty("passcode", form.get("passcode"));
            user.addProperty("passcode_configured", true);
            return ApiServer.messages("Your passcode is set.");
        } else if (action.equals("POST /passcode/forgot")) {
            // a new passcode, emailed to the member: the state's "passcode_emails" keeps what was sent
            String passcode = String.format("%06d", random.nextInt(1000000));
            user.addProperty("passcode", passcode);
            user.addProperty("passcode_configured", true);
            JsonObject mail = new JsonObject();
            mail.addProperty("email", email);
            mail.addProperty("passcode", passcode);
            ApiServer.listOf(server.state, "passcode_emails").add(mail);
            return ApiServer.messages("We emailed you a new passcode.");
        }
        String[] parts = path.split("/");
        return handleCard(method + " " + (parts.length > 2 ? parts[2] : ""), cardOf(parts[1], email), user, query, form);
    }

    /** The paths of one card of the user's: gift_cards/:uuid and what follows it. */
    private JsonElement handleCard(String action, JsonObject card, JsonObject user, Map<String, String> query,
                                   Map<String, String> form) {
        String email = user.get("email").getAsString();
        if (action.equals("GET balance")) {
            return answer(card);
        } else if (action.equals("GET history")) {
            return ApiServer.newestFirst(card.getAsJsonArray("history"));
        }
        if (!"owner".equals(userOf(card, email).get("user_state").getAsString())) {
            throw new IllegalArgumentException("Only the card's owner can do that");
        }
        if (action.equals("POST reload")) {
            double amount = payment(form);
            card.addProperty("balance", card.get("balance").getAsDouble() + amount);
            record(card, "Reloaded", "reloaded", amount, "by " + email);
            return answer(card);
        } else if (action.equals("POST share")) {
            checkPasscode(user, form);
            String recipient = member(form.get("email"), email);
            if (userOf(card, recipient) == null) {
                card.getAsJsonArray("users").add(cardUser(recipient, "invited_to_share"));
            }
            record(card, "Shared", "shared", 0, "with " + recipient);
            return ApiServer.messages("The card is shared with " + recipient + ".");
        } else if (action.equals("POST transfer")) {
            checkPasscode(user, form);
            String recipient = member(form.get("email"), email);
            double amount = Double.parseDouble(form.getOrDefault("amount", "0"));
            if (amount <= 0 || amount > card.get("balance").getAsDouble()) {
                throw new IllegalArgumentException("The amount is more than the card's balance");
            }
            card.addProperty("balance", card.get("balance").getAsDouble() - amount);
            record(card, "Transferred", "transferred", -amount, "to " + recipient);
            JsonObject received = newCard(card.get("design_id").getAsString(), recipient, amount);
            received.addProperty("card_background_image", card.get("card_background_image").getAsString());
            record(received, "Transferred", "transferred", amount, "from " + email);
            return ApiServer.messages(String.format("$%.2f was transferred to %s.", amount, recipient));
        } else if (action.equals("DELETE revoke")) {
            Iterator<JsonElement> users = card.getAsJsonArray("users").iterator();
            while (users.hasNext()) {
                JsonObject cardUser = users.next().getAsJsonObject();
                if (cardUser.get("user_card_id").getAsString().equals(query.get("user_card_id"))
                        && !"owner".equals(cardUser.get("user_state").getAsString())) {
                    users.remove();
                    record(card, "Sharing stopped", "revoked", 0, "with " + cardUser.get("email").getAsString());
                }
            }
            return ApiServer.messages("The card is no longer shared.");
        } else if (action.equals("DELETE ")) {
            if (card.get("balance").getAsDouble() >= 0.005) {
                throw new IllegalArgumentException("Only a card with no balance can be deleted");
            }
            cards().remove(card);
            return ApiServer.messages("The card is deleted.");
        }
        throw new ApiServer.Refusal(404, ApiServer.error("No such endpoint: " + action));
    }

    /** With the program's require_passcode_for_gift_card, the member's passcode must be sent; else the answer is 406. */
    private void checkPasscode(JsonObject user, Map<String, String> form) {
        JsonElement required = server.state.getAsJsonObject("card").get("require_passcode_for_gift_card");
        if (required != null && required.getAsBoolean()
                && !(user.has("passcode") && user.get("passcode").getAsString().equals(form.get("passcode")))) {
            throw new ApiServer.Refusal(406, ApiServer.error("The passcode is not right"));
        }
    }

    /** Another member's email, as a member signed up with it. */
    private String member(String recipient, String email) {
        JsonObject other = server.userWith("email", String.valueOf(recipient).trim());
        if (other == null || other.get("email").getAsString().equalsIgnoreCase(email)) {
            throw new IllegalArgumentException("No other member uses " + recipient);
        }
        return other.get("email").getAsString();
    }

    /**
     * The amount the form pays with its gateway token; the token is used up, and the amount is at
     * least the program's least gift-card amount.
     */
    private double payment(Map<String, String> form) {
        if (!ApiServer.listOf(server.state, "payment_tokens").remove(new com.google.gson.JsonPrimitive(
                form.getOrDefault("transaction_token", "")))) {
            throw new IllegalArgumentException("The payment token is not valid");
        }
        double amount = Double.parseDouble(form.getOrDefault("amount", "0"));
        if (amount < server.state.getAsJsonObject("card").get("gift_card_minimum_transaction_amount").getAsDouble()) {
            throw new IllegalArgumentException("The amount is below the least amount");
        }
        return amount;
    }

    /**
     * A physical card nobody has added, by its number and PIN, becomes the member's, and the last
     * of the cards as they are listed: in the order they were got.
     */
    private JsonObject addPhysical(Map<String, String> form, String email) {
        for (JsonElement element : cards()) {
            JsonObject card = element.getAsJsonObject();
            if (card.get("card_number").getAsString().equals(form.get("card_number")) && card.getAsJsonArray("users").size() == 0
                    && card.get("pin").getAsString().equals(form.get("epin"))) {
                card.getAsJsonArray("users").add(cardUser(email, "owner"));
                cards().remove(card);
                cards().add(card);
                record(card, "Card added", "card_added", card.get("balance").getAsDouble(), "by " + email);
                return card;
            }
        }
        throw new IllegalArgumentException("The card number or PIN is not right");
    }

    private String virtualDesign(String designId) {
        for (JsonElement design : server.state.getAsJsonObject("card").getAsJsonArray("card_designs")) {
            if (design.getAsJsonObject().get("design_id").getAsString().equals(designId)
                    && design.getAsJsonObject().get("card_type").getAsString().startsWith("virtual_")) {
                return designId;
            }
        }
        throw new IllegalArgumentException("No such card design");
    }

    /** A new card of the design with the balance, owned by the email. */
    private JsonObject newCard(String designId, String owner, double balance) {
        JsonObject card = new JsonObject();
        card.addProperty("uuid", UUID.randomUUID().toString());
        card.addProperty("card_number", String.format("6%07d%08d", random.nextInt(10000000), random.nextInt(100000000)));
        card.addProperty("design_id", designId);
        card.addProperty("card_background_image", "");
        for (JsonElement design : server.state.getAsJsonObject("card").getAsJsonArray("card_designs")) {
            if (design.getAsJsonObject().get("design_id").getAsString().equals(designId)) {
                card.add("card_background_image", design.getAsJsonObject().get("background_image"));
            }
        }
        card.addProperty("balance", balance);
        card.add("users", new JsonArray());
        card.getAsJsonArray("users").add(cardUser(owner, "owner"));
        card.add("history", new JsonArray());
        cards().add(card);
        return card;
    }

    private JsonObject cardUser(String email, String state) {
        JsonObject cardUser = new JsonObject();
        cardUser.addProperty("user_card_id", ++lastUserCardId + 1000);
        cardUser.addProperty("email", email);
        cardUser.addProperty("user_state", state);
        return cardUser;
    }

    private static JsonObject userOf(JsonObject card, String email) {
        for (JsonElement cardUser : card.getAsJsonArray("users")) {
            if (cardUser.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return cardUser.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject cardOf(String uuid, String email) {
        for (JsonElement card : cards()) {
            if (card.getAsJsonObject().get("uuid").getAsString().equals(uuid) && userOf(card.getAsJsonObject(), email) != null) {
                return card.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("No such gift card");
    }

    private static void record(JsonObject card, String event, String type, double amount, String description) {
        JsonObject change = new JsonObject();
        change.addProperty("event", event);
        change.addProperty("event_type", type);
        change.addProperty("amount", String.format("$%.2f", amount));
        change.addProperty("balance", String.format("$%.2f", card.get("balance").getAsDouble()));
        change.addProperty("description", description);
        change.addProperty("created_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        card.getAsJsonArray("history").add(change);
    }

    /** The card as the app reads it: its balance as of now, and its users with their names. */
    private JsonObject answer(JsonObject card) {
        JsonObject answer = new JsonObject();
        for (String field : new String[]{"uuid", "card_number", "card_background_image"}) {
            answer.add(field, card.get(field));
        }
        answer.add("last_fetched_amount", card.get("balance"));
        answer.addProperty("last_fetched_at", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        JsonArray users = new JsonArray();
        for (JsonElement element : card.getAsJsonArray("users")) {
            JsonObject cardUser = element.getAsJsonObject().deepCopy();
            JsonObject member = server.userWith("email", cardUser.get("email").getAsString());
            if (member != null) {
                cardUser.add("first_name", member.get("first_name"));
                cardUser.add("last_name", member.get("last_name"));
            }
            users.add(cardUser);
        }
        answer.add("users", users);
        return answer;
    }
}
