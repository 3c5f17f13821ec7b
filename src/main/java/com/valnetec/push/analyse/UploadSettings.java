/*
 * Reads the upload settings from manifest meta-data when load is called and serves them from
 * static fields.
 */
package com.valnetec.push.analyse;

import android.content.Context;

import com.cocos.push.service.PushHelper;

/**
 * 上传设置, 取自 manifest 的 meta-data: analyse_upload_url (上传地址, 没有则不上传),
 * analyse_wifi_only (仅 Wifi 上传).
 */
public final class UploadSettings
{
	private static final int RETRY_DELAY_SECONDS = 60;
	private static String uploadUrl = "";
	private static boolean wifiOnly = false;

	static void load(Context context)
	{
		String url = PushHelper.getMetaData(context, "analyse_upload_url");
		// A missing URL becomes empty, which isUploadDisabled treats as uploads being off.
		uploadUrl = url == null ? "" : url;
		// parseBoolean returns true only for "true" in any letter case, so a missing entry gives
		// false.
		wifiOnly = Boolean.parseBoolean(PushHelper.getMetaData(context, "analyse_wifi_only"));
	}

	public static String getUploadUrl()
	{
		return uploadUrl;
	}

	public static boolean isUploadDisabled()
	{
		return uploadUrl == null || uploadUrl.length() == 0;
	}

	public static boolean isWifiOnly()
	{
		return wifiOnly;
	}

	public static int getRetryDelaySeconds()
	{
		return RETRY_DELAY_SECONDS;
	}
}
