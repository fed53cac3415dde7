/*
 * Shows one reward card, built from the last entry of the rewards list, and lets the user pick it
 * and then redeem it. getView draws that entry with one of two layouts, chosen by its hasNext
 * flag, which works as a "selected" flag. Tapping the card flips the flag, reports a selection to
 * the hosting RedeemptionChooserActivity and redraws the card. In the selected layout a redeem
 * button opens a confirmation dialog. Its OK button logs an analytics event, starts the redeem
 * animation screen with the entry's first reward and closes the host activity. The context must be
 * that activity, because both click paths cast it.
 */
package com.privaVel.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privaVel.R;
import com.privaVel.RedeemptionChooserActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.UserReward;
import com.galberia.utils.AppUtils;

import java.util.ArrayList;

public class RedeemableAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater = null;
    private Context context;
    private ArrayList<RewardsResult> rewards;
    /**
     * Static, so every adapter instance shares it. Each constructor overwrites it with the current
     * balance rounded to two decimals.
     */
    public static float totalCredits = 0.0f;
    private ImageLoader imageLoader;
    protected DisplayImageOptions displayOptions;
    
	/**
	 * Set once in the constructor to size() - 1, so three rewards give 2. getView always draws
	 * this entry, whatever position it is asked for.
	 */
	private int lastPosition;

    /**
     * The rewards list must be non-null, because its size is read here.
     */
    public RedeemableAdapter(Context context, ArrayList<RewardsResult> rewards) {
        super();
        this.context = context;
        this.rewards = rewards;
        this.lastPosition = this.rewards.size() -1;
        this.layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.totalCredits = (float)AppUtils.roundToTwoDecimals(GalberiaApplication.getInstance().getBalanceDetails().getTotalCredits());

		// ===== The image loader =====
		imageLoader = ImageLoader.getInstance();

		// Build display options
		displayOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).showImageForEmptyUri(R.drawable.icon_default)
				.showImageOnFail(R.drawable.icon_default).cacheOnDisk(true)
				.build();
    }

    /**
     * Returns null when the index is out of range, because the exception from ArrayList.get is
     * caught here.
     */
    public RewardsResult getReward(int position){
        try {
            return rewards.get(position);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getCount() {
        // will always return one card
        return 1;
    }

    /**
     * Looks up position p directly, so it can return a different entry from the one getView draws
     * at lastPosition.
     */
    @Override
    public Object getItem(int p) {
        return getReward(p);
    }

    @Override
	public long getItemId(int pos) {
		return pos;
	}

	 /**
	  * Finds the five views of a card layout once. getView builds a new holder for each view it
	  * inflates and stores it as the view's tag.
	  */
	 class ViewHolder {
	        public TextView availableCountView;
	        public TextView nameView;
	        public TextView descriptionView;
	        public ImageView imageView;
			public TextView expiryView;

	        public ViewHolder(View view){
	        	availableCountView = (TextView) view.findViewById(R.id.total_available_count);
	        	nameView =  (TextView) view.findViewById(R.id.tv_redeem_name);
	        	descriptionView = (TextView) view.findViewById(R.id.tv_redeem_description);
	        	imageView = (ImageView) view.findViewById(R.id.iv_redeem_img);
				expiryView = (TextView) view.findViewById(R.id.tv_expiry_date);
	        }
	    }

    /**
     * convertView is never reused. A fresh layout is inflated on each call, because the layout
     * depends on the current hasNext value.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	final RewardsResult result = getReward(lastPosition);

        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi;
        // A selected entry gets the layout that has the redeem button, and an unselected one gets
        // the plain layout.
        if (result.hasNext) {
        	vi = layoutInflater.inflate(R.layout.item_redeemable_selected, null);
        	View redeemBtn = vi.findViewById(R.id.btnRedeem);
            redeemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redeems the first reward of the entry, the same one whose name, description
                    // and image are shown.
                    showRedeemConfirmation(((UserReward) result.getRewards().get(0)));
                }
            });
        }
        else
        	vi = layoutInflater.inflate(R.layout.item_redeemable, null);
        
        ViewHolder holder = new ViewHolder(vi);
        vi.setTag(holder);

        // Selecting sets the flag and passes the entry to the host activity. Deselecting only
        // clears the flag. Both paths end in notifyDataSetChanged, so the card is redrawn in the
        // other layout.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (! result.hasNext) {
                    result.hasNext = true;
                    ((RedeemptionChooserActivity) context).setSelectedRewards(result);
                    notifyDataSetChanged();
        		} else {
        			result.hasNext = false;
        		}
            	notifyDataSetChanged();
            }
        });

        // The text fields all come from the first reward of the entry, even when the entry holds
        // several.
        String name = (((UserReward)getReward(lastPosition).getRewards().get(0)).getName());
        String desc = (((UserReward)getReward(lastPosition).getRewards().get(0)).getDescription());
		String expiry = (((UserReward)getReward(lastPosition).getRewards().get(0)).getExpiryDate());

        
        holder.nameView.setText(name);
        // An empty or null description hides its view instead of leaving a blank line.
        if (!TextUtils.isEmpty(desc))
            holder.descriptionView.setText(desc);
        else
            holder.descriptionView.setVisibility(View.GONE);
		holder.expiryView.setText(expiry);
		// Picks the singular or plural label from the size: one reward shows "Item: 1", three show
		// "Items: 3".
		holder.availableCountView.setText((result.getRewards().size() >1 ? "Items: " : "Item: ") + result.getRewards().size());

        // ===== Show the image =====
		try {

			// A failure while reading the thumbnail is caught, so the card is still returned
			// without an image. An empty URL or a failed load shows the default icon from
			// displayOptions.
			final String thumbBigUrl = ((UserReward) result.getRewards().get(0))
					.getThumbnail();

			imageLoader.displayImage(thumbBigUrl, holder.imageView,
					displayOptions);
		} catch (Exception e) {
			e.printStackTrace();
		}

        return vi;
    }
    
    /* alert window for confirmation */
	public void showRedeemConfirmation(final UserReward reward) {

		// The dialog cannot be cancelled with the back key or an outside tap, so only its two
		// buttons close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getResources().getString(R.string.reddem_confirmation_msg)).setCancelable(false)
				.setTitle(context.getString(R.string.str_redeem))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					// The event is logged first. The animation screen is then started by its
					// action string, and the host activity is finished after the start call.
					public void onClick(DialogInterface dialog, int id) {

						Bundle b = new Bundle();
						b.putString(context.getString(R.string.ga_event_OfferRedemption), context.getString(R.string.ga_action_OfferRedemption));
						Analytics.logEvent(context.getString(R.string.ga_Screen_Notifications), b);
						
						/* now to navigate to coupon animation activity */
						Intent intent = new Intent(context.getString(R.string.INTENT_REDEEM_ANIMATION));
						// The reward is passed as a serializable extra, together with a boolean
						// flag set to true.
						intent.putExtra(context.getString(R.string.str_extra_serializable_reward), reward);
						intent.putExtra(context.getString(R.string.str_reward_intent), true);
						context.startActivity(intent);
						((Activity) context).finish();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

}
