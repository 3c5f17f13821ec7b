/*
 * Returns a device identifier cached in private shared preferences after the first call. On a miss
 * it tries ANDROID_ID, then the telephony device id, then a random UUID, and stores whichever it
 * got.
 */
package com.ixbetro.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUUID {
	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private Context context;
	
	private DeviceUUID(Context context) {
		this.context = context;
	}
	
	public static DeviceUUID obtain(Context context){
		return new DeviceUUID(context);
	}
	public synchronized String getDeviceUUID() {
		//获取已存储的deviceId
		final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// Once an id is stored, later calls return it directly without querying the device again.
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		//如果没有读取到，则重新生成
		if (StringUtil.isEmpty(id)) {
			//一，读取androidID
			id = null;
			// Failures in either lookup are swallowed, leaving id null so the next fallback runs.
			try {
				id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}
			//二，如果android不靠谱，使用IMEI!
			if (StringUtil.isEmpty(id)||"9774d56d682e549c".equals(id)) {
				// An ANDROID_ID equal to the listed constant is discarded exactly like a missing
				// one.
				id = null;
				try {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					id = tm.getDeviceId();
				} catch (Exception e) {
				}
			}
			//如果连IMEI都没有获取到，那就没办法只能用随机码了
			if (StringUtil.isEmpty(id)) {
				id = UUID.randomUUID().toString();
			}
			//设备号生成完毕，保存
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		return id;
	}
}
