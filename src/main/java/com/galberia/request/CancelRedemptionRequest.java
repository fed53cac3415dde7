/*
 * Cancels a redemption with a DELETE to the cancel endpoint. The redemption id is the last path
 * segment, and the push token and hash are query parameters. Headers carry the auth token, an MD5
 * of the session token plus the hash, and an HMAC digest of the versioned URL over an empty body,
 * which matches the body-less DELETE.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.config.ApiConfig;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CancelRedemptionRequest extends StringRequest
{
    private String redemptionId;
    private final String authHeaderName = "Authorization";
    private Priority priority = Priority.NORMAL;
    private String hash;

    public CancelRedemptionRequest(Context context, String redemptionId, Response.Listener<String> listener, Response.ErrorListener errorListener, String hash)
    {
        // String concatenation turns a null redemptionId into the text "null". The same id is
        // reused in getHeaders, so the sent URL and the signed URL name the same redemption.
        super(Method.DELETE, signUrl(ApiConfig.getBaseUrl() + context.getString(R.string.API_Cancel_Redemption) + "/" + redemptionId, hash), listener, errorListener);
        this.redemptionId = redemptionId;
        this.hash = hash;
        // This allows three retries with backoff 2.0. For example, a 10000 ms timeout grows to
        // 30000, 90000 and 270000 ms.
        setRetryPolicy(new DefaultRetryPolicy(context.getResources().getInteger(R.integer.api_timeout), 3, 2.0f));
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
            // The token is put even when it is null or blank; this request does not check it
            // first.
            headers.put("Authorization", GalberiaApplication.getInstance().getAuthToken());

            final String endpoint = GalberiaApplication.getInstance().getVersionedString(R.string.API_Cancel_Redemption) + "/" + redemptionId;

            final String url = signUrl(endpoint, hash);

            // The body is empty because the DELETE sends none, so the digest is computed over the
            // URL alone.
            final String body = "";

            xPchDigest = AppUtils.signHmacSha256Hex(url, body);

            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        }
        catch (final Exception ex)
        {
            if (!GalberiaApplication.getInstance().isDebugMode())
            {
                ex.printStackTrace();
            }
        }
        // This sits outside the try so the header key is always present. It holds null when
        // signing failed.
        headers.put("x-pch-digest", xPchDigest);

        return headers;
    }

    @Override
    public Priority getPriority()
    {
        return priority;
    }
}
