/*
 * Sends events from native code to JavaScript through the device event emitter. ZanIntentModule
 * fills in the static context from its constructor. sendDelayed starts a thread that waits three
 * seconds and then emits "EventName" with a string using that context.
 */
package com.torvilor.weimai.reactnativetest;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class EventSender {

    /**
     * Set by ZanIntentModule; used to emit events to JS.
     */
    public static ReactContext reactContext;


    public void sendDelayed() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                WritableMap params = Arguments.createMap();
                sendEvent(reactContext, "EventName", "来自android");
            }
        }).start();

    }

    /**
     * Uses the context passed in, not the static field.
     */
    public void sendEvent(ReactContext reactContext, String eventName,
                          String params) {
        System.out.println("reactContext=" + reactContext);
        reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }
}
