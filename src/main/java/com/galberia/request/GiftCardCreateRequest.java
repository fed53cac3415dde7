/*
 * Sends a POST that creates a gift card, carrying seven form fields and a set of signing headers.
 * The constructor appends the push token and the caller's hash to the endpoint URL as query
 * parameters, and takes its retry settings from resources. When Volley asks for headers,
 * getHeaders encodes the body from getParams and signs it together with a separately built
 * versioned path. The resulting digest therefore depends on both the field values and the hash
 * kept in requestHash. Each reply is wrapped as an ApiResponse that holds the raw text and the
 * HTTP status, then passed to the listener.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.ApiResponse;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftCardCreateRequest extends ApiRequest<ApiResponse> {
    /**
     * These key constants are the form field names that getParams sends, so renaming one changes
     * both the body and the signed digest.
     */
    private final String emailKey = "email";
    private final String transactionTokenKey = "transaction_token";
    private final String amountKey = "amount";
    private final String designIdKey = "design_id";
    private final String authHeaderName = "Authorization";
    private final String typeKey = "type";
    private final String cardholderNameKey = "cardholder_name";
    private final String expDateKey = "exp_date";

    private Response.Listener<ApiResponse> listener = null;

    private String email;
    private String transactionToken;
    private String amount;
    private String designId;
    private String type;
    private String cardholderName;
    private String expDate;

    /**
     * Holds the same hash that signUrl received at construction, so getHeaders can rebuild the
     * signed path and derive the hash header from it.
     */
    private String requestHash = null;

    public GiftCardCreateRequest(Context context, String email, String transactionToken, String amount, String type,
                                 String cardholderName, String expDate, String designId,
                                 Response.Listener<ApiResponse> responseListener, Response.ErrorListener errorListener, final String hash) {
        super(Request.Method.POST, signUrl(EndpointUrls.getInstance().getGiftGiftCardUrl(), hash), errorListener);
        this.email = email;
        this.transactionToken = transactionToken;
        this.amount = amount;
        this.designId = designId;
        this.type = type;
        this.cardholderName = cardholderName;
        this.expDate = expDate;
        this.requestHash = hash;
        this.listener = responseListener;

        // Volley grows the timeout by timeout times the multiplier on each retry, so 1.0 doubles
        // it: a 10000 ms timeout becomes 20000 ms, then 40000 ms.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(
                R.integer.api_max_retries), 1.0f));
    }

    /**
     * Appends "client" (the push token) and then "hash" through AppUtils.appendQueryParams. Both
     * the request URL and the digest input are built by this helper, so they carry the parameters
     * in the same order.
     */
    public static String signUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        parameters.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, parameters);
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Starts from the default headers supplied by AppUtils, then adds Authorization and the
        // two signing headers.
        Map header = AppUtils.addDefaultHeaders(null);
        String digest = null;
        try {
            header.put(authHeaderName, GalberiaApplication.getInstance().getAuthToken());

            // The digest covers the versioned gift-card path with the same query parameters, not
            // the absolute URL that was handed to the superclass.
            final String finalUrl = signUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Gift_A_Gift_Card), this.requestHash);
            // getBody form-encodes the map from getParams, so the digest signs exactly the field
            // values that will be sent.
            byte[] postData = getBody();
            String postDataString = new String(postData, "UTF-8");
            digest = AppUtils.signHmacSha256Hex(finalUrl, postDataString);

            // MD5 hex of the session token concatenated with requestHash: a session token "abc"
            // and a hash "123" give md5("abc123").
            String hash = AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + this.requestHash);

            header.put("x-pch-hash", hash);

        } catch (Exception e) {
            // If any step throws, the stack trace is printed only when debug mode is off, and the
            // headers built so far are still returned.
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // Placed after the try, so the digest key is present even when signing threw, and then it
        // holds null.
        header.put("x-pch-digest", digest);
        return header;
    }

    @Override
    protected Map<String, String> getParams() {
        // Every field is put even when it is null; this map is the source of both the sent body
        // and the signed string.
        Map<String, String> params = new HashMap<String, String>();
        params.put(emailKey, email);
        params.put(transactionTokenKey, transactionToken);
        params.put(amountKey, amount);
        params.put(designIdKey, designId);
        params.put(typeKey, type);
        params.put(cardholderNameKey, cardholderName);
        params.put(expDateKey, expDate);

        return params;
    }


    @Override
    protected Response<ApiResponse> parseNetworkResponse(NetworkResponse response) {
        try {

            // Decodes the body with the charset from the response headers; a failure here or in
            // the ApiResponse constructor becomes a ParseError.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            ApiResponse apiResponse = new ApiResponse(jsonString, response.statusCode);
            return Response.success(apiResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(ApiResponse response) {
        // A null response is not forwarded to the listener.
        if (response != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
    }
}
