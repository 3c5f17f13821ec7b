/*
 * Gathers device and app facts for analytics and feedback uploads, and posts text to an upload
 * URL. Most getters forward to PushHelper. The device UUID and MAC come from helper classes, and
 * the rest come from Build, Locale and the telephony service. canUpload checks permission and an
 * active connection. post returns a StatusHolder that records the HTTP code and whether it was
 * 200, and is left untouched if the request throws.
 */
package com.cocos.push.service;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cocos.push.service.util.PushLogger;
import com.ixbetro.util.DeviceUUID;
import com.ixbetro.util.MacAndIPAddress;
import com.tellerio.push.status.StatusHolder;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 统计与反馈上传用到的设备/应用信息和 HTTP 上传.
 * 应用ID, 渠道, 包名等交给 PushHelper, 设备号和 MAC 交给 com.ixbetro.util.
 */
public final class PushUtils {

	public static boolean canUpload(Context context) {
		// Without ACCESS_NETWORK_STATE, querying connectivity would throw a SecurityException, so
		// the answer is simply no.
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that is not connected, also blocks uploading.
		return info != null && info.isConnected();
	}

	/**
	 * Makes the same request as postFeedback.
	 */
	public static StatusHolder postEvents(String url, String data, String query) {
		return post(url, data, query);
	}

	public static StatusHolder postFeedback(String url, String data, String query) {
		return post(url, data, query);
	}

	// POST 文本, 200 为成功; 连接失败时不设返回码.
	private static StatusHolder post(String url, String data, String query) {
		StatusHolder holder = new StatusHolder();
		HttpURLConnection conn = null;
		try {
			// A null or empty query leaves the url bare; otherwise the query is appended after '?'
			// exactly as given, with no encoding.
			conn = (HttpURLConnection) new URL(query == null || query.length() == 0 ? url
					: url + "?" + query).openConnection();
			// 20 s limits both connecting and reading.
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			holder.setCode(code);
			// markDone gets true only for 200; any other code is still recorded.
			holder.markDone(code == 200);
		} catch (Exception e) {
			PushLogger.warn("post " + url + " failed: " + e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return holder;
	}

	public static String getSavedAppId(Context context) {
		return PushHelper.getAppId(context);
	}

	public static String getConfigAppId(Context context) {
		return PushHelper.getAid(context);
	}

	public static String getConfigChannelId(Context context) {
		return PushHelper.getCid(context);
	}

	public static void saveAppInfo(Context context, String appId, String channelId) {
		PushHelper.saveAppInfo(context, appId, channelId);
	}

	public static String formatParams(HashMap<String, Object> params) {
		// A null or empty map gives "", not "{}". Example: {a=1} gives {"a":1}.
		return params == null || params.isEmpty() ? "" : new JSONObject(params).toString();
	}

	public static String getClientId(Context context) {
		// This is the push device id from DeviceId, a different source from the DeviceUUID value
		// returned by getDeviceId.
		return PushHelper.getUniqueId(context);
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceId(Context context) {
		return DeviceUUID.obtain(context).getDeviceUUID();
	}

	public static String getAppVersion(Context context) {
		return PushHelper.getAppVersionName(context);
	}

	public static String getCarrier(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm == null ? null : tm.getNetworkOperatorName();
		// A missing telephony service and a null operator name both give "".
		return name == null ? "" : name;
	}

	public static String getLanguage(Context context) {
		return Locale.getDefault().getLanguage();
	}

	public static String getPackageName(Context context) {
		return PushHelper.getPackageName(context);
	}

	public static String getMacAddress(Context context) {
		String mac = new MacAndIPAddress(context).getLocalMacAddress();
		// A null MAC becomes "".
		return mac == null ? "" : mac;
	}
}
