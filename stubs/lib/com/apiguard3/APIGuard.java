package com.apiguard3;

import android.app.Application;
import android.util.Log;

import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the APIGuard SDK (a request-protection service that can't be had here). It reads
 * the configuration resource it is given and reports to the callback's log; it protects nothing.
 */
public class APIGuard {

    public interface Callback {
        void checkCertificates(List<Certificate> certificates, String host);

        void log(String message);
    }

    private boolean initialized;

    public void initialize(Application application, Callback callback, int configResource, int logLevel, String environment) {
        application.getResources().openRawResource(configResource);
        initialized = true;
        Log.d("APIGuard", "initialized for " + environment);
        callback.log("APIGuard stand-in initialized (" + environment + ")");
    }

    /** No protection headers: the stand-in adds none. */
    public Map<String, String> getRequestHeaders(String url, byte[] body) {
        return new HashMap<>();
    }

    public void parseResponseHeaders(Map<String, String> headers) {
    }

    public boolean isInitialized() {
        return initialized;
    }
}
