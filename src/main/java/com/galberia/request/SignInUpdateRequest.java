/*
 * Refreshes the signed-in user with a signed GET and passes the JSON reply, together with the
 * login type given to the constructor, to saveUser, inherited from BaseRequest. buildSignedUrl
 * adds client and hash query parameters. getHeaders adds the application's auth token, an
 * x-pch-digest over the versioned path with an empty body, and an x-pch-hash of session token plus
 * hash.
 */
package com.galberia.request;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.background.EndpointUrls;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SignInUpdateRequest<T> extends BaseRequest<T> {

    User.LoginType loginType;
    private String hash;

    public static String buildSignedUrl(String url, String hash) {
        List<NameValuePair> signedParams = new ArrayList<>();
        signedParams.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        signedParams.add(new BasicNameValuePair("hash", hash));
        String projectedUrl=  AppUtils.appendQueryParams(url, signedParams);
        return projectedUrl;
    }

    public SignInUpdateRequest(Context context, Response.Listener<T> listener, Response.ErrorListener errorListener, User.LoginType loginType, String hash) {
        super(Request.Method.GET, buildSignedUrl(EndpointUrls.getInstance().getUserSignInUpdateUrl(), hash), errorListener);
        // The super call passes only the method, URL and error listener, so context and the
        // success listener are set on the inherited fields here.
        this.loginType = loginType;
        this.context = context;
        this.successListener = listener;
        this.hash=hash;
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

        String digest = null;
        try {

            // If any step in this try throws, the remaining headers in it are skipped, and
            // x-pch-digest is sent below as null when not yet computed.
            params.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            String url = GalberiaApplication.getInstance().getVersionedString(R.string.API_User_SignIn_Update);
            String signedUrl = buildSignedUrl(url, hash);
            String requestBody = "";
            // A GET has no body, so the digest covers the signed path and an empty string.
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
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // Logs only the body's length, at error level, never its content.
            Log.e("Services call Json Data", json.length() + "");

            // The result of saveUser is cast to T unchecked. Any exception it or the decoding
            // throws is returned as a ParseError.
            return Response.success((T) saveUser(json, loginType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }

    }
}
