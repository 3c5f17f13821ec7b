/*
 * Receives the server list as a string, or word that fetching it failed.
 */
package com.selritra.api;

public interface ISrvPartitionHandler {
	// 服务器列表获取成功
	public void onObtainSucceeded(String strList);

	// 服务器列表获取失败
	public void onObtainFailed();
}
