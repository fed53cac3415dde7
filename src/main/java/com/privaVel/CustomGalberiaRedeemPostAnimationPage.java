/*
 * Shows the post-redeem result as the React Native component "CustomPostRedeemScene", passing a
 * string array under "redeemInfo" in the launch bundle. With the "from_stripe" extra, that array
 * holds one JSON string per reward held by MyApplication. Otherwise it holds the current user's
 * RedeemInfo serialized by Gson, plus a "redeemableName" fallback. The app's shared
 * ReactInstanceManager is reused when it has a live context; otherwise a private one is built and
 * ownsInstanceManager records that. onDestroy destroys only a manager this screen built, and back
 * navigation always ends in goHome.
 */
package com.privaVel;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.google.gson.Gson;
import com.galberia.application.GalberiaApplication;
import com.galberia.base.RedeemPostAnimationActivity;
import com.react.rnspinkit.RNSpinkitPackage;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import react.ReactNativePackage;

public class CustomGalberiaRedeemPostAnimationPage extends RedeemPostAnimationActivity {

  private ReactRootView reactRootView;
  private ReactInstanceManager reactInstanceManager;
  private Bundle launchBundle;
  private boolean fromStripe = false;
  private boolean ownsInstanceManager = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Forces full screen brightness while this window is shown.
    WindowManager.LayoutParams lp = getWindow().getAttributes();
    lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
    getWindow().setAttributes(lp);

  }

  @Override
  protected void setupViews() {
    setupReactView();
  }

  private void setupReactView() {
      Log.e("ReadableArray",""+MyApplication.getInstance().getRewards());
      setContentView(R.layout.activity_post_redeem);

      reactRootView = findViewById(R.id.react_root_view);

      launchBundle = new Bundle();

      if(getIntent()!=null){
        fromStripe = getIntent().getBooleanExtra("from_stripe",false);
      }

      // Stays null when "from_stripe" is set but no rewards are held, so the bundle then carries
      // null under "redeemInfo".
      String[] s = null;

      if (fromStripe){

        if(MyApplication.getInstance().getRewards()!=null){
          ArrayList<Object> rewardMaps = MyApplication.getInstance().getRewards().toArrayList();
          String[] rewards = new String[rewardMaps.size()];

          // Each element must be a Map. For example, two held rewards give a two-element array of
          // JSON object strings.
          for (int i = 0; i < rewardMaps.size(); i++) {
              rewards[i] = new JSONObject((Map<String, Object>) rewardMaps.get(i)).toString();
          }

          s = rewards;

        }

      }else{
        Gson gson = new Gson();
        // Produces a one-element array. getRedeemInfo() must be non-null here because the next
        // check dereferences it.
        s = new String[]{gson.toJson(GalberiaApplication.getInstance().getCurrentUser().getRedeemInfo())};

        // TextUtils.isEmpty is true for both null and "", and in either case the card's base
        // redeemable name is sent instead.
        if(TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getRedeemInfo().getRedeemedRewardName())) {
          launchBundle.putString("redeemableName",GalberiaApplication.getInstance().getCurrentCard().getBaseRedeemableName());
        }

      }

      launchBundle.putStringArray("redeemInfo",s);

      reactInstanceManager = MyApplication.getInstance().getReactInstanceManager();

      // A live context means the shared manager is already running, so it is only resumed with
      // this activity as host. Otherwise a fresh manager is built from the bundled JS asset with
      // developer support off.
      ReactContext reactContext = reactInstanceManager.getCurrentReactContext();
      if (reactContext != null) {
        reactContext.onHostResume(this);
      } else {

        reactInstanceManager = ReactInstanceManager.builder()
            .setApplication(getApplication())
            .setBundleAssetName("index.android.bundle")
            .setJSMainModulePath("index")
            .addPackage(new MainReactPackage())
            .addPackage(new RNSpinkitPackage())
            .addPackage(new com.gds.quickfirebase.QuickFirebasePackage())
            .addPackage(new com.brentvatne.react.ReactVideoPackage())
            .addPackage(new ReactNativePackage())
            .setUseDeveloperSupport(false)
            .setInitialLifecycleState(LifecycleState.RESUMED)
            .setCurrentActivity(this)
            .build();
        // Marks the manager as built here, so onDestroy destroys it rather than just detaching
        // from it.
        ownsInstanceManager = true;
      }

      if(reactInstanceManager!=null){
        reactRootView.startReactApplication(reactInstanceManager, "CustomPostRedeemScene", launchBundle);
      }

    }

    @Override
    protected void onDestroy() {
        if (reactRootView != null) {
            // Unmounts the root view before the manager's host-destroy call so the component is
            // torn down while its host still exists.
            reactRootView.unmountReactApplication();
        }
        if (reactInstanceManager != null) {
            reactInstanceManager.onHostDestroy(this);
            // A shared manager only gets onHostDestroy, so other screens can keep using it.
            if (ownsInstanceManager) {
                reactInstanceManager.destroy();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Log.e("onBackPressed","onBackPressed");
        // Both branches end in goHome. When a manager exists, the back press is forwarded to the
        // React side first.
        if (reactInstanceManager != null) {
            Log.e("onBackPressed","onBackPressed");
            reactInstanceManager.onBackPressed();
            goHome();
        }else{
            goHome();
        }
    }

    /**
     * Sets the refresh flag, then opens home by implicit action. FLAG_ACTIVITY_CLEAR_TOP removes
     * activities stacked above an existing home instance, and this screen then finishes.
     */
    public void goHome() {
        MyApplication.getInstance().setRefreshRequired(true);
        Intent intent = new Intent(getString(R.string.INTENT_HOME));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
