/*
 * Answers the shell's logout and user-center requests for this channel through ChannelSdk.
 */
package com.dalvirio.sijiuyou.liehuoqj;

import com.selritra.api.CommonHandlerBase;
import com.talnolor.shell.BaseActivity;
import com.talnolor.shell.IxbetroLogin;

import channel.ChannelSdk;

/**
 * 渠道通用功能: 注销与用户中心
 */
public class ChannelCommonHandler extends CommonHandlerBase {

	private final BaseActivity mActivity;

	public ChannelCommonHandler(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public void logout() {
		ChannelSdk.signOut();
		IxbetroLogin.sdkLogout(true);
	}

	@Override
	public void showUserCenter() {
		// Runs the SDK call on the UI thread, whichever thread showUserCenter is called from.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ChannelSdk.showUserCenter(mActivity);
			}
		});
	}
}
