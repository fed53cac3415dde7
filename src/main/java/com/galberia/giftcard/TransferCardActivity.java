/*
 * Lets the user send part or all of a gift card's balance to another person by email. On creation
 * it shows the card passed in the launching intent and offers six amount options: four fixed
 * amounts from integer resources, a picker for any whole amount, and the full balance. Only the
 * options the balance covers are enabled, and a fresh balance is requested from the server. A
 * transfer runs validation, a yes/no confirmation, an optional passcode prompt and then a Volley
 * request, and every step reads the shared amount string. Failed passcode attempts and the minute
 * of the first failure are stored per user in preferences, and both are reset to zero after a
 * successful transfer.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.MessageFormatter;
import com.galberia.background.EmailValidator;
import com.galberia.background.PreferenceStore;
import com.galberia.models.ListGiftCardDetails;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.ForgotPasscodeRequest;
import com.galberia.request.GiftCardBalanceRequest;
import com.galberia.request.TransferCardRequest;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TransferCardActivity extends BaseActivity {
    protected DialogHelper alertHelper;
    /**
     * Card being transferred, read from the launching intent. Its last fetched amount decides
     * which options are enabled and what the full-balance option sends.
     */
    protected ListGiftCardDetails giftCard;
    /**
     * Selected amount as text, as sent to the server. It holds a resource integer for the fixed
     * options, the picked number, the balance as concatenated by selectFullBalance, or "NA" when
     * Other is tapped while it is empty. TransferClick refuses to continue on "NA".
     */
    protected String amount;
    protected EditText emailInput;
    PreferenceStore prefs;
    /**
     * Kept as a field so the picker's item listener can dismiss the dialog it belongs to.
     */
    AlertDialog amountDialog;
    /**
     * Copy of the stored failed-passcode count for the current user. It is re-read from
     * preferences before each use, because both the passcode dialog and the 406 error handler
     * increment the stored value.
     */
    protected int passcodeAttempts = 0;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private ImageView cardImage;
    /**
     * Rows for the four fixed amounts, Other and Full balance. updateAmountButtons decides which
     * rows are clickable, and highlightSelectedAmount repaints only the clickable ones.
     */
    private LinearLayout amountLayout1;
    private LinearLayout amountLayout2;
    private LinearLayout amountLayout3;
    private LinearLayout amountLayout4;
    private LinearLayout otherAmountLayout;
    private LinearLayout fullAmountLayout;
    /**
     * Labels inside each row. The Other label also shows a picked amount until
     * resetOtherAmountLabel restores it.
     */
    private TextView amountText1;
    private TextView amountText2;
    private TextView amountText3;
    private TextView amountText4;
    private TextView otherAmountText;
    private TextView fullAmountText;
    /**
     * Strips under each row whose color marks the selected option.
     */
    private View amountIndicator1;
    private View amountIndicator2;
    private View amountIndicator3;
    private View amountIndicator4;
    private View otherAmountIndicator;
    private View fullAmountIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_transfer);
        // bindViews needs the layout set above, since it looks up views. prefs is assigned only
        // after bindViews returns, so any code that bindViews runs synchronously must not use
        // prefs.
        bindViews();
        prefs = GalberiaApplication.getInstance().getPreferences();
    }


    /**
     * Binds the views, fills in the card details, wires the six option rows, applies the starting
     * selection and starts a balance refresh. Everything here reads giftCard, so the intent must
     * carry the "GiftCardDetails" extra.
     */
    protected void bindViews() {
        alertHelper = new DialogHelper(this);
        giftCard = (ListGiftCardDetails) getIntent().getSerializableExtra("GiftCardDetails");
        cardImage = findViewById(R.id.imgView);
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk. The default card back is shown when the URI is
        // empty or loading fails.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageForEmptyUri(R.drawable.card_back_default)
                .showImageOnFail(R.drawable.card_back_default)
                .cacheOnDisk(true)
                .build();
        //Set the image
        imageLoader.displayImage(giftCard.getCardBackgroundImage(), cardImage, imageOptions);
        ((TextView) findViewById(R.id.labelCardBalance)).setText(getString(R.string.str_card_balance));
        ((TextView) findViewById(R.id.txtCardNo)).setText(getString(R.string.str_gift_card_number, CardNumberFormatter.formatCardNumber(giftCard.getCardNumber(), ' ', 3)));
        ((TextView) findViewById(R.id.txtCardBalance)).setText("$" + GiftCardUtils.formatAmount(giftCard.getLastFetchedAmount()));

        emailInput = findViewById(R.id.et_Email);
        amountLayout1 = findViewById(R.id.llAmt1);
        amountLayout2 = findViewById(R.id.llAmt2);
        amountLayout3 = findViewById(R.id.llAmt3);
        amountLayout4 = findViewById(R.id.llAmt4);
        otherAmountLayout = findViewById(R.id.llAmt5);
        fullAmountLayout = findViewById(R.id.llAmt6);
        amountText1 = findViewById(R.id.txt_amt_1);
        amountText2 = findViewById(R.id.txt_amt_2);
        amountText3 = findViewById(R.id.txt_amt_3);
        amountText4 = findViewById(R.id.txt_amt_4);
        otherAmountText = findViewById(R.id.txt_amt_5);
        fullAmountText = findViewById(R.id.txt_amt_6);
        amountIndicator1 = findViewById(R.id.view1);
        amountIndicator2 = findViewById(R.id.view2);
        amountIndicator3 = findViewById(R.id.view3);
        amountIndicator4 = findViewById(R.id.view4);
        otherAmountIndicator = findViewById(R.id.view5);
        fullAmountIndicator = findViewById(R.id.view6);

        // Default value until the selection made further down replaces it.
        amount = "" + getResources().getInteger(R.integer.transfer_amount_first);

        // setOnClickListener makes a view clickable, so all listeners are attached before
        // updateAmountButtons runs. That method then turns off the rows the balance cannot cover,
        // and a non-clickable row does not fire its listener.
        amountLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAmount1();
            }
        });
        amountLayout2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAmount2();
            }
        });
        amountLayout3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAmount3();
            }
        });
        amountLayout4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectAmount4();
            }
        });
        otherAmountLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectOtherAmount();
            }
        });
        fullAmountLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectFullBalance();
            }
        });
        // A zero balance shows a non-cancelable error whose OK button finishes the screen. Setup
        // still continues underneath that dialog.
        if (giftCard.getLastFetchedAmount() == 0) {
            showInsufficientBalanceError();
        }
        amountIndicator1.setBackgroundColor(getResources().getColor(R.color.color_unselected_transfer));
        // Clickable flags must be set before any select method runs, because
        // highlightSelectedAmount reads them to decide which rows to repaint.
        updateAmountButtons();
        // A balance below the first fixed amount leaves no fixed row enabled, so Full balance
        // becomes the starting choice.
        if(giftCard.getLastFetchedAmount() < getResources().getInteger(R.integer.transfer_amount_first))
            selectFullBalance();
        else
            selectAmount1();
        // Updates the shown balance and the cached card list, then re-runs the starting selection
        // against the new balance.
        refreshCardBalance();
    }

    /**
     * Each fixed-amount selector does four things: it clears any picked Other amount from the
     * label, refreshes which rows are enabled, highlights its own row and stores its resource
     * amount. The next three selectors differ only in row and resource.
     */
    private void selectAmount1(){
        resetOtherAmountLabel();
        updateAmountButtons();
        highlightSelectedAmount(amountText1, amountIndicator1);
        amount = "" + getResources().getInteger(R.integer.transfer_amount_first);
    }

    private void selectAmount2(){
        resetOtherAmountLabel();
        updateAmountButtons();
        highlightSelectedAmount(amountText2, amountIndicator2);
        amount = "" + getResources().getInteger(R.integer.transfer_amount_second);
    }
    private void selectAmount3(){
        resetOtherAmountLabel();
        updateAmountButtons();
        highlightSelectedAmount(amountText3, amountIndicator3);
        amount = "" + getResources().getInteger(R.integer.transfer_amount_third);
    }
    private void selectAmount4(){
        resetOtherAmountLabel();
        updateAmountButtons();
        highlightSelectedAmount(amountText4, amountIndicator4);
        amount = "" + getResources().getInteger(R.integer.transfer_amount_fourth);
    }
    /**
     * Highlights Other and opens the picker. The picker is a dialog, so the check below runs
     * before the user picks, and the picker's listener changes amount later. If the dialog is
     * closed without a pick, amount keeps whatever it held before.
     */
    private void selectOtherAmount(){
        updateAmountButtons();
        highlightSelectedAmount(otherAmountText, otherAmountIndicator);
        showAmountPicker();
        // Only an empty amount is turned into the "NA" marker that TransferClick rejects.
        if(amount.equals("")){
            amount = "NA";
        }
    }
    /**
     * Stores the balance exactly as string concatenation renders it. confirmTransfer and
     * transferCard build the same expression to detect a full-balance transfer, so the three must
     * stay in step.
     */
    protected void selectFullBalance(){
        resetOtherAmountLabel();
        updateAmountButtons();
        highlightSelectedAmount(fullAmountText, fullAmountIndicator);
        amount = "" + giftCard.getLastFetchedAmount();
    }

    /**
     * Builds a single-choice list of every whole amount from 1 up to the balance, and preselects
     * the current amount when it matches an entry.
     */
    private void showAmountPicker(){
        List<String> amountList = new ArrayList<>();
        int amountValue = 1;
        int i = -1;
        // Example: a balance of 25 with amount "20" gives items "1" to "25" and i = 19, the index
        // of "20". A balance below 1 gives an empty list. i stays at -1, meaning no item is
        // preselected, when amount matches no entry.
        while(amountValue <= giftCard.getLastFetchedAmount()) {
            // Both branches add the same item. Only a non-empty amount is checked for
            // preselection.
            if (TextUtils.isEmpty(amount)) {
                amountList.add("" + amountValue);
            } else {
                if(amount.equals(String.valueOf(amountValue))){
                    i = amountValue - 1;
                }
                amountList.add("" + amountValue);
            }
            amountValue++;
        }
        final CharSequence[] items = amountList.toArray(new CharSequence[amountList.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(TransferCardActivity.this);
        builder.setTitle("Select The Amount");
        builder.setSingleChoiceItems(items, i, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The dialog is dismissed first, then the branches below set the row and the
                // amount for the picked item.
                amountDialog.dismiss();
                // With a balance of exactly 40, picking 40 selects the full balance. Other picks
                // are handled below.
                if(giftCard.getLastFetchedAmount() == 40 && items[item].toString().equals("40")){
                    if(items[item].toString().equals("40")){
                        selectFullBalance();
                    }
                }
                else if(giftCard.getLastFetchedAmount() == Integer.parseInt(items[item].toString())){
                    selectFullBalance();
                }
                else if(items[item].toString().equals("10")){
                    selectAmount1();
                }
                else if(items[item].toString().equals("20")){
                    selectAmount2();
                }
                else if(items[item].toString().equals("30")){
                    selectAmount3();
                }
                else if(items[item].toString().equals("40")){
                    selectAmount4();
                }
                else{
                    // Any other pick stays on Other. Example: with a balance of 55, picking "15"
                    // shows "$15" on the Other label and stores amount "15".
                    otherAmountText.setText("$" + String.valueOf(items[item]));
                    amount = "" + String.valueOf(items[item]);
                }
            }
        });
        amountDialog = builder.create();
        amountDialog.show();
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way out, and OK closes the screen.
     */
    private void showInsufficientBalanceError() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(TransferCardActivity.this);
        alertDialog.setTitle("Error");
        alertDialog.setMessage("You don't have sufficient balance to transfer.");
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Checks the form in a fixed order: empty email, malformed email, the user's own address
     * (trimmed), then the "NA" amount. The first failure shows an alert and stops; if all checks
     * pass, the confirmation dialog opens.
     */
    public void TransferClick(View currentView) {
        AppUtils.hideKeyboard(currentView.getContext(), currentView);
        // The empty check uses the untrimmed text, so input made only of spaces passes this check
        // and reaches the format check.
        if (emailInput.getEditableText().toString().length() == 0) {
            alertHelper.showAlert(getResources().getString(R.string.warning_email_empty_gift_card), getString(R.string.str_giftcard_reload_error_header));
        } else if (!EmailValidator.isValidEmail(emailInput.getEditableText().toString())) {
            alertHelper.showAlert(getString(R.string.str_giftcard_error_email), getString(R.string.str_giftcard_reload_error_header));
        } else if (GiftCardUtils.isCurrentUserEmail(emailInput.getEditableText().toString().trim())) {
            alertHelper.showAlert(getString(R.string.str_giftcard_own_email_error), getString(R.string.str_giftcard_reload_error_header));
        } else if (amount.equalsIgnoreCase("NA")) {
            alertHelper.showAlert(getString(R.string.str_amount_blank_error), getString(R.string.str_giftcard_reload_error_header));
        } else {
            confirmTransfer();
        }
    }


    private void confirmTransfer() {
        // Stops before showing any dialog when GiftCardUtils.isPasscodeBlocked returns true.
        if (GiftCardUtils.isPasscodeBlocked(this)) {
            return;
        }
        String confirmText;
        // Uses the same string comparison as the request's full-transfer flag, so the wording
        // (with or without the amount) matches what will be sent.
        if(amount.equals("" + giftCard.getLastFetchedAmount())) {
            confirmText = getString(R.string.str_giftcard_transfer_card_full, emailInput.getEditableText().toString().trim());
        }
        else {
            confirmText = getString(R.string.str_giftcard_transfer_card_body, amount, emailInput.getEditableText().toString().trim());
        }
        alertHelper.showDialog(getString(R.string.str_confirmation_title), confirmText, true, "Yes", "No",
                new DialogHelper.DialogCallback() {
                    @Override
                    public void onConfirm(String selections) {
                        verifyPasscodeAndTransfer();
                    }

                    // Choosing No only closes the dialog, because nothing has been changed or sent
                    // yet.
                    @Override
                    public void onCancel() {

                    }
                });


    }

    /**
     * Sends the transfer directly, or first asks for a passcode when the current card requires
     * one. This method is also re-entered after the server rejects a passcode, to show a fresh
     * prompt.
     */
    protected void verifyPasscodeAndTransfer() {
        boolean requirePasscode = GalberiaApplication.getInstance().getCurrentCard().isRequirePasscodeForGiftCard();
        // When no passcode is required, the prompt is skipped and an empty passcode is sent.
        if (!requirePasscode) {
            transferCard("", null);
            return;
        }
        // Stored under the failure-count key joined with "_" and the user id, the same key every
        // counter update in this screen uses.
        passcodeAttempts = prefs.getInt(GiftCardUtils.passcodeInvalidCountKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_enter_passcode);
        dialog.setTitle(getString(R.string.str_passcode_title));
        final EditText passcodeInput = (EditText) dialog.findViewById(R.id.editTextPasscode);
        TextView forgotPasscode = (TextView) dialog.findViewById(R.id.txt_ForgotPasscode);
        final TextView attemptsText = (TextView) dialog.findViewById(R.id.txtAttemptsNum);
        // Shows the attempts left out of three, with a plural suffix. Example: a stored count of 1
        // shows 2 with "s"; a count of 2 shows 1 with an empty suffix.
        attemptsText.setText(getString(R.string.str_passcode_invalid_warning, 3 - passcodeAttempts, (3 - passcodeAttempts) > 1 ? "s" : ""));
        forgotPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasscode();
            }
        });
        Button buttonOk = (Button) dialog.findViewById(R.id.btnOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The block check runs again on every tap, because failures counted elsewhere can
                // block the user while this dialog is open.
                if (GiftCardUtils.isPasscodeBlocked(TransferCardActivity.this)) {
                    return;
                }
                // Empty input only vibrates for 300 ms and does not count as an attempt.
                if (passcodeInput.getEditableText().toString().trim().length() == 0) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(300);
                } else if (passcodeInput.getEditableText().toString().trim().length() >= 4) {
                    dialog.dismiss();
                    transferCard(passcodeInput.getEditableText().toString(), dialog);
                } else {
                    // Shorter input counts as a failed attempt on the device. The count is
                    // re-read, incremented and stored, and the first-failure minute is written
                    // only when none is stored yet (value 0).
                    passcodeAttempts = prefs.getInt(GiftCardUtils.passcodeInvalidCountKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                    passcodeAttempts++;
                    prefs.put(GiftCardUtils.passcodeInvalidCountKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), passcodeAttempts);
                    if (prefs.getInt(GiftCardUtils.passcodeInvalidTimeKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0) == 0) {
                        // Minutes since the epoch, which are in the tens of millions and so fit
                        // easily in an int.
                        int minsStamp = (int) (new Date().getTime() / 60000);
                        prefs.put(GiftCardUtils.passcodeInvalidTimeKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), minsStamp);
                    }
                    // While the user is not blocked, the remaining count is redrawn and a toast is
                    // shown, and the dialog stays open for another try.
                    if (!GiftCardUtils.isPasscodeBlocked(TransferCardActivity.this)) {
                        passcodeAttempts = prefs.getInt(GiftCardUtils.passcodeInvalidCountKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                        attemptsText.setText(getString(R.string.str_passcode_invalid_warning, 3 - passcodeAttempts, (3 - passcodeAttempts) > 1 ? "s" : ""));
                        Toast.makeText(TransferCardActivity.this, "Enter valid passcode.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the transfer request and handles all three outcomes: success, a rejected passcode
     * (406) and other errors. The passcode is an empty string when the card needs none.
     */
    protected void transferCard(String passcode, final Dialog passcodeDialog) {
        if (GiftCardUtils.isPasscodeBlocked(this)) {
            return;
        }
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonResponse = (String) response;
                dismissProgressDialog();
                // Success clears both the failure time and the failure count, so the next prompt
                // starts again at 3 remaining.
                prefs.put(GiftCardUtils.passcodeInvalidTimeKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                prefs.put(GiftCardUtils.passcodeInvalidCountKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                // The success body is read with the same parser used for error bodies to get the
                // message text.
                String msg = AppUtils.parseErrorResponse(jsonResponse);
                // Passing a null listener makes the OK button of showDialog open the card list.
                showDialog(TransferCardActivity.this, "Transferred", msg, null);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // Errors without a response body show the parsed error message.
                if (response != null && response.data != null) {
                    // 406: wrong passcode, count the failed attempt and ask again
                    if (response.statusCode == 406) {
                        // Counts the failure the same way the passcode dialog does, through the
                        // same per-user keys, so the local and server checks add up to one shared
                        // total.
                        dismissProgressDialog();
                        passcodeAttempts = prefs.getInt(GiftCardUtils.passcodeInvalidCountKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
                        passcodeAttempts++;
                        prefs.put(GiftCardUtils.passcodeInvalidCountKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), passcodeAttempts);
                        if (prefs.getInt(GiftCardUtils.passcodeInvalidTimeKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0) == 0) {
                            int minsStamp = (int) (new Date().getTime() / 60000);
                            prefs.put(GiftCardUtils.passcodeInvalidTimeKey + "_" + GalberiaApplication.getInstance().getCurrentUser().getUserId(), minsStamp);
                        }
                        if (!GiftCardUtils.isPasscodeBlocked(TransferCardActivity.this)) {
                            // Opens a new passcode dialog. verifyPasscodeAndTransfer re-reads the
                            // count, so that dialog shows the updated number of attempts left.
                            verifyPasscodeAndTransfer();
                        }
                    } else {
                        dismissProgressDialog();
                        String errMessage = "";
                        // The error text is parsed for a message only when it is valid JSON;
                        // otherwise it is shown unchanged.
                        if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this))) {
                            errMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this));
                            alertHelper.showAlert(errMessage, getString(R.string.str_giftcard_reload_error_header));
                        } else {
                            errMessage = ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this);
                            alertHelper.showAlert(errMessage, getString(R.string.str_giftcard_reload_error_header));
                        }
                    }

                } else {
                    dismissProgressDialog();
                    alertHelper.showAlert(ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this), getString(R.string.str_giftcard_reload_error_header));
                }

            }
        };
        // With no network, no request is made and no progress dialog appears.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
            // The fifth argument marks a full-balance transfer by comparing amount with the
            // balance formatted as selectFullBalance does. The last argument is the current time
            // in milliseconds as text.
            TransferCardRequest request = new TransferCardRequest(giftCard.getUuid(), emailInput.getEditableText().toString().trim(), amount, passcode,
                    amount.equals("" + giftCard.getLastFetchedAmount()) , listener,
                    errorListener, String.valueOf(System.currentTimeMillis()));
            VolleyQueue.getQueue().add(request);
        } else {
            NoNetworkHandler.show(this);
        }

    }

    @Override
    public void showDialog(final Activity activity, String title, String msg, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(msg);
        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openMyCards();
                }
            };
        }
        builder.setCancelable(false);
        builder.setPositiveButton(activity.getString(R.string.ok), onClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void openMyCards() {
        // The action string comes from a resource. FLAG_ACTIVITY_CLEAR_TOP closes the activities
        // above an existing instance of the target in this task, this screen included when the
        // target is below it.
        Intent cardsIntent = new Intent(getString(R.string.INTENT_MY_CARDS));
        cardsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(cardsIntent);
    }

    /**
     * Called from the passcode dialog's link. It sends a forgot-passcode request and shows the
     * server's message on either outcome; success uses an empty title.
     */
    protected void forgotPasscode() {
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String jsonResponse = (String) response;
                dismissProgressDialog();
                String msg = AppUtils.parseErrorResponse(jsonResponse);
                alertHelper.showAlert(msg, "");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String errMessage = "";
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this))) {
                    errMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this));
                    alertHelper.showMessage(errMessage);
                } else {
                    errMessage = ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this);
                    alertHelper.showMessage(errMessage);
                }
            }
        };

        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog("", getString(R.string.str_verifying_invite), false);
            ForgotPasscodeRequest request = new ForgotPasscodeRequest(this,
                    listener,
                    errorListener, String.valueOf(System.currentTimeMillis()));
            VolleyQueue.getQueue().add(request);
        } else {
            NoNetworkHandler.show(this);
        }
    }

    /**
     * Fetches the card's current balance by uuid and writes it into both the application-wide card
     * list and the local card, then re-applies the starting selection.
     */
    private void refreshCardBalance() {
        final String uuid = giftCard.getUuid();
        Response.Listener listener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                ListGiftCardDetails json = (ListGiftCardDetails) response;
                dismissProgressDialog();
                // A null parsed body changes nothing beyond closing the progress dialog.
                if (json != null) {
                    ArrayList<ListGiftCardDetails> cards = GiftCardApplication.getInstance().getGiftCardDetails();
                    if (cards != null) {
                        // Only the first entry with a matching uuid is updated, and the whole list
                        // is then stored back on the application object.
                        Iterator<ListGiftCardDetails> itr = cards.iterator();
                        while (itr.hasNext()) {
                            ListGiftCardDetails item = itr.next();
                            if (item.getUuid().equals(json.getUuid())) {
                                item.setLastFetchedAt(json.getLastFetchedAt());
                                item.setLastFetchedAmount(json.getLastFetchedAmount());
                                break;
                            }
                        }
                        GiftCardApplication.getInstance().setGiftCardDetails(cards);
                    }
                    // The local card is updated separately, since it was read from the intent
                    // rather than taken from that list.
                    giftCard.setLastFetchedAmount(json.getLastFetchedAmount());
                    giftCard.setLastFetchedAt(json.getLastFetchedAt());
                    ((TextView) findViewById(R.id.txtCardBalance)).setText("$" + GiftCardUtils.formatAmount(giftCard.getLastFetchedAmount()));
                    // Re-applies the default selection, which replaces any choice the user made
                    // before the response arrived.
                    if(giftCard.getLastFetchedAmount() < getResources().getInteger(R.integer.transfer_amount_first))
                        selectFullBalance();
                    else
                        selectAmount1();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String errMessage = "";
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this))) {
                    errMessage = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this));
                    alertHelper.showMessage(errMessage);
                } else {
                    errMessage = ErrorMessageParser.getErrorMessage(error, TransferCardActivity.this);
                    alertHelper.showMessage(errMessage);
                }
            }
        };
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);
            // Gives the request the full generic type to parse the response body into.
            Type item = new com.google.gson.reflect.TypeToken<ListGiftCardDetails>() {
            }.getType();
            GiftCardBalanceRequest request = new GiftCardBalanceRequest(this, uuid, item,
                    listener, errorListener, Request.Priority.HIGH,
                    String.valueOf(System.currentTimeMillis()));
            VolleyQueue.getQueue().add(request);
        } else {
            NoNetworkHandler.show(this);
        }

    }

    /**
     * Resets the clickable rows to the unselected look, then marks the given label and strip as
     * selected.
     */
    private void highlightSelectedAmount(TextView selectedAmount, View viewToSelect) {
        // Disabled rows are skipped so they keep the disabled text color that updateAmountButtons
        // gave them.
        if(amountLayout1.isClickable()) {
            amountText1.setBackgroundColor(getResources().getColor(R.color.color_unselected_bg));
            amountText1.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountIndicator1.setBackgroundColor(getResources().getColor(R.color.color_unselected_transfer));
        }
        if(amountLayout2.isClickable()) {
            amountText2.setBackgroundColor(getResources().getColor(R.color.color_unselected_bg));
            amountText2.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountIndicator2.setBackgroundColor(getResources().getColor(R.color.color_unselected_transfer));
        }
        if(amountLayout3.isClickable()) {
            amountText3.setBackgroundColor(getResources().getColor(R.color.color_unselected_bg));
            amountText3.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountIndicator3.setBackgroundColor(getResources().getColor(R.color.color_unselected_transfer));
        }
        if(amountLayout4.isClickable()) {
            amountText4.setBackgroundColor(getResources().getColor(R.color.color_unselected_bg));
            amountText4.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountIndicator4.setBackgroundColor(getResources().getColor(R.color.color_unselected_transfer));
        }
        if(otherAmountLayout.isClickable()) {
            otherAmountText.setBackgroundColor(getResources().getColor(R.color.color_unselected_bg));
            otherAmountText.setTextColor(getResources().getColor(R.color.color_unselected_text));
            otherAmountIndicator.setBackgroundColor(getResources().getColor(R.color.color_unselected_transfer));
        }
        if (fullAmountLayout.isClickable()){
            fullAmountText.setBackgroundColor(getResources().getColor(R.color.color_unselected_bg));
            fullAmountText.setTextColor(getResources().getColor(R.color.color_unselected_text));
            fullAmountIndicator.setBackgroundColor(getResources().getColor(R.color.color_unselected_transfer));
        }

        selectedAmount.setBackgroundColor(getResources().getColor(R.color.color_selected_bg));
        selectedAmount.setTextColor(getResources().getColor(R.color.color_selected_text));
        viewToSelect.setBackgroundColor(getResources().getColor(R.color.color_selected_transfer));
    }

    private void updateAmountButtons(){
        // The balance is held as a float for comparison with the integer resource thresholds. This
        // step always enables Other and Full balance and starts the four fixed rows disabled.
        final float balanceHere = giftCard.getLastFetchedAmount();
        amountLayout1.setClickable(false);
        amountText1.setTextColor(getResources().getColor(R.color.disable_txt_color));
        amountLayout2.setClickable(false);
        amountText2.setTextColor(getResources().getColor(R.color.disable_txt_color));
        amountLayout3.setClickable(false);
        amountText3.setTextColor(getResources().getColor(R.color.disable_txt_color));
        amountLayout4.setClickable(false);
        amountText4.setTextColor(getResources().getColor(R.color.disable_txt_color));
        otherAmountLayout.setClickable(true);
        otherAmountText.setTextColor(getResources().getColor(R.color.color_unselected_text));
        fullAmountLayout.setClickable(true);
        fullAmountText.setTextColor(getResources().getColor(R.color.color_unselected_text));

        // Each tier enables the fixed rows whose amount the balance reaches. Example: if the four
        // resource amounts were 10, 20, 30 and 40, a balance of 25 is at least 20 but below 30, so
        // rows 1 and 2 are enabled.
        if(balanceHere < getResources().getInteger(R.integer.transfer_amount_first)){
            amountLayout1.setClickable(false);
            amountText1.setTextColor(getResources().getColor(R.color.disable_txt_color));
            amountLayout2.setClickable(false);
            amountText2.setTextColor(getResources().getColor(R.color.disable_txt_color));
            amountLayout3.setClickable(false);
            amountText3.setTextColor(getResources().getColor(R.color.disable_txt_color));
            amountLayout4.setClickable(false);
            amountText4.setTextColor(getResources().getColor(R.color.disable_txt_color));
        }
        else if(balanceHere < getResources().getInteger(R.integer.transfer_amount_second)){
            amountLayout1.setClickable(true);
            amountText1.setTextColor(getResources().getColor(R.color.color_unselected_text));
        }
        else if(balanceHere < getResources().getInteger(R.integer.transfer_amount_third)){
            amountLayout1.setClickable(true);
            amountText1.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountLayout2.setClickable(true);
            amountText2.setTextColor(getResources().getColor(R.color.color_unselected_text));
        }
        else if (balanceHere < getResources().getInteger(R.integer.transfer_amount_fourth)){
            amountLayout1.setClickable(true);
            amountText1.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountLayout2.setClickable(true);
            amountText2.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountLayout3.setClickable(true);
            amountText3.setTextColor(getResources().getColor(R.color.color_unselected_text));

        }
        else if(balanceHere >= getResources().getInteger(R.integer.transfer_amount_fourth)){
            amountLayout1.setClickable(true);
            amountText1.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountLayout2.setClickable(true);
            amountText2.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountLayout3.setClickable(true);
            amountText3.setTextColor(getResources().getColor(R.color.color_unselected_text));
            amountLayout4.setClickable(true);
            amountText4.setTextColor(getResources().getColor(R.color.color_unselected_text));
        }
    }

    /**
     * Puts back the default Other label that a picked amount replaced.
     */
    private void resetOtherAmountLabel() {
        otherAmountText.setText(getString(R.string.str_other_amount));
    }

}
