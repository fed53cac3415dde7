/*
 * Holds the app's Volley request queues. requestQueue uses TrustKit certificate pinning for the
 * API host taken from ApiConfig, and it must be created through initQueue before getQueue is
 * called. getPlainQueue lazily creates a second, unpinned queue for other hosts.
 */
package com.galberia.application;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.datatheorem.android.trustkit.TrustKit;
import com.galberia.config.ApiConfig;

import java.net.MalformedURLException;
import java.net.URL;

public class VolleyQueue {

    /**
     * Stays null until initQueue runs, and also when the base URL fails to parse.
     */
    private static RequestQueue requestQueue;
    private static RequestQueue plainQueue;

    static void initQueue(final Context context) {
        requestQueue = createQueue(context);
    }

    /**
     * TrustKit is initialized from the app's network security configuration first, because
     * getInstance is used right after to get the pinned socket factory.
     */
    private static RequestQueue createQueue(final Context context) {

        TrustKit.initializeWithNetworkSecurityConfiguration(context);
        try {
            final URL url = new URL(ApiConfig.getBaseUrl());
            // The SSL socket factory is chosen for the base URL's host only, so pinning is applied
            // for that host.
            final HurlStack stack = new HurlStack(null, TrustKit.getInstance().getSSLSocketFactory(url.getHost()));
            return Volley.newRequestQueue(context, stack);

        } catch (final MalformedURLException e) {
            if (!GalberiaApplication.getInstance().isDebugMode()) {
                e.printStackTrace();
            }
            // On a malformed base URL this returns null, and later getQueue calls throw
            // IllegalStateException.
            return null;
        }

    }

    /**
     * A queue for hosts other than the API's, whose secure connections requestQueue pins; made on
     * the first call.
     */
    public static synchronized RequestQueue getPlainQueue(Context context) {
        if (plainQueue == null) {
            plainQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return plainQueue;
    }

    /**
     * Throws instead of returning null, so a call made before initQueue, or after a failed init,
     * fails right away.
     */
    public static RequestQueue getQueue() {
        if (requestQueue == null) {
            throw new IllegalStateException("RequestQueue not initialized");
        } else
            return requestQueue;
    }
}
