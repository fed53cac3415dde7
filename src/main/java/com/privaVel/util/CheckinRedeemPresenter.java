/*
 * Implements CheckinService's check-in and redemption steps as Volley requests. Each request is
 * built from a parameter map that includes the last known location, with a progress dialog shown
 * while it runs. Responses go to the checkinCallback and redeemCallback fields set by the caller.
 * Errors are either passed to those callbacks or shown as dialogs that send the user home, to
 * help, or back into a retry. A 412 check-in error opens a receipt-amount dialog, and that dialog
 * calls performCheckin again with the amount entered. The context is cast to Activity in several
 * places, so it must be an Activity.
 */
package com.privaVel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privaVel.R;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemInfo;
import com.galberia.models.User;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.CheckinRequest;
import com.galberia.request.RedeemRequest;
import com.galberia.utils.CheckinService;
import com.galberia.utils.AppUtils;
import com.privaVel.NeedHelpActivity;

import java.util.HashMap;
import java.util.Map;

public class CheckinRedeemPresenter extends CheckinService {

    private CheckinDetails checkinDetails = null;

    public CheckinRedeemPresenter(Context context) {
        super(context);
    }

    /**
     * Leaves the key out rather than storing a null value. Here only the plain string values
     * (receipt amount, receipt image URL, session ID) can be null.
     */
    private static void putIfNotNull(String key, String value, Map<String, String> params) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * Starts a check-in.
     *
     * @param isManual boolean to denote manual/scan checkin
     */
    @Override
    public void checkin(Boolean isManual, CheckinService.CheckinCallback callback) {
        // The callback is stored before the request starts because the response listeners read it
        // from the field. Passing a null amount omits receipt_amount on the first attempt.
        checkinCallback = callback;
        performCheckin(null, isManual);
    }

    @Override
    protected void redeem() {
        HashMap<String, String> params = new HashMap<>();

        // Redemption reads the last location afresh on every call, whereas check-in caches it in
        // checkinLocation.
        Location currentLocation = GalberiaApplication.getInstance().getLastLocation();
        if (currentLocation != null) {
            // reported accuracy is padded by 9% before it is sent
            int accuracyFactor = (int) (currentLocation.getAccuracy() * 1.09f);
            putIfNotNull("latitude", String.valueOf(currentLocation.getLatitude()), params);
            putIfNotNull("longitude", String.valueOf(currentLocation.getLongitude()), params);
            putIfNotNull("gps_accuracy", String.valueOf(accuracyFactor), params);
        }

        // Points and IDs are sent only when positive, so zero means omitted.
        if ( redeemedPoints > 0) {
            putIfNotNull("redeemed_points", String.valueOf(redeemedPoints), params);
        }

        if (redeemableId > 0) {
            putIfNotNull("redeemable_id", String.valueOf(redeemableId), params);
        }

        if (rewardId > 0) {
            putIfNotNull("reward_id", String.valueOf(rewardId), params);
        }

        Response.Listener responseListener = new Response.Listener() {
            @Override
            public void onResponse(final Object responseObject) {
                handleRedeemResponse((RedeemInfo) responseObject);
            }

            // Closes the progress dialog before anything else, then keeps the result in the
            // inherited redeemInfo field for later use by the base class or the caller.
            public void handleRedeemResponse(final RedeemInfo newRedeemInfo) {
                dismissProgress();

                redeemInfo = newRedeemInfo;

                // The badge count is updated only for reward redemptions that the server reports
                // as created.
                if (isRewardRedemption && redeemInfo.getCreationStatus()) {
                    User.updateBadgeCountForRewardRedemption(context);
                }

                if (redeemCallback != null) {
                    redeemCallback.onRedeemResponse(redeemInfo);
                }
                // The success event is logged for every response delivered here, after the
                // callback has run.
                Bundle bundle=new Bundle();
                bundle.putString(context.getString(R.string.ga_event_Redemption),context.getString(R.string.ga_action_RedumptionSucess));
                Analytics.logEvent(context.getString(R.string.ga_Screen_CardRedeemAnimation),bundle);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();

                if (redeemCallback != null) {
                    // The status is 0 when no HTTP response arrived, for example on a timeout or a
                    // dropped connection.
                    final int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                    try {
                        ApiErrorHandler errorHandler = new ApiErrorHandler(error);
                        String errorJson = errorHandler.getBody();
                        // A non-empty server body is parsed into a message. Otherwise a
                        // redeem-specific message is used, and any exception while reading the
                        // body falls back to the generic error with the same status code.
                        if (!TextUtils.isEmpty(errorJson)) {
                            redeemCallback.onRedeemError(statusCode, AppUtils.parseErrorResponse(errorJson));
                        } else {
                            redeemCallback.onRedeemError(statusCode, context.getString(R.string.str_redeem_generic_error));
                        }
                    } catch (Exception e) {
                        if (!GalberiaApplication.getInstance().isDebugMode()) {
                            e.printStackTrace();
                        }
                        redeemCallback.onRedeemError(statusCode, context.getString(R.string.generic_error));
                    }
                }
                // The failure event is logged even when no callback is registered.
                Bundle bundle=new Bundle();
                bundle.putString(context.getString(R.string.ga_event_Redemption),context.getString(R.string.ga_action_RedemptionFailure));
                Analytics.logEvent(context.getString(R.string.ga_Screen_CardRedeemAnimation),bundle);
            }
        };

        // Without a network, no progress dialog is shown and no request is queued. The error
        // dialog then leads home.
        if (AppUtils.isNetworkAvailable(this.context)) {
            showProgress(this.context.getString(R.string.redeeming));
            VolleyQueue.getQueue().add(new RedeemRequest(this.context, params, responseListener, errorListener, String.valueOf(System.currentTimeMillis())));
        } else {
            showError(this.context.getString(R.string.str_Error), this.context.getString(R.string.no_network_access));
        }
    }

    @Override
    protected void finishActivity() {
        ((Activity) context).finish();
    }

    @Override
    protected void performCheckin(String amount, Boolean isManual) {
        // The location is cached on first use, so a retry from the receipt-amount dialog sends the
        // same position as the first attempt.
        if (checkinLocation == null) {
            checkinLocation = GalberiaApplication.getInstance().getLastLocation();
        }
        final HashMap<String, String> params = new HashMap<>();

        if (checkinLocation != null) {
            // reported accuracy is padded by 9% before it is sent
            int accuracyFactor = (int) (checkinLocation.getAccuracy() * 1.09f);
            putIfNotNull("latitude", String.valueOf(checkinLocation.getLatitude()), params);
            putIfNotNull("longitude", String.valueOf(checkinLocation.getLongitude()), params);
            putIfNotNull("gps_accuracy", String.valueOf(accuracyFactor), params);
        }

        // These fixed values are sent on every check-in. The session ID goes in the bar_code
        // field.
        putIfNotNull("business_id", "0", params);
        putIfNotNull("card_id", "0", params);
        putIfNotNull("qr_decoded", "", params);
        putIfNotNull("bar_code", GalberiaApplication.getInstance().getSessionId(), params);
        // Absent on the first attempt, because checkin passes null. Present when the
        // receipt-amount dialog retries.
        putIfNotNull("receipt_amount", amount, params);
        // Sent as "true" or "false". A retry from the receipt dialog always sends "true".
        putIfNotNull("manual", String.valueOf(isManual), params);
        putIfNotNull("receipt_image_url", receiptImageUrl, params);

        Response.Listener responseListener = new Response.Listener() {
            @Override
            public void onResponse(Object responseObject) {
                handleCheckinResponse((CheckinDetails) responseObject);
            }

            public void handleCheckinResponse(final CheckinDetails newCheckinDetails) {
                dismissProgress();
                checkinDetails = newCheckinDetails;

                // Only a response with a true creation status reaches the callback and the
                // analytics. A false status just closes the progress dialog and nothing else
                // happens.
                boolean creationStatus = checkinDetails.getCreationStatus();
                if (creationStatus) {
                    if (checkinCallback != null) {
                        checkinCallback.onCheckinSuccess(checkinDetails);
                    }
                    Bundle bundle=new Bundle();
                    bundle.putString(context.getString(R.string.ga_event_Checkin),context.getString(R.string.ga_action_CheckinSuccess));
                    Analytics.logEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation),bundle);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress();
                // The failure event is logged before the status is examined, so every error
                // response counts, including the 412 that leads to a retry.
                Bundle bundle=new Bundle();
                bundle.putString(context.getString(R.string.ga_event_Checkin),context.getString(R.string.ga_action_CheckinFailure));
                Analytics.logEvent(context.getString(R.string.ga_Screen_CardGalberiaAnimation),bundle);
                String jsonData;
                try {
                    ApiErrorHandler errorHandler = new ApiErrorHandler(error);
                    jsonData = errorHandler.getBody();
                    // If no HTTP response arrived, reading its status throws, and the catch shows
                    // the generic server-down message. 406 shows the server body in a blocking
                    // dialog, 412 asks for a receipt amount, 422 offers help, and any other status
                    // shows the parsed body or finishes the screen when there is none.
                    if (error.networkResponse.statusCode == 406) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getString(R.string.str_Error));
                        builder.setMessage(jsonData);
                        builder.setCancelable(false);
                        builder.setPositiveButton(context.getString(R.string.str_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Only this button reports the error to the caller, so the
                                // callback must be set before check-in.
                                checkinCallback.onCheckinError(406);
                            }
                        });
                        builder.setNegativeButton(context.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the current screen before composing the support email, so
                                // the email is started from the finished activity's context.
                                dialog.dismiss();
                                ((Activity) context).finish();
                                NeedHelpActivity.sendTechSupportEmail(context);
                            }
                        });
                        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Consuming every key, not just Back, leaves the two buttons as
                                // the only way out.
                                return true; // Do not dismiss
                            }
                        }); //Key to prevent the alertdialog from cancelling using back button
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    } else if (error.networkResponse.statusCode == 412) {
                        showReceiptAmountDialog();
                    } else if (error.networkResponse.statusCode == 422) {
                        // With no body, the local multiple-check-in message is passed through the
                        // same parser as a server body would be.
                        if (jsonData == null) {
                            String multipleCheckinMessage = context.getString(R.string.galberia_message_MultilpeCheckin);
                            showErrorWithHelp(context.getString(R.string.str_Error), AppUtils.parseErrorResponse(multipleCheckinMessage));
                        } else {
                            showErrorWithHelp(context.getString(R.string.str_Error), AppUtils.parseErrorResponse(jsonData));
                        }
                    } else {
                        if (jsonData == null) {
                            // With no body to show, the screen simply closes, without a dialog or
                            // a callback.
                            finishActivity();
                        } else {
                            showError(context.getString(R.string.str_Error), AppUtils.parseErrorResponse(jsonData));
                        }
                    }
                } catch (Exception e) {
                    if (!GalberiaApplication.getInstance().isDebugMode()) {
                        e.printStackTrace();
                    }
                    showError(context.getString(R.string.str_Error), context.getString(R.string.generic_server_down));
                }
            }
        };

        if (AppUtils.isNetworkAvailable(this.context)) {
            showProgress(this.context.getString(R.string.str_Updating));
            VolleyQueue.getQueue().add(new CheckinRequest(context, params, responseListener, errorListener, String.valueOf(System.currentTimeMillis())));
        } else {
            showError(this.context.getString(R.string.str_Error), this.context.getString(R.string.no_network_access));
        }
    }

    /**
     * Works like showError but adds a help button. OK goes home, while help closes this screen and
     * opens the help screen.
     */
    private void showErrorWithHelp(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToHome();
            }
        });
        builder.setNegativeButton(context.getString(R.string.str_need_help), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ((Activity) context).finish();
                // Fully qualified because the imported AppUtils is a different class that has no
                // openNeedHelp.
                com.privaVel.util.AppUtils.openNeedHelp(context);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void showReceiptAmountDialog() {
        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(R.layout.dialog_enter_receipt_amt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        Button btnCheckin = (Button) dialog.findViewById(R.id.btnCheckin);
        final EditText editText = (EditText) dialog.findViewById(R.id.editTextBarcode);
        btnCheckin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    AppUtils.showAlert((Activity) context, context.getString(R.string.str_Error), context.getString(R.string.str_error_empty_edittext_amt));
                } else {
                    dialog.dismiss();
                    // The retry carries the trimmed amount and is always marked manual.
                    performCheckin(editText.getText().toString().trim(), true);
                }
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the screen without notifying the check-in callback.
                dialog.dismiss();
                ((Activity) context).finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void showError(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goToHome();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void goToHome() {
        // Resolves the home screen from an action string in resources rather than from a class.
        // CLEAR_TOP removes the activities stacked above an existing home instance.
        Intent i = new Intent(context.getString(R.string.INTENT_HOME));
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    @Override
    protected void showProgress(String progress) {
        // Indeterminate and not cancelable, so the dialog stays until dismissProgress runs. Each
        // call replaces the field's reference with a new dialog.
        progressDialog = ProgressDialog.show(this.context, "", progress + "\t\t\t\t\t", true, false);
    }

    @Override
    protected void dismissProgress() {
        // Exceptions during dismissal are printed and swallowed, so the response handlers still go
        // on to their callbacks.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
