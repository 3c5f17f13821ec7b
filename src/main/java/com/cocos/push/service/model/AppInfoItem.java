/*
 * Adds the version name, version code and SDK version to the shared request fields. org.json put
 * drops null values, so a null name or SDK version is left out of the JSON, while an unset
 * versionCode is sent as 0.
 */
package com.cocos.push.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用信息: 版本与推送SDK版本, 随注册请求发给服务器
 */
public class AppInfoItem extends PushRequest {

	private String versionName;

	private int versionCode;

	private String pushVersion;

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setPushVersion(String pushVersion) {
		this.pushVersion = pushVersion;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().put("versionName", versionName).put("versionCode", versionCode)
				.put("pushVersion", pushVersion);
	}
}
