package com.cocos;

import android.content.Context;
import android.content.Intent;

import com.cocos.push.client.PushFacade;
import com.cocos.push.service.util.PushLogger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	推送外部使用接口类
 */
public class CCPush {

	/**
	 * 取消所有定时推送
	 *
	 * @param context
	 */
	public static int cancelAllLocalTimer(Context context) {
		// Returns PushFacade's result code unchanged.
		return PushFacade.cancelAllLocalTimer(context);
	}

	/**
	 * 取消定时推送
	 *
	 * @param context
	 * @param startTime
	 * @param userParam
	 * @param title
	 * @param content
	 */
	public static int cancelLocalTimer(final Context context, long startTime, final String userParam, String title,
			String content) {
		return PushFacade.cancelLocalTimer(context, startTime, userParam, title, content);
	}

	/**
	 * 清除账户
	 *
	 * @param context
	 */
	public static void delAccount(final Context context) {
		PushFacade.delAccount(context);
	}

	/**
	 * 删除免打扰时段
	 *
	 * @param context
	 */
	public static int delSilentTime(final Context context) {
		return PushFacade.delSilentTime(context);
	}

	/**
	 * 删除tag，参数为List<string>
	 *
	 * @param context
	 * @param tags
	 */
	public static void delTags(final Context context, List<String> tags) {
		PushFacade.delTags(context, tags);
	}

	/**
	 * 获得intent中"params"附带的参数，没有或解析失败时返回空对象
	 *
	 * @param intent
	 */
	public static JSONObject getParams(Intent intent) {
		// Starts as an empty object, so callers never get null: a missing "params" extra and one
		// that fails to parse both yield {}.
		JSONObject json = new JSONObject();

		if (intent.hasExtra("params")) {
			String jsonstr = intent.getExtras().getString("params");
			try {
				json = new JSONObject(jsonstr);
			} catch (JSONException e) {
				json = new JSONObject();
			}
		}
		return json;
	}

	/**
	 * 取SDK版本号.
	 */
	public static String getSDKVersion() {
		return PushFacade.getVersion();
	}

	/**
	 * 初始化
	 *
	 * @param ctx
	 */
	public static void init(Context ctx) {
		// Defaults to production mode (true).
		init(ctx, true);
	}

	/**
	 * 初始化
	 * 
	 * @param ctx
	 * @param appid
	 * @param appkey
	 */
	public static void init(Context ctx, String appid, String appkey) {
		// Defaults isProductionMode to true.
		init(ctx, appid, appkey, true);
	}

	/**
	 * 初始化推送服务.
	 *
	 * @param context
	 * @param appid
	 * @param appkey
	 * @param isProductionMode
	 */
	public static void init(Context context, String appid, String appkey, boolean isProductionMode) {

		PushFacade.init(context, appid, appkey, isProductionMode);
	}

	/**
	 * 初始化
	 *
	 * @param ctx
	 * @param isProductionMode
	 */
	public static void init(Context ctx, boolean isProductionMode) {
		// Without appid and appkey this goes through PushFacade.initDefault instead of
		// PushFacade.init.
		PushFacade.initDefault(ctx, isProductionMode);
	}

	/**
	 * 发送消息.
	 *
	 * @param context
	 * @param dstid
	 * @param title
	 * @param txt
	 * @param attr
	 */
	public static int sendImMessage(Context context, String dstid, String title, String txt, String attr) {
		return PushFacade.sendImMessage(context, dstid, title, txt, attr);
	}

	/**
	 * 设置绑定的账户.
	 *
	 * @param context
	 * @param account
	 */
	public static void setAccount(final Context context, final String account) {
		PushFacade.setAccount(context, account);
	}

	/**
	 * 设置debug模式
	 * 
	 * @param bDebug
	 *            开启或者关闭
	 */
	public static void setDebugMode(boolean bDebug) {
		// Only switches PushLogger; CCLog keeps its own debug flag, which is not changed here.
		PushLogger.setDebugMode(bDebug);
	}

	/**
	 * 设置定时推送
	 *
	 * @param context
	 * @param periodic
	 * @param startTime
	 * @param userParam
	 * @param title
	 * @param content
	 */
	public static int setLocalTimer(Context context, boolean periodic, long startTime, final String userParam,
			String title, String content) {

		return PushFacade.setLocalTimer(context, periodic, startTime, userParam, title, content);
	}

	/**
	 * 设置推送免打扰时段
	 *
	 * @param context
	 * @param startHour
	 * @param startMinute
	 * @param endHour
	 * @param endMinute
	 */
	public static int setSilentTime(final Context context, final int startHour, final int startMinute,
			final int endHour, final int endMinute) {
		// Hours and minutes are passed on as given, with no range check here.
		return PushFacade.setSilentTime(context, startHour, startMinute,
				endHour, endMinute);

	}

	/**
	 * 设置tag，参数为List<string>
	 *
	 * @param context
	 * @param tags
	 */
	public static void setTags(final Context context, List<String> tags) {
		PushFacade.setTags(context, tags);
	}

	/**
	 * 启动推送模块.
	 *
	 * @param context
	 */
	public static void startPush(final Context context) {
		PushFacade.startPush(context);
	}

	/**
	 * 停止推送模块.
	 *
	 * @param context
	 */
	public static void stopPush(final Context context) {
		PushFacade.stopPush(context);
	}
}
