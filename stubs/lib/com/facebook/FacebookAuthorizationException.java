package com.facebook;

/**
 * Stand-in for the Facebook SDK's authorization exception (a sign-in service that can't be had
 * here): a failed login.
 */
public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
