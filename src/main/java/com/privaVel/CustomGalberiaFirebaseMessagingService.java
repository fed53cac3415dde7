/*
 * Handles incoming Firebase data messages and turns them into tray notifications. A push carrying
 * "t" (redemption) or "i" (check-in) is treated as transactional: its data is stored, a
 * notification is shown and a check-in broadcast is sent. Any other push is posted as a news
 * notification and sets the IS_HAVE_PUSH flag. showNewsNotification builds the tap intent for the
 * news/offers screen and hands it to postNotification. postNotification picks a platform
 * Notification.Builder path on Lollipop and above, with a high-importance channel on O and above,
 * and a NotificationCompat path below Lollipop.
 */
package com.privaVel;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.galberia.GalberiaMessagingService;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.models.User;

public class CustomGalberiaFirebaseMessagingService extends GalberiaMessagingService {

    private final String logTag = "FirebaseMessaging";

    @Override
    protected void handlePush(RemoteMessage remoteMsg, User user) {
        // Logs the sender ID of the message.
        Log.d(logTag, remoteMsg.getFrom());
        String referenceCode;
        PreferenceStore preferences = GalberiaApplication.getInstance().getPreferences();
        // Every field is read from the data map, so a key that is absent yields null. Later code
        // treats a null "i" or "t" as the sign of a non-transactional push.
        String title = remoteMsg.getData().get("title");
        String subtitle = remoteMsg.getData().get("subtitle");
        String msg = remoteMsg.getData().get("payload");
        String url = remoteMsg.getData().get("u");
        referenceCode = remoteMsg.getData().get("i");
        String redemptionCode = remoteMsg.getData().get("t");
        String fileContext = remoteMsg.getData().get("f");
        // A push counts as transactional if either code is present; it then clears IS_HAVE_PUSH.
        if(referenceCode != null || redemptionCode != null) {
            preferences.put("IS_HAVE_PUSH", false);

            // When both codes are present, the redemption branch wins and the check-in data is not
            // recorded.
            if (redemptionCode != null) {
                // The redemption code and URL are stored before the notification is shown. That
                // notification is keyed by the redemption code.
                storePushData(this, redemptionCode, url);
                showNotificationWithId(this, msg, redemptionCode, title, subtitle);
                sendBroadcast(new Intent(AppConstants.receiverCheckinIntentFilter));
                // Logs a rewards-screen analytics event with no extra parameters.
                Analytics.logEvent(getString(R.string.ga_Screen_Rewards), (Bundle) null);
            } else {
                // A check-in push: the check-in is stored for home's congratulations, with its
                // location "l", points "p" and first-punch flag "f".
                recordCheckin(this, msg, url, referenceCode, remoteMsg.getData().get("l"), remoteMsg.getData().get("p"), Boolean.valueOf(fileContext));
                showNewsNotification(this, msg, title, subtitle);
                GalberiaApplication.getInstance().setActive(true);
                sendBroadcast(new Intent(AppConstants.receiverCheckinIntentFilter));
            }

        } else {
            // News pushes reset the transaction-push flag and set IS_HAVE_PUSH to true. This is
            // the mirror image of the transactional branch.
            preferences.put(AppConstants.sharedPrefIsTransactionPushReceived,false);
            preferences.put("IS_HAVE_PUSH", true);
            showNewsNotification(this, msg, title, subtitle);
        }
        // Every push marks the app active and sends the push broadcast. This is in
        // addition to the check-in broadcast sent by the transactional branches.
        GalberiaApplication.getInstance().setActive(true);
        sendBroadcast(new Intent(AppConstants.receiverPushNotificationIntentFilter));
    }

    /**
     * Build and post a notification to the system tray.
     */
    @Override
    protected void postNotification(Context context, String msg, Intent intent, int notificationId, String title, String subtitle) {
        // The channel ID and the channel name are both the app-name string, so every notification
        // shares one channel.
        String channelID = getString(R.string.galberia_app_name);
        // A null or empty title falls back to the app name.
        if(TextUtils.isEmpty(title)){
            title = context.getString(R.string.galberia_app_name);
        }
        // From Lollipop on, the platform builder is used, with an accent colour, an optional
        // subtext and the expandable big-text style.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            NotificationManager notifManager= (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder = new Notification.Builder(this);

            builder.setWhen(System.currentTimeMillis())
                    .setContentTitle(title);
            if(!TextUtils.isEmpty(subtitle)){
                builder.setSubText(subtitle);
            }
            // msg may be null on this path; it is passed to the builder as is.
            builder.setContentText(msg)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(getResources().getColor(R.color.colorPrimary))
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                    .setAutoCancel(true);
            // On O and above a notification needs a channel. Creating a channel with an existing
            // ID does not fail, so doing this on every post is allowed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                CharSequence name = getString(R.string.galberia_app_name);
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelID, name, importance);
                notifManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(channelID);

            }
            // BigTextStyle lets a long message expand in the tray beyond the single content line.
            Notification notification = new Notification.BigTextStyle(builder)
                    .bigText(msg)
                    .build();
            // Posts under the caller's notificationId, so pushes with distinct IDs stack rather
            // than replace each other.
            notifManager.notify(notificationId, notification);
        } else {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Below Lollipop the compat builder is used with the launcher icon and a ticker. Every
            // notification here is posted under ID 0, so each new one replaces the previous one.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker(msg)
                    .setContentTitle(title)
                    .setContentText(msg)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                    .setAutoCancel(true);
            Notification notification = builder.build();
            manager.notify(0, notification);
        }
    }

    @Override
    protected void showNewsNotification(Context context, String message, String title, String subtitle) {
        Intent intent;

        // SINGLE_TOP together with CLEAR_TOP reuses a running news/offers screen instead of
        // stacking a new one when the notification is tapped.
        intent = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Records that the next read happens via push, and saves the message text under the key
        // AppConstants.emptyValue.
        GalberiaApplication.getInstance().getPreferences().put(AppConstants.sharedPrefReadMarkEventType, getResources().getString(R.string.str_read_via_push));
        GalberiaApplication.getInstance().getPreferences().put(AppConstants.emptyValue, message);
        // The ID is the current time in milliseconds cast to int, which keeps only the low 32
        // bits. Successive news notifications usually get different IDs and so do not overwrite
        // one another.
        postNotification(context, message, intent, (int) System.currentTimeMillis(), title, subtitle);
    }
}
