/*
 * Turns one tracked event into a delimited text record and stores it for upload. record validates
 * the id and parameters and resolves the app id. It then builds seven fields, each ending in char
 * 0x1E: the time in seconds, app id, client id, event id, formatted parameters, a device-info
 * block and a fixed "1". The record goes to EventStore, and a successful insert starts
 * EventUploader.uploadEvents.
 */
package com.tellerio.push.analytics;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cocos.CCPush;
import com.cocos.push.service.PushUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

/**
 * 事件记录类
 * 
 */
class EventRecorder {

	private static String currentTimeSeconds() {
		return "" + (System.currentTimeMillis() / 1000);
	}

	/**
	 * Prefixes each stored record with the current second and 0x1E and puts 0x1D between records;
	 * null or empty input yields "". Records "a" and "b" at second 1000 give
	 * "1000",0x1E,"a",0x1D,"1000",0x1E,"b". The clock is read once per record.
	 */
	public static String buildBatch(List<String> events) {
		if (null == events || events.size() == 0) {
			return "";
		} else {
			StringBuffer bf = new StringBuffer();
			for (String data : events) {
				bf.append(EventRecorder.currentTimeSeconds());
				bf.append((char) 0x1E);
				bf.append(data);
				bf.append((char) 0x1D);
			}
			// Drops only the final 0x1D, so no separator follows the last record.
			return bf.substring(0, bf.length() - 1);
		}
	}

	public static void record(Context context, String eventId,
			HashMap<String, Object> mapValue) {

		// 校验数据
		EventRecorder.validateEventId(eventId);
		EventRecorder.validateParams(mapValue);

		if (TextUtils.isEmpty(eventId)) {
			throw new IllegalArgumentException("eventId is null or empty.");
		}

		// 获取信息.
		String appId = PushUtils.getSavedAppId(context);
		// When getSavedAppId yields nothing, the configured app and channel ids are read and
		// handed to saveAppInfo; a missing configured app id aborts the event with an exception.
		if (TextUtils.isEmpty(appId)) { // 未初始化程序
			appId = PushUtils.getConfigAppId(context);
			String channelId = PushUtils.getConfigChannelId(context);
			if (TextUtils.isEmpty(appId)) {
				throw new IllegalArgumentException(
						"你没有配置cocos_aid参数，或者初始化应用ID...");
			} else {
				PushUtils.saveAppInfo(context, appId, channelId);
			}

		}

		String customParams = PushUtils.formatParams(mapValue);

		Logger.logDebug(String.format(
				"record event: appId=%s, eventId=%s, params=%s", appId,
				eventId, customParams));

		// 先插入数据库, 获取是否需要数据uploadBatch
		StringBuffer sb = new StringBuffer();
		// event start
		sb.append(EventRecorder.currentTimeSeconds()).append((char) 0x1E);
		// Every field, the last one included, is followed by 0x1E, so the stored content ends with
		// that separator.
		sb.append(appId).append((char) 0x1E);
		sb.append(PushUtils.getClientId(context)).append((char) 0x1E);
		sb.append(eventId).append((char) 0x1E);
		sb.append(customParams).append((char) 0x1E);

		// device info
		StringBuffer deviceInfo = new StringBuffer();
		// Device info holds fourteen subfields, each followed by 0x1F: platform, then the getter
		// results in call order, network type, screen size, package name and two empty subfields.
		deviceInfo.append("android").append((char) 0x1F);
		deviceInfo.append(PushUtils.getOsVersion()).append((char) 0x1F);
		deviceInfo.append(PushUtils.getDeviceModel()).append((char) 0x1F);
		deviceInfo.append(PushUtils.getDeviceId(context)).append((char) 0x1F);
		deviceInfo.append(PushUtils.getAppVersion(context)).append((char) 0x1F);
		deviceInfo.append(CCPush.getSDKVersion()).append((char) 0x1F);

		String netStatus = "";
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;
		// Without ACCESS_NETWORK_STATE, getActiveNetworkInfo would throw SecurityException, so the
		// lookup is skipped and netStatus stays "NONE".
		if (context
				.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
			networkInfo = connectivityManager.getActiveNetworkInfo();
		}
		if (networkInfo != null) {
			int type = networkInfo.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				netStatus = "WIFI";
			} else if (type == ConnectivityManager.TYPE_MOBILE) {
				// Mobile subtypes map to a generation: for example EDGE gives "2G", HSPA gives
				// "3G" and LTE gives "4G", while unknown or unlisted subtypes give "UNKNOW".
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_UNKNOWN:
					netStatus = "UNKNOW";
					break;
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
					netStatus = "2G";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
					netStatus = "3G";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					netStatus = "4G";
					break;
				default:
					netStatus = "UNKNOW";
				}
			} else {
				// Any other connected type, such as ethernet, is reported as "NONE".
				netStatus = "NONE";
			}
		} else {
			netStatus = "NONE";
		}
		deviceInfo.append(netStatus).append((char) 0x1F);
		deviceInfo.append(PushUtils.getCarrier(context)).append((char) 0x1F);
		deviceInfo.append(PushUtils.getLanguage(context)).append((char) 0x1F);
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		// Height comes first, so a 1080 by 1920 portrait display gives "1920*1080".
		deviceInfo.append(dm.heightPixels + "*" + dm.widthPixels).append((char) 0x1F);
		deviceInfo.append(PushUtils.getPackageName(context)).append((char) 0x1F);
		deviceInfo.append(PushUtils.getMacAddress(context)).append((char) 0x1F);
		// 两个空字段
		deviceInfo.append((char) 0x1F);
		deviceInfo.append((char) 0x1F);

		// append device info
		sb.append(deviceInfo.toString()).append((char) 0x1E);

		// 结尾固定字段 1
		sb.append("1").append((char) 0x1E);

		long rowId = EventStore.getInstance().insertEvent(context,
				sb.toString());

		// insertEvent returns -1 when the database is unavailable or the insert fails, so an
		// upload is attempted only after the event is stored.
		if (rowId > 0) {
			EventUploader.uploadEvents(context);
		}

	}

	/**
	 * Length is counted in UTF-8 bytes and falls back to chars only if that encoding is missing.
	 * An id of 17 Chinese characters is 51 bytes and is rejected.
	 */
	private static boolean validateEventId(String eventId) {
		if (TextUtils.isEmpty(eventId)) {
			throw new IllegalArgumentException("eventId is null or empty.");
		}
		int eventIdLen = eventId.length();
		try {
			eventIdLen = eventId.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (eventIdLen > 50) {
			throw new IllegalArgumentException(
					"eventId is too long, more than 50 bytes");
		}
		return true;
	}

	/**
	 * Null or empty maps pass. More than 10 entries throws, and so does any key over 50 UTF-8
	 * bytes or any value whose String.valueOf text exceeds 1024 bytes; a null value counts as the
	 * 4-byte text "null".
	 */
	private static boolean validateParams(HashMap<String, Object> params) {
		if (params == null || params.size() == 0) {
			return true;
		}
		if (params.size() > 10) {
			throw new IllegalArgumentException(
					"custom params size too long, more than 10");
		}
		int keyLen = 0, valueLen = 0;
		for (String key : params.keySet()) {
			keyLen = key.length();
			valueLen = 0;
			try {
				keyLen = key.getBytes("UTF-8").length;
				valueLen = String.valueOf(params.get(key)).getBytes("UTF-8").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (keyLen > 50 || valueLen > 1024) {
				throw new IllegalArgumentException(
						"custom params Key-Value too long");
			}
		}
		return true;
	}
}
