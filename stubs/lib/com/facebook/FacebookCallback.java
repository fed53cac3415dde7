package com.facebook;

/**
 * Stand-in for the Facebook SDK's callback (a sign-in service that can't be had here): told how a
 * login or share ended.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
