/*
 * Runs a check-in for the inherited barcode, plays a points animation on the card view, then opens
 * the check-in details screen. onCheckinsLoaded hands the check-ins to the card view before
 * starting performCheckin, and later steps read cardView as set during onCreate.
 */
package com.galberia.base;

import android.content.Intent;
import android.os.Bundle;

import com.galberia.R;
import com.galberia.BaseCheckinActivity;
import com.galberia.models.CheckinDetails;
import com.galberia.utils.CheckinService;
import com.galberia.views.CardLayout;

import java.util.ArrayList;

public class CheckinAnimationActivity extends BaseCheckinActivity
{

	protected CardLayout cardView = null;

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
	}

	@Override
	protected void performCheckin()
	{
		checkinService.checkin(barcode, new CheckinService.CheckinCallback()
		{
			@Override
			public void onCheckinSuccess(final CheckinDetails checkin)
			{
				// The end listener is registered before setGalberiaAnimation is called, and it
				// captures this check-in for the details screen.
				cardView.setPointCardAnimationListener(new CardLayout.PointCardAnimationListener()
				{
					@Override
					public void onAnimationEnd()
					{
						timer.removeCallbacks(timerTask);

						openCheckinDetails(checkin);
					}
				});

				cardView.setGalberiaAnimation(checkin.getPointsEarned());

				// The user's last check-in is stored as soon as the animation starts, not when it
				// ends.
				application.getCurrentUser().setLastCheckinDetails(checkin);
			}

			@Override
			public void onCheckinError(int errorCode)
			{
				// Only code 406 is handled, by opening manual barcode entry with request code
				// 7004; other codes leave the screen unchanged.
				if (errorCode == 406)
				{	
					Intent intent = new Intent( (getString(R.string.INTENT_MANUAL_BARCODE)));
					startActivityForResult(intent, 7004);
				}
			}
		});
	}

	protected void openCheckinDetails(CheckinDetails checkinDetails) {
		// The activity finishes before the details screen starts, and FLAG_ACTIVITY_CLEAR_TOP
		// brings an existing details screen to the top instead of stacking another.
		finish();

		Intent intent = new Intent( (getString(R.string.INTENT_CHECKIN_DETAILS)));
		intent.putExtra("EXTRA_Checkin_Detail", checkinDetails);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onCheckinsLoaded(ArrayList<CheckinDetails> checkins)
	{
		cardView.setCheckinsArray(checkins);
		performCheckin();
	}

	@Override
	protected boolean usesCardAnimation(){
		return true;
	}
}
