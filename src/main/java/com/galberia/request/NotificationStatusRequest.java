package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PUT request that sends status changes for rewards and notifications as form fields.
 */
public class NotificationStatusRequest extends StringRequest {
    private Priority priority = Priority.NORMAL;
    private String status = null;
    private String rewards;
    private String eventType;
    private String hash;

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> signedParams = new ArrayList<>();
        signedParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        signedParams.add(new BasicNameValuePair("hash", hash));
        String projectedUrl = AppUtils.appendQueryParams(url, signedParams);
        return projectedUrl;
    }

    /**
     * Default constructor for this Request.
     *
     * @param context       App context.
     * @param status        Value sent as the rewards parameter.
     * @param rewards       Value sent as the user_notifications parameter.
     * @param eventType     Value sent as the event_type parameter.
     * @param listener      Volley Response Listener. @param errorListener Volley Error Listener.
     * @param hash          Value sent as the hash query parameter.
     */
    public NotificationStatusRequest(Context context, String status, String rewards, String eventType, Response.Listener<String> listener, Response.ErrorListener errorListener, final String hash) {
        // buildUrl is static because it runs inside super(...), before the fields are set.
        super(Method.PUT, buildSignedUrl(buildUrl(context), hash), listener, errorListener);
        this.status = status;
        this.rewards = rewards;
        this.eventType = eventType;
        this.hash = hash;
        // Five retries with multiplier 2: a base of T gives six attempts with timeouts of T, 3T,
        // 9T, 27T, 81T and 243T.
        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                5,
                2f));
    }

    /**
     * Base URL plus the unversioned resource string, while getHeaders signs the versioned path.
     */
    private static String buildUrl(Context context) {
        return ApiConfig.getBaseUrl() + context.getString(R.string.API_Notification_StatusMarker);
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

            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_Notification_StatusMarker);
            String signedUrl = buildSignedUrl(url, hash);
            // getBody() re-encodes getParams(), so the digest covers the form fields; getParams
            // must give the same content on each call for it to match what is sent.
            String requestBody = new String(getBody(), "UTF-8");
            digest = AppUtils.computeDigest(signedUrl, requestBody);
            String digestHeader = GalberiaApplication.getInstance().getSessionToken() + hash;
            params.put("x-pch-hash", AppUtils.computeHash(digestHeader));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // Null when any step in the try block threw.
        params.put("x-pch-digest", digest);
        return params;

    }

    /**
     * Returns a Map of parameters to be used for a POST or PUT request.
     */

    @Override
    protected Map<String, String> getParams() {

        Map<String, String> params = new HashMap<String, String>();
        // Only null values are left out; empty strings are still sent. status goes under "rewards"
        // and rewards under "user_notifications".
        if (status != null) {
            params.put("rewards", status);
        }
        if (rewards != null) {
            params.put("user_notifications", rewards);
        }
        if (eventType != null) {
            params.put("event_type", eventType);
        }

        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

}
