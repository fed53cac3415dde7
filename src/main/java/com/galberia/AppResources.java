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
        public static final int API_Braintree_ClientToken = R.string.API_Braintree_ClientToken;
        public static final int API_Cancel_Redemption = R.string.API_Cancel_Redemption;
        public static final int API_Card_History = R.string.API_Card_History;
        public static final int API_Card_Metadata = R.string.API_Card_Metadata;
        public static final int API_Coupon_Code = R.string.API_Coupon_Code;
        public static final int API_Delete_Gift_Card = R.string.API_Delete_Gift_Card;
        public static final int API_Feedback = R.string.API_Feedback;
        public static final int API_Fetch_Account_Balance = R.string.API_Fetch_Account_Balance;
        public static final int API_Gaming_Achievements = R.string.API_Gaming_Achievements;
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
        public static final int BASE_PRODUCTION_API = R.string.BASE_PRODUCTION_API;
        public static final int FILE_Card_Metadata = R.string.FILE_Card_Metadata;
        public static final int FILE_Locations_list = R.string.FILE_Locations_list;
        public static final int FILE_Redemptions_create = R.string.FILE_Redemptions_create;
        public static final int FILE_User_Checkins = R.string.FILE_User_Checkins;
        public static final int FILE_User_Notifications = R.string.FILE_User_Notifications;
        public static final int INTENT_Extra_RedeemInfo = R.string.INTENT_Extra_RedeemInfo;
        public static final int INTENT_Extra_isFromRedemptionList = R.string.INTENT_Extra_isFromRedemptionList;
        public static final int INTENT_CHECKIN_DETAILS = R.string.INTENT_CHECKIN_DETAILS;
        public static final int INTENT_HOME = R.string.INTENT_HOME;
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
        public static final int ga_GalberiaRedeemPostAnimationPage = R.string.ga_GalberiaRedeemPostAnimationPage;
        public static final int generic_error = R.string.generic_error;
        public static final int generic_server_down = R.string.generic_server_down;
        public static final int internet_connection_failed = R.string.internet_connection_failed;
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
        public static final int str_authorization_error = R.string.str_authorization_error;
        public static final int str_cancel_redemption_msg = R.string.str_cancel_redemption_msg;
        public static final int str_cancel_redemption_title = R.string.str_cancel_redemption_title;
        public static final int str_day = R.string.str_day;
        public static final int str_extra_serializable_reward = R.string.str_extra_serializable_reward;
        public static final int str_days = R.string.str_days;
        public static final int str_fb_msg = R.string.str_fb_msg;
        public static final int str_image_uri = R.string.str_image_uri;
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
    }

    public static final class Arrays2 {
        public static final int galberia_endpoints = R.array.galberia_endpoints;
    }

    public static final class BoolIds {
        public static final int doShowBadges = R.bool.doShowBadges;
        public static final int doTrackBeaconsForCampaign = R.bool.doTrackBeaconsForCampaign;
        public static final int enableFavroiteMenuItemSelection = R.bool.enableFavroiteMenuItemSelection;
        public static final int enableRedemptionCancellation = R.bool.enableRedemptionCancellation;
        public static final int isGameBasedCheckin = R.bool.isGameBasedCheckin;
        public static final int isTesting = R.bool.isTesting;
    }

    public static final class DrawableIds {
        public static final int launcher = R.drawable.launcher;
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
        public static final int cardView = R.id.cardView;
        public static final int dateTimeLabelDays = R.id.dateTimeLabelDays;
        public static final int fb_login_button = R.id.fb_login_button;
        public static final int imageButton = R.id.imageButton;
        public static final int status_icon = R.id.status_icon;
        public static final int status_progress = R.id.status_progress;
        public static final int status_text = R.id.status_text;
    }

    public static final class LayoutIds {
        public static final int activity_facebook = R.layout.activity_facebook;
        public static final int activity_galberia_animation = R.layout.activity_galberia_animation;
        public static final int activity_redeem_postanimation = R.layout.activity_redeem_postanimation;
        public static final int custom_notification = R.layout.custom_notification;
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
