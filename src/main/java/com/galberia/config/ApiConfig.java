/*
 * Holds the app's API settings in static fields, which initialize fills from string resources.
 * These cover the server base URL, API version, endpoint paths, cache file names, Facebook app id,
 * push sender id, device id and app version code. Every field starts empty or null, so initialize
 * must run before any of them are read. getBaseUrl and getShapeBaseUrl join the chosen server with
 * apiVersion. configureServer prefers a server stored in preferences, and it caches the first
 * resource-based choice so later launches reuse it.
 */
package com.galberia.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.CheckInPreferences;
import com.galberia.utils.AppUtils;

/**
 * Global configuration values for API access.
 */

public class ApiConfig {
    /**
     * Endpoint paths relative to the base URL; each stays empty until initialize reads its string
     * resource.
     */
    public static String migrationPath = "";
    public static String migrationUpdateAccountPath = "";
    public static String gamingAchievementsPath = "";
    public static String userProfileLookupPath = "";
    public static String braintreeClientTokenPath = "";
    public static String paymentNoncePath = "";
    public static String listGiftCardsOfUserPath = "";
    public static String purchaseGiftCardPath = "";
    public static String addExistingCardPath = "";
    public static String reloadCardPath = "";
    public static String shareCardPath = "";
    public static String transferCardPath = "";
    public static String revokeCardSharingPath = "";
    public static String cardHistoryPath = "";
    public static String giftGiftCardPath ="";
    public static String deleteGiftCardPath ="";
    public static String balanceGiftCardPath ="";
    public static String addPayeezyCardPath ="";
    public static String passcodeGeneratePath ="";
    public static String passcodeForgotPath ="";
    public static String couponCodePath ="";
    public static String asyncUserPath = "";
    public static String fetchAccountBalancePath = "";
    public static String messagesPath = "";
    /**
     * Names of local cache files, filled from FILE_ resources in initialize.
     */
    public static String fileCardMetadataName = "";
    public static String fileUserCheckinsName = "";
    public static String pushSenderId = "";
    public static String fileLocationsName = "";
    public static String fileUserNotificationsName = "";
    public static String fileRedemptionsCreateName = "";
    public static String validateMigrateUserPath = "";

    /**
     * Null until configureServer runs; string concatenation then makes getBaseUrl start with the
     * text "null".
     */
    private static String serverUrl;
    /**
     * Equals serverUrl, except when serverUrl is the production base, where it becomes the
     * separate shape production URL.
     */
    private static String shapeServerUrl = "";
    public static String facebookAppId = "";

    /**
     * Filled in initialize with the result of AppUtils.getAppStoragePath.
     */
    public static String deviceId = "";
    /**
     * The package version code as decimal text; it keeps its previous value when the package
     * lookup fails.
     */
    public static String versionCode = "";


    public static String getVersionPath = "";
    /** The preference key that records a visit to a screen that needs a session, without one. */
    public static final String UNAUTHENTICATED_ACCESS = "UNAUTHENTICATED_ACCESS";

    public static String cardMetadataPath = "";

	public static String userPath = "";
	public static String userConnectFacebookPath = "";
	public static String userSignInPath = "";
	public static String userSignInUpdatePath = "";
    public static String userSignUpPath = "";
    public static String forgotPasswordPath = "";
    public static String checkinsPath = "";
    public static String balancePath = "";
    public static String locationsPath = "";
    public static String userNotificationsPath = "";
    public static String notificationsAndRewardsPath = "";
    public static String rewardsPath = "";
    public static String newsPath = "";
    public static String redemptionsCreatePath = "";
    public static String referralFriendsPath = "";
	public static String feedbackPath = "";
	public static String apiVersion = "";
	public static String surveysPath = "";
	public static String surveysResponsePath = "";
	public static String surveysDetailsPath = "";

	/**
	 * Initialize config values using given resource values
	 * @param context Context
	 */
    public static void initialize(Context context) {
        Resources res = context.getResources();

        facebookAppId = res.getString(R.string.facebook_app_id);
        pushSenderId = res.getString(R.string.push_sender_id);
        // The server is chosen before the paths are read, but apiVersion is only joined to it
        // later, when a URL is requested.
        configureServer(context);

        deviceId = new AppUtils().getAppStoragePath(context);

	    // The package lookup uses this app's own package name, and a failure here only leaves
	    // versionCode unset.
	    try {
		    PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    versionCode = "" + pInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
	    }

	    apiVersion = context.getString(R.string.API_Version);

        // Each path is a plain resource read, so changing an endpoint means changing its string
        // resource, not this code.
        cardMetadataPath = context.getString(R.string.API_Card_Metadata);
        userPath = context.getString(R.string.API_User);
        userConnectFacebookPath = context.getString(R.string.API_User_ConnectWithFacebook);
        userSignInPath = context.getString(R.string.API_User_SignIn);
        userSignInUpdatePath = context.getString(R.string.API_User_SignIn_Update);
        userSignUpPath = context.getString(R.string.API_User_SignUp);
        forgotPasswordPath = context.getString(R.string.API_User_ForgotPassword);
        checkinsPath = context.getString(R.string.API_User_Checkins);
        balancePath = context.getString(R.string.API_User_Balance);
        locationsPath = context.getString(R.string.API_Locations_list);
        userNotificationsPath = context.getString(R.string.API_User_Notifications);
        notificationsAndRewardsPath = context.getString(R.string.API_User_Notifications_And_Rewards);
        rewardsPath = context.getString(R.string.API_User_Rewards);
        newsPath = context.getString(R.string.API_User_News);
        redemptionsCreatePath = context.getString(R.string.API_Redemptions_create);
        referralFriendsPath = context.getString(R.string.API_Refferal_friends);
	    feedbackPath = context.getString(R.string.API_Feedback);

	    apiVersion = context.getString(R.string.API_Version);
	    getVersionPath = context.getString(R.string.API_GetVersion);


	    surveysPath = context.getString(R.string.API_Surveys);
	    surveysResponsePath = context.getString(R.string.API_Surveys_Response);
	    surveysDetailsPath = context.getString(R.string.API_Surveys_Details);

        migrationPath = context.getString(R.string.API_Migration);
        migrationUpdateAccountPath = context.getString(R.string.API_Migration_Update_Account);
        gamingAchievementsPath = context.getString(R.string.API_Gaming_Achievements);
        userProfileLookupPath = context.getString(R.string.API_User_Profile_Lookup);
        braintreeClientTokenPath = context.getString(R.string.API_Braintree_ClientToken);
        paymentNoncePath = context.getString(R.string.API_Payment_Nonce);
        listGiftCardsOfUserPath = context.getString(R.string.API_List_Gift_Cards_Of_User);
        purchaseGiftCardPath = context.getString(R.string.API_Purchase_Gift_Card);
        addExistingCardPath = context.getString(R.string.API_Add_Existing_Card);
        reloadCardPath = context.getString(R.string.API_Reload_A_Card);
        shareCardPath = context.getString(R.string.API_Share_A_Card);
        transferCardPath = context.getString(R.string.API_Transfer_A_Card);
        revokeCardSharingPath = context.getString(R.string.API_Revoke_Sharing_Of_A_Card);
        cardHistoryPath = context.getString(R.string.API_Card_History);
        giftGiftCardPath = context.getString(R.string.API_Gift_A_Gift_Card);
        deleteGiftCardPath = context.getString(R.string.API_Delete_Gift_Card);
        balanceGiftCardPath = context.getString(R.string.API_Balance_Gift_Card);
        addPayeezyCardPath = context.getString(R.string.API_Add_Payeezy_Card);
        passcodeGeneratePath = context.getString(R.string.API_Passcode_Generate);
        passcodeForgotPath = context.getString(R.string.API_Passcode_Forgot);
        asyncUserPath = context.getString(R.string.API_Async_User);
        fetchAccountBalancePath=context.getString(R.string.API_Fetch_Account_Balance);
        couponCodePath = context.getString(R.string.API_Coupon_Code);
        messagesPath = context.getString(R.string.API_Messages);

        // The cache file names, together with the migration validation path, are read last.
        fileCardMetadataName = context.getString(R.string.FILE_Card_Metadata);
        fileUserCheckinsName = context.getString(R.string.FILE_User_Checkins);
        fileLocationsName = context.getString(R.string.FILE_Locations_list);
        fileUserNotificationsName = context.getString(R.string.FILE_User_Notifications);
        fileRedemptionsCreateName = context.getString(R.string.FILE_Redemptions_create);
        validateMigrateUserPath = context.getString(R.string.API_VALIDATE_MIGRATE_USER);
    }


    // Server utils
    private static void configureServer(Context context) {
        if (!TextUtils.isEmpty(CheckInPreferences.getInstance().getString("GALBERIA_ADMIN_URL"))) {
            serverUrl = CheckInPreferences.getInstance().getString("GALBERIA_ADMIN_URL");
        } else if (CheckInPreferences.getInstance().getBoolean("SP_CACHE_IS_SERVER_SAVED")) {
            serverUrl = CheckInPreferences.getInstance().getString("SP_CACHE_SERVER");
        } else {
            if (context.getResources().getBoolean(R.bool.isTesting)) {
                serverUrl = context.getString(R.string.BASE_DEVELOPMENT_API);
            } else {
                serverUrl = context.getString(R.string.BASE_PRODUCTION_API);
            }
            CheckInPreferences.getInstance().saveString(serverUrl, "SP_CACHE_SERVER");
            CheckInPreferences.getInstance().saveBoolean(true, "SP_CACHE_IS_SERVER_SAVED");
        }

        // Only an exact match with the production base switches to the shape production URL;
        // development and admin servers serve both roles.
        shapeServerUrl = serverUrl.equals(context.getString(R.string.BASE_PRODUCTION_API)) ? context.getString(R.string.SHAPE_PRODUCTION_API) : serverUrl;
    }

    /**
     * The two strings are joined with no separator added; for example, server "S" and version "V"
     * give "SV".
     */
    public static String getBaseUrl() {
        return serverUrl + apiVersion;
    }

    public static String getShapeBaseUrl() {
        return shapeServerUrl + apiVersion;
    }
    /**
     * Returns the same value as getBaseUrl.
     */
    public static String getApiUrl() {
        return getBaseUrl();
    }
}
