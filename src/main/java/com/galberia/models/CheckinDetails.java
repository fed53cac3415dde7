package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.CheckinsRequest;
import com.galberia.request.FeedbackRequest;
import com.galberia.request.FeedbackCreateRequest;
import com.galberia.request.PathRequest;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One check-in of the user and what it earned.
 */
public class CheckinDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName("checkin_id")
    private String checkinId;

    @SerializedName("user_id")
    private String userId;

    /** Whether the member may rate the visit, and on how many faces (up to 5) or stars (6 to 10). */
    @SerializedName("rating_allowed")
    private boolean ratingAllowed;

    @SerializedName("max_rating")
    private int maxRating;

    /** The points of this check-in that are not yet redeemed. */
    @SerializedName("points_available")
    private int pointsAvailable;

    @SerializedName("location_id")
    private String locationId;

    @SerializedName("points_earned")
    private int pointsEarned;

    /** Whether the server recorded the check-in. */
    @SerializedName("creation_status")
    private boolean creationStatus;

    /** The member's first check-in at this business. */
    @SerializedName("first_checkin_at_business")
    private Boolean firstGalberia;

    /** Points that wait for the receipt to be confirmed, with the server's note about them. */
    @SerializedName("checkin_amount_pending")
    private boolean checkinAmountPending;

    @SerializedName("pending_checkin_message")
    private String pendingCheckinMessage;

    /** The store's survey about the visit; none leads to feedback instead. */
    @SerializedName("survey_url")
    private String surveyUrl;

    /** The message of the check-in's push. */
    @SerializedName("payload_message")
    private String payloadMessage;

    /**
     * Loads the user's check-ins, grouped by punch card. The request hash is the current time.
     */
    public static void getCheckins(Context context, Response.Listener<ArrayList<CheckinDetails>> listener,
                                   Response.ErrorListener errorListener) {
        VolleyQueue.getQueue().add(new CheckinsRequest<ArrayList<CheckinDetails>>(listener, errorListener,
                String.valueOf(System.currentTimeMillis())));
    }

    /**
     * The member's friends who may be credited for referring the member, as the JSON the server
     * sends for the check-in.
     */
    public static void getRefferalFriends(Context context, String checkinId, Response.Listener<String> listener,
                                          Response.ErrorListener errorListener) {
        VolleyQueue.getQueue().add(new PathRequest(context, true, checkinId, null, listener, errorListener,
                Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Attaches an uploaded photo or video to the check-in's feedback (PUT).
     */
    public static void updateFeedbackRequestAmazon(Context context, String checkinId, String photoUrl, String videoUrl,
                                                   Response.Listener<Feedback> listener, Response.ErrorListener errorListener) {
        VolleyQueue.getQueue().add(new FeedbackRequest<Feedback>(context, checkinId, photoUrl, videoUrl, Feedback.class,
                listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
    }

    /**
     * Creates the check-in's feedback with its message and media (POST).
     */
    public static void updateCheckins(Context context, String checkinId, String message, String republishable, String fbId,
                                      Response.Listener<Feedback> listener, Response.ErrorListener errorListener,
                                      String photoUrl, String videoUrl) {
        VolleyQueue.getQueue().add(new FeedbackCreateRequest<Feedback>(context, checkinId, message, republishable, fbId,
                Feedback.class, listener, errorListener, Request.Priority.HIGH, photoUrl, videoUrl,
                String.valueOf(System.currentTimeMillis())));
    }

    public String getUserId() {
        return userId;
    }

    public boolean isRatingAllowed() {
        return ratingAllowed;
    }

    public int getMaxRating() {
        return maxRating;
    }

    public int getPointsAvailable() {
        return pointsAvailable;
    }

    public String getPayloadMessage() {
        return payloadMessage;
    }

    public String getCheckinId() {
        return checkinId;
    }

    public String getLocationId() {
        return locationId;
    }

    public int getPointsEarned() {
        return pointsEarned;
    }

    public boolean getCreationStatus() {
        return creationStatus;
    }

    public Boolean isFirstGalberia() {
        return firstGalberia;
    }

    public boolean isCheckinAmountPending() {
        return checkinAmountPending;
    }

    public String getPendingCheckinMessage() {
        return pendingCheckinMessage;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    // for account history

    @SerializedName("created_at")
    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }

    // for the check-in push

    public void setCheckinId(String checkinId) {
        this.checkinId = checkinId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPointsEarned(int pointsEarned) {
        this.pointsEarned = pointsEarned;
    }

    public void setFirstGalberiaAtBusiness(Boolean firstGalberia) {
        this.firstGalberia = firstGalberia;
    }

    public void setPayloadMessage(String payloadMessage) {
        this.payloadMessage = payloadMessage;
    }
}
