/*
 * Posts a passcode as a form field to the passcode generation endpoint and returns the raw reply
 * text. The URL carries client and hash parameters. getHeaders signs the versioned passcode path,
 * built with the same parameters, together with the encoded body, so the signed body and the sent
 * body both come from getParams. The reply is not parsed as JSON; the decoded string goes to the
 * listener unless it is null.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PasscodeRequest extends StringRequest {
    private String passcode;
    /**
     * This is kept as a field because the overridden deliverResponse calls it directly.
     */
    private Response.Listener<String> listener = null;
    private String hash;

    public PasscodeRequest(Context context, String passcode, Response.Listener<String> listener,
                           Response.ErrorListener errorListener, String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getPasscodeGenerateUrl(), hash), listener, errorListener);
        this.passcode = passcode;
        this.listener = listener;
        this.hash = hash;
        // The multiplier of 1.0 doubles the timeout per retry, so 5000 ms becomes 10000 ms.
        setRetryPolicy(
                new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout),
                        context.getResources().getInteger(R.integer.api_max_retries), 1.0f));
    }

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> reqParams = new ArrayList<>();
        reqParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        reqParams.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, reqParams);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> params = AppUtils.addDefaultHeaders(null);
        String digstStr = null;
        try {
            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            // getBody encodes getParams as a single passcode form field, so the signed body
            // matches the sent one while passcode is unchanged.
            digstStr = AppUtils.signHmacSha256Hex(buildSignedUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Passcode_Generate), hash), new String(getBody(), "UTF-8"));
            params.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // This holds null if building the body or the signature threw above.
        params.put("x-pch-digest", digstStr);
        return params;
    }

    @Override
    protected Map<String, String> getParams() {
        // A fresh map is built on each call. Both the signing in getHeaders and Volley's body
        // writer call getBody, and each gets the same content.
        Map<String, String> params = new HashMap<String, String>();
        params.put("passcode", passcode);
        return params;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // No JSON parsing happens. If Content-Type has no charset, parseCharset falls back to
            // ISO-8859-1.
            return Response.success(json,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {

        // A null string is dropped without calling either listener.
        if (response != null)
            listener.onResponse(response);
    }

    @Override
    public void deliverError(VolleyError volleyError) {
        // This only forwards to StringRequest, which hands the error to the error listener given
        // at construction.
        super.deliverError(volleyError);
    }
}
