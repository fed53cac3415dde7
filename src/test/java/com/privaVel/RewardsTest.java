package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galberia.models.UserReward;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rewards jobs: choosing a reward or offer, the offer's details, redeeming, the redemption
 * code and its cancel, and the account history, from the home screen against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardsTest extends StandInTest {

    private static final Instant OFFER_END = Instant.now().plus(5, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS);

    /** The signed-in member with 130 points from two check-ins and one unread offer, ending in five days. */
    private JsonObject memberWithPointsAndOffer() {
        JsonObject member = signedInMember();
        JsonArray checkins = new JsonArray();
        checkins.add(checkin(1, 60, "2026-12-01T10:00:00Z"));
        checkins.add(checkin(2, 70, "2026-12-02T10:00:00Z"));
        member.add("checkins", checkins);
        JsonObject offer = new JsonObject();
        offer.addProperty("id", "31");
        offer.addProperty("name", "Half-price Latte");
        offer.addProperty("description", "Any size, this week only.");
        offer.addProperty("campaign_type", "offer");
        offer.addProperty("end_date_tz", OFFER_END.toString());
        JsonArray rewards = new JsonArray();
        rewards.add(offer);
        member.add("rewards", rewards);
        return member;
    }

    private static JsonObject checkin(int id, int points, String createdAt) {
        JsonObject checkin = new JsonObject();
        checkin.addProperty("id", id);
        checkin.addProperty("points", points);
        checkin.addProperty("location_id", 101);
        checkin.addProperty("created_at", createdAt);
        return checkin;
    }

    /** From the launcher to home, where the balance loads; then home's Redeem opens the chooser. */
    private RedeemptionChooserActivity openChooser() {
        Intent homeIntent = startProgram(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        CustomHomeActivity home = Screens.open(app, homeIntent);
        Screens.waitFor(() -> ((TextView) home.findViewById(R.id.tv_points_earned)).getText().toString().startsWith("30/") ? true : null);
        home.findViewById(R.id.HomeScreen_B_GalberiaRedeem).performClick();
        Intent chooser = Screens.nextStarted(home);
        return Robolectric.buildActivity(RedeemptionChooserActivity.class, chooser).setup().get();
    }

    private static List<String> textsWhenShown(Activity screen, String text) {
        return Screens.waitFor(() -> {
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            List<String> texts = Screens.visibleTexts(root);
            return texts.contains(text) ? texts : null;
        });
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theChooserShowsTheRewardsThePointsPayForAndTheOfferWithItsExpiry() {
        memberWithPointsAndOffer();
        RedeemptionChooserActivity chooser = openChooser();

        List<String> texts = textsWhenShown(chooser, "Half-price Latte");
        assertTrue(texts.toString(), texts.contains("Free Coffee"));
        assertTrue(texts.toString(), !texts.contains("Free Pastry"));
        String expiry = app.getString(R.string.str_offer_expires,
                new SimpleDateFormat(app.getString(R.string.date_NewsAndoffersExpiryTimeFormat)).format(Date.from(OFFER_END)));
        assertTrue(texts.toString(), texts.contains(expiry));
    }

    @Test
    public void openingTheOfferMarksItReadAndRedeemAsksForTheRedemption() {
        JsonObject member = memberWithPointsAndOffer();
        RedeemptionChooserActivity chooser = openChooser();
        textsWhenShown(chooser, "Half-price Latte");
        androidx.recyclerview.widget.RecyclerView offers = chooser.findViewById(R.id.design_bottom_sheet);
        offers.getChildAt(0).performClick();
        Intent detail = Screens.nextStarted(chooser);
        assertEquals(app.getString(R.string.INTENT_NEWSOFFERS_DETAIL), detail.getAction());

        Activity offer = Screens.open(app, detail);
        textsWhenShown(offer, "Half-price Latte");
        JsonObject stored = member.getAsJsonArray("rewards").get(0).getAsJsonObject();
        assertEquals("read_via_app", Screens.waitFor(() -> stored.has("read_via") ? stored.get("read_via").getAsString() : null));

        offer.findViewById(R.id.newsdetailv2_btnRedeem).performClick();
        confirm();
        Intent redeem = Screens.nextStarted(offer);
        assertEquals(app.getString(R.string.INTENT_REDEEM_ANIMATION), redeem.getAction());
        assertEquals(31, ((UserReward) redeem.getSerializableExtra(app.getString(R.string.str_extra_serializable_reward))).getId());
    }
}
