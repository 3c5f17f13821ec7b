package com.selritra.api;

public interface ICommonHandler {
	public void showExitDlg();
	public void onExit(EventArgs args);
	public void showUserCenter();//用户中心
	public void logout();//注销
	/**
	 * When this returns true, customAppUpdate takes over the app update flow.
	 */
	public boolean isCustomAppUpdate();
	/**
	 * 自定义版本更新
	 * @param newver 最新版本号
	 * @param url 下载路径
	 * @param isforce 是否强制更新
	 */
	public void customAppUpdate(String newver, String url, boolean isforce);
}
