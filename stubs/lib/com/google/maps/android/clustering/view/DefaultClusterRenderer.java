package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.MarkerManager;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for maps-utils' DefaultClusterRenderer (android-maps-utils, built on play-services-maps,
 * which needs Google Play services): each time the clusters change, the markers of the last ones go
 * and a cluster of four or more items gets one marker with its count, any other item a marker of
 * its own, each made from the options the hooks fill in. It knows which marker stands for what.
 */
public class DefaultClusterRenderer<T extends ClusterItem> implements ClusterRenderer<T> {

    private static final int[] BUCKETS = {10, 20, 50, 100, 200, 500, 1000};

    private final MarkerManager.Collection markers;
    private final Map<Marker, Cluster<T>> clusterOf = new HashMap<>();
    private final Map<Marker, T> itemOf = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        markers = clusterManager.getMarkerManager().newCollection();
    }

    @Override
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        markers.clear();
        clusterOf.clear();
        itemOf.clear();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                clusterOf.put(markers.addMarker(options), cluster);
            } else {
                for (T item : cluster.getItems()) {
                    MarkerOptions options = new MarkerOptions().position(item.getPosition()).title(item.getTitle());
                    onBeforeClusterItemRendered(item, options);
                    itemOf.put(markers.addMarker(options), item);
                }
            }
        }
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= 4;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.title(getClusterText(getBucket(cluster)));
    }

    /** Below 10 items the cluster's size; from 10 on, the largest bucket (10, 20, 50 ...) the size reaches. */
    protected int getBucket(Cluster<T> cluster) {
        int size = cluster.getSize();
        if (size < BUCKETS[0]) {
            return size;
        }
        for (int i = 0; i < BUCKETS.length - 1; i++) {
            if (size < BUCKETS[i + 1]) {
                return BUCKETS[i];
            }
        }
        return BUCKETS[BUCKETS.length - 1];
    }

    protected String getClusterText(int bucket) {
        return bucket < BUCKETS[0] ? String.valueOf(bucket) : bucket + "+";
    }

    public Cluster<T> getCluster(Marker marker) {
        return clusterOf.get(marker);
    }

    public T getClusterItem(Marker marker) {
        return itemOf.get(marker);
    }
}
