/*
 * Keeps a single delayed call to EventUploader.uploadPending on the main thread, and rescheduling
 * moves that call instead of adding another.
 */
package com.valnetec.push.analyse;

import android.os.Handler;
import android.os.Looper;

/**
 * 在主线程上延时执行一次待上传文件的上传; 后一次安排替代尚未执行的前一次.
 */
public final class RetryScheduler
{
	private static RetryScheduler instance = null;
	/**
	 * Bound to the main looper, so the upload runs on the main thread, which is where the upload
	 * queue is changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable upload = new Runnable()
	{
		@Override
		public void run()
		{
			EventUploader.uploadPending();
		}
	};

	public static synchronized RetryScheduler getInstance()
	{
		if (instance == null)
		{
			instance = new RetryScheduler();
		}
		return instance;
	}

	public void schedule(long delayMs)
	{
		// Removing first leaves only one pending run: schedule(60000) followed by schedule(1000)
		// uploads once, after one second.
		handler.removeCallbacks(upload);
		handler.postDelayed(upload, delayMs);
	}
}
