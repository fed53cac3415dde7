/*
 * Loads the signed-in user's profile with a high-priority GET and uses Gson to turn the JSON into
 * a User. getHeaders adds Authorization, a digest over the versioned user path with an empty body,
 * and the hash header derived from the session. While parsing, if a stored flag says a GCM token
 * was held back, the flag is cleared and the stored token is sent as a profile update on the
 * shared Volley queue. No retry policy is set here, so the default one from Volley's Request
 * constructor applies.
 */
package com.galberia.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.galberia.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.background.CheckInPreferences;
import com.galberia.background.EndpointUrls;
import com.galberia.background.PreferenceStore;
import com.galberia.models.User;
import com.galberia.utils.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserRequest<T> extends Request<T> {

    /**
     * Must describe User or a subtype, because parseNetworkResponse casts the Gson result to User.
     */
    private final Type responseType;
    protected Response.Listener<T> responseListener = null;
    /**
     * Used for PreferenceStore access and for building the follow-up ProfileUpdateRequest.
     */
    protected Context context = null;

    /**
     * Kept so getHeaders can rebuild the signed path and derive the hash header.
     */
    private String requestHash = null;

    public UserRequest(Context context, Type type, Response.Listener<T> listener, Response.ErrorListener errorListener, final String hash) {
        super(Request.Method.GET, signUrl(EndpointUrls.getInstance().getUserUrl(), hash), errorListener);
        this.responseListener = listener;
        this.context = context;
        this.requestHash = hash;
        this.responseType = type;
    }

    public static String signUrl(String url, String hash) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new BasicNameValuePair("client", GalberiaApplication.getInstance().getPushToken()));
        parameters.add(new BasicNameValuePair("hash", hash));
        url = AppUtils.appendQueryParams(url, parameters);
        return url;
    }

    @Override
    public Request.Priority getPriority() {
        // Always HIGH, whatever the caller wants.
        return Request.Priority.HIGH;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map header = AppUtils.addDefaultHeaders(null);
        String digest = null;
        try {
            header.put("Authorization", GalberiaApplication.getInstance().getAuthToken());

            // The digest covers the versioned user path with the client and hash parameters.
            final String finalUrl = signUrl(GalberiaApplication.getInstance().getVersionedString(R.string.API_User), this.requestHash);
            // The GET has no body, so an empty string is signed.
            String signingString = "";

            digest = AppUtils.signHmacSha256Hex(finalUrl, signingString);

            // MD5 hex of the session token followed by requestHash.
            String hash = AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + this.requestHash);

            header.put("x-pch-hash", hash);

        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
        // The key is added even when signing threw, and then it holds null.
        header.put("x-pch-digest", digest);
        return header;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            Gson gson = new Gson();
            // If Gson yields something other than a User, the cast throws ClassCastException,
            // which becomes a ParseError.
            User user = (User) gson.fromJson(jsonString, responseType);
            // Volley calls parseNetworkResponse on a worker thread, so this preference read and
            // the follow-up request happen off the main thread.
            boolean hold = PreferenceStore.getInstance(context).getBoolean("IS_GCM_TOKEN_HOLD", Boolean.valueOf(false));

            // a token held back earlier is sent now that the user is loaded
            if (hold) {
                // The flag is cleared before sending, so a held token is sent at most once, even
                // if sendGcmToken then fails.
                PreferenceStore.getInstance(context).putBoolean("IS_GCM_TOKEN_HOLD", false);
                sendGcmToken(PreferenceStore.getInstance(context).getString("GCM_TOKEN"), user);
            }

            return Response.success((T) user, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {

        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    protected void sendGcmToken(String token, User user) {
        // Marks the server as not updated before any check, so the flag is reset even when nothing
        // gets sent.
        CheckInPreferences.getInstance().saveBoolean(false, "IS_SERVER_UPDATED");
        try {
            // A request is queued only when the user has an auth token and the stored token is not
            // null.
            if (user != null && user.getAuthToken() != null) {
                if (token != null) {
                    HashMap<String, String> params = new HashMap<String, String>();
                    ProfileUpdateRequest.putIfNotNull("gcm_token", token, params);
                    // Passes the current time in milliseconds as a string, along with null for the
                    // listeners and the last argument.
                    ProfileUpdateRequest request = new ProfileUpdateRequest(context, params, null, null, String.valueOf(System.currentTimeMillis()), null);
                    // The update is queued while this response is still being parsed, so it runs
                    // independently of delivery to responseListener.
                    VolleyQueue.getQueue().add(request);
                }
            }
        } catch (Exception e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
        }
    }

}
