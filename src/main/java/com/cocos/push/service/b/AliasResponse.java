/*
 * Reads the account reply; a missing alias becomes "" and a missing resultCode becomes 0.
 */
package com.cocos.push.service.b;

import org.json.JSONObject;

/**
 * 账户回复 (1005), 账户为空表示已清除
 */
public class AliasResponse {

	private final String alias;

	private final int resultCode;

	public AliasResponse(JSONObject json) {
		alias = json.optString("alias");
		resultCode = json.optInt("resultCode");
	}

	public String getAlias() {
		return alias;
	}

	public int getResultCode() {
		return resultCode;
	}
}
