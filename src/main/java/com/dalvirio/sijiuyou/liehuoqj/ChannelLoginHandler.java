/*
 * Logs in through ChannelSdk, then passes the account and the token it returns to the shell's
 * login delegate as uuid and token. The last login arguments are kept so that a retry repeats the
 * same attempt.
 */
package com.dalvirio.sijiuyou.liehuoqj;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixbetro.util.DeviceUUID;
import com.ixbetro.util.StringUtil;
import com.selritra.api.EventArgs;
import com.selritra.api.LoginHandlerBase;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import channel.ChannelSdk;

/**
 * 渠道登录: 通过渠道 SDK 登录 (测试人员给出的用户名, 否则设备的 UUID), 再交给 LoginDelegate 验证
 */
public class ChannelLoginHandler extends LoginHandlerBase {

	private final BaseActivity mActivity;
	/**
	 * Starts out as empty arguments, so a retry before any login falls back to the device UUID.
	 */
	private EventArgs mLastArgs = new EventArgs();

	public ChannelLoginHandler(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onLogin(EventArgs args) {
		mLastArgs = args;
		String account = args.getEventData("userName");
		// A missing or empty userName, such as a blank LoginView field, falls back to this
		// device's UUID.
		if (StringUtil.isEmpty(account)) {
			account = DeviceUUID.obtain(mActivity).getDeviceUUID();
		}
		String token = ChannelSdk.signIn(account);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uuid", account));
		params.add(new BasicNameValuePair("token", token));
		// The login delegate must be set in SelritraAPI before the first login, because its getter
		// returns null until then.
		SelritraAPI.getLoginDelegate().login(params);
	}

	@Override
	public void onLoginError(EventArgs args) {
		int code = 0;
		if (args instanceof LoginErrorEventArgs) {
			code = ((LoginErrorEventArgs) args).code;
		}
		// Signs out of the channel before offering a retry. The dialog cannot be cancelled, so the
		// only way on is a fresh onLogin with the saved arguments.
		ChannelSdk.signOut();
		new AlertDialog.Builder(mActivity).setMessage("登录失败(" + code + ")").setCancelable(false)
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onLogin(mLastArgs);
					}
				}).show();
	}

	@Override
	public void onLoginCompleted(EventArgs args) {
		mActivity.handleLoginCompleted(args);
	}

	@Override
	public void onEnterGame(String param) {
		ChannelSdk.submitRoleData(param);
	}

	@Override
	public void onPlatformInit() {
	}

	@Override
	public boolean isNeedPlatformInit() {
		return false;
	}
}
