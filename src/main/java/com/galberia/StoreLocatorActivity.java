/*
 * Runs the store locator screen: a map fragment and a list fragment switched by three tabs, with a
 * search box that drives both. Location permission is requested after a delay unless a stored flag
 * records a permanent denial; once it is granted, a LocationTracker is created, connected in
 * onStart, and disconnected in onStop or after its first non-null fix, which goes to the
 * application and the map fragment. Typing filters the list live, submitting searches through the
 * map fragment, and clearing the box restores the full store list, refits the map and re-sorts it.
 * The map fragment stays in one container and is hidden or shown, while the list fragment is added
 * to and removed from a second container.
 */
package com.galberia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.PreferenceStore;
import com.galberia.constants.AppConstants;
import com.galberia.models.BusinessLocation;
import com.galberia.offers.StoreListFragment;
import com.galberia.offers.StoreMapFragment;
import com.galberia.permissions.PermissionUtils;
import com.galberia.utils.AppUtils;
import com.galberia.utils.LocationTracker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StoreLocatorActivity extends BaseNavigationActivity implements StoreMapFragment.StoreMapListener, PermissionUtils.PermissionCallbacks {

    protected StoreMapFragment mapFragment;
    protected StoreListFragment listFragment;
    protected RelativeLayout headerLayout;
    protected RelativeLayout searchLayout;
    protected Button listTabButton;
    protected Button mapTabButton;
    protected Button searchTabButton;
    public EditText searchEditText;
    /**
     * True only after performSearch runs while the enableLocationFiltering resource is on; every
     * text change resets it to false.
     */
    protected boolean locationFilterActive;
    public boolean searchPending;
    /**
     * Null until fine-location permission is held; the first non-null fix disconnects it, and the
     * next onStart connects it again.
     */
    protected LocationTracker locationTracker;
    /**
     * Starts as MAP, matching the map fragment placed by initViews; onMapTabsClick uses it to
     * ignore taps on the tab already shown.
     */
    protected StoreViewMode currentTab;
    protected View clearSearchButton;

    public enum StoreViewMode {
        LIST, MAP, SEARCH
    }

    public StoreLocatorActivity() {
        this.currentTab = StoreViewMode.MAP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        requestLocationOnStart();
    }

    /**
     * With permission it goes straight to the GPS check; without it the request is delayed and
     * skipped entirely once a permanent denial has been recorded.
     */
    protected void requestLocationOnStart() {
        if (PermissionUtils.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION")) {
            checkGpsEnabled();
        } else {
            // Posted on the main looper after the permission_dialog_delay resource in
            // milliseconds; the denied flag is read when the runnable runs, not when it is posted.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!PreferenceStore.getInstance(StoreLocatorActivity.this).getBoolean(AppConstants.locationDenied, Boolean.valueOf(false))) {
                        // The same request code 122 is the only one onRequestPermissionsResult
                        // forwards.
                        StoreLocatorActivity.this.requestPermissions(122, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
                    }
                }
            }, (long) getResources().getInteger(R.integer.permission_dialog_delay));
        }
    }

    public void requestLocationPermission() {
        // After a recorded permanent denial the system dialog cannot appear, so the user is sent
        // to the settings path instead.
        if (!PreferenceStore.getInstance(this).getBoolean(AppConstants.locationDenied, Boolean.valueOf(false))) {
            requestPermissions(122, new String[]{"android.permission.ACCESS_FINE_LOCATION"});
        } else {
            showLocationSettingsPermission();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retried on every resume while the tracker is null, so a permission granted later, such
        // as from system settings, creates it when the user returns.
        if (this.locationTracker == null) {
            initLocationTracker();
        }
    }

    protected void initLocationTracker() {
        if (PermissionUtils.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION")) {
            // Each fix is handed to the activity's onLocationChanged.
            this.locationTracker = new LocationTracker(this, new LocationTracker.LocationCallback() {
                @Override
                public void onLocationChanged(Location location) {
                    StoreLocatorActivity.this.onLocationChanged(location);
                }
            });
        }
    }

    /**
     * Builds a new tracker, then warns when it reports that location cannot be obtained; without
     * permission the tracker stays null and no warning appears.
     */
    protected void checkGpsEnabled() {
        initLocationTracker();
        if (this.locationTracker != null && !this.locationTracker.canGetLocation()) {
            showMessageDialog(null, getString(R.string.map_msg_gps_disables_warning));
        }
    }

    public boolean isLocationFilterEnabled() {
        return this.locationFilterActive;
    }

    /**
     * Both fragments are created here; showListTab recreates the list fragment only if it is null.
     */
    protected void initFragments() {
        this.mapFragment = StoreMapFragment.newInstance();
        this.listFragment = StoreListFragment.newInstance();
    }

    protected void initViews() {
        setContentLayout(R.layout.new_activity_map_screen, true);
        initFragments();
        // The map fragment must exist before this transaction, which is why initFragments runs
        // first.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, this.mapFragment).commit();
        this.searchEditText = (EditText) findViewById(R.id.view_edittext_map_serach_location);
        this.headerLayout = (RelativeLayout) findViewById(R.id.view_map_header_layout);
        this.searchLayout = (RelativeLayout) findViewById(R.id.view_map_search_layout);
        this.listTabButton = (Button) findViewById(R.id.view_button_store_list);
        this.mapTabButton = (Button) findViewById(R.id.view_button_map);
        this.searchTabButton = (Button) findViewById(R.id.view_button_search);
        this.clearSearchButton = findViewById(R.id.view_map_button_clear_search_text);
        this.locationFilterActive = false;
        this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Empty text does not search. Returning false leaves the default action handling
                // in place.
                if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().length() > 0) {
                    // Text of only spaces passes the length check above, but performSearch trims
                    // it and does nothing.
                    StoreLocatorActivity.this.performSearch();
                }
                return false;
            }
        });
        this.searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank text neither shows the clear button nor filters the list; afterTextChanged
                // handles that case.
                if (s.toString().trim().length() > 0) {
                    StoreLocatorActivity.this.clearSearchButton.setVisibility(View.VISIBLE);
                    if (StoreLocatorActivity.this.getResources().getBoolean(R.bool.enableLocationFiltering) && StoreLocatorActivity.this.listFragment != null) {
                        StoreLocatorActivity.this.listFragment.filterList(s.toString());
                    }
                }
                // Any edit, including typing after a search, turns the location filter off until
                // the next performSearch.
                StoreLocatorActivity.this.locationFilterActive = false;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs when the box becomes blank, such as through the clear button: the full
                // store list returns, boundsFitted is cleared before refitting, and the map fits
                // all stores when there is no usable tracker or zooms to nearby ones otherwise.
                if (s.toString().trim().length() == 0) {
                    StoreLocatorActivity.this.clearSearchButton.setVisibility(View.GONE);
                    StoreLocatorActivity.this.mapFragment.resetStoreList();
                    StoreLocatorActivity.this.mapFragment.boundsFitted = false;
                    if (StoreLocatorActivity.this.locationTracker == null || !StoreLocatorActivity.this.locationTracker.canGetLocation()) {
                        StoreLocatorActivity.this.mapFragment.fitMapToStores(false);
                    } else {
                        StoreLocatorActivity.this.mapFragment.zoomToNearbyStores();
                    }
                    StoreLocatorActivity.this.mapFragment.clearSearchMarker();
                    StoreLocatorActivity.this.locationFilterActive = false;
                    // Sorts the map fragment's list as returned, in place.
                    StoreLocatorActivity.this.sortLocations(StoreLocatorActivity.this.mapFragment.getBusinessLocations());
                }
            }
        });
    }

    /**
     * Shared click handler for the tab, info, clear and search buttons; a tap on the current tab
     * is ignored, e.g. tapping map while on MAP does nothing.
     */
    public void onMapTabsClick(View v) {
        if (v.getId() == R.id.view_button_store_list && !this.currentTab.equals(StoreViewMode.LIST)) {
            showListTab();
        } else if (v.getId() == R.id.view_button_map && !this.currentTab.equals(StoreViewMode.MAP)) {
            showMapTab();
        } else if (v.getId() == R.id.view_button_search && !this.currentTab.equals(StoreViewMode.SEARCH)) {
            showSearchTab();
        } else if (v.getId() == R.id.view_button_info) {
            startActivity(new Intent(getString(R.string.INTENT_INFO)));
            // Finishing after the launch means back from the info screen does not return here.
            finish();
        } else if (v.getId() == R.id.view_map_button_clear_search_text) {
            // Setting empty text triggers afterTextChanged, which performs the full reset.
            this.searchEditText.setText("");
        } else if (v.getId() == R.id.view_map_button_search) {
            performSearch();
        }
    }

    /**
     * Blank text does nothing; otherwise the trimmed query goes to the map fragment, e.g. "  main
     * st " searches for "main st".
     */
    protected void performSearch() {
        if (this.searchEditText.getText().toString().trim().length() > 0) {
            if (getResources().getBoolean(R.bool.enableLocationFiltering)) {
                this.locationFilterActive = true;
            }
            this.mapFragment.searchStores(this.searchEditText.getText().toString().trim());
        }
    }

    /**
     * Checks only the first two entries: a null distance, both parsing to 0.0, or a parse failure
     * leads to a sort by name, while any other pair leaves the order unchanged. For example
     * "0","0" sorts by name, "0","1.2" keeps the order, and "abc" throws and sorts by name. Lists
     * with fewer than two entries are untouched.
     */
    protected void sortLocations(List<BusinessLocation> businessLocations) {
        if (businessLocations != null && businessLocations.size() >= 2) {
            if (businessLocations.get(0).getDistance() == null || businessLocations.get(1).getDistance() == null) {
                sortByName(businessLocations);
                return;
            }
            try {
                double distance1 = Double.parseDouble(businessLocations.get(0).getDistance());
                double distance2 = Double.parseDouble(businessLocations.get(1).getDistance());
                if (distance1 == 0.0d && distance2 == 0.0d) {
                    sortByName(businessLocations);
                }
            } catch (Exception e) {
                if (!GalberiaApplication.getInstance().isDebugMode()) {
                    e.printStackTrace();
                }
                sortByName(businessLocations);
            }
        }
    }

    /**
     * Sorts the given list in place with String.compareTo, which is case-sensitive, so "Zeta"
     * sorts before "apple".
     */
    protected void sortByName(List<BusinessLocation> businessLocations) {
        Collections.sort(businessLocations, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareByName((BusinessLocation) lhs, (BusinessLocation) rhs);
            }

            public int compareByName(BusinessLocation lhs, BusinessLocation rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        });
    }

    /**
     * Resets all three tab backgrounds to inactive before marking the chosen button, so exactly
     * one tab looks active.
     */
    protected void selectTab(Button button, int resId) {
        this.listTabButton.setBackgroundResource(R.drawable.button_list_inactive);
        this.mapTabButton.setBackgroundResource(R.drawable.button_map_inactive);
        this.searchTabButton.setBackgroundResource(R.drawable.button_search_inactive);
        button.setBackgroundResource(resId);
    }

    public StoreListFragment getListFragment() {
        return this.listFragment;
    }

    public StoreMapFragment getMapFragment() {
        return this.mapFragment;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen event is logged on every start, including returns to this screen.
        Analytics.logEvent(getString(R.string.ga_Screen_StoreLocator), null);
        // The tracker only exists once permission was held, so without it nothing connects.
        if (this.locationTracker != null) {
            this.locationTracker.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.locationTracker != null) {
            this.locationTracker.disconnect();
        }
    }

    /**
     * SHOW_FORCED opens the keyboard even without a focused field; focus then moves to the search
     * box.
     */
    public void showKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(this.searchEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
        this.searchEditText.requestFocus();
    }

    protected void showHeaderLayout() {
        this.headerLayout.setVisibility(View.VISIBLE);
        this.searchLayout.setVisibility(View.GONE);
    }

    protected void showSearchLayout() {
        this.headerLayout.setVisibility(View.GONE);
        this.searchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The map fragment is hidden rather than removed, keeping its state, and the list fragment is
     * placed in the second container; each step is committed as a separate transaction.
     */
    protected void showListTab() {
        getSupportFragmentManager().beginTransaction().hide(this.mapFragment).commit();
        if (this.listFragment == null) {
            this.listFragment = StoreListFragment.newInstance();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container1, this.listFragment).commit();
        showHeaderLayout();
        selectTab(this.listTabButton, R.drawable.button_list_active);
        AppUtils.hideKeyboard(this, this.listTabButton);
        this.currentTab = StoreViewMode.LIST;
    }

    protected void showMapTab() {
        // The list fragment is removed unless it is null or already being removed, and the hidden
        // map fragment is shown again.
        if (!(this.listFragment == null || this.listFragment.isRemoving())) {
            getSupportFragmentManager().beginTransaction().remove(this.listFragment).commit();
        }
        getSupportFragmentManager().beginTransaction().show(this.mapFragment).commit();
        showHeaderLayout();
        selectTab(this.mapTabButton, R.drawable.button_map_active);
        AppUtils.hideKeyboard(this, this.mapTabButton);
        this.currentTab = StoreViewMode.MAP;
    }

    protected void showSearchTab() {
        // Same fragment handling as showMapTab, but with the search bar and keyboard shown instead
        // of the header.
        if (!(this.listFragment == null || this.listFragment.isRemoving())) {
            getSupportFragmentManager().beginTransaction().remove(this.listFragment).commit();
        }
        getSupportFragmentManager().beginTransaction().show(this.mapFragment).commit();
        showSearchLayout();
        selectTab(this.searchTabButton, R.drawable.button_search_active);
        showKeyboard();
        this.currentTab = StoreViewMode.SEARCH;
    }

    @Override
    public void onLocationsChanged() {
        if (this.listFragment != null) {
            this.listFragment.refreshList();
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which also fits the map to all
     * stores.
     */
    protected void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                StoreLocatorActivity.this.mapFragment.fitMapToStores(false);
            }
        });
        builder.create().show();
    }

    /**
     * Null fixes are ignored. The first real fix is stored, sent to the map fragment and ends
     * tracking until the next onStart.
     */
    protected void onLocationChanged(Location location) {
        if (location != null) {
            // The store detail screen reads this value in its onMapReady to place the user marker.
            GalberiaApplication.getInstance().setLastLocation(location);
            if (this.mapFragment != null) {
                this.mapFragment.updateLocation(location);
            }
            if (this.locationTracker != null) {
                this.locationTracker.disconnect();
            }
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        checkGpsEnabled();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 122 is handed to PermissionUtils, along with this activity as the
        // receiver of its granted and denied callbacks.
        if (requestCode == 122) {
            PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial sets the stored flag, which stops later automatic requests and sends
        // requestLocationPermission to the settings path; an ordinary denial goes to the base
        // handler.
        if (PermissionUtils.somePermissionPermanentlyDenied(this, perms)) {
            PreferenceStore.getInstance(this).putBoolean(AppConstants.locationDenied, true);
        } else {
            handleLocationPermissionDenied();
        }
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }
}
