/*
 * Registers a single native module with React Native and lets host code pass it a nickname and a
 * change callback at any time. Values given before the bridge asks for modules are stored in the
 * public fields. createNativeModules replays them into the module once it has built it, and later
 * values go straight to the module. The module is built with the theme style the constructor
 * chose.
 */
package com.torvilor.weimai.ReactNatives;

import android.support.annotation.StyleRes;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.torvilor.weimai.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ModifyNickPackage implements ReactPackage {
	public String nick;
	public NickCallback nickCallback;
	
	@Override
	public List<Class<? extends JavaScriptModule>> createJSModules() {
		return Collections.emptyList();
	}

	private ModifyNickModule nickModule;
	@Override
	public List<NativeModule> createNativeModules(
			ReactApplicationContext reactContext) {
		List<NativeModule> modules = new ArrayList<>();
		 // Each call replaces the held module, so later setNick, setNickCallback and saveNick
		 // calls reach the most recently built one.
		 nickModule= new ModifyNickModule(reactContext, themeRes);
		if(nick!=null)
		{
			setNick(nick);
		}
		if(nickCallback!=null)
		{
			setNickCallback(nickCallback);
		}
	
		modules.add(nickModule);
		return modules;
	}
	
	public void saveNick() {
		nickModule.setSaveEvent();
	}

	public void setNickCallback(NickCallback callback) {
		if(nickModule!=null)
			nickModule.setINickCallBack(callback);
		else
			nickCallback=callback;
	}
	public void setNick(String nick) {
		if(nickModule!=null)
			nickModule.setInnerNick(nick);
		else
			this.nick=nick;

	}
	
	@Override
	public List<ViewManager> createViewManagers(
			ReactApplicationContext reactContext) {
	
		return Collections.emptyList();
	}
	
	@StyleRes
	private final int themeRes;
	 public ModifyNickPackage() {
	    this.themeRes = R.style.DefaultExplainingPermissionsTheme;
	}
}
