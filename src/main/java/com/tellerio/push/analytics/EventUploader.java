/*
 * Runs event and feedback uploads on one background thread. Each kind has a flag that is cleared
 * when a job is queued. The job sets it again at its end by sending message 18 for events or 19
 * for feedback to callbackHandler, so at most one job of each kind is pending and calls made
 * meanwhile return at once. Event jobs post one batch and then delete or reset the stored rows;
 * feedback jobs post records one by one.
 */
package com.tellerio.push.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cocos.push.service.PushUtils;
import com.tellerio.push.feedback.FeedbackEncoder;
import com.tellerio.push.feedback.FeedbackStore;
import com.tellerio.push.status.StatusHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 
 * 事件上传类
 * 
 * 
 */
public final class EventUploader {

	private static ExecutorService executor;
	private static boolean eventUploadAllowed = true;
	/**
	 * Created with the no-argument constructor, so messages are handled on the looper of the
	 * thread that first initializes this class, and the flags are reset on that thread.
	 */
	private static Handler callbackHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 18) { // 恢复事件上传
				EventUploader.eventUploadAllowed = true;
			} else if (msg.what == 19) { // 恢复反馈信息上传
				EventUploader.feedbackUploadAllowed = true;
			}
		}
	};
	private static boolean feedbackUploadAllowed = true;

	static void uploadEvents(final Context context) {
		// A skipped call leaves the event in the store, so a later call can still send it.
		if (!PushUtils.canUpload(context) || !EventUploader.eventUploadAllowed) {
			return;
		}
		EventUploader.eventUploadAllowed = false;
		EventUploader.execute(new Runnable() {
			@Override
			public final void run() {
				List<String> batchEvents = EventStore.getInstance().fetchUnsentBatch(context);
				if (batchEvents != null && batchEvents.size() > 0) {
					StatusHolder holder = PushUtils.postEvents(
							"http://t.tellerio.com/p",
							EventRecorder.buildBatch(batchEvents),
							"");
					
					if (holder.isDone()) {
						Logger.logDebug("Upload event sucess.");
						EventStore.getInstance().deleteSentEvents(context, true);
					} else {
						Logger.logDebug("Upload event error. "
								+ holder.getStatus().getCode());
						// A failed post sets the batch back to status 0 for the next attempt.
						EventStore.getInstance().resetSentEvents(context);
					}
				}
				// This is sent even when no batch was found; without it eventUploadAllowed would
				// stay false and no further event upload would start.
				EventUploader.callbackHandler.sendEmptyMessage(18); // 恢复事件上传
			}
		});
	}

	/**
	 * The executor is created lazily with a single thread, so jobs run one at a time in submission
	 * order.
	 */
	private static void execute(Runnable runnable) {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(runnable);
	}

	public static void uploadFeedback(final Context context) {
		if (!PushUtils.canUpload(context) || !EventUploader.feedbackUploadAllowed) {
			return;
		}
		EventUploader.feedbackUploadAllowed = false;
		EventUploader.execute(new Runnable() {
			@Override
			public final void run() {
				ArrayList<String> feedbacks = FeedbackStore.getInstance()
						.fetchFeedbacks(context);
				if (feedbacks == null || feedbacks.size() == 0) {
					EventUploader.callbackHandler.sendEmptyMessage(19);
					return;
				}
				final int feedbackNumber = feedbacks.size();
				// 列表按 msgId, 数据 成对存放
				for (int i = 0; i < feedbackNumber / 2; i++) {
					String msgID = feedbacks.get(i * 2);
					String encodedData = FeedbackEncoder.encode(feedbacks
							.get(i * 2 + 1));
					if (!TextUtils.isEmpty(encodedData)) {
						StatusHolder uploadHolder = PushUtils
								.postFeedback("http://push.intf.tellerio.com/api/push_gather",
										encodedData, "");
						if (uploadHolder.isDone()) {
							Logger.logDebug("Upload feedback sucess.");
							FeedbackStore.getInstance().deleteFeedback(context,
									msgID);
						} else {
							Logger.logDebug("Upload feedback error.msgId:"
									+ msgID + "..code:"
									+ uploadHolder.getStatus().getCode());
						}
					}
				}
				EventUploader.callbackHandler.sendEmptyMessage(19);
			}
		});
	}
}
