/*
 * Adds the action to the shared request fields; a null action leaves the key out, because put with
 * a null value removes it.
 */
package com.cocos.push.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用状态请求 (1003): register, login, logout
 */
public class AppRegisterRequest extends PushRequest {

	private String action;

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().put("action", action);
	}
}
