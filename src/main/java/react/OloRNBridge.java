/*
 * Exposes a React Native module named OloRNBridge that gives JavaScript its ordering config,
 * reports location state, updates the user's phone number and drives the current native activity
 * (tab bar, settings screen, login screen). Static helpers let native code push payload-free
 * events such as UserLoggedIn and ViewWillAppear to JavaScript through the device event emitter.
 * Config values are read from GalberiaApplication's current card and current user. Each value
 * falls back to a field default when the card or user is missing or the value is empty. Many
 * methods catch and log exceptions instead of passing them back to JavaScript.
 */
package react;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.privaVel.CustomMenuActivity;
import com.privaVel.MyApplication;
import com.privaVel.R;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.models.User;
import com.galberia.request.ProfileUpdateRequest;
import com.galberia.utils.AppUtils;

import java.util.HashMap;

import org.json.JSONObject;

@ReactModule(
  name = "OloRNBridge"
)
public class OloRNBridge extends ReactContextBaseJavaModule {



    /**
     * Per-instance fallbacks used by the config getters below when the card or user supplies
     * nothing; all are empty strings except TAB_HEADER, which is always sent to JavaScript as it
     * stands.
     */
    String BASE_URL = "";
    String OLO_PROVIDER = "";
    String OLO_KEY = "";
    String USER_NAME = "";
    String ACCESS_TOKEN = "";
    String TAB_HEADER = "0";


    public OloRNBridge(ReactApplicationContext reactContext) {
      super(reactContext);


    }

  @ReactMethod
    public void hud(boolean isShowSpinner,String hudTitle, String hudSubtitle){


  }



    /**
     * A null context is skipped silently, and any exception from getJSModule or emit is caught and
     * logged, so the caller never sees a failure; userLoggedOut and viewWillAppear follow the same
     * pattern.
     */
    public static void loginUser(ReactContext reactContext) {
        try {
            Log.e("loginUser", "loginUser OloRNBridvghjge");
            if (reactContext != null)
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UserLoggedIn", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void userLoggedOut(ReactContext reactContext) {
      try {
	      Log.e("userLoggedOut", "userLoggedOut OloRNBridge");
  	      if (reactContext != null)
	          reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
	                  .emit("UserLoggedOut", null);
      }catch (Exception e){
      	 e.printStackTrace();
      }
    }

    /**
     * Emits ViewWillAppear, while ReactNativeBridge.viewWillAppear emits RMViewWillAppear, so
     * JavaScript listeners must use the name matching the module that fires it.
     */
    public static void viewWillAppear(ReactContext reactContext) {
        try {
            Log.e("viewWillAppear", "viewWillAppear OloRNBridge");
            if (reactContext != null)
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("ViewWillAppear", null);
        }catch (Exception e){
            e.printStackTrace();
        }
    }


  /**
   * Unlike the helpers above it does not test the context for null, so a null context ends in the
   * catch block and is only logged.
   */
  @ReactMethod
  public static void updateLocation(ReactContext reactContext) {
      try {
        reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                  .emit("LocationProvided", null);
      }catch (Exception e){
        e.printStackTrace();
      }

    }

    /**
     * Builds the whole map and invokes the callback once. Every value is a string, including
     * SHOW_NATIVE_HUD ("false") and ENABLE_GALBERIA_GIFT_CARDS ("true" or "false"), except
     * ENABLE_SPLIT_PAYMENT, which is a boolean. There is no try block here, so an exception while
     * reading the card means the callback is not invoked.
     */
    @ReactMethod
    public void getOloConfig(Callback callback) {
        WritableMap copyResult = Arguments.createMap();
        copyResult.putString("BASE_URL", getBaseUrl());
        copyResult.putString("OLO_PROVIDER", getOloProviderKey());
        copyResult.putString("OLO_KEY", getOloApiKeyAndroid());
        copyResult.putString("USER_NAME", getOloUser());
        copyResult.putString("ACCESS_TOKEN", getAccessToken());
        copyResult.putString("SHOW_NATIVE_HUD", "false");
        copyResult.putString("TAB_HEADER", TAB_HEADER);
        copyResult.putString("ENABLE_GALBERIA_GIFT_CARDS", String.valueOf(GalberiaApplication.getInstance().getCurrentCard().isEnableGiftCards()));
        copyResult.putBoolean("ENABLE_SPLIT_PAYMENT", isSplitPaymentEnable());
        callback.invoke(copyResult);
    }

    /**
     * Reads the flag from the card's Misc1 text parsed as a JSON object. Example:
     * {"enable_split_payment":true} gives true; {"other":1} gives false because the key is absent;
     * text that is not a JSON object throws, is logged and falls through to false. A null card or
     * empty Misc1 also gives false.
     */
    private boolean isSplitPaymentEnable() {
        if(GalberiaApplication.getInstance().getCurrentCard() != null && !TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentCard().getMisc1())) {
          try {
            JSONObject jsonObject = new JSONObject(GalberiaApplication.getInstance().getCurrentCard().getMisc1());
            if(jsonObject.has("enable_split_payment"))
              return (jsonObject.getBoolean("enable_split_payment"));
            else return false;
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return false;
    }

    @ReactMethod
    public void ssoFailure() {
      	Log.e("ssoFailure", "ssoFailure");
    }

    /**
     * Prefers the card's value and falls back to BASE_URL when there is no card or the value is
     * null or empty; the getters below use the same rule, reading the current user instead of the
     * card for the access token and the user name.
     */
    private String getBaseUrl() {
        return GalberiaApplication.getInstance().getCurrentCard() != null && !AppUtils.isNullOrEmptyString(GalberiaApplication.getInstance().getCurrentCard().getOloBaseUrl()) ? GalberiaApplication.getInstance().getCurrentCard().getOloBaseUrl() : BASE_URL;
    }

    private String getAccessToken() {
    	  return GalberiaApplication.getInstance().getCurrentUser() != null && !AppUtils.isNullOrEmptyString(GalberiaApplication.getInstance().getCurrentUser().getAccessToken()) ? GalberiaApplication.getInstance().getCurrentUser().getAccessToken() : ACCESS_TOKEN;
    }

    private String getOloProviderKey() {
      return GalberiaApplication.getInstance().getCurrentCard() != null && !AppUtils.isNullOrEmptyString(GalberiaApplication.getInstance().getCurrentCard().getOloProviderKey()) ? GalberiaApplication.getInstance().getCurrentCard().getOloProviderKey() : OLO_PROVIDER;
    }

    private String getOloApiKeyAndroid() {
    	return GalberiaApplication.getInstance().getCurrentCard() != null && !AppUtils.isNullOrEmptyString(GalberiaApplication.getInstance().getCurrentCard().getOloApiKeyAndroid()) ? GalberiaApplication.getInstance().getCurrentCard().getOloApiKeyAndroid() : OLO_KEY;
    }

    /**
     * USER_NAME carries only the user's first name.
     */
    private String getOloUser() {
    	return GalberiaApplication.getInstance().getCurrentUser() != null && !AppUtils.isNullOrEmptyString(GalberiaApplication.getInstance().getCurrentUser().getFirstName()) ? GalberiaApplication.getInstance().getCurrentUser().getFirstName() : USER_NAME;
    }

    /**
     * Checks the GPS provider only. If it is off, a dialog with a single button appears, and that
     * button just dismisses it; nothing is sent back to JavaScript. With no current activity
     * nothing happens, and if the current activity is not a CustomMenuActivity the cast throws and
     * is logged.
     */
    @ReactMethod
    public void isLocationProviderEnabled() {
      try {
          final CustomMenuActivity activity = (CustomMenuActivity) this.getCurrentActivity();
          if (activity != null) {
              LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
              if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
              new AlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.map_msg_enable_gps_accurate_location))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int which) {
                              dialog.dismiss();
                            }
                    })
                    .show();
              }
          }
      } catch (Exception e) {
      	e.printStackTrace();
      }
    }

  /**
   * Reports a code: 2 when the app targets API 23 (M) or later, where no check is made here; 1
   * when it targets an older level and ACCESS_FINE_LOCATION is granted (checkSelfPermission
   * returns 0, PERMISSION_GRANTED); 0 otherwise. Example: targetSdk 22 with the permission granted
   * gives enabled 0 and status 1; with no current activity targetSdk stays 0 and enabled stays 1,
   * so the status is 0.
   */
  @ReactMethod
  public void isLocationPermissionEnable(Callback callback) {
      int enabled = 1, targetSdk = 0;
      try {
          final CustomMenuActivity activity = (CustomMenuActivity) this.getCurrentActivity();
          if (activity != null) {
              targetSdk = activity.getApplicationInfo().targetSdkVersion;
              if (targetSdk < VERSION_CODES.M) {
                  enabled = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
              }
          }

      } catch (Exception e) {
          e.printStackTrace();
      }
      int permissionStatus = 0;
      if (targetSdk >= VERSION_CODES.M) {
          permissionStatus = 2;
      } else if (enabled == 0) { //Permission enabled
          permissionStatus = 1;
      }
      callback.invoke(permissionStatus);
  }

    /**
     * Sends the phone number only when one is given and the current user has none yet; the other
     * paths, including an exception such as a null current user, answer at once with an empty map.
     */
    @ReactMethod
    public void updateUserProfile(String phone, Callback callback) {
      try {
          final CustomMenuActivity activity = (CustomMenuActivity) this.getCurrentActivity();
          if (activity != null) {
              if(!TextUtils.isEmpty(phone) && TextUtils.isEmpty(GalberiaApplication.getInstance().getCurrentUser().getPhoneNumber()))
              updateUserPhoneNumber(callback, activity, phone);
              else
                callback.invoke(Arguments.createMap());
            } else {
                callback.invoke(Arguments.createMap());
            }
         }catch (Exception e){
            e.printStackTrace();
            callback.invoke(Arguments.createMap());
          }
    }

  /**
   * Queues a ProfileUpdateRequest carrying only the phone parameter. The success and error
   * listeners both invoke the callback with an empty map, so JavaScript learns that the request
   * finished but not whether it succeeded.
   */
  private void updateUserPhoneNumber(final Callback callback, Context context, String phone){
    Response.Listener<User> listener = new Response.Listener<User>() {
      @Override
      public void onResponse(User user) {
        this.handleUserResponse(user);
      }

      public void handleUserResponse(User user) {
          callback.invoke(Arguments.createMap());
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.invoke(Arguments.createMap());
      }
    };
    HashMap<String, String> params = new HashMap<String, String>();
    if(!TextUtils.isEmpty(phone)) {
      ProfileUpdateRequest.putIfNotNull("phone", phone, params);
    }
    VolleyQueue.getQueue().add(new ProfileUpdateRequest(context,params,listener, errorListener,String.valueOf(System.currentTimeMillis()),null));
  }

  /**
   * Opens the system app-details screen. FLAG_ACTIVITY_NEW_TASK is needed because the intent is
   * started from the application context, not an activity, and Android throws without it. From M
   * on the package name comes from the context; below M a fixed package name is used.
   */
  @ReactMethod
  public void openSettings() {
      try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
              Uri.parse("package:" + this.getReactApplicationContext().getPackageName()));
          intent.addCategory(Intent.CATEGORY_DEFAULT);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.getReactApplicationContext().startActivity(intent);
          } else {
            this.getReactApplicationContext().startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.privaVel")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
          }
      } catch (Exception e) {
        e.printStackTrace();
      }
  }

    /**
     * Passes only the hidden flag to the current CustomMenuActivity; with no current activity
     * nothing changes.
     */
    @ReactMethod
    public void hideTabBar(boolean hidden, boolean animate) {
        try{
	        final CustomMenuActivity activity = (CustomMenuActivity) this.getCurrentActivity();
	        if(activity != null) {
		       activity.setBottomBarHidden(hidden);
	        }
        }catch (Exception e){
        	e.printStackTrace();
        }
    }

  @ReactMethod
  public void userFavLocations(Callback callback) {
      callback.invoke("3490,5983,demo2");
  }

    /**
     * Starts the activity whose intent action is the INTENT_HOME string resource. From the
     * post-SSO page it first stores isFromPOSTSSO=true and starts the intent for result with
     * request code 1101, keeping the current activity; otherwise it starts the intent and finishes
     * the current activity. With no current activity the first getCurrentActivity() call throws
     * and the exception is only logged.
     */
    @ReactMethod
    public void showLoginPage(boolean isComingFromPostSSOPageCall) {
        Intent myIntent;
        try {
           myIntent = new Intent(getCurrentActivity().getString(R.string.INTENT_HOME));
          if(isComingFromPostSSOPageCall){
            MyApplication.getInstance().getPreferences().putBoolean("isFromPOSTSSO", true);
            getCurrentActivity().startActivityForResult(myIntent, 1101);
          }else {
            getCurrentActivity().startActivity(myIntent);
            getCurrentActivity().finish();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "OloRNBridge";
    }

}
