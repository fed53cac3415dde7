/*
 * Loads rewards and news in parallel through RewardsRequest and NewsRequest and reports each list
 * to a SyncListener. Before rewards are reported, expired entries are removed in place and the
 * rewards and offers badge counts are updated. fetchAll puts both requests on the shared Volley
 * queue. The error listeners do nothing, so when a request fails its SyncListener callback is
 * simply not called.
 */
package com.galberia.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.UserNotification;
import com.galberia.models.UserReward;
import com.galberia.utils.BadgeCounter;
import com.galberia.utils.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class NotificationsSyncManager {
    protected Context context;
    protected final SyncListener listener;

    public interface SyncListener {
        public void onNotificationsLoaded(ArrayList<UserNotification> notifications);

        public void onRewardsLoaded(ArrayList<UserReward> rewards);
    }

    public NotificationsSyncManager(Context context, SyncListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAll() {
        RequestQueue queue = VolleyQueue.getQueue();

        // Each request gets the current time in milliseconds as its hash value, so every fetchAll
        // call signs with a fresh value.
        Request<?> rewardsRequest = new RewardsRequest<>(context, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleRewards((ArrayList<UserReward>) response);
            }

            public void handleRewards(ArrayList<UserReward> rewards) {
                int unreadRewardsCount = 0;

                // Expired rewards are removed before counting, so both badges and the listener see
                // only rewards that have not expired.
                removeExpired(rewards);

                // When the current card reports that its badge count should go down, only rewards
                // with no read time count toward offers; otherwise every remaining reward does.
                // With five rewards, two of them unread, the offers badge is 2 in the first case
                // and 5 in the second, while the rewards badge is 5 either way.
                if (GalberiaApplication.getInstance() != null
                        && GalberiaApplication.getInstance().getCurrentCard() != null
                        && GalberiaApplication.getInstance().getCurrentCard().decreaseBadgeCount()) {
                    unreadRewardsCount = countUnread(rewards);
                } else {
                    unreadRewardsCount = rewards.size();
                }
                // update UI badges
                BadgeCounter.setRewardsCount(context, rewards.size());
                BadgeCounter.setOffersCount(context, unreadRewardsCount);
                listener.onRewardsLoaded(rewards);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, String.valueOf(System.currentTimeMillis()));

        Request<?> notificationsRequest = new NewsRequest<>(context, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleNotifications((ArrayList<UserNotification>) response);
            }

            public void handleNotifications(ArrayList<UserNotification> notifications) {
                listener.onNotificationsLoaded(notifications);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, String.valueOf(System.currentTimeMillis()));
        // The requests run independently, so onRewardsLoaded and onNotificationsLoaded may arrive in
        // either order, or only one of them.
        queue.add(rewardsRequest);
        queue.add(notificationsRequest);
    }

    protected void removeExpired(ArrayList<UserReward> rewards) {
        // Both formatters use the same pattern and the default time zone. Formatting now and
        // parsing it back truncates the current time to the fields the pattern keeps, so it
        // compares cleanly with expiry times parsed through that pattern.
        SimpleDateFormat sdf = new SimpleDateFormat(context.getString(R.string.date_offersExpiryTimeFormat));
        SimpleDateFormat sdfUTC= new SimpleDateFormat(context.getString(R.string.date_offersExpiryTimeFormat));
        String localTimeZoneDate = sdfUTC.format(new Date());
        try {
            Date date = sdf.parse(localTimeZoneDate);

            DateFormatter dateFormatter = new DateFormatter(context);
            Iterator<UserReward> iterator = rewards.iterator();

            while (iterator.hasNext()) {
                UserReward ri = iterator.next();
                Date expiryTimeInLocal = null;

                // Rewards with no end date are never removed.
                if (!TextUtils.isEmpty(ri.getEndDateTZ())) {
                    String localTimeExpireTime = dateFormatter.toLocalTime(context, ri.getEndDateTZ(), context.getString(R.string.date_offersExpiryTimeFormat));

                    try {
                        // An expiry string that cannot be parsed leaves expiryTimeInLocal null, so
                        // that reward is kept.
                        expiryTimeInLocal = sdf.parse(localTimeExpireTime);
                    } catch (Exception e) {
                        if (!GalberiaApplication.getInstance().isDebugMode()) {
                            e.printStackTrace();
                        }
                    }

                    // Removal goes through the iterator, so the list is not modified behind the
                    // loop. after is strict, so a reward expiring exactly at the truncated current
                    // time is kept.
                    if (expiryTimeInLocal != null && date.after(expiryTimeInLocal))
                        iterator.remove();

                }

            }
        } catch (Exception e) {
            // An exception outside the inner parse ends the pass, leaving rewards not yet checked
            // in the list.
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    protected int countUnread(ArrayList<UserReward> rewards) {
        int unreadRewardsCount = 0;
        // A reward counts as unread only when getReadAt returns null.
        for (UserReward ri : rewards) {
            if (ri.getReadAt() == null)
                unreadRewardsCount++;
        }
        return unreadRewardsCount;
    }
}
