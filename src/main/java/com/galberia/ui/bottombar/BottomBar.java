package com.galberia.ui.bottombar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.models.BottomBarTab;

import java.util.ArrayList;

/**
 * The bottom navigation bar: the tabs added, side by side in that order, each an icon over its
 * title, and a badge with its count when it has one. The primary badge is the rewards tab's, the
 * secondary the news tab's.
 */
public class BottomBar {

    public interface OnTabClickListener {
        void onTabClick();
    }

    public enum Style {
        Images_WithText
    }

    private final Activity activity;
    private final ArrayList<BottomBarTab> tabs = new ArrayList<>();
    private final ArrayList<TextView> badges = new ArrayList<>();

    public BottomBar(Activity activity) {
        this.activity = activity;
    }

    public void addTab(BottomBarTab tab) {
        tabs.add(tab);
    }

    public View build(Style style) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);
        for (final BottomBarTab tab : tabs) {
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 8, 0, 8);
            ImageView icon = new ImageView(activity);
            icon.setImageResource(tab.getIcon());
            item.addView(icon, new LinearLayout.LayoutParams(48, 48));
            TextView title = new TextView(activity);
            title.setText(tab.getTitle());
            title.setGravity(Gravity.CENTER);
            title.setTextColor(tab.isSelected() && tab.getSelectedColor() != null ? tab.getSelectedColor() : Color.DKGRAY);
            item.addView(title);
            TextView badge = new TextView(activity);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            item.addView(badge);
            badges.add(badge);
            showBadge(badge, tab.getBadgeCount());
            if (tab.getListener() != null) {
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tab.getListener().onTabClick();
                    }
                });
            }
            bar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return bar;
    }

    public void setPrimaryBadgeCount(int count) {
        for (int i = 0; i < badges.size(); i++) {
            if (tabs.get(i).isRewardTab()) {
                showBadge(badges.get(i), count);
            }
        }
    }

    public void setSecondaryBadgeCount(int count) {
        for (int i = 0; i < badges.size(); i++) {
            if (tabs.get(i).isNewsTab()) {
                showBadge(badges.get(i), count);
            }
        }
    }

    private static void showBadge(TextView badge, int count) {
        badge.setText(String.valueOf(count));
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
