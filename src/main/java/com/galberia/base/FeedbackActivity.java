/*
 * Drives the feedback screen shown after a check-in. It collects a text message, a rating shown as
 * emoticons or stars, and one optional photo or video. On Done it either shares through Facebook's
 * ShareDialog first or posts directly through ShareHelper. When media is attached, it writes the
 * pending feedback into SharedPreferences and starts UploadNotificationService. The screen then
 * moves on to invite friends, refer a friend or home. The flow depends on shared fields: mediaUri,
 * requestCode (which picker produced the media), ratingValue/starRatingValue and facebookPostId.
 * checkinDetailsList is filled by FetchCheckinDetailsTask and read by shouldShowCampaign.
 */
package com.galberia.base;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.galberia.BaseActivity;
import com.galberia.R;
import com.galberia.amazon.UploadNotificationService;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.JsonParser;
import com.galberia.background.ProgressTask;
import com.galberia.constants.AppConstants;
import com.galberia.helpers.DatePickerHelper;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.permissions.PermissionUtils;
import com.galberia.utils.AppUtils;
import com.galberia.utils.ShareHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera permission results come back through the PermissionUtils callbacks onPermissionsGranted
 * and onPermissionsDenied, which onRequestPermissionsResult routes through PermissionUtils.
 */
public class FeedbackActivity extends BaseActivity implements PermissionUtils.PermissionCallbacks, ShareContent {
	protected boolean isFirstGalberia;
	protected boolean checkReferrals;

	protected SharedPreferences prefs;

	SharedPreferences sharedPrefs;

	SharedPreferences.Editor prefsEditor;

	protected CompoundButton shareFbCheckbox;

	protected CompoundButton makePublicCheckbox;

	protected EditText shareMsgEditText;

	protected CallbackManager callbackManager;

	protected ShareDialog shareDialog;

	/**
	 * Used both as the name of the preferences file read in resetInviteFlag and, with the user ID
	 * appended, as the key, so each user on the device has a separate invite flag.
	 */
	protected final String inviteFriendPrefKey = "SP_ShowInviteFriendForFirstTime";

	/**
	 * Passed to ShareHelper and saved with the feedback state; it is 0 by default and
	 * submitFeedback sets it to 1 when the make-public box is checked.
	 */
	protected int republishable = 0;
	protected User user;
	protected String checkinId;
	/**
	 * Trimmed text of the message field, re-read on Done and in submitFeedback; the Facebook
	 * success callback reads it to choose what to do after the share.
	 */
	protected String message = "";
	private Card card;
	private String uploadAction = "upload";
	protected ShareHelper shareHelper = null;
	protected ProgressTask progressTask = null;
	protected String inviteFlagKeyUser = null;
	/**
	 * Null until FetchCheckinDetailsTask finishes, and shouldShowCampaign returns false while it
	 * is null.
	 */
	protected ArrayList<CheckinDetails> checkinDetailsList = null;
	protected boolean inviteFlagSet = false;

	private Bitmap bitmap;

	protected boolean feedbackFlag = false;

	protected ImageView thumbnailView;

	protected Dialog mediaDialog;

	/**
	 * The attached photo or video; null means no attachment. It decides which media buttons are
	 * enabled and whether feedback state is saved for the upload service.
	 */
	protected Uri mediaUri;

	protected Uri outputUri;

	/**
	 * File created for a camera capture; for photos the camera writes into it through a
	 * FileProvider URI, and onActivityResult then rewrites it with the rotated, downsampled image.
	 */
	protected File tempFile;

	/**
	 * Request code of the picker whose media was last accepted (1007, 786, 787 or 788), or -1 for
	 * none. shareMedia switches on it to choose photo or video sharing, and a Facebook error
	 * resets it to -1.
	 */
	protected int requestCode = -1;

	/**
	 * Post ID from a successful Facebook share; it is passed to ShareHelper and saved with the
	 * feedback state, and stays null when no share has succeeded.
	 */
	protected String facebookPostId;

	protected MediaType mediaType;

	protected ImageView hideThumbnailButton;

	protected String[] imageFormats;

	protected LinearLayout ratingLayout, emoticonsLayout, starEmoticonsLayout;

	protected ImageView rate1View, rate2View, rate3View, rate4View, rate5View, rateStar1View, rateStar2View, rateStar3View, rateStar4View, rateStar5View, rateStar6View, rateStar7View, rateStar8View, rateStar9View, rateStar10View;

	/**
	 * One flag per emoticon. onRate ignores a tap on an emoticon whose flag is already set, so
	 * tapping the selected icon again changes nothing.
	 */
	protected boolean[] rateSelected = new boolean[] { false, false, false, false, false };

	/**
	 * Value of the emoticon rating, 0 while nothing is selected; onRate maps each tapped icon to a
	 * value that depends on maxRating.
	 */
	protected int ratingValue = 0;

	/**
	 * Same role as rateSelected for the ten stars, with index 0 for the first star.
	 */
	protected boolean[] starSelected = new boolean[] { false, false, false, false, false, false, false, false, false, false };

	protected int starRatingValue = 0;

	/**
	 * Size of the rating scale from the last check-in. It picks emoticons (0 to 5, or above 10) or
	 * stars (6 to 10) and shifts the values some emoticons report.
	 */
	protected int maxRating = 0;

	/**
	 * onActivityResult forwards request codes it does not handle to callbackManager, and that is
	 * how the share dialog's outcome reaches the callback registered here.
	 */
	protected void initFacebook() {
		// -- Initializing the call back manager
		callbackManager = CallbackManager.Factory.create();

		shareDialog = new ShareDialog(FeedbackActivity.this);

		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			
			@Override
			public void onSuccess(Sharer.Result result) {
				dismissProgressDialog();
				// -- Getting the post ID of the facebook post.
				if (result != null)
					facebookPostId = result.getPostId();
				// After a successful Facebook share, a message or rating is still posted through
				// shareFeedback, which sends facebookPostId with it. Media alone is only queued
				// for upload through saveFeedbackState before the screen is left.
				if (message != null && message.trim().length() > 0) // -- Share your text post.
					shareFeedback();
				else if (ratingValue > 0 || starRatingValue > 0) { // -- Share your rating.
					shareFeedback();
				} else if (mediaUri != null) {
					saveFeedbackState(true, false, null);
					finishOrNext();
				} else {
					shareFeedback();
				}
			}

			@Override
			public void onCancel() {
				dismissProgressDialog();
			}

			@Override
			public void onError(FacebookException error) {
				dismissProgressDialog();
				// With requestCode back at -1, a later shareMedia call shares text only, even if
				// media is still attached.
				requestCode = -1;
				String errorMsg = getString(R.string.generic_error);
				// The SDK's message is shown only when it is non-empty and not the literal text
				// "null"; otherwise the generic error string is used.
				if (error != null && !TextUtils.isEmpty(error.getMessage()) && !error.getMessage().equalsIgnoreCase("null")) {
					errorMsg = error.getMessage();
				}
				showSimpleDialog(FeedbackActivity.this, getString(R.string.str_Error), errorMsg, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// bitmap and mediaUri are Parcelable, so they survive recreation; the two visibility
		// booleans record whether each one was non-null.
		outState.putParcelable("viewbitmap", bitmap);
		outState.putParcelable("viewvideo", mediaUri);
		outState.putBoolean("imageviewvisibility", bitmap != null);
		outState.putBoolean("videoviewvisibility", mediaUri != null);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Runs after onCreate, so thumbnailView has already been looked up by initViews.
		bitmap = savedInstanceState.getParcelable("viewbitmap");

		mediaUri = savedInstanceState.getParcelable("viewvideo");
		String filePath = null;

		if (bitmap != null) {
			thumbnailView.setVisibility(savedInstanceState.getBoolean("imageviewvisibility") ? View.VISIBLE : View.INVISIBLE);
			thumbnailView.setImageBitmap(bitmap);
		}
		// Only URIs whose text contains "video" get a thumbnail rebuilt here, as a micro thumbnail
		// from the resolved file path. Nothing is drawn when the path cannot be resolved.
		if (mediaUri != null && mediaUri.toString().contains("video")) {
			thumbnailView.setVisibility(savedInstanceState.getBoolean("videoviewvisibility") ? View.VISIBLE : View.INVISIBLE);
			Bitmap bmp_icon;
			Log.e("mediaUri line 132:-s", "" + mediaUri);

			filePath = AppUtils.getPath(FeedbackActivity.this, mediaUri);
			if (filePath != null) {
				bmp_icon = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MICRO_KIND);
				thumbnailView.setImageBitmap(bmp_icon);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		supportRequestWindowFeature(1);
		setContentView(R.layout.activity_feedback_screen);
		// Views and extras are set up first; initFacebook then creates callbackManager, which the
		// default branch of onActivityResult needs.
		initViews();
		initFacebook();
	}

	protected void initViews() {
		// ----Rating SharedPrefences-----
		prefs = getSharedPreferences(AppConstants.sharedPrefRatings, Context.MODE_PRIVATE);

		sharedPrefs = getSharedPreferences(AppConstants.sharedPrefFeedbackValues, Context.MODE_PRIVATE);
		prefsEditor = sharedPrefs.edit();

		application = (GalberiaApplication) getApplicationContext();
		mediaUri = null;
		thumbnailView = null;
		initRatingViews();
		shareMsgEditText = (EditText) findViewById(R.id.Feedback__et_ShareOnFB);
		makePublicCheckbox = (CompoundButton) findViewById(R.id.Feedback_cb_MakePublic);
		shareFbCheckbox = (CompoundButton) findViewById(R.id.Feedback_cb_ShareFB);
		thumbnailView = (ImageView) findViewById(R.id.Feedback_img_thumbnail);
		hideThumbnailButton = (ImageView) findViewById(R.id.Feedback_btn_hideThumbnail);
		// The current card must be non-null here because its marketing message is read directly; a
		// non-null message becomes the hint of the message field.
		card = application.getCurrentCard();
		String marketingMessage = card.getMarketingMessage();
		if (marketingMessage != null) {
			shareMsgEditText.setHint(marketingMessage);
		}
		shareHelper = new ShareHelper(FeedbackActivity.this);
		user = GalberiaApplication.getInstance().getCurrentUser();
		Intent intent = getIntent();
		// checkinId is forwarded to the refer-friend screen. isFirstGalberia drives both the
		// Facebook/Twitter screen and the invite flag. checkReferrals selects the refer-friend
		// path in finishOrNext.
		checkinId = intent.getStringExtra("EXTRA_Checkin_Id");
		isFirstGalberia = intent.getBooleanExtra("EXTRA_Is_First_Galberia", false);
		checkReferrals = intent.getBooleanExtra("EXTRA_Check_Referrals", false);
		setupFbShareCheckbox();

		try {
			// The Facebook/Twitter screen opens only when the resource flag allows it, the card
			// has a non-empty page or handle, and this is the first check-in. Any exception here
			// is swallowed and printed only in debug mode.
			if (getResources().getBoolean(R.bool.doHaveAccessToFacebookTwitterLikePage)) {
				String fbPage = application.getCurrentCard().getFbPage();
				String twitterAcc = application.getCurrentCard().getTwitterHandle();
				if ((fbPage != null && !fbPage.equals("")) || (twitterAcc != null && !twitterAcc.equals("")))
					if (isFirstGalberia) {
						Intent myIntent = new Intent(getResources().getString(R.string.INTENT_FB_TWITTER));
						myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(myIntent);
					}
			}
		} catch (Exception e) {
			if (GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
		// -- check if campaign is enabled for facebook
		if (getResources().getBoolean(R.bool.isFacebookCampaignEnable)) {
			new FetchCheckinDetailsTask().execute(); // -- fetching checkin details.
		}
		AppUtils.toggleKeyboard(FeedbackActivity.this, shareMsgEditText);
	}

	protected void initRatingViews() {
		ratingLayout = (LinearLayout) findViewById(R.id.Rating_Layout);
		// The last check-in decides whether the rating block appears. When it is hidden, no rating
		// view is looked up, and ratingValue and starRatingValue stay 0.
		if (GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {

			ratingLayout.setVisibility(View.VISIBLE);

			emoticonsLayout = (LinearLayout) findViewById(R.id.ll_emoticons);
			starEmoticonsLayout = (LinearLayout) findViewById(R.id.ll_star_emoticons);
			// -- Find all the rating views.
			rate1View = (ImageView) findViewById(R.id.rate_1);
			rate2View = (ImageView) findViewById(R.id.rate_2);
			rate3View = (ImageView) findViewById(R.id.rate_3);
			rate4View = (ImageView) findViewById(R.id.rate_4);
			rate5View = (ImageView) findViewById(R.id.rate_5);
			maxRating = GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().getMaxRating();
			// Emoticons are used when maxRating is 0, 1, 2 to 5, or above 10, and stars when it is
			// 6 to 10. For 2 only icons 1 and 5 stay visible, for 3 icons 1, 3 and 5, for 4 icons
			// 1, 3, 4 and 5, and all five otherwise.
			if (maxRating == 0 || maxRating == 1 || maxRating > 10) {
				emoticonsLayout.setVisibility(View.VISIBLE);
				starEmoticonsLayout.setVisibility(View.GONE);
			} else if (maxRating == 2) {
				emoticonsLayout.setVisibility(View.VISIBLE);
				starEmoticonsLayout.setVisibility(View.GONE);
				rate2View.setVisibility(View.GONE);
				rate3View.setVisibility(View.GONE);
				rate4View.setVisibility(View.GONE);
			} else if (maxRating == 3) {
				emoticonsLayout.setVisibility(View.VISIBLE);
				starEmoticonsLayout.setVisibility(View.GONE);
				rate2View.setVisibility(View.GONE);
				rate4View.setVisibility(View.GONE);
			} else if (maxRating == 4) {
				emoticonsLayout.setVisibility(View.VISIBLE);
				starEmoticonsLayout.setVisibility(View.GONE);
				rate2View.setVisibility(View.GONE);
			} else if (maxRating <= 5) {
				emoticonsLayout.setVisibility(View.VISIBLE);
				starEmoticonsLayout.setVisibility(View.GONE);
			} else {
				emoticonsLayout.setVisibility(View.GONE);
				starEmoticonsLayout.setVisibility(View.VISIBLE);

				// Stars 1 to 6 are always looked up in this branch. Stars 7 to 10 are looked up
				// and shown only up to maxRating, so with maxRating 8 the fields for stars 9 and
				// 10 stay null.
				rateStar1View = (ImageView) findViewById(R.id.rate_star_1);
				rateStar2View = (ImageView) findViewById(R.id.rate_star_2);
				rateStar3View = (ImageView) findViewById(R.id.rate_star_3);
				rateStar4View = (ImageView) findViewById(R.id.rate_star_4);
				rateStar5View = (ImageView) findViewById(R.id.rate_star_5);
				rateStar6View = (ImageView) findViewById(R.id.rate_star_6);

				if (maxRating > 6) {
					rateStar7View = (ImageView) findViewById(R.id.rate_star_7);
					rateStar7View.setVisibility(View.VISIBLE);
				}
				if (maxRating > 7) {
					rateStar8View = (ImageView) findViewById(R.id.rate_star_8);
					rateStar8View.setVisibility(View.VISIBLE);
				}
				if (maxRating > 8) {
					rateStar9View = (ImageView) findViewById(R.id.rate_star_9);
					rateStar9View.setVisibility(View.VISIBLE);
				}
				if (maxRating > 9) {
					rateStar10View = (ImageView) findViewById(R.id.rate_star_10);
					rateStar10View.setVisibility(View.VISIBLE);
				}
			}

		} else {
			ratingLayout.setVisibility(View.GONE);
		}
	}

	// -- On clicking wedge rating icons.
	public void onRate(View view) {
		// Each branch clears every icon through resetRating, lights the tapped one and sets
		// ratingValue, so only one icon is lit at a time. Values follow the position among the
		// visible icons. With maxRating 3, icons 1, 3 and 5 give 1, 2 and 3. With maxRating 4,
		// icons 1, 3, 4 and 5 give 1 to 4. With maxRating 2, icons 1 and 5 give 1 and 2.
		int id = view.getId();

		if (id == R.id.rate_1) {

			if (!rateSelected[0]) {
				resetRating();
				rate1View.setBackgroundResource(R.drawable.rate_poor);
				rateSelected[0] = true;
				ratingValue = 1;
			}
		} else if (id == R.id.rate_2) {
			if (!rateSelected[1]) {
				resetRating();
				rateSelected[1] = true;

				rate2View.setBackgroundResource(R.drawable.rate_bad);

				ratingValue = 2;
			}
		} else if (id == R.id.rate_3) {
			if (!rateSelected[2]) {
				resetRating();
				rateSelected[2] = true;
				rate3View.setBackgroundResource(R.drawable.rate_good);
				// Icon 3 is the second visible icon when maxRating is 3 or 4, so it reports 2 in
				// those cases.
				if (maxRating == 3 || maxRating == 4) {
					ratingValue = 2;
				} else ratingValue = 3;
			}
		} else if (id == R.id.rate_4) {
			if (!rateSelected[3]) {
				resetRating();
				rateSelected[3] = true;

				rate4View.setBackgroundResource(R.drawable.rate_vgood);
				if (maxRating == 4) {
					ratingValue = 3;
				} else ratingValue = 4;

			}
		} else if (id == R.id.rate_5) {
			if (!rateSelected[4]) {
				resetRating();
				rateSelected[4] = true;

				rate5View.setBackgroundResource(R.drawable.rate_excellent);

				// The fifth icon is always the top of the scale: it reports maxRating for 2 to 4,
				// and 5 in every other case, including 0, 1 and above 10.
				if (maxRating == 2) {
					ratingValue = 2;
				} else if (maxRating == 3) {
					ratingValue = 3;
				} else if (maxRating == 4) {
					ratingValue = 4;
				} else ratingValue = 5;
			}
		}
	}

	// -- On clicking star rating icons..
	public void onStarRate(View view) {
		// Tapping star N resets all stars, lights stars 1 through N and sets starRatingValue to N.
		// For example, tapping star 4 after star 7 leaves stars 1 to 4 lit and a value of 4.
		// Tapping the star that is already selected does nothing.
		int id = view.getId();

		if (id == R.id.rate_star_1) {

			if (!starSelected[0]) {
				resetStarRating();
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				starSelected[0] = true;

				starRatingValue = 1;

			}
		} else if (id == R.id.rate_star_2) {
			if (!starSelected[1]) {
				resetStarRating();
				starSelected[1] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);

				rateStar2View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 2;
			}
		} else if (id == R.id.rate_star_3) {
			if (!starSelected[2]) {
				resetStarRating();
				starSelected[2] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);

				rateStar3View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 3;
			}
		} else if (id == R.id.rate_star_4) {
			if (!starSelected[3]) {
				resetStarRating();
				starSelected[3] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);
				rateStar3View.setBackgroundResource(R.drawable.rate_star);
				rateStar4View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 4;
			}
		} else if (id == R.id.rate_star_5) {
			if (!starSelected[4]) {
				resetStarRating();
				starSelected[4] = true;

				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);
				rateStar3View.setBackgroundResource(R.drawable.rate_star);
				rateStar4View.setBackgroundResource(R.drawable.rate_star);
				rateStar5View.setBackgroundResource(R.drawable.rate_star);
				starRatingValue = 5;
			}
		} else if (id == R.id.rate_star_6) {
			if (!starSelected[5]) {
				resetStarRating();
				starSelected[5] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);
				rateStar3View.setBackgroundResource(R.drawable.rate_star);
				rateStar4View.setBackgroundResource(R.drawable.rate_star);
				rateStar5View.setBackgroundResource(R.drawable.rate_star);

				rateStar6View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 6;
			}
		} else if (id == R.id.rate_star_7) {
			if (!starSelected[6]) {
				resetStarRating();
				starSelected[6] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);
				rateStar3View.setBackgroundResource(R.drawable.rate_star);
				rateStar4View.setBackgroundResource(R.drawable.rate_star);
				rateStar5View.setBackgroundResource(R.drawable.rate_star);
				rateStar6View.setBackgroundResource(R.drawable.rate_star);
				rateStar7View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 7;
			}
		} else if (id == R.id.rate_star_8) {
			if (!starSelected[7]) {
				resetStarRating();
				starSelected[7] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);
				rateStar3View.setBackgroundResource(R.drawable.rate_star);
				rateStar4View.setBackgroundResource(R.drawable.rate_star);
				rateStar5View.setBackgroundResource(R.drawable.rate_star);
				rateStar6View.setBackgroundResource(R.drawable.rate_star);
				rateStar7View.setBackgroundResource(R.drawable.rate_star);
				rateStar8View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 8;
			}
		} else if (id == R.id.rate_star_9) {
			if (!starSelected[8]) {
				resetStarRating();
				starSelected[8] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);
				rateStar3View.setBackgroundResource(R.drawable.rate_star);
				rateStar4View.setBackgroundResource(R.drawable.rate_star);
				rateStar5View.setBackgroundResource(R.drawable.rate_star);
				rateStar6View.setBackgroundResource(R.drawable.rate_star);
				rateStar7View.setBackgroundResource(R.drawable.rate_star);
				rateStar8View.setBackgroundResource(R.drawable.rate_star);
				rateStar9View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 9;
			}
		} else if (id == R.id.rate_star_10) {
			if (!starSelected[9]) {
				resetStarRating();
				starSelected[9] = true;
				rateStar1View.setBackgroundResource(R.drawable.rate_star);
				rateStar2View.setBackgroundResource(R.drawable.rate_star);
				rateStar3View.setBackgroundResource(R.drawable.rate_star);
				rateStar4View.setBackgroundResource(R.drawable.rate_star);
				rateStar5View.setBackgroundResource(R.drawable.rate_star);
				rateStar6View.setBackgroundResource(R.drawable.rate_star);
				rateStar7View.setBackgroundResource(R.drawable.rate_star);
				rateStar8View.setBackgroundResource(R.drawable.rate_star);
				rateStar9View.setBackgroundResource(R.drawable.rate_star);
				rateStar10View.setBackgroundResource(R.drawable.rate_star);

				starRatingValue = 10;
			}
		} 

	}

	/**
	 * Sets ratingValue to 0, puts every emoticon back in its unselected drawable and clears all
	 * five flags. Icons 2 to 5 are null-checked but icon 1 is not, so this must only run after the
	 * rating views were looked up, as onRate ensures.
	 */
	@SuppressWarnings("deprecation")
	private void resetRating() {
		ratingValue = 0;
		if (rate5View != null)
			rate5View.setBackgroundResource(R.drawable.unrate_excellent);
		if (rate4View != null)
			rate4View.setBackgroundResource(R.drawable.unrate_vgood);
		if (rate3View != null)
			rate3View.setBackgroundResource(R.drawable.unrate_good);
		if (rate2View != null) {
			rate2View.setBackgroundResource(R.drawable.unrate_bad);
		}
		rate1View.setBackgroundResource(R.drawable.unrate_poor);
		rateSelected[4] = rateSelected[3] = rateSelected[2] = rateSelected[1] = rateSelected[0] = false;
	}

	/**
	 * Stars 6 to 10 are null-checked because stars 7 to 10 exist only up to maxRating; stars 1 to
	 * 5 are used directly and must have been looked up.
	 */
	@SuppressWarnings("deprecation")
	private void resetStarRating() {
		starRatingValue = 0;
		if (rateStar10View != null) {
			rateStar10View.setBackgroundResource(R.drawable.unrate_star);
		}
		if (rateStar9View != null)
			rateStar9View.setBackgroundResource(R.drawable.unrate_star);
		if (rateStar8View != null)
			rateStar8View.setBackgroundResource(R.drawable.unrate_star);
		if (rateStar7View != null)
			rateStar7View.setBackgroundResource(R.drawable.unrate_star);
		if (rateStar6View != null)
			rateStar6View.setBackgroundResource(R.drawable.unrate_star);
		rateStar5View.setBackgroundResource(R.drawable.unrate_star);
		rateStar4View.setBackgroundResource(R.drawable.unrate_star);
		rateStar3View.setBackgroundResource(R.drawable.unrate_star);
		rateStar2View.setBackgroundResource(R.drawable.unrate_star);
		rateStar1View.setBackgroundResource(R.drawable.unrate_star);
		starSelected[9] = starSelected[8] = starSelected[7] = starSelected[6] = starSelected[5] = starSelected[4] = starSelected[3] = starSelected[2] = starSelected[1] = starSelected[0] = false;
	}

	// -- Saving the user prefernces for the invite friend flag.
	protected void saveInviteFlag(SharedPreferences sharedPrefs, boolean flag) {
		// commit writes synchronously, so the flag is stored before resetInviteFlag continues.
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean(inviteFriendPrefKey + GalberiaApplication.getInstance().getCurrentUser().getUserId(), flag);
		editor.commit();
	}

	// -- Check the invite flag, then perform the action for next time.
	protected void resetInviteFlag() {
		// The flag is set on the first check-in. On a later visit it is read into inviteFlagSet
		// and cleared, so it reads true only once after being set. Exceptions are printed only in
		// debug mode.
		try {
			SharedPreferences inviteFlagSharedPrefs = getSharedPreferences(inviteFriendPrefKey, Context.MODE_PRIVATE);
			if (isFirstGalberia) {
				saveInviteFlag(inviteFlagSharedPrefs, true);
			} else {
				inviteFlagSet = inviteFlagSharedPrefs.getBoolean(inviteFriendPrefKey + GalberiaApplication.getInstance().getCurrentUser().getUserId(), false);
				if (inviteFlagSet) {
					saveInviteFlag(inviteFlagSharedPrefs, false);
				}
			}
		} catch (Exception e) {
			if (GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
	}

	/**
	 * Dispatches screen clicks by view ID; the hide-thumbnail button is checked in a separate if
	 * after the chain.
	 */
	public void onClickHandler(View view) {
		if (view.getId() == R.id.Feedback_btn_FBShare_Skip) {
			AppUtils.hideKeyboard(FeedbackActivity.this, view);
			onSkipClicked();
		} else if (view.getId() == R.id.Feedback_btn_FBShare_Done) {
			// The rating is stored as float text, so 4 becomes "4.0". If both values were
			// non-zero, the star value is written second and wins.
			if (ratingValue > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(AppConstants.sharedPrefRatingsValue, Float.toString(ratingValue));
				editor.commit();
			}
			if (starRatingValue > 0) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(AppConstants.sharedPrefRatingsValue, Float.toString(starRatingValue));
				editor.commit();
			}

			message = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim();
			// With an empty message, no media and rating not allowed there is nothing to send, so
			// the screen moves on. Otherwise submitFeedback reads the message again and repeats
			// its own checks.
			if (message.equalsIgnoreCase("") && mediaUri == null && !GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
				onSkipClicked();
			} else {
				submitFeedback();
			}
			AppUtils.hideKeyboard(FeedbackActivity.this, view);
		} else if (view.getId() == R.id.Feedback_cb_ShareFB) {
			toggleCheckbox(shareFbCheckbox);
		} else if (view.getId() == R.id.Feedback_cb_MakePublic) {
			toggleCheckbox(makePublicCheckbox);
		} else if (view.getId() == R.id.Feedback_btn_img) {
			showImageDialog();
		} else if (view.getId() == R.id.Feedback_btn_video) {
			showVideoDialog();
		}
		if (view.getId() == R.id.Feedback_btn_hideThumbnail) {
			Log.e("Hide Thumbanil", "Hide Thumbanil");
			clearMedia();
		}
	}

	protected void toggleCheckbox(CompoundButton button) {
		button.setChecked(!button.isChecked());
	}

	/**
	 * The box is checked by default when the card allows Facebook sharing. When the container is
	 * hidden the box is unchecked, so submitFeedback never takes the Facebook path.
	 */
	protected void setupFbShareCheckbox() {
		// -- If facebook sharing is enabled for the card, then showing the checkbox.
		if (GalberiaApplication.getInstance().getCurrentCard().isFacebookSharing()) {
			findViewById(R.id.Feedback_container_fbShare).setVisibility(View.VISIBLE);
			shareFbCheckbox.setChecked(true);
		} else {
			findViewById(R.id.Feedback_container_fbShare).setVisibility(View.GONE);
			shareFbCheckbox.setChecked(false);
		}
	}

	protected void onSkipClicked() {
		finishOrNext();
	}

	protected void submitFeedback() {
		// This loading dialog is closed later by finishOrNext, the Facebook callbacks, the
		// ShareHelper listener or shareImage's failure path.
		showLoading(null, getString(R.string.loading_wait_message), false);
		// -- GA Event Start --
		Bundle bundle = new Bundle();
		bundle.putString(getString(R.string.ga_event_PostFeedback), getString(R.string.ga_event_PostFeedback));
		Analytics.logEvent(getString(R.string.ga_Screen_Feedback), bundle);
		// -- GA Event End --
		// -- Read the feedback message from the text view
		message = ((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim();
		// -- If its empty and no need to share on facebook.. continuing to the next screen
		if (message.equalsIgnoreCase("") && mediaUri == null && !GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().isRatingAllowed()) {
			onSkipClicked();
		}
		// -- No rating, message or media given.. continuing to the next screen
		else if (ratingValue == 0 && starRatingValue == 0 && message.equalsIgnoreCase("") && mediaUri == null) {
			onSkipClicked();
		} else {
			// Only ever raises republishable to 1.
			if (makePublicCheckbox.isChecked() == true) {
				republishable = 1;
			}
			// With Facebook sharing on, any text goes to shareMedia together with the attachment,
			// which may still end up sharing text only. Media alone is shared with empty text.
			// With neither, only a rating is left, and it is posted directly.
			if (shareFbCheckbox.isChecked()) {
				if (message != null && message.trim().length() > 0) {
					shareMedia(message, mediaUri);
				} else if (mediaUri != null) {
					shareMedia("", mediaUri);
				} else {
					shareFeedback();
				}
			} else {
				// Without Facebook, media alone is queued for upload as a new feedback request and
				// the screen closes. Media with text or a rating goes through shareFeedback, whose
				// success callback then queues the media as an update request.
				if (mediaUri != null && mediaUri.toString().length() > 0) {
					if (message.equalsIgnoreCase("") && message.length() <= 0 && ratingValue <= 0 && starRatingValue <= 0) {
						saveFeedbackState(true, false, null);
						dismissProgressDialog();
						finishOrNext();
					} else {
						dismissProgressDialog();
						shareFeedback();
					}
				} else {
					shareFeedback();
				}
			}
		}
	}

	protected void shareMedia(String message, Uri mediaUri) {
		// requestCode -1 means no media result was accepted, so only the text is shared. With an
		// empty text the feedback is sent without a Facebook share.
		if (mediaUri == null || requestCode == -1) {
			if (!TextUtils.isEmpty(message))
				shareText(message);
			else
				shareFeedback();
		} else
			switch (requestCode) {
				// The media's request code picks the share type: 1007 and 787 are photos, 786 and
				// 788 are videos.
				case 1007:// camera pic
					shareImage(mediaUri);
					break;

				case 786:// camera video
					shareVideo(mediaUri);
					break;

				case 787:// image from gallery
					shareImage(mediaUri);
					break;

				case 788:// video from gallery
					shareVideo(mediaUri);
					break;

				// Any other code shares the text only; with empty text nothing is shown from here.
				default:
					if (!TextUtils.isEmpty(message))
						shareText(message);
					break;
			}
	}

	protected void shareText(String message) {
		// Shares the card's marketing link with the message as its quote. When the dialog cannot
		// show link content, the method returns without showing anything.
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(GalberiaApplication.getInstance().getCurrentCard().getMarketingLink())).setQuote(message).build();
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		}
	}

	protected void shareVideo(Uri mediaUri) {
		if (ShareDialog.canShow(ShareVideoContent.class)) {

			// The video is shared from the local URI that the picker or camera returned.
			ShareVideo video = new ShareVideo.Builder().setLocalUrl(mediaUri).build();

			ShareVideoContent content = new ShareVideoContent.Builder().setVideo(video).build();

			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		}
	}

	protected void shareImage(Uri mediaUri) {
		if (ShareDialog.canShow(SharePhotoContent.class)) {
			try {
				// The photo is downsampled and attached as a bitmap. A decoding failure shows a
				// toast and closes the loading dialog; the Facebook callback is then not reached.
				Bitmap bitmap = AppUtils.decodeSampledBitmapFromUri(mediaUri, this);
				SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();

				SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();

				shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);

			} catch (Exception e) {
				e.printStackTrace();
				dismissProgressDialog();
				Toast.makeText(FeedbackActivity.this, getString(R.string.str_UnableToShare), Toast.LENGTH_SHORT).show();
			}
		}
	}

	// -- if should show campaign -> navigate to invite friends
	// -- else to the friend who referred the member, when asked to check referrals
	// -- else directly navigate to home.
	protected void finishOrNext() {
		// The invite and referral paths finish this activity, while the home path relies on
		// CLEAR_TOP in goHome.
		dismissProgressDialog();
		if (shouldShowCampaign()) {
			goToInviteFriends();
			finish();
		} else if (checkReferrals) {
			startActivity(new Intent(getString(R.string.INTENT_REFER_FRIEND)).putExtra("CHECKIN_ID", checkinId));
			finish();
		} else {
			goHome();
		}
	}

	/**
	 * The campaign is shown only for Facebook users once check-in details have loaded: on their
	 * first check-in, or when the count is divisible by the interval minus one. For example, an
	 * interval of 5 gives mod 4, which is true for sizes 1, 4, 8 and 12. Any exception, including
	 * division by zero when the interval is 1, leads to false.
	 */
	protected boolean shouldShowCampaign() {
		try {
			if (getResources().getBoolean(R.bool.isFacebookCampaignEnable)) {
				if (GalberiaApplication.getInstance().getCurrentUser().isFbUser() && checkinDetailsList != null) {
					int mod = getResources().getInteger(R.integer.FacebookCampaignInterval) - 1;
					if (checkinDetailsList.size() == 1 || checkinDetailsList.size() % mod == 0) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			if (GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The progress dialog is closed for every result, including cancelled pickers.
		dismissProgressDialog();
		switch (requestCode) {
			case 1007:
				if (resultCode == Activity.RESULT_OK) {
					try {
						if (tempFile != null) {
							// The camera photo is decoded against a 1000 by 700 target and rotated
							// by its EXIF data. It is then written back over the same file as JPEG
							// at quality 100, so the file behind mediaUri holds the corrected
							// image.
							Bitmap bitmap = AppUtils.decodeSampledBitmapFromPath(tempFile.getAbsolutePath(), 1000, 700);

							// Orientation must be read before the file is overwritten, because the
							// re-encoded JPEG is written from the bitmap and carries no original
							// EXIF orientation.
							bitmap = fixOrientation(bitmap, tempFile.getAbsolutePath());
							tempFile.createNewFile();
							FileOutputStream fos = new FileOutputStream(tempFile);
							try {
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
								thumbnailView.setVisibility(View.VISIBLE);
								hideThumbnailButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
								thumbnailView.setImageBitmap(bitmap);
								hideThumbnailButton.setVisibility(View.VISIBLE);
								fos.flush();
							} finally {
								// The stream is closed in finally even if compressing or updating
								// the views throws.
								fos.close();
							}
						}
						mediaUri = AppUtils.getMediaUriForFile(FeedbackActivity.this, tempFile);
						updateMediaButtons();
						// Saving the code here lets shareMedia choose photo sharing for this
						// attachment.
						this.requestCode = requestCode;
					} catch (Exception ex) {
						if (GalberiaApplication.getInstance().isDebugMode())
							ex.printStackTrace();
					}
				}
				break;
			case 786:
				handleVideoResult(resultCode, data, requestCode);
				break;
			case 787:
				if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
					handleImageResult(data, requestCode);
				}
				break;
			case 788:
				handleVideoResult(resultCode, data, requestCode);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				// The Facebook share dialog's result arrives under its own request code and
				// reaches the callback from initFacebook only through this call.
				callbackManager.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Handles both camera and gallery video. A video is kept only if it lasts at most 10 whole
	 * seconds (10,999 ms passes, 11,000 ms fails) and its size, truncated to whole MB, is at most
	 * 50 (50.9 MB passes). A rejected video clears mediaUri and shows a toast, and requestCode
	 * stays unchanged.
	 */
	protected void handleVideoResult(int resultCode, Intent data, int requestCode) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			mediaType = MediaType.TEXT;
			mediaUri = data.getData();
			String videoPath = AppUtils.getPath(FeedbackActivity.this, mediaUri);
			if (videoPath != null) {
				try {
					// The duration comes from a MediaPlayer built on the resolved path, which is
					// released right away. If the path cannot be resolved, mediaUri keeps the
					// returned URI, but no thumbnail is shown and requestCode is unchanged.
					MediaPlayer mpFile = MediaPlayer.create(FeedbackActivity.this, Uri.parse(videoPath));
					int videoDuration = mpFile.getDuration();
					mpFile.release();
					File videoFile = new File(videoPath);
					long file_size = videoFile.length() / (1024 * 1024);
					if (videoDuration / 1000 > 10) {
						mediaUri = null;
						Toast.makeText(FeedbackActivity.this, getString(R.string.str_error_max_limit), Toast.LENGTH_SHORT).show();
					}

					else if (file_size > 50) {
						mediaUri = null;
						Toast.makeText(FeedbackActivity.this, getString(R.string.str_error_max_size), Toast.LENGTH_SHORT).show();
					}

					else {
						showSelectedMedia(mediaUri);
						this.requestCode = requestCode;
					}
				} catch (Exception ex) {
					if (GalberiaApplication.getInstance().isDebugMode())
						ex.printStackTrace();
				}
			}
		} else {
			dismissProgressDialog();
		}
	}

	/**
	 * Posts the message, republishable, facebookPostId and mediaType through ShareHelper. On
	 * success with media attached, the state is saved as an update request before moving on. On
	 * failure without a network the activity finishes; with a network the user stays on the
	 * screen.
	 */
	protected void shareFeedback() {

		shareHelper.setShareListener(new ShareHelper.ShareListener() {
			
			@Override
			public void onFailure() {
				dismissProgressDialog();
				if (!AppUtils.isNetworkAvailable(FeedbackActivity.this)) {
					finish();
				} else
					Toast.makeText(FeedbackActivity.this, getString(R.string.str_UnableToShare), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess() {
				if (mediaUri != null) {
					saveFeedbackState(false, true, null);
					finishOrNext();
				} else {
					finishOrNext();
				}
			}
		});
		// --  sending empty data. if message has empty string
		if (((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim().equals("")) {
			shareHelper.share("", republishable, facebookPostId, mediaType);
		} else
			shareHelper.share(((EditText) findViewById(R.id.Feedback__et_ShareOnFB)).getText().toString().trim(), republishable, facebookPostId, mediaType);

	}

	// -- Invoking the invite friends activity for campaign flow.
	protected void goToInviteFriends() {
		Intent intent = new Intent(getString(R.string.INTENT_INVITE_FRIENDS));
		startActivity(intent);
	}

	protected boolean usesCardAnimation() {
		return true;
	}

	/**
	 * Loads check-in details off the UI thread behind a loading dialog. onPostExecute runs on the
	 * UI thread: it resets the invite flag, publishes the list for shouldShowCampaign and closes
	 * the dialog. The load and the handling are separate protected methods, so a subclass can
	 * replace either one.
	 */
	protected class FetchCheckinDetailsTask extends AsyncTask<Object, Void, ArrayList<CheckinDetails>> {

		@Override
		protected void onPreExecute() {
			showLoading(null, getString(R.string.str_FetchingData), false);
		}

		@Override
		protected ArrayList<CheckinDetails> doInBackground(Object... params) {
			return loadCheckinDetails(params);
		}

		@Override
		protected void onPostExecute(ArrayList<CheckinDetails> result) {
			onDetailsLoaded(result);
		}

		// -- Load checkin details.
		protected ArrayList<CheckinDetails> loadCheckinDetails(Object... params) {
			return GalberiaApplication.getInstance().getCheckinDetails();
		}

		// -- Process the checkin details.
		protected void onDetailsLoaded(ArrayList<CheckinDetails> checkinDetailsList) {
			resetInviteFlag();
			FeedbackActivity.this.checkinDetailsList = checkinDetailsList;
			dismissProgressDialog();
		}
	}

	protected View performCheckin() {
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Logs the screen event on every start, not only on first creation.
		Analytics.logEvent(getString(R.string.ga_Screen_Feedback), null);
	}

	/**
	 * The photo option goes through the camera permission checks before capturing; the gallery
	 * option starts the picker directly.
	 */
	protected void showImageDialog() {
		mediaDialog = new Dialog(this);
		mediaDialog.setContentView(R.layout.dialog_take_media_file);
		mediaDialog.setTitle(getString(R.string.str_select_file));
		mediaDialog.findViewById(R.id.Dialog_tv_takePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaDialog.dismiss();
				checkCameraPermission();
			}
		});
		mediaDialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaDialog.dismiss();
				pickImage();
			}
		});
		mediaDialog.show();
	}

	/**
	 * Unlike the photo dialog, neither video option checks permissions before starting.
	 */
	protected void showVideoDialog() {
		mediaDialog = new Dialog(this);
		mediaDialog.setContentView(R.layout.dialog_take_media_file_video);
		mediaDialog.setTitle(getString(R.string.str_select_file));
		mediaDialog.findViewById(R.id.Dialog_tv_takeVideo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaDialog.dismiss();
				launchVideoCamera();
			}
		});
		mediaDialog.findViewById(R.id.Dialog_tv_gallery).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mediaDialog.dismiss();
				pickVideo();
			}
		});
		mediaDialog.show();
	}

	/**
	 * Shows the thumbnail and the hide button, and disables both media buttons so only one
	 * attachment exists at a time. A URI is treated as video when its text contains the video
	 * resource string, "VID" or the Google Photos content provider; it then gets a MINI_KIND
	 * thumbnail from its file path. Anything else is decoded as an image, and a decode failure
	 * leaves the thumbnail unchanged.
	 */
	protected void showSelectedMedia(Uri selectedImageUri) {
		thumbnailView.setVisibility(View.VISIBLE);
		hideThumbnailButton.setVisibility(View.VISIBLE);
		findViewById(R.id.Feedback_btn_video).setEnabled(false);
		findViewById(R.id.Feedback_btn_img).setEnabled(false);
		updateMediaButtons();
		Bitmap bmp_icon;
		Log.e(" selectedImageUri :- ", selectedImageUri.toString());
		if (selectedImageUri.toString().contains(getString(R.string.str_video_uri)) || selectedImageUri.toString().contains("VID") || selectedImageUri.toString().contains("com.google.android.apps.photos.contentprovider")) {
			String videoPath = AppUtils.getPath(FeedbackActivity.this, selectedImageUri);
			if (videoPath != null) {
				bmp_icon = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
				thumbnailView.setImageBitmap(bmp_icon);
			}

		} else
			try {
				Bitmap bmp = AppUtils.decodeSampledBitmapFromUri(selectedImageUri, this);
				thumbnailView.setImageBitmap(bmp);
			} catch (Exception e) {
				if (GalberiaApplication.getInstance().isDebugMode())
					e.printStackTrace();

			}

	}

	// Check if we have permission to access camera.
	protected void checkCameraPermission() {
		// Code 124 requests the camera and 123 requests storage. onPermissionsGranted chains from
		// 124 to 123 while storage is still missing, so both permissions are asked for in turn
		// before launchCamera runs.
		if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			launchCamera();
		} else if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
			requestPermissions(123, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
		} else {
			requestPermissions(124, new String[] { Manifest.permission.CAMERA });
		}
	}

	// Launch camera to capture an user image
	protected void launchCamera() {
		// Any existing temp file is deleted so the camera writes a fresh one. The camera receives
		// a FileProvider content URI under the app's authority, and the result under 1007 is read
		// back from tempFile.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		tempFile = AppUtils.createMediaFile(this, "img");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		outputUri = FileProvider.getUriForFile(this, getProviderAuthority(), tempFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
		startActivityForResult(intent, 1007);
	}

	protected String getProviderAuthority() {
		return getString(R.string.app_provider_authority);
	}

	// Launch camera to capture a video
	protected void launchVideoCamera() {
		// No EXTRA_OUTPUT is set, so the recorded video's URI comes back in the result intent, and
		// handleVideoResult uses that instead of tempFile.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		tempFile = AppUtils.createMediaFile(this, "video");
		if (tempFile.exists()) {
			tempFile.delete();
		}
		startActivityForResult(intent, 786);
	}

	private void pickVideo() {
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT, null);
		gallery.setType("video/*");
		startActivityForResult(gallery, 788);
	}

	protected void pickImage() {
		Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
		galleryIntent.setType("image/*");
		startActivityForResult(galleryIntent, 787);
	}

	/**
	 * An image is accepted only when its resolved path contains, ignoring case, one of the entries
	 * of the image_formats array; the first match wins. A null path or no match shows a toast and
	 * clears mediaUri; an exception clears mediaUri without a toast.
	 */
	protected void handleImageResult(Intent data, int requestCode) {
		try {

			imageFormats = getResources().getStringArray(R.array.image_formats);

			String selectedImagePath = AppUtils.getPath(FeedbackActivity.this, data.getData());

			boolean continueWarning = true;

			for (int i = 0; i < imageFormats.length; i++) {
				if (selectedImagePath != null && selectedImagePath.toUpperCase().contains(imageFormats[i].toUpperCase())) {
					continueWarning = false;
					mediaType = MediaType.TEXT;
					mediaUri = data.getData();
					showSelectedMedia(mediaUri);
					this.requestCode = requestCode;
					break;
				}
			}

			if (continueWarning) {
				Toast.makeText(this, getString(R.string.str_select_image_from_gallery), Toast.LENGTH_SHORT).show();
				mediaUri = null;
				mediaType = MediaType.TEXT;
			}
		} catch (Exception ex) {
			mediaUri = null;
			mediaType = MediaType.TEXT;
		}
	}

	/**
	 * When the home activity is already in the task, CLEAR_TOP closes the activities above it,
	 * including this one.
	 */
	protected void goHome() {
		Intent intent = new Intent(getString(R.string.INTENT_HOME));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Enables both media buttons at full opacity when nothing is attached, and disables and dims
	 * them to half opacity otherwise.
	 */
	protected void updateMediaButtons() {
		if (mediaUri == null) {
			findViewById(R.id.Feedback_btn_video).setEnabled(true);
			findViewById(R.id.Feedback_btn_img).setEnabled(true);
			findViewById(R.id.Feedback_btn_video).setAlpha(1);
			findViewById(R.id.Feedback_btn_img).setAlpha(1);
		} else {
			findViewById(R.id.Feedback_btn_video).setEnabled(false);
			findViewById(R.id.Feedback_btn_img).setEnabled(false);
			findViewById(R.id.Feedback_btn_video).setAlpha((float) .5);
			findViewById(R.id.Feedback_btn_img).setAlpha((float) .5);
		}
	}

	/**
	 * requestCode is left as it is, but shareMedia checks for a null mediaUri first, so only text
	 * is shared afterwards.
	 */
	protected void clearMedia() {
		mediaUri = null;
		thumbnailView.setVisibility(View.INVISIBLE);
		hideThumbnailButton.setVisibility(View.INVISIBLE);
		findViewById(R.id.Feedback_btn_video).setEnabled(true);
		findViewById(R.id.Feedback_btn_img).setEnabled(true);
		updateMediaButtons();
	}

	/**
	 * Only the 90 and 180 degree EXIF values rotate the image. Any other value, a missing tag
	 * (default 0) or an IOException while reading EXIF returns the bitmap unchanged.
	 */
	protected Bitmap fixOrientation(Bitmap bmp, String filePath) {
		try {
			ExifInterface exif = new ExifInterface(filePath);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					bmp = AppUtils.rotateBitmap(bmp, 90);
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					bmp = AppUtils.rotateBitmap(bmp, 180);
					break;
			}
		} catch (IOException e) {
			if (GalberiaApplication.getInstance().isDebugMode())
				e.printStackTrace();
		}
		return bmp;
	}

	// Saves the feedback state to the local storage and starts the upload service.
	protected void saveFeedbackState(boolean isFeedbackRequest, boolean isUpdateFeedbackRequest, DatePickerHelper helper) {
		// Earlier keys are removed first, so a value missing from this save, such as an empty
		// message or null post ID, is not carried over from a previous save.
		clearFeedbackState();

		// --Saving the data on to the local storage.
		prefsEditor.putBoolean(getString(R.string.bool_feedback_request), isFeedbackRequest);

		prefsEditor.putBoolean(getString(R.string.bool_update_feedback_request), isUpdateFeedbackRequest);

		// --Getting the shared message from the edittext field.
		String shareMsg = shareMsgEditText.getText().toString().trim();
		if (helper != null) {
			// Every call in this class passes null, so this key is not written from here.
			prefsEditor.putString("Facebook_Login_FacebookUser", JsonParser.toJson(helper));
		}
		// An empty message and a null post ID are left out, and because the keys were cleared
		// above they stay absent.
		if (!shareMsg.equals("")) {
			prefsEditor.putString("shareMsg", shareMsg);
		}
		if (facebookPostId != null) {
			prefsEditor.putString("facebookPostId", facebookPostId);
		}
		prefsEditor.putInt("republishable", republishable);
		Log.e("media uri 1302", mediaUri.toString());
		// mediaUri must be non-null here; each call in this class is made only on a branch where
		// it is set.
		prefsEditor.putString("mediaUri", mediaUri.toString());
		if (GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().getCheckinId() != null) {
			Log.e("Checkin ID", GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().getCheckinId());
			prefsEditor.putString("checkinId", GalberiaApplication.getInstance().getCurrentUser().getLastCheckinDetails().getCheckinId());
		}
		// commit is synchronous, so the values are on disk before the service is started.
		prefsEditor.commit();
		Log.e("services", "start services");
		Intent intent = new Intent(this, UploadNotificationService.class);
		startService(intent);
	}

	private void clearFeedbackState() {
		Log.e("clearData", "clearData");
		prefsEditor.remove("isFeedbackRequest");
		prefsEditor.remove("isUpdateFeedbackRequest");
		prefsEditor.remove("mediaUri");
		prefsEditor.remove("republishable");
		prefsEditor.remove("facebookPostId");
		prefsEditor.remove("shareMsg");
		prefsEditor.remove("checkinId");
		prefsEditor.commit();
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		if (requestCode == 123) {
			if (PermissionUtils.hasPermissions(FeedbackActivity.this, Manifest.permission.CAMERA)) {
				launchCamera();
			}
		} else if (requestCode == 124) {
			if (PermissionUtils.hasPermissions(FeedbackActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				launchCamera();
			} else {
				requestPermissions(123, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE });
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// PermissionUtils turns the raw result into calls to onPermissionsGranted or
		// onPermissionsDenied on this activity.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A storage denial gives a toast in both cases. A camera denial shows the settings prompt
		// when it is permanent and the camera permission prompt otherwise. Other codes are
		// ignored.
		if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) {
			switch (requestCode) {
				case 123:
					showToast(getString(R.string.str_permission_denied));
					break;
				case 124:
					showCameraSettingsPermission(requestCode);
					break;
			}
		} else {
			switch (requestCode) {
				case 123:
					showToast(getString(R.string.str_permission_denied));
					break;
				case 124:
					showCameraPermission(requestCode);
					break;
			}
		}
	}
}
