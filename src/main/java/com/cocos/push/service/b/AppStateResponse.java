/*
 * Reads the state reply's action, which is null when absent, and its resultCode, which is 0 when
 * absent.
 */
package com.cocos.push.service.b;

import org.json.JSONObject;

/**
 * 应用状态回复 (1003)
 */
public class AppStateResponse {

	private final String action;

	private final int resultCode;

	public AppStateResponse(JSONObject json) {
		action = json.optString("action", null);
		resultCode = json.optInt("resultCode");
	}

	public String getAction() {
		return action;
	}

	public int getResultCode() {
		return resultCode;
	}
}
