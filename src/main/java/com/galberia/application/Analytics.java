/*
 * Wraps Firebase Analytics and the Facebook app events logger behind static calls. init stores the
 * Firebase instance and starts both libraries. logEvent reuses that instance or fetches it again.
 * Exceptions never propagate from either method.
 */
package com.galberia.application;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Turns on Firebase collection and activates Facebook app events for the application. Any
     * exception is swallowed, and its stack trace is printed only when isDebugMode returns false.
     */
    public static void init(Context context) {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            AppEventsLogger.activateApp(GalberiaApplication.getInstance());
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If init never ran, the else branch fetches the instance from the application context and
     * keeps it for later calls. Failures are swallowed in the same way as in init.
     */
    public static void logEvent(final String event, final Bundle bundle) {
        try {
            if (firebaseAnalytics != null && !TextUtils.isEmpty(event)) {
                firebaseAnalytics.logEvent(event, bundle);
            } else {
                firebaseAnalytics = FirebaseAnalytics.getInstance(GalberiaApplication.getInstance().getApplicationContext());
                firebaseAnalytics.logEvent(event, bundle);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }
}
