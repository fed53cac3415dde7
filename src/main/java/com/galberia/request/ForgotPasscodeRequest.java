/*
 * Sends a POST to the forgotten-passcode endpoint and hands the raw response text to the listener.
 * The URL gets client and hash query parameters. getHeaders signs the versioned path with an empty
 * body to produce x-pch-digest, and hashes the session token plus hash into x-pch-hash.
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
import java.util.List;
import java.util.Map;

public class ForgotPasscodeRequest extends StringRequest {

    private Response.Listener<String> listener = null;
    private String hash;

    /**
     * Adds client, from the application's push token, and hash to url; the constructor and
     * getHeaders both use it, so the sent URL and the digested path carry the same parameters.
     */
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
     * @param listener      Volley Response Listener.
     * @param errorListener Volley Error Listener.
     * @param hash          Value sent as the hash query parameter.
     */
    public ForgotPasscodeRequest(final Context context, Response.Listener<String> listener, Response.ErrorListener errorListener, final String hash) {
        super(Method.POST, buildSignedUrl(EndpointUrls.getInstance().getPasscodeForgotUrl(), hash), listener, errorListener);
        this.listener = listener;
        this.hash = hash;
        // Timeout and retry count come from the given context's integer resources; the backoff
        // multiplier is Volley's default.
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

        // If any step in the try throws, x-pch-digest is still sent below, holding null when the
        // digest was not computed.
        String digest = null;
        try {

            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_Passcode_Forgot);
            String signedUrl = buildSignedUrl(url,hash);
            // The digest uses an empty body, matching a POST that sets no parameters.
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
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            String parsed = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // The text is decoded with the charset from the Content-Type header; a decoding
            // failure is returned as a ParseError.
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // Only non-null text is forwarded, so a null response reaches neither listener.
        if (response != null
                ) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        // Only forwards to Volley's default error delivery.
        super.deliverError(error);
    }
}
