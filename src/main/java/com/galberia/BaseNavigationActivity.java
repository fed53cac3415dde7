package com.galberia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galberia.application.GalberiaApplication;
import com.galberia.background.PreferenceStore;
import com.galberia.base.FacebookActivity;
import com.galberia.constants.AppConstants;
import com.galberia.adapters.DrawerAdapter;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.ui.bottombar.BottomBar;
import com.galberia.utils.AuthService;
import com.galberia.utils.BadgeCounter;

import java.util.ArrayList;

/**
 * The shell of the main screens: the screen's content with a header, a navigation drawer of
 * DrawerRecords and a bottom bar of BottomBarTabs; sign-in and sign-out from the drawer, badges,
 * and the check-in entry points. The screens pick their drawer rows and tabs by overriding the
 * record and tab factories. They are open without a session.
 */
public abstract class BaseNavigationActivity extends BaseActivity {

	protected GalberiaApplication app;
	protected AuthService authService;
	protected DrawerLayout drawerLayout;
	protected BottomBar bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = GalberiaApplication.getInstance();
		authService = new AuthService(this);
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	/**
	 * Puts the layout in the shell's content. With navigation the bottom bar is built under it;
	 * without, the drawer stays closed.
	 */
	protected void setContentLayout(int layoutId, boolean withNavigation) {
		setContentView(R.layout.activity_navigation);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		getLayoutInflater().inflate(layoutId, (ViewGroup) findViewById(R.id.content_frame), true);
		View drawerButton = findViewById(R.id.btn_drawer_open);
		drawerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(getDrawerGravity());
			}
		});
		View backButton = findViewById(R.id.btn_header_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		backButton.setVisibility(showsBackButton() ? View.VISIBLE : View.GONE);
		if (withNavigation) {
			((ViewGroup) findViewById(R.id.bottom_bar_tab_layout)).addView(createBottomBar());
		} else {
			drawerButton.setVisibility(View.GONE);
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		if (!isNavigationDrawerEnabled()) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		updateDrawerHeader();
	}

	protected boolean showsBackButton() {
		return true;
	}

	protected int getDrawerGravity() {
		return Gravity.START;
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(pushReceiver, new IntentFilter(AppConstants.receiverPushNotificationIntentFilter));
	}

	@Override
	protected void onPause() {
		unregisterReceiver(pushReceiver);
		super.onPause();
	}

	private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onSessionChanged(context, intent);
		}
	};

	/**
	 * A push told the member's data changed while the screen shows.
	 */
	protected void onSessionChanged(Context context, Intent intent) {
		updateDrawerHeader();
		refreshBadgeCount();
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		refreshBadgeCount();
		onResumeCompleted();
	}

	/**
	 * The program's settings (the card) were reloaded.
	 */
	protected void onBusinessConfigUpdated() {
	}

	/**
	 * Runs after each resume, once the screen shows.
	 */
	protected void onResumeCompleted() {
	}

	// Bottom bar

	protected BottomBar.Style getBottomBarStyle() {
		return BottomBar.Style.Images_WithText;
	}

	protected View createBottomBar() {
		bottomBar = new BottomBar(this);
		bottomBar.addTab(createLocationsTab());
		bottomBar.addTab(createRewardsTab());
		bottomBar.addTab(createNewsTab());
		return bottomBar.build(getBottomBarStyle());
	}

	protected BottomBarTab createLocationsTab() {
		return createScreenTab(R.drawable.loc_nonsel, R.string.str_locations, R.string.INTENT_STORE_LOCATOR);
	}

	protected BottomBarTab createRewardsTab() {
		BottomBarTab tab = createScreenTab(R.drawable.rewards_nonsel, R.string.str_rewards, R.string.INTENT_HOME);
		tab.setRewardTab(true);
		return tab;
	}

	protected BottomBarTab createNewsTab() {
		BottomBarTab tab = createScreenTab(R.drawable.news_nonsel, R.string.str_news_n_offers, R.string.INTENT_NEWS_OFFERS);
		tab.setNewsTab(true);
		return tab;
	}

	private BottomBarTab createScreenTab(int icon, int title, final int action) {
		return new BottomBarTab(icon, getString(title), new BottomBar.OnTabClickListener() {
			@Override
			public void onTabClick() {
				Intent intent = new Intent(getString(action));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}, false);
	}

	/**
	 * The rewards tab shows the rewards count, the news tab the unread news.
	 */
	protected void refreshBadgeCount() {
		if (bottomBar != null) {
			bottomBar.setPrimaryBadgeCount(BadgeCounter.getRewardsCount(this));
			bottomBar.setSecondaryBadgeCount(BadgeCounter.getMessagesCount(this));
		}
	}

	// Drawer

	/**
	 * Fills the drawer with the screen's records for the current session and shows the user's name.
	 */
	protected void updateDrawerHeader() {
		ListView list = (ListView) findViewById(R.id.drawer_list);
		if (list != null) {
			list.setAdapter(new DrawerAdapter(this, createDrawerRecords()));
		}
		TextView name = (TextView) findViewById(R.id.drawer_user_name);
		User user = app.getCurrentUser();
		if (name != null) {
			name.setText(user == null ? "" : User.getCompleteUsername(user));
		}
	}

	protected ArrayList<DrawerRecord> createDrawerRecords() {
		ArrayList<DrawerRecord> records = new ArrayList<DrawerRecord>();
		if (app.getCurrentUser() != null) {
			records.add(createEditProfileRecord());
			records.add(createInviteFriendsRecord());
			records.add(createAccountHistoryRecord());
			records.add(createPromoCodeRecord());
		}
		records.add(createInfoRecord());
		records.add(createNeedHelpRecord());
		records.add(app.getCurrentUser() == null ? createLoginRecord() : createLogoutRecord());
		return records;
	}

	private DrawerRecord createScreenRecord(int name, int icon, final int action) {
		return new DrawerRecord(getString(name), icon, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getString(action)));
			}
		});
	}

	protected DrawerRecord createEditProfileRecord() {
		return createScreenRecord(R.string.str_edit_profile, R.drawable.icon_account, R.string.INTENT_EDIT_PROFILE);
	}

	protected DrawerRecord createInviteFriendsRecord() {
		return new DrawerRecord(getString(R.string.text_InviteFriends), R.drawable.icon_invite, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInviteFriends();
			}
		});
	}

	protected DrawerRecord createAccountHistoryRecord() {
		return createScreenRecord(R.string.str_account_history, R.drawable.icon_account, R.string.INTENT_ACCOUNT_HISTORY);
	}

	protected DrawerRecord createPromoCodeRecord() {
		return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPromoCode();
			}
		});
	}

	protected DrawerRecord createInfoRecord() {
		return createScreenRecord(R.string.str_info, R.drawable.icon_info, R.string.INTENT_INFO);
	}

	/**
	 * A mail to the program's support address.
	 */
	protected DrawerRecord createNeedHelpRecord() {
		return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.user_feedback_mail_id))));
			}
		});
	}

	protected DrawerRecord createLoginRecord() {
		return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.icon_signin, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoginActivity();
			}
		});
	}

	/**
	 * Signs out here and on the server, then shows the screen signed out.
	 */
	protected DrawerRecord createLogoutRecord() {
		return new DrawerRecord(getString(R.string.str_logout), R.drawable.icon_signin, false, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.closeDrawer(getDrawerGravity());
				app.logout(BaseNavigationActivity.this);
				onLogout();
			}
		});
	}

	protected void openInviteFriends() {
		startActivity(new Intent(getString(R.string.INTENT_INVITE_FRIENDS)));
	}

	protected void openPromoCode() {
		startActivity(new Intent(getString(R.string.INTENT_COUPON_CODE)));
	}

	// Session

	protected void onLogout() {
		updateDrawerHeader();
		refreshBadgeCount();
	}

	protected void onUserLoggedIn(User user) {
		updateDrawerHeader();
		refreshBadgeCount();
	}

	/**
	 * Shows the screen for the current session; screens with a signed-in view override it.
	 */
	protected void updateUserState() {
	}

	/**
	 * Signs in with Facebook: FacebookActivity brings the profile to the callback set on authService.
	 */
	protected void loginWithFacebook() {
		startActivityForResult(new Intent(this, FacebookActivity.class), 8888);
	}

	/**
	 * The screen needs a session that is gone: its login is asked for, as after an expired session.
	 */
	protected void onSessionExpired() {
		redirectToLogin(true);
	}

	/**
	 * No user is signed in where the screen wanted one; the rewards screens say what then.
	 */
	protected void onSessionMissing() {
	}

	/**
	 * The loader closes, and a screen that needs a session asks for the login.
	 */
	protected void redirectToLogin() {
		dismissProgressDialog();
		if (requiresLogin()) {
			startLoginActivity();
		}
	}

	public void showAlertDialog(Activity activity, String title, String message, DialogInterface.OnClickListener listener) {
		showDialog(activity, title, message, listener);
	}

	/**
	 * Asks the user to complete the profile; OK opens its completion for requestCode.
	 */
	protected void showCompleteProfileDialog(final int requestCode) {
		new AlertDialog.Builder(this).setMessage(getString(R.string.str_complete_profile))
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startEditFacebookDetails(requestCode);
					}
				}).setNegativeButton(getString(R.string.str_Cancel), null).show();
	}

	// Check-in

	/**
	 * Pending POS transactions wait for this screen; the home screen opens them.
	 */
	protected void checkPendingTransactions() {
	}

	protected boolean hasPendingTransaction(PreferenceStore preferenceStore) {
		return preferenceStore.getString(AppConstants.sharedPrefTransactionId) != null;
	}

	protected void onPermissionDenied(int requestCode) {
		showToast(getString(R.string.str_permission_denied));
	}

	protected void onPermissionPermanentlyDenied(int requestCode) {
		showCameraSettingsPermission(requestCode);
	}

	// for news

	/**
	 * Where the screen goes after a sign-out; the main screens stay and show the signed-out state.
	 */
	protected void navigateAfterLogout(boolean isUserLogout) {
	}

	/**
	 * Only the online-ordering screen is the menu screen.
	 */
	protected boolean isMenuScreen() {
		return false;
	}

	/**
	 * The drawer's Facebook entry was used; isEnabled tells whether Facebook is on for the user.
	 */
	protected void onFacebookClicked(boolean isEnabled) {
	}
	// for fav

	/**
	 * Runs once the screen's views are in place, after onCreate.
	 */
	protected void onViewsCreated() {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		onViewsCreated();
	}

	/**
	 * Whether the screen works from the member's location (the favourite-store picker does); no
	 * screen consults it yet.
	 */
	protected boolean shouldRequireLocation() {
		return false;
	}

	// for the store locator

	/**
	 * The location was refused this once: the sheet says why the screen needs it and asks again.
	 */
	protected void handleLocationPermissionDenied() {
		super.requestLocationPermission();
	}

	/**
	 * Whether a swipe opens the drawer; on the map a swipe moves the map, and the drawer's button
	 * opens it.
	 */
	protected boolean isNavigationDrawerEnabled() {
		return true;
	}
}
