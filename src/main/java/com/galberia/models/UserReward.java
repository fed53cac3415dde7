package com.galberia.models;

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
}
