package com.galberia.models;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.galberia.application.VolleyQueue;
import com.galberia.request.PurchaseGiftCardRequest;

/**
 * The answer to buying a virtual gift card.
 */
public class PurchaseGiftCardDetails {

    /**
     * Buys a card of the design for the amount, paid with the payment gateway's token of the
     * member's credit card. The request hash is the current time.
     */
    public static void purchaseGiftCard(Context context, String transactionToken, String designId, String amount, String type,
                                        String cardholderName, String expDate,
                                        Response.Listener<PurchaseGiftCardDetails> listener, Response.ErrorListener errorListener) {
        VolleyQueue.getQueue().add(new PurchaseGiftCardRequest<PurchaseGiftCardDetails>(context, PurchaseGiftCardDetails.class,
                transactionToken, designId, amount, type, cardholderName, expDate, listener, errorListener,
                Request.Priority.HIGH, String.valueOf(System.currentTimeMillis())));
    }
}
