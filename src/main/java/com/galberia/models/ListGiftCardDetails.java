package com.galberia.models;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.GiftCardListRequest;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A gift card of the user: its number, the balance last fetched from the server and when, its
 * design, and the users it is shared with (the owner among them).
 */
public class ListGiftCardDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("card_number")
    private String cardNumber;

    /** The balance in dollars, as the server last reported it. */
    @SerializedName("last_fetched_amount")
    private float lastFetchedAmount;

    /** When the balance was fetched: a server timestamp. */
    @SerializedName("last_fetched_at")
    private String lastFetchedAt;

    /** The URL of the card's design. */
    @SerializedName("card_background_image")
    private String cardBackgroundImage;

    @SerializedName("users")
    private ArrayList<Users> users;

    /**
     * A user of the card. The state says how: "owner", "invited_to_share", or "pending_transfer"
     * while a transfer to the user waits.
     */
    public static class Users implements Serializable {

        private static final long serialVersionUID = 1L;

        @SerializedName("user_card_id")
        private int userCardId;

        @SerializedName("email")
        private String emailId;

        @SerializedName("first_name")
        private String firstName;

        @SerializedName("last_name")
        private String lastName;

        @SerializedName("fb_uid")
        private String fbUserId;

        @SerializedName("avatar_remote_url")
        private String profileImageUrl;

        @SerializedName("user_state")
        private String userState;

        public int getUserCardId() {
            return userCardId;
        }

        public String getEmailId() {
            return emailId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getFbUserId() {
            return fbUserId;
        }

        public String getProfileImageUrl() {
            return profileImageUrl;
        }

        public String getUserState() {
            return userState;
        }
    }

    /**
     * Loads the signed-in user's gift cards from the server. The request hash is the current time.
     */
    public static GiftCardListRequest<ArrayList<ListGiftCardDetails>> getListGiftCards(Response.Listener<ArrayList<ListGiftCardDetails>> listener,
                                                                                        Response.ErrorListener errorListener) {
        GiftCardListRequest<ArrayList<ListGiftCardDetails>> request = new GiftCardListRequest<ArrayList<ListGiftCardDetails>>(
                new TypeToken<ArrayList<ListGiftCardDetails>>() {
                }.getType(), listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
        VolleyQueue.getQueue().add(request);
        return request;
    }

    public String getUuid() {
        return uuid;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public float getLastFetchedAmount() {
        return lastFetchedAmount;
    }

    public void setLastFetchedAmount(float lastFetchedAmount) {
        this.lastFetchedAmount = lastFetchedAmount;
    }

    public String getLastFetchedAt() {
        return lastFetchedAt;
    }

    public void setLastFetchedAt(String lastFetchedAt) {
        this.lastFetchedAt = lastFetchedAt;
    }

    public String getCardBackgroundImage() {
        return cardBackgroundImage;
    }

    public ArrayList<Users> getUsers() {
        return users;
    }
}
