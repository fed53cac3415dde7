/*
 * Sends a DELETE that stops sharing one card. uuid replaces the :uuid placeholder in the path, and
 * the user card id is passed as a query parameter after client and hash. getHeaders signs the
 * versioned revoke path, built the same way, with an empty body. The reply text goes to the
 * listener without parsing. The request runs at IMMEDIATE priority.
 */
package com.galberia.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Revokes sharing of a card
 */

public class RevokeCardSharingRequest extends StringRequest {
    private final String authorizationKey = "Authorization";
    /**
     * This is static and not final, so every instance and buildUrl share it; changing it renames
     * the query parameter in both the URL and the signature.
     */
    static String userCardIdKey = "user_card_id";
    private String uuid;
    private String userCardId;
    private Response.Listener<String> listener = null;
    private String hash;


    /**
     * IMMEDIATE is Volley's highest priority, so this request is taken ahead of any waiting
     * requests of lower priority.
     */
    private Priority priority = Priority.IMMEDIATE;

    public RevokeCardSharingRequest(String uuid, String userCardId, Response.Listener<String> listener, Response.ErrorListener errorListener, String hash) {
        // A null uuid makes replace throw before the request exists. The query parameter order is
        // client, hash, user_card_id.
        super(Method.DELETE, buildUrl(EndpointUrls.getInstance().getRevokeCardSharingUrl().replace(":uuid", uuid), userCardId, hash), listener, errorListener);
        this.uuid = uuid;
        this.userCardId = userCardId;
        this.listener = listener;
        this.hash = hash;
        // The multiplier of 1.0 doubles the timeout per retry, so 5000 ms becomes 10000 ms.
        setRetryPolicy(
                new DefaultRetryPolicy(GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_timeout),
                        GalberiaApplication.getInstance().getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    /***
     * Append client, hash and user card id params to the url
     */
    public static String buildUrl(String url, String userCardId, String hash) {
        // The URL and the signed string must carry the same three parameters in the same order, so
        // both are built through this method.
        List<NameValuePair> reqParams = new ArrayList<>();
        reqParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        reqParams.add(new BasicNameValuePair("hash", hash));
        reqParams.add(new BasicNameValuePair(userCardIdKey, userCardId));
        url = AppUtils.appendQueryParams(url, reqParams);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = AppUtils.addDefaultHeaders(null);
        String digstStr = null;
        try {
            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            // An empty string is signed as the body, because no form parameters are defined here.
            // uuid and userCardId come from the fields set in the constructor.
            digstStr = AppUtils.signHmacSha256Hex(buildUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Revoke_Sharing_Of_A_Card).replace(":uuid", this.uuid), this.userCardId, hash), "");
            params.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // This holds null if signing threw above.
        params.put("x-pch-digest", digstStr);
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // The body is returned as text without JSON parsing; with no charset in Content-Type,
            // it is decoded as ISO-8859-1.
            return Response.success(json,
                    HttpHeaderParser.parseCacheHeaders(response));


        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {

        // A null string is dropped without calling either listener.
        if (response != null)
            listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        // This only delegates, so the error listener given at construction receives the error.
        super.deliverError(volleyError);
    }
}
