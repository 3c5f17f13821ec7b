/*
 * Adds the alias to the shared request fields; a null account is sent as an empty alias, which is
 * the clearing form.
 */
package com.cocos.push.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定/清除账户请求 (1005), 空账户即清除
 */
public class AccountMessage extends PushRequest {

	private String account;

	public void setAccount(String account) {
		this.account = account;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		return super.toJson().put("alias", account == null ? "" : account);
	}
}
