/*
 * Sends a signed PUT to a URL chosen by the caller, with the caller's map as the form body, and
 * reports only whether it succeeded. The caller passes both the full url used for the request and
 * a separate path that getHeaders signs. Both get the client and hash query parameters. The reply
 * body is never read; the listener receives a placeholder object.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignedRequest<T> extends Request<T> {

    /**
     * This map is returned by getParams, so it becomes the form body, not HTTP headers.
     */
    protected Map<String, String> headers = null;
    protected Context context = null;
    protected Response.Listener<T> listener = null;
    /**
     * This is signed in place of the request URL.
     */
    private String path;
    private String hash;

    public SignedRequest(Context context, String url, String path, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener
            errorListener, String hash) {

        // The url and path arguments are independent: only url is requested, and only path is
        // signed.
        super(Method.PUT, buildSignedUrl(url, hash), errorListener);
        this.listener = listener;
        this.context = context;
        this.hash = hash;
        this.headers = headers;
        this.path = path;
        // The multiplier of 1.0 doubles the timeout per retry.
        setRetryPolicy(
                new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                        context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    /***
     * Append client and hash params to the url
     */
    public static String buildSignedUrl(String url, String hash) {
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

    /***
     * we are @overriding the header params
     *
     * @return
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = AppUtils.addDefaultHeaders(null);
        String digstStr = null;
        try {
            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            // With a null or empty map, getBody returns null and the String constructor throws, so
            // x-pch-digest stays null and x-pch-hash is not added.
            digstStr = AppUtils.signHmacSha256Hex(buildSignedUrl(this.path, hash), new String(getBody(), "UTF-8"));
            params.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        params.put("x-pch-digest", digstStr);
        return params;
    }

    @Override
    public Priority getPriority() {
        // HIGH puts this ahead of waiting NORMAL and LOW requests.
        return Priority.HIGH;
    }

    @Override
    protected void deliverResponse(T response) {

        // With no listener, a success is silently dropped.
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            // The response body is ignored; a placeholder object is delivered
            T inner = (T) new Object();
            return Response.success(inner,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            // Any exception from building the cache entry becomes a ParseError.
            return Response.error(new ParseError(e));
        }
    }


}
