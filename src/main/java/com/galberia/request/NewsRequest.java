/*
 * Fetches the user's news items with a signed GET and parses the JSON array into a list of
 * UserNotification objects with Gson. buildSignedUrl adds client and hash query parameters, and
 * getHeaders adds the auth, digest and hash headers. parseNetworkResponse casts the parsed list to
 * the type parameter, and deliverResponse hands it to the listener. Caching is off, and the
 * request always runs at HIGH priority.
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
import com.galberia.models.UserNotification;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsRequest<T> extends Request<T> {
    protected Response.Listener<T> listener;
    protected final Gson gson;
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
     *  @param context       App context.
     * @param listener      Volley Response Listener.
     * @param errorListener Volley Error Listener.
     * @param hash          Value sent as the hash query parameter.
     */
    public NewsRequest(final Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, final String hash) {
        super(Method.GET, buildSignedUrl(EndpointUrls.getInstance().getNewsUrl(), hash), errorListener);
        this.listener = listener;
        gson = new Gson();
        this.hash=hash;
        // Disables Volley's response cache, so each fetch goes to the network.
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
            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_User_News);
            String signedUrl = buildSignedUrl(url, hash);
            // A GET carries no body, so the digest covers the signed path and an empty string.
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

        // A null listener makes delivery a no-op. Unlike AddExistingCardRequest, a null parsed
        // list is passed to the listener as is.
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


            // The TypeToken gives Gson the element type of the JSON array. An empty body yields
            // null, not an empty list.
            ArrayList<UserNotification> notifications = gson.fromJson(json, new TypeToken<List<UserNotification>>() {
            }.getType());

            // The unchecked cast means T must accept an ArrayList of UserNotification. Any other T
            // compiles but fails with ClassCastException where the listener uses the value.
            return Response.success((T) notifications, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }
}
