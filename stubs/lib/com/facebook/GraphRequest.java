package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's Graph request (a sign-in and share service that can't be had
 * here): answered on the main looper from the held profile. "me" gives the profile's asked
 * fields; a POST to me/feed, me/photos, me/videos or me/achievements succeeds with a new post id.
 * Without a current access token the answer is an error.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private static final List<String> PROFILE_FIELDS = Arrays.asList("id", "name", "email", "birthday");
    private static final List<String> POST_PATHS = Arrays.asList("me/feed", "me/photos", "me/videos", "me/achievements");

    private static int postCounter;

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null || AccessToken.getCurrentAccessToken() == null) {
            return new GraphResponse(null, new FacebookRequestError("No access token"));
        }
        String path = graphPath == null ? "" : graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        try {
            if (httpMethod == HttpMethod.GET && path.equals("me")) {
                return new GraphResponse(profileJson(), null);
            }
            if (httpMethod == HttpMethod.POST && POST_PATHS.contains(path)) {
                postCounter++;
                return new GraphResponse(new JSONObject().put("id", Profile.ID + "_" + postCounter), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(null, new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
    }

    private JSONObject profileJson() throws JSONException {
        String fields = parameters.getString("fields");
        List<String> asked = fields == null || fields.trim().isEmpty()
                ? PROFILE_FIELDS : Arrays.asList(fields.replace(" ", "").split(","));
        JSONObject json = new JSONObject();
        if (asked.contains("id")) json.put("id", Profile.ID);
        if (asked.contains("name")) json.put("name", Profile.NAME);
        if (asked.contains("email")) json.put("email", Profile.EMAIL);
        if (asked.contains("birthday")) json.put("birthday", Profile.BIRTHDAY);
        return json;
    }
}
