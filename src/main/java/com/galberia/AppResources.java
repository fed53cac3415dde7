package com.galberia;

/**
 * The library's names for the app's resources: each nested class names resources of one R type
 * (ApiEndpoints are strings, ApiResourceIds integers, BoolIds bools, IdRes ids ...).
 */
public final class AppResources {

    public static final class ApiEndpoints {
        public static final int API_Add_Existing_Card = R.string.API_Add_Existing_Card;
        public static final int API_Add_Payeezy_Card = R.string.API_Add_Payeezy_Card;
        public static final int API_Async_User = R.string.API_Async_User;
        public static final int API_Balance_Gift_Card = R.string.API_Balance_Gift_Card;
        public static final int API_BeaconEntry = R.string.API_BeaconEntry;
        public static final int API_BeaconExit = R.string.API_BeaconExit;
        public static final int API_Braintree_ClientToken = R.string.API_Braintree_ClientToken;
        public static final int API_Cancel_Redemption = R.string.API_Cancel_Redemption;
        public static final int API_Card_History = R.string.API_Card_History;
        public static final int API_Card_Metadata = R.string.API_Card_Metadata;
        public static final int API_Coupon_Code = R.string.API_Coupon_Code;
        public static final int API_Delete_Gift_Card = R.string.API_Delete_Gift_Card;
        public static final int API_Feedback = R.string.API_Feedback;
        public static final int API_Fetch_Account_Balance = R.string.API_Fetch_Account_Balance;
        public static final int API_Gaming_Achievements = R.string.API_Gaming_Achievements;
        public static final int API_Gaming_Level = R.string.API_Gaming_Level;
        public static final int API_GetVersion = R.string.API_GetVersion;
        public static final int API_Gift_A_Gift_Card = R.string.API_Gift_A_Gift_Card;
        public static final int API_List_Gift_Cards_Of_User = R.string.API_List_Gift_Cards_Of_User;
        public static final int API_Locations_list = R.string.API_Locations_list;
        public static final int API_Messages = R.string.API_Messages;
        public static final int API_Migration = R.string.API_Migration;
        public static final int API_Migration_Update_Account = R.string.API_Migration_Update_Account;
        public static final int API_PARAM_CreateFeedback_checkinOrRedemptionId = R.string.API_PARAM_CreateFeedback_checkinOrRedemptionId;
        public static final int API_Passcode_Forgot = R.string.API_Passcode_Forgot;
        public static final int API_Passcode_Generate = R.string.API_Passcode_Generate;
        public static final int API_Payment_Nonce = R.string.API_Payment_Nonce;
        public static final int API_Purchase_Gift_Card = R.string.API_Purchase_Gift_Card;
        public static final int API_Redemptions_create = R.string.API_Redemptions_create;
        public static final int API_Refferal_friends = R.string.API_Refferal_friends;
        public static final int API_Reload_A_Card = R.string.API_Reload_A_Card;
        public static final int API_Revoke_Sharing_Of_A_Card = R.string.API_Revoke_Sharing_Of_A_Card;
        public static final int API_Share_A_Card = R.string.API_Share_A_Card;
        public static final int API_Surveys = R.string.API_Surveys;
        public static final int API_Surveys_Details = R.string.API_Surveys_Details;
        public static final int API_Surveys_Response = R.string.API_Surveys_Response;
        public static final int API_Transfer_A_Card = R.string.API_Transfer_A_Card;
        public static final int API_User = R.string.API_User;
        public static final int API_User_Account = R.string.API_User_Account;
        public static final int API_User_Balance = R.string.API_User_Balance;
        public static final int API_User_Checkins = R.string.API_User_Checkins;
        public static final int API_User_Checkins_Transaction = R.string.API_User_Checkins_Transaction;
        public static final int API_User_ConnectWithFacebook = R.string.API_User_ConnectWithFacebook;
        public static final int API_User_ForgotPassword = R.string.API_User_ForgotPassword;
        public static final int API_User_News = R.string.API_User_News;
        public static final int API_User_Notifications = R.string.API_User_Notifications;
        public static final int API_User_Notifications_And_Rewards = R.string.API_User_Notifications_And_Rewards;
        public static final int API_User_Profile_Lookup = R.string.API_User_Profile_Lookup;
        public static final int API_User_Rewards = R.string.API_User_Rewards;
        public static final int API_User_SignIn = R.string.API_User_SignIn;
        public static final int API_User_SignIn_Update = R.string.API_User_SignIn_Update;
        public static final int API_User_SignUp = R.string.API_User_SignUp;
        public static final int API_VALIDATE_MIGRATE_USER = R.string.API_VALIDATE_MIGRATE_USER;
        public static final int API_Version = R.string.API_Version;
        public static final int BASE_DEVELOPMENT_API = R.string.BASE_DEVELOPMENT_API;
        public static final int Backdoor_App_HashKey_Debug = R.string.Backdoor_App_HashKey_Debug;
        public static final int Backdoor_App_HashKey_Production = R.string.Backdoor_App_HashKey_Production;
        public static final int BASE_PRODUCTION_API = R.string.BASE_PRODUCTION_API;
        public static final int FILE_Card_Metadata = R.string.FILE_Card_Metadata;
        public static final int FILE_Locations_list = R.string.FILE_Locations_list;
        public static final int FILE_Redemptions_create = R.string.FILE_Redemptions_create;
        public static final int FILE_User_Checkins = R.string.FILE_User_Checkins;
        public static final int FILE_User_Notifications = R.string.FILE_User_Notifications;
        public static final int GEOCODE_ADDRESS_API = R.string.GEOCODE_ADDRESS_API;
        public static final int GEOCODE_LATLNG_API = R.string.GEOCODE_LATLNG_API;
        public static final int INTENT_Extra_RedeemInfo = R.string.INTENT_Extra_RedeemInfo;
        public static final int INTENT_Extra_isFromRedemptionList = R.string.INTENT_Extra_isFromRedemptionList;
        public static final int INTENT_CHECKIN_DETAILS = R.string.INTENT_CHECKIN_DETAILS;
        public static final int INTENT_HOME = R.string.INTENT_HOME;
        public static final int INTENT_INFO = R.string.INTENT_INFO;
        public static final int INTENT_STORE_DETAIL = R.string.INTENT_STORE_DETAIL;
        public static final int INTENT_MANUAL_BARCODE = R.string.INTENT_MANUAL_BARCODE;
        public static final int INTENT_REDEEM_POST_ANIMATION = R.string.INTENT_REDEEM_POST_ANIMATION;
        public static final int PostRedeem_RedemptionTxt = R.string.PostRedeem_RedemptionTxt;
        public static final int SHAPE_PRODUCTION_API = R.string.SHAPE_PRODUCTION_API;
        public static final int bool_image_upload = R.string.bool_image_upload;
        public static final int bool_procced_checkin = R.string.bool_procced_checkin;
        public static final int bool_feedback_request = R.string.bool_feedback_request;
        public static final int bool_update_feedback_request = R.string.bool_update_feedback_request;
        public static final int bool_user_image_upload = R.string.bool_user_image_upload;
        public static final int date_postRedemptionTimerFormat = R.string.date_postRedemptionTimerFormat;
        public static final int error_in_url = R.string.error_in_url;
        public static final int facebook_app_id = R.string.facebook_app_id;
        public static final int facebook_email_domain = R.string.facebook_email_domain;
        public static final int facebook_post_id = R.string.facebook_post_id;
        public static final int facebook_user = R.string.facebook_user;
        public static final int fetch_store = R.string.fetch_store;
        public static final int ga_GalberiaRedeemPostAnimationPage = R.string.ga_GalberiaRedeemPostAnimationPage;
        public static final int ga_Screen_StoreLocator = R.string.ga_Screen_StoreLocator;
        public static final int ga_action_GetDirections = R.string.ga_action_GetDirections;
        public static final int ga_action_LocationSeachSucess = R.string.ga_action_LocationSeachSucess;
        public static final int ga_action_LocationSearchFailure = R.string.ga_action_LocationSearchFailure;
        public static final int ga_event_GetDirections = R.string.ga_event_GetDirections;
        public static final int ga_event_LocationSearch = R.string.ga_event_LocationSearch;
        public static final int ga_event_uber = R.string.ga_event_uber;
        public static final int generic_error = R.string.generic_error;
        public static final int generic_server_down = R.string.generic_server_down;
        public static final int internet_connection_failed = R.string.internet_connection_failed;
        public static final int loading_wait_message = R.string.loading_wait_message;
        public static final int map_msg_enable_newtwork_or_gps = R.string.map_msg_enable_newtwork_or_gps;
        public static final int map_msg_gps_disables_warning = R.string.map_msg_gps_disables_warning;
        public static final int map_search_error = R.string.map_search_error;
        public static final int miles = R.string.miles;
        public static final int media_uri = R.string.media_uri;
        public static final int no_internet = R.string.no_internet;
        public static final int ok = R.string.ok;
        public static final int primary_locale = R.string.primary_locale;
        public static final int push_sender_id = R.string.push_sender_id;
        public static final int receipt_image_url = R.string.receipt_image_url;
        public static final int s3_checkin_id = R.string.s3_checkin_id;
        public static final int s3_endpoint = R.string.s3_endpoint;
        public static final int secondary_locale = R.string.secondary_locale;
        public static final int str_Error = R.string.str_Error;
        public static final int str_UserOnMap = R.string.str_UserOnMap;
        public static final int str_authorization_error = R.string.str_authorization_error;
        public static final int str_cancel_redemption_msg = R.string.str_cancel_redemption_msg;
        public static final int str_cancel_redemption_title = R.string.str_cancel_redemption_title;
        public static final int str_current_location = R.string.str_current_location;
        public static final int str_day = R.string.str_day;
        public static final int str_extra_serializable_reward = R.string.str_extra_serializable_reward;
        public static final int str_days = R.string.str_days;
        public static final int str_distance_unit = R.string.str_distance_unit;
        public static final int str_fb_msg = R.string.str_fb_msg;
        public static final int str_get_google_play_sevices = R.string.str_get_google_play_sevices;
        public static final int str_image_uri = R.string.str_image_uri;
        public static final int str_no_hours_of_operation = R.string.str_no_hours_of_operation;
        public static final int str_no_location_found = R.string.str_no_location_found;
        public static final int str_reward_intent = R.string.str_reward_intent;
        public static final int str_updating = R.string.str_updating;
        public static final int str_uploading = R.string.str_uploading;
        public static final int str_video_uri = R.string.str_video_uri;
        public static final int timeZoneDefault = R.string.timeZoneDefault;
        public static final int url_receiver_action = R.string.url_receiver_action;
    }

    public static final class ApiResourceIds {
        public static final int api_max_retries = R.integer.api_max_retries;
        public static final int api_timeout = R.integer.api_timeout;
        public static final int permission_dialog_delay = R.integer.permission_dialog_delay;
    }

    public static final class Arrays2 {
        public static final int galberia_endpoints = R.array.galberia_endpoints;
    }

    public static final class BoolIds {
        public static final int doShowBadges = R.bool.doShowBadges;
        public static final int doShowDefaultMapPin = R.bool.doShowDefaultMapPin;
        public static final int doShowMapClustering = R.bool.doShowMapClustering;
        public static final int doTrackBeaconsForCampaign = R.bool.doTrackBeaconsForCampaign;
        public static final int enableFavroiteMenuItemSelection = R.bool.enableFavroiteMenuItemSelection;
        public static final int enableLocationFiltering = R.bool.enableLocationFiltering;
        public static final int enableRedemptionCancellation = R.bool.enableRedemptionCancellation;
        public static final int isGameBasedCheckin = R.bool.isGameBasedCheckin;
        public static final int isTesting = R.bool.isTesting;
        public static final int location_extra = R.bool.location_extra;
        public static final int showSpinkitDialog = R.bool.showSpinkitDialog;
    }

    public static final class DrawableIds {
        public static final int button_list_active = R.drawable.button_list_active;
        public static final int button_list_inactive = R.drawable.button_list_inactive;
        public static final int button_map_active = R.drawable.button_map_active;
        public static final int button_map_inactive = R.drawable.button_map_inactive;
        public static final int button_search_active = R.drawable.button_search_active;
        public static final int button_search_inactive = R.drawable.button_search_inactive;
        public static final int launcher = R.drawable.launcher;
        public static final int map_pin_current_location = R.drawable.map_pin_current_location;
        public static final int map_pin_store = R.drawable.map_pin_store;
        public static final int map_search_pin = R.drawable.map_search_pin;
    }

    public static final class IdRes {
        public static final int RedemptionScreen_btn_CancelCode = R.id.RedemptionScreen_btn_CancelCode;
        public static final int RedemptionScreen_iv_QrCode = R.id.RedemptionScreen_iv_QrCode;
        public static final int RedemptionScreen_tv_RedemptionCode = R.id.RedemptionScreen_tv_RedemptionCode;
        public static final int RedemptionScreen_tv_RedemptionTxt = R.id.RedemptionScreen_tv_RedemptionTxt;
        public static final int RedemptionScreen_tv_TimerHours = R.id.RedemptionScreen_tv_TimerHours;
        public static final int RedemptionScreen_tv_TimerMins = R.id.RedemptionScreen_tv_TimerMins;
        public static final int RedemptionScreen_tv_TimerSec = R.id.RedemptionScreen_tv_TimerSec;
        public static final int RedemptionScreen_tv_days = R.id.RedemptionScreen_tv_days;
        public static final int btnOk = R.id.btnOk;
        public static final int cardView = R.id.cardView;
        public static final int dateTimeLabelDays = R.id.dateTimeLabelDays;
        public static final int fb_login_button = R.id.fb_login_button;
        public static final int fragment_google_map_store_view = R.id.fragment_google_map_store_view;
        public static final int fragment_google_map_view = R.id.fragment_google_map_view;
        public static final int imageButton = R.id.imageButton;
        public static final int status_icon = R.id.status_icon;
        public static final int status_progress = R.id.status_progress;
        public static final int status_text = R.id.status_text;
        public static final int storeListWifi = R.id.storeListWifi;
        public static final int storeclocktiming_container = R.id.storeclocktiming_container;
        public static final int view_button_info = R.id.view_button_info;
        public static final int view_button_map = R.id.view_button_map;
        public static final int view_button_map_detail_call = R.id.view_button_map_detail_call;
        public static final int view_button_search = R.id.view_button_search;
        public static final int view_button_store_list = R.id.view_button_store_list;
        public static final int view_edittext_map_serach_location = R.id.view_edittext_map_serach_location;
        public static final int view_fragment_container = R.id.view_fragment_container;
        public static final int view_fragment_container1 = R.id.view_fragment_container1;
        public static final int view_list_locations = R.id.view_list_locations;
        public static final int view_map_button_clear_search_text = R.id.view_map_button_clear_search_text;
        public static final int view_map_button_current_location = R.id.view_map_button_current_location;
        public static final int view_map_button_search = R.id.view_map_button_search;
        public static final int view_map_detail_book_uber = R.id.view_map_detail_book_uber;
        public static final int view_map_detail_business_brand1 = R.id.view_map_detail_business_brand1;
        public static final int view_map_detail_business_brand2 = R.id.view_map_detail_business_brand2;
        public static final int view_map_detail_store_address = R.id.view_map_detail_store_address;
        public static final int view_map_detail_store_distance = R.id.view_map_detail_store_distance;
        public static final int view_map_detail_store_name = R.id.view_map_detail_store_name;
        public static final int view_map_detail_store_phone = R.id.view_map_detail_store_phone;
        public static final int view_map_detail_store_phone_string = R.id.view_map_detail_store_phone_string;
        public static final int view_map_header_layout = R.id.view_map_header_layout;
        public static final int view_map_search_layout = R.id.view_map_search_layout;
        public static final int view_map_store_sep_1 = R.id.view_map_store_sep_1;
        public static final int view_map_text_store_name = R.id.view_map_text_store_name;
        public static final int view_text_item_business_brand1 = R.id.view_text_item_business_brand1;
        public static final int view_text_item_business_brand2 = R.id.view_text_item_business_brand2;
        public static final int view_text_item_location_address = R.id.view_text_item_location_address;
        public static final int view_text_item_location_distance = R.id.view_text_item_location_distance;
        public static final int view_text_item_location_name = R.id.view_text_item_location_name;
        public static final int view_text_store_clock_timing = R.id.view_text_store_clock_timing;
        public static final int view_text_store_day_timing = R.id.view_text_store_day_timing;
    }

    public static final class LayoutIds {
        public static final int activity_facebook = R.layout.activity_facebook;
        public static final int activity_map_store_details = R.layout.activity_map_store_details;
        public static final int activity_galberia_animation = R.layout.activity_galberia_animation;
        public static final int activity_redeem_postanimation = R.layout.activity_redeem_postanimation;
        public static final int custom_notification = R.layout.custom_notification;
        public static final int dialog_get_googleplay = R.layout.dialog_get_googleplay;
        public static final int new_activity_map_screen = R.layout.new_activity_map_screen;
        public static final int text_bubble = R.layout.text_bubble;
        public static final int view_business_timing = R.layout.view_business_timing;
        public static final int view_fragment_tab_map = R.layout.view_fragment_tab_map;
        public static final int view_fragment_tab_store_list = R.layout.view_fragment_tab_store_list;
        public static final int view_fragment_tab_store_list_item = R.layout.view_fragment_tab_store_list_item;
    }

    public static final class color {
        public static final int NewsV2_offers_olderthanweek = R.color.NewsV2_offers_olderthanweek;
        public static final int NewsV2_offers_thisweek = R.color.NewsV2_offers_thisweek;
        public static final int NewsV2_offers_today = R.color.NewsV2_offers_today;
        public static final int swipe_refresh_spinner_color = R.color.swipe_refresh_spinner_color;
    }

    public static final class drawable {
        public static final int icon_default = R.drawable.icon_default;
    }

    public static final class id {
        public static final int fragment_newsdetailv2_btnRedeem = R.id.fragment_newsdetailv2_btnRedeem;
        public static final int fragment_newsdetailv2_date = R.id.fragment_newsdetailv2_date;
        public static final int fragment_newsdetailv2_desc = R.id.fragment_newsdetailv2_desc;
        public static final int fragment_newsdetailv2_pic = R.id.fragment_newsdetailv2_pic;
        public static final int fragment_newsdetailv2_pic_container = R.id.fragment_newsdetailv2_pic_container;
        public static final int fragment_newsdetailv2_start_date = R.id.fragment_newsdetailv2_start_date;
        public static final int fragment_newsdetailv2_title = R.id.fragment_newsdetailv2_title;
    }

    public static final class layout {
        public static final int fragment_news_offers_v2_detail = R.layout.fragment_news_offers_v2_detail;
    }

    public static final class string {
        public static final int date_offersExpiryTimeFormat = R.string.date_offersExpiryTimeFormat;
        public static final int reddem_confirmation_msg = R.string.reddem_confirmation_msg;
        public static final int str_galberia_thumb_image_name = R.string.str_galberia_thumb_image_name;
        public static final int str_offers_start_date = R.string.str_offers_start_date;
        public static final int str_redeem = R.string.str_redeem;
    }

    public static final class raw {
        public static final int shape_config = R.raw.shape_config;
    }

    public static final class styleable {
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
    }
}
