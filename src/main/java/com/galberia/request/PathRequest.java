/*
 * Performs a GET on an endpoint that EndpointUrls looks up by pathId, and hands back the response
 * body as a raw string. The request URL gets the client and hash query parameters. The digest,
 * however, covers a path assembled from ApiConfig.checkinsPath, the pathId and
 * ApiConfig.referralFriendsPath, then versioned and given the same parameters. Authorization is
 * sent only when a non-blank token exists. The success listener is stored here too, so
 * deliverResponse can skip a null one.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.config.ApiConfig;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PathRequest extends StringRequest {

    private Response.Listener<String> responseListener;
    private Request.Priority priority = Request.Priority.HIGH;
    private final String authHeaderName = "Authorization";
    /**
     * Stored so getHeaders can rebuild the signed path from the same id that chose the endpoint.
     */
    private final String path;

    /**
     * Kept so getHeaders can rebuild the signed path and derive the hash header.
     */
    private String requestHash = null;

    public PathRequest(Context context, boolean withDefaultParams, final String pathId, Type type,
					   Response.Listener<String> listener, Response.ErrorListener errorListener, Request.Priority priority,
					   final String hash) {
        // buildUrl and signUrl are static because they run before any field is set.
        super(Request.Method.GET, signUrl(buildUrl(pathId), hash), listener, errorListener);

        this.priority = priority;
        this.responseListener = listener;
        this.path = pathId;
        this.priority = priority;
        this.requestHash = hash;

        // A multiplier of 1.0 doubles the timeout on each retry.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(
                R.integer.api_max_retries), 1.0f));
    }

    private static String buildUrl(String pathId) {
        return EndpointUrls.getInstance().getEndpointForId(pathId);
    }

    public static String signUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        parameters.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, parameters);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map header = AppUtils.addDefaultHeaders(null);
        String digest = null;
        try {
            String authToken = GalberiaApplication.getInstance().getAuthToken();

            // A null or whitespace-only token leaves Authorization out entirely, rather than
            // sending an empty value.
            if (authToken != null && authToken.trim().length() != 0) {
                header.put(authHeaderName, authToken);
            }

            // Builds checkinsPath + "/" + pathId + referralFriendsPath; for pathId "42" this puts
            // "/42" between the two configured parts.
            String unsignedEndpoint = ApiConfig.checkinsPath + "/" + path + ApiConfig.referralFriendsPath;

            final String finalUrl = signUrl(GalberiaApplication.getInstance().getVersionedPath(unsignedEndpoint), this.requestHash);
            // The GET has no body, so an empty string is signed.
            String signingString = "";
            digest = AppUtils.signHmacSha256Hex(finalUrl, signingString);

            // MD5 hex of the session token followed by requestHash.
            String hash = AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + this.requestHash);

            header.put("x-pch-hash", hash);

        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        header.put("x-pch-digest",digest);
        return header;
    }


    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Decodes with the charset from the response headers; an unsupported charset is
            // returned as a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));

            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public Request.Priority getPriority() {
        // Returns the priority passed to the constructor, which Volley uses to order its queue.
        return priority;
    }

    @Override
    protected void deliverResponse(String response) {

        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }


}
