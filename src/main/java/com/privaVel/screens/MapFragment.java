package com.privaVel.screens;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.privaVel.R;
import com.galberia.StoreLocatorActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.offers.StoreMapFragment;
import com.galberia.utils.AppUtils;

import java.io.Serializable;

public class MapFragment extends StoreMapFragment {

    public static StoreMapFragment newInstance2() {
        return new MapFragment();
    }

    @Override
    protected void setupClustering() {
        super.setupClustering();

        // Custom renderer
        clusterManager.a(new StoreClusterRenderer());
    }

    @Override
    protected void addStoreMarkers() {
        boolean doShowMapClustering = r().getBoolean(R.bool.doShowMapClustering);
        BusinessLocation store;
        for (int i = 0; i < businessLocations.size(); i++) {
            store = businessLocations.get(i);
            com.google.android.gms.maps.model.c marker = mapView.a(new com.google.android.gms.maps.model.d().a(new LatLng(store.getLatitude(), store.getLongitude())).a(com.google.android.gms.maps.model.b_2.a(R.drawable.map_pin_store)));
            marker.a(store.getName());
            // index markers by name
            markersByName.put((store.getName()).trim(), marker);

            // With clustering on, each store is also handed to clusterManager as a MarkerItem,
            // alongside its plain marker.
            if (doShowMapClustering) {
                clusterManager.a(new MarkerItem(new LatLng(store.getLatitude(), store.getLongitude()), store.getName()));
                marker.a();
            }
        }
        // Called once after the loop, not once per store.
        fitMapToStores(false);

        // open the details of the store whose marker was chosen
        mapView.a(new com.google.android.gms.maps.c.b_2() {
            @Override
            public void a(com.google.android.gms.maps.model.c marker) {
                AppUtils.hideKeyboard(activity, rootView);
                // Stores are matched by exact, untrimmed name against marker.c(). With duplicate
                // names the first store in the list opens, and no match opens nothing.
                for (int i = 0; i < businessLocations.size(); i++) {
                    if (businessLocations.get(i).getName().equals(marker.c())) {
                        MapFragment.this.a(new Intent(MapFragment.this.a(R.string.INTENT_STORE_DETAIL)).putExtra("EXTRA_MAP_BUSINESS_LOCATION", (Serializable) businessLocations.get(i)));
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onGeocodeResult(com.google.android.gms.maps.c result) {
        super.onGeocodeResult(result);
        // A zero lastLatLng.a counts as no fix. hasCenteredMap makes the location marker appear
        // once, whichever of this method and updateLocation gets a fix first.
        if (lastLatLng != null && lastLatLng.a != 0.0) {
            if (!hasCenteredMap) {
                addCurrentLocationMarker();
                hasCenteredMap = true;
            }
        }

        result.b().a(false);

        zoomToNearbyStores();
    }

    @Override
    public void updateLocation(Location location) {
        if (location != null) {
            lastLocation = location;
            // lastLocation is kept even when the fix is dropped here. The drop happens before
            // lastLatLng and the app-wide location are updated.
            if (lastLocation.getLatitude() == 0) {
                return;
            }
            lastLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            GalberiaApplication.getInstance().setLastLocation(lastLocation);

            if (lastLatLng != null && lastLatLng.a != 0.0) {
                // Without a map the marker waits, and hasCenteredMap stays false so a later call
                // adds it.
                if (!hasCenteredMap && mapView != null) {
                    addCurrentLocationMarker();
                    hasCenteredMap = true;
                }
            }
            try {
                if (!hasInitialMarkers) {
                    updateStoreDistances(lastLatLng);
                    // Set only after updateStoreDistances returns, so a throw retries on the next
                    // fix.
                    hasInitialMarkers = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mapView != null) {
                zoomToNearbyStores();
            }
            // With location filtering on, the filter is refreshed only when the search box is
            // blank or the activity reports location filtering enabled. With it off, the filter
            // refreshes on every fix. activity must be a StoreLocatorActivity.
            if (storeFilter != null) {
                if (((StoreLocatorActivity) activity).getResources().getBoolean(R.bool.enableLocationFiltering)) {
                    // filter locations
                    if (((StoreLocatorActivity) activity).searchEditText.getText() != null) {
                        if ((((StoreLocatorActivity) activity).searchEditText.getText().toString().trim().length() == 0) || ((StoreLocatorActivity) activity).isLocationFilterEnabled())
                            storeFilter.onLocationsChanged();
                    }
                } else {
                    storeFilter.onLocationsChanged();
                }
            }
        }

    }

    /**
     * Draws clusters as text bubbles and single stores as map pins.
     */
    protected class StoreClusterRenderer extends com.google.maps.android.a.b.b_2<MarkerItem> {
        private final Context context;
        private final float density;
        private final com.google.maps.android.ui.b_2 iconGenerator;
        /**
         * One descriptor per value of a(cluster), so iconGenerator draws each value once and the
         * result is reused.
         */
        private SparseArray<com.google.android.gms.maps.model.a_2> iconCache = new SparseArray<>();

        public StoreClusterRenderer() {
            super(appController, mapView, clusterManager);
            context = appController;
            density = context.getResources().getDisplayMetrics().density;
            iconGenerator = new com.google.maps.android.ui.b_2(context);
            iconGenerator.a((Drawable) null);

            // generate child view for cluster marker
            LayoutInflater layoutInflater = LayoutInflater.from(MapFragment.this.o());
            ViewGroup child = (ViewGroup) layoutInflater.inflate(R.layout.text_bubble, (ViewGroup) null);
            iconGenerator.a(child);
        }

        @Override
        protected void a(MarkerItem item, com.google.android.gms.maps.model.d markerOptions) {

            // Single stores inside the clustering use map_pin, not the map_pin_store used for
            // plain markers.
            markerOptions.a(com.google.android.gms.maps.model.b_2.a(R.drawable.map_pin)).a(item.name);

        }

        @Override
        protected void a(com.google.maps.android.a.a_2<MarkerItem> cluster, com.google.android.gms.maps.model.d markerOptions) {
            int bucket = a(cluster);
            com.google.android.gms.maps.model.a_2 descriptor = iconCache.get(bucket);
            if (descriptor == null) {
                descriptor = com.google.android.gms.maps.model.b_2.a(iconGenerator.a(a(bucket)));
                iconCache.put(bucket, descriptor);
            }

            markerOptions.a(descriptor);
        }

    }
}
