package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for maps-utils' ClusterItem (android-maps-utils, built on play-services-maps, which
 * needs Google Play services): an item the clustering places on the map.
 */
public interface ClusterItem {

    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
