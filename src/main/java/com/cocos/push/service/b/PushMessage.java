/*
 * Holds one notification's fields, read either from a server message's JSON or from a local
 * timer's title, text, parameter and package. Absent JSON keys give null, so dispatchMessage may
 * pass nulls on into the show broadcast.
 */
package com.cocos.push.service.b;

import org.json.JSONObject;

/**
 * 推送消息 (1006), 也用来显示本地定时通知 (601)
 */
public class PushMessage {

	private final String appId;

	private final String msgId;

	private final String title;

	private final String content;

	private final String params;

	private final String openUrl;

	private final String iconUrl;

	/**
	 * Not final, so the package can be changed after parsing; it is read from the JSON key "pkg".
	 */
	private String packageName;

	public PushMessage(JSONObject json) {
		appId = json.optString("appId", null);
		msgId = json.optString("msgId", null);
		title = json.optString("title", null);
		content = json.optString("content", null);
		params = json.optString("params", null);
		openUrl = json.optString("openUrl", null);
		iconUrl = json.optString("iconUrl", null);
		packageName = json.optString("pkg", null);
	}

	/**
	 * The local-timer form has no app id, message id, click url or icon; dispatchMessage's local
	 * branch reads none of these.
	 */
	public PushMessage(String title, String content, String params, String packageName) {
		this.appId = null;
		this.msgId = null;
		this.title = title;
		this.content = content;
		this.params = params;
		this.openUrl = null;
		this.iconUrl = null;
		this.packageName = packageName;
	}

	public String getAppId() {
		return appId;
	}

	public String getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getParams() {
		return params;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
