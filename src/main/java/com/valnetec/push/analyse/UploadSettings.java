package com.valnetec.push.analyse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.valnetec.push.android.http.CCLog;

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
		try
		{
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle meta = info.metaData;
			if (meta != null)
			{
				uploadUrl = meta.getString("analyse_upload_url", "");
				wifiOnly = meta.getBoolean("analyse_wifi_only", false);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			CCLog.e("read upload settings failed " + e.getMessage());
		}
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
