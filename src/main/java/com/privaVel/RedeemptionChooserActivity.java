/*
 * Loads the user's rewards from the server and shows them in two places: a redeemable list of
 * loyalty rewards with at most one entry, and a scrolling list of other offers. A fetch starts
 * when the screen is created and on each pull-to-refresh. The response goes through showRewards,
 * which drops expired rewards, sets expiry labels and moves loyalty rewards into their own list
 * before the adapters are built. The current time is truncated to the same date pattern as the
 * reward end dates, so the comparisons line up. selectedRewards, set through setSelectedRewards,
 * decides whether pull-to-refresh is allowed and what the back button does.
 */
package com.privaVel;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privaVel.adapters.OffersAdapter;
import com.privaVel.adapters.RedeemableAdapter;
import com.privaVel.adapters.RewardsResult;
import com.galberia.application.VolleyQueue;
import com.galberia.models.UserReward;
import com.galberia.request.RewardsRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NoNetworkHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;

public class RedeemptionChooserActivity extends AppCompatActivity {

    protected final long refreshInterval = (60 * 60 * 1000);
    protected ArrayList<UserReward> rewards = new ArrayList<>();
    protected ProgressDialog progressDialog;
    protected Date now;
    /**
     * Upper bound in hours for the this-week expiry label: 7 days times 24 = 168.
     */
    protected int weekHours = 7 * 24;
    protected ArrayList<UserReward> loyaltyRewards = new ArrayList<>();
    protected SimpleDateFormat expiryFormat;
    protected SimpleDateFormat dateFormat;
    protected DateFormatter dateFormatter;
    SwipeRefreshLayout swipeRefresh;
    private RecyclerView offersList;
    private OffersAdapter offersAdapter;
    private ListView redeemableList;
    /**
     * Backs the redeemable list; cleared on every response and holds at most one group afterwards.
     */
    ArrayList<RewardsResult> rewardGroups = new ArrayList<>();
    /**
     * Non-null while a loyalty group is selected; then pull-to-refresh stays off and back may
     * close the selection before leaving.
     */
    RewardsResult selectedRewards;
    RedeemableAdapter redeemableAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeemchooseractivity);
        redeemableList = findViewById(R.id.listview_Redeemable);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        dateFormatter = new DateFormatter(this);
        swipeRefresh.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initOffersList();
            }
        });

        // Queued on the view, so the spinner is shown and the first fetch starts after onCreate
        // returns rather than during it.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                initOffersList();
            }
        });
    }

    private void initOffersList() {
        // Looked up again on every refresh; it must be set before showRewards runs, which attaches
        // the adapter to it.
        offersList = (RecyclerView) findViewById(R.id.design_bottom_sheet);
        offersList.setNestedScrollingEnabled(false);

        fetchRewards();
    }

    protected void fetchRewards() {
        // Volley delivers the outcome on the main thread to one of the two listeners: success to
        // showRewards, failure to onRewardsError.
        RewardsRequest rewardsRequest = new RewardsRequest(this, new Response.Listener<ArrayList<UserReward>>() {
            @Override
            public void onResponse(ArrayList<UserReward> rewards) {
                showRewards(rewards);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRewardsError(error);
            }
        }, String.valueOf(System.currentTimeMillis()));

        VolleyQueue.getQueue().add(rewardsRequest);
    }

    private void onRewardsError(VolleyError error) {
        // After a failed fetch, the spinner stops and pull-to-refresh stays available, so a swipe
        // can start another request.
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(selectedRewards == null);
    }

    private void showRewards(ArrayList<UserReward> rewards) {
        dismissProgress();

        // Order matters: the date pattern is chosen before the current time is parsed, and expired
        // rewards are removed before loyalty rewards are split out, so neither list keeps expired
        // entries.
        initDateFormats(rewards);

        if (dateFormat != null) {
            parseCurrentDate();
            updateExpiry(rewards);
        }

        extractLoyaltyRewards(rewards);

        // The old group is cleared and the adapter told at once, so a response with no loyalty
        // rewards leaves the redeemable list empty.
        rewardGroups.clear();
        if (redeemableAdapter != null) {
            redeemableAdapter.notifyDataSetChanged();
        }
        if (loyaltyRewards.size() > 0) {
            setupRedeemable();
        }

        // createOffersAdapter also stores this list in the rewards field, which openRewardDetail
        // sends along with the tapped position.
        offersAdapter = createOffersAdapter(rewards);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        offersList.setLayoutManager(layoutManager);
        offersList.setAdapter(offersAdapter);

        offersAdapter.setListener(new OffersAdapter.OnOfferClickListener() {
            @Override
            public void onItemClick(int position) {
                openRewardDetail(position);
            }
        });

        swipeRefresh.setRefreshing(false);

        updateEmptyViews();
    }

    private void setupRedeemable() {

        // One wrapper is built per loyalty reward, each given the loyaltyRewards list; the rewards
        // of the first are sorted and the last wrapper is shown. Example: 3 loyalty rewards give 3
        // wrappers, tmp.get(0) is sorted and tmp.get(2) is added.
        ArrayList<RewardsResult> tmp = new ArrayList<>();

        for (int i = 0; i < loyaltyRewards.size(); i++) {
            RewardsResult rewardsResult = new RewardsResult(loyaltyRewards, false);
            tmp.add(rewardsResult);
        }

        // An exception while sorting or building the adapter is logged and the redeemable list
        // keeps its previous adapter.
        try {
            if (tmp.size() > 0) {
                // Sorted by end date ascending, so the soonest-ending reward comes first. Rewards
                // with a null end date go last and keep their order, because
                // Collections.sort is stable.
                Collections.sort(tmp.get(0).getRewards(), new Comparator() {
                    public int compare(Object o1, Object o2) {
                        return compareEndDates((UserReward) o1, (UserReward) o2);
                    }

                    public int compareEndDates(UserReward p1, UserReward p2) {
                        if (p1.getEndDateTZ() != null && p2.getEndDateTZ() != null) {
                            return p1.getEndDateTZ().compareTo(p2.getEndDateTZ());
                        } else if (p1.getEndDateTZ() != null) {
                            return -1;
                        } else if (p2.getEndDateTZ() != null) {
                            return 1;
                        } else {
                            return 0;
                        }

                    }
                });
                rewardGroups.add(tmp.get(tmp.size() - 1));
                redeemableAdapter = new RedeemableAdapter(this, rewardGroups);
                redeemableList.setAdapter(redeemableAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void extractLoyaltyRewards(ArrayList<UserReward> rewards) {
        loyaltyRewards.clear();
        Iterator<UserReward> iterator = rewards.iterator();
        while (iterator.hasNext()) {
            UserReward rewa = iterator.next();

            // Matching ignores case, so "Loyalty" and "LOYALTY" both count; rewards with an empty
            // or null campaign type stay in the offers list.
            if (!TextUtils.isEmpty(rewa.getCampaignType())) {
                // Is this reward a loyalty reward?
                if (rewa.getCampaignType().toLowerCase().equals("loyalty")) {
                    // Lift it out of the main collection and put it in the loyalty rewards collection
                    loyaltyRewards.add(rewa);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The no-rewards image replaces the content container only when both lists are empty;
     * offersAdapter must already exist, which showRewards ensures before calling this.
     */
    private void updateEmptyViews() {
        if (rewardGroups.size() == 0) {
            redeemableList.setVisibility(View.GONE);
        } else {
            redeemableList.setVisibility(View.VISIBLE);
        }
        if (offersAdapter.getItemCount() == 0 && rewardGroups.size() == 0) {
            findViewById(R.id.norewardimg).setVisibility(View.VISIBLE);
            findViewById(R.id.containers).setVisibility(View.GONE);
        } else {
            findViewById(R.id.norewardimg).setVisibility(View.GONE);
            findViewById(R.id.containers).setVisibility(View.VISIBLE);
        }
    }

    protected void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The position indexes the rewards field, which holds the same list the offers adapter shows.
     */
    protected void openRewardDetail(int position) {
        Intent intent = new Intent(getString(R.string.INTENT_NEWSOFFERS_DETAIL));
        intent.putExtra(getString(R.string.Extra_UserReward_List), rewards);
        intent.putExtra(getString(R.string.Extra_UserReward_Index), position);
        startActivity(intent);
    }


    public OffersAdapter createOffersAdapter(ArrayList<UserReward> rewards) {
        this.rewards = rewards;
        return new OffersAdapter(rewards, this);
    }

    /**
     * Pull-to-refresh is disabled while a group is selected and enabled again when the selection
     * is cleared with null.
     */
    public void setSelectedRewards(RewardsResult reward) {
        selectedRewards = reward;
        if (selectedRewards != null) {
            swipeRefresh.setEnabled(false);
        } else {
            swipeRefresh.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // When the selected group has hasNext set, back clears it, shows the offers list again and
        // restores the header instead of leaving; otherwise the activity closes.
        // setSelectedRewards keeps the selection non-null, which disables refresh, so the
        // setEnabled(true) after it is what turns refresh back on.
        if (selectedRewards != null) {
            if (!selectedRewards.hasNext) {
                super.onBackPressed();
            } else {
                selectedRewards.hasNext = false;
                setSelectedRewards(selectedRewards);
                offersList.setVisibility(View.VISIBLE);
                swipeRefresh.setEnabled(true);
                ((TextView) findViewById(R.id.header_text)).setText(R.string.str_rewards_and_offers);
            }
            redeemableAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Formatting and reparsing truncates now to the chosen pattern. Example: with a year, month
     * and day pattern, 14:35 today becomes midnight today. A parse failure is logged and leaves
     * now unchanged, which may be null.
     */
    protected void parseCurrentDate() {
        try {
            String currentDate = dateFormat.format(new Date());
            now = dateFormat.parse(currentDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pattern comes from the first reward with a non-empty end date; later rewards do not
     * change it. If none has one, the expiry display format from resources is used. Once set,
     * dateFormat stays non-null, so a later response without end dates keeps the previous pattern.
     */
    protected void initDateFormats(ArrayList<UserReward> rewards) {
        for (UserReward rewa : rewards) {
            if (TextUtils.isEmpty(rewa.getEndDateTZ())) {
                continue;
            }

            dateFormat = new SimpleDateFormat(dateFormatter.getPattern(rewa.getEndDateTZ()));
            break;

        }
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(getString(R.string.date_NewsAndoffersExpiryTimeFormat));
        }
    }

    /**
     * Removes rewards whose end date is before now from the given list and labels the rest. Each
     * end date is converted through DateFormatter and parsed with dateFormat, so the conversion
     * must match that pattern; a failure is logged and the reward stays without a label. Every
     * reward gets its thumbnail, even one with no end date.
     */
    protected void updateExpiry(ArrayList<UserReward> rewards) {
        expiryFormat = new SimpleDateFormat(getString(R.string.date_NewsAndoffersExpiryTimeFormat));
        DateFormatter dateFormatter = new DateFormatter(RedeemptionChooserActivity.this);
        Iterator<UserReward> iterator = rewards.iterator();
        while (iterator.hasNext()) {
            UserReward reward = iterator.next();
            setThumbnail(reward);
            if (TextUtils.isEmpty(reward.getEndDateTZ())) {
                continue;
            }

            String s = dateFormatter.convertDate(RedeemptionChooserActivity.this, reward.getEndDateTZ(), this.dateFormatter.getPattern(reward.getEndDateTZ()));
            try {
                Date endDate = dateFormat.parse(s);
                if (now.after(endDate)) {
                    iterator.remove();
                    continue;
                }
                // Integer division rounds down: an end date 47 hours 59 minutes away gives 47.
                long hoursLeft = (endDate.getTime() - now.getTime()) / (60 * 60 * 1000);
                setExpiryLabel(reward, endDate, hoursLeft);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void setThumbnail(UserReward reward) {
        reward.setThumbnail(reward.getImage());
    }

    /**
     * Hour bands: 0 to 24 is today, 25 to 48 tomorrow, 49 to 168 this week, anything larger older
     * than a week. The third branch repeats hoursLeft > 24, but values up to 48 are already taken
     * by the second. Example: 30 hours gives tomorrow, 100 hours gives this week with the
     * formatted date.
     */
    protected void setExpiryLabel(UserReward reward, Date endDate, long hoursLeft) {
        if (hoursLeft >= 0 && hoursLeft <= 24) {
            reward.setExpiryDate(getString(R.string.str_offer_expires, getString(R.string.str_Today)));
            reward.setOfferExpiry(UserReward.Expiry.TODAY);
        } else if (hoursLeft > 24 && hoursLeft <= 48) {
            reward.setExpiryDate(getString(R.string.str_offer_expires, getString(R.string.str_Tomorrow)));
            reward.setOfferExpiry(UserReward.Expiry.TOMORROW);
        } else if (hoursLeft > 24 && hoursLeft <= weekHours) {
            reward.setExpiryDate(getString(R.string.str_offer_expires, expiryFormat.format(endDate)));
            reward.setOfferExpiry(UserReward.Expiry.THIS_WEEK);
        } else {
            reward.setOfferExpiry(UserReward.Expiry.OLDER_THAN_WEEK);
            reward.setExpiryDate(getString(R.string.str_offer_expires, expiryFormat.format(endDate)));
        }

    }

    @Override
    protected void onResume() {
        // Being offline only shows a notice; the screen still resumes.
        if (!AppUtils.isNetworkAvailable(this)) {
            NoNetworkHandler.show(this);
        }
        super.onResume();
    }
}
