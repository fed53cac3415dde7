package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.CardHistoryRequest;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A change of a gift card: what happened (the event, its type such as "purchased" or
 * "transferred", and who), the amount it moved, the balance after it, and when.
 */
public class CardHistoryDetails {

    @SerializedName("amount")
    private String amount;

    @SerializedName("balance")
    private String balance;

    @SerializedName("created_at")
    private String date;

    @SerializedName("description")
    private String description;

    @SerializedName("event")
    private String event;

    @SerializedName("event_type")
    private String eventType;

    /**
     * Loads the changes of the card with this uuid. The request hash is the current time.
     */
    public static void getCardHistory(Context context, String uuid, Response.Listener<ArrayList<CardHistoryDetails>> listener,
                                      Response.ErrorListener errorListener) {
        VolleyQueue.getQueue().add(new CardHistoryRequest<ArrayList<CardHistoryDetails>>(context, uuid,
                new TypeToken<ArrayList<CardHistoryDetails>>() {
                }.getType(), listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
    }

    public String getAmount() {
        return amount;
    }

    public String getBalance() {
        return balance;
    }

    public String getDate() {
        return date;
    }

    public String getDescription() {
        return description;
    }

    public String getEvent() {
        return event;
    }

    public String getEventType() {
        return eventType;
    }
}
