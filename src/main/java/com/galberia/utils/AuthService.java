package com.galberia.utils;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.galberia.R;
import com.galberia.application.VolleyQueue;
import com.galberia.background.PreferenceStore;
import com.galberia.helpers.DatePickerHelper;
import com.galberia.models.User;
import com.galberia.request.ApiErrorHandler;
import com.galberia.request.FacebookConnectRequest;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.request.SignInRequest;
import com.galberia.request.SignUpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the user in and out of the sign-in services: email sign-in and sign-up, and the Facebook
 * sign-in, whose profile comes back from FacebookActivity (request 8888) and is connected to an
 * account. Each request saves the user it gets; the callback then hears the user or the error.
 */
public class AuthService {

    public interface AuthCallback {
        void onSuccess(User user);

        void onError(String error);
    }

    /** The service waiting for the FacebookActivity result. */
    private static AuthService facebookPending;

    private final Activity activity;
    private AuthCallback callback;

    public AuthService(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback hears the next sign-in of this service, the Facebook one too: the service that set
     * it last gets the profile that FacebookActivity returns (onFacebookResult).
     */
    public void setCallback(AuthCallback callback) {
        this.callback = callback;
        facebookPending = this;
    }

    public void login(String email, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user[email]", email);
        params.put("user[password]", password);
        // the push token, which the sign-in then sends with the profile
        ProfileUpdateRequest.putIfNotNull("user[gcm_token]", PreferenceStore.getInstance(activity).getString("GCM_TOKEN"), params);
        VolleyQueue.getQueue().add(new SignInRequest<User>(activity, params, userListener, errorListener,
                String.valueOf(System.currentTimeMillis())));
    }

    public void register(Map<String, String> params) {
        ProfileUpdateRequest.putIfNotNull("user[gcm_token]", PreferenceStore.getInstance(activity).getString("GCM_TOKEN"), params);
        VolleyQueue.getQueue().add(new SignUpRequest<User>(activity, params, userListener, errorListener,
                String.valueOf(System.currentTimeMillis())));
    }

    /**
     * The FacebookActivity result: its profile is connected to the account with that Facebook id.
     */
    public static void onFacebookResult(int resultCode, Intent data) {
        AuthService service = facebookPending;
        facebookPending = null;
        if (service != null) {
            service.connectFacebookUser(resultCode, data);
        }
    }

    private void connectFacebookUser(int resultCode, Intent data) {
        DatePickerHelper profile = data == null ? null
                : (DatePickerHelper) data.getSerializableExtra(activity.getString(R.string.facebook_user));
        if (resultCode != Activity.RESULT_OK || profile == null) {
            callback.onError(activity.getString(R.string.str_login_with_facebook_failed));
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("fb_uid", profile.getFacebookId());
        params.put("access_token", profile.getAccessToken());
        params.put("email", profile.getEmail());
        params.put("first_name", profile.getFirstName());
        params.put("last_name", profile.getLastName());
        params.put("birthday", profile.getBirthday());
        params.put("card_number", profile.getCardNumber());
        VolleyQueue.getQueue().add(new FacebookConnectRequest<User>(activity, params, userListener, errorListener,
                String.valueOf(System.currentTimeMillis())));
    }

    private final Response.Listener<User> userListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User user) {
            callback.onSuccess(user);
        }
    };

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            callback.onError(new ApiErrorHandler(error).getBody());
        }
    };

    public static void signOut(Activity activity) {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }
}
