/*
 * Native module registered with JavaScript as "ZanIntentModule". Its methods open an Android
 * activity named by JS with extras built from a map, return a prefixed string through a Promise or
 * a Callback, and start EventSender's delayed event. The constructor hands its context to
 * EventSender so events can be emitted later.
 */
package com.torvilor.weimai.reactnativetest;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;

import java.util.HashMap;
import java.util.Map;

public class ZanIntentModule extends ReactContextBaseJavaModule {

    public ZanIntentModule(ReactApplicationContext reactContext) {
        super(reactContext);
        EventSender.reactContext = reactContext;
    }

    @Override
    public String getName() {
        return "ZanIntentModule";
    }


    //React调用原生
    @ReactMethod
    public void rnActivityNative(String result) {
        // No map is given, so the activity opens without extras.
        this.startActivity(result, null);
    }

    //React调用原生
    @ReactMethod
    public void rnCallNativeFromPromise(String result, Promise promise) {
        Log.e("---", "adasdasda");
        // The prefixed string is the value the JS promise resolves with.
        promise.resolve("处理结果：" + result);
    }

    //React调用原生
    @ReactMethod
    public void rnCallNativeFromCallback(String result, Callback callback) {
        callback.invoke("处理结果：" + result);
    }


    @ReactMethod
    public void nativeMethod() {
        EventSender es = new EventSender();
        es.sendDelayed();
    }

    @ReactMethod
    public void startActivityWithParam(String toActivityName, ReadableMap map) {
        startActivity(toActivityName, map);
    }

    @Override
    public Map<String, Object> getConstants() {
        final Map<String, Object> constants = new HashMap<>();
        return constants;
    }

    /**
     * The name goes through Class.forName, so it must be a fully qualified class name such as
     * "com.torvilor.weimai.activity.MainActivityV3". With no current activity nothing is opened.
     * Any failure, including an unknown class or an activity that cannot be started, is rethrown
     * as JSApplicationIllegalArgumentException carrying the original message.
     */
    public void startActivity(String toActivityName, ReadableMap map) {

        System.out.println("111111  2222 toActivityName " + toActivityName);
        try {
            Activity currentActivity = getCurrentActivity();

            if (null != currentActivity) {
                System.out.println("111111Curr activity is not null");
                Class toActivity = Class.forName(toActivityName);
                System.out.println("111111Curr activity is not toActivity" + toActivity.toString());
                Intent intent = getActivityIntent(currentActivity, toActivity, map);
                currentActivity.startActivity(intent);
            } else {
                System.out.println("1111Curr activity is null");
            }
        } catch (Exception e) {
            throw new JSApplicationIllegalArgumentException(
                    "Could not open Activity : " + e.getMessage());
        }
    }

    /**
     * Copies map entries into intent extras by type. Strings stay strings. Numbers become doubles,
     * so 3 from JS arrives as 3.0 and must be read with getDoubleExtra. Nested maps, and any type
     * not checked here, are left out.
     */
    public Intent getActivityIntent(Activity currentActivity, Class toActivity, ReadableMap map) {
        Intent intent = new Intent(currentActivity, toActivity);

        if (map != null) {
            ReadableMapKeySetIterator iterator = map.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                System.out.println("1111 map getActivityIntent444444888888" + key);
                ReadableType ty = map.getType(key);
                System.out.println("1111 map getActivityIntent44444000008 ty " + ty);

                // Comparing ordinals gives the same result as comparing the enum constants.
                if (ty.ordinal() == ReadableType.String.ordinal()) {
                    System.out.println("111 string value = " + map.getString(key));
                    intent.putExtra(key, map.getString(key));
                } else if (ty.ordinal() == ReadableType.Number.ordinal()) {
                    System.out.println("111 num value = " + map.getDouble(key));
                    intent.putExtra(key, map.getDouble(key));
                } else if (ty.ordinal() == ReadableType.Map.ordinal()) {
                    // nested maps are not passed on
                } else if (ty.ordinal() == ReadableType.Array.ordinal()) {
                    // An array is read as a list of pairs: each element must itself be an array,
                    // and those with exactly two strings become one extra each, while the outer
                    // key is dropped. For example, key "x" with [["a","1"],["b","2"]] yields
                    // extras a="1" and b="2".
                    ReadableArray aaray = map.getArray(key);
                    System.out.println("111 aaray key= " + aaray.toString());


                    for (int i = 0; i < aaray.size(); i++) {
                        ReadableArray aa = aaray.getArray(i);
                        // Elements of any other length are skipped.
                        if (aa.size() == 2) {
                            System.out.println("111 aaray key= " + aa.getString(0).toString() + " v" + aa.getString(1).toString());
                            intent.putExtra(aa.getString(0).toString(), aa.getString(1).toString());
                        }
                    }
                }

            }

        } else {
            System.out.println("1111 map null");
        }
        System.out.println("1111 return ");
        return intent;
    }


}
