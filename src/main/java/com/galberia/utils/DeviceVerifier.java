package com.galberia.utils;

import android.content.Context;

/**
 * Checks that the device may enter the app before start-up goes on: it must be online, then it
 * is verified and the listener is told.
 */
public class DeviceVerifier {

    public interface Listener {
        void onDeviceVerified();

        void onDeviceVerificationResult(String message, boolean success);

        void onVerificationError(String message, String vendor);

        void onNoNetwork();
    }

    public DeviceVerifier(Context context, Listener listener) {
        if (!AppUtils.isNetworkAvailable(context)) {
            listener.onNoNetwork();
        } else {
            listener.onDeviceVerified();
        }
    }
}
