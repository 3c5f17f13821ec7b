/*
 * Thin wrapper over Android Log with fixed tags. Info and error messages are always written, while
 * debug messages appear only after setDebugMode(true), because the flag starts false.
 */
package com.valnetec.push.android.http;

import android.util.Log;

public class CCLog
{
	private static final String CCLogTag = "CocoHttp";

	private static final String CCLogTagError = "CocoHttpError";

	private static final String CCLogTagDebug = "CocoHttpDebug";

	private static boolean CCDebugModel = false;
	
	public static void setDebugMode(boolean debug)
	{
		CCDebugModel = debug;
	}

	public static void i(String info)
	{
		Log.i(CCLogTag, info);
	}

	public static void e(String error)
	{
		Log.e(CCLogTagError, error);
	}

	public static void d(String info)
	{
		if (CCDebugModel)
		{
			Log.d(CCLogTagDebug, info);
		}
	}
}
