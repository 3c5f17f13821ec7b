/*
 * Keeps feedback strings in a private SharedPreferences file keyed by message ID, through one
 * shared instance whose synchronized methods save, list and remove them. Saving under an ID that
 * already exists replaces its data, and listing flattens every entry into its key followed by its
 * value.
 */
package com.tellerio.push.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

/**
 * 通知反馈存储: 每条反馈以消息ID为键保存, 上传成功后删除.
 */
public final class FeedbackStore {

	private static final String PREFS_NAME = "tellerio_push_feedback";
	private static FeedbackStore instance = null;

	private FeedbackStore() {
	}

	public synchronized static FeedbackStore getInstance() {
		if (instance == null) {
			instance = new FeedbackStore();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public synchronized void saveFeedback(Context context, String msgId, String data) {
		// commit writes synchronously, so the entry is stored by the time the call returns.
		prefs(context).edit().putString(msgId, data).commit();
	}

	/** 列表按 msgId, 数据 成对存放. */
	public synchronized ArrayList<String> fetchFeedbacks(Context context) {
		// Two stored entries give four items, [id1, data1, id2, data2], in the map's iteration
		// order, with each value passed through String.valueOf.
		ArrayList<String> list = new ArrayList<String>();
		for (Map.Entry<String, ?> entry : prefs(context).getAll().entrySet()) {
			list.add(entry.getKey());
			list.add(String.valueOf(entry.getValue()));
		}
		return list;
	}

	public synchronized void deleteFeedback(Context context, String msgId) {
		prefs(context).edit().remove(msgId).commit();
	}
}
