/*
 * Holds app-wide state for the whole process: a static instance reachable from anywhere, plus the
 * signed-in user, current card, balance and per-user lists. Each of these is cached in a field and
 * backed by JSON in preferences. onCreate registers the instance first, then prunes a cached
 * server entry, runs the subclass hooks, applies the saved language and sets up the API config,
 * request queue and image loader. It then starts location tracking if permission is already held,
 * and initializes APIGuard last. Getters for user, card and balance load lazily from preferences
 * whenever their field is null, and setters write both the field and preferences. The two logout
 * paths stop background services and clear the session, either at once or only after the server
 * answers.
 */
package com.galberia.application;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.apiguard3.APIGuard;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.galberia.R;
import com.galberia.amazon.UploadNotificationService;
import com.galberia.amazon.UploadService;
import com.galberia.background.CheckInPreferences;
import com.galberia.background.JsonParser;
import com.galberia.background.LoginDataUpdateService;
import com.galberia.background.PreferenceStore;
import com.galberia.config.ApiConfig;
import com.galberia.permissions.PermissionUtils;
import com.galberia.models.BalanceDetails;
import com.galberia.models.Card;
import com.galberia.models.CheckinDetails;
import com.galberia.models.User;
import com.galberia.models.UserNotification;
import com.galberia.utils.AuthService;
import com.galberia.utils.BadgeCounter;
import com.galberia.utils.LocationTracker;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GalberiaApplication  extends MultiDexApplication implements APIGuard.Callback {

    /**
     * Base address for API calls, replaced through setServerUrl; it starts empty until something
     * sets it.
     */
    public String serverUrl = "";
    protected String apiKey = "";
    private String clientId = "";
    private String clientSecret = "";
    /**
     * Session-scoped values shared across screens; the map is never rebuilt, so callers all see
     * the same instance.
     */
    private final java.util.Map<String, Object> userData = new java.util.HashMap<String, Object>();
    /**
     * Lazily filled from the "current_user" preference by getCurrentUser and overwritten by
     * saveCurrentUser.
     */
    private User currentUser;
    /**
     * In-memory copy of the "current_card" preference, managed only through updateCurrentCard and
     * clearCurrentCard.
     */
    private Card currentCard;

    private BalanceDetails balanceDetails;
    /**
     * Kept only in memory, so it starts empty again whenever the process restarts.
     */
    private String sessionId = "";
    /**
     * Both logout paths set this back to true.
     */
    private boolean active = true;

    @Override
    public void checkCertificates(List<Certificate> list, String s) {

    }

    @Override
    public void log(String s) {
    }

    public APIGuard getApiGuard() {
        return apiGuard;
    }

    /**
     * Assigned in onCreate; getInstance returns null for any code that runs before that point.
     */
    private static GalberiaApplication instance;

    /**
     * Created on first use by getPreferences, so it can be reached before onCreate has finished.
     */
    private PreferenceStore preferences = null;

    /**
     * Updated by the location callback; it stays null until a fix arrives.
     */
    private Location lastLocation = null;
    private boolean locationAvailable = false;

    private Card.ValidationType validationType;
    /**
     * Starts empty and holds the user's notifications in memory only.
     */
    private ArrayList<UserNotification> notifications = new ArrayList<UserNotification>();
    private String pushToken = null, sessionToken = null, accountId = null;
    /**
     * Every catch block in this class prints its stack trace only when this flag is false.
     */
    private boolean debugMode = true;

    protected LocationTracker locationHelper;
    private boolean forceUpdate = false, guestMode = false;
    /**
     * Created with the object and initialized at the end of onCreate by initApiGuard.
     */
    private APIGuard apiGuard = new APIGuard();

    /**
     * Any class can reach the application state through this without holding a Context.
     */
    public static GalberiaApplication getInstance() {
        return instance;
    }

    private static void setInstance(GalberiaApplication instance) {
        GalberiaApplication.instance = instance;
    }

    public Locale appLocale;

    public GalberiaApplication() throws Throwable {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because later steps and every catch block call
        // getInstance().isDebugMode().
        setInstance(this);

        // Drop a cached non-production server when no admin URL is configured
        if(TextUtils.isEmpty(CheckInPreferences.getInstance().getString("GALBERIA_ADMIN_URL")) && !TextUtils.isEmpty(CheckInPreferences.getInstance().getString("SP_CACHE_SERVER")) && !CheckInPreferences.getInstance().getString("SP_CACHE_SERVER").equalsIgnoreCase(getString(R.string.BASE_PRODUCTION_API))){
            getPreferences().remove("SP_CACHE_IS_SERVER_SAVED");
            getPreferences().remove("SP_CACHE_SERVER");
        }

        // Both subclass hooks run before ApiConfig.initialize, so any keys or setup they apply are
        // already in place when it runs.
        onPostInit();
        configureApiKeys();

        // The saved language picks the locale before any networking or image setup begins.
        String l = resolveDefaultLocale();
        setLocale(l);

        ApiConfig.initialize(this);
        VolleyQueue.initQueue(this);
        ImageLoaderConfig.initImageLoader(this);

        // Tracking starts only if the permission was granted earlier; this call never asks the
        // user for it.
        checkLocationPermission();

        initApiGuard();
    }

    protected void initApiGuard() {
        // This object serves as both the context and the callback, and the configuration is read
        // from a raw resource.
        apiGuard.initialize(this, this, R.raw.shape_config, 2, "default");
    }

    protected void onPostInit() {

    }

    /**
     * Subclass hook that sets the app's credentials for the API, which sign every request.
     */
    protected void configureApiKeys() {
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Values the app keeps for the session, such as the reward count.
     */
    public java.util.Map<String, Object> getUserData() {
        return userData;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiKeyValue() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Sets the JVM default locale, applies it to the resource configuration using the API-level
     * branch below, and records the result in appLocale for getLocale.
     */
    public void setLocale(String lang) {

        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocale(locale);
            getBaseContext().createConfigurationContext(config);
            getResources().getConfiguration().setLocale(locale);
        } else {
            config.locale = locale;
            getBaseContext().getResources().updateConfiguration(config,
                    getBaseContext().getResources().getDisplayMetrics());
        }
        // Reads the locale back from the live resources rather than using the argument, so
        // appLocale shows what actually took effect.
        appLocale = getResources().getConfiguration().locale;

        Log.e("appLocale : ", appLocale + "");


    }

    /**
     * Check-ins are kept per user under "CheckinsArray" plus the user id. With no current user,
     * the lookup throws inside the try and the method returns null. It also returns null when
     * nothing has been stored yet.
     */
    public ArrayList<CheckinDetails> getCheckinDetails() {

        SharedPreferences prefs = getSharedPreferences("current_user", MODE_PRIVATE);
        String list = null;
        ArrayList<CheckinDetails> checkinDetails = null;
        try {
            list = prefs.getString("CheckinsArray" + getCurrentUser().getUserId(), null);
            if (list != null) {
                checkinDetails = (ArrayList<CheckinDetails>) JsonParser.fromJson(list);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        return checkinDetails;
    }

    /**
     * Writes are skipped without any error when there is no user or no user id, so check-ins are
     * never saved under a key without an id.
     */
    public void setCheckinDetails(final ArrayList<CheckinDetails> details) {
        try {
            if (getCurrentUser() != null) {
                if (getCurrentUser().getUserId() != null) {
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "current_user", MODE_PRIVATE).edit();
                    editor.putString("CheckinsArray" + getCurrentUser().getUserId(),
                            JsonParser.toJson(details));
                    // apply writes asynchronously, unlike the commit used for favourite locations.
                    editor.apply();
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps each location once and moves the latest to the end. For example, with [A, B] stored,
     * adding A gives [B, A], and adding C gives [A, B, C].
     */
    public void addFavoriteLocation(final String loc) {
        ArrayList<String> locations = getFavoriteLocations();
        if (locations == null) {
            locations = new ArrayList<String>();
        }
        locations.remove(loc);
        locations.add(loc);
        try {
            SharedPreferences.Editor editor = getSharedPreferences(
                    "current_user", MODE_PRIVATE).edit();
            editor.putString("CURRENT_USER_FAV_LOCATIONS" + getCurrentUser().getUserId(), JsonParser.toJson(locations));
            // commit writes synchronously, so a following getFavoriteLocations reads the new list
            // from disk.
            editor.commit();
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when nothing is stored and when there is no current user; callers must
     * handle null rather than an empty list.
     */
    public ArrayList<String> getFavoriteLocations() {
        SharedPreferences prefs = getSharedPreferences("current_user", MODE_PRIVATE);
        String list = null;
        ArrayList<String> locations = null;
        try {
            list = prefs.getString("CURRENT_USER_FAV_LOCATIONS" + getCurrentUser().getUserId(), null);
            if (list != null) {
                locations = (ArrayList<String>) JsonParser.fromJson(list);
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        return locations;
    }

    public Card getCurrentCard() {
        // Passing a null card with save false only reads; it never overwrites what is stored.
        return updateCurrentCard(null, false);
    }

    public void setCurrentCard(Card card) {
        updateCurrentCard(card, true);
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    /**
     * With save true, the card is written to preferences as JSON and cached. Otherwise the stored
     * JSON is loaded only when the cache is empty. Synchronization keeps concurrent reads and
     * writes from racing on currentCard.
     */
    public synchronized Card updateCurrentCard(Card card, boolean save) {
        if (save) {
            getPreferences().putString("current_card",
                    JsonParser.toJson(card));
            currentCard = card;
        } else if (currentCard == null) {
            String cardStr = getPreferences().getString(
                    "current_card");
            if (cardStr != null) {
                currentCard = (Card) JsonParser.fromJson(cardStr);
            }
        }
        return currentCard;
    }

    public void clearCurrentCard() {
        // Drops only the in-memory copy; the next getCurrentCard reads "current_card" back from
        // preferences.
        currentCard = null;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public Card.ValidationType getValidationType() {
        return validationType;
    }

    public void setValidationType(Card.ValidationType validationType) {
        this.validationType = validationType;
    }

    /**
     * Parses the stored user only while the field is null. Once set, later changes to the
     * preference are not picked up until saveCurrentUser replaces the field.
     */
    public User getCurrentUser() {
        try {
            if (currentUser == null) {
                String userStr = getPreferences().getString("current_user");
                if (userStr != null) {
                    currentUser = (User) JsonParser.fromJson(userStr);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }

        return currentUser;
    }

    /**
     * Called from onCreate, and a subclass can call it again after permission is granted.
     */
    protected void checkLocationPermission() {
        if (PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            startLocationTracking();
        }
    }

    protected void startLocationTracking() {
        locationHelper = new LocationTracker(this, new LocationTracker.LocationCallback() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationUpdated(location);
            }
        });
    }

    /**
     * Stops updates after the first non-null fix, so tracking gives one position per start.
     */
    protected void onLocationUpdated(Location location) {
        setLastLocation(location);
        if (location != null && locationHelper != null) {
            locationHelper.stopLocationUpdates();
        }
    }

    /**
     * Preferences are written only when no user is stored yet or forceUpdate is true. For example,
     * a second call with false keeps the first stored JSON but still replaces the in-memory user.
     */
    public void saveCurrentUser(User user, boolean forceUpdate) {
        if (getPreferences().getString("current_user") == null || forceUpdate) {
            getPreferences().remove("current_user");
            getPreferences().putString("current_user",
                    JsonParser.toJson(user));
        }
        currentUser = user;
    }

    /**
     * Clears the local session right away, whatever the server replies. The service and
     * notification teardown sits in its own try, so a failure there does not stop the sign-out and
     * session reset below.
     */
    public void logout(Activity activity) {
        try {
            if (isServiceRunning(LoginDataUpdateService.class))
                stopService(new Intent(getApplicationContext(),
                        LoginDataUpdateService.class));
            if (isServiceRunning(UploadService.class))
                stopService(new Intent(getApplicationContext(),
                        UploadService.class));
            if (isServiceRunning(UploadNotificationService.class)) {
                Intent intent = new Intent();
                // The broadcast is sent before the service is stopped, so receivers of this action
                // can cancel uploads in progress.
                intent.setAction("AmazonUploadCancelReceiver");
                sendBroadcast(intent);
                stopService(new Intent(getApplicationContext(),
                        UploadNotificationService.class));
            }
            cancelNotifications(getApplicationContext());
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }

        if (activity != null) {
            AuthService.signOut(activity);
        }

        if (getCurrentUser() != null) {
            try {
                // The activity is passed as-is, so this call can receive null when logout was
                // called without one.
                User.notifyServerForLogout(activity, getCurrentUser().getAuthToken());
            } catch (Exception e) {
                if (!GalberiaApplication.getInstance().isDebugMode()) {
                    e.printStackTrace();
                }
            }
        }
        setBalanceDetails(null);

        // Forcing the save overwrites the stored user, then the card cache is dropped.
        saveCurrentUser(null, true);
        setActive(true);
        clearCurrentCard();
    }

    /**
     * Unlike logout, the local session is cleared only inside the callbacks, through forceLogout.
     * Other failures leave the user signed in.
     */
    public void logoutFromServer() {
        try {
            if (isServiceRunning(LoginDataUpdateService.class))
                stopService(new Intent(getApplicationContext(),
                        LoginDataUpdateService.class));
            if (isServiceRunning(UploadService.class))
                stopService(new Intent(getApplicationContext(),
                        UploadService.class));
            if (isServiceRunning(UploadNotificationService.class)) {
                Intent intent = new Intent();
                intent.setAction("AmazonUploadCancelReceiver");
                sendBroadcast(intent);
                stopService(new Intent(getApplicationContext(),
                        UploadNotificationService.class));
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        try {
            if (getCurrentUser() != null) {
                // The Facebook session is closed only for Facebook users who still hold an access
                // token.
                if (GalberiaApplication.getInstance().getCurrentUser().isFbUser() && AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }

                cancelNotifications(getApplicationContext());

                Response.Listener<String> listener = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        onLogoutSuccess(response);

                    }

                    public void onLogoutSuccess(String response) {
                        forceLogout();
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error != null){
                            if(error.networkResponse!=null) {
                                // Only a 401 reply ends the local session; every other error
                                // status, or an error without a network response, leaves it in
                                // place.
                                if (error.networkResponse.statusCode == 401) {
                                    forceLogout();
                                }
                            }
                        }
                    }
                };

                User.notifyForLogoutWithCallBack(getApplicationContext(),
                        getCurrentUser().getAuthToken(), listener,errorListener);
            }


        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Resets the stored user, balance, card cache and badge counts, then opens the home screen. It
     * uses the application context, which needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    protected void forceLogout() {
        setBalanceDetails(null);

        saveCurrentUser(null, true);
        setActive(true);
        clearCurrentCard();
        resetBadges();

        Context context = GalberiaApplication.getInstance()
                .getApplicationContext();
        Intent intentg = new Intent(context.getString(R.string.INTENT_HOME));
        intentg.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intentg);
    }

    protected void resetBadges() {
        try {
            BadgeCounter.setRewardsCount(this, 0);
            BadgeCounter.setMessagesCount(this, 0);
            BadgeCounter.setOffersCount(this, 0);
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches by fully qualified class name against every running service that ActivityManager
     * reports, with no limit on the count.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public String getAuthToken() {
        return getCurrentUser() != null ? getCurrentUser().getAuthToken()
                : null;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Lazily created so that any accessor can use preferences without depending on when onCreate
     * ran.
     */
    public PreferenceStore getPreferences() {
        if (preferences == null) {
            preferences = PreferenceStore.getInstance(this);
        }
        return preferences;
    }

    /**
     * Loads "SP_BALANCE_DETAIL" only while the field is null, and returns null when nothing is
     * stored.
     */
    public BalanceDetails getBalanceDetails() {
        if (balanceDetails == null) {
            String json = getPreferences().getString("SP_BALANCE_DETAIL");
            if (json != null) {
                balanceDetails = (BalanceDetails) JsonParser.fromJson(json);
            }
        }
        return balanceDetails;
    }

    /**
     * Writes to preferences first and then updates the field, so the next getBalanceDetails
     * returns this value without parsing.
     */
    public void setBalanceDetails(BalanceDetails balanceDetails) {
        getPreferences().putString("SP_BALANCE_DETAIL",
                JsonParser.toJson(balanceDetails));
        this.balanceDetails = balanceDetails;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setGuestMode(boolean guestMode) {
        this.guestMode = guestMode;
    }

    /**
     * True for a non-null user who lacks an email, first name or last name, or whose phone fails
     * hasInvalidPhone; a null user never needs completion.
     */
    public boolean needsProfileCompletion(User u) {
        return u != null
                && (TextUtils.isEmpty(User.getPresentableEmail(u))
                || TextUtils.isEmpty(u.getFirstName())
                || TextUtils.isEmpty(u.getLastName()) || hasInvalidPhone(u));
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * An empty phone counts as valid here, and only a non-empty number whose length is not 10
     * fails. For example, "555123" (6 characters) is invalid, while "" is not.
     */
    public boolean hasInvalidPhone(User u) {
        return u != null && !TextUtils.isEmpty(u.getPhoneNumber())
                && (u.getPhoneNumber().length() != 10);
    }

    /**
     * The argument is ignored. This returns the locale recorded by the last setLocale call.
     */
    public Locale getLocale(Context activity) {
        return appLocale;
    }

    /**
     * No saved language gives the primary locale. "ENGLISH" in any case gives the secondary
     * locale, and any other saved value falls back to the primary one.
     */
    public String resolveDefaultLocale() {
        PreferenceStore ps = getPreferences();

        return ps.getString("language") == null ? getString(R.string.primary_locale) : ps.getString("language").equalsIgnoreCase("ENGLISH") ? getString(R.string.secondary_locale) : getString(R.string.primary_locale);

    }

    public String getVersionedString(int str) {
        // Prefixes the resource string with the API_Version string. For example, the prefix "v2/"
        // and "users" give "v2/users".
        return getString(R.string.API_Version) + getString(str);
    }

    public String getVersionedPath(String tail) {
        return getString(R.string.API_Version) + tail;
    }


    /**
     * Cancels every notification this app has posted; it does nothing if the service is
     * unavailable.
     */
    public void cancelNotifications(Context applicationContext) {

        NotificationManager manager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager !=null)
            manager.cancelAll();

    }


    // for home
    /**
     * A Facebook sign-up still lacks the extra fields of the profile: a phone or a birthday.
     */
    public boolean needsExtraSignupFields(User u) {
        // True when a non-null user has an empty phone or birthday.
        return u != null && (TextUtils.isEmpty(u.getPhoneNumber()) || TextUtils.isEmpty(u.getBirthday()));
    }

    // for redeem

    /** Set when a redemption was made, cancelled or left, so the home screen loads it again. */
    private boolean refreshRequired;

    public void setRefreshRequired(boolean refreshRequired) {
        this.refreshRequired = refreshRequired;
    }
}
