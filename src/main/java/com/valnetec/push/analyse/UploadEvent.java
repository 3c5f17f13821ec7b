/*
 * One analytics event stamped with its creation time in whole seconds. toJson gives "id", "time"
 * as a string, and "params" when parameters exist.
 */
package com.valnetec.push.analyse;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个待上报的事件: 事件ID, 发生时间(秒)和参数.
 */
public final class UploadEvent
{
	public final String eventId;
	private final long time;
	private final Map<String, String> params;

	public UploadEvent(String eventId, Map<String, String> params)
	{
		this.eventId = eventId;
		this.params = params;
		// Integer division drops the milliseconds, so 12345 ms becomes 12.
		this.time = System.currentTimeMillis() / 1000;
	}

	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("id", eventId);
		json.put("time", String.valueOf(time));
		if (params != null)
		{
			// Null params leave the "params" key out.
			json.put("params", new JSONObject(params));
		}
		return json;
	}
}
