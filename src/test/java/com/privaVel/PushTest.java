package com.privaVel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.application.GalberiaApplication;
import com.galberia.background.JsonParser;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages and the push token: each event reaches the service the manifest declares for
 * Firebase's messaging events, as the phone hands it over, while the program runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends StandInTest {

    private Notification postedNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Screens.waitFor(() -> shadowOf(manager).getAllNotifications().isEmpty() ? null : shadowOf(manager).getAllNotifications().get(0));
    }

    @Test
    public void aCheckinPushStoresTheCheckinPostsItAndHomeCongratulates() throws Exception {
        signedInMember();
        CustomHomeActivity home = startAtHome();
        deliver("from", "sender", "u", "7", "i", "55", "l", "101", "p", "20", "f", "true",
                "payload", "You earned 20 points at Downtown");

        Notification notification = postedNotification();
        assertEquals("You earned 20 points at Downtown", shadowOf(notification).getContentText());
        PreferenceStore preferences = PreferenceStore.getInstance(app);
        assertTrue(preferences.getBoolean(AppConstants.sharedPrefIsCheckinPushReceived, false));
        CheckinDetails checkin = (CheckinDetails) JsonParser.fromJson(preferences.getString(AppConstants.sharedPrefCheckinPushModel));
        assertEquals("7", checkin.getUserId());

        AlertDialog congrats = Screens.waitFor(() -> {
            for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof AlertDialog && app.getString(R.string.str_congrats).equals(String.valueOf(shadowOf((AlertDialog) shown).getTitle()))) {
                    return (AlertDialog) shown;
                }
            }
            return null;
        });
        assertEquals("You earned 20 points at Downtown", shadowOf(congrats).getMessage().toString());
        congrats.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Activity details = Screens.open(app, Screens.nextStarted(home));
        assertEquals("20", Screens.text(details, R.id.txtPointsUpdateMsg));
    }

    @Test
    public void aCheckinPushWithoutItsDetailsStillRefreshesHome() throws Exception {
        JsonObject member = memberWithPoints();
        CustomHomeActivity home = startAtHome();
        Screens.pointsShown(home, "30");
        member.getAsJsonArray("checkins").add(checkin(3, 50));
        PreferenceStore preferences = PreferenceStore.getInstance(app);
        preferences.put(AppConstants.sharedPrefIsCheckinPushReceived, true);
        preferences.put(AppConstants.sharedPrefUserId, "7");
        GalberiaApplication.getInstance().setActive(true);
        app.sendBroadcast(new Intent(AppConstants.receiverCheckinIntentFilter));
        assertEquals(app.getString(R.string.str_points_earn, "80/100"), Screens.pointsShown(home, "80"));
    }

    @Test
    public void aTransactionPushOpensTheDetailsOfThatTransaction() throws Exception {
        signedInMember().add("checkins", CheckinTest.posCheckin());
        CustomHomeActivity home = startAtHome();
        deliver("from", "sender", "u", "7", "t", "T100", "payload", "Your purchase earned 35 points");

        assertEquals("Your purchase earned 35 points", shadowOf(postedNotification()).getContentText());
        Intent transaction = Screens.waitFor(() -> {
            Intent started = shadowOf(home).getNextStartedActivity();
            return started == null || app.getString(R.string.INTENT_TRANSACTION_DETAILS).equals(started.getAction()) ? started : null;
        });
        Intent details = Screens.nextStarted(Screens.open(app, transaction));
        assertEquals("55", ((CheckinDetails) details.getSerializableExtra("EXTRA_Checkin_Detail")).getCheckinId());
    }

    @Test
    public void aNewsPushRaisesTheNewsBadgeAndItsNotificationOpensTheNews() throws Exception {
        signedInMember();
        CustomHomeActivity home = startAtHome();
        TextView badge = (TextView) ((LinearLayout) Screens.tab(home, app.getString(R.string.str_news_n_offers))).getChildAt(2);
        assertEquals("2", Screens.waitFor(() -> "2".equals(badge.getText().toString()) ? "2" : null));

        JsonObject news = new JsonObject();
        news.addProperty("id", "3");
        news.addProperty("title", "Winter hours");
        news.addProperty("message", "Every store opens at 8 am from December.");
        server.state.getAsJsonArray("news").add(news);
        deliver("from", "sender", "payload", "Winter hours", "title", "PrivaVel");

        Notification notification = postedNotification();
        assertEquals("3", Screens.waitFor(() -> "3".equals(badge.getText().toString()) ? "3" : null));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(Screens.open(app, opens) instanceof CustomNewsActivity);
    }

    @Test
    public void aPushWithoutAPayloadIsPostedUnderItsTitle() throws Exception {
        signedInMember();
        startAtHome();
        deliver("from", "sender", "title", "Winter hours");

        assertEquals("Winter hours", shadowOf(postedNotification()).getContentTitle());
    }

    @Test
    public void aNewTokenReachesTheServerAtOnceInABearerSessionAndAtTheNextStartInABasicOne() throws Exception {
        JsonObject member = signedInMember();
        startFromLauncher();
        deliver("token", "token-a");
        assertEquals("token-a", PreferenceStore.getInstance(app).getString("GCM_TOKEN"));
        startFromLauncher();
        assertEquals("token-a", Screens.waitFor(() -> member.has("gcm_token") ? member.get("gcm_token").getAsString() : null));

        User.saveUser("{\"id\":\"7\",\"email\":\"ann@example.com\",\"authentication_token\":\"token7\",\"auth_token\":{\"token\":\"token7\"}}",
                User.LoginType.GALBERIA, null);
        deliver("token", "token-b");
        assertEquals("token-b", Screens.waitFor(() -> "token-b".equals(member.get("gcm_token").getAsString()) ? "token-b" : null));
    }

    @Test
    public void aVisitorsTokenIsSentWithTheProfileAtSignIn() throws Exception {
        JsonObject member = signedInMember();
        startFromLauncher();
        GalberiaApplication.getInstance().logout(null);
        deliver("token", "token-c");
        Activity login = Screens.open(app, new Intent(app.getString(R.string.INTENT_LOGIN)).putExtra("From", "LogIn"));
        Screens.type(login, R.id.login_email, "ann@example.com");
        Screens.type(login, R.id.login_password, "secret1");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("token-c", Screens.waitFor(() -> member.has("gcm_token") ? member.get("gcm_token").getAsString() : null));
    }
}
