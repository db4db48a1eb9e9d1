package com.torvilor.weimai.util;

/**
 * No-op: every call returns at once, with nothing written or kept.
 */
public class DebugLog {
	// logging is disabled; messages are discarded
	static public void log(String msg) {
	}
}
