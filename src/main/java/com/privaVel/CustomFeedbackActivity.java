/*
 * Customises feedback rating so that a tapped rating button becomes a value scaled to the
 * check-in's maximum rating. Sharing options appear only for ratings above 60% of that maximum.
 * onRate and onStarRate both finish in resetStarRating. That method rereads maxRating, shows or
 * hides the sharing options, and repaints one row of rating views to match ratingValue.
 */
package com.privaVel;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.galberia.application.GalberiaApplication;
import com.galberia.base.FeedbackActivity;

public class CustomFeedbackActivity extends FeedbackActivity {
    private boolean ratingGiven = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // resetRating checks each view for null because the views may not be bound yet.
        resetRating();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Sharing starts unchecked and hidden until a rating passes the threshold.
        shareFbCheckbox.setChecked(false);
        makePublicCheckbox.setChecked(false);
        findViewById(R.id.Feedback_container_fbShare).setVisibility(View.GONE);
        findViewById(R.id.Feedback_container_publicShare).setVisibility(View.GONE);
    }

    @Override
    public void onRate(View v) {
        int viewId = v.getId();
        // A button acts only when not already selected, and resetRating clears all five marks
        // before the new one is set.
        if (viewId == R.id.rate_1) {
            if (!rateSelected[0]) {
                resetRating();
                rate1View.setBackgroundResource(R.drawable.rate_star);
                rateSelected[0] = true;
                ratingValue = 1;
            }
        } else if (viewId == R.id.rate_2) {
            if (!rateSelected[1]) {
                resetRating();

                rateSelected[1] = true;
                rate2View.setBackgroundResource(R.drawable.rate_star);
                ratingValue = 2;
            }
        } else if (viewId == R.id.rate_3) {
            if (!rateSelected[2]) {
                resetRating();

                rateSelected[2] = true;
                rate3View.setBackgroundResource(R.drawable.rate_star);
                // Buttons map to smaller values for small scales: with maxRating 4, buttons 1 to 5
                // give 1, 2, 2, 3, 4; with maxRating 5 or more they give 1 to 5.
                if (maxRating == 4 || maxRating == 3)
                    ratingValue = 2;
                else
                    ratingValue = 3;
            }
        } else if (viewId == R.id.rate_4) {
            if (!rateSelected[3]) {
                resetRating();

                rateSelected[3] = true;
                rate4View.setBackgroundResource(R.drawable.rate_star);

                if (maxRating == 4) {
                    ratingValue = 3;
                } else {
                    ratingValue = 4;
                }

            }

        } else if (viewId == R.id.rate_5) {
            if (!rateSelected[4]) {
                resetRating();
                rateSelected[4] = true;
                rate5View.setBackgroundResource(R.drawable.rate_star);

                if (maxRating == 2) {
                    ratingValue = 2;
                } else if (maxRating == 3) {
                    ratingValue = 3;
                } else if (maxRating == 4) {
                    ratingValue = 4;
                } else {
                    ratingValue = 5;
                }

            }

        }

        // Repaints to the final value, which can differ from the button's position.
        resetStarRating();
    }

    @Override
    public void onStarRate(View view) {
        super.onStarRate(view);
        resetStarRating();
    }

    private void resetStarRating() {

        // maxRating is reread from the current user's last check-in on every call.
        maxRating = GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().getMaxRating();
        // The threshold is 60% of the maximum, rounded: 5 gives 3, so only 4 or 5 passes; 4 gives
        // round(2.4) = 2; 10 gives 6.
        int FIVESTAR_THRESHOLD = Math.round(0.60f * maxRating);

        if (ratingValue > FIVESTAR_THRESHOLD) {
            // Facebook sharing is shown and checked only when the card allows it, while public
            // sharing is always shown and checked above the threshold.
            if (GalberiaApplication.getInstance().getCurrentCard().isFacebookSharing()) {
                findViewById(R.id.Feedback_container_fbShare).setVisibility(View.VISIBLE);
                shareFbCheckbox.setChecked(true);

            } else {
                shareFbCheckbox.setChecked(false);

            }

            findViewById(R.id.Feedback_container_publicShare)
                    .setVisibility(View.VISIBLE);
            makePublicCheckbox.setChecked(true);

        } else {
            findViewById(R.id.Feedback_container_fbShare).setVisibility(View.GONE);
            findViewById(R.id.Feedback_container_publicShare).setVisibility(
                    View.GONE);
            shareFbCheckbox.setChecked(false);
            makePublicCheckbox.setChecked(false);

        }

        // A maximum up to 5 uses the emoticon row; larger maxima use the star row.
        LinearLayout ll_ratings = maxRating <= 5 ? (LinearLayout) findViewById(R.id.ll_emoticons) : (LinearLayout) findViewById(R.id.ll_star_emoticons);

        // Every child is cleared, then the first ratingValue children are filled, e.g. 3 fills
        // children 0 to 2; ratingValue must not exceed the child count.
        for (int i = 0; i < ll_ratings.getChildCount(); i++) {
            ll_ratings.getChildAt(i).setBackgroundResource(R.drawable.unrate_star);
        }

        //check for every selection
        for (int i = 0; i < ratingValue; i++) {
            ll_ratings.getChildAt(i).setBackgroundResource(R.drawable.rate_star);
        }
    }

    public void resetRating() {
        if (rate5View != null)
            rate5View.setBackgroundResource(R.drawable.unrate_star);
        if (rate4View != null)
            rate4View.setBackgroundResource(R.drawable.unrate_star);
        if (rate3View != null)
            rate3View.setBackgroundResource(R.drawable.unrate_star);
        if (rate2View != null)
            rate2View.setBackgroundResource(R.drawable.unrate_star);
        if (rate1View != null)
            rate1View.setBackgroundResource(R.drawable.unrate_star);
        rateSelected[4] = rateSelected[3] = rateSelected[2] = rateSelected[1] = rateSelected[0] = false;
    }

}
