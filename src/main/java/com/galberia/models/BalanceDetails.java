package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.BalanceDetailsRequest;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The signed-in user's points balance.
 */
public class BalanceDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The points the user holds: what the check-ins earned less what was redeemed. */
    @SerializedName("banked_rewards")
    private double bankedRewards;

    /**
     * Loads the user's balance from the server; the request stores it on GalberiaApplication before
     * the listener runs. The request hash is the current time.
     */
    public static BalanceDetailsRequest<BalanceDetails> getBalance(Context context, Response.Listener<BalanceDetails> listener,
                                                                   Response.ErrorListener errorListener) {
        BalanceDetailsRequest<BalanceDetails> request = new BalanceDetailsRequest<BalanceDetails>(context, BalanceDetails.class,
                listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis()));
        VolleyQueue.getQueue().add(request);
        return request;
    }

    public double getBankedRewards() {
        return bankedRewards;
    }

    // for redeem

    /** The user's credit, the balance the rewards are paid from. */
    @SerializedName("total_credits")
    private double totalCredits;

    public double getTotalCredits() {
        return totalCredits;
    }
}
