/*
 * Runs the redeem step of a points-based redemption. setupViews reads the amount, the redeemable
 * id, the reward flag and the optional reward from the launching intent. redeemReward later sends
 * those values through CheckinRedeemPresenter, so it relies on setupViews having run first. On
 * success the RedeemInfo is stored on the current user and the post-animation screen is opened. On
 * failure a non-cancelable dialog offers OK plus a second button, which opens account history for
 * status 406 and help for any other status. onDestroy dismisses that dialog if it is still held.
 */
package com.privaVel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galberia.base.RedeemAnimationActivity;
import com.galberia.background.PreferenceStore;
import com.galberia.background.SoundPlayer;
import com.galberia.models.BalanceDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.UserReward;
import com.galberia.request.GsonRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.CheckinService;

import com.privaVel.util.CheckinRedeemPresenter;

import java.util.ArrayList;

public class CustomGalberiaRedeemAnimationPointBased extends RedeemAnimationActivity {
	/**
	 * When this is set and not yet cancelled, onStop cancels it before the activity stops.
	 */
	protected GsonRequest<ArrayList<RedeemInfo>> redeemRequest;
	protected RelativeLayout cardParentLayout;
	private RelativeLayout cardLayout;
	private Dialog dialog;
	protected RelativeLayout rewardsLayout;
	UserReward userReward;

	private Context context;

	protected BalanceDetails balanceDetails = null;

	private CheckinService redeemService = null;
	/**
	 * Amount passed to the redeem call. It starts from the "PointsToRedeem" extra, defaulting to
	 * 0. In the reward flow, a reward with a non-null discount amount replaces it, so an extra of
	 * 50.0 with a discount of 10 sends 10.0.
	 */
	private Double pointsToRedeem2 = 0.0;
	/**
	 * Stays 0 unless the reward flow supplies a non-null UserReward.
	 */
	long rewardId2 = 0;
	private RedeemInfo redeemInfo;
	private MyApplication app ;


	@Override
	protected void setupViews() {

		setContentView(R.layout.activity_galberia_animation);
		// The cast requires the application class to be MyApplication, or it throws
		// ClassCastException.
		app = (MyApplication) getApplicationContext();
		context = this;

		preferenceHelper = PreferenceStore.getInstance(this);
		pointsToRedeem2 = getIntent().getDoubleExtra("PointsToRedeem", 0);
		redeemableId = getIntent().getIntExtra("RedeemableId", 0);
		cardLayout = (RelativeLayout) findViewById(R.id.cardlayout);
		rewardsLayout = (RelativeLayout) findViewById(R.id.layout_redeem_rewards);
		isRewardFlow = getIntent().getBooleanExtra(getString(R.string.str_reward_intent), false);

		redeemService = new CheckinRedeemPresenter(this);
		soundPlayer = new SoundPlayer(this);
		soundId = soundPlayer.load(R.raw.cash_register_drawer_open);
		isFromList = getIntent().getBooleanExtra("Is_From_List", false);
		// Both branches hide the rewards layout. Only the reward flow also looks up the card
		// parent layout and reads the reward.
		if (isRewardFlow)
		{
			rewardsLayout.setVisibility(View.GONE);
			cardParentLayout = (RelativeLayout) findViewById(R.id.RedeemAnimation_rl_CardParent);
			// A missing "reward" extra gives null, which leaves rewardId2 at 0 and the amount
			// unchanged.
			userReward = (UserReward) getIntent().getSerializableExtra("reward");
			if (userReward != null)
			{
				rewardId2 = userReward.getId();
				if (userReward.getDiscountAmount() != null)
				{
					pointsToRedeem2 = Double.valueOf(userReward.getDiscountAmount());
				}
			}
		}else{
			rewardsLayout.setVisibility(View.GONE);
		}
	}


	@Override
	protected void redeemReward() {
		redeemService.redeem(pointsToRedeem2,redeemableId,rewardId2,isRewardFlow, new CheckinService.RedeemCallback()  {
			@Override
			public void onRedeemResponse(RedeemInfo result) {

				// Kept in the field because finishRedeem and animationListener read redeemInfo
				// rather than the callback argument.
				redeemInfo = result;
				if (!isRewardFlow){
					app.getCurrentUser().setRedeemInfo(result);
					launchPostAnimationPage(result);
					finish();
				}else{
					redeemInfo = result;
					finishRedeem();
				}

			}

			@Override
			public void onRedeemError(int responseStatusError,String error) {
				// Status 406 gets a "view code" button that leads to account history. Every other
				// status gets a help button.
				if (responseStatusError == 406) {
					showRedemptionDialog(getString(R.string.str_Error), error, getString(R.string
							.str_ViewCode), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (AppUtils.isNetworkAvailable(CustomGalberiaRedeemAnimationPointBased.this)) {
								// When the screen was opened from a list, the account history
								// screen is skipped and the activity just finishes.
								if (!isFromList) {
									Intent intent = new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY));
									startActivity(intent);
									dialog.dismiss();
								}
								finish();
							}else {
								Toast.makeText(CustomGalberiaRedeemAnimationPointBased.this, getString(R.string.no_network_access),Toast.LENGTH_SHORT).show();
								finish();
							}

						}
					});
				} else {
					showRedemptionDialog(getString(R.string.str_Error), error, getString(R.string
							.str_need_help), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							com.privaVel.util.AppUtils.openNeedHelp(CustomGalberiaRedeemAnimationPointBased.this);
							finish();
						}
					});
				}
			}

			// The dialog is stored in the field so onDestroy can dismiss it. It is non-cancelable,
			// so the user must press OK, which finishes the activity, or the second button.
			private void showRedemptionDialog(String title, String message,String buttonText, View.OnClickListener helpListener) {
				dialog = new Dialog(CustomGalberiaRedeemAnimationPointBased.this);
				dialog.setContentView(R.layout.dialog_redemption_failure);
				dialog.setTitle(title);
				dialog.setCancelable(false);
				Button btn_ok = (Button) dialog.findViewById(R.id.redemption_btn_ok);
				Button btn_help = (Button) dialog.findViewById(R.id.redemption_btn_help);
				btn_help.setText(buttonText);

				TextView tv_errormsg = (TextView) dialog.findViewById(R.id.redemption_tv_errormsg);
				tv_errormsg.setText(message);

				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				btn_help.setOnClickListener(helpListener);
				dialog.show();
			}

		});
	}


	@Override
	protected void onStop() {
		if (redeemRequest != null && !redeemRequest.isCanceled()) {
			redeemRequest.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		super.onDestroy();
	}

	@Override
	protected void launchPostAnimationPage(RedeemInfo result) {
		// Uses an implicit intent whose action comes from a string resource. It forwards the
		// incoming IS_FROM_REDEEMABLE flag (false if absent) and the result.
		Intent intent = new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION));
		intent.putExtra("IS_FROM_REDEEMABLE", getIntent().getBooleanExtra("IS_FROM_REDEEMABLE",false));
		intent.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), result);
		startActivity(intent);
		finish();
	}

	/**
	 * Reads the redeemInfo field, so that field must already hold the redeem result.
	 */
	protected void finishRedeem() {
			app.getCurrentUser().setRedeemInfo(redeemInfo);
			launchPostAnimationPage(redeemInfo);
			finish();
	}

	private Boolean isFromList = false;

	/**
	 * cardParentLayout is assigned only in the reward flow of setupViews, so this listener depends
	 * on that flow. On start it lifts the card above sibling views. On end it hides the card and
	 * stores and shows the result the same way finishRedeem does.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			cardParentLayout.bringToFront();

		}

		@Override
		public void onAnimationRepeat(Animation animation) {}

		@Override
		public void onAnimationEnd(Animation animation) {
			cardParentLayout.setVisibility(View.GONE);

			int streamId = soundId;
			app.getCurrentUser().setRedeemInfo(redeemInfo);
			launchPostAnimationPage(redeemInfo);
			finish();


		}
	};

	private PreferenceStore preferenceHelper = null;
}
