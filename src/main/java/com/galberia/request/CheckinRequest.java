/*
 * Sends a signed POST to the check-in endpoint and records the returned check-in in application
 * state. The constructor builds the URL with client and hash query parameters and sets the retry
 * policy. When Volley sends the request, getHeaders signs the form body together with the
 * versioned check-in path. parseNetworkResponse decodes the reply into CheckinDetails and calls
 * saveCheckin before Volley hands the result to deliverResponse. The hash is kept in a field so
 * that the signature and the x-pch-hash header use the same value the URL carries.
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
import com.galberia.background.CheckInPreferences;
import com.galberia.background.EndpointUrls;
import com.galberia.models.CheckinDetails;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * CheckinRequest performs the check-in operation
 */

public class CheckinRequest<T> extends Request<T> {
    protected final Gson gson;
    /**
     * Despite its name, this map is returned by getParams, so it becomes the form-encoded request
     * body, not HTTP headers.
     */
    protected Map<String, String> headers = null;
    protected Response.Listener<T> listener = null;
    protected Context context = null;
    private String hash;


    public CheckinRequest(Context context, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener, String hash) {

        // The request URL is fixed here; getHeaders later builds the same query parameters on a
        // different base string, the versioned check-in path.
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getCheckinsUrl(), hash), errorListener);

        this.context = context;
        this.headers = headers;
        this.listener = listener;
        this.hash = hash;
        gson = new Gson();
        // A backoff multiplier of 1.0 doubles the timeout on each retry, so a 5000 ms timeout
        // becomes 10000 ms, then 20000 ms; each retry sends the POST again.
        setRetryPolicy(
                new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                        context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    /***
     * Append client and hash params to the url
     */
    public static String buildSignedUrl(String url, String hash) {
        // The parameters go in the order client, then hash. The push token is read on each call,
        // so the URL and the signed string agree only if the token has not changed between
        // construction and getHeaders.
        List<NameValuePair> reqParams = new ArrayList<>();
        reqParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        reqParams.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, reqParams);
        return url;
    }

    /**
     * add params to api
     */
    @Override
    public Map<String, String> getParams() {
        return headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Volley calls this when it sends the request, so the auth and session tokens are read at
        // send time, not at construction.
        Map<String, String> params = AppUtils.addDefaultHeaders(null);
        String digstStr = null;
        try {
            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            // getBody encodes the getParams map. When that map is null or empty, getBody returns
            // null and the String constructor throws; the catch then leaves the digest null and
            // skips x-pch-hash.
            digstStr = AppUtils.signHmacSha256Hex(buildSignedUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_User_Checkins), hash), new String(getBody(), "UTF-8"));
            params.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // This is outside the try, so the x-pch-digest key is always present; it holds null when
        // signing failed.
        params.put("x-pch-digest", digstStr);
        return params;
    }

    @Override
    public Priority getPriority() {
        return Priority.HIGH;
    }

    @Override
    protected void deliverResponse(T response) {

        // With no listener, parseNetworkResponse has already saved the check-in; only the callback
        // is skipped.
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            // This runs on a Volley network thread. With no charset in Content-Type, parseCharset
            // falls back to ISO-8859-1.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Type listType = new TypeToken<CheckinDetails>() {
            }.getType();
            // An empty body makes Gson return null. That null still reaches saveCheckin and is
            // delivered as a successful null result.
            CheckinDetails checkinDetails = gson.fromJson(json, listType);
            /***
             * Save Checkin into singlton
             */
            saveCheckin(checkinDetails);

            // The cast is unchecked, so a listener whose T is not CheckinDetails fails only when
            // it uses the value.
            return Response.success((T) checkinDetails,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            // Only malformed JSON or a bad charset reaches here, because saveCheckin swallows its
            // own errors.
            return Response.error(new ParseError(e));
        }
    }

    /****
     * on success update the checkin into application instance
     *
     * @param checkinDetails
     */
    private void saveCheckin(CheckinDetails checkinDetails) {
        try {
            // The time and the active flag are recorded even when checkinDetails is null, so an
            // empty reply still counts as a check-in.
            CheckInPreferences.getInstance().saveMultipleCheckInTime();
            GalberiaApplication.getInstance().setActive(true);
            if (checkinDetails != null) {
                /**
                 * Save Fav location
                 */
                GalberiaApplication.getInstance().addFavoriteLocation(checkinDetails.getLocationId());
                // This reads, appends to and writes back the shared list. The same check-in
                // returned twice is stored twice, since nothing checks for duplicates.
                ArrayList<CheckinDetails> checkin = GalberiaApplication.getInstance().getCheckinDetails();
                if (checkin == null) {
                    checkin = new ArrayList<CheckinDetails>();
                }

                checkin.add(checkinDetails);
                /**
                 * Save Checkin details
                 */
                GalberiaApplication.getInstance().setCheckinDetails(checkin);
            }
        } catch (Exception e) {
            // Storage failures are swallowed, so they never turn a parsed reply into an error
            // response.
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }

    }


}
