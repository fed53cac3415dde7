package com.facebook.react.modules.core;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native's DeviceEventManagerModule (an engine with native libraries that can't
 * run here): holds the device event emitter, which ReactContext.getJSModule hands out. As no JS
 * listens, the emitter records each event (name and data) in order, for tests to read.
 */
public class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public static class RCTDeviceEventEmitter {

        private final List<Map.Entry<String, Object>> events = new ArrayList<>();

        public synchronized void emit(String eventName, Object data) {
            events.add(new AbstractMap.SimpleImmutableEntry<>(eventName, data));
        }

        /**
         * Each emitted event as (name, data), oldest first.
         */
        public synchronized List<Map.Entry<String, Object>> getEvents() {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }

        public synchronized List<String> getEventNames() {
            List<String> names = new ArrayList<>();
            for (Map.Entry<String, Object> event : events) {
                names.add(event.getKey());
            }
            return names;
        }
    }
}
