package com.galberia.models;

import android.content.Context;

import com.android.volley.Response;
import com.galberia.request.PaymentJsonRequest;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment gateway's single-use token for a credit card: the purchase, gift and reload requests
 * send it instead of the card's number.
 */
public class HeartlandToken {

    @SerializedName("token_value")
    private String tokenValue;

    /**
     * The request that asks the payment gateway for a token of the card; the caller queues it.
     */
    public static PaymentJsonRequest getHeartlandToken(Context context, String cardNumber, String expMonth, String expYear,
                                                       String cvv, Response.Listener<JSONObject> listener,
                                                       Response.ErrorListener errorListener) throws JSONException {
        JSONObject card = new JSONObject();
        card.put("number", cardNumber);
        card.put("exp_month", expMonth);
        card.put("exp_year", expYear);
        card.put("cvc", cvv);
        JSONObject request = new JSONObject();
        request.put("object", "token");
        request.put("token_type", "supt");
        request.put("card", card);
        return new PaymentJsonRequest(request, HeartlandToken.class, listener, errorListener);
    }

    public String getTokenValue() {
        return tokenValue;
    }
}
