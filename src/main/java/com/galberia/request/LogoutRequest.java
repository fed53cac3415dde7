/*
 * Ends a session with a DELETE to the logout path, using an auth token passed in by the caller
 * instead of the application's. The ApiConfig base URL plus the logout path string is signed with
 * client and hash parameters. getHeaders sends that token, an x-pch-digest over the versioned path
 * with an empty body, and an x-pch-hash of session token plus hash. The response text goes
 * straight to the listener through StringRequest.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogoutRequest extends StringRequest {
    private final String authHeaderKey = "Authorization";
    private String authToken = null;// auth token associated with current session
    private Request.Priority priority = Request.Priority.NORMAL;
    private String hash;
    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> signedParams = new ArrayList<>();
        signedParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        signedParams.add(new BasicNameValuePair("hash", hash));
        String projectedUrl=  AppUtils.appendQueryParams(url, signedParams);
        return projectedUrl;
    }
    /**
     * Default constructor for this Request.
     *
     * @param context       App context.
     * @param authToken     Auth token associated with the current session
     * @param listener      Volley Response Listener.
     * @param errorListener Volley Error Listener.
     */
    public LogoutRequest(Context context, String authToken, Response.Listener<String> listener, Response.ErrorListener errorListener, final String hash) {
        super(Request.Method.DELETE, buildSignedUrl(ApiConfig.getBaseUrl() + context.getString(R.string.API_User_Logout), hash), listener, errorListener);
        this.authToken = authToken;
        this.hash=hash;
        // Allows up to three retries with a backoff multiplier of 2. Volley adds the current
        // timeout times 2 after each failure, so a timeout t grows to 3t, 9t and 27t.
        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                3, 2f));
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

            // Uses the token given to the constructor, not the application's current token.
            params.put(authHeaderKey, authToken);
            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_User_Logout);
            String signedUrl = buildSignedUrl(url, hash);
            String requestBody = "";
            // A DELETE with no body, so the digest covers the signed path and an empty string.
            digest = AppUtils.computeDigest(signedUrl, requestBody);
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
    public Request.Priority getPriority() {
        // Returns the NORMAL priority set on the field.
        return priority;
    }
}
