/*
 * Collects payment card details for one of three flows named by the "From" extra (reloading an
 * existing card, buying a virtual card, or gifting one to an email) and submits them. The buy
 * button hides the keyboard, checks the network, then validates holder name, card number, expiry,
 * CVV and amount in that order, reporting only the first failure, and asks for confirmation when
 * all pass. Confirming calls buyCard, which first exchanges the raw card data for a payment token;
 * only when a non-empty token arrives does submitPurchase dispatch to reloadCard,
 * purchaseVirtualCard or sendGiftCard, which send that token with the amount and card details.
 * Success dialogs go through the overridden showDialog, whose OK opens My Cards, and the card
 * scanner can prefill number, expiry and CVV.
 */
package com.galberia.giftcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.galberia.BaseActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.DialogHelper;
import com.galberia.background.MessageFormatter;
import com.galberia.library.CreditCardForm;
import com.galberia.models.HeartlandToken;
import com.galberia.models.ListGiftCardDetails;
import com.galberia.models.PurchaseGiftCardDetails;
import com.galberia.models.ReloadCardDetails;
import com.galberia.permissions.PermissionUtils;
import com.galberia.request.ErrorMessageParser;
import com.galberia.request.GiftCardCreateRequest;
import com.galberia.request.PaymentJsonRequest;
import com.galberia.utils.ApiResponse;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.validation.CardValidator;
import com.galberia.fields.CardNumberField;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardActivity extends BaseActivity {

    protected EditText expDateField;
    protected EditText cvvField;
    protected EditText amountField;
    protected CreditCardForm cardForm;
    protected EditText cardHolderField;
    /**
     * Request code that onActivityResult matches to recognise results coming back from the card
     * scanner.
     */
    protected int scanRequestCode = 101;
    protected Button scanButton;
    /**
     * Payment token written by buyCard's response listener and read by the three submit methods,
     * which run only after it has been set.
     */
    protected String token;
    /**
     * Set once a virtual card purchase succeeds and passed to My Cards as the "fromAddCard" extra.
     */
    protected boolean cardAdded = false;
    private DialogHelper dialogs;
    /**
     * Flow name from the "From" intent extra; it picks the button label, the confirmation text and
     * which request submitPurchase sends.
     */
    private String source = "";
    /**
     * Lets the token response be handled at most once: it starts true, is set false on the first
     * response, and nothing shown here sets it back.
     */
    private boolean tokenPending = true;

    /**
     * Initial setup for the activity. Loads the views and applies form formatting.
     * @param savedInstanceState saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        dialogs = new DialogHelper(this);
        // Read before initViews, which uses it to label the buy button.
        source = getIntent().getStringExtra("From");
        initViews();
    }

    protected void initViews() {
        scanButton = (Button) findViewById(R.id.btn_scan_card);
        cardForm = (CreditCardForm) findViewById(R.id.et_CardNo);
        cardForm.requestFocus();
        cardHolderField = (EditText) findViewById(R.id.et_CardHolderName);
        // Prefills the holder name as first name, a space, then last name of the current user, so
        // the name check passes unless the user clears the field.
        cardHolderField.setText(GalberiaApplication.getInstance().getCurrentUser().getFirstName() + " " + GalberiaApplication.getInstance().getCurrentUser().getLastName());
        expDateField = (EditText) findViewById(R.id.et_ExpDate);
        cvvField = (EditText) findViewById(R.id.et_CVV);
        amountField = (EditText) findViewById(R.id.et_Amount);
        // isExpiryValid and buyCard later split this field on "/" into a month and a two-digit
        // year.
        expDateField.addTextChangedListener(new ExpiryDateWatcher(expDateField));

        // Only the button label changes here; any other or missing source keeps the label from the
        // layout.
        if (!TextUtils.isEmpty(source) && source.equals("ReloadCard")) {
            ((Button) findViewById(R.id.btn_Buy)).setText(getString(R.string.str_Reload_Card));

        } else if (!TextUtils.isEmpty(source) && source.equals("AddCard")) {
            ((Button) findViewById(R.id.btn_Buy)).setText(getString(R.string.str_buy));

        } else if (!TextUtils.isEmpty(source) && source.equals("GiftACard")) {
            ((Button) findViewById(R.id.btn_Buy)).setText(getString(R.string.str_gift_now));

        }

        findViewById(R.id.btn_Buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CreditCardActivity.this);
                AppUtils.hideKeyboard(CreditCardActivity.this, cardForm);
                // The network is checked before any validation, so no form error appears while
                // offline.
                if (!AppUtils.isNetworkAvailable(CreditCardActivity.this)) {
                    NoNetworkHandler.show(CreditCardActivity.this);
                } else {
                    // The checks are nested in the order holder, number, expiry, CVV, amount; each
                    // else branch reports only the first one that fails.
                    if (isCardHolderValid()) {
                        if (isCardNumberValid()) {
                            if (isExpiryValid()) {
                                if (isCvvValid()) {
                                    // amount stays 0.0 when the field is empty, but the empty case
                                    // is caught below and reported as an invalid amount before any
                                    // comparison.
                                    Double amount = 0.0;
                                    String amountStr = getAmount();
                                    if (!TextUtils.isEmpty(amountStr)) {
                                        amount = Double.parseDouble(amountStr);
                                    }
                                    if (TextUtils.isEmpty(amountStr)) {
                                        dialogs.showAlert(getString(R.string.str_invalid_amount), getString(R.string.str_Error));

                                    } else {
                                        // The amount must reach the current card's minimum
                                        // transaction amount; with a minimum of 10, "5" leads to
                                        // the minimum-amount alert and "25" to the confirmation
                                        // dialog.
                                        if (amountStr.length() > 0 && amount >= GalberiaApplication.getInstance().getCurrentCard().getGiftCardMinimumTransactionAmount()) {
                                            String message;
                                            // Reload uses its own confirmation text; the add and
                                            // gift flows share the other one.
                                            if (source.equals("ReloadCard")) {
                                                message = getString(R.string.str_giftcard_confirmation_cc_reload, amountStr);
                                            } else {
                                                message = getString(R.string.str_giftcard_confirmation_cc, amountStr);
                                            }
                                            alertBuilder.setTitle(getString(R.string.str_confirmation_title));
                                            alertBuilder.setMessage(message);
                                            alertBuilder.setPositiveButton(R.string.str_YES, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Nothing is sent until the user confirms; buyCard
                                                    // then starts the token request.
                                                    buyCard();
                                                }
                                            });
                                            alertBuilder.setNegativeButton(R.string.str_no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                            alertBuilder.create().show();
                                        } else {
                                            dialogs.showAlert(getString(R.string.str_giftcard_minimum_transaction, "" + GalberiaApplication.getInstance().getCurrentCard().getGiftCardMinimumTransactionAmount()), getString(R.string.str_giftcard_minimum_transaction_header));
                                        }
                                    }
                                } else {
                                    dialogs.showAlert(getString(R.string.str_Invalid_CVV), getString(R.string.str_Error));
                                }
                            } else {
                                dialogs.showAlert(getString(R.string.str_Invalid_Exp_Date), getString(R.string.str_Error));
                            }
                        } else {
                            dialogs.showAlert(getString(R.string.str_Invalid_Card_Number), getString(R.string.str_Error));
                        }
                    } else {
                        dialogs.showAlert(getString(R.string.str_Invalid_Card_Holder_Name), getString(R.string.str_Error));
                    }
                }

            }
        });
    }

    /**
     * Returns the field text with every "$" removed and outer whitespace trimmed, or "" when
     * empty; for example "$ 25.00 " becomes "25.00". It reads the field at each call, including
     * inside later response callbacks.
     */
    private String getAmount() {
        String amountStr = "";
        try {
            if (!TextUtils.isEmpty(amountField.getText())) {
                amountStr = amountField.getText().toString().replace("$", "").trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return amountStr;
    }

    /**
     * OnClick method for the scanButton. After obtaining permission from the user, it will launch
     * the card scanner.
     * @param v view
     */
    public void onScanPress(View v) {
        // Only checks whether camera permission is already granted; nothing is requested, and
        // without it the onCameraDenied hook runs, which is empty here but can be overridden.
        if (PermissionUtils.hasPermission(this, "android.permission.CAMERA")) {
            launchCardScanner();
        } else {
            onCameraDenied();
        }
    }

    /**
     * If user denies camera access then no action is required.
     */
    protected void onCameraDenied() {
    }

    /**
     * Initialise the card scanner view.
     * Creates an intent with the required payment card parameters.
     */
    protected void launchCardScanner() {
        // The scanner is told to require expiry and CVV, to skip postal code and holder name, and
        // to keep manual entry available.
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, false);
        // The result returns through onActivityResult tagged with scanRequestCode.
        this.startActivityForResult(scanIntent, scanRequestCode);
    }

    /**
     * Process the value from the card scanner and fill in the relevant fields.
     * @param intent intent data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // Results for other request codes and results with no data are ignored.
        if (requestCode == scanRequestCode && intent != null) {
            if (intent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = intent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                String infoString;
                infoString = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";
                // The number field sits inside the card form's entry view, so it is found through
                // R.id.cc_entry and then R.id.cc_card.
                CardNumberField cardNumField = (CardNumberField) cardForm.findViewById(R.id.cc_entry).findViewById(R.id.cc_card);
                cardNumField.setText(scanResult.cardNumber);
                if (scanResult.isExpiryValid()) {
                    infoString += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";
                    String yearStr = String.valueOf(scanResult.expiryYear);
                    // Keeps the last two digits of the year; month 7 and year 2027 set "7/27",
                    // with the month not zero-padded.
                    String year = yearStr.substring(yearStr.length() - 2, yearStr.length());
                    expDateField.setText(scanResult.expiryMonth + "/" + year);
                }
                // The CVV field is filled only when the scanner returned a CVV.
                if (scanResult.cvv != null) {
                    int cvvLength = scanResult.cvv.length();
                    cvvField.setText(scanResult.cvv);
                }
            }

        }
    }

    /**
     * Called after a token arrives; an empty amount shows a prompt, otherwise source selects the
     * request, and an unrecognised source sends nothing.
     */
    protected void submitPurchase() {

        if (getAmount().length() == 0) {

            showMessage(getString(R.string.str_Enter_Amount), "Gift Card");
        } else {
            if (source.equals("ReloadCard")) {

                reloadCard();


            } else if (source.equals("AddCard")) {

                purchaseVirtualCard();

            } else if (source.equals("GiftACard")) {
                sendGiftCard();
            }
        }
    }

    /**
     * Helper method to validate the CVV.
     *
     * @return cvv valid
     */
    private boolean isCvvValid() {
        // Accepts any entry of 3 or 4 characters; the characters themselves are not checked.
        boolean isValid = true;
        int len = cvvField.getEditableText().toString().length();
        if (len == 3 || len == 4)
            isValid = true;
        else
            isValid = false;

        return isValid;
    }

    /**
     * Helper method to validate the expiry date.
     *
     * @return expiry date valid
     */
    private boolean isExpiryValid() {
        // Splits the entry on "/", requires a month of at most 12 and a two-digit year read as
        // 20YY that is neither past nor more than 20 years ahead, and rejects earlier months of
        // the current year. In March 2025, "02/25" fails because 2 < 3, "03/25" passes, "12/46"
        // fails at 21 years ahead, and "05" fails for lacking a year.
        boolean isValid = false;
        if (expDateField.getEditableText().toString().length() > 0) {
            String[] expArr = expDateField.getEditableText().toString().split("\\/");
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int enteredMonth;

            try {
                enteredMonth = Integer.parseInt(expArr[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            if (enteredMonth > 12)
                return false;
            else
                isValid = true;

            if (expArr.length > 1) {
                int enteredYear;
                try {
                    // A two-digit year is offset into this century; "27" becomes 2027.
                    enteredYear = Integer.parseInt(expArr[1]) + 2000;

                    // Calendar months are zero-based, the entered month is not
                    if (enteredYear == year && Integer.parseInt(expArr[0]) < month + 1) {
                        return false;
                    } else
                        isValid = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

                // Reached only after the same-year month check, so what remains is the year range.
                if (enteredYear < year)
                    return false;
                else if (enteredYear - year <= 20)
                    isValid = true;
                else
                    isValid = false;
            } else
                isValid = false;
        } else
            isValid = false;


        return isValid;
    }

    /**
     * Helper method to validate the card number.
     *
     * @return card number valid
     */
    private boolean isCardNumberValid() {
        boolean isValid = false;
        // The form's card number text is judged entirely by CardValidator.
        String cardNumber = cardForm.getCreditCard().getCardNumber().toString();
        isValid = CardValidator.isValid(cardNumber);

        return isValid;
    }

    /**
     * Helper method to validate the card holder name entered.
     *
     * @return card holder valid
     */
    private boolean isCardHolderValid() {
        boolean isValid = false;
        // Any non-empty text passes, including spaces only.
        String cardHolderName = cardHolderField.getText().toString();
        if (!cardHolderName.isEmpty())
            isValid = true;


        return isValid;
    }

    /**
     * Helper method to display the message to user.
     *
     * @param message message
     */
    private void showMessage(String message, String title) {
        // Goes through the overridden showDialog, so its OK button also opens My Cards.
        showDialog(this, title, message, null);
    }

    protected void purchaseVirtualCard() {

        AppUtils.hideKeyboard(this, getWindow().getDecorView());

        Response.Listener<PurchaseGiftCardDetails> listener = new Response.Listener<PurchaseGiftCardDetails>() {
            @Override
            public void onResponse(PurchaseGiftCardDetails response) {
                Log.e("onSuccess", "buyNow");
                // The cart count follows the size of the application's gift card list, when that
                // list exists.
                if (GiftCardApplication.getInstance().getGiftCardDetails() != null) {
                    setCartCount(GiftCardApplication.getInstance().getGiftCardDetails().size());
                }
                dismissProgressDialog();
                // Set before the dialog so that openMyCards, run from its OK button, passes true.
                cardAdded = true;
                showDialog(CreditCardActivity.this, getString(R.string.str_giftcard_success_virtual_header),
                        getString(R.string.str_giftcard_success_virtual_card, getAmount()), null);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgressDialog();
                String errorString = ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this);
                // Error text that is valid JSON is reduced through AppUtils.parseErrorResponse;
                // any other text is shown as it is.
                if (GiftCardUtils.isValidJson(errorString)) {
                    String permittedValues = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this));
                    dialogs.showMessage(permittedValues);
                } else {
                    String permittedValues = (ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this));
                    dialogs.showMessage(permittedValues);
                }
            }
        };

        // The network is checked again because this runs later, after the asynchronous token
        // response.
        if (!AppUtils.isNetworkAvailable(CreditCardActivity.this)) {
            NoNetworkHandler.show(CreditCardActivity.this);
        } else {
            showProgressDialog(null, getString(R.string.str_Purchase_Card), false);
            // Sends the token, the design id extra, the amount, the card type, the holder name and
            // the expiry with "/" removed, so "07/27" is sent as "0727".
            PurchaseGiftCardDetails.purchaseGiftCard(CreditCardActivity.this, token, getIntent().getStringExtra("DESIGN_ID"),
                    getAmount(), "" + cardForm.getCreditCard().getCardType(), "" + cardHolderField.getText(),
                    expDateField.getText().toString().trim().replace("/", ""), listener, errorListener);
        }
    }

    private void sendGiftCard() {

        Response.Listener<ApiResponse> listener = new Response.Listener<ApiResponse>() {
            @Override
            public void onResponse(ApiResponse response) {
                Log.e("onSuccess", "giftAcard");
                dismissProgressDialog();
                String message;
                // A 202 status is shown under the reload error header and any other status as
                // success; in both cases the message passes through AppUtils.parseErrorResponse
                // first.
                if (response.statusCode == 202) {
                    message = response.message;
                    message = AppUtils.parseErrorResponse(message);
                    showDialog(CreditCardActivity.this, getString(R.string.str_giftcard_reload_error_header), message, null);
                } else {
                    message = response.message;

                    message = AppUtils.parseErrorResponse(message);
                    showDialog(CreditCardActivity.this, getString(R.string.str_success), message, null);

                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String errorString = ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this);
                if (GiftCardUtils.isValidJson(errorString)) {
                    String permittedValues = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this));
                    dialogs.showMessage(permittedValues);
                } else {
                    String permittedValues = (ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this));
                    dialogs.showMessage(permittedValues);
                }

            }
        };

        if (AppUtils.isNetworkAvailable(CreditCardActivity.this)) {
            showProgressDialog(null, getString(R.string.str_Gifting_Card), false);
            // Queued on the shared VolleyQueue with the recipient from the "EMAIL" extra and the
            // current time in milliseconds as the last argument.
            VolleyQueue.getQueue().add(new GiftCardCreateRequest(this, getIntent().getStringExtra("EMAIL"), token,
                    getAmount(), "" + cardForm.getCreditCard().getCardType(), "" + cardHolderField.getText(), expDateField.getText().toString().trim().replace("/", ""),
                    "" + getIntent().getStringExtra("DESIGN_ID"), listener, errorListener, String.valueOf(System.currentTimeMillis())));

        } else {
            NoNetworkHandler.show(CreditCardActivity.this);
        }
    }

    private void reloadCard() {

        // The card being reloaded comes from the "GiftCardDetails" extra; its uuid selects the
        // card and its last fetched amount is the base of the new balance shown on success.
        final ListGiftCardDetails data = (ListGiftCardDetails) this.getIntent().getSerializableExtra("GiftCardDetails");

        Response.Listener<ReloadCardDetails> listener = new Response.Listener<ReloadCardDetails>() {
            @Override
            public void onResponse(ReloadCardDetails response) {
                dismissProgressDialog();
                showDialog(CreditCardActivity.this, getString(R.string.str_success),
                        getString(R.string.str_giftcard_reload_body, getAmount(),
                                sumAmounts(getAmount(), data.getLastFetchedAmount())), null);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgressDialog();
                String errorString = ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this);
                if (GiftCardUtils.isValidJson(errorString)) {
                    String permittedValues = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this));
                    // Unlike the other flows, reload errors appear as alerts under the reload
                    // error header.
                    dialogs.showAlert(permittedValues, getString(R.string.str_giftcard_reload_error_header));
                } else {
                    String permittedValues = (ErrorMessageParser.getErrorMessage(error, CreditCardActivity.this));
                    dialogs.showAlert(permittedValues, getString(R.string.str_giftcard_reload_error_header));
                }
            }
        };

        if (!AppUtils.isNetworkAvailable(CreditCardActivity.this)) {
            NoNetworkHandler.show(CreditCardActivity.this);
        } else {
            showProgressDialog(null, getString(R.string.str_Reloading_Card), false);
            ReloadCardDetails.reloadCard(CreditCardActivity.this, data.getUuid(), token, getAmount(),
                    "" + cardForm.getCreditCard().getCardType(), "" + cardHolderField.getText(),
                    expDateField.getText().toString().trim().replace("/", ""), listener, errorListener);
        }
    }

    /**
     * The new balance with its cents, as My Cards shows balances: "20" with 12.40 gives "32.40".
     */
    private String sumAmounts(String amount, float currentBalance) {
        // Float.parseFloat throws NumberFormatException if the amount text is not a number.
        return GiftCardUtils.formatAmount(Float.parseFloat(amount) + currentBalance);
    }

    protected void openMyCards() {

        Intent myCardsIntent = new Intent(getString(R.string.INTENT_MY_CARDS));
        // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing My Cards instance in the
        // task, so the payment screens are removed from the back stack.
        myCardsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        myCardsIntent.putExtra("fromAddCard", cardAdded);
        startActivity(myCardsIntent);
    }

    /**
     * The activity and listener arguments are unused; every dialog routed here gets a single OK
     * button whose confirm opens My Cards, including the 202 gift reply and the empty-amount
     * prompt.
     */
    @Override
    public void showDialog(final Activity activity, String title, String message,
                          DialogInterface.OnClickListener onClickListener) {
        dialogs.showDialog(title, message, false, getString(R.string.str_Ok), null, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm(String v) {
                openMyCards();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    protected void buyCard() {
        Log.e("onSuccess", "buyCardmethod call");
        String expMonth = "";
        String expYear = "";
        // The expiry is split only when it has at least 5 characters, as in "MM/YY": "07/27" gives
        // month "07" and year "2027", while a shorter entry sends empty strings.
        if (expDateField.getText().toString().trim().length() >= 5) {
            expMonth = expDateField.getText().toString().trim().split("/")[0];
            expYear = "20" + expDateField.getText().toString().trim().split("/")[1];
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (tokenPending) {
                    dismissProgressDialog();
                    tokenPending = false;
                    Log.e("onSuccess", "buyCard");
                    // The response JSON is mapped onto HeartlandToken with Gson to read the token
                    // value.
                    HeartlandToken heartlandToken = new Gson().fromJson(response.toString(), HeartlandToken.class);
                    token = heartlandToken.getTokenValue();
                    if (token != null && !token.equals("")) {
                        submitPurchase();

                    } else
                        dialogs.showMessage(getString(R.string.generic_error));

                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            // On failure the progress dialog is dismissed and no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
            }
        };
        if (!AppUtils.isNetworkAvailable(CreditCardActivity.this)) {
            NoNetworkHandler.show(CreditCardActivity.this);
        } else {
            showProgressDialog("", getString(com.galberia.R.string.str_please_wait), false);
            // A new request queue is created on each call, unlike the shared VolleyQueue that
            // sendGiftCard uses.
            RequestQueue requestQueue = Volley.newRequestQueue(this);

            PaymentJsonRequest paymentJsonRequest = null;

            try {
                // Spaces are stripped from the card number; if building the request throws
                // JSONException, nothing is queued.
                paymentJsonRequest = HeartlandToken.getHeartlandToken(CreditCardActivity.this,
                        cardForm.getCreditCard().getCardNumber().toString().replace(" ", ""),
                        expMonth,
                        expYear.trim(),
                        cvvField.getText().toString().trim(), listener, errorListener);
                Log.e("onSuccess", "call Api");
                requestQueue.add(paymentJsonRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

    }

    private void setCartCount(int count) {
        // The count is stored in the application's public position field.
        GiftCardApplication.getInstance().position = count;
    }
}
