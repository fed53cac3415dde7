package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import static org.junit.Assert.assertEquals;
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
}
