package net.hockeyapp.android;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for HockeyApp's beta-update checks (a service that no longer exists): registering only
 * logs the app id; no update is ever offered.
 */
public class UpdateManager {

    public static void register(Activity activity, String appIdentifier) {
        Log.d("HockeyApp", "update checks registered for " + appIdentifier);
    }
}
