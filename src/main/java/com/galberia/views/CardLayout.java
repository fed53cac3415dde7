package com.galberia.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.CheckinDetails;

import java.util.ArrayList;

/**
 * The member's loyalty card: the check-ins on it and the points they still hold.
 */
public class CardLayout extends LinearLayout {

    /** Told when the card has shown the points a check-in added. */
    public interface PointCardAnimationListener {
        void onAnimationEnd();
    }

    private final TextView summary;
    private PointCardAnimationListener pointCardAnimationListener;

    public CardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        summary = new TextView(context);
        addView(summary);
    }

    public void setCheckinsArray(ArrayList<CheckinDetails> checkins) {
        int points = 0;
        for (CheckinDetails checkin : checkins) {
            points += checkin.getPointsAvailable();
        }
        summary.setText(getResources().getString(R.string.str_card_checkins, checkins.size(), points));
    }

    public void setPointCardAnimationListener(PointCardAnimationListener listener) {
        pointCardAnimationListener = listener;
    }

    /** Shows the points a check-in added, then tells the listener. */
    public void setGalberiaAnimation(int points) {
        showPoints("+" + points);
    }

    /** Shows the points a redemption spent, then tells the listener. */
    public void setRedeemAnimation(int points) {
        showPoints("-" + points);
    }

    private void showPoints(String points) {
        summary.setText(getResources().getString(R.string.str_points_earn, points));
        post(new Runnable() {
            @Override
            public void run() {
                if (pointCardAnimationListener != null) {
                    pointCardAnimationListener.onAnimationEnd();
                }
            }
        });
    }
}
