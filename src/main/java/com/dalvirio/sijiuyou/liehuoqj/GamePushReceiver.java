/*
 * Push receiver whose callbacks each write one info line under the GamePushReceiver tag and do
 * nothing else. The results of push start and stop, tags, account, messages, timers and IM reach
 * only the log.
 */
package com.dalvirio.sijiuyou.liehuoqj;

import android.content.Context;
import android.util.Log;

import com.cocos.CCPushRecevier;

import java.util.List;

/**
 * 游戏的推送接收者: 消息经基类交给通知, 各个回调只记下结果
 */
public class GamePushReceiver extends CCPushRecevier {

	private static final String TAG = "GamePushReceiver";

	@Override
	public void onStartPush(Context context, int errorCode) {
		Log.i(TAG, "onStartPush " + errorCode);
	}

	@Override
	public void onStopPush(Context context, int errorCode) {
		Log.i(TAG, "onStopPush " + errorCode);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> tagList, List<String> paramList) {
		// Only the error code and paramList are logged here and in onDelTags; tagList is left out.
		Log.i(TAG, "onSetTags " + errorCode + " " + paramList);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> tagList, List<String> paramList) {
		Log.i(TAG, "onDelTags " + errorCode + " " + paramList);
	}

	@Override
	public void onSetAccount(Context context, int errorCode, String msg) {
		Log.i(TAG, "onSetAccount " + errorCode + " " + msg);
	}

	@Override
	public void onDelAccount(Context context, int errorCode) {
		Log.i(TAG, "onDelAccount " + errorCode);
	}

	@Override
	public void onMessage(Context context, String message) {
		Log.i(TAG, "onMessage " + message);
	}

	@Override
	public void onLocalTimer(Context context, String userParam) {
		Log.i(TAG, "onLocalTimer " + userParam);
	}

	@Override
	public void onReceiveImMessage(Context context, String uin, String txt) {
		Log.i(TAG, "onReceiveImMessage " + uin + " " + txt);
	}

	@Override
	public void onSendImMessage(Context context, String result, int errCode, String errStr) {
		// result is not logged; only the error code and its text are.
		Log.i(TAG, "onSendImMessage " + errCode + " " + errStr);
	}
}
