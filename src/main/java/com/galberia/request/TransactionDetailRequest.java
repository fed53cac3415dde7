/*
 * Loads one check-in transaction. The transaction id is formatted into a string resource to form
 * the path, and client and hash are appended as query parameters. The response is decoded with
 * Gson into TransactionDetail. getHeaders formats the same resource again and passes it through
 * getVersionedPath, so the signed URL names the same transaction.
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
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;
import com.galberia.models.TransactionDetail;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the details of a single check-in transaction.
 *
 * @param <T>
 */
public class TransactionDetailRequest<T> extends Request<T>
{
    private final String authHeaderName = "Authorization";
    private Response.Listener<T> listener;
    private String hash;
    private String transactionId;
    private Context context;

    public TransactionDetailRequest(Context context, String transactionId, Response.Listener<T> listener, Response.ErrorListener errorListener, String hash)
    {
        // getString with a format argument fills the resource's placeholder with transactionId.
        super(Method.GET, signUrl(ApiConfig.getBaseUrl() + context.getString(R.string.API_User_Checkins_Transaction, transactionId), hash), errorListener);
        this.listener = listener;
        this.hash = hash;
        // With a multiplier of 1, Volley doubles the timeout on each retry, up to api_max_retries.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), context.getResources().getInteger(R.integer.api_max_retries), 1));
        // The context and id are kept because getHeaders, which runs later, formats the path again
        // from them.
        this.context = context;
        this.transactionId = transactionId;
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
            GalberiaApplication application = GalberiaApplication.getInstance();

            // The token is trimmed only for this check. A non-blank token is sent as it is stored.
            if (application.getAuthToken() != null && application.getAuthToken().trim().length() != 0)
            {
                headers.put(authHeaderName, application.getAuthToken());
            }

            // This is the same formatted path as the constructor's, but passed through
            // getVersionedPath instead of being prefixed with the base URL.
            final String endpoint = GalberiaApplication.getInstance().getVersionedPath(context.getString(R.string.API_User_Checkins_Transaction, transactionId));

            final String url = signUrl(endpoint, hash);

            final String body = "";

            xPchDigest = AppUtils.signHmacSha256Hex(url, body);

            // This is the MD5 of the session token followed by the hash, so it changes when either
            // value changes.
            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
        }
        headers.put("x-pch-digest", xPchDigest);

        return headers;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {
            String parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Whatever T is, the body is always decoded to TransactionDetail, so callers must
            // declare T as TransactionDetail. A new Gson instance is built on each parse.
            return Response.success((T) new Gson().fromJson(parsed, TransactionDetail.class), HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
            return Response.error(new ParseError(ex));
        }
    }

    @Override
    protected void deliverResponse(final T response)
    {
        // With a null listener, the decoded transaction is discarded.
        if (listener != null)
        {
            listener.onResponse(response);
        }
    }
}
