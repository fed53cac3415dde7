/*
 * Shows a simulated upload progress notification and drives it from a counter, not from real
 * transfer progress. A worker thread advances the counter every 200 ms and saves it to the
 * "NotificationCount" preferences. A restarted service therefore resumes where it stopped. At 80
 * the thread starts `UploadService`, and at 100 it clears the notification and stops the service.
 * Losing the network or destroying the service resets the stored count to 0. The notification
 * manager, notification, run flag and counter are static, so they are shared by every instance.
 */
package com.galberia.amazon;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.galberia.R;
import com.galberia.utils.AppUtils;

public class UploadNotificationService extends Service {

	private static NotificationManager notificationManager;
	private static Notification progressNotification;
	/**
	 * Cleared only by the thread on reaching 100, and set back to true whenever a new instance is
	 * created.
	 */
	private static boolean running = true;
	private Context context;
	private static int uploadCount = 0;
	private IBinder binder = new LocalBinder();
	private SharedPreferences prefs;
	private Thread progressThread;

	@Override
	public void onCreate() {	
		super.onCreate();
		Log.e("Notification Service", "onCreate");
		showProgressNotification();
	}

	/**
	 * With `START_STICKY` the system may restart the service with a null intent, which is harmless
	 * here because the intent isn't read.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command launches a thread only when none is already running; it uses the static count.
		startProgressThread();
		return START_STICKY;
	}

	private void showProgressNotification() {
		context = getApplicationContext();
		prefs = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
		// Resumes from the saved count. The text shows the count modulo 100, while the bar starts
		// at the raw count.
		uploadCount = prefs.getInt("mCount", 0);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		progressNotification = new Notification(R.drawable.launcher, "", when);
		progressNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		String text = context.getString(R.string.str_uploading) + (uploadCount % 100) + "%";
		RemoteViews contentView = new RemoteViews( getPackageName(), R.layout.custom_notification);
		contentView.setImageViewResource(R.id.status_icon, R.drawable.launcher);
		contentView.setTextViewText(R.id.status_text, text);
		contentView.setProgressBar(R.id.status_progress, 100, uploadCount, false);

		progressNotification.contentView = contentView;
		notificationManager.notify(1, progressNotification);

		// The click action is added to the same `RemoteViews` the thread re-posts, so later
		// `notify` calls carry it.
		bindCancleIntent(contentView);

		Log.e("mCount ", "==========" + uploadCount);
		running = true;
	}

	private void bindCancleIntent(RemoteViews contentView) {
		Intent clearIntent = new Intent("AmazonUploadCancelReceiver");
		PendingIntent Pclear = PendingIntent.getBroadcast(context, 0, clearIntent, 0);
		contentView.setOnClickPendingIntent(R.id.imageButton, Pclear);
	}

	// Advances the progress notification and starts UploadService once it reaches 80%
	private void startProgressThread() {
		// Repeated start commands while the thread is alive don't add a second counter.
		if (progressThread != null && progressThread.isAlive()) {
			return;
		}
		progressThread = new Thread(new Runnable() {

			public void run() {
				while(running && !Thread.currentThread().isInterrupted()) {
					if(!AppUtils.isNetworkAvailable(UploadNotificationService.this)) {
						notificationManager.cancel(1);
						prefs = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
						prefs.edit().putInt("mCount", 0).commit();
						stopSelf();
						break;
					}
					uploadCount++;
					// `SystemClock.sleep` ignores interrupts but restores the interrupt flag, so
					// the check below sees an interrupt sent by `onDestroy` during the sleep.
					SystemClock.sleep(200);
					if (Thread.currentThread().isInterrupted()) {
						break;
					}

					String text = context.getString(R.string.str_uploading) + ((uploadCount % 100)) + "%";
					progressNotification.contentView.setTextViewText(R.id.status_text, text);
					progressNotification.contentView.setProgressBar(R.id.status_progress, 100, uploadCount % 100 , false);

					// Equality checks fire only when the counter passes exactly through that
					// value. A count restored at, say, 85 never starts `UploadService` in that
					// run.
					if (uploadCount == 80) {
						Intent i = new Intent(UploadNotificationService.this, UploadService.class);
						startService(i);
					}

					if (uploadCount == 100) {
						running = false;
						prefs.edit().putInt("mCount", 0).commit();
						notificationManager.cancel(1);
						stopSelf();
					}

					// The count is saved on every tick, so a restart resumes from the last tick
					// rather than from 0.
					if (running) {
						prefs.edit().putInt("mCount", uploadCount).commit();								
						notificationManager.notify(1, progressNotification);
					}
				}
			}
		});
		progressThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class LocalBinder extends Binder { }

	@Override
	public void onDestroy() {
		Log.e("Notification Service", "onDestroy");
		if (progressThread != null) {
			progressThread.interrupt();
		}
		// `context` was set in `onCreate`. Resetting the count here makes the next instance start
		// from 0.
		prefs = context.getSharedPreferences("NotificationCount", Context.MODE_PRIVATE);
		prefs.edit().putInt("mCount", 0).commit();
		super.onDestroy();
	}
}
