/*
 * Redeems points or a reward, plays the redeem animation on the card view, then opens the
 * post-animation screen and finishes. setupViews starts an asynchronous check-in load whose
 * success or failure calls applyIntentExtras, which fills the redeem fields from the intent.
 * onPostCreate checks the network and calls redeemReward, whose callback drives the animation.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.BaseRedeemActivity;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.utils.AppUtils;
import com.galberia.utils.CheckinService;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.views.CardLayout;

import java.util.ArrayList;

public class RedeemAnimationActivity extends BaseRedeemActivity {

	protected CardLayout cardView = null;
	protected ArrayList<CheckinDetails> checkins = null;
	/**
	 * From the reward's discount amount in the reward flow, or the PointsToRedeem int extra; stays
	 * 0 when neither supplies a value.
	 */
	protected double pointsToRedeem = 0;
	protected long redeemableId = 0;
	protected long rewardId = 0;
	protected boolean isRewardFlow;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setupViews();
	}

	protected void setupViews()
	{
		setContentView(R.layout.activity_galberia_animation);

		cardView = (CardLayout) findViewById(R.id.cardView);

		// Both outcomes call applyIntentExtras; a failed load passes null check-ins to the card
		// view.
		CheckinDetails.getCheckins(RedeemAnimationActivity.this, new Response.Listener() {

			@Override
			public void onResponse(Object response) {
				onCheckinsLoaded((ArrayList<CheckinDetails>) response);
			}

			public void onCheckinsLoaded(ArrayList<CheckinDetails> checkins)
			{
				RedeemAnimationActivity.this.checkins = checkins;
				applyIntentExtras();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error)
			{
				checkins = null;
				applyIntentExtras();
			}
		});
	}

	protected void applyIntentExtras()
	{
		cardView.setCheckinsArray(checkins);
		// In the reward flow a discount of "12.5" gives 12.5 points, and a null discount keeps the
		// previous value; the other flow reads int extras and uses reward id 0.
		isRewardFlow = getIntent().getBooleanExtra(getString(R.string.str_reward_intent), false);
		if(isRewardFlow)
		{
			UserReward userReward = (UserReward)getIntent().getSerializableExtra(getString(R.string.str_extra_serializable_reward));
			if(userReward.getDiscountAmount() != null){
				pointsToRedeem = Double.parseDouble(userReward.getDiscountAmount());
			}
			redeemableId = userReward.getRedeemableId();
			rewardId = userReward.getId();
		} else {
			pointsToRedeem = getIntent().getIntExtra("PointsToRedeem", 0);
			redeemableId = getIntent().getIntExtra("RedeemableId", 0);
			rewardId = 0;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		checkPermission();
	}
	protected void checkPermission()
	{
		// Without a network, the no-network handler is shown and the activity finishes without
		// redeeming.
		if(AppUtils.isNetworkAvailable(this)) {
			redeemReward();
		}else{
			NoNetworkHandler.show(this);
			finish();
		}
	}

	@Override
	protected void redeemReward()
	{
		checkinService.redeem(pointsToRedeem, redeemableId, rewardId, isRewardFlow, new CheckinService.RedeemCallback(){
			@Override
			public void onRedeemResponse(final RedeemInfo redeem)
			{
				cardView.setPointCardAnimationListener(new CardLayout.PointCardAnimationListener() {
					@Override
					public void onAnimationEnd() {

						// The timer task is removed before finishing, so it cannot run after the
						// post-animation screen opens.
						timer.removeCallbacks(timerTask);
						onRedeemFinished(isRewardFlow);
						launchPostAnimation();
						finish();
					}
				});

				// The cast truncates, so 12.5 points animates as 12.
				cardView.setRedeemAnimation((int)pointsToRedeem);

				// The redeem info is stored when the animation starts, not when it ends.
				application.getCurrentUser().setRedeemInfo(redeem);
			}
			@Override
			public void onRedeemError(int errorCode, String message)
			{
				// A failure shows the server's message; the activity is not finished here.
				AppUtils.showRedemptionFailure(RedeemAnimationActivity.this, message);
			}
		});
	}


	protected void launchPostAnimation()
	{
		Intent intent = new Intent((getString(R.string.INTENT_REDEEM_POST_ANIMATION)));
		startActivity(intent);
	}
}
