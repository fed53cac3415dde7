/*
 * Shows a checkable list of favourite stores. Each row has a checkbox that mirrors the location's
 * selected flag, plus the name, address and raw distance text. Counting, item lookup and filtering
 * are inherited from StoreAdapter and all read shownItems. This class overrides populateList to do
 * nothing, so the superclass constructor builds neither list. The constructor then copies fav into
 * shownItems itself.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class FavouriteStoreAdapter extends StoreAdapter {

    public FavouriteStoreAdapter(ArrayList<BusinessLocation> items, ArrayList<BusinessLocation> fav, Context context) {
        super(items, fav, context);
        // shownItems is set here, after super returns, because the populateList override below does
        // nothing.
        shownItems = new ArrayList<BusinessLocation>(fav);
    }

    @Override
    protected void populateList(ArrayList<BusinessLocation> fav) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            FavouriteViewHolder holder;
            if (view != null)
                holder = (FavouriteViewHolder) view.getTag();
            else {
                view = inflater.inflate(R.layout.record_fav_storelist, null);
                holder = new FavouriteViewHolder(view);
            }

            // Each bind sets the checkbox from the model, so a recycled row never keeps the
            // previous row's check state.
            holder.checkBox.setChecked(shownItems.get(position).isSelected());
            holder.nameView.setText(shownItems.get(position).getName());
            holder.addressView.setText(shownItems.get(position).getAddress());
            // Unlike StoreAdapter, the distance gets no miles suffix and no fallback text when it
            // is missing.
            holder.distanceView.setText(shownItems.get(position).getDistance());
        } catch (Exception e) {
            if (!(GalberiaApplication.getInstance().isDebugMode())) {
                e.printStackTrace();
            }
        }
        return view;
    }

    protected class FavouriteViewHolder {
        private TextView nameView;
        private TextView distanceView;
        private TextView addressView;
        private CheckBox checkBox;

        public FavouriteViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.tvStoreName);
            distanceView = (TextView) view.findViewById(R.id.tvDistance);
            addressView = (TextView) view.findViewById(R.id.tvAddressOfBusiness);
            checkBox = (CheckBox) view.findViewById(R.id.favourite);
            // This is only the starting state; getView sets the real value on each bind.
            checkBox.setChecked(false);
            view.setTag(this);
        }
    }
}
