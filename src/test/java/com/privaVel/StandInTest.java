package com.privaVel;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.galberia.models.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What each test of the app starts with: the API stand-in running and the phone prepared; and a
 * signed-in member when a test needs one.
 */
abstract class StandInTest {

    protected ApiServer server;
    protected Application app;

    @Before
    public void startStandIn() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        Screens.preparePhone(app);
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /**
     * Launches the splash with the intent, as the phone does, and returns the screen it asks for
     * once the program is loaded.
     */
    protected Intent startProgram(Intent launch) {
        launch.setClassName(app, SplashScreen.class.getName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
        return Screens.nextStarted(splash);
    }

    /** Launches the program as the phone's launcher does; the screen it asks for comes back. */
    protected Intent startFromLauncher() {
        return startProgram(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Launches the program with the intent and opens the home screen it asks for. */
    protected CustomHomeActivity startAtHome(Intent launch) {
        Intent home = startProgram(launch);
        assertEquals(app.getString(R.string.INTENT_HOME), home.getAction());
        return Screens.open(app, home);
    }

    /** Launches the program as the launcher does and opens the home screen it asks for. */
    protected CustomHomeActivity startAtHome() {
        return startAtHome(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Runs the next service of this class that the app asked the phone to start, as the phone does; the others are passed over. */
    protected <T extends Service> T runStartedService(Class<T> type) {
        Intent started = Screens.waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
                if (type.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
            return null;
        });
        if (started == null) {
            throw new AssertionError("The app started no " + type.getSimpleName());
        }
        return Robolectric.buildService(type, started).create().startCommand(0, 1).get();
    }

    /** Starts the declared messaging service with the event's extras (a push's data, or a new "token"), as the phone hands it over. */
    @SuppressWarnings("unchecked")
    protected void deliver(String... extras) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        android.content.pm.ResolveInfo service = app.getPackageManager().resolveService(event, 0);
        for (int i = 0; i < extras.length; i += 2) {
            event.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService((Class<? extends Service>) Class.forName(service.serviceInfo.name), event).create().startCommand(0, 1);
    }

    /** A member the stand-in knows, with a favourite store, signed in on the phone as a sign-in response saves one. */
    protected JsonObject signedInMember() {
        JsonObject member = new JsonObject();
        member.addProperty("id", "7");
        member.addProperty("email", "ann@example.com");
        member.addProperty("password", "secret1");
        member.addProperty("first_name", "Ann");
        member.addProperty("last_name", "Lee");
        member.addProperty("favourite_locations", "101");
        member.addProperty("user_code", "PV0007");
        member.addProperty("referral_code", "ANN7");
        member.addProperty("authentication_token", "token7");
        server.state.getAsJsonArray("users").add(member);
        User.saveUser("{\"id\":\"7\",\"email\":\"ann@example.com\",\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"favourite_locations\":\"101\",\"user_code\":\"PV0007\",\"referral_code\":\"ANN7\",\"migrate_status\":false,\"authentication_token\":\"token7\"}", User.LoginType.GALBERIA, null);
        return member;
    }

    /** The signed-in member with two check-ins, 130 points. */
    protected JsonObject memberWithPoints() {
        JsonObject member = signedInMember();
        JsonArray checkins = new JsonArray();
        checkins.add(checkin(1, 60));
        checkins.add(checkin(2, 70));
        member.add("checkins", checkins);
        return member;
    }

    /** A check-in at store 101 on the id's day of December 2026. */
    protected static JsonObject checkin(int id, int points) {
        JsonObject checkin = new JsonObject();
        checkin.addProperty("id", id);
        checkin.addProperty("points", points);
        checkin.addProperty("location_id", 101);
        checkin.addProperty("created_at", "2026-12-0" + id + "T10:00:00Z");
        return checkin;
    }
}
