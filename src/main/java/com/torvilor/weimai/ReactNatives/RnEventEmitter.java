/*
 * Sends a named event with a string payload to JavaScript through a React context's device event
 * emitter. emitDefaultEvent uses the shared static reactContext, so that field must be assigned
 * before it is called.
 */
package com.torvilor.weimai.ReactNatives;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class RnEventEmitter {

	public static ReactContext reactContext;
	public static void emitEvent(ReactContext context, String event, String data) {
		System.out.println("reactContext="+context);
		context
				.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit(event, data);
	}

	public static void emitDefaultEvent(String event, String data) {
		emitEvent(reactContext,event, data);
	}
}
