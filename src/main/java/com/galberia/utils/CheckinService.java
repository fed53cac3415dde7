package com.galberia.utils;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;

import com.galberia.R;
import com.galberia.amazon.AmazonUploadService;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;

/**
 * Check-ins and redemptions of the signed-in member: holds what one request needs (its callback,
 * location, points and ids) and leaves the requests and dialogs to its subclass,
 * CheckinRedeemPresenter.
 */
public abstract class CheckinService {

    /** Told the outcome of a check-in. */
    public interface CheckinCallback {
        void onCheckinSuccess(CheckinDetails checkinDetails);

        void onCheckinError(int statusCode);
    }

    /** Told the outcome of a redemption. */
    public interface RedeemCallback {
        void onRedeemResponse(RedeemInfo redeemInfo);

        void onRedeemError(int statusCode, String message);
    }

    protected Context context;
    protected CheckinCallback checkinCallback;
    protected RedeemCallback redeemCallback;
    protected Location checkinLocation;
    protected ProgressDialog progressDialog;
    protected RedeemInfo redeemInfo;
    protected boolean isRewardRedemption;
    protected int redeemedPoints;
    protected int redeemableId;
    protected int rewardId;
    /** The uploaded receipt photo's URL, sent with a check-in at a store that validates by image. */
    protected String receiptImageUrl;

    public CheckinService(Context context) {
        this.context = context;
    }

    /**
     * Checks in with the code the scanner or manual entry stored. A store that validates by image
     * first gets the receipt photo uploaded; the check-in goes out once its URL is broadcast.
     */
    public void loadCheckinDetails(final Boolean isManual, final CheckinCallback callback) {
        if (GalberiaApplication.getInstance().getValidationType() != Card.ValidationType.IMAGE) {
            checkin(isManual, callback);
            return;
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                context.unregisterReceiver(this);
                dismissProgress();
                if (intent.getBooleanExtra(context.getString(R.string.bool_procced_checkin), false)) {
                    receiptImageUrl = intent.getStringExtra(context.getString(R.string.receipt_image_url));
                    checkin(isManual, callback);
                } else {
                    showError(context.getString(R.string.str_Error), intent.getStringExtra(context.getString(R.string.receipt_image_url)));
                }
            }
        }, new IntentFilter(context.getString(R.string.url_receiver_action)));
        showProgress(context.getString(R.string.str_Updating));
        String receiptPath = context.getSharedPreferences("current_user", 0).getString(context.getString(R.string.image), null);
        context.startService(new Intent(context, AmazonUploadService.class)
                .putExtra(context.getString(R.string.bool_image_upload), true)
                .putExtra(context.getString(R.string.media_uri), receiptPath));
    }

    /** Redeems points, a redeemable or a reward; only the positive ones are sent. */
    public void redeem(Double points, long redeemableId, long rewardId, boolean isRewardRedemption, RedeemCallback callback) {
        this.redeemedPoints = points == null ? 0 : points.intValue();
        this.redeemableId = (int) redeemableId;
        this.rewardId = (int) rewardId;
        this.isRewardRedemption = isRewardRedemption;
        this.redeemCallback = callback;
        redeem();
    }

    public abstract void checkin(Boolean isManual, CheckinCallback callback);

    protected abstract void redeem();

    protected abstract void finishActivity();

    protected abstract void performCheckin(String amount, Boolean isManual);

    public abstract void showReceiptAmountDialog();

    protected abstract void showError(String title, String message);

    protected abstract void goToHome();

    protected abstract void showProgress(String progress);

    protected abstract void dismissProgress();
}
