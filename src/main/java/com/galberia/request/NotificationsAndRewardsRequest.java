/*
 * Deletes the notifications and rewards stored for one user with a signed DELETE to the endpoint
 * URL, with the user id added as a path segment. The auth token is read from the application once,
 * in the constructor, and getHeaders reuses it along with the digest and hash headers.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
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

public class NotificationsAndRewardsRequest extends StringRequest {

    protected Request.Priority priority;
    private Request.Priority priorityValue = Request.Priority.IMMEDIATE;
    protected String authToken;// auth token associated with current session
    protected String userId;
    private String hash;

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> signedParams = new ArrayList<>();
        signedParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        signedParams.add(new BasicNameValuePair("hash", hash));
        String projectedUrl=  AppUtils.appendQueryParams(url, signedParams);
        return projectedUrl;
    }
    public NotificationsAndRewardsRequest(Context context, String userId, Response.Listener<String> listener, Response.ErrorListener errorListener, String hash) {
        // userId becomes a path segment before the client and hash parameters are added; with id
        // 7, the path ends in /7 followed by the query string.
        super(Request.Method.DELETE,  buildSignedUrl(EndpointUrls.getInstance().getNotificationsAndRewardsUrl() + "/" + userId, hash), listener, errorListener);
        this.priority = Request.Priority.IMMEDIATE;
        this.authToken = GalberiaApplication.getInstance().getAuthToken();
        this.userId = userId;
        this.hash=hash;
        // Three retries with backoff multiplier 2, as in LogoutRequest.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 3, 2f));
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

            // Uses the token captured at construction, so a token refreshed after the request was
            // created is not picked up.
            params.put("Authorization", authToken);
            // The digested path carries the same /userId suffix as the request URL, so both
            // describe the same resource.
            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_User_Notifications_And_Rewards) + "/" + userId;
            String signedUrl = buildSignedUrl(url, hash);
            String requestBody = "";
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
        // Returns priorityValue, which is IMMEDIATE; the priority field set in the constructor
        // holds the same value.
        return priorityValue;
    }
}
