/*
 * Lists friends as rows with a name, a profile picture and a checkbox for choosing one referral
 * target, and filters them by name as the user types. getView reads and writes the chosen user id
 * through the ReferralListener, so the listener holds the selection, and a one-entry list selects
 * its only user automatically. FriendFilter always searches the full allUsers list and passes
 * matches to the parent's setUsers. It also switches between an empty-state view and the list
 * view, both looked up in the host activity's layout.
 */
package com.privaVel.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaVel.R;
import com.privaVel.views.CircularImageView;
import com.galberia.adapters.ReferralAdapter;
import com.galberia.models.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class ReferralsAdapter extends ReferralAdapter implements Filterable {
	private ArrayList<User> users;
	/**
	 * Keeps the unfiltered list so that each query filters the full set rather than the previous
	 * result.
	 */
	private ArrayList<User> allUsers;
	private LayoutInflater inflater;

	Activity activity;


	private ImageLoader imageLoader;
	private ReferralListener listener;
	private RequestQueue requestQueue;

	private View emptyView;
	private View listView;

	public ReferralsAdapter(ArrayList<User> users, Activity activity, ReferralListener listener) {
		super(users, activity, listener);
		this.activity = activity;
		this.users = users;
		allUsers = users;
		inflater = LayoutInflater.from(activity);
		this.listener = listener;
		requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(activity);
		requestQueue.stop();


		// Both views are looked up in the activity's current layout, so the adapter must be built
		// after that layout is set. publishResults dereferences both.
		emptyView = activity.findViewById(R.id.tv_empty_list_refer);
		listView = activity.findViewById(R.id.Refer_lv_friendlist);

		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReferralViewHolder holder = null;
		try {

			// A recycled row already carries its holder in its tag, and a new row gets one stored
			// there, so findViewById runs only once per row.
			if (convertView != null) {
				holder = (ReferralViewHolder) convertView.getTag();
			} else {
				convertView = inflater.inflate(R.layout.item_refferals_list,
						null);
				holder = new ReferralViewHolder(convertView);
				convertView.setTag(holder);

			}

			holder.nameView.setText(getUser(position).getFirstName() + " "
					+ getUser(position).getLastName());

			// The listener's selected id is trimmed before it is compared, and only the row whose
			// user id equals it is checked; every other row is explicitly unchecked.
			if (listener.getSelectedUserId() != null && listener.getSelectedUserId().trim()
					.equals(getUser(position).getUserId())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			// When exactly one user is shown, that row is checked and its id is written back to
			// the listener, so a lone match is chosen without a tap.
			if(getCount() == 1 ){
				holder.checkBox.setChecked(true);
				listener.setSelectedUserId(getUser(position).getUserId());
			}
			// The picture URL comes from a string resource formatted with the user's
			// social-network id. The blank profile image is shown while loading, on failure and
			// for an empty URI.
			String file_name = activity.getResources().getString(R.string.str_fb_graphical_url,getUser(position).getFbUserId());
			imageLoader.displayImage(file_name, holder.pictureView,
					new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.showImageForEmptyUri(R.drawable.com_facebook_profile_picture_blank_square)
							.showImageOnFail(R.drawable.com_facebook_profile_picture_blank_square)
							.showImageOnLoading(R.drawable.com_facebook_profile_picture_blank_square)
							.cacheOnDisk(true).build());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;

	}

	class ReferralViewHolder {

		private TextView nameView;
		private CircularImageView pictureView;
		private CheckBox checkBox;

		public ReferralViewHolder(View convertView) {
			nameView = (TextView) convertView.findViewById(R.id.Refer_tv_FriendName);
			pictureView = (CircularImageView) convertView.findViewById(R.id.Refer_iv_Pic);
			checkBox = (CheckBox) convertView.findViewById(R.id.Refer_cb_Select);
			checkBox.setChecked(false);
			convertView.setTag(this);

		}
	}

	@Override
	public Filter getFilter() {
		return new FriendFilter();
	}

	private class FriendFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults filterresults = new FilterResults();

			// A null or empty constraint returns allUsers itself, which restores the full list.
			if (constraint == null || constraint.length() == 0) {
				// an empty query shows the full, unfiltered list again
				filterresults.values = allUsers;
				filterresults.count = allUsers.size();
			} else {
				ArrayList<User> filteredItemsList = new ArrayList<User>();
				for (User item : allUsers) {
					// A user matches when the normalized query is a substring of the normalized
					// first name, last name or full name. For example "ann sm" becomes "ANN+SM",
					// which matches "ANN+SMITH" only through the full-name check.
					if (normalizeQuery(item.getFirstName()).contains(
							normalizeQuery(constraint.toString()))
							|| normalizeQuery(item.getLastName()).contains(
									normalizeQuery(constraint.toString()))
							|| normalizeQuery(
									item.getFirstName() + " "
											+ item.getLastName()).contains(
									normalizeQuery(constraint.toString())))

					{
						filteredItemsList.add(item);
					}
				}

				filterresults.values = filteredItemsList;
				filterresults.count = filteredItemsList.size();
			}
			return filterresults;
		}

		/**
		 * Trims and upper-cases before URL-encoding, so matching ignores case and spaces become
		 * plus signs on both sides of the comparison.
		 */
		private String normalizeQuery(String query) {
			String result = query.trim().toUpperCase();
			try {
				result = URLEncoder.encode(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			// With no matches, the empty view replaces the list and the shown users stay as they
			// were. Otherwise the matches replace the shown users through setUsers before the
			// refresh.
			if (results.count == 0) {
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				notifyDataSetInvalidated();
			} else {
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				setUsers((ArrayList<User>) results.values);

				notifyDataSetChanged();
			}

		}
	}

}
