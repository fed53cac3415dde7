/*
 * Serves a list of BusinessLocation rows to an Android list view. Each row shows the store's name,
 * followed by either its distance in miles or a searching-for-location message. The adapter keeps
 * a reference to the caller's list rather than a copy. Every accessor catches exceptions, so a
 * null list or a bad index gives zero or null instead of a crash. Stack traces are printed only
 * when the application reports that it is not in debug mode.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;

import java.util.ArrayList;

public class BaseStoreAdapter extends BaseAdapter {

	protected ArrayList<BusinessLocation> items;
	protected LayoutInflater inflater;
	private Context context;
	
	public BaseStoreAdapter(ArrayList<BusinessLocation> items, Context context) {
		this.items = items;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public int getCount() {
		try {
			return items.size();
		} catch (Exception e) {
			if(!(GalberiaApplication.getInstance().isDebugMode())){
				e.printStackTrace();
			}
		}
		return 0;
	}

	public Object getItem(int position) {
		return getLocation(position);
	}
	public BusinessLocation getLocation(int index) {
		try {
			return items.get(index);
		} catch (Exception e) {
			if(!(GalberiaApplication.getInstance().isDebugMode())){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Every row reports id 0.
	 */
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		try {
			BaseStoreViewHolder holder;
			// A recycled row already carries its holder, because the holder's constructor stores
			// itself as the view's tag.
			if(view != null)
				holder = (BaseStoreViewHolder) view.getTag();
			else{
				view = inflater.inflate(R.layout.near_by_list_item, null);
				holder = new BaseStoreViewHolder(view);
			}
			
			holder.nameView.setText(getLocation(position).getName());
			// A null or empty distance is taken as having no location yet. For example, distance
			// "2.4" is shown as "2.4", a space, then the miles string.
			if(getLocation(position).getDistance() != null && getLocation(position).getDistance().length()>0){
				holder.distanceView.setText(getLocation(position).getDistance()+" "+context.getString(R.string.miles));
			}else{
				holder.distanceView.setText(context.getString(R.string.str_searching_location));
			}
		} catch (Exception e) {
			if(!(GalberiaApplication.getInstance().isDebugMode())){
				e.printStackTrace();
			}
		}
		return view;
	}

	protected class BaseStoreViewHolder{
		private TextView nameView;
		private TextView distanceView;

		public BaseStoreViewHolder(View view) {
			nameView = (TextView) view.findViewById(R.id.tvStoreName);
			distanceView = (TextView) view.findViewById(R.id.tvDistance);
			// Tagging the row lets getView recover this holder when the view is recycled, without
			// repeating the findViewById lookups.
			view.setTag(this);
		}
	}
}
