package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galberia.application.GalberiaApplication;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.privaVel.giftcard.CustomMyCardActivity;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

    /** Starts the program from the gift cards' deep link: the splash, home, then the My Cards it asks for. */
    private Intent toMyCards() {
        Intent myCards = Screens.nextStarted(startAtHome(new Intent(app.getString(R.string.INTENT_SPLASH_SCREEN))
                .putExtra(app.getString(R.string.str_from_deep_linking), true)
                .putExtra(app.getString(R.string.link_str), app.getString(R.string.gift_cards))));
        assertEquals(app.getString(R.string.INTENT_MY_CARDS), myCards.getAction());
        return myCards;
    }

    private Activity openMyCards() {
        return Screens.open(app, toMyCards());
    }

    /**
     * Types the passcode on the keypad screen the caller opened and presses its done key; the
     * keypad's answer goes back to the caller once it closes.
     */
    private void enterPasscode(Activity caller, String passcode) {
        Intent toKeypad = Screens.nextStarted(caller);
        assertEquals(CustomPasscodeActivity.class.getName(), toKeypad.getComponent().getClassName());
        Activity keypad = Robolectric.buildActivity(CustomPasscodeActivity.class, toKeypad).setup().get();
        Screens.type(keypad, R.id.editTextPasscode, passcode);
        RecyclerView keys = keypad.findViewById(R.id.grid_numeric);
        keys.measure(0, 0);
        keys.layout(0, 0, 900, 1600);
        keys.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.llPasscodeSubmit).performClick();
        Screens.waitFor(() -> keypad.isFinishing() ? true : null);
        Screens.returnResult(caller, toKeypad, keypad);
    }

    @Test
    public void myCardsShowsTheMembersCardsAfterTheFirstUseSetsAPasscode() {
        Activity myCards = openMyCards();
        enterPasscode(myCards, "246810");
        assertEquals("246810", member.get("passcode").getAsString());

        Gallery gallery = myCards.findViewById(R.id.HomeScreen_gv_CardParent);
        Screens.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 2 ? true : null);
        assertEquals("$25", Screens.text(myCards, R.id.txtCardBalance));
        gallery.setSelection(1);
        Screens.waitFor(() -> Screens.text(myCards, R.id.txtCardBalance).equals("$7.50") ? true : null);
        assertEquals("$7.50", Screens.text(myCards, R.id.txtCardBalance));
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
        Screens.clickText(screen, text);
        return Screens.open(app, Screens.nextStarted(screen));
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

    private static Dialog pressYes(Dialog dialog) {
        return Screens.dialogAfter(() -> dialog.findViewById(android.R.id.button1).performClick());
    }

    /** Runs the action and says yes to the confirmation it asks for; the passcode keypad follows, no dialog. */
    private static void confirmForKeypad(Runnable action) {
        Screens.dialogAfter(action).findViewById(android.R.id.button1).performClick();
    }

    /**
     * Types the credit card into the payment screen, buys and confirms; the answer's dialog comes
     * back.
     */
    private static Dialog pay(Activity payment, String cardNumber, String amount) {
        Screens.type(payment, R.id.cc_card, cardNumber);
        Screens.type(payment, R.id.et_ExpDate, "12/30");
        Screens.type(payment, R.id.et_CVV, "123");
        Screens.type(payment, R.id.et_Amount, amount);
        Dialog answer = Screens.dialogAfterClick(payment, R.id.btn_Buy);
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

    /** OK on the success message opens My Cards, which selects the new card, the third. */
    private void myCardsSelectsTheNewCard(Activity screen, Dialog success, String balance) {
        success.findViewById(android.R.id.button1).performClick();
        Activity myCards = Screens.open(app, Screens.nextStarted(screen));
        Gallery gallery = myCards.findViewById(R.id.HomeScreen_gv_CardParent);
        Screens.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3 ? true : null);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, gallery.getSelectedItemPosition());
        assertEquals(balance, Screens.text(myCards, R.id.txtCardBalance));
    }

    @Test
    public void buyingPaysWithTheGatewaysTokenAndTheNewCardIsTheMembers() {
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.btn_Proceed).performClick();
        Activity payment = Screens.open(app, Screens.nextStarted(addCard));

        Dialog bought = pay(payment, "4111111111111111", "30");
        assertEquals(app.getString(R.string.str_giftcard_success_virtual_card, "30"), Screens.message(bought));
        assertEquals(3, cardsOf("ann@example.com").size());
        JsonObject card = cardsOf("ann@example.com").get(2).getAsJsonObject();
        assertEquals(30, card.get("balance").getAsDouble(), 0);
        assertEquals("11", card.get("design_id").getAsString());
        assertEquals(0, server.state.getAsJsonArray("payment_tokens").size());
        myCardsSelectsTheNewCard(payment, bought, "$30");
    }

    @Test
    public void aCardNumberThatFailsTheCheckIsRefusedOnTheForm() {
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.btn_Proceed).performClick();
        Activity payment = Screens.open(app, Screens.nextStarted(addCard));

        assertEquals(app.getString(R.string.str_Invalid_Card_Number), Screens.message(pay(payment, "4111111111111112", "30")));
        assertEquals(app.getString(R.string.CreditCardNumberHelp), ((EditText) payment.findViewById(R.id.cc_card)).getError().toString());
        assertEquals(2, cardsOf("ann@example.com").size());
        assertFalse(server.state.has("payment_tokens"));
    }

    @Test
    public void aPhysicalCardIsAddedByNumberAndPinAndAWrongPinShowsTheStandInsError() {
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.llPhysicalCard).performClick();
        Screens.type(addCard, R.id.et_GiftCardNumber, "6006491000000017");
        Screens.type(addCard, R.id.et_PIN, "1111");
        assertEquals("The card number or PIN is not right",
                Screens.message(Screens.dialogAfterClick(addCard, R.id.btn_Proceed)));
        assertEquals(2, cardsOf("ann@example.com").size());

        Screens.type(addCard, R.id.et_PIN, "4321");
        Dialog added = Screens.dialogAfterClick(addCard, R.id.btn_Proceed);
        assertEquals(app.getString(R.string.str_giftcard_success_physical_card), Screens.message(added));
        assertEquals("physical-1", cardsOf("ann@example.com").get(2).getAsJsonObject().get("uuid").getAsString());
        myCardsSelectsTheNewCard(addCard, added, "$20");
    }

    @Test
    public void withNoPhysicalDesignThePhysicalTabLeavesBuyingTheShownDesign() {
        server.state.getAsJsonObject("card").getAsJsonArray("card_designs").remove(2);
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.llPhysicalCard).performClick();
        assertEquals(app.getString(R.string.str_no_card_available), ShadowToast.getTextOfLatestToast());

        addCard.findViewById(R.id.btn_Proceed).performClick();
        assertEquals("11", Screens.nextStarted(addCard).getStringExtra("DESIGN_ID"));
    }

    @Test
    public void aCardIsGivenToAnEmailAndAReloadAddsToTheBalance() {
        cardsOf("ann@example.com").get(0).getAsJsonObject().addProperty("balance", 12.4);
        Activity myCards = myCardsWith(0);
        Activity gift = openByClick(myCards, app.getString(R.string.str_gift_a_card));
        Screens.type(gift, R.id.et_Email, "bob@example.com");
        gift.findViewById(R.id.btn_Proceed).performClick();
        Dialog given = pay(Screens.open(app, Screens.nextStarted(gift)), "5555555555554444", "20");
        assertEquals("Your gift card was sent to bob@example.com.", Screens.message(given));
        assertEquals(20, cardsOf("bob@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);

        myCards.findViewById(R.id.btn_Reload).performClick();
        Activity reload = Screens.open(app, Screens.nextStarted(myCards));
        reload.findViewById(R.id.btn_Reload).performClick();
        Activity payment = Screens.open(app, Screens.nextStarted(reload));
        Dialog reloaded = pay(payment, "4111111111111111", "20");
        assertEquals(app.getString(R.string.str_giftcard_reload_body, "20", "32.40"), Screens.message(reloaded));
        assertEquals(32.4, cardsOf("ann@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0.001);

        reloaded.findViewById(android.R.id.button1).performClick();
        Activity listAgain = Screens.open(app, Screens.nextStarted(payment));
        Screens.waitFor(() -> Screens.text(listAgain, R.id.txtCardBalance).equals("$32.40") ? true : null);
        assertEquals("$32.40", Screens.text(listAgain, R.id.txtCardBalance));
    }

    @Test
    public void aRefreshThatFailsStopsTheSpinner() {
        Activity myCards = myCardsWith(0);
        server.state.getAsJsonArray("gift_cards").remove(cardsOf("ann@example.com").get(0));
        SwipeRefreshLayout refresh = myCards.findViewById(R.id.MyCardsScreen_SV_pull_refresh);
        assertEquals("No such gift card", Screens.message(Screens.dialogAfter(() -> Screens.pullToRefresh(refresh))));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void myCardsOnceLeftNoLongerListensForReceivedCards() {
        passcodeSet();
        ActivityController<CustomMyCardActivity> myCards = Robolectric.buildActivity(CustomMyCardActivity.class,
                toMyCards().setClassName(app, CustomMyCardActivity.class.getName())).setup();
        Intent received = new Intent(app.getString(R.string.INTENT_GIFT_CARD_RECEIVED));
        assertTrue(shadowOf(app).hasReceiverForIntent(received));

        myCards.pause().stop().destroy();
        assertFalse(shadowOf(app).hasReceiverForIntent(received));
    }

    /** Another member of the stand-in's, to share and transfer to. */
    private void otherMember() {
        JsonObject other = new JsonObject();
        other.addProperty("id", "8");
        other.addProperty("email", "bob@example.com");
        other.addProperty("first_name", "Bob");
        other.addProperty("last_name", "Ray");
        server.state.getAsJsonArray("users").add(other);
    }

    /** The manage screen of the selected card, from My Cards. */
    private Activity manage(Activity myCards) {
        myCards.findViewById(R.id.btn_Manage).performClick();
        return Screens.open(app, Screens.nextStarted(myCards));
    }

    @Test
    public void sharingWithThePasscodeGivesAnotherMemberTheCardUntilTheOwnerStopsIt() {
        otherMember();
        Activity share = openRow(manage(myCardsWith(0)), "Share");
        Screens.type(share, R.id.et_Email, "bob@example.com");
        confirmForKeypad(() -> Screens.clickText(share, app.getString(R.string.str_share)));
        Dialog shared = Screens.dialogAfter(() -> enterPasscode(share, "246810"));

        assertEquals("The card is shared with bob@example.com.", Screens.message(shared));
        assertEquals("card-a", cardsOf("bob@example.com").get(0).getAsJsonObject().get("uuid").getAsString());

        shared.findViewById(android.R.id.button1).performClick();
        Activity myCards = Screens.open(app, Screens.nextStarted(share));
        ListView users = myCards.findViewById(R.id.lst_users);
        Screens.waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2 ? true : null);
        View bob = users.getAdapter().getView(1, null, users);
        assertEquals("Bob Ray", ((TextView) bob.findViewById(R.id.txtEmail)).getText().toString());
        Dialog stopped = pressYes(Screens.dialogAfter(() -> bob.findViewById(R.id.btnDelete).performClick()));
        assertEquals("The card is no longer shared.", Screens.message(stopped));
        assertEquals(0, cardsOf("bob@example.com").size());
    }

    @Test
    public void transferringPartOfTheBalanceWithThePasscodeMovesIt() {
        otherMember();
        Activity transfer = openRow(manage(myCardsWith(0)), "Transfer");
        Screens.type(transfer, R.id.et_Email, "bob@example.com");
        confirmForKeypad(() -> Screens.clickText(transfer, app.getString(R.string.str_transfer)));
        Dialog transferred = Screens.dialogAfter(() -> enterPasscode(transfer, "246810"));

        assertEquals("$10.00 was transferred to bob@example.com.", Screens.message(transferred));
        assertEquals(15, cardsOf("ann@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);
        assertEquals(10, cardsOf("bob@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);
    }

    @Test
    public void anOtherAmountPickedOnACardOfFortyIsTheOneTransferred() {
        otherMember();
        cardsOf("ann@example.com").get(0).getAsJsonObject().addProperty("balance", 40);
        Activity transfer = openRow(manage(myCardsWith(0)), "Transfer");
        Screens.type(transfer, R.id.et_Email, "bob@example.com");
        transfer.findViewById(R.id.llAmt5).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(24);
        confirmForKeypad(() -> Screens.clickText(transfer, app.getString(R.string.str_transfer)));
        Dialog transferred = Screens.dialogAfter(() -> enterPasscode(transfer, "246810"));

        assertEquals("$25.00 was transferred to bob@example.com.", Screens.message(transferred));
        assertEquals(15, cardsOf("ann@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);
    }

    @Test
    public void aTransferAboveTheBalanceOrWithAWrongPasscodeIsRefused() {
        otherMember();
        Activity transfer = openRow(manage(myCardsWith(0)), "Transfer");
        Screens.type(transfer, R.id.et_Email, "bob@example.com");
        cardsOf("ann@example.com").get(0).getAsJsonObject().addProperty("balance", 5);
        confirmForKeypad(() -> Screens.clickText(transfer, app.getString(R.string.str_transfer)));
        Dialog refused = Screens.dialogAfter(() -> enterPasscode(transfer, "246810"));
        assertEquals("The amount is more than the card's balance", Screens.message(refused));

        cardsOf("ann@example.com").get(0).getAsJsonObject().addProperty("balance", 25);
        confirmForKeypad(() -> Screens.clickText(transfer, app.getString(R.string.str_transfer)));
        enterPasscode(transfer, "135790");
        assertEquals(CustomPasscodeActivity.class.getName(), Screens.nextStarted(transfer).getComponent().getClassName());
        assertEquals(0, cardsOf("bob@example.com").size());
        assertEquals(25, cardsOf("ann@example.com").get(0).getAsJsonObject().get("balance").getAsDouble(), 0);
    }

    @Test
    public void historyListsTheChangesSecurityResetsThePasscodeAndTermsShowTheCardsTerms() {
        server.state.getAsJsonObject("card").addProperty("misc1", "{\"gift_card_disclaimer\":\"Gift cards never expire.\"}");
        Activity myCards = myCardsWith(0);
        Activity buying = openByClick(myCards, app.getString(R.string.str_add_card));
        buying.findViewById(R.id.btn_Proceed).performClick();
        pay(Screens.open(app, Screens.nextStarted(buying)), "4111111111111111", "30");
        String bought = cardsOf("ann@example.com").get(2).getAsJsonObject().get("uuid").getAsString();

        Activity history = Screens.open(app, new Intent(app.getString(R.string.INTENT_CARD_HISTORY)).putExtra("Uuid", bought));
        ListView changes = history.findViewById(R.id.list_History);
        Screens.waitFor(() -> changes.getAdapter() != null ? true : null);
        View purchase = changes.getAdapter().getView(0, null, changes);
        assertEquals(1, changes.getAdapter().getCount());
        assertEquals("Purchased", ((TextView) purchase.findViewById(R.id.view_text_item_state)).getText().toString());
        assertEquals("$30.00", ((TextView) purchase.findViewById(R.id.view_text_item_amount)).getText().toString());

        Activity manage = manage(myCards);
        Activity security = openRow(manage, "Security");
        Dialog reset = Screens.dialogAfterClick(security, R.id.btn_Proceed);
        assertEquals("We emailed you a new passcode.", Screens.message(reset));
        JsonObject mail = server.state.getAsJsonArray("passcode_emails").get(0).getAsJsonObject();
        assertEquals("ann@example.com", mail.get("email").getAsString());
        assertEquals(mail.get("passcode").getAsString(), member.get("passcode").getAsString());

        assertEquals("Gift cards never expire.", Screens.text(openRow(manage, "Terms"), R.id.txtTOS));
    }

    @Test
    public void deleteRemovesACardWithNoBalanceAndMyCardsReloads() {
        addCard("card-c", 0, member);
        Activity myCards = myCardsWith(2);
        Activity manage = manage(myCards);
        ListView rows = manage.findViewById(R.id.list_Manage_Card);
        View delete = rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows);
        assertEquals(app.getString(R.string.str_remove_giftcard), ((TextView) delete.findViewById(R.id.view_text_item_heading)).getText().toString());
        Screens.dialogAfter(delete::performClick).findViewById(android.R.id.button1).performClick();
        Screens.waitFor(() -> manage.isFinishing() ? true : null);

        assertEquals(2, cardsOf("ann@example.com").size());
        Gallery gallery = myCards.findViewById(R.id.HomeScreen_gv_CardParent);
        Screens.waitFor(() -> gallery.getAdapter().getCount() == 2 ? true : null);
        assertEquals(2, gallery.getAdapter().getCount());
    }

    @Test
    public void scanningACardAsksForTheCameraThenCardIoFillsTheForm() {
        Activity addCard = openByClick(myCardsWith(0), app.getString(R.string.str_add_card));
        addCard.findViewById(R.id.btn_Proceed).performClick();
        Activity payment = Screens.open(app, Screens.nextStarted(addCard));
        payment.findViewById(R.id.btn_scan_card).performClick();
        assertEquals(124, shadowOf(payment).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        payment.onRequestPermissionsResult(124, new String[]{android.Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent toScanner = shadowOf(payment).getNextStartedActivity();
        assertEquals(CardIOActivity.class.getName(), toScanner.getComponent().getClassName());
        shadowOf(payment).receiveResult(toScanner, Activity.RESULT_OK, new Intent()
                .putExtra("io.card.payment.scanResult", new CreditCard("4111111111111111", 12, 2030, "123", null, null)));

        assertEquals("4111 1111 1111 1111", Screens.text(payment, R.id.cc_card));
        assertEquals("12/30", Screens.text(payment, R.id.et_ExpDate));
        assertEquals("123", Screens.text(payment, R.id.et_CVV));
    }
}
