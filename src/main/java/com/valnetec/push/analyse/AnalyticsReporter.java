/*
 * Sets up analytics once at startup. It stores the app context and IDs, loads the upload settings,
 * and then queues every cache file left over from earlier runs.
 */
package com.valnetec.push.analyse;

import android.content.Context;

import java.io.File;

/**
 * 统计上报入口: 记下应用信息和上传设置, 把上次未上传的缓存文件排入上传队列.
 */
public final class AnalyticsReporter
{
	public static void init(Context context, String appId, String channelId)
	{
		// Must come first, because getCacheDir reads the context stored here.
		AppContextHolder.init(context, appId, channelId);
		UploadSettings.load(context);
		File[] files = AppContextHolder.getCacheDir().listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				// Names written by SaveEventTask begin with the priority, so "1_2_0_..." counts as
				// high priority while "2_..." and "11_..." do not.
				EventUploader.enqueueFile(file.getAbsolutePath(), file.getName().startsWith(SaveEventTask.PRIORITY_HIGH + "_"));
			}
		}
	}
}
