/*
 * Lets the user mark favourite business locations of the current card and saves them to the
 * profile. onCreate checks the location permission, which may start a LocationTracker, and then
 * setupViews loads the card's locations and fills favouriteIds from the ones already selected.
 * Each resume rebuilds the adapter, sorted by distance or by name, and each tracker fix updates
 * distances in place. A row click toggles both a location's selected flag and its id in
 * favouriteIds, and the Done button posts the ids and finishes once the save succeeds. The tracker
 * is connected in onStart and disconnected in onStop.
 */
package com.galberia;

import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.galberia.adapters.FavouriteStoreAdapter;
import com.galberia.adapters.StoreAdapter;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.LocationTracker;
import com.galberia.utils.NoNetworkHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class FavouriteLocationActivity extends BaseNavigationActivity implements StoreAdapter.StoreSelectionListener, PermissionUtils.PermissionCallbacks {

	protected ListView locationListView;
	protected EditText searchField;
	/**
	 * Holds the list returned by the current card, assigned in loadBusinessLocations; this list is
	 * sorted, given distances and handed to the adapter.
	 */
	protected ArrayList<BusinessLocation> businessLocations = null;
	protected LocationTracker locationTracker;
	protected LatLng currentLatLng;
	protected Location currentLocation = null;
	protected FavouriteStoreAdapter locationAdapter;
	protected Card card;
	protected ArrayList<BusinessLocation> allLocations;
	
	/**
	 * Ids of the locations currently marked selected, kept in step with the selected flags; this
	 * is what gets sent on save, and its size is checked against MAX_FAV_LOCATIONS.
	 */
	protected ArrayList<Integer> favouriteIds;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkLocationPermission();
		setupViews();
	}

	/**
	 * Starts tracking at once when fine location is granted. Otherwise it asks with request code
	 * 122, unless the stored locationDenied flag records an earlier permanent denial; then no
	 * tracker is made and refreshLocations falls back to name order.
	 */
	protected void checkLocationPermission() {
		boolean hasLocPermission = PermissionUtils.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION");
		if (hasLocPermission) {
			startLocationTracking();
		} else {
			boolean hasLocBeenDenied = PreferenceStore.getInstance(this).getBoolean(AppConstants.locationDenied,
					false);
			if (!hasLocBeenDenied) {
				requestPermissions(122, new String[] {"android.permission.ACCESS_FINE_LOCATION"});
			}
		}
	}
	
	protected void setupViews() {
		this.card = GalberiaApplication.getInstance().getCurrentCard();
		
		setContentLayout(R.layout.activity_select_fav_location, true);
		findViews();
		
		// Each keystroke passes the whole text to the adapter's filter; until the first resume
		// creates the adapter, typing is ignored.
		searchField.addTextChangedListener(new TextWatcher() {
			@Override  
			public void onTextChanged(final CharSequence text, int start, int before, int count) {
			    runOnUiThread (new Runnable () {
			        @Override  
			        public void run() {  
			        	if (locationAdapter != null) {
			        		locationAdapter.getFilter().filter(text.toString());
			        	}
			        }
			    });
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		loadBusinessLocations();
		
		allLocations = new ArrayList<BusinessLocation>();
		
		// A fresh list is made here, so loadSelectedLocations starts from empty rather than adding
		// to earlier ids.
		favouriteIds = new ArrayList<Integer>();
		User.updateSelectedLocations();
		loadSelectedLocations();
		
		//set item click action // to select / dselect locations
		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				
				BusinessLocation location = (BusinessLocation) a.getAdapter().getItem(position);
				// The position is in the filtered list; the flags are set on the full one.
				int index = businessLocations.indexOf(location);
				
				if (location.isSelected()) {
					
					// remove the favorite location if user has clicked
					// on selected location
					for(int i=0;i<favouriteIds.size();i++) {
						// Only the first matching id is removed, then the loop stops.
						if(favouriteIds.get(i) == location.getLocationId()) {
							favouriteIds.remove(i);
							break;
						}
					}
					// The index found in businessLocations is also applied to the card's list, so
					// this relies on both lists holding the locations in the same positions.
					card.getBusinessLocation().get(index).setSelected(false);					
					businessLocations.get(index).setSelected(false);
					
				} else {					
					// select the location only while fewer than the allowed maximum are selected
					if(favouriteIds.size() < getResources().getInteger(R.integer.MAX_FAV_LOCATIONS)) {
						favouriteIds.add(location.getLocationId());
						businessLocations.get(index).setSelected(true);
						card.getBusinessLocation().get(index).setSelected(true);
					}
				}
				
				// Redraws the rows so the changed selected flag shows.
				locationAdapter.notifyDataSetChanged();
			}
		});

		//submit button click action
		Button button = (Button) findViewById(R.id.btn_fav_loc_done);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// update the current card
				GalberiaApplication.getInstance().setCurrentCard(card);
				
				// An empty selection is not sent and the user gets a toast instead; the card has
				// already been stored back in either case.
				if(favouriteIds != null && favouriteIds.size() > 0 ) {
					if(AppUtils.isNetworkAvailable(FavouriteLocationActivity.this)) {
						saveFavouriteLocations();	
					} else {
						NoNetworkHandler.show(FavouriteLocationActivity.this);
					}
					
				} else {					
					Toast.makeText(FavouriteLocationActivity.this, getString(R.string.str_no_location), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * The callback forwards every fix to onLocationChanged. The tracker is only built here;
	 * onStart is what connects it.
	 */
	protected void startLocationTracking() {
		// Connect to location tracking services
		LocationTracker.LocationCallback onLocation = new LocationTracker.LocationCallback() {
			public void onLocationChanged(Location newLocation) {
				FavouriteLocationActivity.this.onLocationChanged(newLocation);
			}
		};
		locationTracker = new LocationTracker(this, onLocation);
	}
	
	protected void findViews() {
		locationListView = (ListView) findViewById(R.id.lv_fav_loc_list);
		searchField = (EditText) findViewById(R.id.editTextSearchText);
	}

	/**
	 * Writes each location's distance in miles as a string, or null for every location when no
	 * position is given, and sortByDistance treats a missing distance as equal to anything.
	 */
	protected void updateDistances(LatLng currentLocation) {
		if (businessLocations != null) {
			for (int i = 0; i < businessLocations.size(); i++) {
				final BusinessLocation location = businessLocations.get(i);
				LatLng latLng = new LatLng(location.getLatitude(),
						location.getLongitude());

				if (currentLocation != null) {
					businessLocations.get(i).setDistance(
							String.valueOf(AppUtils.distanceMiles(
									currentLocation, latLng)));
				} else {
					businessLocations.get(i).setDistance(null);
				}
			}
		}
	}

	/**
	 * The fix is stored as the app's last location even when its latitude is 0; only the distance
	 * update is skipped then. The list is redrawn but not re-sorted, so its order changes only on
	 * the next resume.
	 */
	protected void onLocationChanged(Location location) {
		if (location == null) {
			return;
		}
		GalberiaApplication.getInstance().setLastLocation(location);
		currentLocation = location;
		if (currentLocation.getLatitude() == 0) {
			// Do not do anything if the location has given invalid coordinates
			return;
		}
		// Update the distance to show the new distance
		currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

		updateDistances(currentLatLng);
		
		if(this.locationAdapter != null) {
			this.locationAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Appends the id of every location flagged selected on the current card. A missing card adds
	 * nothing, and any exception is caught, with its stack trace printed only when isDebugMode
	 * returns false.
	 */
	protected void loadSelectedLocations() {
		
		if(this.favouriteIds == null) {
			this.favouriteIds  = new ArrayList<Integer>();
		} 
		
		try{
			Card card = GalberiaApplication.getInstance().getCurrentCard();
			if (card != null) {
				for(int i=0;i<card.getBusinessLocation().size();i++) {
					if(card.getBusinessLocation().get(i).isSelected()) {
						this.favouriteIds.add(card.getBusinessLocation().get(i).getLocationId());
					}
					
				}
			}
		}  catch (Exception ex) {
        	if (!GalberiaApplication.getInstance().isDebugMode()) ex.printStackTrace();
        }
	}

	/**
	 * With no current card this call throws, since getBusinessLocation is called on the result
	 * without a check.
	 */
	protected void loadBusinessLocations() {

		businessLocations = GalberiaApplication.getInstance().getCurrentCard()
				.getBusinessLocation();
	}
	
	/**
	 * Empty hook that runs after a successful save, just before finish.
	 */
	protected void onLocationsSaved() {
		
	}
	
	/**
	 * Posts the profile update through the shared Volley queue, with a loading indicator shown
	 * until either listener runs. On success it refreshes the user's selected locations, shows a
	 * toast, calls onLocationsSaved and closes the screen.
	 */
	protected void saveFavouriteLocations() {
		this.showLoading("", getString(R.string.updating_profile), false);
		
		Response.Listener<User> onSuccess = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				onSaved(response);
			}
			
			public void onSaved(User user) {
				hideLoading();
								
				User.updateSelectedLocations();
				// Let the user know that the locations have been updated
				Toast.makeText(getApplicationContext(), "Locations updated successfully!", Toast.LENGTH_SHORT).show();
				
				onLocationsSaved();
				finish();
			}
		};
		
		Response.ErrorListener onError = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				String msg = null;

				hideLoading();
				
				try {
					// Prefers the raw response body decoded as UTF-8. With no network response the
					// dereference throws, msg stays null and the parser's message is shown
					// instead.
					msg = new String(error.networkResponse.data, "utf-8");
				} catch (Exception ex) {
					if (!GalberiaApplication.getInstance().isDebugMode()) ex.printStackTrace();
				}
				if (msg == null) {
					msg = ErrorMessageParser.getErrorMessage(error, FavouriteLocationActivity.this);
				}				
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		};
		
		HashMap<String,String> params = new HashMap<String, String>();
		// Extend the params
		ProfileUpdateRequest.putIfNotNull("wants_menu_notifications", Boolean.toString(GalberiaApplication.getInstance().getCurrentUser().isWantsMenuNotifications()), params);
		ProfileUpdateRequest.putIfNotNull("favourite_locations", ProfileUpdateRequest.joinIds(favouriteIds), params);
		
		// Construct the request to post the changes to the DB
		RequestQueue queue = VolleyQueue.getQueue();
		ProfileUpdateRequest request = new ProfileUpdateRequest(this, params, onSuccess, onError, String.valueOf(System.currentTimeMillis()), null);
		
		queue.add(request);
	}
	
	/**
	 * Sorts in place with String.compareTo, so the order is by character code and case-sensitive:
	 * "Zed" sorts before "alpha".
	 */
	public void sortByName(ArrayList<BusinessLocation> list) {				
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {    
				return compareByName((BusinessLocation) o1, (BusinessLocation) o2);
			}
			
			public int compareByName(BusinessLocation location1, BusinessLocation location2) {
				return location1.getName().compareTo(location2.getName());
			}
	    });
	}
	
	protected void sortByDistance(ArrayList<BusinessLocation> list) {
		// Sort the business location list by distance from current location
		Collections.sort(list, new Comparator() {
			public int compare(Object o1, Object o2) {
				return compareByDistance((BusinessLocation) o1, (BusinessLocation) o2);
			}
			
			// A location with no distance compares equal to any other. Otherwise both distances
			// are parsed as doubles and ordered ascending: "0.8" against "1.2" gives a negative
			// result, so 0.8 miles comes first.
			public int compareByDistance(BusinessLocation location1, BusinessLocation location2) {
				if (TextUtils.isEmpty(location1.getDistance()) || TextUtils.isEmpty(location2.getDistance())) {
					return 0;
				}
				else {
					return Double.valueOf(Double.parseDouble(location1.getDistance())).compareTo(Double.parseDouble(location2.getDistance()));					
				}
			}
	    });
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A tracker exists only once location permission was granted and startLocationTracking
		// ran.
		if (locationTracker != null) {
			locationTracker.connect();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLocations();
	}
	
	/**
	 * Rebuilds the adapter on every resume. With a connected tracker and a usable last location
	 * the list is sorted by distance; with a tracker but no fix, or a fix at latitude 0, the order
	 * is unchanged; with no tracker it is sorted by name.
	 */
	protected void refreshLocations() {
		if (locationTracker != null) {
			Location location = GalberiaApplication.getInstance().getLastLocation();
			if (location != null && location.getLatitude() != 0) {
				currentLocation = location;
				currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				if (locationTracker.isConnected()) {
					updateDistances(currentLatLng);
					sortByDistance(businessLocations);
				}
			}	
		} else {
			sortByName(businessLocations);
		}
			
		// A new adapter is made on every refresh, with businessLocations passed as both of its
		// lists and this activity as its store-selection listener.
		locationAdapter = createAdapter();
		locationAdapter.setListener(this);
		locationListView.setAdapter(locationAdapter);
	}
	
	public FavouriteStoreAdapter createAdapter() {
		return new FavouriteStoreAdapter(businessLocations, businessLocations, this);
	}
	
	@Override
    protected void onDestroy() {
        // Closes any no-network notice shown from the Done button before the activity is torn
        // down.
        NoNetworkHandler.dismiss(this);
        super.onDestroy();
    }

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		startLocationTracking();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		 super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		 // Only request code 122, the one used by checkLocationPermission, is forwarded;
		 // PermissionUtils receives this activity as the target of the granted and denied
		 // callbacks.
		 if (requestCode == 122) {
			 PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults,
		                FavouriteLocationActivity.this);
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A permanent denial is saved in the preference store so checkLocationPermission stops
		// asking; any other denial asks again at once.
		if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) { 
			PreferenceStore.getInstance(this).putBoolean(AppConstants.locationDenied, true);
		} else {
			requestLocationPermission();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (locationTracker != null) {
			locationTracker.disconnect();
		}
	}

	/**
	 * Adapter change notices are ignored.
	 */
	@Override
	public void onItemsChanged(ArrayList<BusinessLocation> newItems) {
		
	}

	
	
}
