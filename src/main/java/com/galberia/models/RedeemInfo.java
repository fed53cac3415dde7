package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The result of a redemption: the code the staff enter, when it expires, and the message and
 * reward name the server gives for it.
 */
public class RedeemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    /** The code shown to the staff. */
    @SerializedName("tracking_code")
    private String trackingCode;

    /** When the code stops being accepted, a server timestamp. */
    @SerializedName("expiring_on")
    private String expiringOn;

    /** The server's text for the redemption screen; none means the app's own text. */
    @SerializedName("redemption_message")
    private String redemptionMsg;

    @SerializedName("redeemed_reward_name")
    private String redeemedRewardName;

    /** Whether the server made the redemption. */
    @SerializedName("creation_status")
    private boolean creationStatus;

    public String getId() {
        return id;
    }

    public String getTrackingCode() {
        return trackingCode;
    }

    public String getExpiringOn() {
        return expiringOn;
    }

    public String getRedemptionMsg() {
        return redemptionMsg;
    }

    public String getRedeemedRewardName() {
        return redeemedRewardName;
    }

    public boolean getCreationStatus() {
        return creationStatus;
    }

    // for account history

    @SerializedName("created_at")
    private String createdAt;

    /** The points the redemption spent. */
    @SerializedName("points")
    private int points;

    public String getCreatedAt() {
        return createdAt;
    }

    public int getPoints() {
        return points;
    }
}
