/*
 * Sends a signed GET to the invite endpoint and passes the raw response string to the listener, as
 * StringRequest does. The URL is built from the configured base URL plus a string resource, and
 * then the client and hash parameters are appended. getHeaders adds Authorization, a digest over
 * the versioned form of the same path with an empty body, and the hash header derived from the
 * session.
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

/**
 * InviteFriendsRequest - To invite facebook friends on network
 */
public class InviteFriendsRequest<T> extends StringRequest {


    /**
     * Kept so getHeaders can rebuild the signed path and derive the hash header.
     */
    private String requestHash = null;

    public InviteFriendsRequest(Context context, final String tokens, Response.Listener<String> responseListener, Response.ErrorListener errorListener, final String hash) {
        // buildInviteUrl and signUrl are static because they run inside the superclass constructor
        // call, before any field is assigned.
        super(Request.Method.GET, signUrl(buildInviteUrl(context), hash), responseListener, errorListener);
        this.requestHash = hash;
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(
                R.integer.api_max_retries), 1.0f));
    }

    public static String signUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        parameters.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, parameters);
        return url;
    }

    /**
     * Joins the base URL and the resource path by plain concatenation, so any separator between
     * them must already be part of one of the two strings.
     */
    private static String buildInviteUrl(Context context) {
        String url = ApiConfig.getBaseUrl();
        url += context.getString(R.string.API_Invite_FB_Friends_On_Network);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map header = AppUtils.addDefaultHeaders(null);
        String digest = null;
        try {
            header.put("Authorization", GalberiaApplication.getInstance().getAuthToken());

            // Signs the versioned form of the same resource path, not the base-URL form built for
            // the request itself.
            final String finalUrl = signUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Invite_FB_Friends_On_Network), this.requestHash);
            // The GET has no body, so an empty string is signed.
            String postDataString = "";
            digest = AppUtils.signHmacSha256Hex(finalUrl, postDataString);

            String hash = AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + this.requestHash);

            header.put("x-pch-hash", hash);

        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // The key is added even when signing failed, and then it holds null.
        header.put("x-pch-digest", digest);
        return header;
    }
}
