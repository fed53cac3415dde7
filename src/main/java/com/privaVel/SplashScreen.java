/*
 * Splash screen that turns incoming push messages into system notifications and forwards to the
 * next screen. onPushReceived and openNextScreen override base-class hooks, and fromDeepLink and
 * deepLinkUrl come from the base class. Tapping a notification opens the home screen through the
 * intent built by getHomeIntent.
 */
package com.privaVel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galberia.PushBaseActivity;
import com.galberia.background.PreferenceStore;

public class SplashScreen extends PushBaseActivity {
    /**
     * The notification is posted under notificationID on Lollipop and later, but under 0 before
     * that, so older devices show only the latest one. The app name serves as both channel id and
     * channel name.
     */
    protected void showNotification(Context ctx, String message, Intent destinationIntent, int notificationID) {

        String CHANNEL_ID = getString(R.string.galberia_app_name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(SplashScreen.this);
            Notification.BigTextStyle notifiStyle = new Notification.BigTextStyle(builder);
            builder.setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.galberia_app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setContentIntent(PendingIntent.getActivity(SplashScreen.this, 0,
                            destinationIntent, 0)).setAutoCancel(true);

            // From Android 8.0 a notification needs a channel; creating a channel that already
            // exists has no further effect, so doing it for each notification is fine.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.galberia_app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
                builder.setChannelId(CHANNEL_ID);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The big text style lets long messages expand; building through the style builds the
            // wrapped builder with that style applied.
            notifiStyle.bigText(message);
            notificationManager.notify(notificationID, notifiStyle.build());

        } else {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            Notification.Builder builder = new Notification.Builder(SplashScreen.this);
            Notification n = builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.launcher)
                    .setTicker(message)
                    .setContentTitle(getString(R.string.galberia_app_name))
                    .setContentText(message)
                    .setContentIntent(PendingIntent.getActivity(SplashScreen.this, 0,
                            destinationIntent, 0)).setAutoCancel(true).build();

            notificationManager.notify(0, n);

        }
    }

    @Override
    protected void onPushReceived(String msg) {
        /**
         * Display the notification in notification center
         */
        showNotification(SplashScreen.this, msg,
                getHomeIntent(SplashScreen.this), (int) System.currentTimeMillis());
    }

    @Override
    protected Intent getHomeIntent(Context ctx) {
        Intent intent = new Intent(ctx.getString(R.string.INTENT_HOME));
        // CLEAR_TOP with SINGLE_TOP reuses a running home screen: activities above it are closed
        // and it receives the intent instead of a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void openNextScreen() {

        // The isFromPOSTSSO flag is reset to false before any screen opens.
        PreferenceStore.getInstance(this).putBoolean("isFromPOSTSSO", false);

        // Launcher shortcut actions open their matching screens; any other action, or no intent or
        // action, goes home, carrying the deep link when fromDeepLink is set. Every path calls
        // finish, so the splash does not stay on the back stack.
        if (getIntent() != null && getIntent().getAction() != null) {
            if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_REWARDS))) {
                startActivity(new Intent(getString(R.string.INTENT_HOME)));
                finish();
            } else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_STORELOCATOR))) {
                startActivity(new Intent(getString(R.string.INTENT_STORE_LOCATOR)));
                finish();
            } else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_ORDER))) {
                startActivity(new Intent(getString(R.string.olo_home_intent)));
                finish();
            } else if (getIntent().getAction().equals(getString(R.string.INTENT_SHORTCUT_NEWSOFFERS))) {
                startActivity(new Intent(getString(R.string.INTENT_NEWS_OFFERS)));
                finish();
            } else {
                if (fromDeepLink) {
                    Intent intent = new Intent(getString(R.string.INTENT_HOME));
                    intent.putExtra(getString(R.string.str_from_deep_linking), true);
                    intent.putExtra(getString(R.string.link_str), deepLinkUrl);
                    startActivity(intent);
                    finish();
                } else {
                    startActivity(new Intent(getString(R.string.INTENT_HOME)));
                    finish();
                }
            }
        } else {
            if (fromDeepLink) {
                Intent intent = new Intent(getString(R.string.INTENT_HOME));
                intent.putExtra(getString(R.string.str_from_deep_linking), true);
                intent.putExtra(getString(R.string.link_str), deepLinkUrl);
                startActivity(intent);
                finish();
            } else {
                startActivity(new Intent(getString(R.string.INTENT_HOME)));
                finish();
            }
        }

    }
}
