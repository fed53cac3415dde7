/*
 * Adds an existing physical gift card from the card number and PIN the user types.
 * validateAndAddCard checks that both fields are non-blank after trimming, and only then calls
 * addExistingCard. That method checks connectivity, shows a progress dialog and sends the number,
 * the PIN and the selected design's id through AddExistingCardDetails. Its listeners close the
 * dialog and then show either a success alert or an error alert.
 */
package com.privaVel.giftcard;

import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privaVel.R;
import com.galberia.background.DialogHelper;
import com.galberia.background.MessageFormatter;
import com.galberia.giftcard.AddCardActivity;
import com.galberia.giftcard.GiftCardUtils;
import com.galberia.models.AddExistingCardDetails;
import com.galberia.request.ErrorMessageParser;
import com.galberia.utils.AppUtils;
import com.galberia.utils.NoNetworkHandler;

/**
 * this Activity is used to add an existing gift card by its card number and PIN.
 **/
public class CustomAddCardActivity extends AddCardActivity {

    /**
     * Built in onCreate and used both for the blank-field messages and for the error alerts of the
     * add request.
     */
    private DialogHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogHelper = new DialogHelper(this);


    }

    @Override
    protected void validateAndAddCard() {
        // The fields are checked in order, so a form with both fields empty shows only the
        // card-number message. Input that is only whitespace counts as blank because of the trim.
        if(giftCardNumberField.getEditableText().toString().trim().length()==0)
        {
            dialogHelper.showMessage(getString(R.string.str_blank_card_no));
        }else if(pinField.getEditableText().toString().trim().length()==0)
        {
            dialogHelper.showMessage(getString(R.string.str_blank_pin));
        }else
        {
            addExistingCard();
        }
    }

    @Override
    protected void addExistingCard() {
        // cardAdded is set only on a successful response, after the success alert has been shown.
        Response.Listener listener = new Response.Listener<AddExistingCardDetails>() {
            @Override
            public void onResponse(AddExistingCardDetails addExistingCardDetails) {
                handleSuccess(addExistingCardDetails);
            }

            public void handleSuccess(AddExistingCardDetails addExistingCardDetails) {

                dismissProgressDialog();
                showDialog(CustomAddCardActivity.this, getString(R.string.str_success), getString(R.string.str_giftcard_success_physical_card), null);
                cardAdded = true;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                String msg = ErrorMessageParser.getErrorMessage(error, CustomAddCardActivity.this);
                // When the error message parses as JSON, it goes through
                // AppUtils.parseErrorResponse before display; otherwise the raw message is shown
                // as is. Both paths use the add-card error header.
                if (GiftCardUtils.isValidJson(ErrorMessageParser.getErrorMessage(error, CustomAddCardActivity.this))) {
                    String errorMsg = AppUtils.parseErrorResponse(ErrorMessageParser.getErrorMessage(error, CustomAddCardActivity.this));
                    dialogHelper.showAlert(errorMsg,getString(R.string.str_header_err_add_card));

                } else {
                    dialogHelper.showAlert(msg,getString(R.string.str_header_err_add_card));
                }

            }
        };

        // Offline, no request is sent and no progress dialog appears; NoNetworkHandler shows its
        // own notice instead.
        if (AppUtils.isNetworkAvailable(this)) {
            showProgressDialog(null, getString(R.string.str_FetchingData), false);

            // Number and PIN are trimmed exactly as in validation. The design id is taken from
            // filteredCardDesigns at selectedPosition and turned into a string by joining it to an
            // empty string.
            AddExistingCardDetails.addExistingCard(this, giftCardNumberField.getEditableText().toString().trim(), pinField.getEditableText().toString().trim(), "" + filteredCardDesigns.get(selectedPosition).getDesignId(), listener, errorListener);
        } else {
            NoNetworkHandler.show(CustomAddCardActivity.this);
        }

    }



}
