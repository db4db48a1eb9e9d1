/*
 * Callback reporting a login state; MeFirmView sends "login" or "logout".
 */
package com.torvilor.weimai.widget;

public interface StringCallback {
	public void onLoginState(String state);
}
