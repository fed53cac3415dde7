package com.galberia.models;

import android.view.View;

/**
 * A row of the navigation drawer: its name, icon, whether it is the current screen, and what a tap
 * on it does.
 */
public class DrawerRecord {

    private final String name;
    private final int imageResource;
    private final boolean active;
    private final View.OnClickListener onDrawerItemClickListener;

    public DrawerRecord(String name, int imageResource, boolean active, View.OnClickListener onDrawerItemClickListener) {
        this.name = name;
        this.imageResource = imageResource;
        this.active = active;
        this.onDrawerItemClickListener = onDrawerItemClickListener;
    }

    public String getName() {
        return name;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isActive() {
        return active;
    }

    public View.OnClickListener getOnDrawerItemClickListener() {
        return onDrawerItemClickListener;
    }
}
