/*
 * Shows the detail screen for one reward and lets the user ask to redeem it. The reward travels as
 * a serialized argument from newInstance to onCreateView, which inflates the layout, binds views,
 * starts the image load, fills the text and then works out the start-date and expiry display.
 * setupDates must run before showDate, because it fills the expiryDate and expiryMessageRes fields
 * that showDate reads. A redeem click checks the network, shows a confirmation dialog, and on
 * confirm hands the reward to the host activity through the OnRedeemListener captured in onAttach.
 */
package com.galberia.offers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galberia.R;
import com.galberia.adapters.RecordMarker;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.DialogHelper;
import com.galberia.models.UserReward;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NoNetworkHandler;

/**
 * Holds per-view state in fields: onCreateView and its helpers set them, and the image callback
 * and the click handler read them later.
 */
public class OfferDetailFragment extends Fragment implements View.OnClickListener {
    protected UserReward reward;
    protected ImageLoader imageLoader;
    /**
     * Set in onAttach from the host context, so it is in place before the redeem button can be
     * clicked.
     */
    protected OnRedeemListener listener = null;
    protected DisplayImageOptions imageOptions;
    protected DateFormatter contextHelper = null;
    protected Activity activity = null;
    /**
     * A color resource id, not a string id; setupDates sets it and showDate uses it as the date
     * text color.
     */
    protected int expiryMessageRes;
    /**
     * Starts empty, so a reward with no expiry date shows blank date text.
     */
    protected String expiryDate = "";
    /**
     * Stays false when the reward has no start date, which hides the start-date view.
     */
    protected boolean hasStartDate;
    protected View rootView;
    protected DialogHelper dialog;
    /**
     * Stays null when the reward's thumbnail is empty; the loader then shows icon_default through
     * showImageForEmptyUri.
     */
    protected String thumbnailUrl;
    protected ImageView pictureView;
    protected View picContainer;
    protected TextView titleText;
    protected TextView descriptionText;
    protected TextView dateText;
    protected TextView startDateText;
    protected View redeemButton;

    /**
     * Stores the reward under the same key that onCreateView reads back.
     */
    public static OfferDetailFragment newInstance(final UserReward reward) {
        final OfferDetailFragment frag = new OfferDetailFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable("userReward_key", reward);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public android.view.View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_news_offers_v2_detail, container, false);
        activity = getActivity();
        contextHelper = new DateFormatter((FragmentActivity) activity);
        reward = (UserReward) getArguments().getSerializable("userReward_key");
        imageLoader = ImageLoader.getInstance();


        // Must run before loadThumbnail, which passes imageOptions to every displayImage call.
        buildImageOptions();

        // Must run before loadThumbnail, setupDates and showDate, which all use the bound view
        // fields.
        bindViews();
        loadThumbnail();
        titleText.setText(reward.getName());
        descriptionText.setText(reward.getDescription());
        setupDates();
        showDate(expiryDate, expiryMessageRes);
        redeemButton.setOnClickListener(this);
        return rootView;
    }

    /**
     * Finds only the views every path needs; the start-date view and the picture container are
     * looked up later, behind null checks.
     */
    protected void bindViews() {
        redeemButton = rootView.findViewById(R.id.fragment_newsdetailv2_btnRedeem);
        pictureView = (ImageView) rootView.findViewById(R.id.fragment_newsdetailv2_pic);
        titleText = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_title);
        descriptionText = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_desc);
        dateText = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_date);
    }

    protected void setupDates() {
        if (reward.getStartDateTZ() != null) {
            // The start date is shown only when isUpcoming returns true for it.
            hasStartDate = contextHelper.isUpcoming(activity, reward.getStartDateTZ());
        }
        if (hasStartDate) {

            // The null check keeps the fragment working with a layout that has no start-date view.
            if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
                startDateText = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_start_date);
                startDateText.setVisibility(View.VISIBLE);
                if (reward.getStartDateTZ() != null) {
                    final String offerStartDateTZ = contextHelper.convertDate(activity, reward.getStartDateTZ(),
                            activity.getString(R.string.date_offersExpiryTimeFormat));
                    // Puts the converted start date, formatted with date_offersExpiryTimeFormat,
                    // into the str_offers_start_date template.
                    startDateText.setText(getResources().getString(R.string.str_offers_start_date, offerStartDateTZ));
                }
            }
        } else {
            if (rootView.findViewById(R.id.fragment_newsdetailv2_start_date) != null) {
                startDateText = (TextView) rootView.findViewById(R.id.fragment_newsdetailv2_start_date);
                startDateText.setVisibility(View.GONE);
            }
        }

        redeemButton.setVisibility(View.VISIBLE);
        dateText.setVisibility(View.VISIBLE);
        // With no expiry marker, the date falls back to the olderthanweek color.
        if (reward.getOfferExpiry() != null) {
            setExpiryMessage(reward.getOfferExpiry());
        } else {
            expiryMessageRes = R.color.NewsV2_offers_olderthanweek;
        }

        // An empty expiry string leaves expiryDate at its initial empty value.
        if (!TextUtils.isEmpty(reward.getExpiryDate())) {
            expiryDate = reward.getExpiryDate();
        }
    }

    // Picks the text color used for the expiry date
    protected void setExpiryMessage(final RecordMarker expiry) {
        // Compares by identity against the UserReward.Expiry constants. TOMORROW shares the
        // thisweek color, while EMPTY and any other marker share the olderthanweek color.
        if (expiry == UserReward.Expiry.TODAY) {
            expiryMessageRes = R.color.NewsV2_offers_today;
        } else if (expiry == UserReward.Expiry.TOMORROW) {
            expiryMessageRes = R.color.NewsV2_offers_thisweek;
        } else if (expiry == UserReward.Expiry.THIS_WEEK) {
            expiryMessageRes = R.color.NewsV2_offers_thisweek;
        } else if (expiry == UserReward.Expiry.OLDER_THAN_WEEK) {
            expiryMessageRes = R.color.NewsV2_offers_olderthanweek;
        } else if (expiry == UserReward.Expiry.EMPTY) {
            expiryMessageRes = R.color.NewsV2_offers_olderthanweek;
        } else {
            expiryMessageRes = R.color.NewsV2_offers_olderthanweek;
        }
    }

    protected void loadThumbnail() {
        if (!TextUtils.isEmpty(reward.getThumbnail())) {
            thumbnailUrl = reward.getThumbnail();
        }

        // When the layout has a picture container, a listener sets the scale type once loading
        // finishes; without one, the image is shown with the view's default scaling.
        if (rootView.findViewById(R.id.fragment_newsdetailv2_pic_container) != null) {
            picContainer = rootView.findViewById(R.id.fragment_newsdetailv2_pic_container);
            imageLoader.displayImage(thumbnailUrl, pictureView, imageOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    {
                        super.onLoadingComplete(imageUri, view, loadedImage);

                        {
                            if (loadedImage != null || (imageUri != null && imageUri.length() > 0)) {

                                // The load finishes asynchronously, so this skips the scale-type
                                // work if the fragment has left its activity in the meantime;
                                // getString needs an attached fragment.
                                if (OfferDetailFragment.this.getActivity() != null && OfferDetailFragment.this.isAdded()) {
                                    final int w = loadedImage.getWidth();
                                    final int h = loadedImage.getHeight();

                                    // For example, a 600x300 bitmap in a 600x300 container gets
                                    // FIT_XY, while an 800x300 bitmap in the same container gets
                                    // CENTER_CROP.
                                    final int H = picContainer.getHeight();

                                    // Stretch only when the image already matches the container size
                                    if (w == picContainer.getWidth() && h == H) {
                                        pictureView.setScaleType(ImageView.ScaleType.FIT_XY);
                                    } else {
                                        pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    }

                                    // This check runs last, so any URI containing the
                                    // str_galberia_thumb_image_name text ends up with
                                    // CENTER_INSIDE, whatever the size check chose.
                                    if (imageUri.contains(OfferDetailFragment.this.getString(R.string.str_galberia_thumb_image_name))) {
                                        pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    }

                                }
                                // Display again so the new scale type is applied
                                imageLoader.displayImage(thumbnailUrl, pictureView, imageOptions);

                            }
                        }

                    }
                }
            });
        } else {
            // Without a container there is no size to compare against, so the image is shown once
            // with no listener.
            imageLoader.displayImage(thumbnailUrl, pictureView, imageOptions);

        }
    }

    protected void buildImageOptions() {
        // Images are cached in memory and on disk, and icon_default is shown both for an empty URI
        // and for a failed load.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.icon_default).showImageOnFail(R.drawable.icon_default)
                .cacheOnDisk(true).build();
    }

    protected void showDate(final String date, final int messageRes) {
        // messageRes is resolved as a color, so a string resource id here would fail to resolve.
        dateText.setTextColor(activity.getResources().getColor(messageRes));
        dateText.setText(date);
    }

    @Override
    public void onAttach(final Context c) {
        super.onAttach(c);
        // The host must implement OnRedeemListener; if it does not, this cast throws
        // ClassCastException while the fragment attaches.
        listener = (OnRedeemListener) c;
    }

    public interface OnRedeemListener {
        void onRedeem(UserReward reward);
    }

    @Override
    public void onClick(final View v) {
        // Only the redeem button registers this fragment as its click listener, but the id check
        // keeps the handler scoped to it.
        if (v.getId() == R.id.fragment_newsdetailv2_btnRedeem) {

            try {

                // The confirmation dialog opens only when the network is available; offline,
                // NoNetworkHandler is shown and no redeem request is made.
                if (AppUtils.isNetworkAvailable((Context) getActivity()))
                    showRedeemDialog(reward);
                else
                    NoNetworkHandler.show(getActivity());


            } catch (final Exception e) {
                if (!GalberiaApplication.getInstance().isDebugMode()) {
                    e.printStackTrace();
                }
            }
        }

    }

    protected void showRedeemDialog(final UserReward reward) {
        // Each click builds a new DialogHelper and keeps it in the dialog field.
        dialog = new DialogHelper(getActivity());
        dialog.showDialog(getString(R.string.str_redeem), getString(R.string.reddem_confirmation_msg), true,
                new DialogHelper.DialogCallback() {

                    @Override
                    public void onConfirm(final String result) {
                        // Confirmation hands the reward captured at click time to the host;
                        // cancelling does nothing.
                        listener.onRedeem(reward);
                    }

                    @Override
                    public void onCancel() {
                    }
                }

        );

    }



}
