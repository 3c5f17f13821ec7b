/*
 * Static helpers built on one activity stored by init: a native update callback run on the GL
 * thread, the app's version name, UTF-8 URL decoding and an exit confirmation dialog. init must
 * run first, since every helper except urlDecode and getActivity dereferences the activity.
 */
package com.talnolor.shell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

import com.selritra.api.EventArgs;
import com.selritra.api.ICommonHandler;
import com.selritra.api.SelritraAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 通用功能对C级语言提供的服务
 * 
 */
public class IxbetroHelper {

	private static BaseActivity mActivity = null;

	/**
	 * Implemented in native code and reached through appUpdateType, which runs it on the GL
	 * thread.
	 */
	public static native void native_appUpdateType(int type, int state);

	public static void init(BaseActivity activity) {
		mActivity = activity;
	}

	public static BaseActivity getActivity() {
		return mActivity;
	}

	public static void appUpdateType(final int type, final int state) {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				native_appUpdateType(type, state);
			}
		});
	}

	public static String getVersion() {
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("IxbetroHelper", "", e);
		}
		// Reached only after NameNotFoundException, so callers get "" instead of a version.
		return "";
	}

	public static String urlDecode(String str) {
		try {
			// "+" becomes a space and %xx escapes are decoded, so "a+b%20c" becomes "a b c".
			// Malformed escapes throw IllegalArgumentException, which is not caught here.
			return URLDecoder.decode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e("IxbetroHelper", "", e);
		}
		return str;
	}

	public static void showExitDialog() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mActivity)
						.setTitle("退出游戏")
						.setMessage("确定要退出游戏吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The common handler may be unset, in which case onExit is
								// skipped; the activity finishes either way.
								ICommonHandler commonHandler = SelritraAPI.getCommonHandler();
								if (commonHandler != null) {
									commonHandler.onExit(new EventArgs());
								}
								mActivity.finish();
							}
						})
						.setNegativeButton("取消", null)
						.show();
			}
		});
	}
}
