/*
 * Exposes the ReactNativeBridge module: static helpers push payload-free events (login, logout,
 * view appear and disappear, redemption refresh) to JavaScript, and React methods give JavaScript
 * client config, request signing, a generic API call, deep links and control of the current
 * activity. callAPI is the main data path: it parses a JSON options string, then sends either a
 * plain GET for a full URL or a SignedRequest against ApiConfig's base URL, and settles a Promise
 * with the response text or an error. Both signing paths pair an HMAC-SHA256 digest of path and
 * query with an MD5 of the session token plus the same timestamp.
 */
package react;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.URLUtil;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.Gson;
import com.privaVel.CustomHomeActivity;
import com.privaVel.CustomNewsActivity;
import com.privaVel.CustomGalberiaRedeemPostAnimationPage;
import com.galberia.application.GalberiaApplication;
import com.galberia.application.VolleyQueue;
import com.galberia.config.ApiConfig;
import com.galberia.request.ApiErrorHandler;
import com.galberia.utils.AppUtils;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ReactModule(
  name = "ReactNativeBridge"
)
public class ReactNativeBridge extends ReactContextBaseJavaModule {

    String BASE_URL = null;
    String ACCESS_TOKEN = null;

  private String header = "{'Accept' : 'application/json', 'Accept-Language' : 'en;q=1', 'User-Agent' : 'ExampleApp/4.2.3/28 (Android; LGE; Nexus 5X; 7.0)', 'app_build' : 2, 'app_model' : 'YU YU5510', 'app_os' : 'Android 7.1.1', 'app_version' : '2.0', 'galberia-api-version' : 'v1.2', 'galberia-app-device-id' : 'ffffffff-8bd6-b756-0000-0000097f3348','galberia-app-key' : 'YOUR_GALBERIA_APP_KEY'}";

  public ReactNativeBridge(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Unlike viewWillAppear below, this method and userLoggedOut have no try block, so an exception
   * from getJSModule or emit reaches the caller.
   */
  public static void userLoggedIn(ReactContext reactContext) {
    Log.e("loginUser", "loginUser OloRNBridge");
      if (reactContext != null)
          reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("UserLoggedIn", null);
  }

  public static void viewWillAppear(ReactContext reactContext) {
      try {
          Log.e("viewWillAppear", "viewWillAppear Bridge");
          if (reactContext != null)
              reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                      .emit("RMViewWillAppear", null);
      } catch (Exception e) {
          e.printStackTrace();
      }
  }

  public static void userLoggedOut(ReactContext reactContext) {
      Log.e("userLoggedOut", "userLoggedOut OloRNBridge");
      if (reactContext != null)
          reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                  .emit("UserLoggedOut", null);
  }

    public static void updateActiveRedemption(ReactContext reactContext) {
        Log.e("updateActiveRedemption", "updateActiveRedemption");
        if (reactContext != null)
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ActiveRedemptionRefresh", null);
    }

    /**
     * Does nothing natively; it only emits RNViewWillDisappear with no payload.
     */
    public static void pauseVideo(ReactContext reactContext) {
        if (reactContext != null)
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                    .emit("RNViewWillDisappear", null);
    }

    /**
     * Same rule as in OloRNBridge, but the fallback fields here are null, so callers can receive
     * null instead of an empty string.
     */
    private String getBaseUrl() {
        return GalberiaApplication.getInstance().getCurrentCard() != null && !AppUtils.isNullOrEmptyString(GalberiaApplication.getInstance().getCurrentCard().getOloBaseUrl()) ? GalberiaApplication.getInstance().getCurrentCard().getOloBaseUrl() : BASE_URL;
    }

    private String getAccessToken() {
        return GalberiaApplication.getInstance().getCurrentUser() != null && !AppUtils.isNullOrEmptyString(GalberiaApplication.getInstance().getCurrentUser().getAccessToken()) ? GalberiaApplication.getInstance().getCurrentUser().getAccessToken() : ACCESS_TOKEN;
    }

    /**
     * The headers go from map to JSONObject to Bundle to WritableMap. Any exception is logged and
     * the callback gets an empty map.
     */
    @ReactMethod
    public void getClientConfig(Callback callback) {
        Map<String, String> header = AppUtils.addDefaultHeaders(null);
        try {
            WritableMap copyResult = Arguments.createMap();
            copyResult.putMap("headers", Arguments.fromBundle(com.facebook.internal.BundleJSONConverter.convertToBundle(new JSONObject(header))));
            copyResult.putString("auth_token", getDecodedAuthToken());
            copyResult.putString("base_url", ApiConfig.getBaseUrl());
            callback.invoke(copyResult);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(Arguments.createMap());
        }
    }

    /**
     * Strips the "Basic " prefix, decodes Base64 and drops the last two characters.
     * Example: a decoded value "token12" (length 7) gives substring(0, 5) = "token". A decoded
     * value shorter than 2 characters throws.
     */
    private String getDecodedAuthToken() {
        // replace removes every occurrence of "Basic ", not just a leading one; Base64.decode
        // throws IllegalArgumentException on bad input, which getClientConfig catches.
        String intAuthtoken = GalberiaApplication.getInstance().getAuthToken().replace("Basic ", "");
        String result = new String(Base64.decode(intAuthtoken, Base64.NO_WRAP));
        return result.substring(0, result.length() - 2);
    }

  @ReactMethod
  public void handleBack() {
  	try{
  		if(this.getCurrentActivity() != null)
  			this.getCurrentActivity().finish();
  	}catch (Exception e){
  		e.printStackTrace();
	}
  }

    /**
     * A CustomGalberiaRedeemPostAnimationPage goes home through its own goHome; any other activity
     * is just finished.
     */
    @ReactMethod
    public void handleDone() {
        try {
            if (this.getCurrentActivity() != null) {
                if(this.getCurrentActivity() instanceof CustomGalberiaRedeemPostAnimationPage)
                ((CustomGalberiaRedeemPostAnimationPage) this.getCurrentActivity()).goHome();
                else
                    this.getCurrentActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

  /**
   * The cast is not guarded, so this must be called while a CustomHomeActivity is current, or the
   * ClassCastException reaches the bridge; isShowStripe below has the same precondition.
   */
  @ReactMethod
  public void startPostRedeemScene(ReadableArray params){
  	if(this.getCurrentActivity() != null){
  		CustomHomeActivity cusHomeAct = (CustomHomeActivity)this.getCurrentActivity();
  		cusHomeAct.openPostRedeem(params);
	}
  }

  @ReactMethod
  public void isShowStripe(boolean isShow){
  	 if(this.getCurrentActivity() != null) {
		 CustomHomeActivity customHomeActivity = (CustomHomeActivity)this.getCurrentActivity();
		 customHomeActivity.setReactRootVisible(isShow);
    }
  }

    /**
     * When signing fails, getMapConfigSignedRequest returns null and the callback receives null;
     * an exception from invoke itself is only logged.
     */
    @ReactMethod
    public void signedRequest(String url, String sharedSecret, Callback copyResult) {
        try {
            copyResult.invoke(getMapConfigSignedRequest(url, sharedSecret));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {headers, url} for JavaScript to send itself. The signed text is the URL's path plus
     * the text after the first '?' and before any second one, passed through appendAuthParams with
     * the timestamp. Example: a URL with path /x/y and query a=1 gives /x/y?a=1. The same
     * timestamp feeds x-pch-hash. Any failure returns null, such as a malformed URL or one ending
     * in '?', where split leaves no second element.
     */
    public WritableMap getMapConfigSignedRequest(String url, String sharedSecret) {
        try {
            String mapUrl = new URL(url).getPath();
            WritableMap options = Arguments.createMap();
            HashMap<String, String> headers = new HashMap<>();
            String timestamp = String.valueOf(System.currentTimeMillis());

            if(url.contains("?")) {
                String[] splitRequest = url.split("\\?");
                mapUrl += "?" + splitRequest[1];
            }

            String sharedSecretVal = TextUtils.isEmpty(sharedSecret) ? "" : sharedSecret;
            String urlSigned = AppUtils.signHmacSha256Hex(AppUtils.appendAuthParams(mapUrl, timestamp), sharedSecretVal);
            headers.put("x-pch-digest", urlSigned);
            headers.put("x-pch-hash", AppUtils.md5Hex(GalberiaApplication.getInstance().getSessionToken() + timestamp));
            options.putMap("headers", Arguments.fromBundle(AppUtils.jsonToBundle(new JSONObject(headers))));
            options.putString("url", url);
            return options;
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expects options as a JSON object with fields method and endPoint and, for post or put, body,
     * which is itself a JSON string of form parameters. A missing method throws
     * NullPointerException, which is caught below and passed to reject. Any method other than get,
     * post or put keeps the value 3 and no params.
     */
    @ReactMethod
    public void callAPI(String options, Promise promise) {
        if (GalberiaApplication.getInstance().getCurrentUser() != null) {
          try {
              Gson gson = new Gson();
              HashMap<String, String> optionsVal = gson.fromJson(options, HashMap.class);
              Map<String, String> params = null;
              int methods = 3;
                if(optionsVal.get("method").equalsIgnoreCase("get")) {
                  methods = Method.GET;
                }  else if(optionsVal.get("method").equalsIgnoreCase("post")) {
                  params = gson.fromJson(optionsVal.get("body"), HashMap.class);
                  methods = Method.POST;
                } else if(optionsVal.get("method").equalsIgnoreCase("put")) {
                  params = gson.fromJson(optionsVal.get("body"), HashMap.class);
                  methods = Method.PUT;
                }

                String endPoint = optionsVal.get("endPoint");
                // Resolves with {data: raw response text}; JavaScript must parse it itself.
                Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    this.handleDataResponse(response);
                }

                public void handleDataResponse(String data) {
                    WritableMap copyResult = Arguments.createMap();
                    copyResult.putString("data", data);
                    promise.resolve(copyResult);
                }
            };

            // A host lookup failure rejects with "Network Error"; any other error rejects with the
            // response body read by ApiErrorHandler as the message.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if(error.getCause() != null && error.getCause() instanceof UnknownHostException)
                        promise.reject(new VolleyError("Network Error"));
                    else promise.reject(new Throwable(new ApiErrorHandler(error).getBody()));
                }
            };

            // A full URL is fetched as an unsigned GET whatever method was asked for and without
            // params; any other endPoint is a path appended to the base URL and sent signed.
            // Example: endPoint "/items" goes to ApiConfig.getBaseUrl() + "/items".
            if(URLUtil.isValidUrl(endPoint)){
                loadRichMessageStyle(endPoint, listener, errorListener);
            } else {
                String url = ApiConfig.getBaseUrl() + endPoint;
                // SignedRequest uses this one timestamp both in the URL and in its signature
                // headers.
                String timestamp = String.valueOf(System.currentTimeMillis());
                VolleyQueue.getQueue().add(new SignedRequest(methods, url, timestamp, params == null ? null : (HashMap<String, String>) params, listener, errorListener));
            }
          } catch (Exception e){
            e.printStackTrace();
            promise.reject(e);
          }
        } else {
            promise.reject(new Throwable("No user is logged in"));
        }
    }

  /**
   * Uses VolleyQueue's plain queue, as the URL may be on any host.
   */
  private void loadRichMessageStyle(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
      StringRequest stringRequest = new StringRequest(Method.GET, url, listener, errorListener);
      VolleyQueue.getPlainQueue(this.getReactApplicationContext()).add(stringRequest);
  }


  @ReactMethod
    public void handleDeepLink(String deepLink) {
        try {
            final CustomNewsActivity activity = (CustomNewsActivity) this.getCurrentActivity();
            if (activity != null) {
                activity.handleDeepLink(deepLink);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "ReactNativeBridge";
    }

}
