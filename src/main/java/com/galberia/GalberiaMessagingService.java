package com.galberia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.reflect.TypeToken;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.EndpointUrls;
import com.galberia.background.JsonParser;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.request.NotificationsSyncManager;
import com.galberia.request.SignedRequest;
import com.galberia.request.UserRequest;
import com.galberia.utils.BadgeCounter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles token refreshes and pushes. A push is acted on only after unread counts for both
 * notifications and rewards have been loaded.
 */
public class GalberiaMessagingService extends FirebaseMessagingService {
	/**
	 * This total is reset for each message, then summed from both sync callbacks.
	 */
	protected int badgeCount = 0;

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		// The token is stored even with no signed-in user. With a Basic auth token, registration
		// is put on hold by setting IS_GCM_TOKEN_HOLD; otherwise the token is sent now.
		PreferenceStore.getInstance(this).put("GCM_TOKEN", token);
		User currentUser = ((GalberiaApplication) getApplicationContext()).getCurrentUser();
		if (currentUser == null || currentUser.getAuthToken() == null) {
			return;
		}
		if (currentUser.getAuthToken().contains("Basic")) {
			PreferenceStore.getInstance(this).put("IS_GCM_TOKEN_HOLD", true);
		} else {
			registerGcmToken(token);
		}
	}

	@Override
	public void onMessageReceived(RemoteMessage message) {
		Log.d("FirebaseMsgService", "From: " + message.getFrom());
		Log.i("FirebaseMsgService", "Received message");

		if (GalberiaApplication.getInstance() != null) {
			User currentUser = GalberiaApplication.getInstance().getCurrentUser();
			badgeCount = 0;
			// With a Basic auth token, the user is fetched from the server before counting. The
			// error listener is empty, so no push is handled if that fetch fails.
			if (currentUser != null && currentUser.getAuthToken() != null
					&& currentUser.getAuthToken().contains("Basic")) {
				fetchUserForPush(message);
			} else {
				countUnreadAndNotify(message, currentUser);
			}
		}
	}

	@Override
	public void onSendError(String message, Exception e) {
		super.onSendError(message, e);
		Log.i("FirebaseMsgService", "Received error: " + message);
	}

	protected void fetchUserForPush(final RemoteMessage message) {
		Response.Listener<User> _responseListener = new Response.Listener<User>() {

			@Override
			public void onResponse(User user) {
				onUserFetched(user);
			}

			public void onUserFetched(User user) {
				User.saveUpdatedUser(user);
				countUnreadAndNotify(message, user);

			}
		};

		Response.ErrorListener _errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};

		RequestQueue _queue = VolleyQueue.getQueue();
		Type _type = new TypeToken<User>() {
		}.getType();

		UserRequest _request = new UserRequest(this, _type, _responseListener, _errorListener,
				String.valueOf(System.currentTimeMillis()));
		_queue.add(_request);
	}

	protected void handlePush(RemoteMessage remoteMessage, User user) {
		// Data keys as used here: u is the target user id, i the checkin id, t the transaction id,
		// l the location, p the points and f the first-punch flag.
		String payLoadMessage = (String) remoteMessage.getData().get("payload");
		String currentUserId = (String) remoteMessage.getData().get("u");
		String pushTitle = (String) remoteMessage.getData().get("title");
		String pushSubtitle = (String) remoteMessage.getData().get("subtitle");
		// If it is not for the current user
		if (currentUserId != null && user != null && !user.getUserId().equals(currentUserId.trim())) {
			String checkinId = (String) remoteMessage.getData().get("i");
			String transactionId = (String) remoteMessage.getData().get("t");
			if (checkinId != null || transactionId != null) {	
				if (transactionId == null) {
					String totalPoints = (String) remoteMessage.getData().get("p");
					String isFirstPunch = (String) remoteMessage.getData().get("f");
					recordCheckin(this, payLoadMessage, currentUserId, checkinId,
							(String) remoteMessage.getData().get("l"), totalPoints, Boolean.valueOf(isFirstPunch));					
				} else {
					storePushData(this, transactionId, currentUserId);
				}
			}
		} else if (user != null && (currentUserId == null || currentUserId.trim().equals(user.getUserId().trim()))) {
			if (getResources().getBoolean(R.bool.pos_checkin_enabled)) {
				if (remoteMessage.getData().get("rd") != null) {
					showRewardNotification(this, payLoadMessage, pushTitle,pushSubtitle);
				} else {
					dispatchPush(this, remoteMessage, payLoadMessage);
				}
			} else {
				if (remoteMessage.getData().get("rd") != null) {
					showRewardNotification(this, payLoadMessage, pushTitle,pushSubtitle);
				} else if (!TextUtils.isEmpty(payLoadMessage)) {
					showNewsNotification(this, payLoadMessage, pushTitle,pushSubtitle);
				}
			}
		}
		// This runs for every push, including one that matched no branch above.
		GalberiaApplication.getInstance().setActive(true);
		final Intent broadCast = new Intent(AppConstants.receiverPushNotificationIntentFilter);
		sendBroadcast(broadCast);

	}

	protected void saveBadgeCount(RemoteMessage remoteMessage, int badgeCount) {
		String currentUserId = (String) remoteMessage.getData().get("u");
		try {
			// The badge is stored under the push's u value, which may be null. If saving throws,
			// zero is stored instead.
			User.saveBadgeCount(this, badgeCount, currentUserId);
		} catch (Exception e) {
			User.saveBadgeCount(this, 0,currentUserId);
		}
	}

	/*
	 * Registers the push token with the server.
	 */
	private void registerGcmToken(String token) {

		try {
			Map<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("gcm_token", token);
			// The readability flag is always sent as "1".
			paramsMap.put("gcm_token_readability", "1");
			SignedRequest request = new SignedRequest(this, EndpointUrls.getInstance().getUserUrl(),
					GalberiaApplication.getInstance().getVersionedString(R.string.API_User), paramsMap, null, null,
					String.valueOf(System.currentTimeMillis()));
			VolleyQueue.getQueue().add(request);
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

	}

	protected void recordCheckin(Context context, String mPaylod, String currentUserId, String checkinId,
			String locationId, String pointsEarned, Boolean isFirstPunch) {
		// pointsEarned must be a decimal integer string, because Integer.parseInt throws on null
		// or any other text. isFirstPunch is true only for a case-insensitive "true".
		GalberiaApplication.getInstance().addFavoriteLocation(locationId);
		CheckinDetails mCheckinDetails = new CheckinDetails();
		mCheckinDetails.setUserId(currentUserId);
		mCheckinDetails.setCheckinId(checkinId);
		mCheckinDetails.setPointsEarned(Integer.parseInt(pointsEarned));
		mCheckinDetails.setFirstGalberiaAtBusiness(isFirstPunch);
		mCheckinDetails.setPayloadMessage(mPaylod);
		PreferenceStore preference = PreferenceStore.getInstance(context);
		// The flag and the JSON model are left in preferences for a later reader. storePushData
		// sets this same flag back to false.
		preference.put(AppConstants.sharedPrefIsCheckinPushReceived, true);
		String jsonCheckinDetails = JsonParser.toJson(mCheckinDetails);
		preference.put(AppConstants.sharedPrefCheckinPushModel, jsonCheckinDetails);

	}

	protected void dispatchPush(Context context, RemoteMessage remoteMessage, String mPaylod) {
		String currentUserId = (String) remoteMessage.getData().get("u");
		String checkinId = (String) remoteMessage.getData().get("i");
		String transactionId = (String) remoteMessage.getData().get("t");
		String locationId = (String) remoteMessage.getData().get("l");
		String totalPoints = (String) remoteMessage.getData().get("p");
		String isFirstPunch = (String) remoteMessage.getData().get("f");
		String pushTitle = (String) remoteMessage.getData().get("title");
		String pushSubtitle = (String) remoteMessage.getData().get("subtitle");
		Boolean isFirstPunchBool = Boolean.valueOf(isFirstPunch);

		// A checkin push (i without t) is stored, shows a news notification, marks the app active,
		// broadcasts and is logged. A transaction push (t present) is stored, posts a notification
		// using the checkin id and is logged.
		if (checkinId != null || transactionId != null) {
			if (transactionId == null) {
				recordCheckin(context, mPaylod, currentUserId, checkinId, locationId, totalPoints, isFirstPunchBool);
				if (!TextUtils.isEmpty(mPaylod)) {
					showNewsNotification(context, mPaylod, pushTitle,pushSubtitle);
				}
				GalberiaApplication.getInstance().setActive(true);
				final Intent broadCast = new Intent(AppConstants.receiverCheckinIntentFilter);
				sendBroadcast(broadCast);
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.ga_event_CheckinPush),
						getString(R.string.ga_action_PushNotificationSuccess));
				Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
			} else {
				storePushData(context, transactionId, currentUserId);
				if (!TextUtils.isEmpty(mPaylod)) {
					showNotificationWithId(context, mPaylod, checkinId, pushTitle,pushSubtitle);
				}
				final Intent broadCast = new Intent(AppConstants.receiverCheckinIntentFilter);
				sendBroadcast(broadCast);
				Bundle bundle = new Bundle();
				bundle.putString(getString(R.string.ga_event_TransactionPush),
						getString(R.string.ga_action_TransactionReceived));
				Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
			}

		} else {
			if (!TextUtils.isEmpty(mPaylod)) {
				showNewsNotification(context, mPaylod, pushTitle,pushSubtitle);
			}
		}
	}

	protected void showRewardNotification(Context context, String pushMessage, String pushTitle,String pushSubtitle) {
		markPushReceived(context);
		final Intent broadCast = new Intent(AppConstants.receiverPushNotificationIntentFilter);
		sendBroadcast(broadCast);
		if (!TextUtils.isEmpty(pushMessage)) {
			showHomeNotification(context, pushMessage, pushTitle,pushSubtitle);
		}

	}

	protected void markPushReceived(Context context) {
		PreferenceStore _preference = PreferenceStore.getInstance(context);
		_preference.put(AppConstants.sharedPrefIsScanSuccessfulPushReceived, true);
	}

	protected void storePushData(Context context, String transactionId, String currentUserId) {
		PreferenceStore _preference = PreferenceStore.getInstance(context);
		_preference.put(AppConstants.sharedPrefIsCheckinPushReceived, false);
		_preference.put(AppConstants.sharedPrefIsTransactionPushReceived, true);
		_preference.put(AppConstants.sharedPrefTransactionId, transactionId);
		_preference.put(AppConstants.sharedPrefUserId, currentUserId);

	}

	protected void showNewsNotification(Context context, String pushMessage, String pushTitle,String pushSubtitle) {
		Intent newsIntent = new Intent(context.getString(R.string.INTENT_NEWS_OFFERS))
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		String readMarkInstance = getResources().getString(R.string.str_read_via_push);
		GalberiaApplication.getInstance().getPreferences().put(AppConstants.sharedPrefReadMarkEventType, readMarkInstance);
		GalberiaApplication.getInstance().getPreferences().put(AppConstants.emptyValue, pushMessage);
		// Casting to int keeps only the low 32 bits of the time in milliseconds, so the id can be
		// negative.
		long notificationId = System.currentTimeMillis();
		postNotification(context, pushMessage, newsIntent, (int) notificationId, pushTitle,pushSubtitle);
	}

	protected void showHomeNotification(Context context, String pushMessage, String pushTitle,String pushSubtitle) {
		Intent homeIntent = new Intent(context.getString(R.string.INTENT_HOME))
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		long notificationId = System.currentTimeMillis();
		postNotification(context, pushMessage, homeIntent, (int) notificationId, pushTitle,pushSubtitle);
	}

	protected void showNotificationWithId(Context context, String pushMessage, String notificationId, String pushTitle,String pushSubtitle) {
		Intent homeIntent = new Intent(context.getString(R.string.INTENT_HOME))
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		long id = System.currentTimeMillis();
		try {
			if (notificationId != null) {
				// For example "12345" gives id 12345. A null or unparseable checkin id keeps the
				// current-time value.
				id = Integer.parseInt(notificationId);
			}
		} catch (Exception e) {
		}
		postNotification(context, pushMessage, homeIntent, (int) id, pushTitle,pushSubtitle);
	}

	/**
	 * Post notification in notification bar
	 */
	protected void postNotification(Context context, String pushMessage, Intent intentForNotification,
			int notificationId, String pushTitle, String pushSubtitle) {
		int _sdk_version = Build.VERSION.SDK_INT;

		// A null or empty title falls back to the app name.
		if (TextUtils.isEmpty(pushTitle)) {
			pushTitle = context.getString(R.string.galberia_app_name);
		}
		// On API 16 and above every post uses notification id 0, so a new one replaces the last.
		// notificationId is used only below API 16.
		if (_sdk_version >= 16) {
			NotificationManager _manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder _builder = new Notification.Builder(this);
			_builder.setWhen(System.currentTimeMillis()).setContentTitle(pushTitle);
			if(!TextUtils.isEmpty(pushSubtitle)) {
				_builder.setSubText(pushSubtitle);
			}
			_builder.setContentText(pushMessage).setSmallIcon(R.drawable.launcher)
					.setContentIntent(PendingIntent.getActivity(context, 0, intentForNotification, 0))
					.setAutoCancel(true);
			_manager.notify(0, new Notification.BigTextStyle(_builder).bigText(pushMessage).build());
		} else {
			NotificationManager _nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder _b = new NotificationCompat.Builder(context)
					.setWhen(System.currentTimeMillis())
					.setSmallIcon(R.drawable.launcher).setTicker(pushMessage).setContentTitle(pushTitle)
					.setContentText(pushMessage)
					.setContentIntent(PendingIntent.getActivity(context, 0, intentForNotification, 0))
					.setAutoCancel(true);
			_nm.notify(notificationId, _b.build());
		}

	}

	/*
	 * Counts unread notifications and rewards, then handles the push once both
	 * lists have been loaded.
	 */
	protected void countUnreadAndNotify(final RemoteMessage remoteMessage, final User user) {
		if (user == null || user.getUserId() == null)
			return;
		// Index 0 is set by onRewards and index 1 by onNotifications. Whichever callback finishes
		// second handles the push, so handlePush runs once if each callback fires once.
		final boolean[] latchCounts = new boolean[2];
		NotificationsSyncManager _syncManager = new NotificationsSyncManager(getApplicationContext(),
				new NotificationsSyncManager.SyncListener() {

					@Override
					public void onNotificationsLoaded(ArrayList<UserNotification> notifications) {
						int _count = 0;
						for (UserNotification _notification : notifications) {
							if (_notification.getReadAt() == null) {
								_count++;
							}
						}
						// Only the notification count is saved here. badgeCount also includes
						// rewards.
						BadgeCounter.setMessagesCount(getApplicationContext(), _count);
						badgeCount += _count;
						latchCounts[1] = true;

						if (latchCounts[0]) {
							// With allowBadgeforOtherTab off, the combined badge is saved before
							// the push is handled.
							if (!getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
								saveBadgeCount(remoteMessage, badgeCount);
								// Handle the pushes
								handlePush(remoteMessage, user);
							} else {
								// Handle push for other navigation tabs
								handlePush(remoteMessage, user);
							}
						}

					}

					@Override
					public void onRewardsLoaded(ArrayList<UserReward> rewards) {
						// Update badge count in preference
						int newRewardsCount = 0;
						if (GalberiaApplication.getInstance() != null
								&& GalberiaApplication.getInstance().getCurrentCard() != null) {
							// When the card's decreaseBadgeCount is true, only unread rewards
							// count. Otherwise every reward counts.
							if (GalberiaApplication.getInstance().getCurrentCard().decreaseBadgeCount()) {
								newRewardsCount = countUnread(rewards);
							} else {
								newRewardsCount = rewards.size();
							}
						} else {
							newRewardsCount = rewards.size();
						}
						badgeCount += newRewardsCount;

						latchCounts[0] = true;

						if (latchCounts[1]) {
							if (!getApplicationContext().getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
								saveBadgeCount(remoteMessage, badgeCount);
								// Handle the pushes
								handlePush(remoteMessage, user);
							} else {
								// Handle push for other navigation tabs
								handlePush(remoteMessage, user);
							}
						}
					}
				});

		_syncManager.fetchAll();
	}

	/*
	 * Count unread rewards
	 */
	protected int countUnread(ArrayList<UserReward> rewards) {
		// A null readAt counts as unread. An empty list gives 0.
		int _count = 0;
		for (UserReward _reward : rewards) {
			if (_reward.getReadAt() == null) {
				_count++;
			}
		}
		return _count;
	}

}
