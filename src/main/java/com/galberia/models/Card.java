package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.CardRequest;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * The loyalty program's configuration as the server sends it: the business, its locations, its
 * redeemable rewards and menu, and the keys of the services the app uses.
 */
public class Card implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * How a check-in is validated: by scanning the receipt's barcode or by a photo of it.
     */
    public enum ValidationType {
        BAR_CODE, IMAGE
    }

    @SerializedName("id")
    private String cardId;

    @SerializedName("business_locations")
    private ArrayList<BusinessLocation> businessLocation;

    @SerializedName("redeemables")
    private ArrayList<RedeemableItem> redeemables;

    @SerializedName("menu")
    private Map<String, Map<String, String>> menuDetails;

    @SerializedName("aws_access_key_id")
    private String awsAccessKeyId;

    @SerializedName("aws_secret_access_key")
    private String awsSecretAccessKey;

    @SerializedName("aws_bucket_name")
    private String awsBucketName;

    @SerializedName("payment_credential")
    private PaymentCredential paymentCredential;

    @SerializedName("marketing_title")
    private String marketingTitle;

    @SerializedName("marketing_link")
    private String marketingLink;

    /** The business's id, the major of its beacons; none is -1 or absent. */
    @SerializedName("business_id")
    private Integer businessId;

    /** The proximity UUID of the business's beacons. */
    @SerializedName("beacon_uuid")
    private String beaconUuid;

    public Integer getBusinessId() {
        return businessId;
    }

    public String getBeaconUuid() {
        return beaconUuid;
    }

    @SerializedName("marketing_info")
    private String marketingInfo;

    @SerializedName("marketing_image_url")
    private String marketingImageURL;

    /** The text offered to a member who shares a visit. */
    @SerializedName("marketing_message")
    private String marketingMessage;

    /** Whether a member may post a visit's feedback on Facebook. */
    @SerializedName("facebook_sharing")
    private boolean facebookSharing;

    @SerializedName("fb_page")
    private String fbPage;

    @SerializedName("twitter_handle")
    private String twitterHandle;

    /** What invited friends get, with {{referral_code}}, {{first_name}} and {{last_name}} in it. */
    @SerializedName("share_invite_code_description")
    private String shareInviteCodeDescription;

    @SerializedName("share_promo_code_title")
    private String sharePromoCodeTitle;

    /** The question above the friends a member may credit for a visit. */
    @SerializedName("refer_friend_message")
    private String referFriendMessage;

    @SerializedName("fb_permissions")
    private String[] fbPermission;

    /** The check-ins that fill one punch card. */
    @SerializedName("required_punches")
    private int requiredPunches;

    /** Whether the rewards badge counts only the unread rewards. */
    @SerializedName("decrease_badge_count")
    private boolean decreaseBadgeCount;

    private boolean showForceUpdate;
    private long cardLastUpdatedOn;

    /**
     * The payment gateway of the gift-card purchases.
     */
    public static class PaymentCredential implements Serializable {
        private static final long serialVersionUID = 1L;

        @SerializedName("api_end_point")
        private String apiEndPoint;

        @SerializedName("api_key")
        private String apiKey;

        public String getApiEndPoint() {
            return apiEndPoint;
        }

        public String getApiKey() {
            return apiKey;
        }
    }

    /**
     * Loads the program's card for this app from the server. The request hash is the current time.
     */
    public static CardRequest<ArrayList<Card>> getCardBasedOnKey(Context context, Response.Listener<ArrayList<Card>> listener,
                                                                 Response.ErrorListener errorListener) {
        CardRequest<ArrayList<Card>> request = new CardRequest<ArrayList<Card>>(context, new TypeToken<ArrayList<Card>>() {
        }.getType(), listener, errorListener, String.valueOf(System.currentTimeMillis()), Request.Priority.IMMEDIATE, true);
        VolleyQueue.getQueue().add(request);
        return request;
    }

    public ArrayList<BusinessLocation> getBusinessLocation() {
        return businessLocation;
    }

    public void setBusinessLocation(ArrayList<BusinessLocation> businessLocation) {
        this.businessLocation = businessLocation;
    }

    public ArrayList<RedeemableItem> getRedeemables() {
        return redeemables;
    }

    public Map<String, Map<String, String>> getMenuDetails() {
        return menuDetails;
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public String getAwsSecretAccessKey() {
        return awsSecretAccessKey;
    }

    public String getAwsBucketName() {
        return awsBucketName;
    }

    public PaymentCredential getPaymentCredential() {
        return paymentCredential;
    }

    public boolean showForceUpdate() {
        return showForceUpdate;
    }

    public void setShowForceUpdate(boolean showForceUpdate) {
        this.showForceUpdate = showForceUpdate;
    }

    public void setCardLastUpdatedOn(long cardLastUpdatedOn) {
        this.cardLastUpdatedOn = cardLastUpdatedOn;
    }

    /**
     * The Facebook read permissions the program asks for; none means the SDK's defaults.
     */
    public String[] getFbPermission() {
        return fbPermission;
    }

    /**
     * The program's page shared on Facebook: title, link, text and picture.
     */
    public String getMarketingTitle() {
        return marketingTitle;
    }

    public String getMarketingLink() {
        return marketingLink;
    }

    public String getMarketingInfo() {
        return marketingInfo;
    }

    public String getMarketingImageURL() {
        return marketingImageURL;
    }

    public String getMarketingMessage() {
        return marketingMessage;
    }

    public boolean isFacebookSharing() {
        return facebookSharing;
    }

    /**
     * The program's Facebook page and Twitter account, which a member is asked to like on a first
     * visit.
     */
    public String getFbPage() {
        return fbPage;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public String getShareInviteCodeDescription() {
        return shareInviteCodeDescription;
    }

    public String getSharePromoCodeTitle() {
        return sharePromoCodeTitle;
    }

    public String getReferFriendMessage() {
        return referFriendMessage;
    }

    public int getRequiredPunches() {
        return requiredPunches;
    }

    /**
     * The punch cards the check-ins fill, the last one maybe in part: 12 check-ins on cards of 5
     * punches fill 3. Cards of 5 punches when the program sets none.
     */
    public int getNumberOfCardsToShow(ArrayList<CheckinDetails> checkins) {
        int punches = requiredPunches == 0 ? 5 : requiredPunches;
        return checkins == null ? 0 : (checkins.size() + punches - 1) / punches;
    }

    public boolean decreaseBadgeCount() {
        return decreaseBadgeCount;
    }

    /**
     * When the card was last saved from the server, in milliseconds.
     */
    public long getCardLastUpdatedOn() {
        return cardLastUpdatedOn;
    }

    // for the main screens
    @SerializedName("disclaimer")
    private String declaimer;

    @SerializedName("business_description")
    private String businessDescription;

    @SerializedName("redemption_mark")
    private int redemptionMark;

    @SerializedName("banked_reward_value")
    private String bankedRewardValue;

    @SerializedName("misc1")
    private String misc1;

    @SerializedName("misc2")
    private String misc2;

    @SerializedName("misc4")
    private String misc4;

    @SerializedName("facebook_signup")
    private String facebookSignup;

    @SerializedName("fb_gift_count")
    private int fbGiftCount;

    @SerializedName("menu_url")
    private String menuUrl;

    @SerializedName("catering_url")
    private String cateringUrl;

    @SerializedName("nutrition_url")
    private String nutritionUrl;

    @SerializedName("support_email_address")
    private String supportEmailAddress;

    @SerializedName("app_disclaimer")
    private String appDisclaimer;

    @SerializedName("terms_and_conditions_url")
    private String termsAndConditionsUrl;

    @SerializedName("enable_gift_cards")
    private boolean enableGiftCards;

    @SerializedName("enable_promotional_coupons")
    private boolean enablePromotionalCoupons;

    @SerializedName("require_passcode_for_gift_card")
    private boolean requirePasscodeForGiftCard;

    @SerializedName("olo_base_url")
    private String oloBaseUrl;

    @SerializedName("olo_provider_key")
    private String oloProviderKey;

    @SerializedName("olo_api_key_android")
    private String oloApiKeyAndroid;

    /**
     * The main screens' texts and settings: disclaimer, business description, the points of one
     * reward (redemption mark) and what it is worth, free settings (misc1 holds JSON: the tutorial's
     * subtitles and ordering options; misc2 the restaurant's feedback address), the Facebook sign-up
     * text and the points of a share, the drawer's web pages, the support address, which drawer
     * entries the program offers, and the online-ordering (Olo) service.
     */
    public String getDeclaimer() {
        return declaimer;
    }

    public String getBusinessDescription() {
        return businessDescription;
    }

    public int getRedemptionMark() {
        return redemptionMark;
    }

    public String getBankedRewardValue() {
        return bankedRewardValue;
    }

    public String getMisc1() {
        return misc1;
    }

    public String getMisc2() {
        return misc2;
    }

    public String getMisc4() {
        return misc4;
    }

    public String getFacebook_signup() {
        return facebookSignup;
    }

    public int getFbGiftCount() {
        return fbGiftCount;
    }

    public String getMenuUrl() {
        return menuUrl;
    }

    public String getCateringUrl() {
        return cateringUrl;
    }

    public String getNutritionUrl() {
        return nutritionUrl;
    }

    public String getSupportEmailAddress() {
        return supportEmailAddress;
    }

    /** The info screen's texts: the app's disclaimer and the terms page. */
    public String getAppDisclaimer() {
        return appDisclaimer;
    }

    public String getTermsAndConditionsUrl() {
        return termsAndConditionsUrl;
    }

    public boolean isEnableGiftCards() {
        return enableGiftCards;
    }

    public boolean isEnablePromotionalCoupons() {
        return enablePromotionalCoupons;
    }

    public String getOloBaseUrl() {
        return oloBaseUrl;
    }

    public String getOloProviderKey() {
        return oloProviderKey;
    }

    public String getOloApiKeyAndroid() {
        return oloApiKeyAndroid;
    }

    /**
     * Whether the gift-card screens ask for the member's passcode.
     */
    public boolean isRequirePasscodeForGiftCard() {
        return requirePasscodeForGiftCard;
    }

    // for redeem

    /** The time, in milliseconds, a member waits between two check-ins unless multiple are allowed. */
    @SerializedName("visit_period")
    private long visitPeriod;

    /** The name of the program's base reward, shown when a redemption names none. */
    @SerializedName("base_redeemable_name")
    private String baseRedeemableName;

    public long getVisitPeriod() {
        return visitPeriod;
    }

    public String getBaseRedeemableName() {
        return baseRedeemableName;
    }

    // for the store locator

    /** Stores within this many miles of a searched place count as found; 0 turns the filter off. */
    @SerializedName("max_store_distance_radius")
    private int maxStoreDistanceRadius;

    /** The key the address search sends to the geocoding service. */
    @SerializedName("android_geocode_api_key")
    private String androidGeocodeApiKey;

    /** The ride service's client id; the stores tagged "uber" offer a ride there with it. */
    @SerializedName("uber_client_id")
    private String uberClientId;

    public int getMaxStoreDistanceRadius() {
        return maxStoreDistanceRadius;
    }

    public String getAndroidGeocodeApiKey() {
        return androidGeocodeApiKey;
    }

    public String getUberClientId() {
        return uberClientId;
    }

    // for gift

    /** The gift-card designs a member picks from: virtual ones to buy or give, physical ones to add. */
    @SerializedName("card_designs")
    private ArrayList<CardDesigns> arrCardDesigns;

    /** The least amount, in dollars, a gift-card purchase, gift or reload may be. */
    @SerializedName("gift_card_minimum_transaction_amount")
    private Double giftCardMinimumTransactionAmount;

    public ArrayList<CardDesigns> getArrCardDesigns() {
        return arrCardDesigns;
    }

    public Double getGiftCardMinimumTransactionAmount() {
        return giftCardMinimumTransactionAmount;
    }
}
