package com.facebook;

/**
 * Stand-in for the Facebook SDK's request error (a sign-in service that can't be had here): why a
 * Graph request failed.
 */
public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
