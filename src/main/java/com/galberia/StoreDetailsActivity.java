/*
 * Shows one store's details and map: the store arrives as a serialized BusinessLocation intent
 * extra, its fields fill the name, address, distance, phone, hours, wifi, brand and ride-button
 * views, and onMapReady later pins it on the map. When fine-location permission is already held, a
 * LocationTracker keeps the first non-null fix in currentLocation and on the application, then
 * disconnects. onMapReady adds a user marker from the application's last location, which this
 * screen or the store locator may have set. Actions open Google Maps directions, the dialer or the
 * Uber app, and each is wrapped so a failed launch is caught rather than thrown.
 */
package com.galberia;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galberia.application.Analytics;
import com.galberia.application.GalberiaApplication;
import com.galberia.models.BusinessLocation;
import com.galberia.permissions.PermissionUtils;
import com.galberia.utils.LocationTracker;
import com.galberia.utils.ProgressHelper;

public class StoreDetailsActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Set only in onMapReady; addStoreMarker dereferences it, so that method must not run before
     * the map callback.
     */
    protected GoogleMap map;
    /**
     * Created only when fine-location permission is held during onCreate, so it stays null
     * otherwise; onDestroy checks for null before disconnecting it.
     */
    protected LocationTracker locationTracker;
    /**
     * Written by the tracker callback, then overwritten in onMapReady with the application's last
     * location; launchUber adds a pickup point only when this is non-null.
     */
    protected Location currentLocation;
    /**
     * Read from the intent extra in loadStoreData; most methods dereference it without a null
     * check, so the launching intent must carry it.
     */
    protected BusinessLocation storeLocation;
    protected View separatorView;
    protected View brand1View;
    protected View brand2View;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_store_details);
        // Without the permission no tracker is created and nothing is requested here, so the map's
        // user marker depends on a last location the application already holds.
        checkLocationPermission();
        loadStoreData();
    }

    protected void checkLocationPermission() {
        if (PermissionUtils.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION")) {
            startLocationTracking();
        }
    }

    protected void loadStoreData() {
        initMapFragment();
        // onMapReady dereferences storeLocation, which is only assigned here after getMapAsync, so
        // this relies on the map callback arriving after onCreate returns.
        storeLocation = (BusinessLocation) getIntent().getSerializableExtra("EXTRA_MAP_BUSINESS_LOCATION");
        // Must run after storeLocation is assigned, since every view it fills reads from it.
        checkRuntimeEnvironment();
    }

    /**
     * The fragment found by that id is cast to SupportMapFragment, so the layout must declare a
     * map fragment there or this throws.
     */
    private void initMapFragment() {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_google_map_store_view))
                .getMapAsync(this);
        this.separatorView = findViewById(R.id.view_map_store_sep_1);
        this.brand1View = findViewById(R.id.view_map_detail_business_brand1);
        this.brand2View = findViewById(R.id.view_map_detail_business_brand2);
    }

    protected void startLocationTracking() {
        locationTracker = new LocationTracker(this, new LocationTracker.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                // Only the first non-null fix is kept: it is saved locally and on the application,
                // and the tracker then disconnects so no later updates arrive.
                if (location != null) {
                    currentLocation = location;
                    GalberiaApplication.getInstance().setLastLocation(location);
                    locationTracker.disconnect();
                }
            }
        });
    }

    /**
     * Places the store pin with a custom drawable and titles it with the store name; requires map
     * to be set.
     */
    protected void addStoreMarker() {
        map.addMarker(new MarkerOptions()
                .position(new LatLng(storeLocation.getLatitude(), storeLocation.getLongitude()))
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_store))).setTitle(storeLocation.getName());
    }

    /**
     * The address joins address, city, state and postal code with ", " and a trailing space, e.g.
     * "12 Main St, Springfield, IL, 62701 ". The wifi and ride-button steps run inside try blocks,
     * so an exception there, such as from a missing view or card, does not stop the steps after
     * it.
     */
    protected void checkRuntimeEnvironment() {
        ((TextView) findViewById(R.id.view_map_text_store_name)).setText(storeLocation.getName());
        ((TextView) findViewById(R.id.view_map_detail_store_name)).setText(storeLocation.getName());
        ((TextView) findViewById(R.id.view_map_detail_store_address))
                .setText(storeLocation.getAddress() + ", " + storeLocation.getCityName() + ", "
                        + storeLocation.getState() + ", " + storeLocation.getPostalCode() + " ");
        TextView distanceTextView = (TextView) findViewById(R.id.view_map_detail_store_distance);
        // A distance of "2.4" is shown as "2.4 " plus the unit string and a space; a null distance
        // shows "0" with the unit instead, while an empty one shows just the unit.
        if (getDistanceText() != null) {
            distanceTextView.setText(getDistanceText() + " " + getResources().getString(R.string.str_distance_unit) + " ");
        } else {
            distanceTextView.setText("0 " + getResources().getString(R.string.str_distance_unit) + " ");
        }
        // Shows the phone views when a number exists, otherwise defers to hidePhoneSection.
        updatePhoneVisibility();
        // hasStoreTimings returns false when at least one entry has a start time, so rows are
        // built only then; that same check guarantees populateTimings sees a non-null location
        // extra with a non-empty list.
        if (!hasStoreTimings()) {
            populateTimings();
        } else {
            showNoHours();
        }
        try {
            updateWifiVisibility();
        } catch (Exception e) {
            // The stack trace is printed only when isDebugMode returns false; otherwise the
            // exception is dropped silently.
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        updateBrandLogos();
        try {
            setupUberButton();
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the ride button only when the trimmed, lower-cased tags contain "uber" and the current
     * card has a non-empty client id; every other case hides it. For example tags "Wifi, UBER"
     * with id "abc" show it, while the same tags with an empty id hide it.
     */
    protected void setupUberButton() {
        if (!TextUtils.isEmpty(this.storeLocation.getStoreTags()) && this.storeLocation.getStoreTags().toLowerCase().trim().contains("uber")) {
            // getCurrentCard() is dereferenced directly, so a null card throws here and the
            // caller's try block catches it.
            String uberClientId = GalberiaApplication.getInstance().getCurrentCard().getUberClientId();
            if (uberClientId != null && uberClientId.length() > 0) {
                findViewById(R.id.view_map_detail_book_uber).setVisibility(View.VISIBLE);
                findViewById(R.id.view_map_detail_book_uber).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // launchUber rechecks the tags and client id itself at click time, so it
                        // does not rely on the state seen when the button was set up.
                        launchUber(storeLocation);
                        Analytics.logEvent(getString(R.string.ga_event_uber), null);
                    }
                });
                return;
            }
            findViewById(R.id.view_map_detail_book_uber).setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.view_map_detail_book_uber).setVisibility(View.GONE);
    }

    /**
     * Each brand view is toggled on its own by a case-insensitive substring match of its keyword
     * in the tags; null tags hide both. A view missing from the layout is null and skipped.
     */
    protected void updateBrandLogos() {
        if (this.brand1View != null) {
            if (this.storeLocation.getStoreTags() == null
                    || !this.storeLocation.getStoreTags().toLowerCase().contains("cinnabon")) {
                this.brand1View.setVisibility(View.GONE);
            } else {
                this.brand1View.setVisibility(View.VISIBLE);
            }
        }
        if (this.brand2View != null) {
            if (this.storeLocation.getStoreTags() == null
                    || !this.storeLocation.getStoreTags().toLowerCase().contains("coca cola")) {
                this.brand2View.setVisibility(View.GONE);
            } else {
                this.brand2View.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The match is case-sensitive, so tags "free wifi" hide the row while "Free Wifi" show it.
     * INVISIBLE keeps the row's space in the layout, unlike the GONE used for the brand views.
     */
    protected void updateWifiVisibility() {
        LinearLayout wifiLayout = (LinearLayout) findViewById(R.id.storeListWifi);
        if (this.storeLocation.getStoreTags() == null || !this.storeLocation.getStoreTags().contains("Wifi")) {
            wifiLayout.setVisibility(View.INVISIBLE);
        } else {
            wifiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes earlier rows before adding one per timing entry, so repeated calls do not duplicate
     * rows.
     */
    protected void populateTimings() {
        LinearLayout timingContainer = (LinearLayout) findViewById(R.id.storeclocktiming_container);
        if (timingContainer.getChildCount() > 0) {
            timingContainer.removeAllViews();
        }
        for (BusinessLocation.StoreTiming timing : this.storeLocation.getLocationExtra().getArrStoreTiming()) {
            addTimingRow(timingContainer, timing);
        }
    }

    /**
     * Entries with a null or empty start time add no row. Start and end are concatenated with no
     * separator, so the end string supplies any dash; an end that trims to one character has its
     * first dash removed, e.g. start "9:00" with end "-" shows just "9:00".
     */
    protected void addTimingRow(LinearLayout container, BusinessLocation.StoreTiming timing) {
        if (timing.getStartTime() != null && timing.getStartTime().length() > 0) {
            View view = View.inflate(this, R.layout.view_business_timing, null);
            TextView timingText = (TextView) view.findViewById(R.id.view_text_store_clock_timing);
            TextView dayText = (TextView) view.findViewById(R.id.view_text_store_day_timing);
            String endTime = timing.getEndTime().trim().length() == 1 ? timing.getEndTime().replaceFirst("-", "") : timing.getEndTime();
            timingText.setText(timing.getStartTime() + endTime);
            dayText.setText(timing.getDay());
            container.addView(view);
        }
    }

    /**
     * Replaces any existing rows with one row from the same layout, setting only its clock text to
     * the no-hours string; the day text keeps the layout's default.
     */
    protected void showNoHours() {
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.storeclocktiming_container);
        View notimeView = View.inflate(this, R.layout.view_business_timing, null);
        if (mainLayout.getChildCount() > 0) {
            mainLayout.removeAllViews();
        }
        ((TextView) notimeView.findViewById(R.id.view_text_store_clock_timing))
                .setText(R.string.str_no_hours_of_operation);
        mainLayout.addView(notimeView);
    }

    /**
     * Reveals the number, the call button and the phone label together; callBranch acts only for
     * that call button's id.
     */
    protected void showPhoneNumber() {
        ((TextView) findViewById(R.id.view_map_detail_store_phone))
                .setText(this.storeLocation.getPhoneNumber());
        findViewById(R.id.view_map_detail_store_phone).setVisibility(View.VISIBLE);
        findViewById(R.id.view_button_map_detail_call).setVisibility(View.VISIBLE);
        findViewById(R.id.view_map_detail_store_phone_string).setVisibility(View.VISIBLE);
    }

    // Returns true when no timing entry has a start time.
    protected boolean hasStoreTimings() {
        boolean hasNoTimings = true;
        // A null location extra or an empty list leaves the result true, which sends
        // checkRuntimeEnvironment to showNoHours.
        if (this.storeLocation.getLocationExtra() != null
                && this.storeLocation.getLocationExtra().getArrStoreTiming().size() > 0) {
            this.storeLocation.getLocationExtra().getArrStoreTiming();
            for (BusinessLocation.StoreTiming timing : this.storeLocation.getLocationExtra().getArrStoreTiming()) {
                // Stops at the first non-empty start time; with start times "", null and "8:00"
                // the loop returns false on the third entry.
                if (!TextUtils.isEmpty(timing.getStartTime())) {
                    hasNoTimings = false;
                    break;
                }
            }
        }
        return hasNoTimings;
    }

    /**
     * Returns the store's raw distance string, which may be null or empty.
     */
    protected String getDistanceText() {
        return this.storeLocation.getDistance();
    }

    protected void updatePhoneVisibility() {
        if (hasPhoneNumber()) {
            showPhoneNumber();
        } else {
            hidePhoneSection();
        }
    }

    /**
     * Opens directions to the store's coordinates, choosing walking mode for a distance of at most
     * 3.0 and driving for a larger or empty one. For example "2.5" appends "&mode=w" and "4"
     * appends "&mode=d".
     */
    public void showRoute(View v) {
        try {
            String dAddrUri = "http://maps.google.com/maps?daddr=" + this.storeLocation.getLatitude() + ","
                    + this.storeLocation.getLongitude();
            if (TextUtils.isEmpty(this.storeLocation.getDistance())) {
                dAddrUri = dAddrUri + "&mode=d";
            } else if (Double.parseDouble(this.storeLocation.getDistance()) <= 3.0d) {
                dAddrUri = dAddrUri + "&mode=w";
            } else {
                dAddrUri = dAddrUri + "&mode=d";
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(dAddrUri));
            // Restricting the intent to the Google Maps package means that without that app
            // startActivity throws and the catch swallows it, so no other app opens.
            intent.setPackage("com.google.android.apps.maps");
            startActivity(intent);
            // Analytics is logged only after startActivity returns without throwing.
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.ga_event_GetDirections),
                    getString(R.string.ga_action_GetDirections));
            Analytics.logEvent(getString(R.string.ga_Screen_StoreLocator), bundle);
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and needs no call permission, since
     * the user still places the call; clicks from other view ids are ignored.
     */
    public void callBranch(View v) {
        if (v.getId() == R.id.view_button_map_detail_call) {
            try {
                Intent intent = new Intent("android.intent.action.DIAL");
                intent.setData(Uri.parse("tel:" + this.storeLocation.getPhoneNumber()));
                startActivity(intent);
            } catch (Exception e) {
                if (!GalberiaApplication.getInstance().isDebugMode()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The loading dialog appears after finishing has begun; onDestroy dismisses it through
        // hideLoading.
        super.onBackPressed();
        showLoading("", getResources().getString(R.string.loading_wait_message), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing, including the one shown on back, before the activity
        // goes away.
        hideLoading();
        // The tracker is null when permission was missing at creation.
        if (this.locationTracker != null) {
            this.locationTracker.disconnect();
        }
    }

    @Override
    protected void showLoading(String title, String message, boolean isCancelable) {
        if (this.useSpinkit) {
            showSpinkitLoading(title, message, isCancelable);
        } else {
            showProgressLoading(title, message, isCancelable);
        }
    }

    @Override
    protected void hideLoading() {
        try {
            if (this.useSpinkit) {
                ProgressHelper.dismiss();
            } else if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void showSpinkitLoading(String title, String message, boolean isCancelable) {
        // Title and message are not passed to the spinner helper; any earlier indicator is
        // dismissed first.
        hideLoading();
        ProgressHelper.show(this, isCancelable, true);
    }

    @Override
    protected void showProgressLoading(String title, String message, boolean isCancelable) {
        // Hiding first ensures that at most one ProgressDialog is held in progressDialog; the new
        // one is indeterminate and cancelable as requested.
        hideLoading();
        try {
            this.progressDialog = ProgressDialog.show(this, title, message, true, isCancelable);
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null and empty strings both count as having no number.
     */
    protected boolean hasPhoneNumber() {
        return this.storeLocation.getPhoneNumber() != null && this.storeLocation.getPhoneNumber().length() > 0;
    }

    protected void hidePhoneSection() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        addStoreMarker();
        CameraUpdate moveTo = CameraUpdateFactory.newLatLngZoom(new LatLng(this.storeLocation.getLatitude(), this.storeLocation.getLongitude()), 10.0f);
        this.map.moveCamera(moveTo);
        this.currentLocation = GalberiaApplication.getInstance().getLastLocation();
        if (this.currentLocation != null) {
            // The boolean resource picks the stock pin or the current-location drawable.
            this.map.addMarker(buildMarkerOptions(getResources().getBoolean(R.bool.doShowDefaultMapPin),
                    new LatLng(this.currentLocation.getLatitude(), this.currentLocation.getLongitude())))
                    .setTitle(getString(R.string.str_UserOnMap));
        }
    }

    /**
     * With doShowDefaultPin true the marker keeps the map's default icon; otherwise it uses the
     * current-location drawable.
     */
    protected MarkerOptions buildMarkerOptions(boolean doShowDefaultPin, LatLng location) {
        if (doShowDefaultPin) {
            return new MarkerOptions().position(location);
        }
        return new MarkerOptions().position(location).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_current_location));
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    /**
     * Repeats the tag and client-id checks from setupUberButton and does nothing when they fail.
     * When the Uber app is installed it opens a setPickup deep link; otherwise it opens the store
     * listing through the market scheme and, if nothing handles that, through the web address.
     */
    protected void launchUber(BusinessLocation location) {
        if (!TextUtils.isEmpty(location.getStoreTags()) && location.getStoreTags().toLowerCase().trim().contains("uber")) {
            String clientId = GalberiaApplication.getInstance().getCurrentCard().getUberClientId();
            if (clientId != null && clientId.length() > 0) {
                try {
                    // Throws NameNotFoundException when the package is not installed, which leads
                    // to the store listing below.
                    getPackageManager().getPackageInfo("com.ubercab", PackageManager.GET_ACTIVITIES);
                    String uri;
                    if (this.currentLocation != null) {
                        uri = "uber://?action=setPickup&client_id=" + clientId + "&pickup[latitude]=" + this.currentLocation.getLatitude()
                                + "&pickup[longitude]=" + this.currentLocation.getLongitude() + "&dropoff[latitude]="
                                + location.getLatitude() + "&dropoff[longitude]=" + location.getLongitude()
                                + "&dropoff[nickname]=" + location.getName() + " " + location.getAddress() + ", "
                                + location.getCityName() + ", " + location.getState() + ", " + location.getPostalCode();
                    } else {
                        uri = "uber://?action=setPickup&client_id=" + clientId + "&dropoff[latitude]=" + location.getLatitude()
                                + "&dropoff[longitude]=" + location.getLongitude() + "&dropoff[nickname]=" + location.getName()
                                + " " + location.getAddress() + ", " + location.getCityName() + ", " + location.getState() + ", "
                                + location.getPostalCode();
                    }
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(uri));
                    startActivity(intent);
                } catch (PackageManager.NameNotFoundException e) {
                    try {
                        // Reached only when the package lookup fails; a missing market handler
                        // falls through to the web URL.
                        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.ubercab")));
                    } catch (ActivityNotFoundException e2) {
                        startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://play.google.com/store/apps/details?id=com.ubercab")));
                    }
                }
            }
        }
    }
}
