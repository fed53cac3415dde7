package com.galberia;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.RedeemableItem;
import com.galberia.request.ApiErrorHandler;
import com.galberia.utils.AppUtils;
import com.galberia.utils.AuthService;
import com.galberia.utils.NoNetworkHandler;
import com.galberia.views.CardLayout;
import com.galberia.views.RedeemView;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity extends BaseRewardsActivity and serves as the home page of the app.
 * It displays the current rewards card and has two buttons - one which triggers
 * a barcode scan and another to initiate the reward redeem flow.
 */

public abstract class HomeBaseActivity extends BaseRewardsActivity {
	// redeemDialog handles display of redeemView to fill in dialog's interior
	protected Dialog redeemDialog;

	// list of redeemable items of the current card
	protected ArrayList<RedeemableItem> redeemables;
	protected final int defaultLimit = 200;
	protected AuthService cardLoader;

	// INSTANCE VARIABLES

	// cardView holds an instance of the cardLayout used to display checkin data
	// on the individual card views
	protected CardLayout cardView = null;
	// SwipeRefreshLayout which contains the swipe to refresh functionality
	protected SwipeRefreshLayout refreshLayout;
	// checkinsList holds the list of checkins data to be passed into the
	// viewflow
	protected ArrayList<CheckinDetails> checkinsList = null;

	// pointsAvailable holds the sum of available points to be redeemed

	protected int pointsAvailable = 0;
	// redeemPicker is an instance of the redeemPicker dialog that appears in
	// the Redeem flow

	protected RedeemView redeemPicker = null;
	// variable to see if user made a pull to refresh update
	protected Boolean isRefreshing = false;
	protected ArrayList<CheckinDetails> pendingCheckins = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_home_screen, true);
		initViews();
	}

	@Override
	protected void refreshOnRestart() {
		super.refreshOnRestart();
		initViews();
	}

	/** initializes all view elements that need to be started post onCreate callback **/
	public void initViews() {
		cardView = (CardLayout) findViewById(R.id.cardView);
		cardLoader = new AuthService(this);

		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.HomeScreen_SV_pull_refresh);
		refreshLayout.setColorSchemeResources(R.color.swipe_refresh_spinner_color);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// need to perform fetch operation on current card data
				isRefreshing = true;
				// Marking the app active makes navigateToNextScreen fetch from the API instead of
				// redrawing from the held checkinsList.
				app.setActive(true);
				// Passing false still runs the fetch when online but skips the blocking loading
				// dialog, because the swipe spinner already shows progress.
				setLoadingVisible(false);
			}
		});
		View rootView = refreshLayout.getRootView();
	}

	// navigateToNextScreen handles setup required to navigate to activity screen
	// depending upon user context
	@Override
	protected void navigateToNextScreen() {
		Button bRedeem = (Button) findViewById(R.id.HomeScreen_B_GalberiaRedeem);

		bRedeem.setEnabled(true);

		// With a user, an active app fetches checkins from the API with a loader. Otherwise the
		// card is redrawn from the checkinsList this activity already holds.
		if (GalberiaApplication.getInstance().getCurrentUser() != null) {
			if (GalberiaApplication.getInstance().isActive()) {
				setLoadingVisible(true);
			} else {
				updateCheckins(this.checkinsList);
			}
		} else {
			this.onSessionMissing();
		}
	}

	/** retrieves user checkins from api **/
	@Override
	protected void setLoadingVisible(boolean visible) {
		if (AppUtils.isNetworkAvailable(this)) {
			if (visible) {
				showLoading("", getString(R.string.fetching_details), false);
			}

			/** callback to handle response from checkins call */
			Response.Listener<ArrayList<CheckinDetails>> handleCheckinCallback = new Response.Listener<ArrayList<CheckinDetails>>() {
				@Override
				public void onResponse(ArrayList<CheckinDetails> response) {
					handleCheckins(response);
				}

				public void handleCheckins(ArrayList<CheckinDetails> checkins) {
					hideLoading();
					// A null response leaves the previous checkinsList and points total as they
					// were.
					if (checkins != null) {
						checkinsList = checkins;
						updateCheckins(checkinsList);
					}

				}
			};
			// Without a user no request is made. An empty list goes through the same callback, so
			// the card is cleared and pointsAvailable drops to 0.
			if (GalberiaApplication.getInstance().getCurrentUser() == null) {
				ArrayList<CheckinDetails> checkins = new ArrayList<>();
				cardView.setCheckinsArray(checkins);
				handleCheckinCallback.onResponse(checkins);
			} else {
				CheckinDetails.getCheckins(this, handleCheckinCallback, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError einfo) {
						hideLoading();
						if (isRefreshing) {
							refreshLayout.setRefreshing(false);
							isRefreshing = false;
						}
						// Only errors that handleAuthError returns false for show the server's
						// error body in a dialog.
						if (!handleAuthError(einfo, true)) {

							showDialog(HomeBaseActivity.this, null, new ApiErrorHandler(einfo).getBody(), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});

						}
					}
				});
			}
		} else {
			NoNetworkHandler.show(this);
			// The spinner is stopped here because offline the flow never reaches updateCheckins,
			// which normally stops it.
			if (isRefreshing) {
				refreshLayout.setRefreshing(false);
			}
		}
	}

	/**
	 *
	 * updateCheckins takes arraylist of checkin data and stores checkins data
	 * then updates cardLayout object to reflect said changes
	 * 
	 * @param checkins
	 *            list containing all checkins
	 * 
	 */

	protected void updateCheckins(ArrayList<CheckinDetails> checkins) {
		if (isRefreshing) {
			refreshLayout.setRefreshing(false);
		}

		// Cleared on every update so a later fetch that was not started by a swipe leaves the
		// spinner alone.
		isRefreshing = false;
		GalberiaApplication.getInstance().setCheckinDetails(checkins);

		cardView.setCheckinsArray(checkins);
		// iterate through array and sum points available

		pointsAvailable = 0;
		// Recomputed from zero each time. For example, checkins with 30, 0 and 15 points available
		// give 45, and an empty list gives 0.
		for (int i = 0; i < checkins.size(); i++)
			pointsAvailable += checkins.get(i).getPointsAvailable();

	}

	/**
	 * clickHandler handles response to the earn and redeem buttons
	 * 
	 * @view View view in which click was registered
	 **/
	public void clickHandler(View view) {
		int id = view.getId();
		if (id == R.id.HomeScreen_B_GalberiaEarn) {
			onEarnClicked();
		} else if (id == R.id.HomeScreen_B_GalberiaRedeem) {
			checkCrashReportingKey();
		}
	}

	/** start barcode scan on camera if user can be found, else launch login **/
	protected void startScanFlow() {
		if (app.getCurrentUser() == null) {
			this.launchLogin();
		} else {
			this.startBarcodeScan(Card.ValidationType.BAR_CODE, 7002);
		}
	}

	/**
	 * If camera permission is granted start scan logic else if previously denied show settings for permission
	 */
	protected void onEarnClicked() {
		if (PermissionUtils.hasPermission(this, Manifest.permission.CAMERA)) {
			startScanFlow();
		} else if (PreferenceStore.getInstance(this).getBoolean(AppConstants.cameraStateDenied, Boolean.valueOf(false))) {
			showCameraSettingsPermission(124);
		} else {
			requestPermissions(124, new String[]{Manifest.permission.CAMERA});
		}
	}

	/**
	 * shows the redeem dialog if enough points are available, else a warning
	 */

	protected void checkCrashReportingKey() {
		// REDEEM_LIMIT must be an integer string. Redeeming is allowed when points equal the
		// limit, so 200 points against a limit of 200 opens the dialog.
		int redeemLimit = Integer.parseInt(getString(R.string.REDEEM_LIMIT));
		if (pointsAvailable >= redeemLimit) {
			showRedeemDialog(pointsAvailable);
		} else {
			Toast.makeText(this, getString(R.string.str_redeem_warning), Toast.LENGTH_SHORT).show();
		}
	}

	protected void showRedeemDialog(int pointsAvailable) {

		this.redeemables = GalberiaApplication.getInstance().getCurrentCard().getRedeemables();

		// With no redeemables on the current card the method returns without any dialog or
		// message.
		if ((this.redeemables == null) || (this.redeemables.size() == 0)) {
			return;
		}

		// The dialog and RedeemView are built once and reused. The redeemables list given at
		// creation stays, and later calls only refresh the points.
		if (redeemDialog == null) {
			redeemDialog = new Dialog(this, R.style.dialog_transparent_bg);
			redeemPicker = new RedeemView(this, 400, this.redeemables);
			redeemPicker.setListener(new RedeemView.RedeemListener() {
				private void startRedeem(int points, int redeemable_id, String redeemable_name, int marketplace_id) {
					// Hidden rather than dismissed so the same dialog can be shown again.
					redeemDialog.hide();
					startRedeemAnimation(points, redeemable_id, redeemable_name, marketplace_id);
				}

				@Override
				public void onRedeem(int points, int redeemable_id, String redeemable_name, int marketplace_id) {
					startRedeem(points, redeemable_id, redeemable_name, marketplace_id);
				}
			});
			redeemDialog.setContentView(redeemPicker.getRootView());
		}
		redeemPicker.updatePoints(this.pointsAvailable);
		redeemDialog.show();

	}

	// handles result after scan is performed

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 7002:
				if (resultCode == RESULT_OK) {
					// A result flagged as coming from the location list goes to the superclass
					// under request code 7006 and is not treated as a scan.
					if (data.getBooleanExtra("EXTRA_Intent_From_Location_List", false)) {
						super.onActivityResult(7006, resultCode, data);
						return;
					}
					// handle successful scan
					String id = data.getStringExtra("SCAN_RESULT");
					app.setValidationType(Card.ValidationType.BAR_CODE);
					app.setSessionId(id);

					// launch animation after small delay
					if (cardView != null) {
						// Waits 500 ms before the scan animation when the card view exists.
						// Without a card view the animation starts at once.
						cardView.postDelayed(new Runnable() {
							@Override
							public void run() {
								launchGalberiaAnimation();
							}
						}, 500);
					} else {
						launchGalberiaAnimation();
					}

				} else if (resultCode == 9134) {
					// restart the scan
					startBarcodeScan(Card.ValidationType.BAR_CODE, 7002);
				}
				break;
			case 7001:
				if (this.getResources().getBoolean(R.bool.doShowInviteCode)) {
					// Only a successful result flagged as from the invite code opens the invite
					// code screen. Any other success goes straight to the scan. The null check on
					// data applies only here.
					if ((data != null) && data.getBooleanExtra("EXTRA_Intent_From_Invite_Code", false) && (resultCode == RESULT_OK)) {
						startActivity(new Intent(getString(R.string.INTENT_INVITE_CODE)));
					} else if (resultCode == RESULT_OK) {
						startBarcodeScan(Card.ValidationType.BAR_CODE, 7002);
					}
				} else {
					if (resultCode == RESULT_OK) {
						startBarcodeScan(Card.ValidationType.BAR_CODE, 7002);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * perform check to see if user is connected to the internet
	 */
	@Override
	protected void onResume() {

		if (!AppUtils.isNetworkAvailable(this)) {
			NoNetworkHandler.show(HomeBaseActivity.this);
			if (isRefreshing) {
				refreshLayout.setRefreshing(false);
			}
		}
		// Network state is checked before super.onResume runs.
		super.onResume();
	}

	/**
	 * Dismisses the no network handler when this Activity is destroyed
	 */

	@Override
	protected void onDestroy() {
		NoNetworkHandler.dismiss(HomeBaseActivity.this);
		if (redeemDialog != null) {
			redeemDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(Gravity.START)) {
			drawerLayout.closeDrawer(Gravity.START);
		} else {
			super.onBackPressed();

		}

	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		switch (requestCode) {
			// 124 is the camera permission request code used in onEarnClicked.
			case 124:
				startScanFlow();
				break;
		}
	}
}
