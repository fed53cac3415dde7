package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/**
 * Stand-in for maps-utils' Cluster (android-maps-utils, built on play-services-maps, which needs
 * Google Play services): items that lie close together at the camera's zoom.
 */
public interface Cluster<T extends ClusterItem> {

    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
