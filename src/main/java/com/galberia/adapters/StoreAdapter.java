/*
 * Lists business locations for store search. Up to three favourites get an icon, the address
 * includes the city, and the distance is shown in miles. getCount, getLocation and getView all
 * read shownItems instead of the base list. The constructor fills shownItems from the fav list. An
 * empty query sorts all items by distance and moves the favourites to the front. A non-empty query
 * sorts its matches by name. Each new list is passed to an optional StoreSelectionListener.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows come from shownItems, a working list kept apart from the full items list in the base class.
 * Filtering reads from items and replaces shownItems.
 */
public class StoreAdapter extends BaseStoreAdapter implements Filterable {

    protected Context context;
    protected StoreFilter filter;
    public StoreSelectionListener listener;
    protected ArrayList<BusinessLocation> shownItems;
    protected ArrayList<BusinessLocation> favourites;

    public StoreAdapter(ArrayList<BusinessLocation> items, ArrayList<BusinessLocation> fav, Context context) {
        super(items, context);
        this.context = context;
        // populateList can be overridden and runs inside this constructor. A subclass override
        // therefore runs before the subclass's own constructor body.
        populateList(fav);
    }

    /**
     * shownItems starts as a copy of fav, not of items. The full list is shown only after an empty
     * filter has run.
     */
    protected void populateList(ArrayList<BusinessLocation> fav) {
        shownItems = new ArrayList<BusinessLocation>();
        shownItems.addAll(fav);


        // Collect up to three favourites to show on top
        favourites = new ArrayList<BusinessLocation>();
        // For example, fav [A(fav), B, C(fav), D(fav), E(fav)] gives favourites [A, C, D]; the
        // loop stops before checking E.
        for (int i = 0; i < shownItems.size(); i++) {
            if (favourites.size() < 3) {
                if (shownItems.get(i).isFav()) {
                    favourites.add(shownItems.get(i));
                }
            } else
                break;
        }
    }

    public void setListener(StoreSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null shownItems ends in the catch and reports zero rows.
        try {
            return shownItems.size();
        } catch (Exception e) {
            if (!(GalberiaApplication.getInstance().isDebugMode())) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public Filter getFilter() {
        // One filter instance is created lazily and reused for later queries.
        if (filter == null) {
            filter = new StoreFilter();
        }
        return filter;
    }

    @Override
    public BusinessLocation getLocation(int index) {
        try {
            return shownItems.get(index);
        } catch (Exception e) {
            if (!(GalberiaApplication.getInstance().isDebugMode())) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            StoreViewHolder holder;

            if (view != null) {
                holder = (StoreViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.record_storelist, null);
                holder = new StoreViewHolder(view);

            }
            // The icon appears only for the first three favourites picked in populateList; a later
            // isFav location shows none. contains compares with BusinessLocation's equals.
            if (shownItems.get(position).isFav() && favourites.contains(shownItems.get(position)))
                holder.favouriteIcon.setVisibility(View.VISIBLE);
            else
                holder.favouriteIcon.setVisibility(View.GONE);

            holder.nameView.setText(shownItems.get(position).getName());

            // For example, address "12 Main St" and city "Springfield" are shown as "12 Main St,
            // Springfield".
            if (shownItems.get(position).getCityName() != null && shownItems.get(position).getCityName().length() > 0)
                holder.addressView.setText(shownItems.get(position).getAddress() + ", " + shownItems.get(position).getCityName());
            else
                holder.addressView.setText(shownItems.get(position).getAddress());

            if (shownItems.get(position).getDistance() != null && shownItems.get(position).getDistance().length() > 0) {
                // No space is inserted before the miles string, unlike BaseStoreAdapter. A missing
                // distance is shown as "0" followed by the miles text.
                holder.distanceView.setText(shownItems.get(position).getDistance() + context.getString(R.string.miles));
            } else {
                holder.distanceView.setText("0" + context.getString(R.string.miles));
            }
        } catch (Exception e) {
            if (!(GalberiaApplication.getInstance().isDebugMode())) {
                e.printStackTrace();
            }
        }
        return view;
    }

    public void sortByDistance(List<BusinessLocation> venues) {
        Collections.sort(venues, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByDistance((BusinessLocation) lhs, (BusinessLocation) rhs);
            }

            public int compareByDistance(BusinessLocation lhs, BusinessLocation rhs) {
                // A null distance counts as 0, so "1.5" compared with null puts the null item
                // first. A non-numeric string, including an empty one, throws
                // NumberFormatException out of the sort.
                return Double.valueOf(Double.parseDouble(lhs.getDistance() != null ? lhs.getDistance() : "0")).
                        compareTo(Double.valueOf(Double.parseDouble(rhs.getDistance() != null ? rhs.getDistance() : "0")));
            }
        });
    }

    public void sortByName(List<BusinessLocation> venues) {
        Collections.sort(venues, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByName((BusinessLocation) lhs, (BusinessLocation) rhs);
            }

            public int compareByName(BusinessLocation lhs, BusinessLocation rhs) {
                // Case-sensitive String ordering, so "Zeta" sorts before "alpha"; a null name
                // throws.
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    public void moveToFront(ArrayList<BusinessLocation> lst, BusinessLocation elem) {

        // indexOf uses equals. An absent element leaves the list unchanged, and the other elements
        // keep their relative order.
        int index = lst.indexOf(elem);
        if (index >= 0) {
            lst.add(0, lst.remove(index));
        }

    }

    protected class StoreViewHolder {
        private TextView nameView;
        private TextView distanceView;
        private TextView addressView;
        private ImageView favouriteIcon;

        public StoreViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvStoreName);
            distanceView = (TextView) view.findViewById(R.id.tvDistance);
            addressView = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
            favouriteIcon = (ImageView) view.findViewById(R.id.favourite);
            view.setTag(this);
        }
    }

    private class StoreFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Matches the query against the lower-cased name or address of every item; the matches
            // are then sorted by name.
            if (constraint != null && constraint.length() != 0) {
                ArrayList<BusinessLocation> result = new ArrayList<BusinessLocation>();
                for (int i = 0; i < items.size(); i++) {
                    BusinessLocation location = items.get(i);
                    if (location.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || location.getAddress().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        result.add(items.get(i));
                    }
                }
                sortByName(result);
                filterResults.values = result;
                filterResults.count = result.size();
            } else {
                // Sorting a copy leaves the base items list in its original order.
                ArrayList<BusinessLocation> all = new ArrayList<BusinessLocation>(items);

                // rearrange again to force the favourites on top
                sortByDistance(all);

                // Walking favourites backwards while moving each to the front keeps their original
                // order on top. For [A, C, D], moving D, then C, then A gives [A, C, D, ...].
                for (int i = favourites.size() - 1; i >= 0; i--)
                    moveToFront(all, favourites.get(i));

                filterResults.values = all;
                filterResults.count = all.size();
            }
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The listener receives the same list reference that the adapter now displays.
            shownItems = (ArrayList<BusinessLocation>) results.values;
            if (listener != null)
                listener.onItemsChanged(shownItems);
            notifyDataSetChanged();
        }
    }

    /**
     * Called after every filter publish with the list that is now displayed.
     */
    public interface StoreSelectionListener {
        public void onItemsChanged(ArrayList<BusinessLocation> newItems);
    }

}
