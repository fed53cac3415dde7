/*
 * Base class for the rewards screens that ties the signed-in user's card, a beacon tracker and
 * pushed check-in results into the activity lifecycle. onCreate reads the application's current
 * card, starts the tracker and acts on deep-link extras. onRestart reloads the card when the
 * application flags a forced update, or fetches it from the server once at least nine whole hours
 * have passed. While the screen is resumed, a broadcast receiver re-runs showCheckinResult, which
 * reads push flags and a stored check-in model from PreferenceStore. Subclasses supply
 * navigateToNextScreen and setLoadingVisible, which this class calls from several of these paths.
 */
package com.galberia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.CheckInPreferences;
import com.galberia.background.DialogHelper;
import com.galberia.background.JsonParser;
import com.galberia.background.PreferenceStore;
import com.galberia.config.ApiConfig;
import com.galberia.constants.AppConstants;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.models.User;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.CardRequest;
import com.galberia.utils.BeaconTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base for the rewards screens: opens deep link targets, shows the result of a pushed check-in
 * and refreshes the user's card when it gets stale.
 */

public abstract class BaseRewardsActivity extends BaseNavigationActivity implements PermissionUtils.PermissionCallbacks {

	/**
	 * Starts as the application's card and is replaced by reloadCard, so after a refresh it
	 * matches GalberiaApplication's current card.
	 */
	protected Card currentCard;
	protected BeaconTracker checkinHelper = null;

	protected DialogHelper dialogHelper;
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	/**
	 * Read only when launchGalberiaAnimation builds its intent, so it must be set before that
	 * call.
	 */
	protected boolean manualCheckin;	//Passed to the check-in animation to mark a manual checkin

	/**
	 * Shared with isCheckinForUser, which overwrites it on every call; showCheckinResult reads it
	 * right after that call to build the dialog.
	 */
	protected CheckinDetails checkinDetails;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		checkCrashReportingKey();

		dialogHelper = new DialogHelper(this);

		// Read before initCheckinHelper and handleDeepLink, so subclasses see a card even if those
		// steps start other screens.
		currentCard = GalberiaApplication.getInstance().getCurrentCard();

		initCheckinHelper();

		handleDeepLink();

	}

	/**
	 * Runs from onCreate and onNewIntent. It acts only when a user is signed in, the deep-linking
	 * flag extra is true and the link extra is non-empty; the boolean result of openDeepLink is
	 * ignored here.
	 */
	protected void handleDeepLink(){
		if(GalberiaApplication.getInstance().getCurrentUser() != null){
			if(getIntent().getExtras() != null && getIntent().getBooleanExtra(getString(R.string.str_from_deep_linking), false)){
				if (!TextUtils.isEmpty(getIntent().getStringExtra(getString(R.string.link_str)))){
					openDeepLink(this, getIntent().getStringExtra(getString(R.string.link_str)));
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleDeepLink();
	}

	/**
	 * Only the part of the target before the first '?' is compared, case-insensitively, against
	 * string resources. For example, "a?b=c" compares "a", while "?x" splits into an empty first
	 * part, so nothing opens. Returns true only when one of the listed screens was started; an
	 * unknown target, or no signed-in user, returns false.
	 */
	protected boolean openDeepLink(Context context, String target) {
		boolean redirectSuccessful = false;

		User user = GalberiaApplication.getInstance().getCurrentUser();

		if (user != null) {
    		String networkUrl = "";

    		if (!TextUtils.isEmpty(target))
    		{
    			networkUrl = target.split("\\?")[0];
    		}

    		if (!TextUtils.isEmpty(networkUrl)) {
				if (networkUrl.equalsIgnoreCase(context.getString(R.string.edit_profile))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_EDIT_PROFILE)));
					redirectSuccessful = true;
				} else if (networkUrl.equalsIgnoreCase(context.getString(R.string.account_history))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_ACCOUNT_HISTORY)));
					redirectSuccessful = true;
				} else if (networkUrl.equalsIgnoreCase(context.getString(R.string.invite_friends))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_INVITE_FRIENDS)));
					redirectSuccessful = true;
				} else if (networkUrl.equalsIgnoreCase(context.getString(R.string.coupons))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_COUPON_CODE)));
					redirectSuccessful = true;
				} else if (networkUrl.equalsIgnoreCase(context.getString(R.string.news))) {
					context.startActivity(new Intent(context.getString(R.string.INTENT_NEWS_OFFERS)));
					redirectSuccessful = true;
				}
			}
		}

		return redirectSuccessful;
	}

	protected void initCheckinHelper() {
		checkinHelper = new BeaconTracker(this);
		checkinHelper.start();
	}

 	/**
	 * Things to do every time the screen comes back into focus
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		refreshOnRestart();
		refreshCheckinHelper();
	}

	/**
	 * Restarts the tracker only when the application reports that location is not available;
	 * otherwise the running tracker is left alone.
	 */
	protected void refreshCheckinHelper() {
		if (!GalberiaApplication.getInstance().isLocationAvailable()) {
			checkinHelper.start();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		finish();
	}

	/**
	 * When the screen returns to focus, reload the card if an update was forced,
	 * or fetch it from the server when it is stale
	 */
	protected void refreshOnRestart() {
		// The flag is cleared before reloading, so a forced update is applied once and later
		// restarts fall through to the staleness check.
		if (GalberiaApplication.getInstance().isForceUpdate()) {
			GalberiaApplication.getInstance().setForceUpdate(false);

			reloadCard();

		} else if (isCardStale()) {
			loadCardFromServer();
		}
	}

	/**
	 * Whole hours are counted with integer division. For example, 8.5 hours (30,600,000 ms) gives
	 * 8, which is not stale, while 9 hours (32,400,000 ms) gives 9, which is stale. A last-updated
	 * time in the future gives a negative count, which is never stale.
	 */
	protected boolean isCardStale() {
		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();

		long elapsedMillis = currentDate.getTime() - GalberiaApplication.getInstance().getCurrentCard().getCardLastUpdatedOn();

		int elapsedHours = (int) (elapsedMillis / 3600000L);

		if (elapsedHours > 8)
			return true;
		else
			return false;
	}

	/**
	 * Takes the card from the application rather than from any caller, then lets subclasses
	 * refresh their views through onBusinessConfigUpdated.
	 */
	protected void reloadCard() {

		currentCard = GalberiaApplication.getInstance().getCurrentCard();
		onBusinessConfigUpdated();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// A successful result for request 1008 restarts the tracker; this code is not passed
			// on to super, while every other code is.
			case 1008:
				if (resultCode == RESULT_OK) {
					checkinHelper.start();
				}

				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onResumeCompleted() {
		super.onResumeCompleted();
		navigateToNextScreen();
	}

	@Override
	protected void onResume()
	{
		// The receiver is registered here and unregistered in onPause, so pushed check-in
		// broadcasts are handled only while the screen is in the foreground. Registration errors
		// are caught so the rest of onResume still runs.
		super.onResume();
		try {
			registerReceiver(refreshReceiver, new IntentFilter(AppConstants.receiverCheckinIntentFilter));
		} catch (Exception ex) {
			if (!GalberiaApplication.getInstance().isDebugMode())
				ex.printStackTrace();
		}

		// Called on each resume so that a push stored while the app was in the background is shown
		// when the screen returns.
		showCheckinResult();
		initCrashReporting();
	}

	@Override
	protected void onSessionChanged(Context context, Intent intent){
		super.onSessionChanged(context, intent);
		setLoadingVisible(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			unregisterReceiver(refreshReceiver);
		} catch (Exception ex) {
			if (!GalberiaApplication.getInstance().isDebugMode())
				ex.printStackTrace();
		}
	}

	@Override
	protected void onSessionMissing(){
		// Acts only when no user is signed in: it records the access, shows the loading state and
		// then redirects to login.
		if(GalberiaApplication.getInstance().getCurrentUser() == null){
			trackUnauthenticatedAccess();
			setLoadingVisible(true);
			redirectToLogin();
		}
	}

	protected void trackUnauthenticatedAccess(){
		CheckInPreferences.getInstance().saveString("", ApiConfig.UNAUTHENTICATED_ACCESS);
	}

	@Override
	protected void onStart(){
	 	super.onStart();

        Analytics.logEvent(getString(R.string.ga_Screen_Rewards),null);
    }

	protected abstract void navigateToNextScreen();

	protected void launchLogin() {
		final Intent intent = new Intent(getString(R.string.INTENT_LOGIN));
		// The result comes back with request code 7001, which onActivityResult passes to super.
		startActivityForResult(intent, 7001);
	}

	protected void startRedeemAnimation(int points, int redeemableId, String redeemValue, int locationId) {

		final Intent intent = new Intent(getString(R.string.INTENT_REDEEM_ANIMATION));
		intent.putExtra("PointsToRedeem", points);
		intent.putExtra("RedeemableId", redeemableId);

		// The RedeemValue extra is added only for a non-null, non-empty value, so the receiving
		// screen must handle its absence; the other three extras are always set.
		if(redeemValue!=null&&!redeemValue.equals("")){
			intent.putExtra("RedeemValue", redeemValue);
		}

		intent.putExtra("LocationId", locationId);

		// Starting the activity
		startActivity(intent);

	}

	protected void launchGalberiaAnimation() {
		final Intent intent = new Intent(getString(R.string.INTENT_GALBERIA_ANIMATION));
		intent.putExtra("manual", manualCheckin);
		startActivity(intent);
	}

	protected abstract void setLoadingVisible(boolean isVisible);

	/**
	 * Re-runs the whole showCheckinResult decision whenever a broadcast matching the check-in
	 * filter arrives.
	 */
	protected BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCheckinResult();
		}
	};

	/**
	 * If a check-in push was received for the current user, show the congratulations dialog leading
	 * to the check-in details; a transaction push opens the transaction details
	 */
	protected void showCheckinResult() {
		try {
			//Without POS Checkin or a signed-in user move straight to the next screen
			if(!getResources().getBoolean(R.bool.pos_checkin_enabled) || GalberiaApplication.getInstance().getCurrentUser() == null){
				navigateToNextScreen();
			} else {
				PreferenceStore preferenceStore = PreferenceStore.getInstance(this);

				// The check-in push is tested before the transaction push. isCheckinForUser runs
				// only when the flag is set, because && short-circuits, and it fills
				// checkinDetails, which the dialog reads, so the order of the conditions matters.
				// Without a readable model the dialog is not shown.
				if (preferenceStore.getBoolean(AppConstants.sharedPrefIsCheckinPushReceived, false) && isCheckinForUser(preferenceStore) && checkinDetails != null) {
					DialogHelper dialogHelper = new DialogHelper(this);
					dialogHelper.showDialog(getString(R.string.str_congrats), checkinDetails.getPayloadMessage(),
							false, getString(R.string.str_next), "", new DialogHelper.DialogCallback() {
						@Override
						public void onCancel() {
						}

						@Override
						public void onConfirm(String value) {
							startActivity(new Intent(getString(R.string.INTENT_CHECKIN_DETAILS)));
						}
					});

				} else if (preferenceStore.getBoolean(AppConstants.sharedPrefIsTransactionPushReceived, false) && isCheckinForUser(preferenceStore)) {
					startActivity(new Intent(getString(R.string.INTENT_TRANSACTION_DETAILS)));
				} else {
					navigateToNextScreen();
				}
			}
		} catch (Exception ex) {
			if(!GalberiaApplication.getInstance().isDebugMode())
				ex.printStackTrace();
		}
	}

	protected boolean isCheckinForUser(PreferenceStore preferenceStore) {
		// The parsed model replaces any previous checkinDetails, even when the result is null.
		checkinDetails = (CheckinDetails) JsonParser.fromJson(preferenceStore.getString(AppConstants.sharedPrefCheckinPushModel));

		if (checkinDetails != null
				&& GalberiaApplication.getInstance()
					.getCurrentUser().getUserId()
					.equals(checkinDetails.getUserId())) {
			return true;
		}

		// Falls back to the user id stored in preferences when the model is missing or belongs to
		// someone else. For example, a model for "u2" with stored id "u1" still returns true for
		// the signed-in user "u1".
		String userId = preferenceStore.getString(AppConstants.sharedPrefUserId);
		if (GalberiaApplication.getInstance().getCurrentUser().getUserId()
				.equals(userId)) {
			return true;
		} else {
			return false;
		}
	}

	private void initCrashReporting() {
		net.hockeyapp.android.CrashManager.register(this, getString(R.string.HOCKEYAPP_ID));
	}

	private void checkCrashReportingKey() {

		// The update manager is registered only when the base URL differs from the production API
		// string, while crash reporting is registered on every resume.
		if (!ApiConfig.getBaseUrl().equals(getString(R.string.BASE_PRODUCTION_API))) {
			net.hockeyapp.android.UpdateManager.register(this, getString(R.string.HOCKEYAPP_ID));
		}
	}

	protected void loadCardFromServer() {
		showProgressDialog(null, getString(R.string.loading_wait_message), false);

		// The request is kept in cardRequest, which is shared with subclasses.
		cardRequest = Card.getCardBasedOnKey(this,
			new Response.Listener<ArrayList<Card>>() {
				@Override
				public void onResponse(ArrayList<Card> response) {
					dismissProgressDialog();
					try {
						ArrayList<Card> result = response;

						// Only the first card of the response is used. An empty list throws, and
						// the exception is caught, so neither caching nor reloadCard runs.
						currentCard = result.get(0);

						//Once card data is loaded, pre-load all the redeemables images
						cacheRedeemableImages();

						// reloadCard then replaces currentCard with the application's card and
						// notifies subclasses.
						reloadCard();
					} catch(Exception ex)
					{
						if(!GalberiaApplication.getInstance().isDebugMode())
							ex.printStackTrace();
					}
				}

				/**
				 * Pre-load the redeemable images into the image loader's cache
				 */
				private void cacheRedeemableImages(){

					// The redeemables come from the application's current card, not from the
					// response list.
					ArrayList<RedeemableItem> redeemables = GalberiaApplication.getInstance().getCurrentCard().getRedeemables();
					if(redeemables != null && redeemables.size() > 0){

						// Images are cached both in memory and on disk; each load runs
						// independently, and a failure is only logged.
						com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

						for(int i=0; i<redeemables.size(); i++){
							final RedeemableItem item = redeemables.get(i);
							imageLoader.loadImage(item.getImage(), options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

								@Override
								public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
									Log.e(getString(R.string.str_image_loading_error), failReason.toString());
								}

								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}
							});
						}
					}

				}
			},

		new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Loading spinner
				dismissProgressDialog();
				try {
					// When handleAuthError returns false, the error body is shown in an alert
					// whose button closes the screen; otherwise the screen closes at once.
					if (!handleAuthError(error, true)) {
						showAlertDialog(BaseRewardsActivity.this, null,
								new ApiErrorHandler(error).getBody(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										finish();
									}
								});
					} else {
						finish();
					}
				} catch (Exception ex) {
					if(!GalberiaApplication.getInstance().isDebugMode())
						ex.printStackTrace();
				}
			}

		});
	}

	protected CardRequest<ArrayList<Card>> cardRequest;

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		switch(requestCode)
		{
			// camera permission
			case 125:
				// Other granted request codes are ignored.
				launchCamera();
				break;
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// PermissionUtils turns the raw result into calls to onPermissionsGranted or
		// onPermissionsDenied on this activity.
		PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> deniedPerms) {
		// Codes 124 and 125 go to the permanent-denial handler when any denied permission can no
		// longer be requested, and to the plain denial handler otherwise; other codes are ignored.
		if(PermissionUtils.somePermissionPermanentlyDenied(this, deniedPerms)){
			switch(requestCode)
			{
				case 124:
					onPermissionPermanentlyDenied(requestCode);
					break;
				case 125:
					onPermissionPermanentlyDenied(requestCode);
					break;
			}
		} else {
			switch(requestCode)
			{
				case 124:
					onPermissionDenied(requestCode);
					break;
				case 125:
					onPermissionDenied(requestCode);
					break;
			}
		}


	}
}
