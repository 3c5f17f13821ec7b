/*
 * Holds the context, app ID and channel set by init, which the other analytics classes read.
 * getAppInfo adds the package name and version only once a context exists.
 */
package com.valnetec.push.analyse;

import android.content.Context;

import com.cocos.push.service.PushUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计上报所用的应用上下文, 应用ID与渠道.
 */
public final class AppContextHolder
{
	private static Context context = null;
	private static String appId = "";
	private static String channelId = "";

	static void init(Context ctx, String app, String channel)
	{
		// Prefers the application context, which outlives any one activity.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// Null IDs become empty strings, so the JSON always has both keys.
		appId = app == null ? "" : app;
		channelId = channel == null ? "" : channel;
	}

	static Context getContext()
	{
		return context;
	}

	// 上传失败的事件缓存目录
	static File getCacheDir()
	{
		// Needs init to have run, since context is dereferenced here; mkdirs does nothing when the
		// directory already exists.
		File dir = new File(context.getCacheDir(), "cc_analyse");
		dir.mkdirs();
		return dir;
	}

	public static JSONObject getAppInfo() throws JSONException
	{
		JSONObject app = new JSONObject();
		app.put("appid", appId);
		app.put("channel", channelId);
		if (context != null)
		{
			app.put("package", PushUtils.getPackageName(context));
			app.put("version", PushUtils.getAppVersion(context));
		}
		return app;
	}
}
