/*
 * Sends a POST that adds an existing card, identified by card number, ePIN and design id, and
 * turns the JSON reply into an object of the caller-supplied responseType with Gson.
 * buildSignedUrl adds client and hash query parameters to the endpoint URL. getHeaders adds the
 * auth token, an x-pch-digest over a signed path plus the form-encoded body, and an x-pch-hash
 * over the session token joined with hash. Replies pass through parseNetworkResponse and then
 * deliverResponse, which hands non-null results to the listener.
 */
package com.galberia.request;

import android.content.Context;
import android.text.TextUtils;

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

public class AddExistingCardRequest<T> extends Request<T> {
    private final String cardNumberKey = "card_number";
    private final String epinKey = "epin";
    private final String designIdKey = "design_id";
    private final String authHeaderKey = "Authorization";
    private Priority priority = Priority.HIGH;
    private Response.Listener<T> listener;
    private final Gson gson;
    private Type responseType;
    private String cardNumber;
    private String epin;
    private String designId;
    private String hash;

    /**
     * Appends two query parameters to url: client, read from the application's push token, and
     * hash, as given. The same helper builds both the real request URL and the path that
     * getHeaders digests, so both carry the same parameters.
     */
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> signedParams = new ArrayList<>();
        signedParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        signedParams.add(new BasicNameValuePair("hash", hash));
        String projectedUrl=  AppUtils.appendQueryParams(url, signedParams);
        return projectedUrl;
    }

    public AddExistingCardRequest(final Context context, final Type responseType, final String cardNumber, String epin, String designId, final Response.Listener<T> listener, final Response.ErrorListener errorListener, Priority priority,final String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getAddExistingCardUrl(), hash), errorListener);
        this.priority=priority;
        this.responseType = responseType;
        this.listener = listener;
        gson = new Gson();
        this.cardNumber = cardNumber;
        this.epin = epin;
        this.designId = designId;
        this.hash=hash;
        setRetryPolicy(new DefaultRetryPolicy(
                GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_timeout),
                GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_max_retries),
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Returns a list of extra HTTP headers to go along with this request.
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = null;
        params = AppUtils.addDefaultHeaders(params);

        String digest = null;
        try {

            // Everything up to the x-pch-hash header sits in one try. If any step throws, the rest
            // of the block is skipped, but x-pch-digest is still added below, holding null when
            // computeDigest never ran.
            params.put(authHeaderKey, GalberiaApplication.getInstance().getAuthToken());
            // The digest covers the versioned API path from string resources, not the full
            // endpoint URL given to the constructor, signed with the same client and hash
            // parameters.
            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_Add_Existing_Card);
            String signedUrl = buildSignedUrl(url, hash);
            // getBody form-encodes the map from getParams, so the digest covers the body Volley
            // sends for this POST.
            String requestBody = new String(getBody(), "UTF-8");
            digest = AppUtils.computeDigest(signedUrl, requestBody);
            // The hash input is the session token with hash appended; with hash "42" it is the
            // session token followed by "42".
            String digestHeader = GalberiaApplication.getInstance().getSessionToken() + hash;
            params.put("x-pch-hash", AppUtils.computeHash(digestHeader));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        params.put("x-pch-digest", digest);
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Returns a Map of parameters to be used for a POST or PUT request.
     */
    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<String, String>();
        // Card number and ePIN are sent only when non-empty, so null or "" leaves the key out of
        // the body; design_id is always put, even when null.
        if(!TextUtils.isEmpty(cardNumber)) {
            params.put(cardNumberKey, cardNumber);
        }
        if(!TextUtils.isEmpty(epin)) {
            params.put(epinKey, epin);
        }
        params.put(designIdKey, designId);

        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // An empty body makes Gson return null, which still counts as success here and becomes
            // a ParseError in deliverResponse. Malformed JSON or an unknown charset throws and is
            // returned as a ParseError at once.
            return Response.success(gson.fromJson(json, responseType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {

        // A null result is passed to the error listener as a ParseError.
        if (response != null) {
            listener.onResponse(response);
        } else {
            deliverError(new ParseError());
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only forwards to Volley, which passes the error to the error listener given to the
        // constructor.
        super.deliverError(error);
    }
}
