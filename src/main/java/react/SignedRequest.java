/*
 * Sends a Volley string request whose URL gains client and hash query parameters and whose headers
 * carry an HMAC-SHA256 digest and an MD5 session hash. The constructor keeps the unsigned URL,
 * timestamp and params; Volley later calls getHeaders, which rebuilds the signed path from those
 * same values, so the URL and the headers agree on the timestamp.
 */
package react;

import android.content.ContentValues;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.galberia.application.GalberiaApplication;
import com.galberia.utils.AppUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SignedRequest extends StringRequest {

    private HashMap<String, String> params = null;
    private String timestamp = null, url = null;
    public SignedRequest(int method, String url, String timestamp, HashMap<String, String> params, Response.Listener<String> responseListener,
                         Response.ErrorListener errorListener) {
        // buildSignedUrl is static because it runs inside the super call, before any field is set.
        super(method, buildSignedUrl(url, timestamp), responseListener, errorListener);
        this.params = params;
        this.timestamp = timestamp;
        this.url = url;
    }

    private static String buildSignedUrl(String url, String timestamp) {
        ContentValues params = new ContentValues();
        params.put("client", GalberiaApplication.getInstance().getPushToken());
        params.put("hash", timestamp);
        return appendQuery(url, params);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        String urlSigned = null;
        Map<String, String> headers =  AppUtils.addDefaultHeaders(null);
        try {
            headers.put("Authorization", GalberiaApplication.getInstance().getAuthToken());
            String mapUrl = new URL(url).getPath();
            if(url.contains("?")) {
                String[] splitRequest = url.split("\\?");
                mapUrl += "?" + splitRequest[1];
            }
            // The digest covers the original path and query plus the client and hash params; its
            // second argument is the encoded form body when params exist, else "". Example: path
            // /a with query b=1 signs /a?b=1&client=…&hash=timestamp.
            urlSigned = AppUtils.signHmacSha256Hex(buildSignedUrl(mapUrl, timestamp), params != null && params.size() > 0 ? new String(getBody(), "UTF-8") : "");
            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + timestamp));
        }catch (Exception e){
            // If any step fails, urlSigned stays null and is still put under x-pch-digest; the
            // stack trace is printed only outside debug mode.
            if(!GalberiaApplication.getInstance().isDebugMode())
                e.printStackTrace();
        }
        headers.put("x-pch-digest", urlSigned);
        return headers;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(String response) {
        super.deliverResponse(response);
    }

    /**
     * Adds '?' when the URL has no query yet and '&' otherwise, then the encoded params: "/a"
     * becomes "/a?…" and "/a?b=1" becomes "/a?b=1&…".
     */
    public static String appendQuery(final String url, final ContentValues params) {
        final StringBuilder sb = new StringBuilder(url);
        if (!url.contains("?")) {
            sb.append('?');
        } else {
            sb.append('&');
        }
        sb.append(QueryEncoder.encode(params, "utf-8"));
        return sb.toString();
    }
}
