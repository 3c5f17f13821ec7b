/*
 * Builds the JSON body of a tag request by adding a command and a tag list to the fields that
 * PushRequest.toJson supplies.
 */
package com.cocos.push.service.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置/删除 tag 请求 (1004), cmd 为 set 或 del
 */
public class TagsMessage extends PushRequest {

	private String operation;

	private List<String> tags;

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	@Override
	public JSONObject toJson() throws JSONException {
		// A null tag list is sent as an empty array, so "tags" is always present; org.json treats
		// putting a null operation as removing "cmd".
		return super.toJson().put("cmd", operation)
				.put("tags", new JSONArray(tags == null ? new ArrayList<String>() : tags));
	}
}
