/*
 * Buys a new virtual gift card with a credit card in two network steps. buyCard splits the expiry
 * field into a month and a four-digit year, then requests a payment token on a queue owned by this
 * screen. The token listener stores the token and calls submitPurchase. purchaseVirtualCard sends
 * that stored token with the design id, amount, card type, holder name and expiry. The
 * awaitingToken flag lets only one success through per buyCard call. The rest of the class asks
 * for camera permission for the card scanner and stops the scanner on back.
 */
package com.privaVel.giftcard;

import android.Manifest;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.privaVel.R;
import com.galberia.background.DialogHelper;
import com.galberia.background.MessageFormatter;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.giftcard.CreditCardActivity;
import com.galberia.giftcard.GiftCardApplication;
import com.galberia.giftcard.GiftCardUtils;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.HeartlandToken;
import com.galberia.models.PurchaseGiftCardDetails;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.PaymentJsonRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * this Activity is used to purchase new card.
 */
public class CustomCreditCardActivity extends CreditCardActivity implements PermissionUtils.PermissionCallbacks {
    /**
     * Set true each time a token request is sent and cleared by the first success, so the token
     * listener ignores any further success for the same request.
     */
    private boolean awaitingToken = true;
    private DialogHelper errorDialog;
    /**
     * Created lazily in buyCard and reused by every later token request from this screen.
     */
    private RequestQueue tokenQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorDialog = new DialogHelper(this);
    }

    @Override
    protected void onDestroy() {
        // The queue exists only if buyCard reached the network step, hence the null check.
        // Stopping it halts the Volley dispatchers before the activity goes away.
        if (tokenQueue != null) {
            tokenQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected void buyCard() {
        Log.e("onSuccess", "buyCardmethod call");
        String exp_Month = "";
        String exp_Year = "";

        // Expects MM/YY. The part before the slash becomes the month, and the part after it gets
        // "20" in front, so YY becomes 20YY. Text shorter than five characters leaves both parts
        // empty.
        if (expDateField.getText().toString().trim().length() >= 5) {
            exp_Month = expDateField.getText().toString().trim().split("/")[0];
            exp_Year = "20" + expDateField.getText().toString().trim().split("/")[1];
        }


        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                handleSuccess(jsonObject);
            }

            public void handleSuccess(JSONObject jsonObject) {
                // Drops a success that arrives after one has already been handled for the current
                // request.
                if (!awaitingToken) {
                    return;
                }

                dismissProgressDialog();

                awaitingToken = false;
                Log.e("onSuccess", "buyCard");

                // The whole response is mapped onto the token model with Gson, and only its token
                // value is kept. It goes into the inherited token field, which purchaseVirtualCard
                // later sends.
                HeartlandToken heartlandToken = (new Gson()).fromJson(jsonObject.toString(), HeartlandToken.class);
                token = heartlandToken.getTokenValue();
                // A null or empty token is treated as a failure and ends the flow with the generic
                // error; only a non-empty token goes on to submitPurchase.
                if (token == null || token.equals("")) {
                    errorDialog.showMessage(getString(R.string.generic_error));
                } else {
                    submitPurchase();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed token request closes the progress dialog and shows the generic error.
                // awaitingToken stays true.
                dismissProgressDialog();
                errorDialog.showMessage(getString(R.string.generic_error));

            }
        };
        if (AppUtils.isNetworkAvailable(this)) {
            // Reset before each request so that the listener accepts the new token even after an
            // earlier attempt cleared the flag.
            awaitingToken = true;
            showProgressDialog("", getString(R.string.str_please_wait), false);


            // The token request goes through a queue built here on first use and kept for this
            // screen, not the shared VolleyQueue.
            if (tokenQueue == null) {
                tokenQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);
            }
            RequestQueue mRequestQueue = tokenQueue;
            try {
                // Spaces are removed from the card number, so a number shown in groups of four is
                // sent as one unbroken string of digits. If building the request throws
                // JSONException, nothing is queued.
                PaymentJsonRequest paymentJsonRequest = HeartlandToken.getHeartlandToken(this, cardForm.getCreditCard().getCardNumber().toString().replace(" ", ""), exp_Month, exp_Year.trim(), cvvField.getText().toString().trim(), listener, errorListener);
                Log.e("onSuccess", "call Api");
                mRequestQueue.add(paymentJsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            NoNetworkHandler.show(CustomCreditCardActivity.this);
        }


    }

    @Override
    protected void purchaseVirtualCard() {
        AppUtils.hideKeyboard(this, getWindow().getDecorView());

        Response.Listener listener = new Response.Listener<PurchaseGiftCardDetails>() {
            @Override
            public void onResponse(PurchaseGiftCardDetails purchaseGiftCardDetails) {
                handleSuccess(purchaseGiftCardDetails);
            }

            public void handleSuccess(PurchaseGiftCardDetails purchaseGiftCardDetails) {
                Log.e("onSuccess", "buyNow");
                // The stored gift card list's size is copied into GiftCardApplication.position. A
                // null list leaves that value unchanged.
                if (GiftCardApplication.getInstance().getGiftCardDetails() != null) {
                    setCartCount(GiftCardApplication.getInstance().getGiftCardDetails().size());
                }

                dismissProgressDialog();
                // cardAdded is set before the success dialog opens. The dialog's message includes
                // the amount text from getAmount.
                cardAdded = true;
                showDialog(CustomCreditCardActivity.this, getString(R.string.str_giftcard_success_virtual_header), getString(R.string.str_giftcard_success_virtual_card, getAmount()), null);


            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                // JSON error bodies pass through AppUtils.parseErrorResponse, and any other
                // message is shown unchanged. Both paths use the plain message dialog, with no
                // header.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, CustomCreditCardActivity.this))) {
                    String errorMsg = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, CustomCreditCardActivity.this));
                    errorDialog.showMessage(errorMsg);
                } else {
                    String msg = ErrorMessageParser.getErrorMessage(error, CustomCreditCardActivity.this);
                    errorDialog.showMessage(msg);
                }
            }
        };

        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_Purchase_Card), false);

            // The expiry is sent with the slash removed, so MM/YY becomes MMYY. Card type and
            // holder name become strings by joining them to an empty string, and the design id
            // comes from the DESIGN_ID extra of the starting intent.
            PurchaseGiftCardDetails.purchaseGiftCard(this, token, getIntent().getStringExtra("DESIGN_ID"), getAmount(), "" + cardForm.getCreditCard().getCardType(), "" + cardHolderField.getText(), expDateField.getText().toString().trim().replace("/", ""), listener, errorListener);

        } else {
            NoNetworkHandler.show(CustomCreditCardActivity.this);
        }

    }

    private void setCartCount(int count) {
        GiftCardApplication.getInstance().position = count;
    }

    /**
     * Strips the dollar sign and the surrounding spaces, so "$25" gives "25". An empty field, or
     * any exception while reading it, yields an empty string.
     */
    private String getAmount() {
        String amount = "";
        try {
            if (!TextUtils.isEmpty(amountField.getText())) {
                amount = amountField.getText().toString().replace("$", "").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amount;
    }


    @Override
    protected void onCameraDenied() {
        // If camera permission is already held, the scanner starts right away. Otherwise it asks
        // again, unless an earlier denial was stored as permanent; in that case it shows the sheet
        // that leads to settings.
        if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
            launchCardScanner();
        } else {
            if (!PreferenceStore.getInstance(this).getBoolean(AppConstants.cameraStateDenied, false)) {
                // 124 is the request code used for every camera request here, and
                // onRequestPermissionsResult forwards only results with that code.
                requestPermissions(124, new String[]{Manifest.permission.CAMERA});
            } else {
                showCameraSettingsPermission(124);
            }
        }

    }


    @Override
    protected void stopScanner() {
        if (scanner != null && scanner.isActive()) {
            scanner.stop();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        launchCardScanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 124) {
            // Only camera results reach PermissionUtils, which is given this activity as its
            // callback target for the granted and denied cases.
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial is saved in preferences, so the next onCameraDenied goes straight to
        // the settings sheet instead of asking again.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) {
            PreferenceStore.getInstance(this).putBoolean(AppConstants.cameraStateDenied, true);
            showCameraSettingsPermission(124);
        } else {
            showCameraPermission(124);
        }

    }

    @Override
    public void onBackPressed() {
        // While a scanner is active, back only stops it and stays on the screen. With no scanner
        // running, back finishes the activity.
        if (scanner != null && scanner.isActive()) {
            scanner.stop();

        } else {
            finish();
        }
    }


    @Override
    protected void showCameraSettingsPermission(int requestCode) {
        // The two permission sheets differ only in the rationale text, the positive button label
        // and the first boolean flag, which is true here for the settings variant and false in
        // showCameraPermission.
        createPermissionSheet(
                getString(R.string.permission_camera),
                getString(R.string.rationale_camera_ask_again),
                Manifest.permission.CAMERA,
                getString(R.string.str_settings),
                getString(R.string.str_Cancel),
                124,
                getPermissionIcon(124),
                true,
                true
        );
    }

    @Override
    protected void showCameraPermission(int requestCode) {

        createPermissionSheet(
                getString(R.string.permission_camera),
                getString(R.string.rationale_camera_request),
                Manifest.permission.CAMERA,
                getString(R.string.str_allow_permission),
                getString(R.string.str_Cancel),
                124,
                getPermissionIcon(124),
                false,
                true
        );
    }
}
