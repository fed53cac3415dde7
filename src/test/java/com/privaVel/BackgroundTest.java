package com.privaVel;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Base64;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.BeaconService;
import com.galberia.background.LoginDataUpdateService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

/**
 * What runs beside the screens: the daily refresh of the member, the admin provider of the server
 * URL and the beacons of the program's business, from the program's start against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends StandInTest {

    @Test
    public void theDailyRefreshIsSetAndItsBroadcastRefreshesTheMember() throws Exception {
        JsonObject member = signedInMember();
        startFromLauncher();
        runStartedService(LoginDataUpdateService.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        member.addProperty("first_name", "Annie");
        alarm.operation.send();
        assertEquals("Annie", Screens.waitFor(() -> "Annie".equals(GalberiaApplication.getInstance().getCurrentUser().getFirstName()) ? "Annie" : null));
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
    }

    /** The server URL the admin provider answers, read with the key. */
    private String adminUrl(Uri serverUrl, String key) {
        try (Cursor cursor = app.getContentResolver().query(serverUrl, null, key, null, null)) {
            cursor.moveToFirst();
            return new String(Base64.decode(cursor.getString(1), Base64.DEFAULT));
        }
    }

    @Test
    public void theAdminProviderSwitchesTheServerSignsTheMemberOutAndAnswersTheNewUrl() {
        signedInMember();
        startFromLauncher();
        ContentResolver resolver = app.getContentResolver();
        Uri serverUrl = Uri.parse("content://com.privaVel.admin/server_url");
        String key = base64(app.getString(R.string.Backdoor_App_HashKey_Debug));
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(serverUrl, null, base64("a guess"), null, null));
        assertEquals("", adminUrl(serverUrl, key));

        ContentValues values = new ContentValues();
        values.put("CONTENT_SERVER", base64("http://127.0.0.1:8765"));
        resolver.update(serverUrl, values, key, null);
        assertNull(GalberiaApplication.getInstance().getCurrentUser());
        assertEquals("http://127.0.0.1:8765", adminUrl(serverUrl, key));

        startFromLauncher();
        assertEquals("127.0.0.1:8765", server.state.get("last_host").getAsString());
    }

    @Test
    public void enteringAndLeavingTheRegionOfTheCardsBeaconIsRecorded() {
        JsonObject member = signedInMember();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startAtHome();
        runStartedService(BeaconService.class);

        String uuid = server.state.getAsJsonObject("card").get("beacon_uuid").getAsString();
        BeaconManager.setBeaconsInRange(Collections.singletonList(new Beacon(uuid, 12, 3, -59, -70)));
        JsonArray visits = Screens.waitFor(() -> member.has("beacon_visits") ? member.getAsJsonArray("beacon_visits") : null);
        assertEquals("entry", visits.get(0).getAsJsonObject().get("event").getAsString());
        assertEquals("3", visits.get(0).getAsJsonObject().get("beacon_minor").getAsString());

        BeaconManager.setBeaconsInRange(Collections.emptyList());
        JsonObject exit = Screens.waitFor(() -> visits.size() > 1 ? visits.get(1).getAsJsonObject() : null);
        assertEquals("exit", exit.get("event").getAsString());
        assertEquals(uuid, exit.get("beacon_uuid").getAsString());
        assertEquals("12", exit.get("beacon_major").getAsString());
    }
}
