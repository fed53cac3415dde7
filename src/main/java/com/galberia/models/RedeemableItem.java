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

    @SerializedName("points")
    private String maxPoints;

    public String getImage() {
        return image;
    }

    // for home
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The points the reward costs.
     */
    public String getMaxPoints() {
        return maxPoints;
    }
}
