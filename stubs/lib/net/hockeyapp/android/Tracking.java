package net.hockeyapp.android;

import android.app.Activity;

/**
 * Stand-in for HockeyApp's usage tracking (a crash and beta-update service that no longer
 * exists): it adds up the time each screen is in use.
 */
public class Tracking {

    private static long usageTime;
    private static long startedAt;

    public static void startUsage(Activity activity) {
        startedAt = System.currentTimeMillis();
    }

    public static void stopUsage(Activity activity) {
        if (startedAt > 0) {
            usageTime += System.currentTimeMillis() - startedAt;
            startedAt = 0;
        }
    }
}
