package com.galberia.views;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.RedeemableItem;

import java.util.ArrayList;

/**
 * The redeem picker: the member's points and a button for each reward, usable when the points cover
 * it. A tap hands the reward to the listener; no store is picked here, so its id is -1.
 */
public class RedeemView extends LinearLayout {

    public interface RedeemListener {
        void onRedeem(int points, int redeemableId, String redeemableName, int marketplaceId);
    }

    private final TextView pointsView;
    private final ArrayList<Button> buttons = new ArrayList<>();
    private final ArrayList<RedeemableItem> redeemables;
    private RedeemListener listener;

    public RedeemView(Activity activity, int width, ArrayList<RedeemableItem> redeemables) {
        super(activity);
        this.redeemables = redeemables;
        setOrientation(VERTICAL);
        setMinimumWidth(width);
        pointsView = new TextView(activity);
        addView(pointsView);
        for (final RedeemableItem item : redeemables) {
            Button button = new Button(activity);
            button.setText(item.getName() + " (" + item.getMaxPoints() + ")");
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onRedeem(Integer.parseInt(item.getMaxPoints()), Integer.parseInt(item.getId()), item.getName(), -1);
                }
            });
            buttons.add(button);
            addView(button);
        }
    }

    public void setListener(RedeemListener listener) {
        this.listener = listener;
    }

    public void updatePoints(int points) {
        pointsView.setText(getResources().getString(R.string.str_points_earn, String.valueOf(points)));
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).setEnabled(points >= Integer.parseInt(redeemables.get(i).getMaxPoints()));
        }
    }
}
