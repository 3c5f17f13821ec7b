/*
 * Static helpers shared by the client side and the push service. App identity comes from manifest
 * meta-data and a private "cocos_push" preferences file. Requests have device id, app id and
 * package stamped on by fill before they become JSON. Server replies are parsed by message number,
 * and results reach apps as broadcasts whose extras are built in one place. The class also finds
 * and stops another app's running push service, draws app icons into bitmaps, and
 * gzip/Base64-codes text for cache files.
 */
package com.cocos.push.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.cocos.push.service.b.AliasResponse;
import com.cocos.push.service.b.AppStateResponse;
import com.cocos.push.service.b.ImMessage;
import com.cocos.push.service.b.PushAckResponse;
import com.cocos.push.service.b.PushMessage;
import com.cocos.push.service.b.TagsResponse;
import com.cocos.push.service.model.AccountMessage;
import com.cocos.push.service.model.AppRegisterRequest;
import com.cocos.push.service.model.PushRequest;
import com.cocos.push.service.model.TagsMessage;
import com.cocos.push.service.util.DeviceId;
import com.cocos.push.service.util.PushDataStore;
import com.cocos.push.service.util.PushLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送客户端与服务共用的工具: 应用信息, 请求构造, 广播, 消息解析与分发, 缓存文件
 */
public final class PushHelper {

	public static final String ACTION_RECEIVE = "com.cocos.push.service.action.RECEIVE";

	public static final String ACTION_MESSAGE_V2 = "com.cocos.push.service.action.MESSAGE_V2";

	/**
	 * Asks the receiving app to show a notification; the extras carry the title, the text and the
	 * click data.
	 */
	public static final String ACTION_SHOW = "com.cocos.push.service.action.notification.SHOW";

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getUniqueId(Context context) {
		return DeviceId.getInstance().getId(context);
	}

	/** manifest 中 meta-data 的值, 没有时为 null */
	public static String getMetaData(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// Non-string values are turned into text with String.valueOf, so an integer meta-data
			// value 123 comes back as "123".
			return meta == null || meta.get(key) == null ? null : String.valueOf(meta.get(key));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getAid(Context context) {
		return getMetaData(context, "cocos_aid");
	}

	public static String getCid(Context context) {
		return getMetaData(context, "cocos_cid");
	}

	public static void saveAppInfo(Context context, String appId, String channelId) {
		// commit writes synchronously, so the ids are stored before a later getAppId reads them.
		context.getSharedPreferences("cocos_push", Context.MODE_PRIVATE).edit().putString("appId", appId)
				.putString("channelId", channelId).commit();
	}

	/** init 保存的应用ID, 未初始化时取 manifest 中的 cocos_aid */
	public static String getAppId(Context context) {
		String appId = context.getSharedPreferences("cocos_push", Context.MODE_PRIVATE).getString("appId", null);
		// An empty saved id counts as missing. Example: with nothing saved and manifest cocos_aid
		// "abc", the result is "abc".
		return TextUtils.isEmpty(appId) ? getAid(context) : appId;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Gives 0 when the package info cannot be read.
		return info == null ? 0 : info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isValidAlias(String alias) {
		// The whole string must be 1 to 64 word characters, '@', '.' or '-'.
		return alias != null && alias.matches("[\\w@.\\-]{1,64}");
	}

	/** 应用ID 与 tag 的格式: 1 到 64 个字母, 数字或下划线 */
	public static boolean isValidAppId(String id) {
		return id != null && id.matches("\\w{1,64}");
	}

	public static boolean isValidPayload(String text) {
		// The limit counts bytes in the platform default charset, not characters: 700 three-byte
		// characters make 2100 bytes and fail.
		return text != null && text.getBytes().length <= 2048;
	}

	/** 本地定时: 时间为正, 标题与内容非空且不过长 */
	public static boolean validateParams(long afterTimeMs, String title, String text) {
		// The title limit counts characters, up to 64, while the text uses the 2048-byte payload
		// limit. Example: afterTimeMs 0 fails whatever the title and text are.
		return afterTimeMs > 0 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(text) && title.length() <= 64
				&& isValidPayload(text);
	}

	/**
	 * Stamps the three shared fields on the request; the app id follows getAppId's fallback to the
	 * manifest.
	 */
	private static <T extends PushRequest> T fill(Context context, T request) {
		request.setDeviceId(getUniqueId(context));
		request.setAppId(getAppId(context));
		request.setPackageName(getPackageName(context));
		return request;
	}

	public static AccountMessage buildAliasRequest(Context context) {
		return fill(context, new AccountMessage());
	}

	public static TagsMessage buildTagsRequest(Context context) {
		return fill(context, new TagsMessage());
	}

	public static AppRegisterRequest buildAppRegisterRequest(Context context) {
		return fill(context, new AppRegisterRequest());
	}

	/** 请求的 JSON 文本, 失败时为 null */
	public static String serializeResponse(int msgId, PushRequest request) {
		try {
			return request.toJson().toString();
		} catch (JSONException e) {
			// msgId is used only to label the log line.
			PushLogger.error("serialize " + msgId + " failed: " + e);
			return null;
		}
	}

	/** 解析服务器回复, 失败时为 null */
	public static Object parseMessage(int msgId, String json) {
		try {
			JSONObject obj = new JSONObject(json);
			// The message number picks the reply type. Unknown numbers and parse failures both
			// give null, so a caller cannot tell them apart.
			switch (msgId) {
			case 1003:
				return new AppStateResponse(obj);
			case 1004:
				return new TagsResponse(obj);
			case 1005:
				return new AliasResponse(obj);
			case 1006:
				return new PushMessage(obj);
			case 1007:
				return new PushAckResponse(obj);
			case 611:
				return new ImMessage(obj);
			default:
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	public static Intent buildPushServiceIntent(Context context) {
		Intent intent = new Intent("cocos.push.service");
		// Setting the package makes the intent resolve only to this app's push service.
		intent.setPackage(context.getPackageName());
		return intent;
	}

	public static void sendPushBroadcast(Context context, String action, int sendFlag, int errorCode, int msgId,
			String body, String packageName) {
		context.sendBroadcast(buildPushIntent(action, sendFlag, errorCode, msgId, body, packageName));
	}

	/** CCPushRecevier 读取的广播: 发送标志, 错误码, 消息号与数据包 */
	private static Intent buildPushIntent(String action, int sendFlag, int errorCode, int msgId, String body,
			String packageName) {
		Intent intent = new Intent(action);
		// A null package lets any app receive the broadcast; a set package limits it to that app.
		intent.setPackage(packageName);
		intent.putExtra("send_flag", sendFlag);
		intent.putExtra("error_code", errorCode);
		intent.putExtra("msg_id", msgId);
		intent.putExtra("package_body", body);
		return intent;
	}

	/**
	 * 把消息交给应用 (RECEIVE 广播), 不在免打扰时段时再显示通知. 本地定时的消息号为 601, 自定义参数随广播带出.
	 */
	public static void dispatchMessage(Context context, PushMessage msg, int msgId, String body,
			boolean isLocalTimer) {
		String pkg = msg.getPackageName();
		// Send flag 2 and error code 0, as for a successful delivery; TimerHandler passes a null
		// body for local timers.
		Intent receive = buildPushIntent(ACTION_RECEIVE, 2, 0, msgId, body, pkg);
		Intent show = new Intent(ACTION_SHOW);
		show.setPackage(pkg);
		show.putExtra("notify_title", msg.getTitle());
		show.putExtra("notify_text", msg.getContent());
		show.putExtra("package", pkg);
		show.putExtra("is_local_timer", isLocalTimer);
		// A local timer puts its custom parameter under notify_custom_param on both intents. A
		// server message puts it only on the show intent, under notify_custom_params, together
		// with the app id, message id and click url.
		if (isLocalTimer) {
			receive.putExtra("notify_custom_param", msg.getParams());
			show.putExtra("notify_custom_param", msg.getParams());
		} else {
			show.putExtra("notify_Appid", msg.getAppId());
			show.putExtra("notify_Msgid", msg.getMsgId());
			show.putExtra("notify_custom_params", msg.getParams());
			show.putExtra("notify_on_click_open_url", msg.getOpenUrl());
			if (!TextUtils.isEmpty(msg.getIconUrl())) {
				show.putExtra("notifyCustomIconUrl", msg.getIconUrl());
			}
		}
		// The app always gets the receive broadcast; only the notification is held back during the
		// quiet period.
		context.sendBroadcast(receive);
		if (PushDataStore.isSilentTime(context, pkg)) {
			PushLogger.debug("silent time, notification held back: " + msg.getTitle());
		} else {
			context.sendBroadcast(show);
		}
	}

	/** 正在运行的推送服务所在的包, 没有时为 null */
	public static String getServicePackage(Context context, String serviceClass) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// The first running service with a matching class name decides the package.
			if (serviceClass.equals(info.service.getClassName())) {
				return info.service.getPackageName();
			}
		}
		return null;
	}

	/** 停掉别的应用先启动的推送服务, 由本应用的服务接手 */
	public static void stopOldPushService(Context context) {
		String pkg = getServicePackage(context, CCPushService.class.getName());
		// Only a service in another package is stopped; the intent uses the same action, aimed at
		// that package.
		if (pkg != null && !pkg.equals(context.getPackageName())) {
			context.stopService(new Intent("cocos.push.service").setPackage(pkg));
		}
	}

	/** 应用图标画成的新位图 (调用方会回收它) */
	public static Bitmap getAppIcon(Context context, String packageName) {
		try {
			Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
			// Drawables without an intrinsic size report -1, and createBitmap rejects sizes below
			// 1, so each side is raised to at least 1.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()),
					Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// The bounds are set to the bitmap's size so the drawable fills it.
			icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			icon.draw(canvas);
			return bitmap;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 上传与缓存用的编码: gzip 压缩的 UTF-8 文本, 再转成 Base64 */
	public static String encodeData(String data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data.getBytes("UTF-8"));
		// close writes the gzip trailer; reading out before close would give a truncated stream.
		gzip.close();
		// NO_WRAP keeps the Base64 text on one line, and decodeData decodes with the same flag.
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** encodeData 结果的字节还原成文本 */
	public static String decodeData(byte[] data) throws IOException {
		// Base64 is undone first, then gzip; malformed input throws IllegalArgumentException from
		// Base64 or IOException from gzip.
		byte[] zipped = Base64.decode(data, Base64.NO_WRAP);
		return new String(readAll(new GZIPInputStream(new ByteArrayInputStream(zipped))), "UTF-8");
	}

	/** 缓存文件 (完整路径) 的内容, 读不到时为 null */
	public static byte[] loadCache(String name) {
		try {
			// Any read failure, a missing file included, gives null instead of throwing.
			return readAll(new FileInputStream(name));
		} catch (IOException e) {
			return null;
		}
	}

	public static void deleteCache(String name) {
		new File(name).delete();
	}

	/**
	 * Reads the stream to its end and closes it, even on failure; it is used for HTTP bodies, gzip
	 * streams and files.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read returns -1 at end of stream; the > 0 test also stops on a return of 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
