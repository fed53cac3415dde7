/*
 * Shows the invite screen: a discount message built from the current card's text templates, the
 * user's referral code, and a share button. Tapping the code copies it to the clipboard with a
 * toast. The share button calls share(), which reaches shareContent to open a Facebook link share
 * of the card's marketing link with the message as a quote. callbackManager is created before
 * setupShareDialog registers on it, and activity results are forwarded to it so the share callback
 * can report success or an error.
 */
package com.galberia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.application.GalberiaApplication;

/**
 * This class is used to invite friends by sharing through Facebook
 * or by copying the invite code
 **/
public class InviteFriendsActivity extends BaseShareActivity {
	protected TextView discountText;
	protected TextView inviteCodeText;

	protected View shareButton;

	protected CallbackManager callbackManager;

	protected ShareDialog shareDialog;

	/**
	 * onCreate sets the layout and sets up the share dialog
	 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_friends);
		initViews();

		callbackManager = CallbackManager.Factory.create();
		setupShareDialog();

	}

	protected void setupShareDialog() {
		shareDialog = new ShareDialog(this);

		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Toast.makeText(InviteFriendsActivity.this, getString(R.string.fb_share_success), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				String msg = null;
				// A null error, an empty message or the literal text "null" all fall back to the
				// generic error string.
				if (error != null && !TextUtils.isEmpty(error.getMessage()) && !error.getMessage().equalsIgnoreCase("null")) {
					msg = error.getMessage();
				} else {
					msg = getString(R.string.generic_error);
				}

				showSimpleDialog(InviteFriendsActivity.this, getString(R.string.str_Error), msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
			}
		});
	}

	@Override
	protected void shareContent(String shareMessageString) {
		// When the dialog cannot show link content, nothing happens and the user gets no message.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent shareContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(GalberiaApplication.getInstance().getCurrentCard().getMarketingLink()))
					.setQuote(shareMessageString)
					.build();

			shareDialog.show(shareContent,
					ShareDialog.Mode.AUTOMATIC);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * initViews assigns fields to corresponding view elements
	 **/
	protected void initViews() {
		discountText = (TextView) findViewById(R.id.InviteFrndDiscText);
		inviteCodeText = (TextView) findViewById(R.id.InviteFrndInviteCode);

		shareButton = (Button) findViewById(R.id.InviteFrndShare);

		// Without a current user the discount text and code keep their layout values, but both
		// click listeners are still attached below, so a tap copies whatever the code view shows.
		if (GalberiaApplication.getInstance().getCurrentUser() != null) {
			String block2Text = GalberiaApplication.getInstance().getCurrentCard().getSharePromoCodeTitle();
			String block1Text = GalberiaApplication.getInstance().getCurrentCard().getShareInviteCodeDescription();

			// The invite-code description wins; the promo-code title is used only when the
			// description is null or empty, and if both are empty the discount text is left as it
			// was.
			if ((block1Text != null) && (block1Text.length() > 0)) {
				setDiscountText(block1Text);
			} else if ((block2Text != null) && (block2Text.length() > 0)) {
				setDiscountText(block2Text);
			}

			inviteCodeText.setText(GalberiaApplication.getInstance().getCurrentUser().getReferralCode());
		}

		// add touch listener to copy invite code to clipboard and show toast
		// with same message

		inviteCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String currentInviteCode = inviteCodeText.getText().toString().trim();
				// copy to clipboard
				ClipboardManager clipboard = (ClipboardManager) getSystemService(
						Context.CLIPBOARD_SERVICE);
				// The clip label is empty; only the trimmed code text is copied.
				ClipData clip = ClipData.newPlainText("", currentInviteCode);
				/* Set the clip */
				if (clip != null) {
					clipboard.setPrimaryClip(clip);
				}

				showCopiedToast();
			}

		});

		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		});

	}

	protected void setDiscountText(String inviteMessage) {
		// Placeholders are replaced one after another, for example "use {{referral_code}} now"
		// with code AB12 becomes "use AB12 now"; the result is rendered as HTML, so markup in the
		// card text is styled.
		String local_temp = inviteMessage.replace("{{referral_code}}", GalberiaApplication.getInstance().getCurrentUser().getReferralCode());
		local_temp = local_temp.replace("{{first_name}}", GalberiaApplication.getInstance().getCurrentUser().getFirstName());
		local_temp = local_temp.replace("{{last_name}}", GalberiaApplication.getInstance().getCurrentUser().getLastName());

		discountText.setText(Html.fromHtml(local_temp));
	}

	/**
	 * getPopupType returns a PopupType value that indicates if there is a
	 * promo/popup to display
	 **/
	@Override
	protected PopupType getPopupType(PopupType popupType) {
		// The argument is ignored; this screen always reports the share popup.
		return PopupType.SHARE_POPUP;
	}

	/** showCopiedToast displays a toast signifying that invite code was copied **/
	protected void showCopiedToast() {
		/* Title Toast */
		Toast.makeText(getApplicationContext(),
				getString(R.string.str_copied_clipboard),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after the base class has handled the result, letting the Facebook SDK deliver the
		// share outcome to the callback from setupShareDialog.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

}
