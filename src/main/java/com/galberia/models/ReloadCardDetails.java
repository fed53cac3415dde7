package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.ReloadGiftCardRequest;

/**
 * The answer to reloading a gift card.
 */
public class ReloadCardDetails {

    /**
     * Adds the amount to the card with this uuid, paid with the payment gateway's token of the
     * member's credit card. The request hash is the current time.
     */
    public static void reloadCard(Context context, String uuid, String transactionToken, String amount, String type,
                                  String cardholderName, String expDate,
                                  Response.Listener<ReloadCardDetails> listener, Response.ErrorListener errorListener) {
        VolleyQueue.getQueue().add(new ReloadGiftCardRequest<ReloadCardDetails>(context, ReloadCardDetails.class, uuid,
                transactionToken, amount, type, cardholderName, expDate, listener, errorListener,
                Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
    }
}
