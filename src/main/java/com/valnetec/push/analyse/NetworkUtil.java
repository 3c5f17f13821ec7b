/*
 * Maps the active network to a short label, using the app context held by AppContextHolder.
 */
package com.valnetec.push.analyse;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络状态: "none", "wifi", "2g", "3g", "4g", "mobile" (调用方按常量比较).
 */
public final class NetworkUtil
{
	public static String getNetState()
	{
		Context context = AppContextHolder.getContext();
		// Without a context or the network-state permission the state can't be read, so it reports
		// "none".
		if (context == null || context.checkCallingOrSelfPermission(
				Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			return "none";
		}
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected())
		{
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI)
		{
			return "wifi";
		}
		// Every connected network that is not Wi-Fi is classed by its subtype. For example, LTE
		// gives "4g", and any subtype not listed, such as NETWORK_TYPE_HSPAP, falls through to
		// "mobile".
		switch (info.getSubtype())
		{
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return "2g";
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return "3g";
			case TelephonyManager.NETWORK_TYPE_LTE:
				return "4g";
			default:
				return "mobile";
		}
	}
}
