package com.galberia.utils;

import com.android.volley.NetworkResponse;
import com.apiguard3.APIGuard;

import java.util.Map;

/**
 * Passes the requests to the guarded sign-in, sign-up and forgot-password URLs through APIGuard: its
 * headers join the request's signed headers, and each response, failed ones too, goes back to it.
 */
public class RequestSigner {

    public static Map<String, String> signHeaders(String url, Map<String, String> headers, APIGuard guard) {
        if (guard != null) {
            headers.putAll(guard.getRequestHeaders(url, null));
        }
        return headers;
    }

    public static void handleResponse(NetworkResponse response, APIGuard guard) {
        if (guard != null && response != null) {
            guard.parseResponseHeaders(response.headers);
        }
    }
}
