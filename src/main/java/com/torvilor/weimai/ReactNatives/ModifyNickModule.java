/*
 * Holds a nickname shared between native code and a React Native screen. Native code seeds it with
 * setInnerNick, JavaScript reads it through getNick and overwrites it through setNick as the user
 * types, and setSaveEvent hands the latest value to the registered NickCallback. A null nickname
 * is reported as an empty string on both the read path and the save path.
 */
package com.torvilor.weimai.ReactNatives;

import android.app.Activity;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

/**
 * 昵称修改页（React Native 组件 weimaiRN）的原生模块：
 * JS 通过 getNick 取原昵称，输入时通过 setNick 告诉原生当前昵称；
 * 原生的“保存”按钮调用 setSaveEvent，把当前昵称交给 NickCallback。
 */
public class ModifyNickModule extends ReactContextBaseJavaModule {
    private final int dialogThemeId;
    private String innerNick;
    private NickCallback nickCallback;

    public ModifyNickModule(ReactApplicationContext reactContext, int dialogThemeId) {
        super(reactContext);
        this.dialogThemeId = dialogThemeId;
        // Assigns the bridge context to a static field of RnEventEmitter, so each new module
        // overwrites the context that class holds.
        RnEventEmitter.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up under this exact name, so renaming it breaks the JS side.
        return "ModifyNickModule";
    }

    public void setInnerNick(String nick) {
        this.innerNick = nick;
    }

    public void setINickCallBack(NickCallback callback) {
        this.nickCallback = callback;
    }

    /**
     * 保存：把当前昵称交给回调
     */
    public void setSaveEvent() {
        // With no callback registered, the save is silently dropped.
        if (nickCallback != null) {
            nickCallback.onNickChanged(innerNick == null ? "" : innerNick);
        }
    }

    public Activity getActivity() {
        return getCurrentActivity();
    }

    public int getDialogThemeId() {
        return dialogThemeId;
    }

    @ReactMethod
    public void getNick(Callback callback) {
        callback.invoke(innerNick == null ? "" : innerNick);
    }

    @ReactMethod
    public void setNick(String nick) {
        this.innerNick = nick;
    }
}
