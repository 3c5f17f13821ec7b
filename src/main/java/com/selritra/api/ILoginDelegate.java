/*
 * Calls a channel makes into the shell's login flow; ChannelLoginHandler sends its uuid and token
 * through login.
 */
package com.selritra.api;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Login services that the shell offers to a channel.
 */
public interface ILoginDelegate {
	public int getSelectServer();

	public String getSelectServerParam(int serverId, String key);

	public String getCurrentPlayerParam(String key);

	public void platformInitFinish();

	public void setLoginParams(List<NameValuePair> params);

	public void login(List<NameValuePair> params);

	public void login(List<NameValuePair> params, boolean needReplace);
}
