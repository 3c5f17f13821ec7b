/*
 * Carries one server request as a message number plus JSON text; it is Serializable so it can
 * travel as an intent extra to the service's command 1.
 */
package com.cocos.push.service;

import java.io.Serializable;

/**
 * 发往推送服务器的数据包: 消息号和 JSON 内容
 */
public class PushCommand implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int msgId;

	private final String body;

	public PushCommand(int msgId, String body) {
		this.msgId = msgId;
		this.body = body;
	}

	public int getMsgId() {
		return msgId;
	}

	public String getBody() {
		return body;
	}
}
