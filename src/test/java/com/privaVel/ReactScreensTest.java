package com.privaVel;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.galberia.application.VolleyQueue;
import com.galberia.utils.BadgeCounter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import react.OloRNBridge;
import react.RNInfoScene;
import react.RNRichMessagesScene;
import react.ReactNativeBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that host React Native and the web pages: news and rich messages, online ordering,
 * the bridge modules' calls as the JavaScript makes them, and the drawer's web pages, from the
 * program's start against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactScreensTest extends StandInTest {

    private final AtomicInteger requestsInFlight = new AtomicInteger();

    @Before
    public void countRequests() {
        VolleyQueue.getQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requestsInFlight.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requestsInFlight.decrementAndGet();
            }
        });
    }

    /** Lets the screens' requests to the stand-in, and those their answers start, all finish. */
    private void settle() {
        Screens.waitFor(() -> requestsInFlight.get() == 0 ? true : null);
    }

    /** Taps the home screen's tab and opens the screen it asks for. */
    private <T extends android.app.Activity> T openTab(CustomHomeActivity home, int title) {
        Screens.tab(home, app.getString(title)).performClick();
        return Screens.open(app, Screens.nextStarted(home));
    }

    private static ReactInstanceManager managerOf(android.app.Activity screen, int rootView) {
        return ((ReactRootView) screen.findViewById(rootView)).getReactInstanceManager();
    }

    @Test
    public void theNewsScreenClearsTheNewsBadgeAndARichMessageLinkToOffersOpensTheRewardChooser() {
        signedInMember();
        CustomHomeActivity home = startAtHome();
        settle();
        assertEquals(2, BadgeCounter.getMessagesCount(app));

        CustomNewsActivity news = openTab(home, R.string.str_news_n_offers);
        assertEquals(0, BadgeCounter.getMessagesCount(app));
        assertEquals(View.VISIBLE, news.findViewById(R.id.react_root_view_rich_message).getVisibility());

        Screens.module(news.getInstanceManager(), RNRichMessagesScene.class).handleDeepLink("https://example.com/privavel/offers?id=1");
        assertEquals(RedeemptionChooserActivity.class.getName(), Screens.nextStarted(news).getComponent().getClassName());
    }

    @Test
    public void aVisitorsNewsScreenShowsThePlaceholder() {
        CustomNewsActivity news = openTab(startAtHome(), R.string.str_news_n_offers);
        assertEquals(View.VISIBLE, news.findViewById(R.id.NoNewsOfferInfo).getVisibility());
        assertEquals(View.GONE, news.findViewById(R.id.react_root_view_rich_message).getVisibility());
    }

    @Test
    public void orderingGetsTheOloKeysAndTheMembersTokenAndStoresTheMembersPhone() {
        JsonObject member = signedInMember();
        member.addProperty("access_token", "olo-token7");
        CustomMenuActivity menu = openTab(startAtHome(), R.string.str_order);
        OloRNBridge olo = Screens.module(managerOf(menu, R.id.react_root_view_olo), OloRNBridge.class);

        WritableMap[] config = new WritableMap[1];
        olo.getOloConfig(args -> config[0] = (WritableMap) args[0]);
        assertEquals("olo-provider-privavel", config[0].getString("OLO_PROVIDER"));
        assertEquals("olo-key-android", config[0].getString("OLO_KEY"));
        assertEquals("https://example.com/privavel/order", config[0].getString("BASE_URL"));
        assertEquals("olo-token7", config[0].getString("ACCESS_TOKEN"));

        boolean[] answered = new boolean[1];
        olo.updateUserProfile("5551234567", args -> answered[0] = true);
        Screens.waitFor(() -> answered[0] ? true : null);
        assertEquals("5551234567", member.get("phone").getAsString());
    }

    @Test
    public void theOrderingPageHearsThatItAppearsAndThatTheMemberIsSignedIn() {
        signedInMember();
        CustomMenuActivity menu = openTab(startAtHome(), R.string.str_order);
        DeviceEventManagerModule.RCTDeviceEventEmitter events = managerOf(menu, R.id.react_root_view_olo).getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        assertEquals("[ViewWillAppear, UserLoggedIn]", events.getEventNames().toString());
    }

    @Test
    public void showLoginPageTakesAVisitorToLoginAndBackSignedIn() {
        CustomMenuActivity menu = openTab(startAtHome(), R.string.str_order);
        ReactInstanceManager manager = managerOf(menu, R.id.react_root_view_olo);
        Screens.module(manager, OloRNBridge.class).showLoginPage(true);

        org.robolectric.shadows.ShadowActivity.IntentForResult forLogin = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1101, forLogin.requestCode);
        org.robolectric.android.controller.ActivityController<CustomHomeActivity> home = org.robolectric.Robolectric.buildActivity(
                CustomHomeActivity.class, new Intent(forLogin.intent).setClassName(app, CustomHomeActivity.class.getName())).setup();
        home.get().findViewById(R.id.HomeScreen_B_LogIn).performClick();
        assertEquals(app.getString(R.string.INTENT_LOGIN), Screens.nextStarted(home.get()).getAction());

        signedInMember();
        home.pause().resume();
        assertTrue(home.get().isFinishing());
        shadowOf(menu).receiveResult(forLogin.intent, android.app.Activity.RESULT_OK, null);
        DeviceEventManagerModule.RCTDeviceEventEmitter events = manager.getCurrentReactContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        assertEquals("UserLoggedIn", events.getEventNames().get(events.getEventNames().size() - 1));
    }

    @Test
    public void hidingTheTabBarHandsBackToTheOrderingPage() {
        CustomMenuActivity menu = openTab(startAtHome(), R.string.str_order);
        ReactInstanceManager manager = managerOf(menu, R.id.react_root_view_olo);
        Screens.module(manager, OloRNBridge.class).hideTabBar(true, false);
        Screens.waitFor(() -> menu.findViewById(R.id.bottom_bar_tab_layout).getVisibility() == View.GONE ? true : null);

        menu.onBackPressed();
        assertTrue(!menu.isFinishing());
        assertTrue(manager.getCurrentReactContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .getEventNames().contains("hardwareBackPress"));
    }

    @Test
    public void theBridgeGivesTheMembersClientConfigAndItsBackClosesTheScreen() {
        signedInMember();
        CustomNewsActivity news = openTab(startAtHome(), R.string.str_news_n_offers);
        WritableMap[] config = new WritableMap[1];
        Screens.module(news.getInstanceManager(), ReactNativeBridge.class).getClientConfig(args -> config[0] = (WritableMap) args[0]);
        assertEquals("token7", config[0].getString("auth_token"));
        assertEquals("http://localhost:8765/api/v1/", config[0].getString("base_url"));

        Screens.module(news.getInstanceManager(), RNInfoScene.class).backButtonTapped("back");
        assertTrue(news.isFinishing());
    }

    @Test
    public void theBridgeAnswersAVisitorsClientConfigWithoutAToken() {
        CustomMenuActivity menu = openTab(startAtHome(), R.string.str_order);
        WritableMap[] config = new WritableMap[1];
        Screens.module(managerOf(menu, R.id.react_root_view_olo), ReactNativeBridge.class).getClientConfig(args -> config[0] = (WritableMap) args[0]);
        assertTrue(config[0] != null && !config[0].hasKey("auth_token"));
    }

    @Test
    public void theDrawersMenuRecordShowsTheCardsMenuPage() {
        CustomNewsActivity news = openTab(startAtHome(), R.string.str_news_n_offers);
        Screens.drawerRow((ListView) news.findViewById(R.id.drawer_list), app.getString(R.string.str_menu_)).performClick();
        WebViewActivity page = Screens.open(app, Screens.nextStarted(news));
        assertEquals(app.getString(R.string.str_menu_), Screens.text(page, R.id.header_textview));
        assertEquals("https://example.com/privavel/menu", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
