/*
 * Posts a gift card purchase as six form fields and decodes the JSON reply with Gson into the
 * caller's responseType. The constructor stores the fields and the caller's priority, builds the
 * URL with client and hash parameters, and takes retry settings from the application's resources.
 * When Volley sends the request, getHeaders signs the versioned purchase path, with the same query
 * parameters, together with the body from getParams. The parsed result then goes to the listener,
 * or to the error path when it is null.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Add Gift card
 */

public class PurchaseGiftCardRequest<T> extends Request<T> {
    private final Gson gson;
    private final String authorizationKey = "Authorization";

    private final String transactionTokenKey = "transaction_token";
    private final String designIdKey = "design_id";
    private final String amountKey = "amount";
    private final String typeKey = "type";
    /**
     * These values are sent in the body; getParams pairs each one with a key constant.
     */
    private String cardholderName, expDate, type, amount, transactionToken, designId;
    private final String cardholderNameKey = "cardholder_name";
    private final String expDateKey = "exp_date";
    private Type responseType;
    private Response.Listener<T> listener;
    private String hash;


    /**
     * The constructor always overwrites this with its priority argument.
     */
    private Priority priority = Priority.HIGH;


    public PurchaseGiftCardRequest(Context context, Type responseType, String transactionToken, String designId, String amount,
                                   String type,
                                   String cardholderName, String expDate,
                                   Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority, String hash) {
        // The endpoint URL is fixed here. The signature later uses the versioned path string
        // instead, with the same two query parameters.
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getPurchaseGiftCardUrl(), hash), errorListener);
        this.priority = priority;
        this.responseType = responseType;
        this.listener = listener;
        gson = new Gson();
        this.transactionToken = transactionToken;
        this.designId = designId;
        this.amount = amount;
        this.type = type;
        this.cardholderName = cardholderName;
        this.expDate = expDate;
        this.hash = hash;

        // The multiplier of 1.0 doubles the timeout on each retry, for example 5000 ms, then 10000
        // ms, then 20000 ms.
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    /***
     * Append client and hash params to the url
     */
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> reqParams = new ArrayList<>();
        reqParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        reqParams.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, reqParams);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = AppUtils.addDefaultHeaders(null);
        String digstStr = null;
        try {
            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            // The body is read through getBody, which encodes getParams. A null field value makes
            // that encoding throw, which leaves x-pch-digest null and x-pch-hash unset.
            digstStr = AppUtils.signHmacSha256Hex(buildSignedUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Purchase_Gift_Card), hash), new String(getBody(), "UTF-8"));
            params.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        params.put("x-pch-digest", digstStr);
        return params;
    }

    @Override
    public Priority getPriority() {
        // Volley's queue takes higher priorities first and keeps arrival order within the same
        // priority.
        return priority;
    }

    @Override
    protected Map<String, String> getParams() {
        // A new map is built on each call, so the signing and the body Volley sends encode the
        // same six pairs in the same HashMap order.
        Map<String, String> params = new HashMap<String, String>();
        params.put(transactionTokenKey, transactionToken);
        params.put(designIdKey, designId);
        params.put(amountKey, amount);
        params.put(typeKey, type);
        params.put(cardholderNameKey, cardholderName);
        params.put(expDateKey, expDate);
        return params;

    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // responseType decides what Gson builds, and the listener receives it as T unchecked.
            // An empty body yields null, which deliverResponse passes on as a ParseError.
            return Response.success(gson.fromJson(json, responseType),
                    HttpHeaderParser.parseCacheHeaders(response));


        } catch (Exception e) {
            // Malformed JSON or an unknown charset becomes a ParseError for the error listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {

        // A null result is passed to the error listener as a ParseError.
        if (response != null)
            listener.onResponse(response);
        else
            deliverError(new ParseError());
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        // This only delegates to Request; deliverResponse also uses it for a null result.
        super.deliverError(volleyError);
    }
}
