package com.tellerio.push.analytics;

import android.content.Context;

import java.util.HashMap;

/**
 * 公共门面类
 * 
 */
public class Analytics4Push {

	/**
	 * 记录次数事件.
	 * 
	 * @param context
	 * @param eventId
	 */
	public static void executeAnalytics(Context context, String eventId) {
		// Throws IllegalArgumentException for an empty eventId or one over 50 UTF-8 bytes.
		AnalyticsFacade.trackEvent(context, eventId);
	}

	/**
	 * 记录带参数的事件.
	 * 
	 * @param context
	 * @param eventId
	 * @param keyValues
	 *            键值对map, map不能超过容量
	 */
	public static void executeAnalytics(Context context, String eventId,
			HashMap<String, Object> keyValues) {
		// keyValues may be null; more than 10 entries, or an oversized key or value, throws.
		AnalyticsFacade.trackEvent(context, eventId, keyValues);
	}

	/**
	 * 是否打开debug模式, debug模式会记录输出日志.
	 * 
	 * @param debug
	 */
	public static void setDebugMode(boolean debug) {
		AnalyticsFacade.setDebugMode(debug);
	}
}
