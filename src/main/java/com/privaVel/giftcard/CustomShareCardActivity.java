/*
 * Shares the current gift card at once, with an empty passcode and no dialog, when the card does
 * not require a passcode. Otherwise it loads this user's stored count of invalid passcode attempts
 * (0 if none) and opens the passcode screen with isCreatePasscode false. The result comes back
 * under passcodeRequestCode.
 */
package com.privaVel.giftcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.privaVel.CustomPasscodeActivity;
import com.galberia.application.GalberiaApplication;
import com.galberia.giftcard.GiftCardUtils;
import com.galberia.giftcard.ShareCardActivity;

public class CustomShareCardActivity extends ShareCardActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void promptPasscode() {

		if (!GalberiaApplication.getInstance().getCurrentCard()
				.isRequirePasscodeForGiftCard()) {

			sendShare("", (Dialog) null);
		} else {
			// stored count of invalid passcode attempts for the current user
			passcodeAttempts = preferences.getInt(GiftCardUtils.passcodeInvalidCountKey
					+ "_"
					+ GalberiaApplication.getInstance().getCurrentUser()
							.getUserId(), Integer.valueOf(0));

			Intent intent = new Intent(this, CustomPasscodeActivity.class);
			intent.putExtra("isCreatePasscode", false);
			startActivityForResult(intent, passcodeRequestCode);
		}

	}
}
