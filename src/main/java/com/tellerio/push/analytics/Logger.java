/*
 * Logs under the tag "Analytics4Push". Errors are always written; debug lines appear only after
 * setDebugEnabled(true) sets the shared static flag.
 */
package com.tellerio.push.analytics;

import android.util.Log;

public final class Logger {

	private static boolean debugEnabled = false;

	public static void logDebug(String message) {
		if (Logger.debugEnabled) {
			Log.d("Analytics4Push", message);
		}
	}

	public static void setDebugEnabled(boolean enable) {
		Logger.debugEnabled = enable;
	}

	public static void logError(String message) {
		Log.e("Analytics4Push", message);
	}

}
