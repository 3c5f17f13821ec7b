/*
 * Reads the command, the two string lists and the resultCode. Neither list is ever null, because a
 * missing array gives an empty list. A missing cmd is null and a missing code is 0.
 */
package com.cocos.push.service.b;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * tag 回复 (1004): tags 为服务器处理成功的 tag, params 为请求的 tag
 */
public class TagsResponse {

	private final String cmd;

	private final List<String> tagList;

	private final List<String> paramList;

	private final int resultCode;

	public TagsResponse(JSONObject json) {
		cmd = json.optString("cmd", null);
		tagList = list(json.optJSONArray("tags"));
		paramList = list(json.optJSONArray("params"));
		resultCode = json.optInt("resultCode");
	}

	/**
	 * Each element is read with optString, so a number 5 becomes "5".
	 */
	private static List<String> list(JSONArray array) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	public String getCmd() {
		return cmd;
	}

	public List<String> getTagList() {
		return tagList;
	}

	public List<String> getParamList() {
		return paramList;
	}

	public int getResultCode() {
		return resultCode;
	}
}
