package com.galberia.utils;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

/**
 * Signs the user in and out of the sign-in services.
 */
public class AuthService {

    public static void signOut(Activity activity) {
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }
}
