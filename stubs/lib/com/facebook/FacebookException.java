package com.facebook;

/**
 * Stand-in for the Facebook SDK's exception (a sign-in service that can't be had here): a failed
 * Facebook call.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
