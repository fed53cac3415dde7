package com.privaVel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.galberia.ForceUpgradeActivity;
import com.galberia.application.GalberiaApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends StandInTest {

    private SplashScreen launch(Intent intent) {
        intent.setClassName(app, SplashScreen.class.getName());
        return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
    }

    private Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void launchLoadsTheProgramAndAsksForHome() {
        assertNotNull(app.getPackageManager().resolveActivity(launcherIntent().setPackage(app.getPackageName()), 0));
        SplashScreen splash = launch(launcherIntent());

        Intent next = Screens.nextStarted(splash);

        assertEquals(app.getString(R.string.INTENT_HOME), next.getAction());
        // the program is loaded from onCreate and again from onResume, yet home is asked for once
        assertNull(Screens.waitFor(() -> shadowOf(splash).getNextStartedActivity()));
        assertEquals(2, GalberiaApplication.getInstance().getCurrentCard().getBusinessLocation().size());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aRequiredNewerVersionOpensTheForcedUpgrade() {
        server.settings().addProperty("required_version_code", 2);
        SplashScreen splash = launch(launcherIntent());

        Intent upgrade = Screens.nextStarted(splash);

        assertEquals(app.getString(R.string.INTENT_FORCE_UPGRADE), upgrade.getAction());
        assertNotNull(app.getPackageManager().resolveActivity(upgrade, 0));
        ForceUpgradeActivity screen = Robolectric.buildActivity(ForceUpgradeActivity.class,
                upgrade.setClassName(app, ForceUpgradeActivity.class.getName())).setup().get();
        assertEquals(server.state.getAsJsonObject("version_notes").get("version_note").getAsString(),
                ((TextView) screen.findViewById(R.id.textview_version_note)).getText().toString());
        Button update = (Button) Screens.visibleButton(screen.getWindow().getDecorView());
        update.performClick();
        assertEquals("market://details?id=com.privaVel", shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachShortcutAndTheDeepLinkAskForTheirScreen() {
        int[][] routes = {
                {R.string.INTENT_SHORTCUT_REWARDS, R.string.INTENT_HOME},
                {R.string.INTENT_SHORTCUT_STORELOCATOR, R.string.INTENT_STORE_LOCATOR},
                {R.string.INTENT_SHORTCUT_ORDER, R.string.olo_home_intent},
                {R.string.INTENT_SHORTCUT_NEWSOFFERS, R.string.INTENT_NEWS_OFFERS},
        };
        for (int[] route : routes) {
            SplashScreen splash = launch(new Intent(app.getString(route[0])));
            assertEquals(app.getString(route[1]), Screens.nextStarted(splash).getAction());
        }
        Intent deepLink = new Intent(app.getString(R.string.INTENT_SPLASH_SCREEN))
                .putExtra(app.getString(R.string.str_from_deep_linking), true)
                .putExtra(app.getString(R.string.link_str), "privavel://edit_profile");
        Intent home = Screens.nextStarted(launch(deepLink));
        assertEquals(app.getString(R.string.INTENT_HOME), home.getAction());
        assertEquals("privavel://edit_profile", home.getStringExtra(app.getString(R.string.link_str)));
    }

    @Test
    public void offlineStartShowsTheConnectionErrorThenCloses() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashScreen splash = launch(launcherIntent());

        shadowOf(getMainLooper()).idleFor(4, TimeUnit.SECONDS);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(app.getString(R.string.internet_connection_failed), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void requestsAreSignedWithTheAppsClientSecret() {
        assertTrue(app instanceof MyApplication);
        server.settings().addProperty("client_secret", "another secret");
        SplashScreen splash = launch(launcherIntent());

        AlertDialog dialog = Screens.waitFor(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals(app.getString(R.string.str_authorization_error), shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
