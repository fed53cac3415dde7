package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.AddExistingCardRequest;

/**
 * The answer to adding a physical gift card to the member's cards.
 */
public class AddExistingCardDetails {

    /**
     * Adds the card with this number and PIN, in the given design, to the signed-in member's cards.
     * The request hash is the current time.
     */
    public static void addExistingCard(Context context, String cardNumber, String epin, String designId,
                                       Response.Listener<AddExistingCardDetails> listener, Response.ErrorListener errorListener) {
        VolleyQueue.getQueue().add(new AddExistingCardRequest<AddExistingCardDetails>(context, AddExistingCardDetails.class,
                cardNumber, epin, designId, listener, errorListener, Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
    }
}
