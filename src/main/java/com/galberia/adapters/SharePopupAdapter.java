/*
 * Shows share targets in a popup list, each row with an app's label and icon. The items are typed
 * Object, but getView casts every entry to ResolveInfo. The label and icon are loaded from the
 * ResolveInfo's application info through the package manager. Rows are recycled, and the holder's
 * views are looked up only once, when a row is first inflated.
 */
package com.galberia.adapters;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;

public class SharePopupAdapter extends BaseAdapter{
    Object[] items;
    Context context;
    private LayoutInflater inflater;


    public SharePopupAdapter(Context context, Object[] items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SharePopupViewHolder holder;
        // The holder is built and tagged only when inflating; recycled rows reuse it.
        if(view == null){
            view = inflater.inflate(R.layout.share_popup_items, null);
            holder = new SharePopupViewHolder();
            holder.labelView = (TextView) view.findViewById(R.id.tv_share);
            holder.iconView= (ImageView) view.findViewById(R.id.img_logo);
            view.setTag(holder);
        } else
            holder = (SharePopupViewHolder) view.getTag();

        // An entry that is not a ResolveInfo throws ClassCastException, which is not caught here.
        // The text comes from the owning application, not the individual activity.
        holder.labelView.setText(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
        holder.iconView.setImageDrawable(((ResolveInfo) items[position]).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));

        return view;
    }

    class SharePopupViewHolder{
        TextView labelView;
        ImageView iconView;
    }
}
