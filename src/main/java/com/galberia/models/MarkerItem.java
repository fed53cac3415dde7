package com.galberia.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A store on the store locator's map, as the clustering places it: its position and name.
 */
public class MarkerItem implements ClusterItem {

    private final LatLng position;
    public final String name;

    public MarkerItem(LatLng position, String name) {
        this.position = position;
        this.name = name;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
