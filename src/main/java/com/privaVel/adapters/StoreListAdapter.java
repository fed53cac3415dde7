/*
 * Adapts store locations for a list whose rows show the name, a formatted address, the distance in
 * miles and a checkbox. The checkbox marks the store whose id the SelectedStoreProvider currently
 * returns, and the provider is queried on every bind. Each getCount call also reports the count to
 * an optional OnCountChangedListener. Address formatting follows the same rules as the location
 * adapter but puts the city on a new line.
 */
package com.privaVel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privaVel.R;
import com.galberia.adapters.FavouriteStoreAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class StoreListAdapter extends FavouriteStoreAdapter {
	public interface SelectedStoreProvider {
		int getSelectedLocationId();
	}

	OnCountChangedListener countListener;

	private SelectedStoreProvider selectedStoreProvider;

	public StoreListAdapter(ArrayList<BusinessLocation> items,
			ArrayList<BusinessLocation> fav, Context context, SelectedStoreProvider selectedStoreProvider) {
		super(items, fav, context);
		this.selectedStoreProvider = selectedStoreProvider;
	}

	/**
	 * The listener is called on every getCount call, not only when the count changes, so it must
	 * tolerate repeated identical values.
	 */
	@Override
	public int getCount() {
		int count = super.getCount();
		if (countListener != null)
			countListener.onCountChanged(count);

		return count;
	}

	public void setListener(OnCountChangedListener listener) {
		countListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		StoreViewHolder holder = null;
		String distance = "";
		try {

			if (convertView != null) {

				holder = (StoreViewHolder) convertView.getTag();
			} else {

				convertView = inflater.inflate(R.layout.record_fav_storelist,
						null, false);

				holder = new StoreViewHolder(convertView);
			}

			holder.name.setText("" + getLocation(position).getName());
			holder.address.setText(formatAddress(position, true));

			// Only the location whose id equals the provider's selected id is checked, and every
			// other row is explicitly unchecked because rows are recycled.
			if (selectedStoreProvider.getSelectedLocationId() == getLocation(position).getLocationId()) {
				holder.favourite.setChecked(true);
			} else {
				holder.favourite.setChecked(false);
			}


			// A null or empty distance leaves the field blank; otherwise "2.4" is shown as "2.4
			// mi".
			if (!TextUtils.isEmpty(getLocation(position).getDistance()))
				distance = getLocation(position).getDistance() + " mi";
			holder.distance.setText(distance);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * doFromLocation chooses between getLocation and direct indexing into shownItems. With the
	 * extra resource on, "1 Main St", "Springfield", "IL" gives "1 Main St", then "Springfield,
	 * IL" on the next line.
	 */
	protected String formatAddress(int position, boolean doFromLocation) {
		BusinessLocation location = null;
		if (doFromLocation)
			location = getLocation(position);
		else
			location = shownItems.get(position);
			String tmpAddress = "";
			if (context.getResources().getBoolean(R.bool.location_extra)) {
				if (location.getAddress() != null
						&& location.getAddress().length() > 0)
					tmpAddress = location.getAddress().trim();

				if (location.getCityName() != null
						&& location.getCityName().length() > 0)
					tmpAddress += "\n" + location.getCityName().trim();

				if (location.getState() != null && location.getState().length() > 0)
					tmpAddress += ", " + location.getState().trim();
				if (location.getPostalCode() != null
						&& location.getPostalCode().length() > 0)
					tmpAddress += ", " + location.getPostalCode().trim();
			} else
				tmpAddress += "" + location.getAddress();

			return tmpAddress.trim();
	}

	static class StoreViewHolder {
		private CheckBox favourite;
		private TextView name;
		private TextView address;
		private TextView distance;

		/**
		 * Stores itself as the row's tag so that getView can reuse it. The checkbox starts
		 * unchecked and is set on every bind.
		 */
		public StoreViewHolder(View convertView) {
			name = (TextView) convertView.findViewById(R.id.tvStoreName);
			address = (TextView) convertView
					.findViewById(R.id.tvAddressOfBusiness);
			distance = (TextView) convertView.findViewById(R.id.tvDistance);
			favourite = (CheckBox) convertView.findViewById(R.id.favourite);
			favourite.setChecked(false);

			convertView.setTag(this);
		}

	}

	public interface OnCountChangedListener {

		public void onCountChanged(int count);

	}

}
