/*
 * Writes push logs under one tag. info, warn and error always reach the Android log, while debug
 * and its alias log print only after setDebugMode(true).
 */
package com.cocos.push.service.util;

import android.util.Log;

/**
 * 推送日志, debug 模式下才输出调试信息
 */
public final class PushLogger {

	private static final String TAG = "CCPush";

	/**
	 * Static and off by default, so the setting applies to the whole process.
	 */
	private static boolean debug = false;

	public static void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static void log(String msg) {
		debug(msg);
	}

	public static void debug(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}

	public static void info(String msg) {
		Log.i(TAG, msg);
	}

	public static void warn(String msg) {
		Log.w(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
