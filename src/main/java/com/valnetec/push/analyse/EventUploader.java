/*
 * Uploads analytics events and cached event files to the configured upload URL through
 * HttpRequestManager. A single event is wrapped in a payload with device, app and time data and
 * sent at once. If that send cannot start, fails or throws, the event is handed to a save task
 * instead. Cached files wait in two static lists by priority, and each uploadPending run tries one
 * file, high before low. On success the cache is deleted and another run is scheduled while files
 * remain; on a network failure the name is put back and retried after the configured delay.
 */
package com.valnetec.push.analyse;

import com.valnetec.push.android.http.DataRequest;
import com.valnetec.push.android.http.HttpCallback;
import com.valnetec.push.android.http.HttpRequestManager;
import com.valnetec.push.android.http.CCLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventUploader
{
	/**
	 * Queued names are kept newest first: enqueueFile and the failure callback insert at index 0,
	 * and uploads always take index 0.
	 */
	private static List<String> highLevelFiles = new ArrayList<String>();

	private static List<String> lowLevelFiles = new ArrayList<String>();
	
	private static JSONObject buildPayload(JSONArray events) throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("events", events);
		data.put("device", DeviceInfo.get());
		data.put("app", AppContextHolder.getAppInfo());
		// The time field holds Unix seconds as a string.
		data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
		return data;
	}

	public EventUploader()
	{
	}

	public static void uploadPending()
	{
		if (highLevelFiles.isEmpty() && lowLevelFiles.isEmpty())
		{
			return;
		}

		CCLog.d("start upload");
		int delay;
		boolean networkAvailable = NetworkUtil.getNetState() != "none";
		if (!networkAvailable)
		{
			// With no network the whole run is deferred; the delay setting is in seconds and is
			// converted to milliseconds for the scheduler.
			delay = UploadSettings.getRetryDelaySeconds();
			CCLog.d("upload failed for net, try in " + delay + " secends");
			RetryScheduler.getInstance().schedule(delay * 1000);
			return;
		}

		// 高优先级文件优先上传
		if (!highLevelFiles.isEmpty())
		{
			// Only one file is attempted per run, so low-priority files wait until the high list
			// is empty.
			uploadQueuedFile(highLevelFiles, true);
		}
		else if (!lowLevelFiles.isEmpty())
		{
			uploadQueuedFile(lowLevelFiles, false);
		}
	}
	
	public static void uploadEvent(final UploadEvent event)
	{
		try
		{
			CCLog.d("upload event " + event.eventId);
			JSONArray jsonarr = new JSONArray();
			jsonarr.put(event.toJson());
			JSONObject payload = buildPayload(jsonarr);
			boolean sended = sendData(payload.toString(), new HttpCallback()
			{
				@Override
				public void onSuccess(final String data)
				{
					CCLog.d("upload event " + event.eventId + " success");
				}

				@Override
				public void onFailure()
				{
					CCLog.d("upload event failed 2 " + event.eventId + ", save it");
					saveEvent(event);
				}

			});
			
			// sendData returns false when uploading is disabled, when Wi-Fi-only is set but the
			// device is not on Wi-Fi, or when the request could not be queued. In those cases no
			// callback runs, so the event is saved here instead.
			if (!sended)
			{
				CCLog.d("upload event failed 1 " + event.eventId + ", save it");
				saveEvent(event);
			}
		}
		catch (Exception e)
		{
			CCLog.e("upload event failed eventId is " + event.eventId + " for " + e.getMessage());
			saveEvent(event);
		}
	}
	
	public static void enqueueFile(String name, boolean isHigh)
	{
		if (isHigh)
		{
			CCLog.d("upload high level file " + name);
			highLevelFiles.add(0, name);
		}
		else
		{
			CCLog.d("upload low level file " + name);
			lowLevelFiles.add(0, name);
		}
		// A zero delay asks the scheduler for an immediate run.
		RetryScheduler.getInstance().schedule(0);
	}

	private static void uploadQueuedFile(List<String> files, boolean isHigh)
	{
		if (files.isEmpty())
		{
			return;
		}

		String name = files.get(0);
		CCLog.d("start upload file " + name);
		int status = uploadFile(name, isHigh);
		switch (status)
		{
			case 0:
				CCLog.d("upload file " + name);
				// Status 0 only means the request was queued. The name leaves the list now, and
				// onFailure puts it back if the request later fails.
				files.remove(0);
			break;
			case 1:
			{
				CCLog.d("upload file " + name + " failed for bad file");
				// Status 1 files could not be loaded, decoded or parsed, so their cache is deleted
				// and they are dropped rather than retried.
				com.cocos.push.service.PushHelper.deleteCache(name);
				files.remove(0);
			}
			break;
			case 2:
			{
				int delay = UploadSettings.getRetryDelaySeconds();
				CCLog.d("upload file " + name + " failed for net, retry in " + delay + " seconds");
				// On status 2 the file stays at the head of its list for the next attempt.
				RetryScheduler.getInstance().schedule(delay * 1000);
			}
			break;
		}
	}

	private static boolean sendData(String data, HttpCallback callback)
	{
		//是否禁用上传
		if (UploadSettings.isUploadDisabled())
		{
			CCLog.d("setting disable upload，cancel it");
			return false;
		}
		
		//是否仅Wifi上传
		String netState = NetworkUtil.getNetState();
		// Both setting checks return false before any request is built, and callers treat that the
		// same as a network failure.
		if (UploadSettings.isWifiOnly() && netState != "wifi")
		{
			CCLog.d("setting set upload on wifi only, net state is " + netState + ", upload later");
			return false;
		}

		try
		{
			CCLog.d("upload data " + data);
			CCLog.d("upload URL " + UploadSettings.getUploadUrl());
			// The payload string is encoded by PushHelper.encodeData and posted as a DataRequest,
			// with the result reported through the callback.
			HttpRequestManager.getInstance().execute(new DataRequest(
					UploadSettings.getUploadUrl(),
					com.cocos.push.service.PushHelper.encodeData(data)), callback);
		}
		catch (Exception e)
		{
			CCLog.d("process upload event failed");
			return false;
		}

		return true;
	}
	
	// 返回值: 0=已提交上传, 1=文件无效, 2=网络原因失败
	private static int uploadFile(final String name, final boolean isHigh)
	{
		JSONObject json = null;

		try
		{
			byte[] data = com.cocos.push.service.PushHelper.loadCache(name);
			if (data == null)
			{
				CCLog.e("failed to upload file [" + name + "] load cache failed");
				json = null;
			}
			else
			{
				String unzippedData = com.cocos.push.service.PushHelper.decodeData(data);
				JSONArray events = new JSONArray(unzippedData);
				json = buildPayload(events);
			}
			
			if (json == null)
			{
				CCLog.d("faild for makeupload");
				return 1;
			}
			
			boolean ret = sendData(json.toString(), new HttpCallback()
			{
				@Override
				public void onSuccess(final String data)
				{
					CCLog.d("upload file " + name + " success");
					com.cocos.push.service.PushHelper.deleteCache(name);
					if (!highLevelFiles.isEmpty() || !lowLevelFiles.isEmpty())
					{
						RetryScheduler.getInstance().schedule(1000);
					}
				}

				@Override
				public void onFailure()
				{
					if (isHigh)
					{
						highLevelFiles.add(0, name);
					}
					else
					{
						lowLevelFiles.add(0, name);
					}
					int delay = UploadSettings.getRetryDelaySeconds();
					CCLog.d("upload file " + name + " failed for net，" + " retry in " + delay + " seconds");
					RetryScheduler.getInstance().schedule(delay * 1000);
				}

			});
			
			if (ret)
			{
				return 0;
			}
			else
			{
				return 2;
			}
		}
		catch (Exception e)
		{
			CCLog.d("upload file [" + name + "] failed, " + e.getMessage());
		}

		// This point is reached only when loading, decoding, parsing or building the payload
		// throws, so such files are reported as bad (status 1).
		return 1;
	}

	public static void saveEvent(UploadEvent event)
	{
		// The event is not saved inline; it is passed to TaskExecutor wrapped in a SaveEventTask.
		TaskExecutor.execute(new SaveEventTask(2, 0, 0, event));
	}
	
}
