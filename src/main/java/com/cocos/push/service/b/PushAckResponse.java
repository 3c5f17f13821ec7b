/*
 * Reads the message id, result code and result text from the reply; absent strings are null and an
 * absent code is 0.
 */
package com.cocos.push.service.b;

import org.json.JSONObject;

/**
 * 即时消息发送回复 (610, 对 1007 请求的应答)
 */
public class PushAckResponse {

	private final String msgId;

	private final int resultCode;

	private final String resultString;

	public PushAckResponse(JSONObject json) {
		msgId = json.optString("msgId", null);
		resultCode = json.optInt("resultCode");
		resultString = json.optString("resultString", null);
	}

	public String getMsgId() {
		return msgId;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultString() {
		return resultString;
	}
}
