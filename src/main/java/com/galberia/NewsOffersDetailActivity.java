/*
 * Pages through a list of user rewards passed in the launching intent, with one
 * OfferDetailFragment per reward, starting at a passed index. The fields rewards and currentIndex
 * are shared by the pager listener, the next and previous buttons, and the adapter. Each page
 * viewed while still unread is marked read on the server once, and a successful response lowers a
 * stored badge count. Redeeming logs an analytics event and builds redeemIntent. That intent is
 * either started at once or held until onActivityResult receives request 7007 and adds the stored
 * location id.
 */
package com.galberia;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.User;
import com.galberia.models.UserReward;
import com.galberia.offers.OfferDetailFragment;
import com.galberia.request.NotificationStatusRequest;
import com.galberia.utils.BadgeCounter;

import java.util.ArrayList;

public class NewsOffersDetailActivity extends BaseActivity
		implements View.OnClickListener, OfferDetailFragment.OnRedeemListener {
	/**
	 * Pager adapter holding the reward list.
	 */
	public class RewardPagerAdapter extends FragmentStatePagerAdapter {

		public RewardPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment for the reward at the given position in the shared list.
			return OfferDetailFragment.newInstance(rewards.get(position));
		}

		@Override
		public int getCount() {
			// If the rewards extra was missing, rewards is null and the exception is caught, so
			// the pager shows no pages.
			try {
				return rewards.size();
			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}
			return 0;
		}
	}

	protected ViewPager pager;
	protected RewardPagerAdapter adapter;
	protected ArrayList<UserReward> rewards = null;
	/**
	 * Index of the displayed reward. Swipes update it in onPageSelected, and the buttons step it.
	 */
	protected int currentIndex = 0;
	protected ImageButton nextButton;
	protected ImageButton previousButton;
	/**
	 * Kept in a field so onActivityResult can start the redemption after a location has been
	 * picked.
	 */
	protected Intent redeemIntent = null;
	protected ArrayList<UserReward> pendingRewards;

	public NewsOffersDetailActivity() {
		super();
		pendingRewards = new ArrayList<UserReward>();
	}

	@Override
	protected View getHeaderView() {
		return null;
	}

	protected void initViews() {
		this.setContentView(R.layout.activity_news_v2_detail);
		pager = findViewById(R.id.News_V2_Detail_pager);
		nextButton = findViewById(R.id.btnNext);
		previousButton = findViewById(R.id.btnPrevious);
		nextButton.setOnClickListener(this);
		previousButton.setOnClickListener(this);
		// Unchecked cast of the serializable extra. A null or out-of-range index throws here and
		// is caught below, leaving currentIndex as read.
		rewards = (ArrayList<UserReward>) getIntent()
				.getSerializableExtra(getString(R.string.Extra_UserReward_List));
		currentIndex = getIntent().getIntExtra(getString(R.string.Extra_UserReward_Index), 0);
		try {
			if (rewards.get(currentIndex).getName() != null) {
				skipBirthdayReward();
			}
		} catch (Exception e1) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e1.printStackTrace();
			}
		}
	}

	protected void skipBirthdayReward() {
		// If the current reward's trimmed, lowercased name contains "birthday reward", the
		// starting index moves one forward. For example, index 2 named " Birthday Reward" becomes
		// 3, so the reward after it opens first.
		String alignVal = rewards.get(currentIndex).getName().trim().toLowerCase();
		if (alignVal != null) {
			if (alignVal.contains("birthday reward")) {
				currentIndex = currentIndex + 1;
			}
		}

	}

	protected void setupPager() {
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Arrows are updated on every scroll callback. For example, with 3 rewards at
				// position 2, next is disabled and previous is enabled.
				if (position == rewards.size() - 1) {
					nextButton.setImageResource(R.drawable.down_arrow_disable);
				}
				if (position > 0) {
					previousButton.setImageResource(R.drawable.up_arrow);
				}
				if (position == 0) {
					previousButton.setImageResource(R.drawable.up_arrow_disable);
				}
				if ((rewards.size() - 1) > position) {
					nextButton.setImageResource(R.drawable.down_arrow);
				}
				markReadAt(position);
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentIndex in step with swipes so the buttons move from the page
				// actually shown.
				currentIndex = position;
				markReadAt(position);
			}

		});
		// The adapter is set after the listener is attached, then the pager jumps to the start
		// index.
		adapter = new RewardPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentIndex);
	}

	protected void markReadAt(int position) {
		try {
			// A null readAt means unread. Setting it to "" locally stops repeated scroll callbacks
			// from sending another request for the same reward while this screen is open.
			if (rewards.get(position).getReadAt() == null) {
				markRewardRead(rewards.get(position).getId());
				rewards.get(position).setReadAt("");
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	protected void markRewardRead(long id) {

		Response.Listener<String> _responseListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				handleResponse(response);
			}

			public void handleResponse(String response) {

				// The badge is decremented only when an application instance and current card
				// exist and decreaseBadgeCount returns true. Errors are ignored, and readAt stays
				// set.
				if (GalberiaApplication.getInstance() != null && GalberiaApplication.getInstance().getCurrentCard() != null
						&& GalberiaApplication.getInstance().getCurrentCard().decreaseBadgeCount()) {
					decrementBadgeCount();
				}
			}
		};
		Response.ErrorListener _errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		String _read_via_app = getResources().getString(R.string.str_read_via_app);
		// The request carries the reward id as a string, the read-via-app label and the current
		// time in milliseconds.
		NotificationStatusRequest _request = new NotificationStatusRequest(this, id + "", null, _read_via_app,
				_responseListener, _errorListener, String.valueOf(System.currentTimeMillis()));

		VolleyQueue.getQueue().add(_request);
	}

	protected void decrementBadgeCount() {
		int currentBadge = 0;
		// The allowBadgeforOtherTab setting picks the counter: false means the user's badge count,
		// saved with the user id; true means the offers count. A count of 0 stays 0 in both
		// branches.
		if (!getResources().getBoolean(R.bool.allowBadgeforOtherTab)) {
			currentBadge = User.fetchBadgeCount(this);
			if (currentBadge != 0) {
				currentBadge = currentBadge - 1;
				User.saveBadgeCount(this, currentBadge, GalberiaApplication.getInstance().getCurrentUser().getUserId());
			}
		} else {
			currentBadge = BadgeCounter.getOffersCount(this);
			if (currentBadge != 0) {
				currentBadge = currentBadge - 1;
				BadgeCounter.setOffersCount(this, currentBadge);
			}
		}
	}

	@Override
	public void onRedeem(UserReward reward) {
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.ga_event_OfferRedemption),
				getString(R.string.ga_action_OfferRedemption));
		Analytics.logEvent(getString(R.string.ga_Screen_Notifications), bundle);
		redeemIntent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
		redeemIntent.putExtra(getString(R.string.str_extra_serializable_reward), reward);
		redeemIntent.putExtra(getString(R.string.str_reward_intent), true);
		// When the location list is enabled, redeemIntent waits for onActivityResult. Otherwise
		// redemption starts now and this screen closes.
		if (getResources().getBoolean(R.bool.showLocationListOnOfferRedemption)) {
			selectLocation(NavigationTarget.REDEEM);
		} else {
			startActivity(redeemIntent);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNext) {
			try {
				// Moves forward only when not on the last reward. For example, with 3 rewards,
				// index 1 becomes 2 and next is disabled.
				if ((rewards.size() - 1) > currentIndex) {
					pager.setCurrentItem(++currentIndex);
					if (currentIndex == rewards.size() - 1) {
						nextButton.setImageResource(R.drawable.down_arrow_disable);
					}
					if (currentIndex > 0) {
						previousButton.setImageResource(R.drawable.up_arrow);
					}
				}
			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}

		} else if (v.getId() == R.id.btnPrevious) {
			try {
				// Moves back only above index 0. Reaching 0 disables previous.
				if (currentIndex > 0) {
					pager.setCurrentItem(--currentIndex);
					if (currentIndex == 0) {
						previousButton.setImageResource(R.drawable.up_arrow_disable);
					}
					if ((rewards.size() - 1) > currentIndex) {
						nextButton.setImageResource(R.drawable.down_arrow);
					}
				}
			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 7007:
			if (resultCode == RESULT_OK) {
				// Reads the location id from "current_user" preferences, defaulting to -1 when
				// none is stored, and sends it to the redemption screen as a string.
				SharedPreferences _sp = getSharedPreferences("current_user", Context.MODE_PRIVATE);
				int _locationid = _sp.getInt(getString(R.string.location_id), -1);
				if (redeemIntent != null) {
					redeemIntent.putExtra(getString(R.string.location_id), Integer.toString(_locationid));
					startActivity(redeemIntent);
					finish();
				}
			}
			break;

		default:
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run first, because setupPager reads the rewards and currentIndex that it
		// loads.
		initViews();
		setupPager();
	}

	@Override
	protected boolean showsBackButton() {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.logEvent(getString(R.string.ga_NewsOffersV2DetailActivity), null);
	}

}
