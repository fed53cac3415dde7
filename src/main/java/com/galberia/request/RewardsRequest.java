/*
 * Fetches the user's rewards with a signed GET and parses the JSON array into a list of UserReward
 * objects with Gson. buildSignedUrl adds client and hash query parameters. getHeaders adds the
 * application's auth token, an x-pch-digest over the versioned rewards path with an empty body,
 * and an x-pch-hash of session token plus hash. The parsed list is cast to the type parameter and
 * handed to the listener. Caching is off, and priority is always HIGH.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.models.UserReward;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RewardsRequest<T> extends Request<T> {
    protected Response.Listener<T> listener;
    private String hash;
    protected final Gson gson;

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
     * @param listener      Volley Response Listener.
     * @param errorListener Volley Error Listener.
     * @param hash          Value sent as the hash query parameter.
     */
    public RewardsRequest(final Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, final String hash) {
        // Only the error listener goes to Volley; the success listener is kept in the field and
        // called from deliverResponse.
        super(Method.GET, buildSignedUrl(EndpointUrls.getInstance().getRewardsUrl(), hash), errorListener);
        this.listener = listener;
        this.hash=hash;
        gson = new Gson();
        // Disables Volley's response cache, so expired or read state is always fetched fresh from
        // the network.
        setShouldCache(false);
        setRetryPolicy(new DefaultRetryPolicy(
                context.getResources().getInteger(R.integer.api_timeout),
                context.getResources().getInteger(R.integer.api_max_retries),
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

            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());

            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_User_Rewards);
            String signedUrl = buildSignedUrl(url, hash);
            // A GET has no body, so the digest covers the signed path and an empty string.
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
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected void deliverResponse(T response) {
        // A null listener drops the result. A null list, as from an empty body, is still passed
        // on.
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // The TypeToken gives Gson the element type. Malformed JSON throws and is returned as
            // a ParseError below.
            ArrayList<UserReward> rewards = gson.fromJson(json, new TypeToken<List<UserReward>>() {
            }.getType());
            // The unchecked cast requires T to accept an ArrayList of UserReward, as
            // NotificationsSyncManager assumes when it casts the response back.
            return Response.success((T) rewards, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }
}
