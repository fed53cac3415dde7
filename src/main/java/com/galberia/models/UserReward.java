package com.galberia.models;

import com.galberia.adapters.RecordMarker;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A reward or offer the user holds: a loyalty reward the points pay for, or an offer the user was
 * given, unread while it has no read time.
 */
public class UserReward implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("campaign_type")
    private String campaignType;

    /** When the offer ends, a server timestamp; none for a reward that does not end. */
    @SerializedName("end_date_tz")
    private String endDateTZ;

    @SerializedName("read_at")
    private String readAt;

    public String getCampaignType() {
        return campaignType;
    }

    public String getEndDateTZ() {
        return endDateTZ;
    }

    public String getReadAt() {
        return readAt;
    }

    public void setReadAt(String readAt) {
        this.readAt = readAt;
    }

    // for offer details

    @SerializedName("id")
    private long id;

    /** When the offer starts, a server timestamp; none for one that has started. */
    @SerializedName("start_date_tz")
    private String startDateTZ;

    public long getId() {
        return id;
    }

    public String getStartDateTZ() {
        return startDateTZ;
    }

    // for redeem

    /** The card's redeemable a loyalty reward is of; none for an offer. */
    @SerializedName("redeemable_id")
    private long redeemableId;

    /** The points an offer takes off, as the server writes them; none when it takes none. */
    @SerializedName("discount_amount")
    private String discountAmount;

    public long getRedeemableId() {
        return redeemableId;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    // for redeem

    /**
     * How soon an offer ends, as the rewards list labels it.
     */
    public enum Expiry implements RecordMarker {
        TODAY, TOMORROW, THIS_WEEK, OLDER_THAN_WEEK, EMPTY
    }

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private String image;

    /** The expiry text the rewards list shows, set from the end date when the list is built. */
    private String expiryDate;

    /** How soon the offer ends, set with expiryDate. */
    private Expiry offerExpiry;

    /** The image the redeemable card shows. */
    private String thumbnail;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public Expiry getOfferExpiry() {
        return offerExpiry;
    }

    public void setOfferExpiry(Expiry offerExpiry) {
        this.offerExpiry = offerExpiry;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
