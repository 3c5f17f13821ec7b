/*
 * After the base class setup in onCreating, registers this channel's login, common, pay and event
 * handlers in SelritraAPI, replacing any earlier ones. Recharge requests reach the channel through
 * the sdkRecharge override.
 */
package com.dalvirio.sijiuyou.liehuoqj;

import android.os.Bundle;

import com.selritra.api.EventArgs;
import com.selritra.api.IEventsHandler;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.BaseActivity;

import channel.ChannelSdk;

/**
 * 游戏主界面: 在 onCreating 中注册渠道的各个处理者
 */
public class GameActivity extends BaseActivity {

	@Override
	protected void onCreating(Bundle savedInstanceState) {
		super.onCreating(savedInstanceState);
		SelritraAPI.setLoginHandler(new ChannelLoginHandler(this));
		SelritraAPI.setCommonHandler(new ChannelCommonHandler(this));
		SelritraAPI.setPayHandler(new ChannelPayHandler(this));
		SelritraAPI.setEventsHandler(new IEventsHandler() {
			@Override
			public void onEvent(IEventsHandler.EventArgs args) {
				// Each event goes to ChannelSdk unchanged, as its integer id and its string map.
				ChannelSdk.reportEvent(args.getEventId(), args.getEventData());
			}
		});
	}

	@Override
	public void sdkRecharge(EventArgs args, String order, String extra) {
		ChannelPayHandler.recharge(args, order);
	}
}
