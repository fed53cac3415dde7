/*
 * Posts a reload for one gift card, identified by putting giftCardId in place of the :gift_card_id
 * placeholder in both the request URL and the signed path. Five form fields make up the body.
 * getHeaders signs that body with the path and the client and hash parameters.
 * parseNetworkResponse turns the JSON reply into the caller's responseType with Gson. A null
 * result is dropped rather than reported.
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
 * Reload a gift card
 */

public class ReloadGiftCardRequest<T> extends Request<T> {
    private final Gson gson;
    private final String authorizationKey = "Authorization";
    /**
     * These body values are paired with the key constants in getParams; giftCardId goes only into
     * the path, never into the body.
     */
    private String transactionToken, amount, type, cardholderName, expDate, giftCardId;
    private final String transactionTokenKey = "transaction_token";
    private final String amountKey = "amount";
    private final String typeKey = "type";
    private final String cardholderNameKey = "cardholder_name";
    private final String expDateKey = "exp_date";
    private Type responseType;
    private Response.Listener<T> listener;
    private String hash;


    /**
     * The constructor always overwrites this with its priority argument.
     */
    private Priority priority = Priority.HIGH;

    /***
     * Append client and hash params to the url
     */
    public static String buildSignedUrl(String url, String hash) {
        // The parameters go in the order client, then hash. The placeholder must already be
        // replaced, since both the URL and the signed string are built from the substituted path.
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
            // giftCardId comes from the field, which the constructor sets right after super
            // returns. Volley calls getHeaders only when it sends the request, so the field is set
            // by then.
            digstStr = AppUtils.signHmacSha256Hex(buildSignedUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Reload_A_Card).replace(":gift_card_id", giftCardId), hash), new String(getBody(), "UTF-8"));
            params.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // This is null when body encoding or signing threw above.
        params.put("x-pch-digest", digstStr);
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * A null giftCardId makes String.replace throw while the super arguments are evaluated, so the
     * request is never created.
     */
    public ReloadGiftCardRequest(Context context, Type responseType, String giftCardId, String transactionToken, String amount,
                                 String type,
                                 String cardholderName, String expDate,
                                 Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority, String hash) {
        // Example: with giftCardId 42, each :gift_card_id in the endpoint becomes 42 before client
        // and hash are appended.
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getReloadCardUrl().replace(":gift_card_id", giftCardId), hash), errorListener);
        this.giftCardId = giftCardId;
        this.priority = priority;
        this.responseType = responseType;
        this.listener = listener;
        gson = new Gson();
        this.transactionToken = transactionToken;
        this.amount = amount;
        this.type = type;
        this.cardholderName = cardholderName;
        this.expDate = expDate;
        this.hash = hash;
        // The multiplier of 1.0 doubles the timeout per retry, so 5000 ms becomes 10000 ms.
        setRetryPolicy(new DefaultRetryPolicy(GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    @Override
    protected Map<String, String> getParams() {
        // A new map is built on each call, so the signed body and the sent body stay identical as
        // long as the fields are unchanged.
        Map<String, String> params = new HashMap<String, String>();
        params.put(transactionTokenKey, transactionToken);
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

            // Gson builds whatever responseType names; an empty body yields a successful null.
            return Response.success(gson.fromJson(json, responseType),
                    HttpHeaderParser.parseCacheHeaders(response));


        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {

        // A null result reaches neither listener, unlike a parse failure, which goes to the error
        // listener.
        if (response != null)
            listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        // This delegates to Request, which calls the error listener given at construction.
        super.deliverError(volleyError);
    }
}
