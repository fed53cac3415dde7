/*
 * Builds full endpoint URLs by joining a base URL from ApiConfig with a path constant; the single
 * instance holds no state. Most getters use getBaseUrl, while sign-up, sign-in and forgot-password
 * use getShapeBaseUrl. getEndpointForId places an id between the check-ins path and the referral
 * friends path. getPaymentApiEndPoint is the only one that does not use ApiConfig; it reads the
 * current card's payment credential instead.
 */
package com.galberia.background;

import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;

public class EndpointUrls
{
    /**
     * Created on first use; since it has no fields, every call returns URLs computed fresh from
     * ApiConfig.
     */
    private static EndpointUrls instance;

    public static EndpointUrls getInstance()
    {
        if( instance == null )
        {
            instance = new EndpointUrls();
        }
        return instance;
    }
  
    /**
     * The base URL is fetched on every call, so a change to ApiConfig's base takes effect on the
     * next call without rebuilding anything.
     */
    public String getCardMetadataUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.cardMetadataPath;
    }
  
    public String getUserUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.userPath;
    }
  
    public String getUserConnectFacebookUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.userConnectFacebookPath;
    }
    
    public String getUserSignInUpdateUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.userSignInUpdatePath;
    }
    
    public String getGamingAchievementsUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.gamingAchievementsPath;
    }
    
    /**
     * Uses the second base URL; only the sign-up, sign-in and forgot-password getters depend on
     * getShapeBaseUrl.
     */
    public String getUserSignUpUrl()
    {
        return ApiConfig.getShapeBaseUrl() + ApiConfig.userSignUpPath;
    }
    public String getUserSignInUrl()
    {
        return ApiConfig.getShapeBaseUrl() + ApiConfig.userSignInPath;
    }
    public String getForgotPasswordUrl()
    {
        return ApiConfig.getShapeBaseUrl() + ApiConfig.forgotPasswordPath;
    }
    
    /**
     * The same check-ins path is also the prefix that getEndpointForId builds on.
     */
    public String getCheckinsUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.checkinsPath;
    }
  
    public String getFeedbackUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.feedbackPath;
    }
  
    public String getBalanceUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.balancePath;
    }
    
    public String getUserNotificationsUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.userNotificationsPath;
    }
    
    public String getNotificationsAndRewardsUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.notificationsAndRewardsPath;
    }
    
    public String getRedemptionsCreateUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.redemptionsCreatePath;
    }
    /**
     * Example: id "17" gives base + checkinsPath + "/17" + referralFriendsPath. The id is
     * concatenated as given, without encoding.
     */
    public String getEndpointForId( String id )
    {
        return ApiConfig.getBaseUrl() + ApiConfig.checkinsPath + "/" + id + ApiConfig.referralFriendsPath;
    }
    public String getVersionUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.getVersionPath;
    }
    public String getSurveysDetailsUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.surveysDetailsPath;
    }
    public String getRewardsUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.rewardsPath;
    }
    public String getNewsUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.newsPath;
    }
    public String getListGiftCardsOfUserUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.listGiftCardsOfUserPath;
    }
    public String getPurchaseGiftCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.purchaseGiftCardPath;
    }
    public String getAddExistingCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.addExistingCardPath;
    }
    public String getReloadCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.reloadCardPath;
    }
    public String getShareCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.shareCardPath;
    }
    public String getTransferCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.transferCardPath;
    }
    public String getRevokeCardSharingUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.revokeCardSharingPath;
    }
    
    public String getCardHistoryUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.cardHistoryPath;
    }
    public String getBalanceGiftCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.balanceGiftCardPath;
    }
    public String getGiftGiftCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.giftGiftCardPath;
    }
    public String getDeleteGiftCardUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.deleteGiftCardPath;
    }
    /**
     * Needs a current card with a payment credential; the value comes from that credential, not
     * from ApiConfig.
     */
    public String getPaymentApiEndPoint()
    {
        return GalberiaApplication.getInstance().getCurrentCard().getPaymentCredential().getApiEndPoint();
    }
    public String getCouponCodeUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.couponCodePath;
    }
    public String getPasscodeGenerateUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.passcodeGeneratePath;
    }
    public String getPasscodeForgotUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.passcodeForgotPath;
    }
    /**
     * Like the other getters, it is plain concatenation, so the path constant must supply any
     * leading slash the base lacks.
     */
    public String getFetchAccountBalanceUrl()
    {
        return ApiConfig.getBaseUrl() + ApiConfig.fetchAccountBalancePath;
    }

}
