/*
 * Shows the current card's store locations as map markers, optionally grouped into clusters, and
 * keeps each store's distance string up to date so the store list can sort by it. onCreateView
 * loads the store list and requests the map. onMapReady then adds markers, fits the camera and
 * recomputes distances. updateLocation feeds in device positions, computing distances on the first
 * usable fix and zooming to nearby stores. searchStores geocodes typed text, and
 * refreshDistancesFor recomputes distances from the first result. Markers are looked up by trimmed
 * store name in markersByName, and changes reach the host activity through
 * StoreMapListener.onLocationsChanged.
 */
package com.galberia.offers;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.galberia.R;
import com.galberia.BaseActivity;
import com.galberia.StoreLocatorActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.DialogHelper;
import com.galberia.geocode.GeocodeResponse;
import com.galberia.geocode.GeocodeResponseParser;
import com.galberia.geocode.GeocodeResult;
import com.galberia.geocode.GeocodingApi;
import com.galberia.models.BusinessLocation;
import com.galberia.models.MarkerItem;
import com.galberia.permissions.PermissionUtils;
import com.galberia.request.ApiErrorHandler;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.utils.ProgressHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * This class helps to show map view with separate marker for each store of merchant.
 * It also provide help to perform distance calculation and sorting of markers/stores.
 * 
 */
public class StoreMapFragment extends Fragment implements
		OnMapReadyCallback, ClusterManager.OnClusterItemClickListener<MarkerItem>,
		ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem>,
		ClusterManager.OnClusterClickListener<MarkerItem>,
		ClusterManager.OnClusterInfoWindowClickListener<MarkerItem> {



	/**
	 * Set by updateLocation once the device marker is added, so that marker is only added once.
	 */
	public boolean currentMarkerAdded = false;

	protected View rootView;
	protected Activity activity = null;

	protected Location lastLocation;
	protected GoogleMap googleMap;
	protected LatLng currentLatLng;

	protected GalberiaApplication appController;

	protected ArrayList<BusinessLocation> businessLocations;

	/**
	 * Once true, later device fixes no longer recompute distances. resetStoreList and
	 * refreshDistancesFor still recompute them.
	 */
	public boolean currentLocationSet;

	protected int maxStoreDistance;

	/**
	 * Keyed by trimmed store name, plus the "current_locaion" key for the device marker; stores
	 * that share a trimmed name overwrite each other's entry. With clustering on, the stored store
	 * markers have already been removed from the map.
	 */
	protected HashMap<String, Marker> markersByName = new HashMap<String, Marker>();

	protected Button currentLocationButton;
	protected ProgressDialog progressDialog;

	protected DialogHelper messageView;

	/**
	 * Set from the first geocode result and kept afterwards, so every later forced refit places
	 * the search marker again.
	 */
	protected LatLng searchLatLng;

	protected Marker searchMarker;

	protected ClusterManager<MarkerItem> clusterManager;

	protected StoreMapListener listener = null;

	/**
	 * Shared by zoomToNearbyStores and zoomToLocation, so only the first of them to fit bounds
	 * moves the camera; fitMapToStores does not read it.
	 */
	public boolean boundsFitted;

	/**
	 * In pixels, converted from dp by setMapPadding; stays 0 until onCreateView sets it from 90
	 * dp.
	 */
	protected int mapPadding = 0;
	/**
	 * Compared against distances from AppUtils.distanceMiles; stores at or below 3.0 count as
	 * nearby in zoomToNearbyStores.
	 */
	protected static double nearbyDistance = 3.0;
	boolean useSpinnerDialog = false; // Default to progressbar popup

	/**
	 * Returning false lets the cluster library's default click handling run. onClusterClick does
	 * the same.
	 */
	@Override
	public boolean onClusterItemClick(MarkerItem marker) {
		return false;
	}

	@Override
	public void onClusterItemInfoWindowClick(MarkerItem marker) {

	}

	public static StoreMapFragment newInstance() {
		StoreMapFragment fragment = new StoreMapFragment();
		return fragment;
	}

	/**
	 * Clustering has to exist before addStoreMarkers, which adds items to clusterManager. Without
	 * Play services no store markers are added, and a dialog that cannot be dismissed offers the
	 * store instead. resetStoreList at the end recomputes distances from currentLatLng, so every
	 * distance becomes null until the first fix arrives.
	 */
	@Override
	public void onMapReady(GoogleMap map) {
		this.googleMap = map;
		// Setup clustering support if necessary
		boolean useClustering = getResources().getBoolean(
				R.bool.doShowMapClustering);
		if (useClustering) {
			setupClustering();
		}
		// Check if Google Play services are available
		if (isPlayServicesAvailable()) {
			addStoreMarkers();
			fitMapToStores(false);
		} else {
			showPlayServicesDialog();
		}
		currentLocationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveToCurrentLocation();
			}
		});
		this.resetStoreList();

	}

	protected void setMapPadding(int padding) {
		mapPadding = AppUtils.dpToPx(padding, activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(
				R.layout.view_fragment_tab_map, container, false);
		activity = getActivity();


		useSpinnerDialog = getResources().getBoolean(R.bool.showSpinkitDialog);

		setMapPadding(90);

		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.fragment_google_map_view);
		// The map arrives later through onMapReady; anything that needs googleMap waits for that
		// callback.
		mapFragment.getMapAsync(this);

		appController = GalberiaApplication.getInstance();
		currentLocationButton = (Button) rootView.findViewById(R.id.view_map_button_current_location);
		messageView = new DialogHelper(activity);

		// The list fragment reads this same field through getBusinessLocations, so setDistance and
		// sort calls here show up there.
		businessLocations = GalberiaApplication.getInstance().getCurrentCard()
				.getBusinessLocation();
		maxStoreDistance = GalberiaApplication.getInstance().getCurrentCard()
				.getMaxStoreDistanceRadius();
		return rootView;
	}

	/**
	 * Routes camera-idle and marker-click events to the cluster manager, which re-clusters and
	 * passes clicks to this fragment's four listeners. The renderer is created last because its
	 * constructor reads clusterManager and googleMap.
	 */
	protected void setupClustering() {
		// The ClusterManager is used to cluster the items and manage them
		clusterManager = new ClusterManager<MarkerItem>(activity, googleMap);
		// Watch for camera changes(for clustering).
		googleMap.setOnCameraIdleListener((GoogleMap.OnCameraIdleListener) clusterManager);
		// Watch for marker press events.
		googleMap.setOnMarkerClickListener((GoogleMap.OnMarkerClickListener) clusterManager);
		clusterManager.setOnClusterItemClickListener((ClusterManager.OnClusterItemClickListener<MarkerItem>) this);
		clusterManager.setOnClusterItemInfoWindowClickListener((ClusterManager.OnClusterItemInfoWindowClickListener<MarkerItem>) this);
		clusterManager.setOnClusterClickListener((ClusterManager.OnClusterClickListener<MarkerItem>) this);
		clusterManager.setOnClusterInfoWindowClickListener((ClusterManager.OnClusterInfoWindowClickListener<MarkerItem>) this);
		StoreClusterRenderer renderer = new StoreClusterRenderer();
		clusterManager.setRenderer(renderer);

	}

	/**
	 * This class helps to render custom markers and group them together
	 */
	protected class StoreClusterRenderer extends DefaultClusterRenderer<MarkerItem> {
		/**
		 * Cluster icons keyed by cluster size, so each size's numbered bubble is generated only
		 * once.
		 */
		private SparseArray<BitmapDescriptor> iconCache = new SparseArray<BitmapDescriptor>();
		/**
		 * Uses the application object, so appController must already be set when setupClustering
		 * runs.
		 */
		private final Context context = appController;
		private final float density = context.getResources()
				.getDisplayMetrics().density;
		private final IconGenerator iconGenerator = new IconGenerator(
				context);

		public StoreClusterRenderer() {

			super(appController, googleMap, clusterManager);

			// The text_bubble layout is the view drawn for each cluster icon, and its background
			// is cleared.
			View breakdownWalletView = LayoutInflater.from(StoreMapFragment.this.getContext()).inflate(
					R.layout.text_bubble, null);
			iconGenerator.setContentView(breakdownWalletView);
			iconGenerator.setBackground((Drawable) null);
		}

		@Override
		protected void onBeforeClusterRendered(
				Cluster<MarkerItem> cluster,
				MarkerOptions markerOptions) {
			// For example, two clusters of 5 stores share one cached icon made from the text "5".
			final int clusterSize = cluster.getSize();
			BitmapDescriptor icon = iconCache
					.get(clusterSize);
			if (icon == null) {

				icon = BitmapDescriptorFactory
						.fromBitmap(iconGenerator.makeIcon("" + clusterSize));
				iconCache.put(clusterSize, icon);
			}

			// The map toolbar is hidden again each time a cluster or a single store marker is
			// drawn.
			googleMap.getUiSettings().setMapToolbarEnabled(false);
			markerOptions.icon(icon);

		}

		@Override
		protected void onBeforeClusterItemRendered(MarkerItem item,
				MarkerOptions markerOptions) {
			// Titled with the item's name, which addStoreMarkers sets to the store name.
			markerOptions
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store))
					.title(item.name);
			googleMap.getUiSettings().setMapToolbarEnabled(false);

		}

	};

	@Override
	public boolean onClusterClick(Cluster<MarkerItem> cluster) {
		return false;
	}

	@Override
	public void onClusterInfoWindowClick(Cluster<MarkerItem> cluster) {

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Any exception from the lookup or transaction is swallowed; the stack trace prints only
		// when isDebugMode() returns false, a pattern the other catch blocks here repeat.
		try {
			SupportMapFragment fragment = (SupportMapFragment) getFragmentManager()
					.findFragmentById(R.id.fragment_google_map_view);
			if (fragment != null) {
				getFragmentManager().beginTransaction().remove(fragment).commit();
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns the fragment's own list, so callers that sort it reorder this fragment's list too.
	 */
	public ArrayList<BusinessLocation> getBusinessLocations() {
		return businessLocations;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to a host that does not implement StoreMapListener throws a RuntimeException,
		// so listener is set whenever attach succeeds.
		if (activity != null && activity instanceof StoreMapListener) {
			listener = (StoreMapListener) activity;
		} else {
			throw new RuntimeException(
					"Activity must implement GalberiaMapFragment.IGalberiaMapFragment interface");
		}
	}

	/**
	 * When the map is loaded, add a marker for each store and open the store
	 * detail when the info window of a marker is clicked.
	 */
	protected void addStoreMarkers() {

		// Check if we need to use clustering
		boolean useClustering = getResources().getBoolean(
				R.bool.doShowMapClustering);
		// A loop to put markers for the locations to the map
		for (int i = 0; i < businessLocations.size(); i++) {
			// Each store first gets a plain marker so markersByName can hold it. With clustering
			// on, a cluster item is added and the plain marker is removed, so the cluster manager
			// draws the stores.
			BusinessLocation bl = businessLocations.get(i);
			Marker marker = googleMap.addMarker(new MarkerOptions()
					.position(new LatLng(bl.getLatitude(), bl.getLongitude()))
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.map_pin_store)));
			marker.setTitle(bl.getName());
			// Trimmed name is the key; zoomToNearbyStores and fitMapToStores look markers up by
			// the same trimmed name.
			markersByName.put(bl.getName().trim(), marker);

			if (useClustering) {
				clusterManager.addItem(new MarkerItem(new LatLng(bl
						.getLatitude(), bl.getLongitude()), bl.getName()));
				marker.remove();
			}

		}
		// Fitting camera to the bounds
		fitMapToStores(false);

		// A tapped info window opens the first store whose untrimmed name equals the marker title.
		// The device marker's title matches no store unless a store has that name, so tapping it
		// opens nothing.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				AppUtils.hideKeyboard(activity, rootView);
				for (int i = 0; i < businessLocations.size(); i++) {
					if (businessLocations.get(i).getName()
							.equals(marker.getTitle())) {

						// Pass Business Location
						Intent intentStoreDetail = new Intent(
								getString(R.string.INTENT_STORE_DETAIL))
								.putExtra(
										"EXTRA_MAP_BUSINESS_LOCATION",
										businessLocations.get(i));
						startActivity(intentStoreDetail);

						break;
					}

				}
			}
		});

	}

	/**
	 * With clustering on, one device marker goes into a new cluster-manager collection and a
	 * second goes directly on the map. Only the direct one is stored under "current_locaion", the
	 * key zoomToNearbyStores reads. doShowDefaultMapPin chooses the default pin over the custom
	 * icon.
	 */
	protected void addCurrentLocationMarker() {

		Marker currentMarker = null;

		// Check if we need to use clustering
		boolean useClustering = getResources().getBoolean(
				R.bool.doShowMapClustering);

		if (useClustering) {
			clusterManager
					.getMarkerManager()
					.newCollection()
					.addMarker(createCurrentLocationOptions(
							getResources()
									.getBoolean(
											R.bool.doShowDefaultMapPin),
							currentLatLng))
					.setTitle(getString(R.string.str_current_location));
		}

		currentMarker = googleMap.addMarker(createCurrentLocationOptions(getResources()
				.getBoolean(R.bool.doShowDefaultMapPin),
				currentLatLng));
		currentMarker.setTitle(getString(R.string.str_current_location));

		markersByName.put("current_locaion", currentMarker);
	}

	public void updateLocation(Location currentLocation) {
		// A null location is ignored. A latitude of exactly 0 stores lastLocation but stops before
		// any other step.
		if (currentLocation != null) {
			this.lastLocation = currentLocation;
			if (currentLocation.getLatitude() == 0) {
				return;
			}
			this.currentLatLng = new LatLng(lastLocation.getLatitude(),
					lastLocation.getLongitude());

			GalberiaApplication.getInstance().setLastLocation(lastLocation);
			if (currentLatLng != null && currentLatLng.latitude !=0) {
				// A fix that arrives before onMapReady adds no marker; a later fix adds it.
				if (!currentMarkerAdded && this.googleMap != null) {
					addCurrentLocationMarker();
					currentMarkerAdded = true;
				}
			}

			try {
				// currentLocationSet is set only after updateStoreDistances returns, so if it
				// throws the next fix tries again.
				if (!currentLocationSet) {
					updateStoreDistances(this.currentLatLng);
					currentLocationSet = true;
				}
			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}
			// The map must already be available
			if (this.googleMap != null) {
				zoomToNearbyStores();

			}

			// With filtering on, the listener is told only when the search field is empty or the
			// activity's location filter is enabled. A null field text tells it nothing. With
			// filtering off, it is told on every fix past the checks above.
			if (listener != null) {

				if (((StoreLocatorActivity) activity)
						.getResources()
						.getBoolean(
								R.bool.enableLocationFiltering)) {
					if (((StoreLocatorActivity) activity).searchEditText
							.getText() != null) {
						// Check if we can reload from current location if we
						// haven't already searched
						if (((StoreLocatorActivity) activity).searchEditText
								.getText().toString().trim().length() == 0
								|| ((StoreLocatorActivity) activity)
										.isLocationFilterEnabled()) {
							listener.onLocationsChanged();
						}
					}
				} else {
					listener.onLocationsChanged();
				}

			}
		}

	}

	/***
	 * By default we zoom to the nearby stores. The bounds are only fitted
	 * once, so the region is not forced back to the nearby stores when a
	 * search is executed later
	 */
	public void zoomToNearbyStores() {
		// Gathers stores whose parsed distance is at most nearbyDistance. For example, distances
		// "1.2", "2.9" and "7.0" include the first two plus the device marker, then animate once.
		// When no store is near, it zooms between the device and businessLocations.get(0), which
		// is the nearest only after a distance sort. A null distance, an unparsable distance or a
		// missing marker throws into the catch, and no zoom happens.
		if (businessLocations != null && businessLocations.size() > 0) {
			try {

				// Latitude and longitude
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				boolean nearbyStoresFound = false;

				for (int i = 0; i < businessLocations.size(); i++) {
					if (Double.parseDouble(businessLocations.get(i)
							.getDistance()) <= nearbyDistance) {
						builder.include(markersByName.get(
								businessLocations.get(i).getName()
										.trim()).getPosition());
						nearbyStoresFound = true;
					}
				}

				if (nearbyStoresFound) {

					if (!boundsFitted) {
						// Set this so that we won't animate again
						boundsFitted = true;
						builder.include(markersByName.get("current_locaion").getPosition());
						animateToBounds(builder);

					}

				} else {
					LatLng bestFit = new LatLng(businessLocations.get(0)
							.getLatitude(), businessLocations.get(0)
							.getLongitude());
					zoomToLocation(bestFit);
				}

			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * builder.build() throws IllegalStateException when nothing was included; callers catch it.
	 */
	protected void animateToBounds(LatLngBounds.Builder builder) {

		// Updating camera to the bounds
		CameraUpdate update = CameraUpdateFactory.newLatLngBounds(
				builder.build(), mapPadding);
		googleMap.animateCamera(update);
	}

	/**
	 * Calculate the distance from current Location to stores.
	 * 
	 * Loop through each store and calculate the distance from the current
	 * location
	 */
	protected void updateStoreDistances(LatLng position) {
		// A null position sets every distance to null and skips the sort, because the sort parses
		// every distance.
		for (int i = 0; i < businessLocations.size(); i++) {
			BusinessLocation bizLocation = businessLocations.get(i);
			LatLng storeLatLng = new LatLng(bizLocation.getLatitude(),
					bizLocation.getLongitude());
			if (position != null) {
				businessLocations.get(i).setDistance(
						String.valueOf(AppUtils.distanceMiles(position, storeLatLng)));
			} else {
				businessLocations.get(i).setDistance(null);
			}

		}
		// Sort if we have the current position
		if (position != null) {
			sortByDistance();
		}
	}

	/**
	 * Sorts ascending by parsed distance, so every location needs a numeric distance string; null
	 * or text throws from Double.parseDouble. For example, "3.4", "0.9" and "12.0" sort as "0.9",
	 * "3.4", "12.0", an order string comparison would not give.
	 */
	protected void sortByDistance() {
		Collections.sort(businessLocations, new Comparator() {

			public int compare(Object object1, Object object2) {
				return compareLocations((BusinessLocation) object1,
						(BusinessLocation) object2);
			}

			public int compareLocations(BusinessLocation bl1,
					BusinessLocation bl2) {
				Double distanceOne = Double.parseDouble(bl1.getDistance());
				Double distanceTwo = Double.parseDouble(bl2.getDistance());

				return distanceOne.compareTo(distanceTwo);
			}
		});
	}

	public void searchStores(String searchtext) {
		AppUtils.hideKeyboard(activity, rootView);
		// Empty text only hides the keyboard. Without network a no-network notice shows. Otherwise
		// a progress indicator shows and the text is geocoded with the card's Android geocode key.
		if (searchtext.length() > 0) {
			if (AppUtils.isNetworkAvailable(activity)) {
				showProgress(null,
						getString(R.string.fetch_store), false);
				Response.Listener<String> responseListener = new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// A screen left while the search was out takes no answer.
						if (!isAdded()) {
							return;
						}
						((StoreLocatorActivity) activity).searchPending = true;
						GeocodeResponse geResponse = GeocodeResponseParser
								.parse(response);
						// onGeocodeResult hides the progress indicator on each of its paths, so
						// this listener does not.
						onGeocodeResult(geResponse);
						Bundle params = new Bundle();
						params.putString(getString(R.string.ga_event_LocationSearch),
								getString(R.string.ga_action_LocationSeachSucess));
						Analytics.logEvent(getString(R.string.ga_Screen_StoreLocator),params);

					}
				};
				Response.ErrorListener errorListener = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isAdded()) {
							return;
						}
						hideProgress();
						Bundle params = new Bundle();
						params.putString(getString(R.string.ga_event_LocationSearch),
								getString(R.string.ga_action_LocationSearchFailure));
						Analytics.logEvent(getString(R.string.ga_Screen_StoreLocator),params);

						// Hosts that are not a BaseActivity get only the hidden progress indicator
						// and the analytics event.
						if (activity instanceof BaseActivity) {
							if (!((BaseActivity) activity)
									.handleAuthError(error, true)) {
								// We only do this if handleAuth did not do
								// anything
								((BaseActivity) activity)
										.showDialog(
												activity,
												null,
												new ApiErrorHandler(
														error)
														.getBody(),
												new android.content.DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});
							}
						}

					}
				};

				String apiKey = GalberiaApplication.getInstance().getCurrentCard().getAndroidGeocodeApiKey();

				GeocodingApi.geocodeAddress(activity, searchtext,
						responseListener, errorListener, apiKey);

			} else {
				NoNetworkHandler.show(activity);

			}
		}

	}

	/**
	 * Show a failure message if we were unable to get geocoding results.
	 * Otherwise refresh the store distances from the search result.
	 */
	protected void onGeocodeResult(GeocodeResponse response) {
		// Accepts only an "Ok" status in any letter case with at least one result, and uses only
		// the first result's coordinates. Any other outcome clears the search field and shows
		// map_search_error.
		if (response.getStatus().equalsIgnoreCase("Ok")
				&& isValidSearchResponse(response)) {
			// Zoom to search result if geocode result was successful
			searchLatLng = new LatLng(((GeocodeResult) response.getResults().get(0))
					.getLat(), ((GeocodeResult) response.getResults().get(0))
					.getLng());
			// refreshDistancesFor returns false only when there are no stores; the field is then
			// cleared and the error shown.
			if (!refreshDistancesFor(searchLatLng)) {
				hideProgress();
				((StoreLocatorActivity) activity).searchEditText
						.setText("");
				messageView.showMessage(getResources().getString(
						R.string.map_search_error));
			}
			hideProgress();
		} else {
			((StoreLocatorActivity) activity).searchEditText.setText("");
			messageView.showMessage(getResources().getString(
					R.string.map_search_error));
			hideProgress();
		}
	}

	/**
	 * Removes the marker from the map but keeps searchMarker and searchLatLng, so the next forced
	 * refit draws the pin again.
	 */
	public void clearSearchMarker() {
		if (searchMarker != null)
			searchMarker.remove();
	}

	// Refresh distance from geocoded result and zoom to fit bounds
	protected Boolean refreshDistancesFor(LatLng target) {
		// Counts stores strictly closer than the card's radius; a radius of 0 turns off both the
		// counting and the no-store branch. For example, radius 10 with stores at 4.2 and 15.0
		// miles counts 1, so the list is sorted, the map refitted and the listener told. With
		// stores only at 12 and 15 it counts 0, so resetStoreList restores device-based distances
		// and the message names 10.
		int searchDistanceFilter = GalberiaApplication.getInstance()
				.getCurrentCard().getMaxStoreDistanceRadius();
		int locationsFound = 0;

		for (int i = 0; i < businessLocations.size(); i++) {
			BusinessLocation bizLocation = businessLocations.get(i);
			LatLng storeLatLng = new LatLng(bizLocation.getLatitude(),
					bizLocation.getLongitude());
			double distance = AppUtils.distanceMiles(target, storeLatLng);
			businessLocations.get(i).setDistance(String.valueOf(distance));
			// Count the stores within the search radius
			if (searchDistanceFilter != 0) {
				if (distance < searchDistanceFilter) {
					locationsFound++;
				}
			}

		}
		if (locationsFound == 0 && searchDistanceFilter != 0) {
			resetStoreList();
			String noStoreMessage = getString(
					R.string.str_no_location_found,
					searchDistanceFilter);
			messageView.showMessage(noStoreMessage);
		} else {
			// Reached only with radius 0 or at least one store found, so an empty list means
			// radius 0 and no stores; this is the only false result.
			if (businessLocations.size() < 1) {
				resetStoreList();
				return false;
			}
			sortAndRefresh();
			// Now see if we need to notify the activity that we updated the
			// list
			if (((StoreLocatorActivity) activity)
					.getResources()
					.getBoolean(R.bool.enableLocationFiltering)) {
				if (listener != null) {
					listener.onLocationsChanged();
				}
			}

		}
		return true;

	}

	/**
	 * Sorts before refitting; the forced refit frames the search pin and the stores inside the
	 * radius.
	 */
	protected void sortAndRefresh() {
		sortByDistance();
		fitMapToStores(true);

	}

	protected MarkerOptions createCurrentLocationOptions(
			boolean useDefaultPin, LatLng target) {
		MarkerOptions markerOptions = null;
		// A default pin leaves the icon unset, so the map draws its standard marker.
		if (useDefaultPin) {
			markerOptions = new MarkerOptions().position(target);
		} else {
			markerOptions = new MarkerOptions()
			.position(target)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_current_location));
		}
		return markerOptions;
	}

	protected MarkerOptions createSearchMarkerOptions(
			boolean useDefaultPin, LatLng target) {
		MarkerOptions markerOptions = null;
		// fitMapToStores always passes false, so the search pin drawable is used there.
		if (useDefaultPin) {
			markerOptions = new MarkerOptions().position(target);
		} else {
			markerOptions = new MarkerOptions()
					.position(target)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_search_pin));
		}

		return markerOptions;
	}

	protected boolean isValidSearchResponse(GeocodeResponse response) {
		return response != null && response.getResults() != null
				&& response.getResults().size() > 0;
	}

	public boolean isPlayServicesAvailable() {
		// Any result other than SUCCESS counts as unavailable, including one the user could
		// resolve.
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;

	}

	protected void showPlayServicesDialog() {
		Dialog googlePlayDialog = new Dialog(activity);
		{
			googlePlayDialog
					.setContentView(R.layout.dialog_get_googleplay);
			googlePlayDialog.setTitle(activity
					.getString(R.string.str_get_google_play_sevices));
			// Back and outside touches cannot close the dialog; its only exit is the button, which
			// opens the store listing and finishes the activity.
			googlePlayDialog.setCancelable(false);
			googlePlayDialog.setCanceledOnTouchOutside(false);
			Button btnGetPlayServices = (Button) googlePlayDialog
					.findViewById(R.id.btnOk);

			btnGetPlayServices.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPlayStore();
				}
			});
			googlePlayDialog.show();
		}
	}

	protected void openPlayStore() {
		// Opens the Play services listing through the market: scheme. Only finish is inside the
		// try, so an exception from startActivity is not caught here.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri
				.parse("market://details?id=com.google.android.gms")));
		try {
			activity.finish();
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	// Dialog controls for loading the search result

	protected void showProgress(String title, String message, boolean canCancel) {
		// showSpinkitDialog, read into useSpinnerDialog, chooses ProgressHelper's spinner, which
		// ignores title and message, or a ProgressDialog.
		if (useSpinnerDialog) {
			showSpinner(title, message, canCancel);
		} else {
			showProgressDialog(title, message, canCancel);
		}
	}

	/**
	 * Closes only the kind of indicator that useSpinnerDialog selects; the ProgressDialog is
	 * dismissed only while it is showing.
	 */
	protected void hideProgress() {
		try {
			if (useSpinnerDialog) {
				ProgressHelper.dismiss();
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	protected void showSpinner(String title, String message, boolean canCancel) {
		// Any open indicator is hidden first, so only one shows at a time.
		hideProgress();
		ProgressHelper.show(activity,canCancel,true);
	}

	protected void showProgressDialog(String title, String message,
			boolean canCancel) {
		// Closing first means an earlier dialog is dismissed before progressDialog is overwritten.
		hideProgress();
		try {
			progressDialog = ProgressDialog.show(activity, title, message,
					true, canCancel);
		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	public void resetStoreList() {
		((StoreLocatorActivity) activity).searchPending = false;
		// Clears searchPending and recomputes distances from the device position; with no fix yet,
		// every distance becomes null. The listener is told only when location filtering is on.
		updateStoreDistances(this.currentLatLng);
		if (((StoreLocatorActivity) activity)
				.getResources()
				.getBoolean(
						R.bool.enableLocationFiltering)) {
			if (listener != null) {
				listener.onLocationsChanged();
			}

		}
	}

	public void moveToCurrentLocation() {
		if (currentLatLng != null) {
			// Centres on the device at zoom level 10 without animation.
			CameraUpdate camera = CameraUpdateFactory
					.newLatLngZoom(currentLatLng, 10);
			googleMap.moveCamera(camera);
		} else {
			// We have no location so need to warn user
			// Ask for location permission if it has not been granted yet.
			if (PermissionUtils.hasPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
				Toast.makeText(activity,
						R.string.map_msg_enable_newtwork_or_gps,
						Toast.LENGTH_SHORT).show();

			} else {
				// Request the location permission
				((StoreLocatorActivity) getActivity()).requestLocationPermission();
			}
		}
	}

	/**
	 * forceRefit true frames the search pin plus stores closer than the card radius; false frames
	 * every store. In the forced branch, a distance that fails to parse counts as inside the
	 * radius whenever the radius is non-zero. With radius 0 no store is included, leaving only the
	 * search pin, or nothing, in which case build() throws and the catch ends the refit.
	 */
	public void fitMapToStores(boolean forceRefit) {
		if (forceRefit) {
			double searchRadius = GalberiaApplication.getInstance().getCurrentCard()
					.getMaxStoreDistanceRadius();
			if (businessLocations != null && businessLocations.size() > 0) {
				try {

					// Latitude and longitude
					LatLngBounds.Builder builder = new LatLngBounds.Builder();

					if (searchLatLng != null) {
						if (searchMarker != null)
							searchMarker.remove();
						// Creates the marker dropped on the correct place
						searchMarker = googleMap.addMarker(createSearchMarkerOptions(
								false, searchLatLng));
						builder.include(searchMarker.getPosition());

					}
					for (int i = 0; i < businessLocations.size(); i++) {
						double distance;
						try {
							distance = Double.parseDouble(businessLocations
									.get(i).getDistance());
						} catch (Exception e) {
							// If some error occurs just default to 0
							distance = 0;
						}

						if (searchRadius != 0 && distance < searchRadius) {
							builder.include(markersByName.get(
									businessLocations.get(i).getName().trim())
									.getPosition());
						}
					}

					animateToBounds(builder);

				} catch (Exception e) {
					if (!GalberiaApplication.getInstance().isDebugMode()) {
						e.printStackTrace();
					}
				}
			}
		} else {
			try {

				// Latitude and longitude
				LatLngBounds.Builder builder = new LatLngBounds.Builder();

				// A store with no marker under its trimmed name throws NullPointerException; the
				// catch then skips the camera move.
				for (int i = 0; i < businessLocations.size(); i++) {
					builder.include(markersByName.get(
							businessLocations.get(i).getName().trim()).getPosition());
				}

				animateToBounds(builder);

			} catch (Exception e) {
				if (!GalberiaApplication.getInstance().isDebugMode()) {
					e.printStackTrace();
				}
			}
		}

	}

	protected void zoomToLocation(LatLng bestFit) {
		try {

			// Latitude and longitude of the current location
			LatLng currentLatLng = this.currentLatLng;
			// Latitude and longitude of the best fitting store
			LatLng personLatLng = bestFit;

			// Frames the device and bestFit with a fixed padding of 50 px rather than mapPadding,
			// and only if no earlier fit has happened.
			if (!boundsFitted) {
				// Set this so that we won't animate again
				boundsFitted = true;
				// Fits the map to the markers
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(personLatLng).include(currentLatLng).build();
				// Moves the camera to the newly calculated bounds.

				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
						50));
			}

		} catch (Exception e) {
			if (!GalberiaApplication.getInstance().isDebugMode()) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Implemented by the host activity, as onAttach enforces. onLocationsChanged is called after
	 * distances are recomputed from a fix, a search or a reset.
	 */
	public static interface StoreMapListener {
		public void onLocationsChanged();
	}

}
