package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login manager (a sign-in service that can't be had here): every
 * login succeeds as the held profile, with the asked permissions granted, and onSuccess reaches
 * the callbacks registered with the latest CallbackManager, later on the main looper.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private final List<FacebookCallback<LoginResult>> callbacks = new ArrayList<>();
    private CallbackManager callbackManager;
    private int tokenCounter;

    public static LoginManager getInstance() {
        return instance;
    }

    /** Callbacks of an earlier CallbackManager (an earlier screen) are dropped. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (callbackManager != this.callbackManager) {
            callbacks.clear();
            this.callbackManager = callbackManager;
        }
        callbacks.add(callback);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(new LinkedHashSet<>(permissions));
    }

    /** The publish permissions are added to those of the current token. */
    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        Set<String> granted = new LinkedHashSet<>();
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null) {
            granted.addAll(current.getPermissions());
        }
        granted.addAll(permissions);
        logIn(granted);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    private void logIn(Set<String> permissions) {
        tokenCounter++;
        AccessToken token = new AccessToken("stand-in-token-" + Profile.ID + "-" + tokenCounter, permissions);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(Profile.ID, Profile.FIRST_NAME, Profile.LAST_NAME, Profile.NAME));
        final LoginResult result = new LoginResult(token);
        final List<FacebookCallback<LoginResult>> targets = new ArrayList<>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (FacebookCallback<LoginResult> callback : targets) {
                    callback.onSuccess(result);
                }
            }
        });
    }
}
