/*
 * Binds user rewards into RecyclerView rows showing name, description, expiry date, a read/unread
 * badge and an image loaded through Universal Image Loader. The RecyclerView callbacks delegate to
 * createOfferViewHolder and bindViewHolder, which calls bindReward, and bindReward uses setBadge
 * and setRowColors. Each row is tinted by how soon its reward expires, and position 0 also shows
 * an offers heading and a top line. Taps are reported by position to an optional
 * OnOfferClickListener set through setListener.
 */
package com.privaVel.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaVel.R;
import com.galberia.models.UserReward;
import com.galberia.utils.DateFormatter;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter {

	/**
	 * Receives the adapter position of the tapped row; the caller maps it back to a reward, for
	 * example through getReward.
	 */
	public interface OnOfferClickListener {
		void onItemClick(int position);
	}

    /**
     * The caller's list is kept by reference, so changes the caller makes to it appear here once
     * the caller triggers a notify call.
     */
    private final ArrayList<UserReward> rewards;

    protected LayoutInflater inflater;
    protected ImageLoader imageLoader;

    protected DisplayImageOptions displayOptions;
    protected DisplayImageOptions fadeOptions;

    protected Context context;

    protected DateFormatter helper = null;

    /**
     * Read once from a boolean resource in the constructor; when it is false, setBadge hides every
     * row's status icon.
     */
    private boolean showBadges = false;

	private OnOfferClickListener listener;

    /**
     * Caches the row's child views and stores itself as the root view's tag. The overlay image is
     * optional: it stays null when the inflated layout lacks that id, and bindReward checks for
     * this.
     */
    protected class OfferViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View coloredView;
        public TextView title;
        public TextView description;
        public TextView newsLabel;
        public TextView dateTime;
        public ImageView status;
        public TextView expiryDate;

        public ImageView imageOverlay;
        public ImageView image;

        public OfferViewHolder(View rootView) {
			super(rootView);
            this.rootView = rootView;

            coloredView = rootView.findViewById(R.id.item_notification_coloredView);

            title = (TextView) rootView.findViewById(R.id.item_notification_offer_title);
            description = (TextView) rootView.findViewById(R.id.item_notification_offer_desc);
            newsLabel = (TextView) rootView.findViewById(R.id.item_notification_news);
            dateTime = (TextView) rootView.findViewById(R.id.item_notification_tv_date_time);
            image = (ImageView) rootView.findViewById(R.id.item_notification_image);
            status = (ImageView) rootView.findViewById(R.id.item_notification_status);
            expiryDate = (TextView) rootView.findViewById(R.id.tv_epiry_date);

            if (rootView.findViewById(R.id.item_notification_image_overlay) != null) {
                imageOverlay = (ImageView) rootView.findViewById(R.id.item_notification_image_overlay);
            }
            rootView.setTag(this);
        }
    }

    public OffersAdapter(ArrayList<UserReward> rewards, Context context) {
        super();
        this.rewards = rewards;
        inflater = (LayoutInflater) LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_default)
                .showImageOnFail(R.drawable.icon_default)
                		.cacheOnDisk(true)
                		.build();



        fadeOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(1500)
                .build();
        this.context = context;
        showBadges = context.getResources().getBoolean(R.bool.doShowBadges);
        helper = new DateFormatter(context);

        // Images are cached in memory and on disk, and the default icon is shown both for an empty
        // URI and for a failed load.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_default)
                .showImageOnFail(R.drawable.icon_default)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The same resource id is used as the stripe's background and, resolved through getColor, as
     * the text colour of both date views. Callers must therefore pass a colour resource, as
     * bindReward does.
     */
    protected void setRowColors(OfferViewHolder viewHolder, int drawableId){
        viewHolder.coloredView.setBackgroundResource(drawableId);
        viewHolder.dateTime.setTextColor(context.getResources().getColor(drawableId));
        viewHolder.expiryDate.setTextColor(context.getResources().getColor(drawableId));

    }

    protected void bindReward(OfferViewHolder vh, UserReward reward) {
        // Visibility is reset on every bind because holders are recycled: the news label is always
        // hidden and any overlay is always shown for offers.
        vh.newsLabel.setVisibility(View.GONE);
        if (vh.imageOverlay != null) {
            vh.imageOverlay.setVisibility(View.VISIBLE);
        }

        vh.title.setText(reward.getName());
        // A null or empty description clears the field so that text from a previously bound reward
        // does not linger.
        if(TextUtils.isEmpty(reward.getDescription())) {
			vh.description.setText("");
		}
		else {
        	vh.description.setText(reward.getDescription());
        }
		// Both date views receive the same expiry string, and both are cleared when it is null or
		// empty.
		if(reward.getExpiryDate()!=null && reward.getExpiryDate().length() > 0) {
			vh.dateTime.setText(reward.getExpiryDate());
			vh.expiryDate.setText(reward.getExpiryDate());
		} else {
			vh.dateTime.setText("");
			vh.expiryDate.setText("");
		}

        int color;

        // TODAY gets the today colour, TOMORROW and THIS_WEEK share the this-week colour, and any
        // other value, including null, falls through to the older-than-a-week colour.
        if (reward.getOfferExpiry() == UserReward.Expiry.TODAY) {
            color = R.color.NewsV2_offers_today;
        } else if (reward.getOfferExpiry() == UserReward.Expiry.THIS_WEEK
                || reward.getOfferExpiry() == UserReward.Expiry.TOMORROW) {
            color = R.color.NewsV2_offers_thisweek;
        } else {
            color = R.color.NewsV2_offers_olderthanweek;
        }

        // isOffer is always true from here, so with badges enabled the icon depends only on
        // whether the reward has a read timestamp.
        setBadge(vh.status, true, reward);
        setRowColors(vh, color);

        imageLoader.displayImage(reward.getImage(), vh.image, displayOptions);

    }

    public OfferViewHolder createOfferViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the RecyclerView does not supply layout params for the
        // row root at inflation.
        View view = inflater.inflate(R.layout.item_news_offers_v2, null);
        return new OfferViewHolder(view);
    }

	public void bindViewHolder(OfferViewHolder holder, final int position) {

		// A new click listener is attached on each bind. It captures the position at bind time and
		// reports that index.
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});

        try {
            // Only the first row shows the offers heading and top line. Other rows hide them
            // because a holder first bound at position 0 can later be reused further down.
            if (position == 0) {
                holder.rootView.findViewById(R.id.line_top).setVisibility(View.VISIBLE);
                ((TextView) holder.rootView.findViewById(R.id.offer_news_tag)).setText(R.string.str_offers);
                holder.rootView.findViewById(R.id.offer_news_tag).setVisibility(View.VISIBLE);
            } else {
                ((TextView) holder.rootView.findViewById(R.id.offer_news_tag)).setVisibility(View.GONE);
                holder.rootView.findViewById(R.id.line_top).setVisibility(View.GONE);
            }

            // getReward returns null for an out-of-range position. The exception bindReward then
            // raises is caught and printed, and the row keeps its earlier content.
            bindReward(holder, getReward(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            // Any exception here, such as a null list, is printed and reported as zero rows.
            return rewards.size();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public UserReward getReward(int position) {
        try {
            return rewards.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * With badges off the icon is hidden. With them on, it shows unread when isOffer is true and
     * getReadAt is null, and read in every other case.
     */
    protected void setBadge(ImageView imageView, boolean isOffer, UserReward reward) {
        if (showBadges) {
            if (isOffer && reward.getReadAt() == null) {
                imageView.setImageResource(R.drawable.notification_unread);
            } else {
                imageView.setImageResource(R.drawable.notification_read);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createOfferViewHolder(parent, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((OfferViewHolder) holder, position);
	}

	public void setListener(OnOfferClickListener listener) {
		this.listener = listener;
	}
}
