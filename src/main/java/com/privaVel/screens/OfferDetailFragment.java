/*
 * Customises the shared offer detail screen. The factory stores the reward in the fragment
 * arguments under "userReward_key". onCreateView first hides the expiry line. It then chooses a
 * label and a color from the offer's expiry status. When the business-timezone resource flag is
 * on, it works out Today or Tomorrow again from the calendar-day gap and shows the line. Redeem
 * taps check the network first, and images fall back to the launcher icon.
 */
package com.privaVel.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privaVel.R;
import com.galberia.models.UserReward;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OfferDetailFragment extends com.galberia.offers.OfferDetailFragment {
    ImageView ribbonImage;


    static public OfferDetailFragment newInstance(UserReward userReward) {
        OfferDetailFragment result = new OfferDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("userReward_key", userReward);
        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView  = super.onCreateView(inflater,container,savedInstanceState);
        ribbonImage =(ImageView)  rootView.findViewById(R.id.img_ribben);
        // showDate sets only the text and color. The line becomes visible again only in the
        // business-timezone branch below, and only when its text is not empty.
        dateText.setVisibility(View.GONE);
        try {

            String dateTextStr = "";
            // The default color stays in place for TOMORROW and WITHIN_WEEK, which set only the
            // text.
            int color = R.color.NewsV2_offers_thisweek;
            switch (contextHelper.getExpiryStatus(activity, reward.getEndDateTZ())){
                case FAR:
                    color = R.color.NewsV2_offers_olderthanweek;
                    dateTextStr = activity.getString(R.string.str_expires) + contextHelper.convertDate(activity, reward.getEndDateTZ(), activity.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
                    break;
                case PASSED:
                    color = R.color.NewsV2_text_grey;
                    dateTextStr = activity.getString(R.string.str_expired);
                    // An expired offer also loses its redeem button.
                    redeemButton.setVisibility(View.GONE);
                    break;
                case TODAY:
                    color = R.color.NewsV2_offers_today;
                    dateTextStr = activity.getString(R.string.str_expires) + activity.getString(R.string.str_Today);
                    break;
                case TOMORROW:
                    dateTextStr = activity.getString(R.string.str_expires) + activity.getString(R.string.str_Tomorrow);
                    break;
                case WITHIN_WEEK:
                    dateTextStr = activity.getString(R.string.str_expires) + contextHelper.convertDate( activity, reward.getEndDateTZ(),  activity.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
                    break;
                case WITHIN_24HR:
                    color = R.color.NewsV2_offers_today;
                    dateTextStr = activity.getString(R.string.str_expires) + contextHelper.convertDate(activity, reward.getEndDateTZ(), activity.getString(R.string.date_NewsAndoffersExpiryTimeFormat));
                    break;
                // BLANCK leaves the text empty and makes the color transparent.
                case BLANCK:
                    color = R.color.transparent;
                    break;
                default:
                    color = R.color.NewsV2_offers_olderthanweek;
            }


            showDate(dateTextStr, color );

            if (activity.getResources().getBoolean(R.bool.enableBusinesTimezoneForOfferExpiry)) {
                if (reward.getEndDateTZ() != null && !reward.getEndDateTZ().isEmpty()) {
                    // The parse pattern comes from the helper, chosen to match the end-date
                    // string.
                    SimpleDateFormat sdf = new SimpleDateFormat(contextHelper.getPattern(reward.getEndDateTZ()));
                    Date endDate = null;
                    try {
                        // If parsing fails, endDate stays null. Formatting it below then throws
                        // into the outer catch, so the date line stays hidden.
                        endDate = sdf.parse(reward.getEndDateTZ());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Formatting and parsing both dates back to day precision cuts off the time of
                    // day. The difference is then whole local days, so an end of 15-03 seen on
                    // 14-03 gives 86,400,000 ms, which is 24 hours.
                    SimpleDateFormat sdfDAte = new SimpleDateFormat("dd-MM-yyyy");
                    String strEndDate = sdfDAte.format(endDate);
                    String strCurrentDate = sdfDAte.format(new Date());
                    long millisDiff = 0;
                    try {
                        Date d1 = sdfDAte.parse(strEndDate);
                        Date d2 = sdfDAte.parse(strCurrentDate);

                        millisDiff = d1.getTime() - d2.getTime();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    long diffHour = millisDiff / (60 * 60 * 1000);
                    // An end date one day ahead gives about 24 hours and "Tomorrow". The same day
                    // (0), a past date or a later date keeps the text from the switch.
                    if (diffHour > 12 && diffHour <= 36)
                        dateTextStr = activity.getString(R.string.str_expires) + activity.getString(R.string.str_Tomorrow);
                    else if (diffHour > 0 && diffHour <= 12)
                        dateTextStr = activity.getString(R.string.str_expires) + activity.getString(R.string.str_Today);
                    // An empty label, such as the BLANCK case with no override, keeps the line
                    // hidden.
                    if (!TextUtils.isEmpty(dateTextStr)) {
                        dateText.setVisibility(View.VISIBLE);
                        dateText.setText(dateTextStr);
                    } else
                        dateText.setVisibility(View.GONE);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return rootView;

    }

    /**
     * color is a resource id, which is turned into a color value here.
     */
    @Override
    protected void showDate(String dateTextStr, int color ){
        dateText.setText(dateTextStr);
        dateText.setTextColor(activity.getResources().getColor(color));
    }

    /**
     * Only the redeem button is handled. Without a network the no-network notice is shown instead
     * of the redeem dialog.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.newsdetailv2_btnRedeem) {
            try {
                if (AppUtils.isNetworkAvailable(this.getActivity()))
                    showRedeemDialog(reward);
                else
                    NoNetworkHandler.show(this.getActivity());
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Images are cached in memory and on disk. An empty URL or a failed load shows the launcher
     * icon.
     */
    @Override
    protected  void buildImageOptions(){
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher).cacheOnDisk(true)
                .build();
    }



}
