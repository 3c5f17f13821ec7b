/*
 * Starts a payment by asking the activity to create an order, and prompts for the amount first
 * when the arguments lack one. recharge then charges the order through ChannelSdk and reports the
 * resulting state under the caller's handler id.
 */
package com.dalvirio.sijiuyou.liehuoqj;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.selritra.api.EventArgs;
import com.selritra.api.IPayHandler;
import com.talnolor.shell.BaseActivity;
import com.talnolor.shell.IxbetroLogin;

import channel.ChannelSdk;

/**
 * 渠道支付: 创建订单 (没有金额时先让玩家输入), 订单交给渠道 SDK 计费, 结果告诉游戏
 */
public class ChannelPayHandler implements IPayHandler {

	private final BaseActivity mActivity;

	public ChannelPayHandler(BaseActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onPay(final EventArgs args) {
		// Any amount that is present, even an empty one, skips the prompt.
		if (args.getEventData("amount") != null) {
			mActivity.createOrder(args);
			return;
		}
		final EditText amount = new EditText(mActivity);
		amount.setInputType(InputType.TYPE_CLASS_NUMBER);
		new AlertDialog.Builder(mActivity).setTitle("充值金额").setView(amount)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text may be empty and is stored without checks before the order is
						// created. Cancel only dismisses the dialog.
						args.addEventData("amount", amount.getText().toString());
						mActivity.createOrder(args);
					}
				}).setNegativeButton("取消", null).show();
	}

	/** BaseActivity.sdkRecharge: 订单交给渠道计费, 结果告诉游戏 */
	public static void recharge(EventArgs args, String orderId) {
		int state = ChannelSdk.pay(orderId, args.getEventData("amount"));
		String handler = args.getEventData("Handler");
		// With no Handler entry nothing is reported, and a non-numeric one makes Integer.parseInt
		// throw NumberFormatException.
		if (handler != null) {
			IxbetroLogin.onPayState(Integer.parseInt(handler), state);
		}
	}
}
