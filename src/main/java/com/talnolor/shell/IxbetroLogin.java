/*
 * Connects native game code with the login SDK: the native methods call into native code, and the
 * static Java methods forward requests and results between the two sides. init must run first,
 * because sdkLogout, LoginSuccess, onPayState and showNoticeView use the stored activity. The main
 * flow is getSrvListSuccess, which may show a notice page, then login, which opens LoginView or
 * asks the SDK to log in; bridgeAuthSuccess turns the auth response into event data and posts
 * onLoginCompleted. The static handler is the thread hop for SDK callbacks, while runOnGLThread
 * carries calls into native code.
 */
package com.talnolor.shell;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.ixbetro.util.AndroidUrlBase64;
import com.ixbetro.util.TxtUtil;
import com.selritra.api.EventArgs;
import com.selritra.api.ILoginHandler;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.delegate.LoginDelegate;
import com.talnolor.shell.view.LoginView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆对C级语言提供的服务
 * 
 */
public class IxbetroLogin {

	/**
	 * Set only by init and read without a null check, so it must be assigned before any method
	 * that uses it runs.
	 */
	private static BaseActivity mAcitivity = null;
	/**
	 * Starts with a separator so it can be appended straight onto the app's external files
	 * directory in getHelperTxt.
	 */
	private final static String HELPER_PATH = File.separator
			.concat("xiantuHelper").concat(File.separator)
			.concat("helper.txt");

	/**
	 * Stays empty until LoginSuccess runs, and each later call replaces it.
	 */
	private static String _bridgeAuthData = "";
	/**
	 * The no-argument Handler binds to the Looper of the thread that initialises this class, so
	 * every runnable posted through it runs on that thread.
	 */
	private static Handler handler = new Handler();//必须在ui thread中创建

	public static native void native_loginSuccess();

	public static native void native_sdkLogout(boolean bNeedShowLogin);

	public static native void native_showWaitView(int type);

	public static native void native_hideWaitView();

	public static native void native_cancelUpdate();

	public static native String native_getCurrentPlayerInfo();

	public static native void native_excuteLogOutCallBack();

	public static native void native_getServerList();

	public static native int native_getSelectServer();

	public static native void native_onPayState(int handler, int state);

	public static native void native_disConnectGameServer();

	public static void init(BaseActivity pActivity) {
		mAcitivity = pActivity;

	}

	public static void sdkLogout(final boolean bNeedShowLogin) {
		mAcitivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				native_sdkLogout(bNeedShowLogin);
			}
		});
	}

	/**
	 * Joins the pairs into a name=value query without URL encoding, for example [(a,1),(b,2)]
	 * gives "a=1&b=2" and an empty list gives "". The native side is told only after the string is
	 * stored, so it can read it at once through getAuthData.
	 */
	public static void LoginSuccess(final List<NameValuePair> bridgeAuthParams,
			final boolean needReplace) {
		mAcitivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				String query = "";

				for (int i = 0; i < bridgeAuthParams.size(); i++) {
					// Adds the separator only before the second and later pairs.
					if (query.length() != 0) {
						query = query + "&";
					}

					query = query + bridgeAuthParams.get(i).getName();
					query = query + "=";
					query = query + bridgeAuthParams.get(i).getValue();
				}
				_bridgeAuthData = query;

				native_loginSuccess();
			}
		});
	}

	/**
	 * 获取authData 数据，用于验证用户登陆数据的
	 * 
	 * @return String AuthData
	 */
	public static String getAuthData() {
		return _bridgeAuthData;
	}

	/**
	 * Reads the helper file again on every call; returns false when the file is missing,
	 * unreadable, or has no boolean "tester" key.
	 */
	private static boolean isTester() {
		JSONObject jsonObject;
		boolean result = false;
		
		try {
			jsonObject = getHelperTxt();
			if (jsonObject != null)
				result = jsonObject.getBoolean("tester");

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same fallback as isTester: false unless the helper file holds a "backLogin" value of true.
	 */
	private static boolean isBackLogin() {
		JSONObject jsonObject;
		boolean result = false;
		try {
			jsonObject = getHelperTxt();
			if (jsonObject != null)
				result = jsonObject.getBoolean("backLogin");

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return result;
	}

	public static void submitExtendData(String json) {
		SelritraAPI.getLoginHandler().onEnterGame(json);
	}

	/**
	 * Every field is optional; numbers are turned into strings, and userName and identityName are
	 * URL-decoded. A JSON error is logged and no callback is posted.
	 */
	public static void bridgeAuthSuccess(final String response) {
		if (SelritraAPI.getLoginHandler() == null) {
			Log.e("IxbetroLogin", " SelritraAPI.getLoginHandler() == null"+" response:"+response);
			return;
		}
		try {
			Log.i("game123","bridgeAuthSuccess = "+ response);
			JSONObject jBridgeAuth = new JSONObject(response);

			final Map eventData = new HashMap();
			if(jBridgeAuth.has("code"))
				eventData.put("code",
						Integer.toString(jBridgeAuth.getInt("code")));
			if(jBridgeAuth.has("serverId"))
				eventData.put("serverId",
						Integer.toString(jBridgeAuth.getInt("serverId")));
			if(jBridgeAuth.has("tstamp"))
				eventData.put("tstamp",
						Long.toString(jBridgeAuth.getInt("tstamp")));
			if(jBridgeAuth.has("userId"))
				eventData.put("userId", jBridgeAuth.getString("userId"));
			if(jBridgeAuth.has("userName"))
				eventData.put("userName",URLDecoder.decode(jBridgeAuth.getString("userName")));
			if(jBridgeAuth.has("identityId"))
				eventData.put("identityId",jBridgeAuth.getString("identityId"));
			if(jBridgeAuth.has("identityName"))
				eventData.put("identityName", URLDecoder.decode(jBridgeAuth.getString("identityName")));

			if(jBridgeAuth.has("userName"))
				Log.i("game123", "userName = " + URLDecoder.decode(jBridgeAuth.getString("userName")));

			if(jBridgeAuth.has("sign"))
				eventData.put("sign",	jBridgeAuth.getString("sign"));
			// "remarks" is always present in the event data, as an empty string when the response
			// lacks it.
			if(jBridgeAuth.has("remarks"))
				eventData.put("remarks", jBridgeAuth.getString("remarks"));
			else
				eventData.put("remarks", "");


			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					EventArgs e = new EventArgs();
					e.setEventData(eventData);
					SelritraAPI.getLoginHandler().onLoginCompleted(e);
					Log.i("game123","onLoginCompleted");
				}
			};
			// Posting means onLoginCompleted runs on the handler's thread, whatever thread called
			// bridgeAuthSuccess.
			handler.post(runnable);

		} catch (JSONException e) {
			Log.e("IxbetroLogin", "response:"+response, e);
		}
	}

	private static void showNoticeView(String url, final Runnable runnable) {

		if(url.indexOf("?")>0)
		{
			url = url+"&"+"_t="+System.currentTimeMillis();
		}else
		{
			url = url+"?"+"_t="+System.currentTimeMillis();
		}
		final String noticeUrl = url;
		handler.post(new Runnable() {
			@Override
			public void run() {
				WebView web = new WebView(mAcitivity);
				web.loadUrl(noticeUrl);
				// The Close button has a null listener, so it only dismisses the dialog; the
				// dismiss listener then runs the follow-up runnable, and any other dismissal runs
				// it as well.
				new AlertDialog.Builder(mAcitivity).setView(web).setPositiveButton("关闭", null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								runnable.run();
							}
						}).show();
			}
		});
	}

	private static void login()
	{
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Hides the logo view before the login UI appears.
				IxbetroHelper.getActivity().hideView(IxbetroHelper.getActivity().getLogoView());
				if (IxbetroLogin.isBackLogin()) {
					LoginView loginView = new LoginView();
					loginView.show(getHelperUUID(),SelritraAPI.getLoginHandler());
				} else {
					SelritraAPI.getLoginHandler().onLogin(new EventArgs());
				}
			}
		};
		handler.post(runnable);
	}

	/**
	 * The server list is stored first, even while an update is downloading; in that case nothing
	 * further happens.
	 */
	public static void getSrvListSuccess(final String json) {
		((LoginDelegate)SelritraAPI.getLoginDelegate()).setSrvListJson(json);
		if(!IxbetroUpdate.IsDownloading())
		{
			JSONObject jo;
			try {
				jo = new JSONObject(json);
				// getString throws when "noticeUrl" is missing, so a list without it falls through
				// to a direct login.
				String noticeUrl = jo.getString("noticeUrl");

				if(noticeUrl != null && !noticeUrl.equals(""))
				{
					Log.i("IxbetroLogin",noticeUrl);
					showNoticeView(noticeUrl,new Runnable()
					{
						@Override
						public void run() {
							IxbetroLogin.login();
						}
					});
					// Returns so login runs only once, from the dismiss callback, and not also
					// from below.
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			login();

		}

	}

	/**
	 * Returns null when the helper file or its "uuid" key is missing.
	 */
	private static String getHelperUUID() {
		JSONObject jsonObject;
		String uuid = null;
		try {
			jsonObject = getHelperTxt();
			if (jsonObject != null)
				uuid = jsonObject.getString("uuid");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return uuid;
	}

	/**
	 * Returns null when external storage is not mounted, the file does not exist, or reading,
	 * decoding or parsing fails. The file text is decoded with AndroidUrlBase64 before being
	 * parsed as JSON.
	 */
	private static JSONObject getHelperTxt() {
		JSONObject jsonObject = null;
		String helperText;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String helperPath = GameApplication.getContext().getExternalFilesDir(null)
					.getPath().concat(HELPER_PATH);
			File helperFile = new File(helperPath);
			if (helperFile.exists()) {
				try {
					helperText = TxtUtil.readTxt(helperFile);
					helperText = AndroidUrlBase64.decode(helperText);
					jsonObject = new JSONObject(helperText);
				} catch (IOException e1) {

					e1.printStackTrace();
				} catch (JSONException e) {

					e.printStackTrace();
				}

			}
		}
		return jsonObject;
	}

	public static void showWaitView(int type) {
		native_showWaitView(type);
	}

	public static void hideWaitView() {
		native_hideWaitView();
	}

	public static void cancelUpdate() {
		native_cancelUpdate();
	}

	public static void disConnectGameServer() {
		native_disConnectGameServer();
	}

	public static int getSelectServer() {
		return native_getSelectServer();
	}

	/**
	 * Returns 1 when there is no connectivity manager or no active network, 2 for Wi-Fi, and 3 for
	 * any other network type.
	 */
	public static int getCurNetWork() {

		ConnectivityManager manager = (ConnectivityManager) GameApplication
				.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		int CurrentNetType = 1;
		if (manager != null) {
			NetworkInfo networkinfo = manager.getActiveNetworkInfo();
			if (networkinfo != null) {
				int nType = networkinfo.getType();
				switch (nType) {
				case ConnectivityManager.TYPE_WIFI:
					CurrentNetType = 2;
					break;
				default:
					CurrentNetType = 3;
					break;

				}
			}
		}

		return CurrentNetType;
	}

	/**
	 * Inside this method the int parameter named handler hides the static Handler field; it is
	 * passed unchanged to native code on the GL thread.
	 */
	public static void onPayState(final int handler, final int state) {
		mAcitivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				native_onPayState(handler, state);
			}
		});
	}

	public static void logout() {
		Log.i("game123","call logout");
		SelritraAPI.getCommonHandler().logout();

	}

	public static void showUserCenter() {
		Log.i("game123","showUserCenter");
		SelritraAPI.getCommonHandler().showUserCenter();

	}
	
	/**
	 * Posted to the handler, so onLoginError runs on the same thread as the other SDK callbacks.
	 */
	public static void loginError(final int errCode)
	{
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				ILoginHandler.LoginErrorEventArgs args = new ILoginHandler.LoginErrorEventArgs();
				args.code = errCode;
				SelritraAPI.getLoginHandler().onLoginError(args);
			}
		};
		handler.post(runnable);
	}

}
