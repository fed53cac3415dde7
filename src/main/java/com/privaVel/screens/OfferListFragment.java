/*
 * Customises the shared store list. It supplies this app's address adapter, sorts by distance
 * before each refresh when the data allows it, and shows a placeholder text while the list is
 * empty.
 */
package com.privaVel.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.privaVel.R;
import com.privaVel.adapters.LocationAddressAdapter;
import com.galberia.adapters.StoreLocationAdapter;
import com.galberia.offers.StoreListFragment;

public class OfferListFragment extends StoreListFragment {

    public static OfferListFragment newInstance() {
        return new OfferListFragment();
    }

    @Override
    public void refreshList() {
        if (adapter != null) {
            // Without a list the adapter is not updated at all. Sorting is
            // skipped unless the first two entries both have a distance.
            if(locations != null){
                // A list with only one entry, or whose first two entries have no distance yet,
                // keeps its current order.
                if(locations.size() >= 2 && locations.get(0).getDistance() != null && locations.get(1).getDistance()  != null) {
                    sortByDistance();
                }
                adapter.setFilteredLocations(locations);
                adapter.notifyDataSetChanged();

            }

            // This is logged whenever an adapter exists, even when no list was passed on.
            Log.e("Notify", "Data Set Changed");

        }
    }

    /**
     * The adapter is stored in the field as well as returned, because refreshList works through
     * that field.
     */
    @Override
    protected StoreLocationAdapter createAdapter() {
        adapter = new LocationAddressAdapter(activity, locations);
        return adapter;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list view shows the empty_txt view for as long as the adapter has no rows.
        listView.setEmptyView(view.findViewById(R.id.empty_txt));
    }
}
