/*
 * Hosts the news-and-offers screen inside the base navigation frame. A signed-in user sees a React
 * Native view running the "RichMessages" module; a signed-out user sees a static info view
 * instead. The React manager is either borrowed from MyApplication or built here, and that choice
 * decides whether onDestroy tears it down. Lifecycle callbacks, session changes and logout pass
 * login state, host resume and video pause to the JS side through ReactNativeBridge, mostly behind
 * a manager null check. The class also supplies the four bottom-bar tabs, the drawer's records and
 * header avatar, and maps deep-link paths to other screens.
 */
package com.privaVel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.privaVel.giftcard.CustomMyCardActivity;
import com.privaVel.util.AppUtils;
import com.galberia.BaseNavigationActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.constants.AppConstants;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.models.User;
import com.galberia.ui.bottombar.BottomBar;
import com.galberia.utils.BadgeCounter;

import java.util.ArrayList;

import react.OloReactPackage;
import react.ReactNativeBridge;
import react.ReactNativePackage;

public class CustomNewsActivity extends BaseNavigationActivity {

    /**
     * Null when the signed-out branch of onCreate ran, and again from the start of onDestroy, so
     * lifecycle and session callbacks test it before calling the bridge.
     */
    private ReactInstanceManager reactInstanceManager;
    protected ArrayList<String> deepLinks = null;
    private ReactRootView reactRootView;

    /**
     * Hands the manager to the base key handling; the value is null on the signed-out path.
     */
    @Override
    public Object getKeyHandlerSource() {
        return getInstanceManager();
    }

    // Opens the dev menu on the menu key
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the key; without a manager the menu key falls through to the
        // base handling.
        if (keyCode == KeyEvent.KEYCODE_MENU && reactInstanceManager != null) {
            reactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupDrawer and the lookups below, because they find views
        // inside it.
        setContentLayout(R.layout.activity_rich_messages, true);
        setupDrawer();
        reactRootView = (ReactRootView) findViewById(R.id.react_root_view_rich_message);

        // On the logged-out path setupReactView never runs. The manager stays null, so onPause,
        // onResume and onSessionChanged skip the bridge.
        if (MyApplication.getInstance().getCurrentUser() == null) {
            reactRootView.setVisibility(View.GONE);
            findViewById(R.id.NoNewsOfferInfo).setVisibility(View.VISIBLE);
        } else {
            reactRootView.setVisibility(View.VISIBLE);
            findViewById(R.id.NoNewsOfferInfo).setVisibility(View.GONE);
            setupReactView();
            // Resets the stored messages count, which createNewsTab later reads for the news
            // badge.
            BadgeCounter.setMessagesCount(this, 0);

        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Asks the JS side to pause video when leaving; onResume only resumes the React host and
        // does not restart video.
        if(reactInstanceManager!=null)
            ReactNativeBridge.pauseVideo(reactInstanceManager.getCurrentReactContext());
    }

    /**
     * Stretches the drawer panel to the full screen width in pixels, so on a 1080 x 1920 display
     * the open drawer is 1080 px wide and covers the content.
     */
    private void setupDrawer() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // The cast needs content_drawer to sit directly inside a DrawerLayout; otherwise it throws
        // ClassCastException.
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) findViewById(R.id.content_drawer).getLayoutParams();
        params.width = width;
        findViewById(R.id.content_drawer).setLayoutParams(params);

        findViewById(R.id.btn_drawer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whichever side getDrawerGravity returns.
                drawerLayout.closeDrawer(getDrawerGravity());
            }
        });
    }





    /**
     * Reuses the manager held by MyApplication when it and its React context exist, and resumes its
     * host against this activity. Otherwise it builds a new manager here. This method does not
     * hand a newly built manager back to MyApplication.
     */
    private void setupReactView() {


        // Start from the application-wide manager, which may be null or may not have a React
        // context yet.
        reactInstanceManager = MyApplication.getInstance().getReactInstanceManager();

        // Reuse needs both a manager and its context, and onHostResume makes this activity the
        // context's current host. A manager that has no context yet falls to the else branch and
        // is replaced by a new local one.
        if(reactInstanceManager!=null && reactInstanceManager.getCurrentReactContext()!=null ){
            reactInstanceManager.getCurrentReactContext().onHostResume(this);
        }
        else {
            // A locally built manager starts in RESUMED state with this activity as current and
            // loads the bundled "index.android.bundle" asset with the listed native packages.
            // Because it differs from MyApplication's manager, onDestroy destroys it.
            reactInstanceManager = ReactInstanceManager.builder()
                    .setApplication(getApplication())
                    .setBundleAssetName("index.android.bundle")
                    .setJSMainModulePath("index")
                    .setJSMainModulePath("index")
                    .addPackage(new com.facebook.react.shell.MainReactPackage())
                    .addPackage(new com.react.rnspinkit.RNSpinkitPackage())
                    .addPackage(new org.reactnative.camera.RNCameraPackage())
                    .addPackage(new com.beefe.picker.PickerViewPackage())
                    .addPackage(new com.oblador.vectoricons.VectorIconsPackage())
                    .addPackage(new com.gds.quickfirebase.QuickFirebasePackage())
                    .addPackage(new com.brentvatne.react.ReactVideoPackage())
                    .addPackage(new ReactNativePackage())
                    .addPackage(new OloReactPackage())
                    .setInitialLifecycleState(LifecycleState.RESUMED)
                    .setCurrentActivity(this)
                    .build();



        }

        // Mounts the "RichMessages" JS component with no initial props, and refreshReactView then
        // sends it the current login state.
        reactRootView.startReactApplication(reactInstanceManager, "RichMessages", null);
        if (reactInstanceManager != null)
            refreshReactView();

    }


    /**
     * The base calls this on a session change. It clears the messages count and, if a React view
     * was set up, sends the login state and viewWillAppear again.
     */
    @Override
    protected void onSessionChanged(Context context, Intent intent) {


        super.onSessionChanged(context, intent);
        BadgeCounter.setMessagesCount(this, 0);
        if (reactInstanceManager != null)
            refreshReactView();
    }


    @Override
    protected BottomBar.Style getBottomBarStyle() {
        return BottomBar.Style.Images_WithText;

    }

    @Override
    protected void refreshBadgeCount() {
        bottomBar.setPrimaryBadgeCount(0);
        bottomBar.setSecondaryBadgeCount(User.fetchBadgeCount(this));
    }

    @Override
    protected View createBottomBar() {
        bottomBar = new BottomBar(this);
        // Tabs are added in display order: Locations, Order, Rewards, News. build then lays them
        // out in the Images_WithText style.
        bottomBar.addTab(createLocationsTab());
        bottomBar.addTab(createOrderTab());
        bottomBar.addTab(createRewardsTab());
        bottomBar.addTab(createNewsTab());
        return bottomBar.build(getBottomBarStyle());
    }






    @Override
    protected BottomBarTab createLocationsTab() {

        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                final Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
                // REORDER_TO_FRONT brings an existing store-locator activity forward instead of
                // stacking a new copy; the order tab does the same for the ordering home.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };

        return new BottomBarTab(R.drawable.loc_nonsel, getString(R.string.str_locations), listener, false);
    }
    protected BottomBarTab createOrderTab(){
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                final Intent intent = new Intent(getString(R.string.olo_home_intent));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        };
        return new BottomBarTab(R.drawable.order_nonsel, getString(R.string.str_order), listener, false);

    }
    @Override
    protected BottomBarTab createRewardsTab() {

        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                final Intent intent = new Intent(getString(R.string.INTENT_HOME));
                // CLEAR_TOP finishes the activities above an existing home activity in the task,
                // returning to it instead of adding another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                startActivity(intent);
            }
        };

        // The rewards tab carries the reward marker and the rewards badge count from BadgeCounter,
        // read once when the bar is built.
        BottomBarTab tab = new BottomBarTab(R.drawable.rewards_sel, getString(R.string.str_rewards), listener, false);
        tab.setRewardTab(true);
        tab.setBadgeCount(BadgeCounter.getRewardsCount(this));
        return tab;

    }
    @Override
    protected BottomBarTab createNewsTab() {
        // This is the only tab built with a second drawable, a highlight colour, a null click
        // listener and a true final flag; the other three pass false.
        BottomBarTab tab = new BottomBarTab(R.drawable.news_nonsel, R.drawable.news_sel, getResources().getColor(R.color.bottom_selected), getString(R.string.str_news_n_offers), null, true);
        tab.setNewsTab(true);
        // If reading the messages count throws, the stack trace is printed and the tab is returned
        // with no badge count set.
        try {
            tab.setBadgeCount(BadgeCounter.getMessagesCount(this));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return tab;
    }
    @Override
    protected ArrayList<DrawerRecord> createDrawerRecords() {
        // Records appear in insertion order, and several are added only for a signed-in user. For
        // example, a signed-out user with both the invite and history flags on gets seven records:
        // Catering, Menu, Allergens, Info, Need Help, Tutorials and Login.
        ArrayList<DrawerRecord> records = new ArrayList<DrawerRecord>();
        records.add(createCateringRecord());
        // Gift cards need a current card with gift cards enabled and a signed-in user; the card is
        // null-checked before its flag is read.
        if (GalberiaApplication.getInstance().getCurrentCard() != null && GalberiaApplication.getInstance().getCurrentCard().isEnableGiftCards())
            if (GalberiaApplication.getInstance().getCurrentUser() != null)
                records.add(createGiftCardRecord());
        records.add(createMenuRecord());
        records.add(createAllergensRecord());
        if (getResources().getBoolean(R.bool.doShowInviteCode))
            if (GalberiaApplication.getInstance().getCurrentUser() != null)
                records.add(createInviteFriendsRecord());
        if (getResources().getBoolean(R.bool.doShowAccountHistory))
            if (GalberiaApplication.getInstance().getCurrentUser() != null)
                records.add(createAccountHistoryRecord());
        if (GalberiaApplication.getInstance().getCurrentUser() != null)
            records.add(createEditProfileRecord());
        records.add(createInfoRecord());
        if (GalberiaApplication.getInstance().getCurrentUser() != null)
            if (GalberiaApplication.getInstance().getCurrentCard().isEnablePromotionalCoupons())
                records.add(createPromoCodeRecord());
        records.add(createNeedHelpRecord());
        records.add(createTutorialsRecord());
        // Exactly one of the login or logout records closes the list, chosen by whether a user is
        // signed in.
        if (GalberiaApplication.getInstance().getCurrentUser() == null) {
            records.add(createLoginRecord());
        } else {
            records.add(createLogoutRecord());
        }


        return records;
    }

    @Override
    protected DrawerRecord createInviteFriendsRecord() {
        return new DrawerRecord(getString(R.string.text_InviteFriends), R.drawable.icon_invite, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInviteFriends();
            }
        });
    }
    @Override
    protected DrawerRecord createAccountHistoryRecord() {
        return new DrawerRecord(getString(R.string.str_account_history), R.drawable.icon_account, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen view is logged before the account-history screen opens by its intent
                // action.
                Analytics.logEvent(getString(R.string.ga_screen_AccountHistory), null);
                final Intent intent = new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY));
                startActivity(intent);
            }
        });
    }

    @Override
    protected DrawerRecord createPromoCodeRecord() {
        return new DrawerRecord(getString(R.string.str_promo_code), R.drawable.coupon_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPromoCode();
            }
        });
    }

    protected DrawerRecord createTutorialsRecord() {
        return new DrawerRecord(getString(R.string.str_tutorials), R.drawable.icon_tut, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openTutorial(CustomNewsActivity.this);
            }
        });
    }
    @Override
    protected DrawerRecord createInfoRecord() {
        return new DrawerRecord(getString(R.string.str_info), R.drawable.icon_info, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent(getString(R.string.ga_Screen_Info), null);
                final Intent intent = new Intent(getString(R.string.INTENT_INFO));
                startActivity(intent);
            }
        });
    }
    @Override
    protected DrawerRecord createNeedHelpRecord() {
        return new DrawerRecord(getString(R.string.str_need_help), R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged under the rewards screen name, with the need-help event
                // string as key and the need-help action string as value.
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp));
                Analytics.logEvent(getString(R.string.ga_Screen_Rewards), bundle);
                AppUtils.openNeedHelp(CustomNewsActivity.this);
            }
        });

    }
    @Override
    protected DrawerRecord createLoginRecord() {
        return new DrawerRecord(getString(R.string.str_LoginSignup), R.drawable.icon_signin, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the left-hand drawer before starting login, while the close button in
                // setupDrawer uses getDrawerGravity.
                drawerLayout.closeDrawer(Gravity.LEFT);
                startLoginActivity();
            }
        });
    }
    /**
     * Clears the shown balance and both bottom-bar badges. It tells the JS side about the logout
     * only when MyApplication holds a manager, and updateUserState() runs only in that case too.
     */
    @Override
    protected void onLogout() {
        super.onLogout();
        // The cast picks the setBalanceDetails overload that takes a BalanceDetails for the null
        // argument.
        app.setBalanceDetails((BalanceDetails) null);
        bottomBar.setPrimaryBadgeCount(0);
        bottomBar.setSecondaryBadgeCount(0);
        // This tests MyApplication's manager rather than this activity's field, so it runs
        // whenever a shared manager exists, even if this screen never set up its own view.
        if (MyApplication.getInstance().getReactInstanceManager() != null) {
            ReactNativeBridge.userLoggedOut(MyApplication.getInstance().getReactInstanceManager().getCurrentReactContext());
            updateUserState();
        }
    }
    /**
     * Sends the current login state, then viewWillAppear, to the JS context. It reads the field
     * without a null check. Callers in this class test the field first, and any exception,
     * including one from a null manager, is caught and printed.
     */
    public void refreshReactView() {
        try {
            if (GalberiaApplication.getInstance().getCurrentUser() == null) {
                ReactNativeBridge.userLoggedOut(reactInstanceManager.getCurrentReactContext());
                ReactNativeBridge.viewWillAppear(reactInstanceManager.getCurrentReactContext());

            } else {
                ReactNativeBridge.userLoggedIn(reactInstanceManager.getCurrentReactContext());
                ReactNativeBridge.viewWillAppear(reactInstanceManager.getCurrentReactContext());
                // A signed-in refresh also clears the stored messages count.
                BadgeCounter.setMessagesCount(this, 0);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    protected DrawerRecord createCateringRecord() {
        return new DrawerRecord(getString(R.string.str_catering), R.drawable.icon_catering_copy, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomNewsActivity.this, WebViewActivity.class);
                // The URL is read from the current card when the record is clicked, not when the
                // drawer is built; the menu and allergens records do the same with their own card
                // URLs.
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
                // Starts the gift-card screen from the base context rather than from the activity.
                Intent intent = new Intent(getBaseContext(), CustomMyCardActivity.class);
                startActivity(intent);

            }
        });
    }
    protected DrawerRecord createMenuRecord() {
        return new DrawerRecord(getString(R.string.str_menu_), R.drawable.icon_menu, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomNewsActivity.this, WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance().getCurrentCard().getMenuUrl());
                intent.putExtra("title", getString(R.string.str_menu_));
                startActivity(intent);
            }
        });

    }
    protected DrawerRecord createAllergensRecord() {
        return new DrawerRecord(getString(R.string.str_allergens),R.drawable.icon_allergens, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomNewsActivity.this, WebViewActivity.class);
                intent.putExtra("url", GalberiaApplication.getInstance().getCurrentCard().getNutritionUrl());
                intent.putExtra("title", getString(R.string.str_allergens));
                startActivity(intent);
            }
        });

    }
    @Override
    protected void updateDrawerHeader() {
        super.updateDrawerHeader();
        // Two avatar views share the header, and each branch below makes exactly one of them
        // visible.
        ImageView drawer_avatar = (ImageView) findViewById(R.id.drawer_avatar);
        ImageView user_avatar = (ImageView) findViewById(R.id.user_avatar);
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            // The user avatar path is taken only for a user who is not flagged as a Facebook user
            // and has an empty Facebook id; any other signed-in user gets drawer_avatar.
            if (!GalberiaApplication.getInstance().getCurrentUser().isFbUser() && TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getFbUserId())) {
                user_avatar.setVisibility(View.VISIBLE);
                drawer_avatar.setVisibility(View.GONE);
                // The default user drawable is set first, so it stays if there is no profile URL
                // or the load never completes.
                user_avatar.setImageDrawable(getResources().getDrawable(R.drawable.user));
                if (GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl() != null) {
                    // The image is requested at 400 x 400 and cached in memory and on disk. Only
                    // onLoadingComplete acts, replacing the placeholder with the loaded bitmap.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).showImageForEmptyUri(R.drawable.user)
                            .showImageOnFail(R.drawable.user).cacheOnDisk(true).build();
                    ImageLoader.getInstance().loadImage(GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl(), new ImageSize(400, 400), options,
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    user_avatar.setImageBitmap(loadedImage);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                }
                            });

                }
            } else {
                drawer_avatar.setVisibility(View.VISIBLE);
                user_avatar.setVisibility(View.GONE);
            }

        } else {
            // Signed out: only drawer_avatar is shown.
            user_avatar.setVisibility(View.GONE);
            drawer_avatar.setVisibility(View.VISIBLE);

        }
    }
    @Override
    protected void onFacebookClicked(boolean isEnabled) {
        // A user whose profile needs completion gets a marker string stored under the current-user
        // preference key and is sent to the Facebook details editor. Any other signed-in user goes
        // to favourite-location selection, and a signed-out user gets no action here.
        if (MyApplication.getInstance().needsProfileCompletion(GalberiaApplication.getInstance().getCurrentUser())) {

            GalberiaApplication.getInstance().getPreferences().putString(AppConstants.sharedPrefCheckForCurrentUser, getResources().getString(R.string.str_galberia_user_login));
            startActivity(new Intent(getString(R.string.INTENT_EDIT_FACEBOOK_DETAILS)));

        } else {
            if (GalberiaApplication.getInstance().getCurrentUser() != null) {
                AppUtils.selectFavouriteLocation();
            }


        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.drawer_useremail).setSelected(true);

        // Makes this activity the React context's current host again; skipped when no view was set
        // up or the context does not exist yet.
        if(reactInstanceManager!=null && reactInstanceManager.getCurrentReactContext()!=null)
            reactInstanceManager.getCurrentReactContext().onHostResume(this);
    }


    @Override
    protected void onDestroy() {
        // The field is cleared before teardown, so callbacks that test it for null skip the bridge
        // from here on.
        ReactInstanceManager ownManager = reactInstanceManager;
        reactInstanceManager = null;
        // The root view is unmounted whether the manager was borrowed or built here.
        reactRootView.unmountReactApplication();
        // Only a manager this activity built is destroyed, so MyApplication's shared manager stays
        // alive. For example, if setupReactView reused the application's manager, ownManager
        // equals it and destroy is skipped.
        if (ownManager != null && ownManager != MyApplication.getInstance().getReactInstanceManager())
            ownManager.destroy();
        super.onDestroy();

    }


    /**
     * Returns null on the signed-out path and after onDestroy.
     */
    public ReactInstanceManager getInstanceManager() {
        return reactInstanceManager;
    }

    /**
     * Checks if dev support is enabled
     *
     * @return If dev support is enabled or not
     */
    @Override
    protected boolean isKeyHandlingEnabled() {
        // This check is null-safe. onMenuKeyPressed and onKeyHandled are not, so they need a
        // manager to exist.
        return getInstanceManager() != null && getInstanceManager().getDevSupportManager().getDevSupportEnabled();
    }

    @Override
    protected void onMenuKeyPressed() {
        getInstanceManager().showDevOptionsDialog();
    }

    @Override
    protected void onKeyHandled() {
        getInstanceManager().getDevSupportManager().handleReloadJS();
    }

    /**
     * Does nothing for a signed-out user. The path segment is compared case-insensitively against
     * a chain of names, and the first match opens its screen. Most screens are opened by intent
     * action with REORDER_TO_FRONT, and an unmatched segment opens nothing.
     */
    public void handleDeepLink(String url) {
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            if (GalberiaApplication.getInstance().getCurrentUser() != null) {
                String deepLinkPath;
                String component_name = null;

                // Path part after the business name, without the query
                if (!TextUtils.isEmpty(url)) {
                    deepLinkPath = url.split(getString(R.string.deeplink_business_name))[1];
                    String[] components = deepLinkPath.split("\\?");
                    component_name = components[0];
                }

                // component_name is set whenever url is non-empty, so this repeated check guards
                // every call on it.
                if (!TextUtils.isEmpty(url)) {
                    if (component_name.equalsIgnoreCase(getString(R.string.edit_profile))) {
                        final Intent intent = new Intent(getString(R.string.INTENT_EDIT_PROFILE));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase(getString(R.string.account_history))) {
                        final Intent intent = new Intent(getString(R.string.INTENT_ACCOUNT_HISTORY));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase(getString(R.string.invite_friends))) {
                        final Intent intent = new Intent(getString(R.string.INTENT_INVITE_FRIENDS));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase(getString(R.string.coupons))) {
                        // Coupon links open the coupon-code screen only when the card enables
                        // promotional coupons; otherwise they fall back to home.
                        if (GalberiaApplication.getInstance().getCurrentCard().isEnablePromotionalCoupons()) {
                            final Intent intent = new Intent(getString(R.string.INTENT_COUPON_CODE));
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        } else {
                            final Intent intent = new Intent(new Intent(getString(R.string.INTENT_HOME)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(intent);
                        }
                    } else if (component_name.equalsIgnoreCase("locations")) {
                        // The literal "locations" is tested before the locations string resource,
                        // and both open the store locator, just as "menu" and the online-ordering
                        // string both open the ordering home.
                        final Intent intent = new Intent(new Intent(getString(R.string.INTENT_STORE_LOCATOR)));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase(getString(R.string.news))) {
                        final Intent intent = new Intent(getString(R.string.INTENT_NEWS_OFFERS));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase(getString(R.string.locations))) {
                        final Intent intent = new Intent(getString(R.string.INTENT_STORE_LOCATOR));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase("menu")) {
                        Intent intent = new Intent(getString(R.string.olo_home_intent));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase(getString(R.string.online_ordering))) {
                        final Intent intent = new Intent(getString(R.string.olo_home_intent));
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase("offers")) {
                        // Offers is the only branch here that targets an activity class instead of
                        // an intent action.
                        final Intent intent = new Intent(this, RedeemptionChooserActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else if (component_name.equalsIgnoreCase("help")) {

                        Bundle params = new Bundle();
                        params.putString(getString(R.string.ga_event_NeedHelp), getString(R.string.ga_event_NeedHelp));
                        // The help event uses the need-help event string as event name, key and
                        // value alike, unlike the drawer's need-help record.
                        Analytics.logEvent(getString(R.string.ga_event_NeedHelp), params);
                        AppUtils.openNeedHelp(this);

                    } else if (component_name.equalsIgnoreCase(getString(R.string.gift_cards))) {
                        // A gift-card link opens nothing when the card has gift cards disabled,
                        // and this intent sets no flags.
                        if (GalberiaApplication.getInstance().getCurrentCard().isEnableGiftCards()) {
                            Intent intent = new Intent(getString(R.string.INTENT_MY_CARDS));
                            startActivity(intent);

                        }
                    }
                }
            } else {
                final Intent intent = new Intent(new Intent(getString(R.string.INTENT_HOME)));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        }
    }
}
