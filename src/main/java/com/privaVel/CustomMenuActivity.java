/*
 * Hosts the React Native component "Olo" inside the app's navigation shell, which has a bottom bar
 * and a drawer. On create it gets or creates the application's ReactInstanceManager.
 * loadReactContext then reads that manager's context and replaces the field with a manager built
 * here, which carries this activity and the listed packages. The root view starts that built
 * manager, and it receives the appear and login-state calls once its context is ready. The bottom
 * bar has four tabs, and the drawer's records depend on the current user and card. Back, key,
 * activity-result and permission events go to the manager, and onDestroy unmounts the view before
 * destroying it.
 */
package com.privaVel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.beefe.picker.PickerViewPackage;
import com.brentvatne.react.ReactVideoPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.DoubleTapReloadRecognizer;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.gds.quickfirebase.QuickFirebasePackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.privaVel.giftcard.CustomMyCardActivity;
import com.privaVel.util.AppUtils;
import com.galberia.BaseNavigationActivity;
import com.galberia.BaseActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.permissions.PermissionUtils;
import com.galberia.ui.bottombar.BottomBar;
import com.galberia.utils.BadgeCounter;
import com.react.rnspinkit.RNSpinkitPackage;

import org.reactnative.camera.RNCameraPackage;

import java.util.ArrayList;
import java.util.List;

import react.OloRNBridge;
import react.OloReactPackage;
import react.ReactNativePackage;

public class CustomMenuActivity extends BaseNavigationActivity implements PermissionAwareActivity, PermissionUtils.PermissionCallbacks {
    /**
     * After setupReactView this holds the manager from buildReactInstance, not the application's.
     * onBackPressed, onResume and onDestroy check it for null before use.
     */
    private ReactInstanceManager reactInstanceManager;
    /**
     * Holds the context of whichever manager was in the field when loadReactContext ran, before
     * buildReactInstance replaced it; it may be null if that manager had not started yet.
     */
    private ReactContext reactContext;
    private ReactRootView reactRootView;
    /**
     * Props for the JS component. They stay null unless the launching intent had fromLocation set
     * to true.
     */
    private Bundle initialProps;
    /**
     * Set by setBottomBarHidden. While true, onBackPressed sends back presses to React instead of
     * the activity.
     */
    private boolean bottomBarHidden;
    /**
     * Listener from the latest requestPermissions call. It is kept until it reports that it
     * handled a result.
     */
    private PermissionListener permissionListener;
    /**
     * Tracks key presses for the double-tap reload gesture checked in onKeyUp.
     */
    DoubleTapReloadRecognizer doubleTapRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupReactView, which looks up react_root_view_olo
        // and uses drawerLayout from it.
        setContentLayout(R.layout.activity_order, true);
        doubleTapRecognizer = new DoubleTapReloadRecognizer();
        setupReactView();
    }

    /**
     * Picks a manager, builds the initial props, registers the context listener and then starts
     * the React application in the layout's root view, in that order.
     */
    private void setupReactView() {
        reactInstanceManager = MyApplication.getInstance().getReactInstanceManager();
        // Both branches end in loadReactContext, so the field always ends up holding the newly
        // built manager. The else branch only makes sure the application has created its manager
        // first, so that loadReactContext has a non-null manager to read.
        if (reactInstanceManager != null) {
            loadReactContext();
        } else {
            MyApplication.getInstance().createReactInstanceManager();
            reactInstanceManager = MyApplication.getInstance().getReactInstanceManager();
            loadReactContext();
        }

        // For example, an intent with fromLocation true and locationID "12" gives the props
        // {preselectLocID: "12"}. An intent without the flag starts the component with null props.
        if (getIntent().getBooleanExtra("fromLocation", false)) {
            initialProps = new Bundle();
            initialProps.putString("preselectLocID", getIntent().getStringExtra("locationID"));
        }

        // The appear and login-state calls are sent once the manager shown in this view has a
        // running context.
        reactInstanceManager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            // The listener is registered before startReactApplication, which begins creating the
            // built manager's context. Registering it first means the initialization event is not
            // missed.
            @Override
            public void onReactContextInitialized(ReactContext context) {
                OloRNBridge.viewWillAppear(context);
                updateOloLoginState();
            }
        });
        reactRootView = findViewById(R.id.react_root_view_olo);
        // Starts the built manager's JS under the component name "Olo", using the props from
        // above.
        reactRootView.startReactApplication(reactInstanceManager, // instance
                "Olo", // component name in JS
                initialProps //Initial props
        );
        // keep the drawer locked closed
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

    }

    /**
     * Precondition: reactInstanceManager must be non-null here, or the first line throws. After
     * this call the field no longer refers to the manager it held on entry.
     */
    public void loadReactContext() {

        reactContext = reactInstanceManager.getCurrentReactContext();
        buildReactInstance();

    }

    /**
     * Builds a manager that loads index.android.bundle from the app assets. Developer support is
     * off, so JS is never fetched from a dev server. It starts in the RESUMED state with this
     * activity as current, so native modules see this activity. Each added package supplies native
     * modules or views to the JS, and removing one makes those unavailable to the "Olo" component.
     */
    private void buildReactInstance() {

        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackage(new MainReactPackage())
                .addPackage(new RNSpinkitPackage())
                .addPackage(new RNCameraPackage())
                .addPackage(new PickerViewPackage())
                .addPackage(new VectorIconsPackage())
                .addPackage(new QuickFirebasePackage())
                .addPackage(new ReactVideoPackage())
                .addPackage(new com.cardio.RNCardIOPackage())
                .addPackage(new ReactNativePackage())
                .addPackage(new OloReactPackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .setCurrentActivity(this)
                .build();

    }

    /**
     * The flag is updated at once on the caller's thread, while the visibility change is posted to
     * the UI thread because views may only be touched there. This lets the method be called from a
     * background thread.
     */
    public void setBottomBarHidden(final boolean hidden) {
        bottomBarHidden = hidden;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hidden) {

                    findViewById(R.id.bottom_bar_tab_layout).setVisibility(View.GONE);

                } else {

                    findViewById(R.id.bottom_bar_tab_layout).setVisibility(View.VISIBLE);

                }
            }
        });

    }

    /**
     * Sends loggedOut or loginUser depending on whether GalberiaApplication has a current user.
     * The context passed may be null if it is not yet initialized, and any exception is only
     * printed, so a failed bridge call does not close the screen.
     */
    public void updateOloLoginState() {
        try {
            if (GalberiaApplication.getInstance().getCurrentUser() == null) {
                OloRNBridge.userLoggedOut(reactInstanceManager.getCurrentReactContext());
            } else {
                OloRNBridge.loginUser(reactInstanceManager.getCurrentReactContext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * With the bottom bar hidden and a manager present, back goes to React so the JS can handle
     * it. Otherwise the base class closes or navigates as usual.
     */
    @Override
    public void onBackPressed() {
        if (reactInstanceManager != null && bottomBarHidden) {
            reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected BottomBar.Style getBottomBarStyle() {
        return BottomBar.Style.Images_WithText;
    }

    @Override
    protected View createBottomBar() {
        // Tabs are added in a fixed order (Locations, Order, Rewards, News) and built with the
        // style from getBottomBarStyle.
        bottomBar = new BottomBar(this);
        bottomBar.addTab(createLocationsTab());
        bottomBar.addTab(createOrderTab());
        bottomBar.addTab(createRewardsTab());
        bottomBar.addTab(createNewsTab());
        return bottomBar.build(getBottomBarStyle());
    }

    @Override
    protected BottomBarTab createLocationsTab() {
        // Opens the store-locator action named in a string resource. CLEAR_TOP brings an existing
        // instance in the task forward and drops the activities above it.
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        return new BottomBarTab(R.drawable.loc_nonsel, getString(R.string.str_locations), listener, false);
    }

    protected BottomBarTab createOrderTab() {
        // Unlike the other tabs, this one gets a selected drawable and colour and true as its last
        // argument. It has no click listener, so tapping it starts nothing here.
        return new BottomBarTab(R.drawable.order_nonsel, R.drawable.order_sel, getResources().getColor(R.color.bottom_selected), getString(R.string.str_order), null, true);
    }

    @Override
    protected BottomBarTab createRewardsTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                Intent intent = new Intent(getString(R.string.INTENT_HOME));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        BottomBarTab tab = new BottomBarTab(R.drawable.rewards_sel, getString(R.string.str_rewards), listener, false);
        // The rewards badge is read once, when the tab is created.
        tab.setBadgeCount(BadgeCounter.getRewardsCount(this));
        return tab;
    }

    @Override
    protected BottomBarTab createNewsTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {

            @Override
            public void onTabClick() {
                Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        BottomBarTab tab = new BottomBarTab(R.drawable.news_nonsel, getString(R.string.str_news_n_offers), listener, false);
        tab.setNewsTab(true);
        // If fetching the news badge count throws, the error is printed and the tab is still
        // returned, just without a badge count set.
        try {
            tab.setBadgeCount(User.fetchBadgeCount(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tab;
    }

    /**
     * Builds the records in a fixed order: catering; gift card when a card exists and enables it;
     * menu; allergens; invite and account history when their resource flags are on and a user is
     * signed in; edit profile, info and promo code for signed-in users; need help; tutorials; info
     * again for guests; then login or logout. For example, a guest with gift cards off gets
     * catering, menu, allergens, need help, tutorials, info and login.
     */
    @Override
    protected ArrayList<DrawerRecord> createDrawerRecords() {
        ArrayList<DrawerRecord> list = new ArrayList<DrawerRecord>();
        list.add(createCateringRecord());
        if (GalberiaApplication.getInstance().getCurrentCard() != null) {
            if (GalberiaApplication.getInstance().getCurrentCard().isEnableGiftCards()) {
                list.add(createGiftCardRecord());
            }
        }
        list.add(createMenuRecord());
        list.add(createAllergensRecord());
        if (getResources().getBoolean(R.bool.doShowInviteCode) && GalberiaApplication.getInstance().getCurrentUser() != null) {
            list.add(createInviteFriendsRecord());
        }
        if (getResources().getBoolean(R.bool.doShowAccountHistory) && GalberiaApplication.getInstance().getCurrentUser() != null) {
            list.add(createAccountHistoryRecord());
        }
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            list.add(createEditProfileRecord());
        }
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            list.add(createInfoRecord());
        }
        // Promo code needs both a signed-in user and the current card's coupon flag.
        if (GalberiaApplication.getInstance().getCurrentUser() != null && GalberiaApplication.getInstance().getCurrentCard().isEnablePromotionalCoupons()) {
            list.add(createPromoCodeRecord());
        }
        list.add(createNeedHelpRecord());
        list.add(createTutorialsRecord());
        // Info appears once either way: after edit profile for signed-in users, or after tutorials
        // for guests.
        if (GalberiaApplication.getInstance().getCurrentUser() == null) {
            list.add(createInfoRecord());
        }
        if (GalberiaApplication.getInstance().getCurrentUser() == null) {
            list.add(createLoginRecord());
        } else {
            list.add(createLogoutRecord());
        }
        return list;
    }

    @Override
    protected DrawerRecord createInviteFriendsRecord() {
        // Unlike most records here, it calls openInviteFriends without closing the drawer first.
        return new DrawerRecord(getString(R.string.text_InviteFriends), R.drawable.icon_invite, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openInviteFriends();
            }
        });
    }

    @Override
    protected DrawerRecord createAccountHistoryRecord() {

        // Logs the account-history screen event, then starts the action from a string resource,
        // leaving the drawer open.
        return new DrawerRecord(getString(R.string.str_account_history), R.drawable.icon_account, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent(getString(R.string.ga_screen_AccountHistory), null);
                startActivity(new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY)));
            }
        });
    }

    @Override
    protected DrawerRecord createPromoCodeRecord() {
        // Closes the drawer before openPromoCode, so the drawer is not left open behind the screen
        // it opens.
        return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                openPromoCode();
            }
        });
    }

    protected DrawerRecord createTutorialsRecord() {
        return new DrawerRecord(getString(R.string.str_tutorials), R.drawable.icon_tut, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                AppUtils.openTutorial(CustomMenuActivity.this);
            }
        });
    }

    @Override
    protected DrawerRecord createInfoRecord() {
        // Logs the info screen event before starting the info action.
        return new DrawerRecord(getString(R.string.str_info), R.drawable.icon_info, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Analytics.logEvent(getString(R.string.ga_Screen_Info), null);
                startActivity(new Intent(getString(R.string.INTENT_INFO)));
            }
        });
    }

    @Override
    protected DrawerRecord createNeedHelpRecord() {

        // The analytics event is logged under the rewards screen name, with a bundle whose key and
        // value both come from string resources.
        return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp));
                Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
                AppUtils.openNeedHelp(CustomMenuActivity.this);
            }
        });
    }

    @Override
    protected DrawerRecord createLoginRecord() {
        // Its click only closes the drawer and starts nothing itself.
        return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.icon_signin, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });

    }

    protected DrawerRecord createCateringRecord() {
        // Opens WebViewActivity with "url" and "title" extras. The catering URL is read from the
        // current card when the record is clicked, not when it is built.
        return new DrawerRecord(getString(R.string.str_catering), R.drawable.icon_catering_copy, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(CustomMenuActivity.this, WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance().getCurrentCard().getCateringUrl());
                intent.putExtra("title", getString(R.string.str_catering));
                startActivity(intent);
            }
        });
    }


    protected DrawerRecord createGiftCardRecord() {
        return new DrawerRecord(getString(R.string.str_giftcard), R.drawable.icon_gift_card, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                // Builds the intent from the base context rather than the activity; it opens
                // CustomMyCardActivity.
                Intent intent = new Intent(CustomMenuActivity.this.getBaseContext(),
                        CustomMyCardActivity.class);
                startActivity(intent);
            }
        });
    }

    protected DrawerRecord createMenuRecord() {
        // Same pattern as catering, using the card's menu URL at click time.
        return new DrawerRecord(getString(R.string.str_menu_), R.drawable.icon_menu, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(CustomMenuActivity.this, WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance().getCurrentCard().getMenuUrl());
                intent.putExtra("title", getString(R.string.str_menu_));
                startActivity(intent);
            }
        });
    }

    protected DrawerRecord createAllergensRecord() {
        // Same pattern, using the card's nutrition URL at click time.
        return new DrawerRecord(getString(R.string.str_allergens), R.drawable.icon_allergens, false, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.LEFT);
                Intent intent = new Intent(CustomMenuActivity.this, WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance().getCurrentCard().getNutritionUrl());
                intent.putExtra("title", getString(R.string.str_allergens));
                startActivity(intent);
            }
        });
    }

    /**
     * Left empty, so this screen starts no navigation after a logout.
     */
    @Override
    protected void navigateAfterLogout(boolean isUserLogout) {
    }

    /**
     * After the base logout, it clears the stored balance details and the whole Volley cache, so
     * responses cached for the previous session are not reused.
     */
    @Override
    protected void onLogout() {
        super.onLogout();
        app.setBalanceDetails((BalanceDetails)null);
        VolleyQueue.getQueue().getCache().clear();
    }

    @Override
    protected BaseActivity.PopupType getPopupType(BaseActivity.PopupType orderType) {
        return BaseActivity.PopupType.SHARE_POPUP;
    }


    @Override
    protected void redirectToLogin(boolean showAlert) {
        Intent intent = new Intent(getHomeIntentAction());
        // CLEAR_TOP with SINGLE_TOP reuses an existing home activity, which opens the login,
        // instead of stacking a new one. This screen then finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // showAlert is passed to the home activity under EXTRA_INTENT_LOGIN_ON_AUTH_FAIL.
        intent.putExtra("EXTRA_INTENT_LOGIN_ON_AUTH_FAIL", showAlert);
        startActivity(intent);
        finish();
    }


    /**
     * The root view is unmounted before the manager is torn down. onHostDestroy runs before
     * destroy, and super runs last. The manager destroyed here is the one built in
     * buildReactInstance, a separate object from the application's manager.
     */
    @Override
    protected void onDestroy() {
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
            reactInstanceManager.destroy();
        }
        super.onDestroy();
    }

    /**
     * Empty; this screen's views come from the layout and from setupReactView.
     */
    protected void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the field is null, it falls back to the application's manager and creates it first.
        if (this.reactInstanceManager == null) {
            MyApplication.getInstance().createReactInstanceManager();
            this.reactInstanceManager = MyApplication.getInstance().getReactInstanceManager();
        }
        // Location is pushed to React on every resume while permission is held.
        updateLocationIfPermitted();
    }

    protected void updateLocationIfPermitted() {
        // Checks ACCESS_FINE_LOCATION only and never requests it here. The context passed on can
        // be null on the first resume, before the built manager's context is ready.
        if (checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            OloRNBridge.updateLocation(reactInstanceManager.getCurrentReactContext());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // onHostResume runs before the result is delivered, so React modules see this activity as
        // resumed and current when they handle it. Nothing is forwarded if the context is not yet
        // created.
        ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
        if (reactContext != null) {
            reactContext.onHostResume(this);
            reactContext.onActivityResult(this, requestCode, resultCode, intent);
        }

        // isFromPOSTSSO is set to false for every result, whatever the result code. Only RESULT_OK
        // with request code 1101 also sends loginUser to React.
        if (resultCode == Activity.RESULT_OK) {
            MyApplication.getInstance().getPreferences().putBoolean("isFromPOSTSSO", false);
            if (requestCode == 1101) {
                OloRNBridge.loginUser(this.reactInstanceManager.getCurrentReactContext());
            }
        }else{
            MyApplication.getInstance().getPreferences().putBoolean("isFromPOSTSSO", false);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // While key handling is enabled, the menu key goes to onMenuKeyPressed and a detected
        // double tap of R goes to onKeyHandled. Both are consumed and return true; every other key
        // falls through to super.
        if (isKeyHandlingEnabled()) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                onMenuKeyPressed();
                return true;
            } else if (doubleTapRecognizer.didDoubleTapR(keyCode, getCurrentFocus())) {
                onKeyHandled();
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        return super.onKeyUp(keyCode, event);
    }
    /**
     * Stores the listener and then calls Activity's two-argument requestPermissions. With an empty
     * array no request is made, but the listener still replaces the previous one.
     */
    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        int permissionCount = permissions.length;
        if (permissionCount > 0) {
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Left empty; permission results reach React through onRequestPermissionsResult.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {

    }

    /**
     * The listener is cleared only when it returns true. A false return keeps it, so it also
     * receives later results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            permissionListener = null;
        }
    }
    /**
     * Reports true to the base navigation class.
     */
    @Override
    protected boolean isMenuScreen() {
        return true;
    }
}
