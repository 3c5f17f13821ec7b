/*
 * Base request holding the fields every request shares, set through setters, usually by
 * PushHelper.fill; subclasses add their own keys to toJson. Null fields are left out of the JSON,
 * and the package goes under the key "pkg".
 */
package com.cocos.push.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发往推送服务器的请求: 设备号, 应用ID, 包名, 以及子类各自的字段
 */
public class PushRequest {

	private String deviceId;

	private String appId;

	private String packageName;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("deviceId", deviceId);
		json.put("appId", appId);
		json.put("pkg", packageName);
		return json;
	}
}
