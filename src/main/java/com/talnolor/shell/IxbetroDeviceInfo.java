/*
 * Answers device, screen and network queries through a static activity stored by init. Every
 * getter that uses mAcitivity throws NullPointerException until init runs, while the build fields
 * and the UUID need no activity. The network type is reduced to one of the string constants: no
 * network, Wi-Fi, a known APN name or generic mobile.
 */
package com.talnolor.shell;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.ixbetro.util.DeviceUUID;

public class IxbetroDeviceInfo {
	
	public static final String NOT_AVAILABLE = "not_avaible";	//非网络
	public static final String UNKNWON = "unkwon";//无权限，无法读取
	public static final String WIFI = "wifi";//Wifi网络
	public static final String MOBILE = "mobile";//移动网络
	public static final String CMNET = "cmnet";	//中国移动cmnet
	public static final String CMWAP = "cmwap";//中国移动cmwap
	public static final String UNINET = "uninet";  //中国联通uninet
	public static final String UNIWAP = "uniwap";  //中国联通uniwap
	public static final String G3NET = "3gnet";     	//中国联通3gnet
	public static final String G3WAP = "3gwap";//中国联通3gwap
	public static final String CTNET = "ctnet";//中国电信ctnet
	public static final String CTWAP = "ctwap";    //中国电信ctwap
	
	private static BaseActivity mAcitivity = null;
	
	public static String getCarrier()
	{
	    TelephonyManager tm = (TelephonyManager) mAcitivity.getSystemService(Context.TELEPHONY_SERVICE);
		String strCarrier = tm.getSimOperatorName();
		// A null or empty SIM operator name is reported as UNKNWON.
		if (strCarrier == null || "".equals(strCarrier))
			strCarrier = UNKNWON;
		return strCarrier;		
	}
	
	/**
	 * 像素密度
	 * @return 密度(e.g. 1.0)
	 */
	public static float getDensity()
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    mAcitivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	    // density equals densityDpi / 160, so a 480 dpi screen gives 3.0.
	    return dm.density;
	}	
	
	public static int getDensityDpi()
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    mAcitivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

	    return dm.densityDpi;
	}
	
	/**
	 * 屏幕分辨率，格式为 width*height
	 * @return 屏幕宽度*屏幕高度(e.g. 480*854)
	 */
	public static String getDensityScreen()
	{
	    DisplayMetrics dm = new DisplayMetrics();
	    mAcitivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    
	    // Joins the pixel width and height with "*", so a 1080 by 1920 screen gives "1080*1920".
	    return dm.widthPixels + "*" + dm.heightPixels;
	} 	
	
	public static String getManuFactuer()
	{
		return Build.MANUFACTURER;
	}	
	
	public static String getModel()
	{
		return Build.MODEL;
	}	
	
	public static String getNativePhoneNumber()
	{
		TelephonyManager tm = (TelephonyManager) mAcitivity.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumber = tm.getLine1Number();
		// Only null maps to UNKNWON; an empty number is returned as is.
		if (strPhoneNumber == null)
			strPhoneNumber = UNKNWON;
		return strPhoneNumber;		
	}	
	
	public static String getNetApn()
	{
		// PERMISSION 'ACCESS_NETWORK_STATE' NOT FOR CURRENT CALLER
	    int perm = mAcitivity.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE");
	    
		// Without the network-state permission the type can't be read, so UNKNWON is returned
		// before ConnectivityManager is touched.
		if (perm == PackageManager.PERMISSION_DENIED)
		{
			return UNKNWON;
		}
		
        ConnectivityManager connManager = (ConnectivityManager) mAcitivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        // A missing or unavailable network reports NOT_AVAILABLE; Wi-Fi is decided by the network
        // type alone, before the APN name is read.
        if(info == null || !info.isAvailable()) {
        	return NOT_AVAILABLE;
        }
        else if(info.getType() == ConnectivityManager.TYPE_WIFI) {
        	return WIFI;
        }
        
        String strNetworkType = info.getExtraInfo();
        if (strNetworkType == null)
        	return UNKNWON;
        
        // The APN name is lower-cased before matching, so "CMWAP" gives CMWAP; a name that matches
        // none, such as "internet", falls through to MOBILE.
        strNetworkType = strNetworkType.toLowerCase();
        
        if (strNetworkType.equals(CMNET)) {
        	return CMNET;
        }
        else if (strNetworkType.equals(CMWAP)) {
        	return CMWAP;
        }
        else if (strNetworkType.equals(G3NET))
        {
        	return G3NET;
        }
        else if (strNetworkType.equals(G3WAP))
        {
        	return G3WAP;
        }
        else if (strNetworkType.equals(UNINET))
        {
        	return UNINET;
        }
        else if (strNetworkType.equals(UNIWAP))
        {
        	return UNIWAP;
        }
        else if (strNetworkType.equals(CTNET))
        {
        	return CTNET;
        }
        else if (strNetworkType.equals(CTWAP))
        {
        	return CTWAP;
        }
        
		return MOBILE;
	}	
	
	public static String getSystemVer()
	{
		return Build.VERSION.RELEASE;
	}	
	
	public static String getUUid()
	{
		// Uses the application context, so it works before init.
		return DeviceUUID.obtain(GameApplication.getContext()).getDeviceUUID();
	}	
	
	public static void init(BaseActivity activity)
	{
		// Stores the activity for all later calls; BaseActivity.onCreating passes itself here.
		mAcitivity = activity;
	}	
}
