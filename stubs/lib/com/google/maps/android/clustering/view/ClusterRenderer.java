package com.google.maps.android.clustering.view;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.Set;

/**
 * Stand-in for maps-utils' ClusterRenderer (android-maps-utils, built on play-services-maps, which
 * needs Google Play services): puts the clusters on the map as markers.
 */
public interface ClusterRenderer<T extends ClusterItem> {

    void onClustersChanged(Set<? extends Cluster<T>> clusters);
}
