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

    private final TextView summary;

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
}
