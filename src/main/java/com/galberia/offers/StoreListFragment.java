/*
 * Shows the store locations held by the map fragment as a list, sorted by distance when distances
 * exist, and opens a store-detail screen when a row is tapped. onCreateView gets the map fragment
 * from the hosting StoreLocatorActivity and reads that fragment's location list, which
 * getBusinessLocations returns as the same list object. Distances the map fragment writes
 * therefore reach this list through refreshList or reloadFromMap. When location filtering is
 * switched on and a search term has been typed, applyLocationFilter filters the adapter by that
 * text. If nothing matches, it reloads from the map instead. The host must be a
 * StoreLocatorActivity whose map fragment exists before this view is built.
 */
package com.galberia.offers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.galberia.R;
import com.galberia.StoreLocatorActivity;
import com.galberia.adapters.StoreLocationAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class StoreListFragment extends Fragment  {

	protected View view;
	
	protected Activity activity = null;
	
	protected StoreLocationAdapter adapter = null;
	

	/**
	 * Same list object the map fragment returns, so sorting it here also reorders the map
	 * fragment's list.
	 */
	protected ArrayList<BusinessLocation> locations; 
	protected ListView listView;
	protected StoreMapFragment mapFragment;
	protected StoreListFragment listFragment;
	public static StoreListFragment newInstance() {
		StoreListFragment fragment = new StoreListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(
				R.layout.view_fragment_tab_store_list, container,
				false);
		activity = getActivity();
		
		// Unchecked casts: the host must be a StoreLocatorActivity, and its map fragment must
		// already exist because its list is read below.
		mapFragment = ((StoreLocatorActivity)activity).getMapFragment();
		listFragment = ((StoreLocatorActivity)activity).getListFragment();
		
		listView = (ListView) view.findViewById(R.id.view_list_locations);
		locations = mapFragment.getBusinessLocations();
		// The adapter is only built for a non-empty list; otherwise it stays null, and filterList
		// and refreshList do nothing until reloadFromMap builds one.
		if (locations != null && locations.size() > 0) {
			adapter = createAdapter();
			this.listView.setAdapter(adapter);
		}
		
		// The tapped location is read from the adapter by row position and sent under the same
		// extra key the map fragment's info-window handler uses, so both paths open the same
		// detail screen.
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				
				// Pass Business Location
				Intent intentStoreDetail = new Intent(getString(R.string.INTENT_STORE_DETAIL))
				.putExtra("EXTRA_MAP_BUSINESS_LOCATION",StoreListFragment.this.adapter.getLocation(position));

				startActivity(intentStoreDetail);
				
			}
		});		
		// Runs after the adapter and click listener exist, so a search term already in the
		// activity's field is applied to the new list.
		applyLocationFilter();
		return view;
	}

	/**
	 * Acts only when the enableLocationFiltering resource is true, the activity's location filter
	 * is off and the trimmed search text is non-empty. For example, text "  " trims to length 0
	 * and nothing happens. The untrimmed text is what gets passed to the filter.
	 */
	protected void applyLocationFilter() {
		if (((StoreLocatorActivity) activity).getResources()
				.getBoolean(R.bool.enableLocationFiltering)) {
			if (!((StoreLocatorActivity) activity).isLocationFilterEnabled()) {
				String searchTerm = null;
				if (((StoreLocatorActivity) activity).searchEditText.getText() != null) {
					searchTerm = ((StoreLocatorActivity) activity).searchEditText
							.getText().toString().trim();
					if (searchTerm.length()>0) {
						// We have a search term so filter using that
						if (adapter == null) {
							// With no adapter yet, the list is built from the map's current
							// locations instead of being filtered.
							reloadFromMap();
						} else {
							adapter.getFilter().filter(((StoreLocatorActivity) activity).searchEditText
									.getText().toString(), new Filter.FilterListener() {
								public void onFilterComplete(int count) {
									// Runs once filtering finishes; an empty result is replaced by
									// a new adapter over all locations, sorted by distance.
									if (adapter.getFilteredLocations().size() == 0) {
										Log.e("Size Locations", "Zero");
										reloadFromMap();
									} else {
										Log.e("Size MLocations", "Non Zero");
									}
								}
							});
						}
					}

				}

			}
		}
	}

	/**
	 * Ignored until an adapter exists.
	 */
	public void filterList(String searchText) {
		if (adapter != null)
			adapter.getFilter().filter(searchText);
	}

	

	public void refreshList() {
		if (adapter != null) {
			if (locations != null) {
				// Lists with fewer than two locations are never pushed to the adapter here. The
				// sort only runs when the first two locations both have a distance.
				if (locations.size() >= 2) {
					if (locations.get(0).getDistance() != null && locations.get(1).getDistance() != null) {
						sortByDistance();
					}
					
					// The adapter is handed the whole location list as its filtered set.
					adapter.setFilteredLocations(locations);
					adapter.notifyDataSetChanged();
				}
			}
			
			Log.e("Notify", "Data Set Changed");
		}
	}
	

	/**
	 * Re-reads the map fragment's list, sorts it and replaces the adapter. With no map fragment,
	 * or a null or empty list, the current adapter stays.
	 */
	public void reloadFromMap() {
		if (mapFragment != null) {
			locations = mapFragment.getBusinessLocations();
			if (locations != null && locations.size() > 0) {
				sortByDistance();
				adapter = createAdapter();
				this.listView.setAdapter(adapter);
			}
		}
	}

	protected void sortByDistance() {
		Collections.sort(locations, new Comparator() {


			public int compare(Object object1, Object object2) {
				return compareLocations((BusinessLocation)object1, (BusinessLocation)object2);
			}
			// For example, distances "2.5", null, "0.8" sort to "0.8", "2.5", null. Distances are
			// strings parsed with Double.parseDouble, so a non-numeric value throws
			// NumberFormatException.
			public int compareLocations(BusinessLocation bl1, BusinessLocation bl2) {
				// A missing distance sorts after any known distance, so no exception is thrown
				// before a location is known.
				if (bl1.getDistance() == null || bl2.getDistance() == null) {
					if (bl1.getDistance() == null && bl2.getDistance() == null) {
						return 0;
					}
					return bl1.getDistance() == null ? 1 : -1;
				} else {
					Double distanceOne = Double.parseDouble(bl1.getDistance());
					Double distanceTwo = Double.parseDouble(bl2.getDistance());
					
					return distanceOne.compareTo(distanceTwo);
				}
			}
		});
	}
	

	/**
	 * Sets the field as well as returning it, so later filterList and refreshList calls reach the
	 * new adapter.
	 */
	protected StoreLocationAdapter createAdapter() {
		adapter = new StoreLocationAdapter(activity, locations);
		return adapter;
	}

}
