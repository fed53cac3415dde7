package com.galberia;

import android.content.Intent;
import android.os.Handler;

import com.galberia.background.SoundPlayer;
import com.galberia.models.RedeemInfo;
import com.galberia.utils.CheckinService;

/**
 * Base of the redeem screen, the twin of BaseCheckinActivity: the subclass redeems in
 * redeemReward, plays its animation and sound, and opens the redemption code when done.
 */
public abstract class BaseRedeemActivity extends BaseActivity {

	protected CheckinService checkinService;
	protected final Handler timer = new Handler();
	protected Runnable timerTask;
	protected SoundPlayer soundPlayer;
	protected int soundId;

	protected abstract void redeemReward();

	/** A redemption is made: the screens that show the balance load it again. */
	protected void onRedeemFinished(boolean isRewardFlow) {
		application.setRefreshRequired(true);
	}

	/** The redemption code screen for the redemption just made. */
	protected void launchPostAnimationPage(RedeemInfo redeemInfo) {
		startActivity(new Intent(getString(R.string.INTENT_REDEEM_POST_ANIMATION))
				.putExtra(getString(R.string.INTENT_Extra_RedeemInfo), redeemInfo));
	}
}
