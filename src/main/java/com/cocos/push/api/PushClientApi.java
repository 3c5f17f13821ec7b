/*
 * Declares the push operations an app calls: setup with or without explicit ids, starting and
 * stopping the push service, binding an account and tags, a daily quiet period, local timed
 * notifications and instant messages. Every method takes an Android Context. Setting a quiet
 * period, the timer calls and sendImMessage return an int result whose meaning lies with the
 * implementation.
 */
package com.cocos.push.api;

import android.content.Context;

import java.util.List;

/**
 * 推送客户端接口, PushClientImpl 实现, PushFacade 调用
 */
public interface PushClientApi {

	void init(Context context, String appId, String channelId, boolean isProductionMode);

	void initDefault(Context context, boolean isProductionMode);

	void startPush(Context context);

	void stopPush(Context context);

	void setAccount(Context context, String alias);

	void delAccount(Context context);

	void setTags(Context context, List<String> tags);

	void delTags(Context context, List<String> tags);

	int setSilentTime(Context context, int startHour, int startMin, int endHour, int endMin);

	int delSilentTime(Context context);

	int setLocalTimer(Context context, boolean periodic, long afterTimeMs, String customParam, String notifyTitle,
			String notifyText);

	int cancelLocalTimer(Context context, long afterTimeMs, String customParam, String notifyTitle, String notifyText);

	int cancelAllLocalTimer(Context context);

	int sendImMessage(Context context, String from, String to, String text, String extra);
}
