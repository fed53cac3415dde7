package com.galberia.amazon;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Cancels the feedback's media upload, on the "AmazonUploadCancelReceiver" broadcast of the
 * progress notification's button, of a failed upload and of a logout: the progress notification
 * (id 1) goes and both upload services stop.
 */
public class AmazonUploadCancelReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
		context.stopService(new Intent(context, UploadNotificationService.class));
		context.stopService(new Intent(context, UploadService.class));
	}
}
