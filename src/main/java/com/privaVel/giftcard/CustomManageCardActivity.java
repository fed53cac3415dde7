/*
 * Deletes the shown gift card after the user confirms. onDeleteCard shows a yes/no dialog whose
 * text includes the card's last fetched balance. On confirm it shows a progress dialog and queues
 * a delete request for the card's uuid on the shared VolleyQueue. Success closes the screen and
 * sends a broadcast; an error shows the response body, if there is one.
 */
package com.privaVel.giftcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privaVel.R;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.giftcard.ManageCardActivity;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.GiftCardDeleteRequest;
import com.galberia.utils.AppUtils;

import java.text.DecimalFormat;

/**
 * this Activity is used to manage a particular gift card; it customizes deleting the card.
 */
public class CustomManageCardActivity extends ManageCardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the inherited apiHelper a DialogHelper bound to this activity; onDeleteCard uses
        // it for the confirmation dialog.
        apiHelper = new DialogHelper(this);
    }


    private void enqueueDeleteRequest(Context context, String uuid, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The current time in milliseconds is passed to the request as its unique code.
        String uniqueCode = String.valueOf(System.currentTimeMillis());
        GiftCardDeleteRequest deleteRequest = new GiftCardDeleteRequest(context, uuid, listener, errorListener, uniqueCode);
        VolleyQueue.getQueue().add(deleteRequest);
    }


    @Override
    protected void onDeleteCard() {
        DecimalFormat currencyFormatter = new DecimalFormat();
        currencyFormatter.setMaximumFractionDigits(2);
        // The balance in the message is the card's last fetched amount, formatted by the app's own
        // com.privaVel.util.AppUtils, not by the library AppUtils used for the error alert.
        apiHelper.showDialog("", getString(R.string.msg_delete_gift_card_confirmation, "" + com.privaVel.util.AppUtils.formatAmount(giftCardDetails.getLastFetchedAmount())),
                true, "YES", "NO", new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(String newPin) {
                        showProgressDialog("Deleting...", null, false);
                        enqueueDeleteRequest(CustomManageCardActivity.this, giftCardDetails.getUuid(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                handleSuccess(response);
                            }

                            public void handleSuccess(String response) {
                                // On success the screen finishes, the progress dialog is
                                // dismissed, and then the gift-card-received action is broadcast
                                // to any registered receivers.
                                finish();
                                dismissProgressDialog();
                                sendBroadcast(new Intent(getString(R.string.INTENT_GIFT_CARD_RECEIVED)));
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissProgressDialog();

                                // A null error, or an error with an empty body, only closes the
                                // progress dialog and shows no message.
                                if (error != null) {
                                    final ApiErrorHandler apiErrorHandler = new ApiErrorHandler(error);
                                    if (!TextUtils.isEmpty((apiErrorHandler.getBody()))) {
                                        String msg = apiErrorHandler.getBody();
                                        AppUtils.showAlert(CustomManageCardActivity.this, getString(R.string.str_error), msg);
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {

                    }
                });


    }


}
