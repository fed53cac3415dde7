/*
 * Lets JavaScript close the native screen hosting it: backButtonTapped finishes the current
 * activity, does nothing when there is none, and logs any exception instead of passing it back.
 */
package react;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(
  name = "RNInfoScene"
)
public class RNInfoScene extends ReactContextBaseJavaModule {

  public RNInfoScene(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @ReactMethod
  public void backButtonTapped(String msg) {
  	try{
  		if(this.getCurrentActivity() != null)
  			this.getCurrentActivity().finish();
  	}catch (Exception e){
  		 e.printStackTrace();
	}
  }

  @Override
  public String getName() {
  	return "RNInfoScene";
  }
}
