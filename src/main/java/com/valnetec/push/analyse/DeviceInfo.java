/*
 * Builds the device part of a report. OS, version, model and network state are always included,
 * while device ID, MAC and carrier are added only when AppContextHolder has a context.
 */
package com.valnetec.push.analyse;

import android.content.Context;

import com.cocos.push.service.PushUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报数据中的设备信息.
 */
public final class DeviceInfo
{
	public static JSONObject get() throws JSONException
	{
		JSONObject device = new JSONObject();
		device.put("os", "android");
		device.put("os_version", PushUtils.getOsVersion());
		device.put("model", PushUtils.getDeviceModel());
		// Comes from NetworkUtil, which answers "none" before init has run.
		device.put("net", NetworkUtil.getNetState());
		Context context = AppContextHolder.getContext();
		if (context != null)
		{
			device.put("device_id", PushUtils.getDeviceId(context));
			device.put("mac", PushUtils.getMacAddress(context));
			device.put("carrier", PushUtils.getCarrier(context));
		}
		return device;
	}
}
