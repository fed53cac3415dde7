package com.galberia.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the beacon monitoring service for the current card's business.
 */
public class BeaconTracker {

    private final Context context;

    public BeaconTracker(Context context) {
        this.context = context;
    }

    public void start() {
        context.startService(new Intent().setClassName(context, "com.galberia.background.BeaconService"));
    }
}
