/*
 * Keeps push state as strings in one private SharedPreferences file: a JSON description of the
 * device, the last JSON of each request class keyed by its simple class name, and silent periods
 * per package as minute-of-day ranges. isStored tells whether a request's current JSON equals the
 * copy that store last wrote for its class. Every write uses commit, so the value is on disk when
 * the method returns.
 */
package com.cocos.push.service.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.cocos.push.service.model.PushRequest;
import com.ixbetro.util.MacAndIPAddress;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送数据的保存: 设备信息, 注册与应用信息, 免打扰时段, 通知图标
 */
public final class PushDataStore {

	/**
	 * All methods read and write this one file, so "device", class names and silent_ keys share a
	 * single key space.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("cocos_push_data", Context.MODE_PRIVATE);
	}

	/** 正式环境的设备信息 */
	public static void saveDeviceInfo(Context context, String packageName) {
		saveDeviceInfo(context, packageName, true);
	}

	/** 测试环境的设备信息 */
	public static void saveDeviceInfoOffline(Context context, String packageName) {
		saveDeviceInfo(context, packageName, false);
	}

	/**
	 * Overwrites the single "device" entry, and production tells the two public variants apart. A
	 * JSONException drops the whole write and is only logged.
	 */
	private static void saveDeviceInfo(Context context, String packageName, boolean production) {
		try {
			JSONObject device = new JSONObject();
			device.put("deviceId", DeviceId.getInstance().getId(context));
			device.put("mac", new MacAndIPAddress(context).getLocalMacAddress());
			device.put("model", Build.MODEL);
			device.put("os", Build.VERSION.RELEASE);
			device.put("pkg", packageName);
			device.put("production", production);
			prefs(context).edit().putString("device", device.toString()).commit();
		} catch (JSONException e) {
			PushLogger.error("save device info failed: " + e);
		}
	}

	/**
	 * A missing entry gives null, which never equals the JSON text, so a request counts as
	 * unstored until store runs for its class. Two requests of the same class share one slot.
	 */
	public static boolean isStored(Context context, PushRequest request) {
		try {
			return request.toJson().toString().equals(get(context, request.getClass().getSimpleName()));
		} catch (JSONException e) {
			return false;
		}
	}

	public static void store(Context context, PushRequest request) {
		try {
			prefs(context).edit().putString(request.getClass().getSimpleName(), request.toJson().toString()).commit();
		} catch (JSONException e) {
			PushLogger.error("store failed: " + e);
		}
	}

	/** 保存的 JSON 文本: "device", 或请求的类名 (AppRegisterRequest, AppInfoItem) */
	public static String get(Context context, String key) {
		return prefs(context).getString(key, null);
	}

	/** 设置 (时段为 起始时, 分, 结束时, 分) 或删除 (null) 应用的免打扰时段 */
	public static void setSilentTime(Context context, String packageName, int[] silentTime) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (silentTime == null) {
			editor.remove("silent_" + packageName);
		} else {
			// Each end becomes minutes since midnight, so [22, 30, 23, 15] is stored as
			// "1350-1395". The first sum is computed before concatenation because evaluation runs
			// left to right. The second sum needs its parentheses, or 1380 and 15 would be joined
			// as text into "1350-138015".
			editor.putString("silent_" + packageName, silentTime[0] * 60 + silentTime[1] + "-"
					+ (silentTime[2] * 60 + silentTime[3]));
		}
		editor.commit();
	}

	/** 当前时刻是否在应用的免打扰时段内 (含两端) */
	public static boolean isSilentTime(Context context, String packageName) {
		String range = prefs(context).getString("silent_" + packageName, null);
		if (range == null) {
			return false;
		}
		String[] ends = range.split("-");
		Calendar now = Calendar.getInstance();
		// This is the current minute of the day in the default time zone, and both ends are
		// compared inclusively: at 23:00 it is 1380, which lies inside 1350-1395.
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		return minute >= Integer.parseInt(ends[0]) && minute <= Integer.parseInt(ends[1]);
	}

	/** 下载通知的自定义图标, 失败时为 null */
	public static Bitmap loadIcon(Context context, String url) {
		try {
			// The network I/O runs on the calling thread. Any failure, a bad URL included, logs a
			// warning and returns null, and BitmapFactory also yields null for data it cannot
			// decode.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			PushLogger.warn("load icon failed: " + url);
			return null;
		}
	}
}
