package com.privaVel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galberia.DeepLinkingActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.FacebookActivity;
import com.galberia.models.User;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen: points, the logged-out home with the tutorial, the drawer and bottom bar, and deep
 * links, from the program's start against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StandInTest {

    /** The rewards-available label once it shows the given count, else what it shows after the wait. */
    private String rewardsAvailable(CustomHomeActivity home, int count) {
        String expected = app.getString(R.string.str_reward_available_, count);
        String shown = Screens.waitFor(() -> home.findViewById(R.id.lblRewardsAvailable).getVisibility() == View.VISIBLE
                && Screens.text(home, R.id.lblRewardsAvailable).equals(expected) ? expected : null);
        return shown != null ? shown : Screens.text(home, R.id.lblRewardsAvailable);
    }

    @Test
    public void pointsShowOnHomeAndPullToRefreshBringsANewCheckin() throws Exception {
        JsonObject member = memberWithPoints();
        CustomHomeActivity home = startAtHome();
        String points = Screens.pointsShown(home, "30");
        assertEquals(app.getString(R.string.str_points_earn, "30/100"), points);
        assertEquals(app.getString(R.string.str_reward_available_, 1), rewardsAvailable(home, 1));

        member.getAsJsonArray("checkins").add(checkin(3, 50));
        SwipeRefreshLayout refresh = home.findViewById(R.id.HomeScreen_SV_pull_refresh);
        Screens.pullToRefresh(refresh);

        assertEquals(app.getString(R.string.str_points_earn, "80/100"), Screens.pointsShown(home, "80"));
        assertEquals(app.getString(R.string.str_reward_available_, 2), rewardsAvailable(home, 2));
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void theLoggedOutHomeOpensTheTutorialThenItsButtonsOpenTheirScreens() {
        CustomHomeActivity home = startAtHome();
        Intent tutorial = shadowOf(home).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(View.VISIBLE, home.findViewById(R.id.llLoginSignupLayout).getVisibility());

        home.findViewById(R.id.HomeScreen_B_LogIn).performClick();
        Intent login = Screens.nextStarted(home);
        assertEquals(app.getString(R.string.INTENT_LOGIN), login.getAction());
        assertEquals("LogIn", login.getStringExtra("From"));
        home.findViewById(R.id.HomeScreen_B_SignUp).performClick();
        assertEquals("SignUp", Screens.nextStarted(home).getStringExtra("From"));
        home.findViewById(R.id.LoginHome_BTN_FBSignUp).performClick();
        assertEquals(FacebookActivity.class.getName(), Screens.nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void aFacebookSignInThatFailsTakesTheLoaderDownAndSaysSo() {
        CustomHomeActivity home = startAtHome();
        shadowOf(home).getNextStartedActivity();
        home.findViewById(R.id.LoginHome_BTN_FBSignUp).performClick();
        android.app.Dialog loader = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        shadowOf(home).receiveResult(Screens.nextStarted(home), Activity.RESULT_CANCELED, null);
        assertTrue(!loader.isShowing());
        assertEquals(app.getString(R.string.str_login_with_facebook_failed), Screens.message(Screens.dialogShown()));
    }

    @Test
    public void eachDrawerEntryAndTabAsksForItsScreenAndLogoutSignsOut() {
        JsonObject member = signedInMember();
        CustomHomeActivity home = startAtHome();
        ListView drawer = home.findViewById(R.id.drawer_list);
        int[][] entries = {
                {R.string.str_account_history, R.string.INTENT_ACCOUNT_HISTORY},
                {R.string.str_edit_profile, R.string.INTENT_EDIT_PROFILE},
                {R.string.str_info, R.string.INTENT_INFO},
                {R.string.str_promo_code, R.string.INTENT_COUPON_CODE},
                {R.string.text_InviteFriends, R.string.INTENT_INVITE_FRIENDS},
        };
        for (int[] entry : entries) {
            Screens.drawerRow(drawer, app.getString(entry[0])).performClick();
            assertEquals(app.getString(entry[1]), Screens.nextStarted(home).getAction());
        }
        Object[][] explicit = {{R.string.str_tutorials, TutorialActivity.class}, {R.string.str_need_help, NeedHelpActivity.class},
                {R.string.str_catering, WebViewActivity.class}, {R.string.str_menu_, WebViewActivity.class},
                {R.string.str_allergens, WebViewActivity.class}};
        for (Object[] entry : explicit) {
            Screens.drawerRow(drawer, app.getString((Integer) entry[0])).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), Screens.nextStarted(home).getComponent().getClassName());
        }

        int[][] tabs = {{R.string.str_locations, R.string.INTENT_STORE_LOCATOR}, {R.string.str_order, R.string.olo_home_intent},
                {R.string.str_news_n_offers, R.string.INTENT_NEWS_OFFERS}};
        for (int[] tab : tabs) {
            Screens.tab(home, app.getString(tab[0])).performClick();
            assertEquals(app.getString(tab[1]), Screens.nextStarted(home).getAction());
        }

        Screens.drawerRow(drawer, app.getString(R.string.str_logout)).performClick();
        assertNull(GalberiaApplication.getInstance().getCurrentUser());
        assertTrue(Screens.waitFor(() -> member.has("authentication_token") ? null : true));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llLoginSignupLayout).getVisibility());
    }

    @Test
    public void aPageThatAsksForTheLocationGetsItOnlyWhenTheUserAllowsIt() {
        signedInMember();
        CustomHomeActivity home = startAtHome();
        Screens.drawerRow((ListView) home.findViewById(R.id.drawer_list), app.getString(R.string.str_catering)).performClick();
        WebViewActivity page = Screens.open(app, Screens.nextStarted(home));
        java.util.List<String> answers = new java.util.ArrayList<>();
        shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getWebChromeClient()
                .onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> answers.add(origin + " " + allow));
        assertTrue(answers.isEmpty());
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
                .getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("https://example.com true"), answers);
    }

    @Test
    public void deepLinksReachHomeAndAskForTheirScreen() {
        signedInMember();
        String[][] links = {{"edit_profile", app.getString(R.string.INTENT_EDIT_PROFILE)},
                {"offers", RedeemptionChooserActivity.class.getName()}};
        for (String[] link : links) {
            Activity linked = Robolectric.buildActivity(DeepLinkingActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/privavel/" + link[0]))).setup().get();
            Intent splash = Screens.nextStarted(linked);
            CustomHomeActivity home = startAtHome(splash);
            Intent target = Screens.nextStarted(home);
            assertEquals(link[1], target.getAction() != null ? target.getAction() : target.getComponent().getClassName());
        }
        // a link to the program's root names no screen: the splash opens with none
        Activity bare = Robolectric.buildActivity(DeepLinkingActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/privavel/"))).setup().get();
        assertEquals("", Screens.nextStarted(bare).getStringExtra(app.getString(R.string.link_str)));
        CustomHomeActivity home = startAtHome(new Intent(app.getString(R.string.INTENT_SPLASH_SCREEN))
                .putExtra(app.getString(R.string.str_from_deep_linking), true)
                .putExtra(app.getString(R.string.link_str), "nowhere"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(!home.isFinishing());
    }

    @Test
    public void pointsShowForAMemberWhoseTokenHasATilde() {
        memberWithPoints().addProperty("authentication_token", "token~7");
        User.saveUser("{\"id\":\"7\",\"email\":\"ann@example.com\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"authentication_token\":\"token~7\"}",
                User.LoginType.GALBERIA, null);
        CustomHomeActivity home = startAtHome();
        assertEquals(app.getString(R.string.str_points_earn, "30/100"), Screens.pointsShown(home, "30"));
    }
}
