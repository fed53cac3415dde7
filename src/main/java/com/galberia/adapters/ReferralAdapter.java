/*
 * Lists users for a referral picker. Each row shows the full name, an avatar loaded over the
 * network and a checkbox, and the list can be filtered by name. The selection is stored outside
 * the adapter in a ReferralListener: getView checks each row against the listener's id and writes
 * back to it when only one user is visible. Filtering searches allUsers and swaps users for the
 * matches. publishResults toggles between the empty-message view and the list view, which the
 * constructor looks up in the activity.
 */
package com.galberia.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ReferralAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    private ArrayList<User> users;
    private Activity activity;
    private View listView, emptyView;
    private ReferralListener listener;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private ArrayList<User> allUsers;

    public ReferralAdapter(ArrayList<User> users, Activity activity, ReferralListener listener) {
        setUsers(users);
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        // Both lookups depend on the activity's content view already holding these ids; otherwise
        // they return null and publishResults cannot toggle them.
        this.emptyView = this.activity.findViewById(R.id.tv_empty_list_refer);
        this.listView = this.activity.findViewById(R.id.Refer_lv_friendlist);
        this.listener = listener;

        // The adapters share VolleyQueue's plain queue. The image cache holds at most 10
        // bitmaps, counted one per entry.
        this.requestQueue = VolleyQueue.getPlainQueue(activity);
        this.imageLoader = new ImageLoader(this.requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(10);

            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * users must be non-null here; setUsers is the only place that assigns it before filtering.
     */
    public int getCount() {
        return users.size();
    }

    public Object getItem(int position) {
        return getUser(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public User getUser(int position) {
        return users.get(position);
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
        // Both fields point to the caller's list, so calling setUsers also drops any filtered
        // view.
        this.allUsers = users;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            ReferralViewHolder holder;
            if (view != null)
                holder = (ReferralViewHolder) view.getTag();
            else {
                view = inflater.inflate(R.layout.item_refferals_list, null);
                holder = new ReferralViewHolder(view);
            }

            holder.nameView.setText(users.get(position).getFirstName() + " " + users.get(position).getLastName());
            // Only the stored id is trimmed before it is compared with the row's user id.
            if (listener.getSelectedUserId() != null && listener.getSelectedUserId().trim().equals(getUser(position).getUserId())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // When exactly one user is visible, for example after a filter leaves a single match,
            // that row checks itself and records its id in the listener. That user becomes the
            // selection without a tap.
            if (users.size() == 1) {
                holder.checkBox.setChecked(true);
                listener.setSelectedUserId(getUser(position).getUserId());
            }
            // name_icon, set in the holder, is shown while the image loads and when loading fails.
            holder.avatar.setImageUrl(getUser(position).getProfileImageUrl(), imageLoader);
        } catch (Exception e) {
            if (!(GalberiaApplication.getInstance().isDebugMode())) {
                e.printStackTrace();
            }
        }
        return view;
    }

    class ReferralViewHolder {
        private TextView nameView;
        private CheckBox checkBox;
        private NetworkImageView avatar;

        public ReferralViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.Refer_tv_FriendName);
            avatar = (NetworkImageView) view.findViewById(R.id.Refer_iv_Pic);
            avatar.setDefaultImageResId(R.drawable.name_icon);
            avatar.setErrorImageResId(R.drawable.name_icon);
            checkBox = (CheckBox) view.findViewById(R.id.Refer_cb_Select);
            checkBox.setChecked(false);
            view.setTag(this);
        }
    }

    @Override
    public Filter getFilter() {
        // Creates a new filter on each call; StoreAdapter instead caches one.
        return new ReferralFilter();
    }

    private class ReferralFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                List<User> filtered = new ArrayList<User>();
                // Searches the full list given to setUsers. An empty query returns that same list.
                for (User u : allUsers) {
                    // Matches if the normalized query is a substring of the first name, the last
                    // name or "first last". For example, query " ann " becomes "ANN", which is
                    // found in "JOANNE". A query "y a" encodes to "Y+A", which is found in
                    // "MARY+ANN", because both sides are URL-encoded the same way.
                    if (normalize(u.getFirstName()).contains(normalize(constraint.toString())) || normalize(u.getLastName()).contains(normalize(constraint.toString())) || normalize((u.getFirstName() + " " + u.getLastName())).contains(normalize(constraint.toString()))) {
                        filtered.add(u);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            } else {
                results.values = allUsers;
                results.count = allUsers.size();
            }
            return results;

        }

        private String normalize(String givenString) {
            // Upper-casing both sides makes the match case-insensitive. UTF-8 is a charset every
            // Java platform must support, so the catch is not expected to run.
            String newString = givenString.trim().toUpperCase();
            try {
                newString = URLEncoder.encode(newString, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (!(GalberiaApplication.getInstance().isDebugMode())) {
                    e.printStackTrace();
                }
            }
            return newString;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, users keeps its previous list and only the visibility changes,
            // followed by an invalidation.
            if (results.count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                notifyDataSetInvalidated();
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Holds either the filtered list or allUsers itself after an empty query.
                users = (ArrayList<User>) results.values;
                notifyDataSetChanged();
            }

        }
    }

    /**
     * Stores the selected user id for the adapter, which both reads it and writes it from getView.
     */
    public interface ReferralListener {
        void setSelectedUserId(String id);

        String getSelectedUserId();
    }

}
