/*
 * Abstract broadcast receiver that turns push-service intents into calls on the subclass's
 * callback methods. onReceive first reads the send flag, error code, message id and package body
 * extras. An intent with the MESSAGE_V2 action is filtered by target app id, stamped with this
 * app's package name and handed to PushHelper.dispatchMessage. For other intents, send flag 1
 * reads the body as raw JSON, send flag 2 parses it into typed responses through
 * PushHelper.parseMessage, and the message id picks which callback fires. The app id is loaded
 * once and cached in a field for later broadcasts on the same receiver instance.
 */
package com.cocos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cocos.push.service.PushHelper;
import com.cocos.push.service.b.AliasResponse;
import com.cocos.push.service.b.AppStateResponse;
import com.cocos.push.service.b.ImMessage;
import com.cocos.push.service.b.PushAckResponse;
import com.cocos.push.service.b.PushMessage;
import com.cocos.push.service.b.TagsResponse;
import com.cocos.push.service.util.PushLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息接收广播基类
 */
public abstract class CCPushRecevier extends BroadcastReceiver {

	/**
	 * Target app id used to filter MESSAGE_V2 pushes; it stays null until the first such
	 * broadcast, then is loaded from PushHelper once.
	 */
	private String appid = null;

	/**
	 * 删除账户的回复.
	 * 
	 * @param context
	 * @param errorCode
	 */
	public abstract void onDelAccount(Context context, int errorCode);

	/**
	 * 删除tag回复.
	 * 
	 * @param context
	 * @param errorCode
	 * @param tagList
	 * @param paramList
	 */
	public abstract void onDelTags(Context context, int errorCode, List<String> tagList, List<String> paramList);

	/**
	 * 当接收到本地定时通知的时候被调用
	 * 
	 * @param context
	 * @param userParam
	 *            自定义类型的字符串参数。
	 */
	public abstract void onLocalTimer(Context context, String userParam);

	/**
	 * 接收一条消息的函数.
	 * 
	 * @param context
	 * @param message
	 *            消息的内容.
	 */
	public abstract void onMessage(Context context, String message);

	/**
	 * 一条消息收到后的广播.
	 * 
	 * @param context
	 * @param uin
	 *            发送方.
	 * @param txt
	 *            消息内容.
	 */
	public abstract void onReceiveImMessage(Context context, String uin, String txt);

	/**
	 * 一条消息发送后回来的通知.
	 * 
	 * @param context
	 * @param result
	 * @param errCode
	 *            错误码.
	 * @param errStr
	 *            错误描述.
	 */
	public abstract void onSendImMessage(Context context, String result, int errCode, String errStr);

	/**
	 * 设置账户的回复.
	 * 
	 * @param context
	 * @param errorCode
	 * @param msg
	 *            绑定的账户名.
	 */
	public abstract void onSetAccount(Context context, int errorCode, String msg);

	/**
	 * 设置tag回复.
	 * 
	 * @param context
	 * @param errorCode
	 * @param tagList
	 * @param param
	 */
	public abstract void onSetTags(Context context, int errorCode, List<String> tagList, List<String> param);

	/**
	 * 启动推送后回调
	 * 
	 * @param context
	 * @param errorCode
	 */
	public abstract void onStartPush(Context context, int errorCode);

	/**
	 * 停止推送后回调
	 * 
	 * @param context
	 * @param errorCode
	 */
	public abstract void onStopPush(Context context, int errorCode);

	@Override
	public void onReceive(final Context context, Intent intent) {

		String currentPackage = PushHelper.getPackageName(context);
		// Missing int extras default to -1. A send flag of -1 matches neither branch below, so
		// unless the action is MESSAGE_V2 the intent is only logged.
		int sendFlag = intent.getIntExtra("send_flag", -1);
		int retCode = intent.getIntExtra("error_code", -1);
		int msgId = intent.getIntExtra("msg_id", -1);
		String jsonPkg = intent.getStringExtra("package_body");

		PushLogger.log("sendFlag:" + sendFlag + ", retCode:" + retCode + ", msgId=" + msgId);

		// The action is compared ignoring case, and this branch always returns, so the send-flag
		// handling below never sees MESSAGE_V2 intents.
		if ("com.cocos.push.service.action.MESSAGE_V2".equalsIgnoreCase(intent.getAction())) {

			// 1006 消息目标APPID校验
			if (appid == null) {
				appid = PushHelper.getAppId(context);
			}

			PushMessage pmsg;
			// The body is parsed as message type 1006; a null result means the push is silently
			// dropped.
			pmsg = (PushMessage) PushHelper.parseMessage(1006, jsonPkg);
			if (pmsg != null) {
				String forapp = pmsg.getAppId();
				// A push without an app id, or addressed to a different app id (compared ignoring
				// case), is ignored.
				if (forapp == null || !forapp.equalsIgnoreCase(appid)) {
					return;
				}

				pmsg.setPackageName(currentPackage);

				try {
					// The raw JSON is rewritten with a pkg field set to this package before
					// dispatch; if the body is not a JSON object the push is dropped.
					jsonPkg = setPkg(jsonPkg, currentPackage);
				} catch (JSONException e) {
					return;
				}
				PushHelper.dispatchMessage(context, pmsg, msgId, jsonPkg, false);
			}
			return;
		}

		// Send flag 1 reads the body as plain JSON using the action, cmd, tags and alias keys, and
		// reports retCode taken from the error_code extra.
		if (sendFlag == 1) {
			switch (msgId) {
			case 1003:
				if (!TextUtils.isEmpty(jsonPkg)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonPkg);
						String action = null;
						if (jsonObj.has("action")) {
							action = (String) jsonObj.get("action");
							// A register action fires no callback; only login and logout map to
							// onStartPush and onStopPush.
							if (!"register".equals(action)) {
								if ("login".equals(action)) {// 开始推送
									onStartPush(context, retCode);

								} else {
									if ("logout".equals(action)) {// 停止推送
										onStopPush(context, retCode);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1004:
				if (!TextUtils.isEmpty(jsonPkg)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonPkg);
						String cmd = null;
						if (jsonObj.has("cmd")) {
							cmd = (String) jsonObj.get("cmd");
							// tagInList is never filled, so in this branch onSetTags and onDelTags
							// receive null as the tag list and the server's tags as the second
							// list.
							List<String> tagInList = null;
							List<String> tagOutList = new ArrayList<String>();

							// getJSONArray throws when tags is absent; the catch below then logs
							// it and no tag callback fires.
							JSONArray tagServer = jsonObj.getJSONArray("tags");
							if (tagServer != null && tagServer.length() > 0) {
								for (int i = 0; i < tagServer.length(); i++) {
									tagOutList.add(tagServer.getString(i));
								}
							}

							if ("set".equals(cmd)) {
								onSetTags(context, retCode, tagInList, tagOutList);
							} else {
								if ("del".equals(cmd)) {
									onDelTags(context, retCode, tagInList, tagOutList);
								}
							}

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1005:
				if (!TextUtils.isEmpty(jsonPkg)) {
					try {
						JSONObject jsonObj = new JSONObject(jsonPkg);
						if (jsonObj.has("alias")) {
							String alias = (String) jsonObj.get("alias");
							// A non-empty alias is reported as an account set, while an empty
							// alias is reported as an account deletion.
							if (!TextUtils.isEmpty(alias)) {
								onSetAccount(context, retCode, alias);
							} else {
								onDelAccount(context, retCode);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		} else if (sendFlag == 2) {
			// Send flag 2 parses the body into typed responses, and result codes come from those
			// responses rather than from the error_code extra.
			switch (msgId) {
			case 1003:
				AppStateResponse appStateResponse = (AppStateResponse) PushHelper.parseMessage(1003,
						jsonPkg);

				if (appStateResponse != null) {
					if ("login".equals(appStateResponse.getAction())) {// 开始推送
						onStartPush(context, appStateResponse.getResultCode());
					} else {
						if ("logout".equals(appStateResponse.getAction())) {// 停止推送
							onStopPush(context, appStateResponse.getResultCode());
						}
					}
				}
				break;
			case 1004:
				TagsResponse tagResponse = (TagsResponse) PushHelper.parseMessage(1004, jsonPkg);
				if (tagResponse != null) {
					// resultCode stays 0 whenever the response carries at least one tag, so only
					// an empty or missing tag list reports the response's code. For example, tags
					// [a] with code 5 gives 0, while tags [] with code 5 gives 5.
					int resultCode = 0;
					List<String> tagList = tagResponse.getTagList();
					if (tagList == null || tagList.size() <= 0) {
						resultCode = tagResponse.getResultCode();
					}
					if ("set".equals(tagResponse.getCmd())) {
						onSetTags(context, resultCode, tagResponse.getTagList(), tagResponse.getParamList());
					} else {
						if ("del".equals(tagResponse.getCmd())) {
							onDelTags(context, resultCode, tagResponse.getTagList(), tagResponse.getParamList());
						}
					}
				}
				break;
			case 1005:
				AliasResponse aliasResponse = (AliasResponse) PushHelper.parseMessage(1005, jsonPkg);
				if (aliasResponse != null) {
					if (!TextUtils.isEmpty(aliasResponse.getAlias())) {
						onSetAccount(context, aliasResponse.getResultCode(), aliasResponse.getAlias());
					} else {
						onDelAccount(context, aliasResponse.getResultCode());
					}
				}

				break;
			case 1006:
				PushMessage pmsg;
				pmsg = (PushMessage) PushHelper.parseMessage(1006, jsonPkg);
				if (pmsg != null) {
					onMessage(context, pmsg.getContent());
				}

				break;
			case 601:
				// Local timer broadcasts carry the user parameter in their own extra, not in the
				// package body, and it may be null.
				String userParam = intent.getStringExtra("notify_custom_param");

				onLocalTimer(context, userParam);
				break;
			case 611:
				ImMessage im = (ImMessage) PushHelper.parseMessage(611, jsonPkg);
				// IM messages that fail to parse or that have no body are skipped.
				if (im != null && im.getBody() != null) {
					ImMessage.Body body = im.getBody();
					onReceiveImMessage(context, body.getSenderId(), body.getText());
				}
				break;
			case 610:
				// Send acknowledgements arrive under message id 610 but are parsed as type 1007.
				PushAckResponse sendResult = (PushAckResponse) PushHelper.parseMessage(1007, jsonPkg);
				if (sendResult != null) {
					int rc = sendResult.getResultCode();
					String rs = sendResult.getResultString();
					// Codes 0 and 10004 pass through unchanged; any other code is logged and
					// reported to the subclass as 20001 with a generic text.
					if (rc != 0 && rc != 10004) {
						PushLogger.error("inner error:" + rc + ", " + rs);
						rc = 20001;
						rs = "inner exception";
					}
					onSendImMessage(context, sendResult.getMsgId(), rc, rs);
				}
				break;
			}
		}
	}

	/**
	 * Parses pkg as a JSON object and sets its pkg field to pkgvalue, then returns the serialized
	 * object. putOpt does nothing when pkgvalue is null, so the field is then left out. A
	 * JSONException is thrown when pkg is not a JSON object.
	 */
	public static String setPkg(String pkg, String pkgvalue) throws JSONException {
		JSONObject jpkg = new JSONObject(pkg);
		jpkg.putOpt("pkg", pkgvalue);
		return jpkg.toString();
	}
}
