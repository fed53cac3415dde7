package com.datatheorem.android.trustkit;

import android.content.Context;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for TrustKit (certificate pinning). The real library throws when it is initialised a
 * second time, which the host does for every test's application; this one may be initialised
 * again and hands out the platform's socket factory, pinning nothing.
 */
public class TrustKit {

    private static TrustKit instance;

    public static synchronized TrustKit initializeWithNetworkSecurityConfiguration(Context context) {
        instance = new TrustKit();
        return instance;
    }

    public static synchronized TrustKit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("TrustKit has not been initialized");
        }
        return instance;
    }

    public SSLSocketFactory getSSLSocketFactory(String serverHostname) {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
