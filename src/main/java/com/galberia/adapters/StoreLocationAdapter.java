/*
 * Shows a list of business locations, one row per entry, and filters it by a typed query. The full
 * list stays in `locations` and the visible subset in `filteredLocations`. `getCount`, `getItem`
 * and `getView` read only the visible subset. `LocationFilter` searches the full list and then
 * swaps the subset. Each row's address text comes from `formatAddress`, which the filter also uses
 * for matching, so a query can match text that appears in the row's address.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class StoreLocationAdapter extends BaseAdapter implements Filterable {

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes to that list show up in
	 * the next filter pass.
	 */
	protected ArrayList<BusinessLocation> locations;
	/**
	 * The list that the adapter methods index into. It starts as a copy of every location and is
	 * replaced on each filter publish.
	 */
	private ArrayList<BusinessLocation> filteredLocations;

	private LayoutInflater inflater;
	private LocationFilter filter;
	private Context context;

	public StoreLocationAdapter(Context context, ArrayList<BusinessLocation> locations) {
		this.locations = locations;
		this.filteredLocations = new ArrayList<BusinessLocation>(this.locations);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	/**
	 * A null or empty argument is ignored, so the previous subset stays and an empty result can't
	 * be shown through this method.
	 */
	public void setFilteredLocations(ArrayList<BusinessLocation> filteredLocations) {
		if (filteredLocations != null && filteredLocations.size() > 0) {
			this.filteredLocations = filteredLocations;
		}
	}
	
	public ArrayList<BusinessLocation> getFilteredLocations() {
		return filteredLocations;
	}

	public int getCount() {
		if (filteredLocations != null)
			return filteredLocations.size();
		else 
			return 0;
	}

	public Object getItem(int index) {
		return getLocation(index);
	}

	/**
	 * Every row reports id 0, so callers can't tell rows apart by id.
	 */
	public long getItemId(int index) {
		return 0;
	}

	public BusinessLocation getLocation(int index) {
		return filteredLocations.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled row already carries its holder as its tag, set in the `ViewHolder`
		// constructor, so no lookups repeat for it.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.view_fragment_tab_store_list_item, parent, false);
			holder = new ViewHolder(convertView);
		}

		holder.nameView.setText(getLocation(position).getName() + " ");
		holder.addressView.setText(formatAddress(position, true));
		
		// With no distance, the row shows "0" followed by the miles string instead of leaving the
		// field blank.
		if(getLocation(position).getDistance() != null)
			holder.distanceView.setText(getLocation(position).getDistance() + context.getString(R.string.miles));
		else
			holder.distanceView.setText( "0" + context.getString(R.string.miles));
		
		// The container is hidden first so a recycled row never keeps the previous row's state. A
		// null tag string or a missing container ends in the catch block.
		try {
			holder.wifiContainer.setVisibility(View.INVISIBLE);
			// This match is case-sensitive, while the two brand checks below lower-case the tags
			// first.
			if(getLocation(position).getStoreTags().contains("Wifi"))
				holder.wifiContainer.setVisibility(View.VISIBLE);
		} catch(Exception e) {
			if(!GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
		
		try {
		// Either image view is null when the inflated layout has no such view, so that brand check
		// is skipped.
		if(holder.brandImage1 != null) {
			if(getLocation(position).getStoreTags().toLowerCase().contains("cinnabon"))
				holder.brandImage1.setVisibility(View.VISIBLE);
			else
				holder.brandImage1.setVisibility(View.GONE);
		}
		if(holder.brandImage2 != null) {
			if(getLocation(position).getStoreTags().toLowerCase().contains("coca cola"))
				holder.brandImage2.setVisibility(View.VISIBLE);
			else
				holder.brandImage2.setVisibility(View.GONE);
		}
		} catch(Exception e) {
			if(!GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
		
		return convertView;
	}

	/**
	 * `filtered` chooses whether `position` indexes the visible subset or the full list. With
	 * `location_extra` on, non-empty parts are trimmed and joined with ", ". For example, address
	 * "12 Main St ", city "Springfield", a null state, country "US" and an empty postal code give
	 * "12 Main St, Springfield, US". If the address is empty but the city is set, the result
	 * starts with ", ".
	 */
	protected String formatAddress(int position, boolean filtered) {
		BusinessLocation location = null;
		if (filtered) {
			location = getLocation(position);
		} else {
			location = locations.get(position);
		}
		String address = "";
		if(context.getResources().getBoolean(R.bool.location_extra)) {		
			if(location.getAddress() != null && location.getAddress().length() > 0)
				address = location.getAddress().trim();
			if(location.getCityName() != null && location.getCityName().length() > 0)
				address += ", " + location.getCityName().trim();
			if(location.getState() != null && location.getState().length() > 0)
				address += ", " + location.getState().trim();
			if(location.getCountry() != null && location.getCountry().length() > 0)
				address += ", " + location.getCountry().trim();

			if(location.getPostalCode() != null && location.getPostalCode().length() > 0)
				address += ", " + location.getPostalCode().trim();
		} else {
			// With `location_extra` off, only the street address is used, and a null address
			// becomes the text "null".
			address = "" + location.getAddress();
		}
		return address.trim();
	}

	protected static class ViewHolder {
		TextView nameView, addressView, distanceView;
		ImageView brandImage1 = null;
		ImageView brandImage2 = null;
		LinearLayout wifiContainer;
		public ViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.view_text_item_location_name);
			addressView = (TextView) view.findViewById(R.id.view_text_item_location_address);
			distanceView = (TextView) view.findViewById(R.id.view_text_item_location_distance);
			brandImage1 = (ImageView) view.findViewById(R.id.view_text_item_business_brand1);
			brandImage2 = (ImageView) view.findViewById(R.id.view_text_item_business_brand2);
			try {
				// If the view isn't a LinearLayout the cast throws and `wifiContainer` stays null.
				// `getView` then ends in its own catch block.
				wifiContainer = (LinearLayout) view.findViewById(R.id.storeListWifi);
			} catch(Exception e) {
				if(!GalberiaApplication.getInstance().isDebugMode())
					e.printStackTrace();
			}
			view.setTag(this);
		}
	}

	/**
	 * One filter is created lazily and reused, so every query goes through the same instance.
	 */
	public Filter getFilter() {
		if (filter == null) {
			filter = new LocationFilter();
		}
		return filter;
	}

	private class LocationFilter extends Filter {
		@Override 
		protected FilterResults performFiltering(CharSequence charSequence) {
			FilterResults filterResults = new FilterResults();
			if (charSequence != null && charSequence.length() != 0) {
				ArrayList<BusinessLocation> list = new ArrayList<BusinessLocation>();
				for (int i = 0; i < locations.size(); i++) {
					if (locations.get(i).getName().toLowerCase().contains(charSequence.toString().toLowerCase()) || 
							formatAddress(i, false).toLowerCase().contains(charSequence.toString().toLowerCase())) {
						list.add(locations.get(i));
					}
				}
				filterResults.values = list;
				filterResults.count = list.size();
			} else {
				ArrayList<BusinessLocation> all = new ArrayList<BusinessLocation>(locations);
				filterResults.values = all;
				filterResults.count = all.size();
			}
			return filterResults;
		}

		@Override 
		protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
			// This runs on the UI thread. The values are always a fresh list built by
			// `performFiltering`, so the adapter never shares it with the source list.
			filteredLocations = (ArrayList<BusinessLocation>) filterResults.values;
			notifyDataSetChanged();
		}
	}
}
