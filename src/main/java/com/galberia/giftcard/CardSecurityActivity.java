/*
 * Sends a passcode request when Proceed is tapped and shows the server's reply in a dialog.
 * verifyPasscode checks the network, shows a progress dialog and queues a ForgotPasscodeRequest.
 * Its listeners dismiss the progress dialog and show either the parsed reply or the error text.
 */
package com.galberia.giftcard;

import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.BaseActivity;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.MessageFormatter;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ForgotPasscodeRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

public class CardSecurityActivity extends BaseActivity {

    DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_security);

        dialogHelper = new DialogHelper(this);

        findViewById(R.id.btn_Proceed).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                verifyPasscode();
            }
        });
    }

    protected void verifyPasscode() {
        Response.Listener onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handlePasscode(response);
            }

            public void handlePasscode(String result) {
                dismissProgressDialog();
                // A successful reply is also passed through AppUtils.parseErrorResponse before it
                // is shown under the "Passcode" title.
                dialogHelper.showAlert(AppUtils.parseErrorResponse(result), "Passcode");
            }
        };

        Response.ErrorListener onFailure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();

                // JSON error text is reduced to its message, and any other text is shown as it is.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, CardSecurityActivity.this))) {
                    String message = ErrorMessageParser.getErrorMessage(error, CardSecurityActivity.this);
                    String messageText = AppUtils.parseErrorResponse(message);
                    dialogHelper.showMessage(messageText);
                } else {
                    String message = ErrorMessageParser.getErrorMessage(error, CardSecurityActivity.this);
                    dialogHelper.showMessage(message);
                }
            }
        };

        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_verifying_invite), false);
            // The current time in milliseconds goes into the request as a decimal string. Without
            // a network only NoNetworkHandler runs and no request is queued.
            VolleyQueue.getQueue().add(new ForgotPasscodeRequest(this, onSuccess, onFailure, String.valueOf(System.currentTimeMillis())));
        } else {
            NoNetworkHandler.show(this);
        }
    }
}
