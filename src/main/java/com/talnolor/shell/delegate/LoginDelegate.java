/*
 * Serves ILoginDelegate queries from two JSON sources: a server list given through setSrvListJson
 * and the current player info string from IxbetroLogin. Login calls are sent on to
 * IxbetroLogin.LoginSuccess. The server list is parsed lazily into a map keyed by each entry's
 * "id".
 */
package com.talnolor.shell.delegate;

import android.annotation.SuppressLint;

import com.selritra.api.ILoginDelegate;
import com.talnolor.shell.Config;
import com.talnolor.shell.IxbetroLogin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class LoginDelegate implements ILoginDelegate {
	private String srvListJson = null;
	private Map<Integer, JSONObject> serverMap = null;

	public void setSrvListJson(String srvListJson) {
		this.srvListJson = srvListJson;
		// Clearing the map makes the next getSelectServerParam parse the new list.
		this.serverMap = null;
	}

	@Override
	public int getSelectServer() {
		return IxbetroLogin.getSelectServer();
	}

	@Override
	public String getSelectServerParam(int serverId, String key) {
		String value = "";

		// An empty "serversList" leaves the map null, so the list is parsed again on every lookup.
		if (serverMap == null) {
			parseServers();
		}

		try {
			// An unknown server id, a missing key or a failed parse all return "".
			JSONObject server = serverMap == null ? null : serverMap.get(serverId);
			if (server != null)
				value = server.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	@Override
	public String getCurrentPlayerParam(String key) {
		String value = "";
		try {
			// The player JSON is parsed again on every call; bad JSON or a missing key returns "".
			value = new JSONObject(IxbetroLogin.native_getCurrentPlayerInfo()).getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void platformInitFinish() {
	}

	@Override
	public void setLoginParams(List<NameValuePair> params) {
	}

	@Override
	public void login(List<NameValuePair> params) {
		this.login(params, false);
	}

	@Override
	public void login(List<NameValuePair> params, boolean needReplace) {
		// A null params list is passed to LoginSuccess unchanged, without a gameKey.
		if (params != null) {
			boolean hasGameKey = false;
			for (NameValuePair param : params) {
				if ("gameKey".equals(param.getName())) {
					hasGameKey = true;
					break;
				}
			}
			// Adds the configured Game_Key only when no "gameKey" entry exists, which changes the
			// caller's list, so that list must accept add.
			if (hasGameKey == false) {
				params.add(new BasicNameValuePair("gameKey",
						Config.instance().Game_Key));
			}
		}

		IxbetroLogin.LoginSuccess(params, needReplace);
	}

	private void parseServers() {
		try {
			JSONObject json = new JSONObject(srvListJson);
			JSONArray jsonArr = json.getJSONArray("serversList");
			if (jsonArr.length() > 0) {
				serverMap = new HashMap<Integer, JSONObject>();
			}
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject obj = jsonArr.getJSONObject(i);
				// A duplicate id replaces the earlier entry. A JSONException partway through keeps
				// the entries already put.
				serverMap.put(obj.getInt("id"), obj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
