package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for React Native's ReactInstanceManager (an engine with native libraries that can't run
 * here): holds what its builder was given. createReactContextInBackground() makes, at once, a
 * ReactApplicationContext on the application (resumed on the builder's activity, if any) and has
 * each package create its native modules on it, so the app's bridge modules exist and run for
 * real; the context and the modules are kept. No JavaScript runs.
 */
public class ReactInstanceManager {

    private final Application application;
    private final String bundleAssetName;
    private final String jsMainModulePath;
    private final List<ReactPackage> packages;
    private final LifecycleState lifecycleState;
    private final Activity initialActivity;
    private final DevSupportManager devSupportManager;
    private final List<NativeModule> nativeModules = new ArrayList<>();
    private ReactApplicationContext currentReactContext;
    private final List<ReactInstanceEventListener> eventListeners = new ArrayList<>();

    /**
     * Told when the context is made.
     */
    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    ReactInstanceManager(ReactInstanceManagerBuilder builder) {
        application = builder.application;
        bundleAssetName = builder.bundleAssetName;
        jsMainModulePath = builder.jsMainModulePath;
        packages = Collections.unmodifiableList(new ArrayList<>(builder.packages));
        lifecycleState = builder.initialLifecycleState;
        initialActivity = builder.currentActivity;
        devSupportManager = new DevSupportManager(builder.useDeveloperSupport);
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /**
     * Makes the context and the packages' modules; later calls keep the first context.
     */
    public void createReactContextInBackground() {
        if (currentReactContext != null) {
            return;
        }
        ReactApplicationContext context = new ReactApplicationContext(application);
        if (initialActivity != null) {
            context.onHostResume(initialActivity);
        }
        for (ReactPackage reactPackage : packages) {
            nativeModules.addAll(reactPackage.createNativeModules(context));
        }
        currentReactContext = context;
        for (ReactInstanceEventListener listener : eventListeners) {
            listener.onReactContextInitialized(context);
        }
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        eventListeners.add(listener);
    }

    /**
     * Null until createReactContextInBackground() (or a root view's startReactApplication) ran.
     */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /**
     * Hands the back press to JS as the "hardwareBackPress" event; without a context it does
     * nothing.
     */
    public void onBackPressed() {
        if (currentReactContext != null) {
            currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("hardwareBackPress", null);
        }
    }

    public void showDevOptionsDialog() {
        devSupportManager.showDevOptionsDialog();
    }

    public DevSupportManager getDevSupportManager() {
        return devSupportManager;
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    public LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    public String getBundleAssetName() {
        return bundleAssetName;
    }

    public String getJSMainModulePath() {
        return jsMainModulePath;
    }

    /**
     * The context forgets the activity if it is the given one.
     */
    public void onHostDestroy(Activity activity) {
        if (currentReactContext != null && currentReactContext.getCurrentActivity() == activity) {
            currentReactContext.onHostDestroy();
        }
    }

    /**
     * Drops the context and its modules.
     */
    public void destroy() {
        currentReactContext = null;
        nativeModules.clear();
    }

    /**
     * The modules the packages made in createReactContextInBackground(), in package order.
     */
    public List<NativeModule> getNativeModules() {
        return Collections.unmodifiableList(nativeModules);
    }
}
