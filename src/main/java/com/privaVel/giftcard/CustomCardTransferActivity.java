/*
 * Transfers the current gift card, asking for a passcode first when the current card requires one
 * for gift cards. Without that requirement, transferCard runs at once with an empty passcode.
 * Otherwise the stored failed-attempt count is loaded, CustomPasscodeActivity is started for a
 * result, and onActivityResult hands the returned passcode to transferCard.
 */
package com.privaVel.giftcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.privaVel.CustomPasscodeActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.PreferenceStore;
import com.galberia.giftcard.GiftCardUtils;
import com.galberia.giftcard.TransferCardActivity;

/**
 * this Activity is used to transfer a gift card.
 **/

public class CustomCardTransferActivity extends TransferCardActivity{
    /**
     * Request code that ties the passcode screen's result back to onActivityResult.
     */
    int passcodeRequestCode = 5001;
    private PreferenceStore preferences;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceStore.getInstance(this);
    }

    @Override
    protected void verifyPasscodeAndTransfer() {
        if (!GalberiaApplication.getInstance().getCurrentCard().isRequirePasscodeForGiftCard()) {
            transferCard("", (Dialog) null);
        } else {
            // Attempts are counted per user: the key is the shared invalid-count key, an
            // underscore and the user id, and it defaults to 0.
            passcodeAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey+"_"+GalberiaApplication.getInstance().getCurrentUser().getUserId(), 0);
            android.content.Intent intent = new android.content.Intent(this, CustomPasscodeActivity.class);
            intent.putExtra("isCreatePasscode", false);
            startActivityForResult(intent, passcodeRequestCode);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == passcodeRequestCode && data != null) {
            transferCard(data.getExtras().getString("passcode"), new Dialog(getApplicationContext()));
        }
    }
}
