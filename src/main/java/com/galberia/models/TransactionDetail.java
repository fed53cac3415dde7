package com.galberia.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A transaction the POS recorded for the member: the check-ins and the redemptions it made.
 */
public class TransactionDetail {

    @SerializedName("checkins")
    private ArrayList<CheckinDetails> checkins = new ArrayList<>();

    @SerializedName("redemptions")
    private ArrayList<Redemption> redemptions = new ArrayList<>();

    public ArrayList<CheckinDetails> getCheckins() {
        return checkins;
    }

    public ArrayList<Redemption> getRedemptions() {
        return redemptions;
    }

    /** A redemption of the transaction: a redeemable of the card, or none for a dollar amount. */
    public static class Redemption {

        @SerializedName("redeemable_id")
        private String redeemableId;

        @SerializedName("points_requested")
        private String pointsRequested;

        public String getRedeemableId() {
            return redeemableId;
        }

        public String getPointsRequested() {
            return pointsRequested;
        }
    }
}
