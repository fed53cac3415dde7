/*
 * Builds navigation drawer rows from DrawerRecord entries. Each row shows the record's name and
 * icon, gets the selected background colour when the record is active, and takes the record's
 * click listener if it has one. getView ignores convertView and always inflates a fresh row
 * through createView, so no row state, such as a background colour, carries over from an earlier
 * position.
 */
package com.galberia.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galberia.R;
import com.galberia.models.DrawerRecord;

import java.util.ArrayList;

public class DrawerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<DrawerRecord> records;

    public DrawerAdapter(Context context, ArrayList<DrawerRecord> records) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.records = records;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero rows.
        if (records != null && records.size() > 0) {
            return records.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return getRecord(position);
    }

    public DrawerRecord getRecord(int position) {
        // Has no bounds or null check, so the position must lie in 0 to getCount()-1.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Views are not recycled; a new row is built every time
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
            return createView(position);
    }

    protected View createView(int position) {
        // Inflate the view from the layout resource
        View view = inflater.inflate(R.layout.tupple_drawer_menu, null);

        TextView nameView = (TextView) view.findViewById(R.id.TuppleDrawer_tv_Title);
        ImageView iconView = (ImageView) view.findViewById(R.id.TuppleDrawer_iv_Image);
        nameView.setText(getRecord(position).getName());
        iconView.setImageResource(getRecord(position).getImageResource());

        final DrawerRecord record = getRecord(position);
        // Only active records set a background; inactive rows keep the layout's default. This
        // holds because every row is freshly inflated.
        if(record.isActive()){
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_Drawer_ItemSelected));
        }

        if (getRecord(position).getOnDrawerItemClickListener() != null) {
            view.setOnClickListener(getRecord(position).getOnDrawerItemClickListener());
        }

        // Storing the position as the view id and the name as the tag lets code holding the
        // clicked view read both back.
        view.setId(position);
        view.setTag(getRecord(position).getName());
        return view;
    }
}
