package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galberia.application.GalberiaApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gift cards: the member's cards and passcode, buying, adding, giving, reloading, sharing,
 * transferring, and a card's history, security, terms and deletion, from the program's start
 * against the API stand-in and its payment gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftCardTest extends StandInTest {

    private JsonObject member;

    @Before
    public void setUp() {
        member = signedInMember();
        addCard("card-a", 25, member);
        addCard("card-b", 7.5, member);
    }

    /** A card of the stand-in's, owned by the member. */
    private JsonObject addCard(String uuid, double balance, JsonObject owner) {
        JsonObject card = new JsonObject();
        card.addProperty("uuid", uuid);
        card.addProperty("card_number", "600649100000" + (1000 + server.state.getAsJsonArray("gift_cards").size()));
        card.addProperty("design_id", "11");
        card.addProperty("card_background_image", "");
        card.addProperty("balance", balance);
        JsonArray users = new JsonArray();
        JsonObject cardUser = new JsonObject();
        cardUser.addProperty("user_card_id", uuid.hashCode());
        cardUser.add("email", owner.get("email"));
        cardUser.addProperty("user_state", "owner");
        users.add(cardUser);
        card.add("users", users);
        card.add("history", new JsonArray());
        server.state.getAsJsonArray("gift_cards").add(card);
        return card;
    }

    /** Starts the program from the gift cards' deep link: the splash, home, then My Cards. */
    private Activity openMyCards() {
        Intent home = startProgram(new Intent(app.getString(R.string.INTENT_SPLASH_SCREEN))
                .putExtra(app.getString(R.string.str_from_deep_linking), true)
                .putExtra(app.getString(R.string.link_str), app.getString(R.string.gift_cards)));
        Intent myCards = Screens.nextStarted(Screens.open(app, home));
        assertEquals(app.getString(R.string.INTENT_MY_CARDS), myCards.getAction());
        return Screens.open(app, myCards);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Types the passcode on the keypad screen the caller opened and presses its done key; the
     * keypad's answer goes back to the caller once it closes.
     */
    private void enterPasscode(Activity caller, String passcode) {
        Intent toKeypad = Screens.nextStarted(caller);
        assertEquals(CustomPasscodeActivity.class.getName(), toKeypad.getComponent().getClassName());
        Activity keypad = Robolectric.buildActivity(CustomPasscodeActivity.class, toKeypad).setup().get();
        ((EditText) keypad.findViewById(R.id.editTextPasscode)).setText(passcode);
        RecyclerView keys = keypad.findViewById(R.id.grid_numeric);
        keys.measure(0, 0);
        keys.layout(0, 0, 900, 1600);
        keys.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.llPasscodeSubmit).performClick();
        Screens.waitFor(() -> keypad.isFinishing() ? true : null);
        shadowOf(caller).receiveResult(toKeypad, shadowOf(keypad).getResultCode(), shadowOf(keypad).getResultIntent());
    }

    @Test
    public void myCardsShowsTheMembersCardsAfterTheFirstUseSetsAPasscode() {
        Activity myCards = openMyCards();
        enterPasscode(myCards, "246810");
        assertEquals("246810", member.get("passcode").getAsString());

        Gallery gallery = myCards.findViewById(R.id.HomeScreen_gv_CardParent);
        Screens.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2 ? true : null);
        assertEquals("$25", text(myCards, R.id.txtCardBalance));
        gallery.setSelection(1);
        Screens.waitFor(() -> text(myCards, R.id.txtCardBalance).equals("$7.50") ? true : null);
        assertEquals("$7.50", text(myCards, R.id.txtCardBalance));
    }

    /** The member's passcode is set, at the stand-in and on the phone. */
    private void passcodeSet() {
        member.addProperty("passcode", "246810");
        member.addProperty("passcode_configured", true);
        GalberiaApplication.getInstance().getCurrentUser().setIsPasscodeConfigured(true);
        GalberiaApplication.getInstance().saveCurrentUser(GalberiaApplication.getInstance().getCurrentUser(), true);
    }

    /** My Cards once the member's cards are in, the given one selected. */
    private Activity myCardsWith(int selected) {
        passcodeSet();
        Activity myCards = openMyCards();
        Gallery gallery = myCards.findViewById(R.id.HomeScreen_gv_CardParent);
        Screens.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() > selected ? true : null);
        gallery.setSelection(selected);
        shadowOf(getMainLooper()).idle();
        return myCards;
    }

    /** Clicks the visible view that shows the text and opens the screen the app asks for. */
    private Activity openByClick(Activity screen, String text) {
        for (View view : Screens.visibleViews(screen.getWindow().getDecorView())) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return Screens.open(app, Screens.nextStarted(screen));
            }
        }
        throw new AssertionError("No " + text + " on " + screen);
    }

    /** Opens the row of the manage screen's list that has the heading. */
    private Activity openRow(Activity manage, String heading) {
        ListView list = manage.findViewById(R.id.list_Manage_Card);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (heading.equals(((TextView) row.findViewById(R.id.view_text_item_heading)).getText().toString())) {
                row.performClick();
                return Screens.open(app, Screens.nextStarted(manage));
            }
        }
        throw new AssertionError("No row " + heading);
    }

    /** Runs the action, then waits for the message dialog it leads to (not a progress dialog). */
    private static Dialog dialogAfter(Runnable action) {
        ShadowDialog.reset();
        action.run();
        return Screens.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && !(latest instanceof ProgressDialog)
                    && latest.findViewById(android.R.id.message) != null ? latest : null;
        });
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static Dialog pressYes(Dialog dialog) {
        return dialogAfter(() -> dialog.findViewById(android.R.id.button1).performClick());
    }

    /**
     * Types the credit card into the payment screen, buys and confirms; the answer's dialog comes
     * back.
     */
    private static Dialog pay(Activity payment, String cardNumber, String amount) {
        ((EditText) payment.findViewById(R.id.cc_card)).setText(cardNumber);
        ((EditText) payment.findViewById(R.id.et_ExpDate)).setText("12/30");
        ((EditText) payment.findViewById(R.id.et_CVV)).setText("123");
        ((EditText) payment.findViewById(R.id.et_Amount)).setText(amount);
        Dialog answer = dialogAfter(() -> payment.findViewById(R.id.btn_Buy).performClick());
        return answer.findViewById(android.R.id.button2) != null && answer.findViewById(android.R.id.button2).getVisibility() == View.VISIBLE
                ? pressYes(answer) : answer;
    }

    /** The stand-in's cards of the email. */
    private JsonArray cardsOf(String email) {
        JsonArray cards = new JsonArray();
        for (JsonElement card : server.state.getAsJsonArray("gift_cards")) {
            for (JsonElement cardUser : card.getAsJsonObject().getAsJsonArray("users")) {
                if (email.equals(cardUser.getAsJsonObject().get("email").getAsString())) {
                    cards.add(card);
                }
            }
        }
        return cards;
    }

    @Test
    public void buyingPaysWithTheGatewaysTokenAndTheNewCardIsTheMembers() {
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.btn_Proceed).performClick();
        Activity payment = Screens.open(app, Screens.nextStarted(addCard));

        Dialog bought = pay(payment, "4111111111111111", "30");
        assertEquals(app.getString(R.string.str_giftcard_success_virtual_card, "30"), message(bought));
        assertEquals(3, cardsOf("ann@example.com").size());
        JsonObject card = cardsOf("ann@example.com").get(2).getAsJsonObject();
        assertEquals(30, card.get("balance").getAsDouble(), 0);
        assertEquals("11", card.get("design_id").getAsString());
        assertEquals(0, server.state.getAsJsonArray("payment_tokens").size());
    }

    @Test
    public void aCardNumberThatFailsTheCheckIsRefusedOnTheForm() {
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.btn_Proceed).performClick();
        Activity payment = Screens.open(app, Screens.nextStarted(addCard));

        assertEquals(app.getString(R.string.str_Invalid_Card_Number), message(pay(payment, "4111111111111112", "30")));
        assertEquals(app.getString(R.string.CreditCardNumberHelp), ((EditText) payment.findViewById(R.id.cc_card)).getError().toString());
        assertEquals(2, cardsOf("ann@example.com").size());
        assertFalse(server.state.has("payment_tokens"));
    }

    @Test
    public void aPhysicalCardIsAddedByNumberAndPinAndAWrongPinShowsTheStandInsError() {
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.llPhysicalCard).performClick();
        ((EditText) addCard.findViewById(R.id.et_GiftCardNumber)).setText("6006491000000017");
        ((EditText) addCard.findViewById(R.id.et_PIN)).setText("1111");
        assertEquals("The card number or PIN is not right",
                message(dialogAfter(() -> addCard.findViewById(R.id.btn_Proceed).performClick())));
        assertEquals(2, cardsOf("ann@example.com").size());

        ((EditText) addCard.findViewById(R.id.et_PIN)).setText("4321");
        Dialog added = dialogAfter(() -> addCard.findViewById(R.id.btn_Proceed).performClick());
        assertEquals(app.getString(R.string.str_giftcard_success_physical_card), message(added));
        assertEquals("physical-1", cardsOf("ann@example.com").get(0).getAsJsonObject().get("uuid").getAsString());
        added.findViewById(android.R.id.button1).performClick();
        assertEquals(app.getString(R.string.INTENT_MY_CARDS), Screens.nextStarted(addCard).getAction());
    }

    @Test
    public void aCardIsGivenToAnEmailAndAReloadAddsToTheBalance() {
        Activity myCards = myCardsWith(0);
        Activity gift = openByClick(myCards, app.getString(R.string.str_gift_a_card));
        ((EditText) gift.findViewById(R.id.et_Email)).setText("bob@example.com");
        gift.findViewById(R.id.btn_Proceed).performClick();
        Dialog given = pay(Screens.open(app, Screens.nextStarted(gift)), "5555555555554444", "20");
        assertEquals("Your gift card was sent to bob@example.com.", message(given));
        assertEquals(20, cardsOf("bob@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);

        myCards.findViewById(R.id.btn_Reload).performClick();
        Activity reload = Screens.open(app, Screens.nextStarted(myCards));
        reload.findViewById(R.id.btn_Reload).performClick();
        Activity payment = Screens.open(app, Screens.nextStarted(reload));
        Dialog reloaded = pay(payment, "4111111111111111", "10");
        assertEquals(app.getString(R.string.str_giftcard_reload_body, "10", "35"), message(reloaded));
        assertEquals(35, cardsOf("ann@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);

        reloaded.findViewById(android.R.id.button1).performClick();
        Activity listAgain = Screens.open(app, Screens.nextStarted(payment));
        Screens.waitFor(() -> text(listAgain, R.id.txtCardBalance).equals("$35") ? true : null);
        assertEquals("$35", text(listAgain, R.id.txtCardBalance));
    }
}
