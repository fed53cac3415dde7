package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings (play-services-maps, which needs Google Play services): the
 * map's controls; the map toolbar is the one the app sets, and the stand-in draws no toolbar.
 */
public final class UiSettings {

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
