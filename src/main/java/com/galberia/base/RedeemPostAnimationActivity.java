/*
 * Shows a redemption after its animation: it takes the RedeemInfo from the intent extras when
 * opened from the redemption list, or else from the current user. It then shows the tracking code
 * and message and runs a one-second countdown to the expiry time. The countdown is built in
 * setupViews from computeRemainingMillis, which needs redeemInfo and dateHelper set first. It is
 * stopped in onDestroy and on the back key. An optional cancel button confirms through a dialog,
 * then queues a cancellation request through Volley. Success flags a refresh and closes the
 * screen. An error shows the server's message in a dialog whose OK closes the screen.
 */
package com.galberia.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.R;
import com.galberia.BaseActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.models.RedeemInfo;
import com.galberia.request.CancelRedemptionRequest;
import com.galberia.request.ErrorMessageParser;
import com.galberia.utils.AppUtils;
import com.galberia.utils.DateFormatter;
import com.galberia.utils.NoNetworkHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class RedeemPostAnimationActivity extends BaseActivity {

    /**
     * The redemption on screen; when it is null, setupViews skips the code, message, countdown and
     * cancel button.
     */
    protected RedeemInfo redeemInfo;
    protected TextView minsView;
    protected TextView secView;
    protected TextView hoursView;
    /**
     * Milliseconds to expiry, computed once in setupViews: zero when the expiry string fails to
     * parse, and negative once expiry has passed.
     */
    protected long timerMillis;
    /**
     * Set to null after each cancel, so onDestroy and onKeyDown, which both check for null, never
     * cancel it twice.
     */
    protected CountDownTimer countDownTimer;
    protected DialogHelper dialogHelper;
    /**
     * Looked up again on each tick, and only in layouts that contain both day views.
     */
    protected TextView daysView, daysLabelView;
    protected ImageView qrCodeView;
    protected ProgressBar progressBar = null;
    /**
     * Created in setupViews before computeRemainingMillis, which reads its date pattern.
     */
    protected DateFormatter dateHelper = null;


    @Override
    protected View getTopBarView() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including a return from the background, so the page event can be
        // logged more than once per activity.
        Analytics.logEvent(getString(R.string.ga_GalberiaRedeemPostAnimationPage), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Only shows the no-network notice; setup below still runs while the device is offline.
        checkDeviceSetup();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer here keeps onTick from writing to views after the activity is gone.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        NoNetworkHandler.dismiss(this);
        super.onDestroy();
    }

    // Hands over to the no-network handling when the device is offline
    protected void checkDeviceSetup() {
        if(!AppUtils.isNetworkAvailable(this)) {
            NoNetworkHandler.show(this);
        }
    }

    protected void setupViews(){
        setContentView(R.layout.activity_redeem_postanimation);
        // Passing zero for both animations removes the transition into this screen.
        overridePendingTransition(0, 0);
        dialogHelper = new DialogHelper(this);
        dateHelper = new DateFormatter(this);
        minsView = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerMins);
        secView = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerSec);
        hoursView = (TextView) findViewById(R.id.RedemptionScreen_tv_TimerHours);
        qrCodeView = (ImageView) findViewById(R.id.RedemptionScreen_iv_QrCode);

        // The list screen passes its own RedeemInfo as an extra; any other launch uses the
        // redemption stored on the current user.
        if(getIntent().getBooleanExtra(getString(R.string.INTENT_Extra_isFromRedemptionList), false)) {

            redeemInfo = (RedeemInfo) getIntent().getSerializableExtra(getString(R.string.INTENT_Extra_RedeemInfo));
        }
        else {
            redeemInfo = GalberiaApplication.getInstance().getCurrentUser().getRedeemInfo();
        }

        if(redeemInfo != null) {

            // Both redeemInfo and dateHelper are set above, and computeRemainingMillis needs both.
            timerMillis = computeRemainingMillis();
            showTrackingCode();

            // override redeem message if server send a valid redeemMessage, otherwise just keep using the standard message
            try {
                // An exception here only skips the custom message; the countdown and cancel button
                // are still set up below.
                final TextView redemptionTxt = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionTxt);
                if (redeemInfo.getRedemptionMsg() != null && redeemInfo.getRedemptionMsg().length() > 0)
                    redemptionTxt.setText(redeemInfo.getRedemptionMsg());
                else
                    redemptionTxt.setText(getResources().getString(R.string.PostRedeem_RedemptionTxt));
            }
            catch(Exception e) {
                if(!GalberiaApplication.getInstance().isDebugMode()) {
                    e.printStackTrace();
                }
            }

            // Counts down from timerMillis, one tick each 1000 ms, and each tick rewrites the time
            // fields.
            countDownTimer = new CountDownTimer(timerMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // In layouts without day views, hours are not wrapped at 24; for example,
                    // 90,061,000 ms shows 25 h, 1 min, 1 s.
                    if (findViewById(R.id.RedemptionScreen_tv_days) == null || findViewById(R.id.dateTimeLabelDays) == null) {
                        hoursView.setText(String.valueOf(millisUntilFinished / (1000 * 60 * 60)));
                        minsView.setText(String.valueOf((millisUntilFinished / (60 * 1000) % 60)));
                        secView.setText(String.valueOf((millisUntilFinished / 1000) % 60));
                    } else {

                        // With day views, the time is split into days and wrapped hours; for
                        // example, 90,061,000 ms gives 1 day, 1 h, 1 min, 1 s, and the day shows
                        // as "01".
                        long secondsInMilli = 1000;

                        long remainingSeconds = millisUntilFinished / secondsInMilli;
                        long remainingMinutes = remainingSeconds / 60;
                        long remainingHours = remainingMinutes / 60;
                        long remainingDays = remainingHours / 24;

                        daysView = (TextView) findViewById(R.id.RedemptionScreen_tv_days);
                        daysLabelView = (TextView) findViewById(R.id.dateTimeLabelDays);
                        hoursView.setText(String.valueOf(remainingHours % 24));
                        secView.setText(String.valueOf((remainingSeconds % 60)));
                        minsView.setText(String.valueOf((remainingMinutes % 60)));
                        if (remainingDays > 0) {
                            daysView.setVisibility(View.VISIBLE);
                            daysLabelView.setVisibility(View.VISIBLE);
                            // Both branches write the same zero-padded day count; only the label
                            // differs, singular for exactly one day and plural otherwise.
                            if (String.valueOf(remainingDays).equals("1")) {
                                daysView.setText(String.valueOf(remainingDays).length() == 1 ? "0" + String.valueOf(remainingDays) : String.valueOf(remainingDays));//Show it as 2 digits.
                                daysLabelView.setText(getString(R.string.str_day));
                            } else {
                                daysView.setText(String.valueOf(remainingDays).length() == 1 ? "0" + String.valueOf(remainingDays) : String.valueOf(remainingDays));//Show it as 2 digits.
                                daysLabelView.setText(getString(R.string.str_days));
                            }
                        } else {
                            // Under a full day, both day views are hidden, leaving hours, minutes
                            // and seconds.
                            daysView.setVisibility(View.GONE);
                            daysLabelView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();

            // Called only when a redemption was found, because cancelRedemption reads its id.
            setupCancelButton();
        }
    }


    @Override
    protected boolean usesBackNavigation() {
        return true;
    }

    protected void setupCancelButton() {
        // The resource flag gates the button; when it is false, no listener is attached.
        if(getResources().getBoolean(R.bool.enableRedemptionCancellation)) {
            Button btn = (Button) findViewById(R.id.RedemptionScreen_btn_CancelCode);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper dialog = new DialogHelper(RedeemPostAnimationActivity.this);
                    // Only the confirm callback acts, by sending the cancellation; dismissing the
                    // dialog changes nothing.
                    dialog.showDialog(RedeemPostAnimationActivity.this.getString(R.string.str_cancel_redemption_title), RedeemPostAnimationActivity.this.getString(R.string.str_cancel_redemption_msg), true, new DialogHelper.DialogCallback() {
                        @Override
                        public void onConfirm(String result) {
                            cancelRedemption();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Shows a progress dialog that cannot be dismissed, then queues the cancel request; one of the
     * two listeners closes that dialog when Volley replies.
     */
    protected void cancelRedemption() {
        showProgressDialog("", getString(R.string.str_updating), false);


        try {
            Response.Listener responseListener = new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    handleResponse((String) response);
                }

                // The response body is not read; any success flags a data refresh and closes the
                // screen.
                public void handleResponse(String response) {
                    GalberiaApplication.getInstance().setRefreshRequired(true);
                    dismissProgressDialog();
                    finish();
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // An error also flags a refresh before the message is shown.
                    releaseSession();
                    dismissProgressDialog();
                    String responseBody = null;
                    try {
                        // When Volley has no network response, this read throws and responseBody
                        // stays null, so the parser's generic message is used below.
                        responseBody = new String(error.networkResponse.data, "utf-8");
                    }
                    catch (Exception e) {
                        if (! GalberiaApplication.getInstance().isDebugMode()) {
                            e.printStackTrace();
                        }
                    }
                    if (responseBody == null) responseBody = ErrorMessageParser.getErrorMessage(error, RedeemPostAnimationActivity.this);
                    // The body is cut down to its first JSON array element when it is one, and the
                    // dialog's OK closes the screen.
                    showMessage("Error", parseFirstJsonElement(responseBody));
                }
            };

            // The request gets the redemption id and the current time in milliseconds as a decimal
            // string.
            VolleyQueue.getQueue().add(new CancelRedemptionRequest(this, redeemInfo.getId(), responseListener, errorListener, String.valueOf(System.currentTimeMillis())));
        }
        catch (Exception e) {
            if (! GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    protected void showTrackingCode() {
        TextView rcodeView = (TextView) findViewById(R.id.RedemptionScreen_tv_RedemptionCode);
        // Tracking Code
        rcodeView.setText(redeemInfo.getTrackingCode());
    }

    /**
     * Only sets the application's refresh flag so that other screens reload their data.
     */
    protected void releaseSession() {
        GalberiaApplication.getInstance().setRefreshRequired(true);
    }

    /**
     * Parses the expiry string with the pattern dateHelper picks for it, in the zone named by the
     * timeZoneDefault resource, and subtracts the current time. For example, an expiry one hour
     * ahead gives 3,600,000. A parse failure returns 0.
     */
    protected long computeRemainingMillis() {
        TimeZone timeZoneDefault = TimeZone.getTimeZone(getString(R.string.timeZoneDefault));

        SimpleDateFormat sdf = new SimpleDateFormat(dateHelper.getPattern(redeemInfo.getExpiringOn()));
        sdf.setTimeZone(timeZoneDefault);

        SimpleDateFormat sdfOut = new SimpleDateFormat(getString(R.string.date_postRedemptionTimerFormat));
        sdfOut.setTimeZone(TimeZone.getDefault());

        long millis = 0;
        try {
            Date d = sdf.parse(redeemInfo.getExpiringOn());
            Date d2 = Calendar.getInstance().getTime();

            millis = d.getTime() - d2.getTime();

        } catch(Exception ex) {
            if(!GalberiaApplication.getInstance().isDebugMode()) {
                ex.printStackTrace();
            }
        }

        return millis;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the countdown and flags a refresh, then the default key handling still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            releaseSession();
        }
        return super.onKeyDown(keyCode,event);
    }


    @Override
    protected String parseFirstJsonElement(String response) {
        try {
            JSONArray json = new JSONArray(response);
            if (json.length() > 0) {
                response = json.get(0).toString();
            }
        }
        catch (JSONException e) {
            if (! GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        return response;
    }

    protected void showMessage(String title, String message) {
        // Passing false here gives a plain OK dialog, and its confirm closes the redemption
        // screen.
        dialogHelper.showDialog(title, message, false, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(String result) {
                finish(); //On Tap of Ok finish Redeem screen.
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
