/*
 * Reads the nested body object into a sender and a text. A reply without a body gives a null body,
 * and missing fields inside it are null.
 */
package com.cocos.push.service.b;

import org.json.JSONObject;

/**
 * 收到的即时消息 (611)
 */
public class ImMessage {

	private final Body body;

	public ImMessage(JSONObject json) {
		JSONObject b = json.optJSONObject("body");
		// The sender id is read from the "from" key.
		body = b == null ? null : new Body(b.optString("from", null), b.optString("text", null));
	}

	public Body getBody() {
		return body;
	}

	public static class Body {

		private final String senderId;

		private final String text;

		Body(String senderId, String text) {
			this.senderId = senderId;
			this.text = text;
		}

		public String getSenderId() {
			return senderId;
		}

		public String getText() {
			return text;
		}
	}
}
