package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for HockeyApp's crash reporting (a service that no longer exists): registering only
 * logs the app id; no crash is sent anywhere.
 */
public class CrashManager {

    public static void register(Context context, String appIdentifier) {
        Log.d("HockeyApp", "crash reporting registered for " + appIdentifier);
    }
}
