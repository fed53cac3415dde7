/*
 * Lets a card holder share a gift card with someone by email, guarded by a passcode and a per-user
 * count of failed attempts kept in preferences. onCreate shows the card passed in the intent and
 * refreshes its balance from the server. ShareClick validates the email, confirmShare asks for
 * confirmation, promptPasscode collects the passcode or skips it when the current card needs none,
 * and sendShare posts the share request. Each step returns early when
 * GiftCardUtils.isPasscodeBlocked reports a block. A failed attempt, whether too short locally or
 * a 406 reply, raises the stored count and records the minute of the first failure, and a
 * successful share resets both to zero.
 */
package com.galberia.giftcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.EmailValidator;
import com.galberia.background.MessageFormatter;
import com.galberia.background.PreferenceStore;
import com.galberia.models.ListGiftCardDetails;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ForgotPasscodeRequest;
import com.galberia.request.GiftCardBalanceRequest;
import com.galberia.request.ShareCardRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class ShareCardActivity extends BaseActivity {
    protected ListGiftCardDetails giftCard;
    private ImageView cardImage;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private EditText emailInput;
    private DialogHelper alertHelper;
    protected PreferenceStore preferences;
    /**
     * Working copy of the stored failed-attempt count; each use rereads it from preferences first,
     * so the stored value is what counts.
     */
    protected int passcodeAttempts;
    /**
     * The request code that onActivityResult matches before it sends a share.
     */
    protected int passcodeRequestCode = 5001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_share_card);

        alertHelper = new DialogHelper(this);

        preferences = GalberiaApplication.getInstance().getPreferences();

        giftCard = (ListGiftCardDetails) getIntent().getSerializableExtra("GiftCardDetails");

        cardImage = (ImageView) findViewById(R.id.imgView);
        imageLoader = ImageLoader.getInstance();

        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.card_back_default)
                .showImageOnFail(R.drawable.card_back_default).cacheOnDisk(true).build();
        imageLoader.displayImage(giftCard.getCardBackgroundImage() ,cardImage, displayOptions);

        ((TextView) findViewById(R.id.labelCardBalance)).setText(getString(R.string.str_card_balance));

        ((TextView) findViewById(R.id.txtCardNo)).setText(getString(R.string.str_gift_card_number, CardNumberFormatter.formatCardNumber(giftCard.getCardNumber(), ' ', 3)));
        ((TextView) findViewById(R.id.txtCardBalance)).setText("$" + GiftCardUtils.formatAmount(giftCard.getLastFetchedAmount()));

        emailInput = (EditText) findViewById(R.id.et_Email);

        // Runs after the balance text is set from the intent copy, and a successful reply
        // overwrites that text with the fresh amount.
        fetchCardDetails();
    }

    /**
     * The checks run in order: empty text, then email format, then the signed-in user's own
     * address, which is compared after trimming; only an address passing all three reaches
     * confirmShare.
     */
    public void ShareClick(View v) {
        AppUtils.hideKeyboard(v.getContext(), v);
        if (emailInput.getEditableText().toString().length() == 0) {
            alertHelper.showMessage(getResources().getString(R.string.warning_email_empty_gift_card));
        } else if (!EmailValidator.isValidEmail(emailInput.getEditableText().toString())) {
            alertHelper.showAlert(getString(R.string.str_giftcard_error_email), getString(R.string.str_giftcard_reload_error_header));
        } else if (GiftCardUtils.isCurrentUserEmail(emailInput.getEditableText().toString().trim())) {
            alertHelper.showAlert(getString(R.string.str_giftcard_own_email_error), getString(R.string.str_giftcard_reload_error_header));
        } else {
            confirmShare();
        }
    }

    /**
     * A blocked passcode stops here without any dialog. YES leads to promptPasscode, and
     * cancelling leaves the screen as it was.
     */
    protected void confirmShare() {
        if(GiftCardUtils.isPasscodeBlocked(ShareCardActivity.this)){
            return;
        }
        alertHelper.showDialog(getString(R.string.str_confirmation_title), getString(R.string.str_giftcard_shared_card_confirmation, emailInput.getEditableText().toString().trim()), Boolean.TRUE, getString(R.string.str_YES), getString(R.string.str_no), new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(String actionType) {
                    promptPasscode();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Sends the trimmed email, the card uuid and the given passcode, which is empty when the card
     * needs none. The reply lands in one of four places: success, a 406 rejected passcode, another
     * HTTP error with a body, or a failure with no response body.
     */
    protected void sendShare(final String passcode, final Dialog parentDialog) {
        if(GiftCardUtils.isPasscodeBlocked(ShareCardActivity.this)){
            return;
        }
        Response.Listener listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                onShareSuccess(jsonObject);
            }

            public void onShareSuccess(String jsonObject) {
                dismissProgressDialog();
                // A successful share resets the failed passcode bookkeeping
                preferences.put(GiftCardUtils.passcodeInvalidTimeKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                preferences.put(GiftCardUtils.passcodeInvalidCountKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);

                // The success body goes through the same parser used for error bodies to pull out
                // the message shown to the user.
                String message = AppUtils.parseErrorResponse(jsonObject);
                // A null listener makes showDialog attach its default, so OK takes the user to My
                // Cards.
                showDialog(ShareCardActivity.this, getString(R.string.str_giftcard_shared_card_success_header), message, null);

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String errorMsg;
                NetworkResponse networkResponse = volleyError.networkResponse;

                if (networkResponse != null && networkResponse.data != null) {
                    // Any status other than 406 is reported as text: a JSON body is parsed down to
                    // its message, and any other body is shown as returned.
                    if (networkResponse.statusCode != 406) {
                        dismissProgressDialog();
                        if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(volleyError, ShareCardActivity.this))) {
                            errorMsg = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(volleyError, ShareCardActivity.this));
                            alertHelper.showAlert(errorMsg, getString(R.string.str_giftcard_reload_error_header));
                        } else {
                            errorMsg = ErrorMessageParser.getErrorMessage(volleyError, ShareCardActivity.this);
                            alertHelper.showAlert(errorMsg, getString(R.string.str_giftcard_reload_error_header));
                        }
                    } else {
                        // A 406 reply counts as a wrong passcode. Example: a stored count of 1
                        // becomes 2, the first-failure minute is kept if one is set, and the
                        // passcode dialog opens again unless the user is now blocked.
                        dismissProgressDialog();
                        // Invalid passcode handling here

                        passcodeAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                        ++passcodeAttempts;
                        preferences.put(GiftCardUtils.passcodeInvalidCountKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), passcodeAttempts);
                        // Remember the minute of the first failed attempt
                        int passcodeTimeLimit = preferences.getInt(GiftCardUtils.passcodeInvalidTimeKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                        if (passcodeTimeLimit == 0) {
                            // Milliseconds since the epoch divided by 60000 give whole minutes,
                            // for example 120000 ms gives 2; an int holds over two billion
                            // minutes. A stored 0 means no failure has been recorded yet.
                            int currMinutes = (int) (new Date().getTime() / 60000L);
                            preferences.put(GiftCardUtils.passcodeInvalidTimeKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), currMinutes);
                        }
                        if(!GiftCardUtils.isPasscodeBlocked(ShareCardActivity.this)){
                            promptPasscode();
                        }
                    }
                } else {
                    // No response body, such as a timeout or lost connection, so the message comes
                    // straight from ErrorMessageParser.
                    dismissProgressDialog();
                    errorMsg = ErrorMessageParser.getErrorMessage(volleyError, ShareCardActivity.this);
                    alertHelper.showAlert(errorMsg, getString(R.string.str_giftcard_reload_error_header));
                }
            }
        };


        // The progress dialog opens before the request is queued, and every listener path
        // dismisses it. The current time in milliseconds goes into the request as a string.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
            VolleyQueue.getQueue()
                    .add(new ShareCardRequest(this, giftCard.getUuid(), emailInput.getEditableText().toString().trim(), passcode, listener, errorListener, String.valueOf(System.currentTimeMillis())));
        } else {
            NoNetworkHandler.show(this);
        }
    }

    /**
     * Handles the forgot passcode link: sends a ForgotPasscodeRequest and shows the server's
     * message, or the parsed or raw error text, in an alert.
     */
    protected void verifyInvite() {

        Response.Listener listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                onInviteVerified(jsonObject);
            }

            public void onInviteVerified(String jsonObject) {
                dismissProgressDialog();
                String message = AppUtils.parseErrorResponse(jsonObject);
                // The success alert has an empty title and shows only the parsed message.
                alertHelper.showAlert(message, "");

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dismissProgressDialog();
                String errorMsg;
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(volleyError, ShareCardActivity.this))) {
                    errorMsg = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(volleyError, ShareCardActivity.this));
                    alertHelper.showAlert(errorMsg, getString(R.string.str_giftcard_reload_error_header));
                } else {
                    errorMsg = ErrorMessageParser.getErrorMessage(volleyError, ShareCardActivity.this);
                    alertHelper.showAlert(errorMsg, getString(R.string.str_giftcard_reload_error_header));
                }
            }
        };


        if (AppUtils.isNetworkAvailable(this)) {

            showProgressDialog("", getString(R.string.str_verifying_invite), false);
            VolleyQueue.getQueue()
                    .add(new ForgotPasscodeRequest(this, listener, errorListener, String.valueOf(System.currentTimeMillis())));
        } else {
            NoNetworkHandler.show(this);
        }
    }
    /**
     * When the current card does not require a passcode, the share is sent at once with an empty
     * passcode and no dialog appears.
     */
    protected void promptPasscode() {
        if(!GalberiaApplication.getInstance().getCurrentCard().isRequirePasscodeForGiftCard()){
            sendShare("", null);
            return ;
        }
        passcodeAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
        final Dialog passcodeDialog;
        passcodeDialog = new Dialog(ShareCardActivity.this);
        passcodeDialog.setContentView(R.layout.dialog_enter_passcode);
        passcodeDialog.setTitle(getString(R.string.str_passcode_title));

        final EditText passcodeInput = (EditText) passcodeDialog.findViewById(R.id.editTextPasscode);
        final TextView forgotPasscodeView = (TextView) passcodeDialog.findViewById(R.id.txt_ForgotPasscode);
        final TextView attemptsView = (TextView) passcodeDialog.findViewById(R.id.txtAttemptsNum);
        // The warning shows 3 minus the stored failures, with a plural suffix above 1: a count of
        // 1 gives 2 and "s", and a count of 2 gives 1 and no suffix.
        attemptsView.setText(getString(R.string.str_passcode_invalid_warning, 3 - passcodeAttempts, (3 - passcodeAttempts > 1 ? "s" : "")));
        forgotPasscodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyInvite();
            }
        });

        Button okButton = (Button) passcodeDialog.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GiftCardUtils.isPasscodeBlocked(ShareCardActivity.this)){
                    return ;
                }
                // An empty or all-space entry only vibrates for 300 ms and does not count as a
                // failure.
                if (passcodeInput.getEditableText().toString().trim().length() == 0) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(300);
                } else if (passcodeInput.getEditableText().toString().trim().length() >= 4) {
                    passcodeDialog.dismiss();
                    sendShare(passcodeInput.getEditableText().toString(), passcodeDialog);
                } else {

                    // One to three characters count as a failed attempt on the spot, with no
                    // request sent, and are recorded exactly as a 406 reply is.
                    passcodeAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                    ++passcodeAttempts;
                    preferences.put(GiftCardUtils.passcodeInvalidCountKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), passcodeAttempts);
                    // Remember the minute of the first failed attempt
                    int passcodeTimeLimit = preferences.getInt(GiftCardUtils.passcodeInvalidTimeKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                    if (passcodeTimeLimit == 0) {
                        int currMinutes = (int) (new Date().getTime() / 60000L);
                        preferences.put(GiftCardUtils.passcodeInvalidTimeKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), currMinutes);
                    }
                    // Once the user is blocked, the dialog stays open without updating the count
                    // or showing the toast.
                    if (!GiftCardUtils.isPasscodeBlocked(ShareCardActivity.this)) {
                        passcodeAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey+"_"+ GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                        attemptsView.setText(getString(R.string.str_passcode_invalid_warning, 3 - passcodeAttempts, (3 - passcodeAttempts > 1 ? "s" : "")));
                        Toast.makeText(ShareCardActivity.this, "Enter valid passcode.", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });

        passcodeDialog.show();

    }

    @Override
    public void showDialog(final Activity context, String title, String message, DialogInterface.OnClickListener buttonClickListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        if (buttonClickListener == null) {
            buttonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openMyCards();
                }
            };
        }
        alert.setCancelable(false);
        alert.setPositiveButton(context.getString(R.string.ok), buttonClickListener);
        alert.create().show();
    }
    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes Android finish the activities above an existing My Cards
     * screen in the task instead of stacking a new one on top.
     */
    protected void openMyCards() {
        Intent cardIntent = new Intent(getString(R.string.INTENT_MY_CARDS));
        cardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cardIntent);
    }

    /**
     * Fetches the current balance of this card at high priority and copies it into the matching
     * entry of the application-wide card list and into the local card, then redraws the balance
     * text.
     */
    private void fetchCardDetails() {
        String cardUuid = giftCard.getUuid();
        Response.Listener fetchSuccessListener = new Response.Listener<ListGiftCardDetails>() {
            @Override
            public void onResponse(ListGiftCardDetails cardDetails) {
                onCardFetched(cardDetails);
            }

            public void onCardFetched(ListGiftCardDetails cardDetails) {
                dismissProgressDialog();
                if (cardDetails != null) {
                    // Only the first list entry whose uuid matches the fetched card is updated,
                    // and the list is then stored back in the application.
                    ArrayList<ListGiftCardDetails> giftCardDetails = GiftCardApplication.getInstance()
                            .getGiftCardDetails();
                    if (giftCardDetails != null) {
                        for (ListGiftCardDetails details : giftCardDetails) {
                            if (details.getUuid().equals(cardDetails.getUuid())) {
                                details.setLastFetchedAt(cardDetails.getLastFetchedAt());
                                details.setLastFetchedAmount(cardDetails.getLastFetchedAmount());
                                break;
                            }
                        }
                        GiftCardApplication.getInstance().setGiftCardDetails(giftCardDetails);
                    }

                    // The local copy is updated even when the application holds no card list.
                    giftCard.setLastFetchedAmount(cardDetails.getLastFetchedAmount());
                    giftCard.setLastFetchedAt(cardDetails.getLastFetchedAt());
                    ((TextView) findViewById(R.id.txtCardBalance)).setText("$" + GiftCardUtils.formatAmount(giftCard.getLastFetchedAmount()));

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch only hides the progress dialog, so the balance shown stays the
                // one passed in the intent.
                dismissProgressDialog();
            }
        };

        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
            RequestQueue queue = VolleyQueue.getQueue();
            // The anonymous TypeToken subclass captures the generic type that the request needs to
            // parse the reply into ListGiftCardDetails.
            Type responseType = new TypeToken<ListGiftCardDetails>() {
            }.getType();
            GiftCardBalanceRequest balanceRequest = new GiftCardBalanceRequest(this, cardUuid,
                    responseType, fetchSuccessListener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
            queue.add(balanceRequest);
        } else {
            NoNetworkHandler.show(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result with this request code and data sends the share, using the passcode extra
        // from the returned intent.
        if(requestCode == passcodeRequestCode && data != null){
            sendShare(data.getExtras().getString("passcode"), new Dialog(this.getApplicationContext()));
        }
    }
}
