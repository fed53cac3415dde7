/*
 * Supplies the address text for store-location rows, with a boolean resource choosing the format.
 * With it on, the address, city, state and postal code are joined by commas, each part only if
 * non-empty. With it off, the raw address is used, or an empty string if it is null.
 */
package com.privaVel.adapters;

import android.content.Context;

import com.privaVel.R;
import com.galberia.adapters.StoreLocationAdapter;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class LocationAddressAdapter extends StoreLocationAdapter {

	private Context context;

	public LocationAddressAdapter(Context context, ArrayList<BusinessLocation> locationList) {
		super(context, locationList);
		this.context = context;
	}

	@Override
	protected String formatAddress(int position, boolean doFromLocation) {
		BusinessLocation location = null;
		// doFromLocation chooses between the parent's getLocation lookup and direct indexing into
		// the inherited locations list.
		if (doFromLocation)
			location = getLocation(position);
		else
			location = locations.get(position);
			String tmpAddress = "";
			// Each part is trimmed and added only when non-empty, so address "1 Main St", no city,
			// state "OH" and no postal code give "1 Main St, OH".
			if (context.getResources().getBoolean(R.bool.location_extra)) {
				if (location.getAddress() != null
						&& location.getAddress().length() > 0)
					tmpAddress = location.getAddress().trim();

				if (location.getCityName() != null
						&& location.getCityName().length() > 0)
					tmpAddress += ", " + location.getCityName().trim();

				if (location.getState() != null && location.getState().length() > 0)
					tmpAddress += ", " + location.getState().trim();
				if (location.getPostalCode() != null
						&& location.getPostalCode().length() > 0)
					tmpAddress += ", " + location.getPostalCode().trim();
			} else
				tmpAddress += location.getAddress() != null ? location.getAddress() : "";

			return tmpAddress.trim();
	}

}
