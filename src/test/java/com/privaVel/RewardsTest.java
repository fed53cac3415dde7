package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galberia.models.UserReward;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import react.ReactNativeBridge;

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
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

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
        JsonObject member = memberWithPoints();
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

    /** A redemption of the member's, of Free Coffee for 100 points, as the stand-in stores one. */
    private static JsonObject redemption(JsonObject member, String createdAt) {
        JsonObject redemption = new JsonObject();
        redemption.addProperty("id", "1001");
        redemption.addProperty("tracking_code", "K7Q2XZ");
        redemption.addProperty("redeemed_reward_name", "Free Coffee");
        redemption.addProperty("points", 100);
        redemption.addProperty("created_at", createdAt);
        redemption.addProperty("expiring_on", Instant.now().plus(15, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString());
        JsonArray redemptions = new JsonArray();
        redemptions.add(redemption);
        member.add("redemptions", redemptions);
        return redemption;
    }

    /** From the launcher to home, once home shows the balance that starts with the given points. */
    private CustomHomeActivity openHome(String points) {
        CustomHomeActivity home = startAtHome();
        Screens.pointsShown(home, points);
        return home;
    }

    /** From the launcher to home, where the balance loads; then home's Redeem opens the chooser. */
    private RedeemptionChooserActivity openChooser() {
        CustomHomeActivity home = openHome("30");
        home.findViewById(R.id.HomeScreen_B_GalberiaRedeem).performClick();
        Intent chooser = Screens.nextStarted(home);
        return Robolectric.buildActivity(RedeemptionChooserActivity.class, chooser).setup().get();
    }

    private static List<String> textsWhenShown(Activity screen, String text) {
        List<String> shown = Screens.waitFor(() -> {
            View root = screen.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, 1080, root.getMeasuredHeight());
            List<String> texts = Screens.visibleTexts(root);
            return texts.contains(text) ? texts : null;
        });
        assertTrue(text + " is not shown", shown != null);
        return shown;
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

        JsonObject shown = codeAfterRedeem(redeem);
        JsonObject made = member.getAsJsonArray("redemptions").get(0).getAsJsonObject();
        assertEquals(made.get("tracking_code").getAsString(), shown.get("tracking_code").getAsString());
        assertEquals("Half-price Latte", made.get("redeemed_reward_name").getAsString());
    }

    /** The redeem screen the intent opens redeems at the stand-in; the code screen it opens then shows this redemption. */
    private JsonObject codeAfterRedeem(Intent redeem) {
        Activity redeeming = Screens.open(app, redeem);
        Intent codeIntent = Screens.nextStarted(redeeming);
        assertEquals(app.getString(R.string.INTENT_REDEEM_POST_ANIMATION), codeIntent.getAction());
        Activity code = Screens.open(app, codeIntent);
        ReactRootView scene = code.findViewById(R.id.react_root_view);
        return JsonParser.parseString(scene.getAppProperties().getStringArray("redeemInfo")[0]).getAsJsonObject();
    }

    /** The chooser's reward card, selected, and its redeem confirmed: the redeem screen's intent. */
    private Intent redeemTheRewardCard(RedeemptionChooserActivity chooser) {
        textsWhenShown(chooser, "Free Coffee");
        ListView card = chooser.findViewById(R.id.listview_Redeemable);
        card.getChildAt(0).performClick();
        textsWhenShown(chooser, "Free Coffee");
        card.getChildAt(0).findViewById(R.id.btnRedeem).performClick();
        confirm();
        return Screens.nextStarted(chooser);
    }

    @Test
    public void redeemingARewardSpendsThePointsAndShowsItsCode() {
        JsonObject member = memberWithPointsAndOffer();
        Intent redeem = redeemTheRewardCard(openChooser());
        assertEquals(app.getString(R.string.INTENT_REDEEM_ANIMATION), redeem.getAction());

        JsonObject shown = codeAfterRedeem(redeem);
        JsonObject made = member.getAsJsonArray("redemptions").get(0).getAsJsonObject();
        assertEquals(made.get("tracking_code").getAsString(), shown.get("tracking_code").getAsString());
        assertEquals(100, made.get("points").getAsInt());

        CustomHomeActivity home = openHome("30");
        assertEquals(30.0, MyApplication.getInstance().getBalanceDetails().getBankedRewards(), 0);
        assertTrue(Screens.waitFor(() -> home.findViewById(R.id.lblRewardsAvailable).getVisibility() == View.GONE ? true : null));
    }

    /** The redeem screen's failure dialog: its message, and the screen its second button asks for. */
    private String[] failureAfterRedeem(Intent redeem) {
        org.robolectric.shadows.ShadowDialog.reset();
        Activity redeeming = Screens.open(app, redeem);
        android.app.Dialog failure = Screens.waitFor(() -> {
            android.app.Dialog latest = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            return latest != null && latest.findViewById(R.id.redemption_tv_errormsg) != null ? latest : null;
        });
        String message = ((TextView) failure.findViewById(R.id.redemption_tv_errormsg)).getText().toString();
        failure.findViewById(R.id.redemption_btn_help).performClick();
        Intent next = Screens.nextStarted(redeeming);
        return new String[]{message, next.getAction() != null ? next.getAction() : next.getComponent().getClassName()};
    }

    @Test
    public void tooFewPointsLeadToHelpAndAUsedOfferToItsCodeInTheHistory() {
        JsonObject member = memberWithPointsAndOffer();
        RedeemptionChooserActivity chooser = openChooser();
        textsWhenShown(chooser, "Free Coffee");
        redemption(member, "2026-12-03T10:00:00Z");
        assertEquals(java.util.Arrays.asList("You do not have enough points for this reward", NeedHelpActivity.class.getName()),
                java.util.Arrays.asList(failureAfterRedeem(redeemTheRewardCard(chooser))));

        member.getAsJsonArray("rewards").get(0).getAsJsonObject().addProperty("used", true);
        UserReward offer = new com.google.gson.Gson().fromJson(member.getAsJsonArray("rewards").get(0), UserReward.class);
        Intent redeemOffer = new Intent(app.getString(R.string.INTENT_REDEEM_ANIMATION))
                .putExtra(app.getString(R.string.str_extra_serializable_reward), offer)
                .putExtra(app.getString(R.string.str_reward_intent), true);
        assertEquals(java.util.Arrays.asList("This offer has already been redeemed", app.getString(R.string.INTENT_ACCOUNT_HISTORY)),
                java.util.Arrays.asList(failureAfterRedeem(redeemOffer)));
    }

    @Test
    public void aRedemptionThatCannotReachTheServerSaysSoAndOffersHelp() {
        memberWithPointsAndOffer();
        Intent redeem = redeemTheRewardCard(openChooser());
        server.stop();
        assertEquals(java.util.Arrays.asList(app.getString(R.string.no_internet), NeedHelpActivity.class.getName()),
                java.util.Arrays.asList(failureAfterRedeem(redeem)));
    }

    /** The bridge's callAPI as the JavaScript calls it; the data it resolves with. */
    private static String callApi(ReactNativeBridge bridge, String method, String endPoint) {
        AtomicReference<Object> result = new AtomicReference<>();
        bridge.callAPI("{\"method\":\"" + method + "\",\"endPoint\":\"" + endPoint + "\"}", new Promise() {
            @Override
            public void resolve(Object value) {
                result.set(value);
            }

            @Override
            public void reject(Throwable throwable) {
                result.set(throwable);
            }
        });
        Object value = Screens.waitFor(result::get);
        assertTrue(String.valueOf(value), value instanceof WritableMap);
        return ((Map<?, ?>) ((WritableMap) value).toHashMap()).get("data").toString();
    }

    @Test
    public void theActiveRedemptionStripOpensTheCodeWhoseCancelGivesThePointsBack() {
        JsonObject member = memberWithPointsAndOffer();
        redemption(member, "2026-12-03T10:00:00Z");
        CustomHomeActivity home = openHome("30");
        ReactRootView strip = home.findViewById(R.id.react_root_view);
        assertEquals("CustomActiveRedemption", strip.getJSModuleName());
        ReactContext context = strip.getReactInstanceManager().getCurrentReactContext();
        assertTrue(Screens.waitFor(() -> context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .getEventNames().contains("ActiveRedemptionRefresh") ? true : null));

        // the strip's script: the member's redemptions, shown when one is active, opened on a tap
        ReactNativeBridge homeBridge = Screens.module(strip.getReactInstanceManager(), ReactNativeBridge.class);
        JsonArray redemptions = JsonParser.parseString(callApi(homeBridge, "get", "users/account_balance")).getAsJsonArray();
        homeBridge.isShowStripe(redemptions.size() > 0);
        Screens.waitFor(() -> strip.getVisibility() == View.VISIBLE ? true : null);
        WritableArray active = Arguments.createArray();
        for (JsonElement redemption : redemptions) {
            WritableMap map = Arguments.createMap();
            for (Map.Entry<String, JsonElement> field : redemption.getAsJsonObject().entrySet()) {
                map.putString(field.getKey(), field.getValue().getAsString());
            }
            active.pushMap(map);
        }
        homeBridge.startPostRedeemScene(active);
        Intent codeIntent = Screens.nextStarted(home);
        assertEquals(CustomGalberiaRedeemPostAnimationPage.class.getName(), codeIntent.getComponent().getClassName());

        Activity code = Robolectric.buildActivity(CustomGalberiaRedeemPostAnimationPage.class, codeIntent).setup().get();
        ReactRootView scene = code.findViewById(R.id.react_root_view);
        assertEquals("CustomPostRedeemScene", scene.getJSModuleName());
        JsonObject shown = JsonParser.parseString(scene.getAppProperties().getStringArray("redeemInfo")[0]).getAsJsonObject();
        assertEquals("K7Q2XZ", shown.get("tracking_code").getAsString());

        // the scene's cancel: the redemption is deleted, then the scene is done and home shows again
        ReactNativeBridge codeBridge = Screens.module(scene.getReactInstanceManager(), ReactNativeBridge.class);
        callApi(codeBridge, "delete", "redemptions/" + shown.get("id").getAsString());
        assertEquals(0, member.getAsJsonArray("redemptions").size());
        codeBridge.handleDone();
        assertEquals(app.getString(R.string.INTENT_HOME), Screens.nextStarted(code).getAction());
        assertTrue(code.isFinishing());
    }

    @Test
    public void accountHistoryListsTheCheckinsAndRedemptionsNewestFirst() {
        JsonObject member = memberWithPointsAndOffer();
        redemption(member, "2026-12-01T12:00:00Z");
        CustomHomeActivity home = openHome("30");
        Screens.drawerRow(home.findViewById(R.id.drawer_list), app.getString(R.string.str_account_history)).performClick();
        Activity history = Screens.open(app, Screens.nextStarted(home));

        List<String> texts = textsWhenShown(history, "Free Coffee");
        String date = app.getString(R.string.date_NewsAndoffersExpiryTimeFormat);
        assertEquals(java.util.Arrays.asList(
                "Check-in", app.getString(R.string.str_history_points, 70, format(date, "2026-12-02T10:00:00Z")),
                "Free Coffee", app.getString(R.string.str_history_points, -100, format(date, "2026-12-01T12:00:00Z")),
                "Check-in", app.getString(R.string.str_history_points, 60, format(date, "2026-12-01T10:00:00Z"))), texts);
    }

    private static String format(String pattern, String instant) {
        return new SimpleDateFormat(pattern).format(Date.from(Instant.parse(instant)));
    }
}
