package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.lang.ref.WeakReference;

/**
 * Stand-in for React Native's ReactContext (an engine with native libraries that can't run here):
 * a context wrapper that knows the current activity (the one last given to onHostResume) and
 * hands out the JS modules. Only the device event emitter is offered; it records what is emitted.
 */
public class ReactContext extends ContextWrapper {

    private WeakReference<Activity> currentActivity;
    private DeviceEventManagerModule.RCTDeviceEventEmitter deviceEventEmitter;

    public ReactContext(Context base) {
        super(base);
    }

    /**
     * The same emitter each time for this context; any other JS module throws
     * IllegalArgumentException.
     */
    public synchronized <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName() + " here");
        }
        if (deviceEventEmitter == null) {
            deviceEventEmitter = new DeviceEventManagerModule.RCTDeviceEventEmitter();
        }
        return jsInterface.cast(deviceEventEmitter);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    /**
     * No module of this stand-in waits for activity results, so nothing is passed on.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }
}
