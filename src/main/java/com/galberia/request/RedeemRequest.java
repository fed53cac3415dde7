/*
 * Posts a redemption request and decodes the reply as RedeemInfo with Gson. The caller's map is
 * sent as the form body through getParams, and the URL carries client and hash parameters.
 * getHeaders signs the versioned redemptions path, with the same parameters, together with the
 * body, or an empty string when the map is null or empty. A successful parse also marks the
 * application active before the result reaches the listener.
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
import com.galberia.models.RedeemInfo;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * RedeemRequest creates a redemption
 */

public class RedeemRequest<T> extends Request<T> {
    protected final Gson gson;
    /**
     * This map is returned by getParams, so it is the form body rather than HTTP headers.
     */
    protected Map<String, String> headers = null;
    protected Response.Listener<T> listener = null;
    protected Context context = null;
    private String hash;


    public RedeemRequest(Context context, Map<String, String> headers,
                         Response.Listener<T> listener, Response.ErrorListener errorListener, String hash) {

        // The signature later rebuilds these query parameters on the versioned path, and both use
        // the stored hash.
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getRedemptionsCreateUrl(), hash), errorListener);

        this.context = context;
        this.headers = headers;
        this.listener = listener;
        this.hash = hash;
        gson = new Gson();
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

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = AppUtils.addDefaultHeaders(null);
        String digstStr = null;
        try {
            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            // getBody returns null for a null or empty map, so this check signs an empty string
            // instead. With an empty map, the digest covers only the signed path.
            digstStr = AppUtils.signHmacSha256Hex(buildSignedUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Redemptions_create), hash), headers != null && headers.size() > 0 ? new String(getBody(), "UTF-8") : "");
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
        // HIGH places this ahead of waiting NORMAL and LOW requests.
        return Priority.HIGH;
    }

    @Override
    protected void deliverResponse(T response) {

        // A null listener drops the result, but setActive has already run in parseNetworkResponse.
        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            Type listType = new TypeToken<RedeemInfo>() {
            }.getType();
            // An empty body gives null here, yet the code still sets active and returns a success.
            RedeemInfo redeemInfo = gson.fromJson(json, listType);

            // This runs on the Volley network thread, before delivery, and only after the JSON
            // parsed without throwing.
            GalberiaApplication.getInstance().setActive(true);
            // The cast is unchecked: T must accept RedeemInfo, or the listener fails when it uses
            // the value.
            return Response.success((T) redeemInfo,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            // Only failures in decoding or parsing reach here; setActive is skipped in that case.
            return Response.error(new ParseError(e));
        }
    }
}
