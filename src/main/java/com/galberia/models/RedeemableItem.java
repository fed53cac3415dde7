package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reward of the program that points can be redeemed for.
 */
public class RedeemableItem implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("image")
    private String image;

    public String getImage() {
        return image;
    }

    // for home
    public String getId() {
        return id;
    }
    // for redeem

    /** The points the reward costs, as the server writes them ("100" or "100.0"). */
    @SerializedName("points")
    private String maxPoints;

    /** Whether points can be redeemed for it; none means not. */
    @SerializedName("applicable_as_loyalty_redemption")
    private Boolean applicableAsLoyaltyRedemption;

    public String getName() {
        return name;
    }

    public String getMaxPoints() {
        return maxPoints;
    }

    public Boolean getApplicableAsLoyaltyRedemption() {
        return applicableAsLoyaltyRedemption;
    }
}
