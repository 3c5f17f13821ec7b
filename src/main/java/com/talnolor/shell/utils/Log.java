/*
 * Forwards info messages unchanged to android.util.Log.i.
 */
package com.talnolor.shell.utils;

public class Log {

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
