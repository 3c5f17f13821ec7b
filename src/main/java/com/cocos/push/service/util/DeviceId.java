/*
 * A shared single instance that returns the push device id, read from DeviceUUID for the given
 * context on every call.
 */
package com.cocos.push.service.util;

import android.content.Context;

import com.ixbetro.util.DeviceUUID;

/**
 * 推送用的设备号, 即 DeviceUUID 保存的那个
 */
public final class DeviceId {

	private static final DeviceId instance = new DeviceId();

	public static DeviceId getInstance() {
		return instance;
	}

	public String getId(Context context) {
		return DeviceUUID.obtain(context).getDeviceUUID();
	}
}
