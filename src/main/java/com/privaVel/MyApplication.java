/*
 * Application subclass that keeps itself as a static singleton and starts a React Native runtime
 * at launch. onCreate runs the parent setup, stores the instance, and then builds the
 * ReactInstanceManager from the packaged JavaScript bundle. The manager begins loading its context
 * in the background, so the manager exists right after onCreate but its context may not be ready
 * yet. The class also holds a rewards array and writes a reward count into the parent's user data.
 */
package com.privaVel;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.ReactInstanceManager;
import com.galberia.giftcard.GiftCardApplication;

import react.ReactNativePackage;

public class MyApplication extends GiftCardApplication {

    /**
     * Set in onCreate, so getInstance returns null until the application is created, unless
     * setInstance was called first.
     */
    private static MyApplication instance;
    /**
     * Null until createReactInstanceManager runs from onCreate.
     */
    private ReactInstanceManager reactInstanceManager;
    /**
     * Public, and also reachable through getRewards and setRewards. It is null until something
     * sets it.
     */
    public ReadableArray rewards;

    public MyApplication() throws Throwable {
        super();
    }

    public static MyApplication getInstance(){
        return instance;
    }

    public static void setInstance(MyApplication app){
        instance = app;
    }
    public ReadableArray getRewards() {
        return rewards;
    }
    public void setRewards(ReadableArray rewards) {
        this.rewards = rewards;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned after super.onCreate, so code that runs inside the parent's onCreate still sees
        // the earlier value of instance.
        instance = this;
        createReactInstanceManager();
    }

	@Override
	protected void configureApiKeys() {
        // Credentials for the rewards API
        setClientId("YOUR_CLIENT_ID");
        setClientSecret("YOUR_CLIENT_SECRET");
        setApiKey("YOUR_API_KEY");
    }
	
	 public void setRewardCount(int count){
		  // Stores the count under the key "reward_count" in the map returned by the parent's
		  // getUserData.
		  getUserData().put("reward_count", count);
	  }
    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public void createReactInstanceManager() {

        // With developer support off, the JavaScript is read from the packaged asset rather than
        // from a development server. Each added package contributes its native modules to this
        // runtime, and BEFORE_RESUME is the starting state while no activity is attached.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(this)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModulePath("index")
                .addPackage(new com.facebook.react.shell.MainReactPackage())
                .addPackage(new com.react.rnspinkit.RNSpinkitPackage())
                .addPackage(new org.reactnative.camera.RNCameraPackage())
                .addPackage(new com.gds.quickfirebase.QuickFirebasePackage())
                .addPackage(new com.brentvatne.react.ReactVideoPackage())
                .addPackage(new com.oblador.vectoricons.VectorIconsPackage())
                .addPackage(new ReactNativePackage())
                .setUseDeveloperSupport(false)
                .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
                .build();
        // Loading is asynchronous, so callers of getReactInstanceManager must not assume the React
        // context is ready when onCreate returns.
        reactInstanceManager.createReactContextInBackground();
    }

}
