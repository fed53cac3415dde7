package com.galberia.models;

import com.galberia.ui.bottombar.BottomBar;

/**
 * A tab of the bottom bar: icon, title, what a tap does, and whether it is the current screen
 * (its title in its colour, with no listener; the second icon of the long form is not drawn). The
 * rewards and news tabs carry the bar's badges.
 */
public class BottomBarTab {

    private final int icon;
    private final Integer selectedColor;
    private final String title;
    private final BottomBar.OnTabClickListener listener;
    private final boolean selected;
    private int badgeCount;
    private boolean newsTab;
    private boolean rewardTab;

    public BottomBarTab(int icon, String title, BottomBar.OnTabClickListener listener, boolean selected) {
        this(icon, icon, null, title, listener, selected);
    }

    public BottomBarTab(int icon, int otherIcon, Integer selectedColor, String title,
                        BottomBar.OnTabClickListener listener, boolean selected) {
        this.icon = icon;
        this.selectedColor = selectedColor;
        this.title = title;
        this.listener = listener;
        this.selected = selected;
    }

    public int getIcon() {
        return icon;
    }

    public Integer getSelectedColor() {
        return selectedColor;
    }

    public String getTitle() {
        return title;
    }

    public BottomBar.OnTabClickListener getListener() {
        return listener;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public boolean isNewsTab() {
        return newsTab;
    }

    public void setNewsTab(boolean newsTab) {
        this.newsTab = newsTab;
    }

    public boolean isRewardTab() {
        return rewardTab;
    }

    public void setRewardTab(boolean rewardTab) {
        this.rewardTab = rewardTab;
    }
}
