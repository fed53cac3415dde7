/*
 * Generic Volley request that decodes a JSON reply with Gson into the Type held in responseType
 * and passes it to a listener. getHeaders sets Authorization from the authorization field. It also
 * adds an HMAC digest, computed over the versioned redemptions path with the client and hash query
 * parameters and an empty body. Finally it adds an MD5 of the session token joined with hash.
 * Priority comes from a field that starts at NORMAL.
 */
package com.galberia.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private Gson gson = new Gson();
    private Type responseType;
    private Response.Listener<T> listener;
    private String authorization;
    private String hash;

    private Priority priority = Priority.NORMAL;


    /***
     * Append client and hash params to the url
     */
    public static String buildSignedUrl(String url, String hash) {
        // The parameters go in the order client, then hash; the same order must appear wherever
        // this signed string is compared.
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
            // This uses the authorization field, not getAuthToken as the other requests do.
            params.put("Authorization", authorization);
            // An empty string is signed as the body, so the digest depends only on the path, the
            // client token and hash.
            digstStr = AppUtils.signHmacSha256Hex(buildSignedUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_Redemptions_create), hash), "");
            params.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + hash));
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // The header is added even when signing threw, in which case its value is null.
        params.put("x-pch-digest", digstStr);
        return params;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }


    @Override
    protected void deliverResponse(T response) {

        if (listener != null)
            listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {

        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));

            // Gson returns null for an empty body, which becomes a successful null result. The
            // value is passed on as T without a check.
            return Response.success(gson.fromJson(json, responseType),
                    HttpHeaderParser.parseCacheHeaders(response));


        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            return Response.error(new ParseError(e));
        }
    }

    /**
     * This fixes the method to GET, with a null URL and a null error listener; the other fields
     * keep their initial values.
     */
    protected GsonRequest() {
        super(Method.GET, null, null);
    }

}
