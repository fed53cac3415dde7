/*
 * Store-locator screen that layers a toolbar search box, a four-tab bottom bar, switching between
 * map and list tabs, and a navigation-drawer menu on top of the inherited StoreLocatorActivity. A
 * submitted query searches stores through the map fragment. Clearing or closing the search
 * restores the full store list, re-centres the map and re-sorts the locations. The inherited
 * locationFilterActive, listFragment, mapFragment and currentTab fields are shared by these
 * handlers, the tab switchers and onLocationsChanged, which uses them to decide whether the list
 * refreshes. searchView is assigned in initViews, so onBackPressed, onLocationsChanged and
 * onCreateOptionsMenu all need initViews to have run first.
 */
package com.privaVel;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.privaVel.giftcard.CustomMyCardActivity;
import com.privaVel.screens.MapFragment;
import com.privaVel.screens.OfferListFragment;
import com.privaVel.util.AppUtils;
import com.galberia.StoreLocatorActivity;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.BalanceDetails;
import com.galberia.models.BottomBarTab;
import com.galberia.models.DrawerRecord;
import com.galberia.offers.StoreListFragment;
import com.galberia.utils.BadgeCounter;
import com.galberia.ui.bottombar.BottomBar;

import java.util.ArrayList;

public class CustomMapActivity extends StoreLocatorActivity {

    /**
     * Assigned in initViews; every method here that reads it dereferences it without a null check.
     */
    protected MaterialSearchView searchView;

    /**
     * Starts as true; the search-close and clear-button handlers act on the list fragment only
     * when this is false.
     */
    private boolean mapResetPending = true;

    /**
     * Refreshes the list when a location filter is active, or when searchView.isSearchOpen() returns false.
     * With no list fragment, nothing happens.
     */
    @Override
    public void onLocationsChanged() {
        // Both branches do the same refresh, so the list is skipped only when the search box is
        // open and no location filter is active.
        if (locationFilterActive && listFragment != null) {
            listFragment.refreshList();
        } else if (!searchView.isSearchOpen() && listFragment != null) {
            listFragment.refreshList();
        }
    }

    /**
     * While searchView.isSearchOpen() returns true, back calls e() on the search view and the activity stays
     * open.
     */
    @Override
    public void onBackPressed() {
        // closeSearch() is reported to the onSearchViewClosed listener set in initViews, which
        // restores the map and list.
        if (searchView.isSearchOpen()) {
            searchView.closeSearch();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setupDrawer finds views by id, so it has to run after super.onCreate has built the
        // layout.
        setupDrawer();
    }


    private void setupDrawer() {
        // The drawer panel is stretched to the full screen width in pixels, e.g. 1080 on a
        // 1080-pixel-wide display.
        int width = getResources().getDisplayMetrics().widthPixels;
        DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) findViewById(R.id.content_drawer)
                .getLayoutParams();
        params.width = width;
        // The edited params are set back on the view so the new width takes effect.
        findViewById(R.id.content_drawer).setLayoutParams(params);

        // Set Close button
        findViewById(R.id.btn_drawer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes whichever side getDrawerGravity() reports, matching the side the drawer
                // is attached to.
                drawerLayout.closeDrawer(getDrawerGravity());
            }
        });
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Setup Toolbar to show Search Box
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar with an empty title, so the search menu item and
        // search box fill it.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Starts with no location filter, so onLocationsChanged refreshes only while the search
        // box is closed.
        locationFilterActive = false;

        searchView = (MaterialSearchView) findViewById(R.id.searchView);
        searchView.setVoiceSearch(false);

        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting runs the store search; clearing focus takes the cursor out of the
                // field, and returning true marks the submit as handled.
                filterLocations(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text that trims to nothing, e.g. "   ", takes the reset branch; other text
                // filters the list only when the enableLocationFiltering resource is true and a
                // list fragment exists.
                if (newText.toString().trim().length() > 0) {
                    if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
                        if (listFragment != null) {
                            listFragment.filterList(newText.toString());
                        }
                    }
                } else {
                    // Reset: hide the clear button, restore the full store list and let the map
                    // fit its bounds again.
                    clearSearchButton.setVisibility(View.GONE);
                    mapFragment.resetStoreList();
                    mapFragment.boundsFitted = false;
                    // With a known user location the map zooms to nearby stores; otherwise it fits
                    // all stores.
                    if (locationTracker != null && locationTracker.hasLocation()) {
                        mapFragment.zoomToNearbyStores();
                    } else {
                        mapFragment.fitMapToStores(false);
                    }
                    // The search marker is removed and the filter flag is dropped so the next
                    // location update refreshes the list.
                    mapFragment.clearSearchMarker();
                    locationFilterActive = false;

                    // Order List tabs
                    sortLocations(mapFragment
                            .getBusinessLocations());

                    // clear list filter
                    if (currentTab == StoreViewMode.LIST && listFragment != null) {
                        // The list filter is cleared only when the list tab is showing.
                        listFragment.filterList("");
                    }
                }
                // Runs on every text change, even while typing. onLocationsChanged then refreshes
                // only through its searchView.isSearchOpen() branch.
                locationFilterActive = false;
                return false;
            }
        });


        searchView.setOnSearchViewListener(new MaterialSearchView.SearchViewListener() {
            @Override
            public void onSearchViewClosed() {
                // Closing the search runs the same map and list reset as emptying the text.
                Log.i("View Close", "reset map");
                mapFragment.resetStoreList();
                mapFragment.boundsFitted = false;
                if (locationTracker != null && locationTracker.hasLocation()) {
                    mapFragment.zoomToNearbyStores();
                } else {
                    mapFragment.fitMapToStores(false);
                }
                mapFragment.clearSearchMarker();
                locationFilterActive = false;

                // Order List tabs
                sortLocations(mapFragment
                        .getBusinessLocations());

                if (!mapResetPending && (listFragment != null)) {
                    listFragment.isRemoving();
                }

                // clear list filter
                if (currentTab == StoreViewMode.LIST && listFragment != null) {
                    listFragment.filterList("");
                }
            }

            @Override
            public void onSearchViewShown() {
            }
        });


        // The search view's own empty button is looked up inside its layout and given the reset
        // below as its click listener.
        final ImageView clearButton = (ImageView) searchView.findViewById(R.id.action_empty_btn);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i("View Close", "reset map");
                EditText editText = (EditText) searchView.findViewById(R.id.searchTextView);
                // Empties the text field; the map and list reset below is then run directly in
                // this handler.
                editText.setText(null);

                mapFragment.resetStoreList();
                mapFragment.boundsFitted = false;
                if (locationTracker != null && locationTracker.hasLocation()) {
                    mapFragment.zoomToNearbyStores();
                } else {
                    mapFragment.fitMapToStores(false);
                }
                mapFragment.clearSearchMarker();
                locationFilterActive = false;

                // Order List tabs
                sortLocations(mapFragment
                        .getBusinessLocations());

                // Moves back to the list tab only when no reset is pending and listFragment.isRemoving()
                // returns false.
                if (!mapResetPending && listFragment != null && !listFragment.isRemoving()) {

                    // The list fragment is removed and then put back through showListTab, which
                    // places it in the container with replace.
                    getSupportFragmentManager().beginTransaction().remove(listFragment).commit();

                    showListTab();
                }
            }
        });


    }

    @Override
    protected BottomBar.Style getBottomBarStyle() {
        // Bottom-bar tabs show both an image and a label.
        return BottomBar.Style.Images_WithText;
    }

    /**
     * Opens the drawer on the left edge; the View parameter matches the signature a layout onClick
     * attribute binds to.
     */
    public void openOrCloseDrawer(View view) {
        drawerLayout.openDrawer(Gravity.LEFT);
    }

    @Override
    protected View createBottomBar() {
        // The tab order is Locations, Order, Rewards, News; the bar is kept in the inherited field
        // before build() turns it into a view.
        bottomBar = new BottomBar(this);
        bottomBar.addTab(createLocationsTab());
        bottomBar.addTab(createOrderTab());
        bottomBar.addTab(createRewardsTab());
        bottomBar.addTab(createNewsTab());
        return bottomBar.build(getBottomBarStyle());
    }

    @Override
    protected BottomBarTab createLocationsTab() {
        // Only this tab is built with both an unselected and a selected icon plus the highlight
        // colour; it has no click listener.
        return new BottomBarTab(R.drawable.loc_nonsel, R.drawable.loc_sel,
                getResources().getColor(R.color.bottom_selected), getString(R.string.str_locations),
                null, true);
    }

    protected BottomBarTab createOrderTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                // Opens the screen registered for the intent action held in the olo_home_intent
                // string resource.
                Intent nearmeIntent = new Intent(
                        getString(R.string.olo_home_intent));
                // REORDER_TO_FRONT brings an existing instance of that activity forward instead of
                // stacking a new one.
                nearmeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(nearmeIntent);
            }
        };
        return new BottomBarTab(R.drawable.order_nonsel, getString(R.string.str_order), listener, false);
    }

    @Override
    protected BottomBarTab createRewardsTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                Intent home = new Intent(getString(R.string.INTENT_HOME));
                // CLEAR_TOP finishes any activities above an existing home activity in the task,
                // so it returns to that instance.
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);
            }
        };

        BottomBarTab tab = new BottomBarTab(R.drawable.rewards_sel,
                getString(R.string.str_rewards), listener, false);
        // Marked as the rewards tab, with a badge showing the stored rewards count.
        tab.setRewardTab(true);
        int rewardCount = BadgeCounter.getRewardsCount(this);
        tab.setBadgeCount(rewardCount);
        return tab;
    }

    @Override
    protected BottomBarTab createNewsTab() {
        BottomBar.OnTabClickListener listener = new BottomBar.OnTabClickListener() {
            @Override
            public void onTabClick() {
                Intent intent = new Intent(
                        getString(R.string.INTENT_NEWS_OFFERS));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        BottomBarTab tab = new BottomBarTab(R.drawable.news_nonsel, getString(R.string.str_news_n_offers), listener, false);
        tab.setNewsTab(true);
        // Any exception from reading the offers count is printed, and the tab is returned without
        // a badge count.
        try {
            int offerCount = BadgeCounter.getOffersCount(this);
            tab.setBadgeCount(offerCount);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return tab;
    }

    @Override
    protected void selectTab(Button button, int selectedTabResId) {
        // Both tab buttons are first reset to a transparent background and the normal text colour,
        // then the chosen one is highlighted; the reset must come first because button is one of
        // the two.
        listTabButton
                .setBackgroundResource(android.R.color.transparent);
        mapTabButton
                .setBackgroundResource(android.R.color.transparent);

        listTabButton.setTextColor(getResources().getColor(R.color.mapTextColor));
        mapTabButton.setTextColor(getResources().getColor(R.color.mapTextColor));
        button.setTextColor(getResources().getColor(R.color.mapTextColorSelected));
        button.setBackgroundResource(selectedTabResId);

    }

    @Override
    protected void showListTab() {
        // The map is hidden rather than removed, so showMapTab can show the same instance again.
        getSupportFragmentManager().beginTransaction().hide(mapFragment)
                .commit();

        // A list fragment is created on demand if none exists; initFragments normally supplies an
        // OfferListFragment.
        if (listFragment == null) {
            listFragment = StoreListFragment.newInstance();
        }

        // replace swaps the list into the shared container.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, listFragment).commit();

        showHeaderLayout();


        selectTab(listTabButton, R.drawable.pickup_rect_map_red_fill);

        // Hides the soft keyboard so it does not cover the list.
        com.galberia.utils.AppUtils.hideKeyboard(this, listTabButton);

        // The search handlers read currentTab to decide whether to clear the list filter.
        currentTab = StoreViewMode.LIST;
    }

    @Override
    protected void showMapTab() {
        // The list fragment is dropped only when listFragment.isRemoving() returns false. The map is shown
        // in either case.
        if (listFragment != null && !listFragment.isRemoving()) {
            // The list is removed only when isRemoving() reports false, i.e. it is not already
            // being removed.
            getSupportFragmentManager().beginTransaction().remove(listFragment).commit();
        }

        // Shows the map instance that showListTab hid.
        getSupportFragmentManager().beginTransaction().show(mapFragment).commit();

        showHeaderLayout();


        selectTab(mapTabButton, R.drawable.pickup_rect_map_red_fill);

        com.galberia.utils.AppUtils.hideKeyboard(this, mapTabButton);
        currentTab = StoreViewMode.MAP;
    }

    @Override
    protected void onLogout() {
        // The parent logout runs first, then this screen's user data is cleared.
        super.onLogout();

        // Clear cached balance
        app.setBalanceDetails((BalanceDetails) null);

        // Finishes this screen and opens the home screen.
        returnHome();

        // Clear reward counter
        MyApplication.getInstance().setRewardCount(0);
        // Clears the request queue's response cache so responses cached for the signed-out user
        // are not reused.
        VolleyQueue.getQueue().getCache().clear();
    }

    private void returnHome() {
        // finish() comes first so this screen is not left on the back stack under the home screen.
        finish();
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        startActivity(intent);
    }

    @Override
    protected void initFragments() {
        // The map fragment and an OfferListFragment serving as the list are created up front.
        mapFragment = MapFragment.newInstance();
        listFragment = OfferListFragment.newInstance();
    }

    @Override
    protected void updateDrawerHeader() {
        super.updateDrawerHeader();

        ImageView headerAvatar = (ImageView) findViewById(R.id.drawer_avatar);
        final ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);
        // With no signed-in user, the drawer header avatar is shown and the user avatar hidden.
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
            // Users with the social-login flag or a non-empty social user id get the header
            // avatar; everyone else gets the user avatar.
            if (GalberiaApplication.getInstance().getCurrentUser().isFbUser() || !TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getFbUserId())) {
                headerAvatar.setVisibility(View.VISIBLE);
                userAvatar.setVisibility(View.GONE);
            } else {

                userAvatar.setVisibility(View.VISIBLE);
                headerAvatar.setVisibility(View.GONE);

                // A default image is set first; it stays when no profile URL exists or the load
                // never completes.
                userAvatar.setImageDrawable(getResources().getDrawable(R.drawable.user));

                if (GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl() != null) {

                    // Cached in memory and on disk, so later drawer updates can reuse the
                    // downloaded picture.
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .cacheInMemory(true)
                            .showImageForEmptyUri(R.drawable.user)
                            .showImageOnFail(R.drawable.user)
                            .cacheOnDisk(true).build();
                    // The profile image is loaded asynchronously at a 400x400 target size; the
                    // callbacks for start, failure and cancel do nothing.
                    ImageLoader.getInstance().loadImage(GalberiaApplication.getInstance().getCurrentUser().getProfileImageUrl(), new ImageSize(400, 400), options, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String s, View view,
                                      FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view,
                                      Bitmap loadedImage) {
                            // Only a completed load replaces the default image.
                            userAvatar.setImageBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                        }
                    });
                }
            }
        } else {
            userAvatar.setVisibility(View.GONE);
            headerAvatar.setVisibility(View.VISIBLE);
        }
    }

    protected DrawerRecord createCateringRecord() {
        // Opens the in-app web view with the current card's catering URL and a title;
        // getCurrentCard() is read when the item is tapped.
        return new DrawerRecord(getString(R.string.str_catering),
                R.drawable.icon_catering_copy, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CustomMapActivity.this, WebViewActivity.class);
                        intent.putExtra("url",
                                GalberiaApplication.getInstance()
                                        .getCurrentCard().getCateringUrl());
                        intent.putExtra("title",
                                getString(R.string.str_catering));
                        startActivity(intent);
                    }
                });
    }

    protected DrawerRecord createGiftCardRecord() {
        return new DrawerRecord(getString(R.string.str_giftcard),
                R.drawable.icon_gift_card, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the gift-card screen through the base context.
                        Intent giftcard = new Intent(getBaseContext(),
                                CustomMyCardActivity.class);
                        startActivity(giftcard);
                    }
                });
    }

    protected DrawerRecord createMenuRecord() {
        return new DrawerRecord(getString(R.string.str_menu_),
                R.drawable.icon_menu, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same web-view pattern as catering, using the card's menu URL.
                        Intent intent = new Intent(CustomMapActivity.this, WebViewActivity.class);
                        intent.putExtra("url",
                                GalberiaApplication.getInstance()
                                        .getCurrentCard().getMenuUrl());
                        intent.putExtra("title",
                                getString(R.string.str_menu_));
                        startActivity(intent);
                    }
                });
    }

    protected DrawerRecord createAllergensRecord() {
        return new DrawerRecord(getString(R.string.str_allergens),
                R.drawable.icon_allergens, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same web-view pattern, using the card's nutrition URL under the
                        // allergens title.
                        Intent intent = new Intent(CustomMapActivity.this, WebViewActivity.class);
                        intent.putExtra("url",
                                GalberiaApplication.getInstance()
                                        .getCurrentCard().getNutritionUrl());
                        intent.putExtra("title",
                                getString(R.string.str_allergens));
                        startActivity(intent);
                    }
                });
    }

    @Override
    protected ArrayList<DrawerRecord> createDrawerRecords() {

        // Records are added in display order, and the last record is always login or logout.
        ArrayList<DrawerRecord> recordList = new ArrayList<>();

        recordList.add(this.createCateringRecord());
        // The gift-card entry needs a current card with gift cards enabled and a signed-in user.
        if(GalberiaApplication.getInstance().getCurrentCard() != null) {
            if (GalberiaApplication.getInstance().getCurrentCard().isEnableGiftCards()
                    && GalberiaApplication.getInstance().getCurrentUser() != null) {
                recordList.add(this.createGiftCardRecord());
            }
        }
        recordList.add(this.createMenuRecord());
        recordList.add(this.createAllergensRecord());

        // Invite and account-history entries each need their resource flag set and a signed-in
        // user.
        if (getResources().getBoolean(R.bool.doShowInviteCode) && GalberiaApplication.getInstance().getCurrentUser() != null)
            recordList.add(this.createInviteFriendsRecord());

        if (getResources().getBoolean(R.bool.doShowAccountHistory) && GalberiaApplication.getInstance().getCurrentUser() != null)
            recordList.add(this.createAccountHistoryRecord());
        if (GalberiaApplication.getInstance().getCurrentUser() != null)
            recordList.add(this.createEditProfileRecord());

        recordList.add(this.createInfoRecord());

        // The promo-code entry needs a signed-in user and a current card that enables promotional
        // coupons.
        if (GalberiaApplication.getInstance().getCurrentUser() != null && GalberiaApplication.getInstance().getCurrentCard().isEnablePromotionalCoupons())
            recordList.add(this.createPromoCodeRecord());

        recordList.add(this.createNeedHelpRecord());
        recordList.add(this.createTutorialsRecord());
        /* check if user is logged in or not */
        if (GalberiaApplication.getInstance().getCurrentUser() == null) {
            recordList.add(this.createLoginRecord());
        } else {
            recordList.add(this.createLogoutRecord());
        }

        return recordList;
    }

    @Override
    protected DrawerRecord createInviteFriendsRecord() {
        return new DrawerRecord(getString(R.string.text_InviteFriends),
                R.drawable.icon_invite, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInviteFriends();
                    }
                });
    }

    @Override
    protected DrawerRecord createAccountHistoryRecord() {
        return new DrawerRecord(getString(R.string.str_account_history),
                R.drawable.icon_account, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Google Analytics
                        Analytics.logEvent(getString(R.string.ga_screen_AccountHistory), null);
                        startActivity(new Intent(
                                getString(R.string.INTENT_ACCOUNT_HISTORY)));
                    }
                });
    }

    @Override
    protected DrawerRecord createPromoCodeRecord() {
        return new DrawerRecord(getString(R.string.str_promo_code),
                R.drawable.coupon_icon, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPromoCode();
                    }
                });
    }

    protected DrawerRecord createTutorialsRecord() {
        return new DrawerRecord(getString(R.string.str_tutorials),
                R.drawable.icon_tut, false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the tutorial through the shared helper.
                        AppUtils.openTutorial(CustomMapActivity.this);
                    }
                });
    }

    @Override
    protected DrawerRecord createInfoRecord() {
        return new DrawerRecord(getString(R.string.str_info),
                R.drawable.icon_info, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Google Analytics
                Analytics.logEvent(getString(R.string.ga_Screen_Info), null);
                startActivity(new Intent(
                        getString(R.string.INTENT_INFO)));
            }
        });
    }

    @Override
    protected DrawerRecord createNeedHelpRecord(){
        return new DrawerRecord(getString(R.string.str_need_help),
                R.drawable.need_help_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The need-help event is logged under the rewards screen name, with a bundle keyed
                // by the need-help event string.
                Bundle params = new Bundle();
                params.putString(getString(R.string.ga_event_NeedHelp), getString(R.string.ga_action_NeedHelp));

                Analytics.logEvent(getString(R.string.ga_Screen_Rewards),
                        params);

                AppUtils.openNeedHelp(CustomMapActivity.this);
            }
        });
    }

    @Override
    protected DrawerRecord createLoginRecord() {
        return new DrawerRecord(getString(R.string.str_LoginSignup),
                R.drawable.icon_signin, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer is closed before leaving for login.
                drawerLayout.closeDrawer(Gravity.LEFT);
                cancelLogin();
            }
        });
    }

    @Override
    protected void cancelLogin() {
        // Cancelling login here sends the user to the login screen, passing false.
        redirectToLogin(false);
    }

    protected void filterLocations(String searchText) {
        // Null or empty text does nothing; other text always triggers the map search.
        if (!TextUtils.isEmpty(searchText)) {
            if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
                // The filter flag is set only when enableLocationFiltering is true, which lets
                // onLocationsChanged refresh the list even while the search box is open.
                locationFilterActive = true;
            }
            mapFragment.searchStores(searchText);
        }
    }

    @Override
    protected boolean isNavigationDrawerEnabled() {
        // Reports the navigation drawer as disabled to the parent activity.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate Search Menu.
        getMenuInflater().inflate(R.menu.search, menu);
        // Register search menu item
        MenuItem item = menu.findItem(R.id.action_search);

        // Linking the menu item lets tapping the search icon open the search box; searchView must
        // already exist from initViews.
        searchView.setMenuItem(item);
        return true;
    }


    /**
     * Empty on purpose, so the parent's header layout is not shown; showListTab and showMapTab
     * call this.
     */
    @Override
    protected void showHeaderLayout() {
    }

    /**
     * Empty, so the parent's search layout is never shown here.
     */
    @Override
    protected void showSearchLayout() {
    }
}
