/*
 * Runs off the main thread to write one event into a file in the cache directory, then hands the
 * file's path back to the main thread for queuing. Priority, group and index go into the file
 * name, and AnalyticsReporter reads the priority back from it on the next start.
 */
package com.valnetec.push.analyse;

import android.os.Handler;
import android.os.Looper;

import com.cocos.push.service.PushHelper;
import com.valnetec.push.android.http.CCLog;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;

/**
 * 把上传失败的事件写成缓存文件 (编码后的事件 JSON 数组), 再排入上传队列.
 * 文件名: 优先级_组_序号_时间, 优先级 1 为高优先级.
 */
public final class SaveEventTask implements Runnable
{
	static final int PRIORITY_HIGH = 1;
	/**
	 * Appended to each name so that two saves in the same millisecond still get different files.
	 */
	private static int counter = 0;
	private final int priority;
	private final int group;
	private final int index;
	private final UploadEvent event;

	public SaveEventTask(int priority, int group, int index, UploadEvent event)
	{
		this.priority = priority;
		this.group = group;
		this.index = index;
		this.event = event;
	}

	@Override
	public void run()
	{
		// getCacheDir needs the context, so a save attempted before init is logged and dropped.
		if (AppContextHolder.getContext() == null)
		{
			CCLog.e("save event " + event.eventId + " failed, reporter not inited");
			return;
		}
		// Priority 1, group 2 and index 0 give "1_2_0_<millis>_<counter>".
		File file = new File(AppContextHolder.getCacheDir(), priority + "_" + group + "_" + index + "_"
				+ System.currentTimeMillis() + "_" + (counter++));
		try
		{
			JSONArray events = new JSONArray();
			events.put(event.toJson());
			FileOutputStream out = new FileOutputStream(file);
			out.write(PushHelper.encodeData(events.toString()).getBytes("UTF-8"));
			out.close();
		}
		catch (Exception e)
		{
			CCLog.e("save event " + event.eventId + " failed " + e.getMessage());
			// Removes a half-written file so that it is never queued on a later start.
			file.delete();
			return;
		}
		final String name = file.getAbsolutePath();
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				// 上传队列只在主线程上改动
				EventUploader.enqueueFile(name, priority == PRIORITY_HIGH);
			}
		});
	}
}
