/*
 * Wraps android.util.Log behind one static switch, so every level is dropped while enable is
 * false. The switch starts from Config.DEBUG and can be changed at runtime.
 */
package com.ixbetro.util;

import android.util.Config;
import android.util.Log;

public class Logger {

	private static boolean enable = Config.DEBUG;

	public static void d(String tag, String message) {
		if (enable)
			Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		if (enable)
			Log.e(tag, message);
	}

	public static void i(String tag, String message) {
		if (enable)
			Log.i(tag, message);
	}

	public static boolean isEnable() {
		return enable;
	}

	/**
	 * Takes a boxed Boolean, so passing null throws NullPointerException on unboxing.
	 */
	public static void setEnable(Boolean enable) {
		Logger.enable = enable;
	}

	public static void v(String tag, String message) {
		if (enable)
			Log.v(tag, message);
	}

	public static void w(String tag, String message) {
		if (enable)
			Log.w(tag, message);
	}

}
