package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (play-services-maps, which needs Google Play services): the
 * map's controls; the map toolbar is the one the app sets.
 */
public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
