/*
 * Carries the sender, recipient account, text and an extra field of an instant message, and adds
 * them as "from", "to", "text" and "extra" to the JSON that the PushRequest base class builds.
 */
package com.tellerio.push.message;

import com.cocos.push.service.model.PushRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 即时消息请求 (1007): 发送方, 接收方账户, 内容和附加字段
 */
public class ImMessageRequest extends PushRequest {

	private String from;

	private String to;

	private String text;

	private String extra;

	public void setMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// org.json drops a key whose value is null, so any field that was never set is left out of
		// the JSON.
		return super.toJson().put("from", from).put("to", to).put("text", text).put("extra", extra);
	}
}
