/*
 * Holds the user's notifications, rewards, redeemable items and badges under the keys the server's
 * JSON uses, and queues the requests that fetch this data or delete one news item. Both static
 * methods build a request, add it to the shared queue from VolleyQueue and return it. Results
 * therefore arrive later through the given listeners, not as a return value.
 */
package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;
import com.galberia.application.VolleyQueue;
import com.galberia.request.NewsOffersRequest;
import com.galberia.request.NotificationsAndRewardsRequest;

import java.util.ArrayList;

/**
 * Contains the {@link UserNotification} and {@link UserReward} list together.
 * 
 * 
 */
public class UserNotificationAndRewards {
	@SerializedName("pinned_message")
	private String pinnedMessage;
	/**
	 * The SerializedName keys must match the server's JSON keys. Renaming the Java field keeps the
	 * mapping, but changing a key breaks it.
	 */
	@SerializedName("notifications")
	private ArrayList<UserNotification> userNotificationList;

	@SerializedName("rewards")
	private ArrayList<UserReward> rewardList;

	@SerializedName("redeemables")
	private ArrayList<RedeemableItem> redeemables;

	@SerializedName("badges")
	private ArrayList<Badge> badgesList;

	/**
	 * Queues a high priority request for the user's news, offers and rewards.
	 * 
	 * @param mActivity
	 * @param authToken
	 * @param responseListener
	 * @param errorListener
	 */
	public static NewsOffersRequest<UserNotificationAndRewards> getNewsOffersAndRewards(Context mActivity, String authToken,
			Response.Listener<UserNotificationAndRewards> responseListener, Response.ErrorListener errorListener) {
		// Both methods use this one shared queue. The HIGH priority below only lets this request
		// go ahead of lower-priority requests waiting in it.
		RequestQueue requestQueue = VolleyQueue
				.getQueue();
		// add Request to queue
		NewsOffersRequest<UserNotificationAndRewards> mNewsOffersRequest = new NewsOffersRequest<>(mActivity, true, authToken, responseListener,
				errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
		requestQueue.add(mNewsOffersRequest);
		// Returning the queued request gives the caller a handle to it, for example to cancel it
		// through Volley.
		return mNewsOffersRequest;
	}

	public static NotificationsAndRewardsRequest deleteNews(Context mActivity, String newsItemId,
			Response.Listener<String> responseListener, Response.ErrorListener errorListener) {
		RequestQueue requestQueue = VolleyQueue
				.getQueue();
		// As in the news request above, the current time in milliseconds is passed as a string.
		NotificationsAndRewardsRequest notificationsRequest = new NotificationsAndRewardsRequest(mActivity, newsItemId,
				responseListener, errorListener, String.valueOf(System.currentTimeMillis()));
		requestQueue.add(notificationsRequest);
		return notificationsRequest;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show up in this object.
	 * The list is null when the JSON had no notifications key.
	 */
	public ArrayList<UserNotification> getUserNotificationList() {
		return userNotificationList;
	}

	public void setUserNotificationList(ArrayList<UserNotification> userNotificationList) {
		this.userNotificationList = userNotificationList;
	}

	public ArrayList<UserReward> getRewardList() {
		return rewardList;
	}

	public void setRewardList(ArrayList<UserReward> rewardList) {
		this.rewardList = rewardList;
	}

	public ArrayList<RedeemableItem> getRedeemables() {
		return redeemables;
	}

	public void setRedeemables(ArrayList<RedeemableItem> redeemables) {
		this.redeemables = redeemables;
	}

	public ArrayList<Badge> getBadgesList() {
		return badgesList;
	}

	public void setBadgesList(ArrayList<Badge> badgesList) {
		this.badgesList = badgesList;
	}

}
