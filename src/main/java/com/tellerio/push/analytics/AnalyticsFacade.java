/*
 * Sends every tracking call to one lazily created EventRecorder, and getInstance is synchronized
 * so concurrent first calls create only one. record is static, so the instance only acts as the
 * receiver; setDebugMode creates it and sets the Logger flag.
 */
package com.tellerio.push.analytics;

import android.content.Context;

import java.util.HashMap;

final class AnalyticsFacade {
	private static EventRecorder instance = null;

	private synchronized static EventRecorder getInstance() {
		if (instance == null) {
			instance = new EventRecorder();
		}
		return instance;
	}

	public static void trackEvent(Context context, String eventId) {
		EventRecorder recorder = getInstance();
		recorder.record(context, eventId, null);
	}

	public static void trackEvent(Context context, String eventId,
			HashMap<String, Object> map) {
		EventRecorder recorder = getInstance();
		recorder.record(context, eventId, map);
	}

	public static void setDebugMode(boolean debugMode) {
		getInstance();
		Logger.setDebugEnabled(debugMode);
	}
}
