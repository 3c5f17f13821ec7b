/*
 * Implemented by a channel to start a payment from event arguments.
 */
package com.selritra.api;

public interface IPayHandler {
	// 发起支付
	public void onPay(EventArgs args);
}
