/*
 * Adapts the shared store map to this app. It places a pin for each business location, or, when a
 * resource flag is set, hands the stores to the cluster manager. Tapping a marker's info window
 * opens that store's details. Location fixes add the user's marker once, work out store distances
 * once, zoom to nearby stores and notify the list listener. The nested renderer draws clusters as
 * text bubbles and caches one icon per size bucket. All the state used here (stores, map, cluster
 * manager, location and flags) lives in inherited fields.
 */
package com.privaVel.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.privaVel.R;
import com.galberia.StoreLocatorActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.offers.StoreMapFragment;
import com.galberia.utils.AppUtils;

import java.io.Serializable;

public class MapFragment extends StoreMapFragment {

    public static StoreMapFragment newInstance() {
        return new MapFragment();
    }

    /**
     * The renderer reads appController, googleMap and clusterManager when it is built, so it is
     * created only after the base setup has run.
     */
    @Override
    protected void setupClustering() {
        super.setupClustering();

        // Custom renderer
        clusterManager.setRenderer(new StoreClusterRenderer());
    }

    @Override
    protected void addStoreMarkers() {
        boolean doShowMapClustering = getResources().getBoolean(R.bool.doShowMapClustering);
        BusinessLocation store;
        for (int i = 0; i < businessLocations.size(); i++) {
            store = businessLocations.get(i);
            Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(store.getLatitude(), store.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store)));
            marker.setTitle(store.getName());
            // index markers by name
            markersByName.put((store.getName()).trim(), marker);

            // With clustering on, the plain marker is removed from the map right after it is
            // created, but it stays in markersByName. The cluster manager then draws the store as
            // a MarkerItem under its untrimmed name.
            if (doShowMapClustering) {
                clusterManager.addItem(new MarkerItem(new LatLng(store.getLatitude(), store.getLongitude()), store.getName()));
                marker.remove();
            }
        }
        fitMapToStores(false);

        // open the details of the store whose marker was chosen
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // The keyboard is hidden first, so it does not stay open over the detail screen.
                AppUtils.hideKeyboard(activity, rootView);
                // Stores are matched by exact, untrimmed name against marker.getTitle(). With duplicate
                // names the first store in the list opens, and no match opens nothing.
                for (int i = 0; i < businessLocations.size(); i++) {
                    if (businessLocations.get(i).getName().equals(marker.getTitle())) {
                        startActivity(new Intent(getString(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", (Serializable) businessLocations.get(i)));
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap result) {
        super.onMapReady(result);
        // A zero latitude counts as no fix. currentMarkerAdded makes the location marker appear
        // once, whichever of this method and updateLocation gets a fix first.
        if (currentLatLng != null && currentLatLng.latitude != 0.0) {
            if (!currentMarkerAdded) {
                addCurrentLocationMarker();
                currentMarkerAdded = true;
            }
        }

        // Turns off the map toolbar that the map shows when a marker is tapped.
        result.getUiSettings().setMapToolbarEnabled(false);

        zoomToNearbyStores();
    }

    @Override
    public void updateLocation(Location location) {
        // A null fix is ignored entirely, and lastLocation keeps its old value.
        if (location != null) {
            lastLocation = location;
            // lastLocation is kept even when the fix is dropped here. The drop happens before
            // currentLatLng and the app-wide location are updated.
            if (lastLocation.getLatitude() == 0) {
                return;
            }
            currentLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            GalberiaApplication.getInstance().setLastLocation(lastLocation);

            if (currentLatLng != null && currentLatLng.latitude != 0.0) {
                // Without a map the marker waits, and currentMarkerAdded stays false so a later call
                // adds it.
                if (!currentMarkerAdded && googleMap != null) {
                    addCurrentLocationMarker();
                    currentMarkerAdded = true;
                }
            }
            try {
                // Distances are worked out only for the first fix that is accepted. The flag flips
                // only after updateStoreDistances returns, so if it throws, the next fix tries
                // again.
                if (!currentLocationSet) {
                    updateStoreDistances(currentLatLng);
                    currentLocationSet = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Unlike the marker and the distances, the zoom runs again on every accepted fix once
            // the map exists.
            if (googleMap != null) {
                zoomToNearbyStores();
            }
            if (listener != null) {
                // When location filtering is on, the listener is told only if the search box is
                // blank after trimming, or if the activity's location filter is enabled. Text of "
                // " trims to empty and notifies, while "cafe" does not unless the filter is on.
                // The host activity must be a StoreLocatorActivity.
                if (((StoreLocatorActivity) activity).getResources().getBoolean(R.bool.enableLocationFiltering)) {
                    // filter locations
                    if (((StoreLocatorActivity) activity).searchEditText.getText() != null) {
                        if ((((StoreLocatorActivity) activity).searchEditText.getText().toString().trim().length() == 0) || ((StoreLocatorActivity) activity).isLocationFilterEnabled())
                            listener.onLocationsChanged();
                    }
                } else {
                    listener.onLocationsChanged();
                }
            }
        }

    }

    /**
     * Draws clusters as text bubbles and single stores as map pins.
     */
    protected class StoreClusterRenderer extends DefaultClusterRenderer<MarkerItem> {
        private final Context context;
        private final float density;
        private final IconGenerator iconGenerator;
        /**
         * One descriptor per value of getBucket(cluster), so iconGenerator draws each value once and the
         * result is reused.
         */
        private SparseArray<BitmapDescriptor> iconCache = new SparseArray<>();

        /**
         * Sets up an icon generator that draws the text_bubble layout for cluster markers.
         */
        public StoreClusterRenderer() {
            super(appController, googleMap, clusterManager);
            context = appController;
            density = context.getResources().getDisplayMetrics().density;
            iconGenerator = new IconGenerator(context);
            // The generator's own background is removed, so only the inflated bubble layout is
            // drawn.
            iconGenerator.setBackground((Drawable) null);

            // generate child view for cluster marker
            LayoutInflater layoutInflater = LayoutInflater.from(MapFragment.this.getContext());
            ViewGroup child = (ViewGroup) layoutInflater.inflate(R.layout.text_bubble, (ViewGroup) null);
            iconGenerator.setContentView(child);
        }

        /**
         * Each single store gets a pin titled with its name, so the info-window handler can match
         * it against businessLocations.
         */
        @Override
        protected void onBeforeClusterItemRendered(MarkerItem item, MarkerOptions markerOptions) {

            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin)).title(item.name);

        }

        @Override
        protected void onBeforeClusterRendered(Cluster<MarkerItem> cluster, MarkerOptions markerOptions) {
            // In the default renderer, clusters of similar size share a bucket: sizes 23 and 27
            // both give 20, shown as "20+". This lets the cache build each bubble only once.
            int bucket = getBucket(cluster);
            BitmapDescriptor descriptor = iconCache.get(bucket);
            if (descriptor == null) {
                descriptor = BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon(getClusterText(bucket)));
                iconCache.put(bucket, descriptor);
            }

            markerOptions.icon(descriptor);
        }

    }
}
