package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A gift-card design of the program: its picture, and its kind, "virtual_gift_card" for the cards
 * members buy or give in the app, "physical_..." for the plastic cards they add by number.
 */
public class CardDesigns implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("design_id")
    private String designId;

    @SerializedName("background_image")
    private String backgroundImage;

    @SerializedName("card_type")
    private String cardType;

    public String getDesignId() {
        return designId;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getCardType() {
        return cardType;
    }
}
