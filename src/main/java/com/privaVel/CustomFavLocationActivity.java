/*
 * Lets the user pick one store from the current card's business locations and either saves it as
 * the user's favourite on the server or, when opened with the store-list action, hands it back
 * through shared preferences. setupViews builds the list, preselects the stored favourite, and
 * wires the search filter, row taps and the done button. Row taps keep favouriteIds and
 * selectedLocationId in step, and the done button reads both. Location fixes recompute distances
 * and rebind the list. onResume rebuilds the adapter over the full list.
 */
package com.privaVel;

import android.content.Intent;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.model.LatLng;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.privaVel.adapters.StoreListAdapter;
import com.privaVel.util.AppKeys;
import com.galberia.FavouriteLocationActivity;
import com.galberia.adapters.FavouriteStoreAdapter;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.PreferenceStore;
import com.galberia.models.BusinessLocation;
import com.galberia.models.User;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CustomFavLocationActivity extends FavouriteLocationActivity implements StoreListAdapter.SelectedStoreProvider {
	/**
	 * Id of the checked store, or -1 when none is checked; StoreListAdapter reads it through
	 * getSelectedLocationId, and returnSelectedStore looks it up in the card's locations.
	 */
	public int selectedLocationId = -1;
	private MaterialSearchView searchView;
    /**
     * Last non-empty search text, reset to "" when the query is emptied; being static, it is
     * shared by every instance of this activity.
     */
    private static String searchQuery;
	private PreferenceStore preferences;
	/**
	 * Kept in a field so onResume can attach the same count listener to the adapter it recreates.
	 */
	private StoreListAdapter.OnCountChangedListener countChangedListener;

	@Override
	public FavouriteStoreAdapter createAdapter() {
		// Makes the base class work with a StoreListAdapter instead of its own adapter type.
		return createStoreListAdapter();
	}

	public StoreListAdapter createStoreListAdapter() {
		// Passes businessLocations as both lists, so every location is shown; the search filter
		// instead passes a filtered subset as the second list.
		return new StoreListAdapter(businessLocations, businessLocations, this,CustomFavLocationActivity.this);
	}

	@Override
	protected void setupViews() {
		// The card is read first because the done button writes it back and returnSelectedStore
		// walks its locations.
		card = GalberiaApplication.getInstance().getCurrentCard();
		setContentLayout(R.layout.activity_select_fav_location, false);
		Toolbar toolbar = (Toolbar) findViewById(R.id.fav_location_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		locationListView = (ListView) findViewById(R.id.lv_fav_loc_list);
		searchView = (MaterialSearchView) findViewById(R.id.searchView);
		searchView.setVoiceSearch(false);
		preferences = PreferenceStore.getInstance(getApplicationContext());

		// Filtering runs on every text change; submitting only drops focus.
		searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener()
		{
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String query) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Nothing is filtered until an adapter exists.
						if (locationAdapter != null) {
							if (query.length() != 0) {
								searchQuery =query;
								ArrayList<BusinessLocation> searchLocations = new ArrayList<BusinessLocation>();
								//filter names based on query
								for (BusinessLocation loc : businessLocations) {
									if (loc != null) {
										if (loc.getName() != null
												&& loc.getName().toLowerCase()
												.contains(query.toString().toLowerCase()))
											searchLocations.add(loc);
										else if (loc.getAddress() != null
												&& loc.getAddress().toLowerCase()
												.contains(query.toString().toLowerCase()))
											searchLocations.add(loc);
										else if (loc.getPostalCode() != null
												&& loc.getPostalCode().toLowerCase()
												.contains(query.toString().toLowerCase()))
											searchLocations.add(loc);
										else if (loc.getCityName() != null
												&& loc.getCityName().toLowerCase()
												.contains(query.toString().toLowerCase()))
											searchLocations.add(loc);
										else if (loc.getState() != null
												&& loc.getState().toLowerCase()
												.contains(query.toString().toLowerCase()))
											searchLocations.add(loc);
										else if (loc.getCountry() != null
												&& loc.getCountry().toLowerCase()
												.contains(query.toString().toLowerCase()))
											searchLocations.add(loc);
									}
								}
								// With no matches the done button is removed and the no-location
								// text is shown in its place.
								if (searchLocations.size() == 0) {
									findViewById(R.id.btn_fav_loc_done).setVisibility(View.GONE);
									findViewById(R.id.txt_no_location).setVisibility(View.VISIBLE);
								} else {
									findViewById(R.id.btn_fav_loc_done).setVisibility(View.VISIBLE);
									findViewById(R.id.txt_no_location).setVisibility(View.INVISIBLE);
								}
								// A new adapter is built over the filtered list while the first
								// list argument stays the full one.
								locationAdapter = new StoreListAdapter(businessLocations, searchLocations, CustomFavLocationActivity.this,CustomFavLocationActivity.this);
								locationListView.setAdapter(locationAdapter);
								locationAdapter.notifyDataSetChanged();
							} else {
                                // An empty query restores the full list and the done button.
                                findViewById(R.id.btn_fav_loc_done).setVisibility(View.VISIBLE);
                                findViewById(R.id.txt_no_location).setVisibility(View.INVISIBLE);
                                searchQuery = "";
								locationAdapter = createStoreListAdapter();
								locationAdapter.setListener(CustomFavLocationActivity.this);
								locationListView.setAdapter(locationAdapter);
								locationAdapter.notifyDataSetChanged();
							}
						}
					}
				});
				return true;
			}
		});

		//Handle events by implementing Search View Listeners
		searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
			@Override
			public void onSearchViewClosed() {

				// Closing search only restores the done button and hides the empty text; the
				// adapter that was showing is left in place.
				findViewById(R.id.btn_fav_loc_done).setVisibility(View.VISIBLE);
				findViewById(R.id.txt_no_location).setVisibility(View.INVISIBLE);

			}
			@Override
			public void onSearchViewShown() {

			}
		});

		// The clear button inside the search view rebuilds the full list directly rather than
		// waiting for a text change.
		ImageView clearBtn = (ImageView) searchView.findViewById(R.id.action_empty_btn);

		clearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("View Close", "reset map");
				((EditText)searchView.findViewById(R.id.searchTextView)).setText(null);
				locationAdapter = createStoreListAdapter();
				locationAdapter.setListener(CustomFavLocationActivity.this);
				locationListView.setAdapter(locationAdapter);
				locationAdapter.notifyDataSetChanged();
                findViewById(R.id.btn_fav_loc_done).setVisibility(View.VISIBLE);
                findViewById(R.id.txt_no_location).setVisibility(View.INVISIBLE);
			}
		});

		// allLocations must be non-null before loadLocations runs, because updateDistances returns
		// early while it is null.
		loadBusinessLocations();
		allLocations = new ArrayList<BusinessLocation>();
		favouriteIds = new ArrayList<Integer>();
		loadLocations();
		// The saved favourite is preselected: its id becomes selectedLocationId and the only entry
		// in favouriteIds, so the done button works without a tap.
		BusinessLocation bl = com.privaVel.util.AppUtils.selectFavouriteLocation();
		if (bl != null) {
			int favLocId = bl.getLocationId();
			setSelectedLocationId(favLocId);
			favouriteIds.add(favLocId);
		}
		// The adapter is created after the selected id is set, so the preselected row draws as
		// checked.
		locationAdapter = createStoreListAdapter();
		locationAdapter.setListener(this);
		locationListView.setAdapter(locationAdapter);

		((StoreListAdapter)locationAdapter).setListener(countChangedListener = new StoreListAdapter.OnCountChangedListener() {
			@Override
			public void onCountChanged(int newCount) {
				if (newCount == 0) {
					findViewById(R.id.btn_fav_loc_done).setVisibility(View.GONE);
					findViewById(R.id.txt_no_location).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.btn_fav_loc_done).setVisibility(View.VISIBLE);
					findViewById(R.id.txt_no_location).setVisibility(View.INVISIBLE);
				}
			}
		});

		locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

				// The item is taken from the adapter, not from businessLocations, so positions in
				// a filtered list map to the right location.
				BusinessLocation currentNode = (BusinessLocation) parent.getAdapter().getItem(position);
				// favouriteIds is cleared on every tap, so it holds at most one id; tapping the
				// checked row unchecks it, leaves the list empty and sets the id back to -1.
				favouriteIds.clear();

				CheckBox favouriteCheckBox = (CheckBox) itemView.findViewById(R.id.favourite);

				if (favouriteCheckBox.isChecked()) {
					favouriteCheckBox.setChecked(false);
					currentNode.setSelected(false);
					selectedLocationId = -1;
				} else {
					favouriteCheckBox.setChecked(true);
					favouriteIds.add(currentNode.getLocationId());
					currentNode.setSelected(true);
					selectedLocationId =currentNode.getLocationId();
				}
				locationAdapter.notifyDataSetChanged();
			}
		});
		findViewById(R.id.btn_fav_loc_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The card is written back before any branch runs.
				GalberiaApplication.getInstance().setCurrentCard(card);
				// With nothing selected an error dialog is shown and nothing is saved.
				if (favouriteIds == null || favouriteIds.size() <= 0) {
					showAlertDialog(CustomFavLocationActivity.this, getString(R.string.str_Error), getString(R.string.str_no_location),null);
				} else if (getString(R.string.INTENT_STORE_LIST).equals(getIntent().getAction())) {
					returnSelectedStore();
				} else {
					// Without a network connection the tap does nothing.
					if (AppUtils.isNetworkAvailable(CustomFavLocationActivity.this)) {
						GalberiaApplication.getInstance().getPreferences().putString(AppKeys.prefSelectedLocation, "Selected");
						saveFavouriteLocations();
					}
				}
			}
		});
	}

	@Override
	protected void onLocationChanged(Location location) {
		// Null fixes are ignored; the first real fix is stored app-wide and stops further updates.
		if (location != null) {
			GalberiaApplication.getInstance().setLastLocation(location);
			locationTracker.stopLocationUpdates();
		} else {
			return;
		}
		currentLocation = location;
		// A latitude of exactly 0 is treated as no usable fix, so distances are left unchanged.
		if (currentLocation.getLatitude() == 0)
			return;
		currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		updateDistances(currentLatLng);
		refreshLocations();
		if (locationAdapter != null) {
			// Clearing and resetting the adapter forces every row to redraw with the new
			// distances.
			locationListView.setAdapter(null);
			locationListView.setAdapter(locationAdapter);
		}
	}

	@Override
	protected View getTopBarView() {
		return null;
	}

	@Override
	protected void onViewsCreated() {

	}

	@Override
	protected boolean shouldRequireLocation() {
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back closes an open search first; when opened from the invite flow, back is otherwise
		// ignored, so the user must finish or skip.
		if (searchView.isSearchOpen()) {
			searchView.closeSearch();
		} else if (!getIntent().getBooleanExtra("isFromInvite", false))
			super.onBackPressed();
	}

	public void onSkipClick(View view) {
		// When launched from the splash screen, home is started with CLEAR_TOP before finishing;
		// otherwise this screen just closes.
		if (getIntent().getBooleanExtra(AppKeys.keyFromSplash, false)) {
			Intent home = new Intent(getString(R.string.INTENT_HOME));
			home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(home);
			finish();
		} else
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt over the full list with both listeners, so any search filter is dropped on
		// resume.
		locationAdapter = new StoreListAdapter(businessLocations, businessLocations, CustomFavLocationActivity.this, CustomFavLocationActivity.this);
		locationAdapter.setListener(CustomFavLocationActivity.this);
		((StoreListAdapter) locationAdapter).setListener(countChangedListener);
		locationListView.setAdapter(locationAdapter);
		locationAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Location tracking starts only once permissions are granted, which in turn feeds
		// onLocationChanged.
		startLocationTracking();
	}

	@Override
	protected void saveFavouriteLocations() {
		showProgressDialog("", getString(R.string.str_updating), false);
		// On success the progress dialog goes, selected locations are updated, the returned
		// favourites are stored on the current user, and the screen either goes home with the
		// invite welcome or finishes, depending on SHOW_INVITE_CODE.
		Response.Listener signUpListener = new Response.Listener<User>() {
			@Override
			public void onResponse(User response) {
				handleUser(response);
			}

			public void handleUser(User response) {
				dismissProgressDialog();
				User.updateSelectedLocations();
				onLocationsSaved();
				GalberiaApplication.getInstance().getCurrentUser().setFavouriteLocations(response.getRawFavouriteLocations());
				// Missing preferences count as false.
				boolean isInviteCode = preferences == null ? false : preferences.getBoolean("SHOW_INVITE_CODE", Boolean.valueOf(false));
				if (isInviteCode) {
					navigateToHomeWithInvite();
				} else {finish();}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dismissProgressDialog();
				String errorString = null;
				try {
					// Shows the raw response body decoded as UTF-8; if there is no network
					// response or decoding fails, the exception is caught and the parsed error
					// message is used instead.
					errorString = new String(error.networkResponse.data, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
				String errorMessage = null;
				if (errorString != null) {
					errorMessage = errorString;
				} else {
					errorMessage = ErrorMessageParser.getErrorMessage(error, CustomFavLocationActivity.this);
				}
				Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

			}
		};

		// Sends the user's menu-notification flag and the selected ids joined by
		// ProfileUpdateRequest.joinIds.
		HashMap<String, String> params = new HashMap<String, String>();
		ProfileUpdateRequest.putIfNotNull("wants_menu_notifications", Boolean.toString(GalberiaApplication.getInstance().getCurrentUser().isWantsMenuNotifications()), params);
		ProfileUpdateRequest.putIfNotNull("favourite_locations", ProfileUpdateRequest.joinIds(this.favouriteIds), params);

		// The current time in milliseconds is passed to the request as a string.
		ProfileUpdateRequest menuNotificationRequest = new ProfileUpdateRequest(this, params, signUpListener, errorListener, String.valueOf(System.currentTimeMillis()), null);
		VolleyQueue.getQueue().add(menuNotificationRequest);
	}

	/**
	 * Opened as the store list of a check-in (INTENT_STORE_LIST): the picked store goes back in the
	 * "current_user" preferences that BaseRewardsActivity reads, instead of becoming a favourite.
	 */
	protected void returnSelectedStore() {
		String validationType = null;
		// Finds the validation type of the chosen location; it stays null when no location
		// matches, as when the id is -1.
		for (BusinessLocation location : card.getBusinessLocation()) {
			if (location.getLocationId() == selectedLocationId) {
				validationType = location.getValidationType();
			}
		}
		// The id is stored twice, as a string and as an int under separate keys; commit writes
		// synchronously, so the values are saved before finish.
		getSharedPreferences("current_user", MODE_PRIVATE).edit()
				.putString(getString(R.string.selectd_location), String.valueOf(selectedLocationId))
				.putString(getString(R.string.validation_type), validationType)
				.putInt(getString(R.string.location_id), selectedLocationId).commit();
		setResult(RESULT_OK);
		finish();
	}

	protected void navigateToHomeWithInvite() {
		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		intent.putExtra("from", "InviteCode");
		intent.putExtra("showWelcome", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		// The invite flags are cleared after leaving, so a later visit does not repeat the invite
		// navigation.
		preferences.putBoolean("SKIP_INVITE", false);
		preferences.putBoolean("SHOW_INVITE_CODE", false);
	}

	protected void sortByName(List<BusinessLocation> list) {
		// Sorts by String.compareTo, which is case-sensitive, so "apple" sorts after "Zed".
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByName((BusinessLocation) lhs, (BusinessLocation) rhs);
			}

			public int compareByName(BusinessLocation lhs, BusinessLocation rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
	}

	@Override
	protected void sortByDistance(ArrayList<BusinessLocation> list) {
		Collections.sort(list, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByDistance((BusinessLocation) lhs, (BusinessLocation) rhs);
			}

			public int compareByDistance(BusinessLocation lhs, BusinessLocation rhs) {
				// Distances are stored as strings and compared as doubles, e.g. "1.5" vs "0.3"
				// gives a positive result; if either is empty the two count as equal.
				if (!TextUtils.isEmpty(lhs.getDistance()) && !TextUtils.isEmpty(rhs.getDistance()))
					return Double.valueOf(Double.parseDouble(lhs.getDistance())).compareTo(Double.parseDouble(rhs.getDistance()));
				else
					return 0;
			}
		});

	}

	@Override
	protected void updateDistances(LatLng latLng) {
		if (allLocations == null)
			return;
		// Each location gets its distance in miles from AppUtils.distanceMiles, stored as a
		// string; a null position clears every distance.
		for (int i = 0; i < businessLocations.size(); i++) {
			BusinessLocation location = businessLocations.get(i);
			LatLng locLatLng = new LatLng(location.getLatitude(), location.getLongitude());
			if (latLng != null) {
				businessLocations.get(i).setDistance(String.valueOf(AppUtils.distanceMiles(latLng, locLatLng)));
			} else
				businessLocations.get(i).setDistance(null);
		}
	}
	@Override
	public int getSelectedLocationId() {
		return this.selectedLocationId;
	}


	public void setSelectedLocationId(int selectedLocation) {
		this.selectedLocationId = selectedLocation;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.search, menu);

		MenuItem item = menu.findItem(R.id.action_search);
		// Binding the menu item lets it open the search view.
		searchView.setMenuItem(item);
		return true;
	}

	protected void loadLocations() {
		// Only with a cached app-wide location are distances computed and the list sorted, by
		// distance when the tracker can get a location and by name otherwise.
		if (GalberiaApplication.getInstance().getLastLocation() != null) {
			Location location = GalberiaApplication.getInstance().getLastLocation();
			if (location != null) {
				currentLocation = location;
				// A latitude of 0 returns before sorting and before the adapter is created.
				if (currentLocation.getLatitude() == 0)
					return;
				currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
				updateDistances(currentLatLng);
			}
			if (locationTracker != null && locationTracker.canGetLocation()) {
				sortByDistance(businessLocations);
			} else {
				sortByName(businessLocations);
			}
		}
		// The adapter is recreated so the list shows the sorted order.
		locationAdapter = createStoreListAdapter();
		locationListView.setAdapter(locationAdapter);
	}
}
