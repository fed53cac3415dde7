package com.galberia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Location updates from the platform's location manager, handed to a callback.
 */
public class LocationTracker implements LocationListener {

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    private final LocationManager manager;
    private final LocationCallback callback;

    @SuppressLint("MissingPermission")
    public LocationTracker(Context context, LocationCallback callback) {
        this.callback = callback;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            onLocationChanged(manager.getLastKnownLocation(provider));
            manager.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        hasLocation |= location != null;
        callback.onLocationChanged(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    // for fav
    /**
     * Connected from construction until disconnect(); stopping the updates after a fix leaves it
     * connected.
     */
    private boolean connected = true;

    /**
     * Starts the updates again after disconnect(), the last known fix first.
     */
    @SuppressLint("MissingPermission")
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (String provider : manager.getProviders(true)) {
            onLocationChanged(manager.getLastKnownLocation(provider));
            manager.requestLocationUpdates(provider, 60000, 50, this, Looper.getMainLooper());
        }
    }

    public void disconnect() {
        connected = false;
        manager.removeUpdates(this);
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * True when the GPS or the network location is on, so a position can come.
     */
    public boolean canGetLocation() {
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // for the store locator
    private boolean hasLocation;

    /**
     * True once a position came.
     */
    public boolean hasLocation() {
        return hasLocation;
    }
}
