/*
 * A single-method listener that is handed the nickname string when it changes.
 */
package com.torvilor.weimai.ReactNatives;

public interface NickCallback {
		 public void onNickChanged(String nickname);
}
