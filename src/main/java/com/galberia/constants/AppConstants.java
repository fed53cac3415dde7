package com.galberia.constants;

/**
 * @Description: String constants used across the app
 */
public class AppConstants {

	public static String awsImageError = "AWS_IMAGE_ERROR";
	public static String locationDenied = "LOCATION_DENIED";
	public static String phoneStateDenied = "PHONE_STATE_DENIED";
	public static String cameraStateDenied = "CAMERA_STATE_DENIED";
	public static String receiverCheckinIntentFilter = "RECEIVER_CHECKIN_INTENT_FILTER";
	public static String receiverBeaconDetectorIntentFilter = "RECEIVER_BEACON_DETECTER_INTENT_FILTER";
	public static String receiverPushNotificationIntentFilter = "RECEIVER_PUSH_NOTIFICATION_INTENT_FILTER";

	/*Shared Preference Constants*/
	public static String sharedPrefIsCheckinPushReceived = "SHARED_PREF_IS_CHECKIN_PUSH_RECEIVED";
	public static String sharedPrefCheckinPushModel = "SHARED_PREF_CHECKIN_PUSH_MODEL";
	public static String sharedPrefIsTransactionPushReceived = "SHARED_PREF_IS_TRANSACTION_PUSH_RECEIVED";
	public static String sharedPrefCheckForDetailVerification = "SHARED_PREF_CHECK_FOR_DETAIL_VERIFICATION";
	public static String sharedPrefCheckForCurrentUser = "SHARED_PREF_CHECK_FOR_CURRENT_USER";
	public static String sharedPrefIsScanSuccessfulPushReceived = "SHARED_PREF_IS_SCAN_SUCCESSFUL_PUSH_RECEIVED";
	public static String sharedPrefIsVerifiedDetails = "SHARED_PREF_IS_VERFIED_DETAILS";
	public static String sharedPrefTransactionId = "SHARED_PREF_TRANSACTION_ID";
	public static String sharedPrefUserId = "SHARED_PREF_USER_ID";
	public static String sharedPrefBadgeRecord = "SHARED_PREF_BadgeRecord";
	public static String sharedPrefRatings = "SHARED_PREF_Ratings";
	public static String sharedPrefFeedbackValues = "SHARED_PREF_FEEDBACK_VALUES";
	public static String sharedPrefReadMarkEventType = "SHARED_PREF_READ_MARK_EVENT_TYPE";
	public static String emptyValue = "";

	public static String sharedPrefRatingsValue = "shared_pref_ratings_value";
	public static String receiverAwsImageUrlIntentFilter = "RECEIVER_AWS_IMAGE_URL_INTENT_FILTER";

	public static String rewardBadge = "reward_badge";
	public static String newsBadge = "news_badge";
	public static String image = "image";
	public static String totalOffers = "total_offers";
	public static String receiverVersionNoteIntentFilter = "RECEIVER_VERSION_NOTE_INTENT_FILTER";

	/*AWS Image*/
	public static String awsImage = "AWS_IMAGE";

	/*Permission*/
	public static String permissionDialog = "PERMISSION_DIALOG";
}
