/*
 * Passes deep links from JavaScript to the current CustomNewsActivity, which handles them. With no
 * current activity nothing happens; if the current activity is another type, the cast throws and
 * the exception is only logged, so the link is dropped.
 */
package react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.privaVel.CustomNewsActivity;

@ReactModule(
    name = "RNRichMessagesScene"
)
public class RNRichMessagesScene extends ReactContextBaseJavaModule {

  public RNRichMessagesScene(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void handleDeepLink(String deepLink) {
      try {
          final CustomNewsActivity activity = (CustomNewsActivity) this.getCurrentActivity();
          if (activity != null) {
              activity.handleDeepLink(deepLink);
          }
      } catch(Exception e){
          e.printStackTrace();
      }
  }

  @Override
  public String getName() {
  	return "RNRichMessagesScene";
  }
}
