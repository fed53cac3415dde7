/*
 * Gets a gift card's balance with a GET. The URL fills the card uuid into the balance URL template
 * and appends client and hash query parameters. Gson decodes the JSON into the caller's Type, so T
 * must match it. The result goes to the listener, and decode failures reach the error listener as
 * a ParseError. Headers carry the auth token, an MD5 of the session token plus the hash, and an
 * HMAC digest of the versioned URL over an empty body.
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
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GiftCardBalanceRequest<T> extends Request<T>
{
    private Priority priority = Priority.HIGH;
    private Response.Listener<T> listener;
    private final Gson gson;
    private Type type;
    private String cardUuid;
    private String hash;

    public GiftCardBalanceRequest(Context context, String cardUuid, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener, Priority priority, String hash)
    {
        // A null cardUuid makes String.replace throw a NullPointerException, so the constructor
        // needs a uuid. Every ":uuid" in the template is substituted.
        super(Method.GET, signUrl(EndpointUrls.getInstance().getBalanceGiftCardUrl().replace(":uuid", cardUuid), hash), errorListener);
        this.cardUuid = cardUuid;
        this.priority = priority;
        this.type = type;
        this.hash = hash;
        this.listener = listener;
        gson = new Gson();
        this.priority = priority;
        // With a multiplier of 1, a 10000 ms timeout becomes 20000, then 40000 ms across retries,
        // up to api_max_retries.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1));
    }

    public static String signUrl(String endpoint, String hash)
    {
        List<NameValuePair> urlParams = new ArrayList<NameValuePair>();
        urlParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        urlParams.add(new BasicNameValuePair("hash", hash));
        return AppUtils.appendQueryParams(endpoint, urlParams);
    }

    @Override
    public Map<String, String> getHeaders()
    {
        Map<String, String> headers = AppUtils.addDefaultHeaders(null);
        String xPchDigest = null;
        try
        {
            headers.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            final String endpoint = GalberiaApplication.getInstance().getVersionedString(R.string.API_Balance_Gift_Card);
            // The substitution matches the constructor's, so the signature covers the same card's
            // path in its versioned form.
            final String url = signUrl(endpoint.replace(":uuid", cardUuid), hash);
            final String body = "";
            xPchDigest = AppUtils.signHmacSha256Hex(url, body);
            // This depends on the request hash, so the hash passed to the constructor must be the
            // one the server expects for this call.
            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
        }
        // This is put after the try, so the key is always present and is null when signing threw.
        headers.put("x-pch-digest", xPchDigest);
        return headers;
    }

    @Override
    public Priority getPriority()
    {
        return priority;
    }

    @Override
    protected void deliverResponse(final T response)
    {
        // With a null listener, the balance is discarded silently.
        if (listener != null)
        {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Gson errors are caught below and returned as a ParseError, so callers see them
            // through the error listener.
            return Response.success(gson.fromJson(parsed, type), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
            return Response.error(new ParseError(ex));
        }
    }

    @Override
    public void deliverError(VolleyError volleyError)
    {
        // This only defers to Volley's default error delivery.
        super.deliverError(volleyError);
    }
}
