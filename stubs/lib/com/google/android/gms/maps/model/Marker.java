package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Marker (play-services-maps, which needs Google Play services): a marker
 * on the map; removing it takes it off the map's list.
 */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final List<Marker> map;
    private String title;

    /** Made by the map, which hands in its list of markers. */
    public Marker(MarkerOptions options, List<Marker> map) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.title = options.getTitle();
        this.map = map;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void remove() {
        map.remove(this);
    }
}
