/*
 * Registers the three modules this package offers, ReactNativeBridge, RNInfoScene and
 * RNRichMessagesScene, each built with the ReactApplicationContext passed in. No view managers are
 * supplied, and OloRNBridge comes from OloReactPackage instead.
 */
package react;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactNativePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(
            ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();

        modules.add(new ReactNativeBridge(reactContext));
        modules.add(new RNInfoScene(reactContext));
        modules.add(new RNRichMessagesScene(reactContext));

        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(
            ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

}
