package com.privaVel;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.h;
import com.galberia.giftcard.GiftCardApplication;

import react.ReactNativePackage;

public class MyApplication extends GiftCardApplication {

    /**
     * Set in onCreate, so getInstance3 returns null until the application is created, unless
     * setInstance was called first.
     */
    private static MyApplication instance2;
    private h reactInstanceManager;
    public ReadableArray rewards;

    public MyApplication() throws Throwable {
        super();
    }

    public static MyApplication getInstance3(){
        return instance2;
    }

    public static void setInstance(MyApplication app){
        instance2 = app;
    }
    /**
     * rewards is public, so it can also be assigned directly, bypassing setRewards.
     */
    public ReadableArray getRewards() {
        return rewards;
    }
    public void setRewards(ReadableArray rewards) {
        this.rewards = rewards;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        instance2 = this;
        createReactInstanceManager();
    }

	@Override
	protected void configureApiKeys() {
        // Credentials for the rewards API
        setClientId("YOUR_CLIENT_ID");
        setClientSecret("YOUR_CLIENT_SECRET");
        setApiKey("YOUR_API_KEY");
    }
	
	 /**
	  * Stores the count under the "reward_count" key in the container returned by getUserData.
	  */
	 public void setRewardCount(int count){
		  getUserData().put("reward_count", count);
	  }
    public h getReactInstanceManager() {
        return reactInstanceManager;
    }

    public void createReactInstanceManager() {

        reactInstanceManager = h.a()
                .a(this)
                .a("index.android.bundle")
                .b("index")
                .a(new com.facebook.react.e.b_2())
                .a(new com.react.rnspinkit.a_2())
                .a(new org.reactnative.camera.b_2())
                .a(new com.gds.quickfirebase.a_2())
                .a(new com.brentvatne.a.b_2())
                .a(new com.oblador.vectoricons.a_2())
                .a(new ReactNativePackage())
                .a(false)
                .a(LifecycleState.BEFORE_RESUME)
                .a();
        reactInstanceManager.c();
    }

}
