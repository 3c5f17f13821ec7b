/*
 * Serves payment requests from native code. pay and openPayWithCustomAmount each parse the request
 * JSON, fetch a channel list from its "serverURl", and build EventArgs from each channelKey and
 * name pair plus order fields. They then post the pay handler's onPay to the activity's handler.
 * init and showPayOrder do nothing.
 */
package com.talnolor.shell;

import android.util.Log;

import com.ixbetro.util.HttpConnection;
import com.selritra.api.EventArgs;
import com.selritra.api.SelritraAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付模块对C级语言提供的服务
 * 
 */
public class IxbetroPay {

	/**
	 * Keeps the response body only for HTTP 200; for any other code, or when the callback never
	 * fires, json stays "".
	 */
	private static class RechargeCallbackListener implements HttpConnection.CallbackListener {
		private String json = "";

		@Override
		public void callBack(int responseCode, String response) {
			if (responseCode == 200) {
				json = response;
			}
		}

		public String getJson() {
			return json;
		}
	}

	public static native void native_contactCustomerService();

	public static void init() {

	}

	public static void showPayOrder() {
	}

	public static void pay(final String data, final int handler) {
		try {
			final JSONObject dataJson = new JSONObject(data);
			String serverURl = dataJson.getString("serverURl");
			serverURl = IxbetroHelper.urlDecode(serverURl);
			RechargeCallbackListener rechargeCallbackListener = new RechargeCallbackListener();
			HttpConnection httpConnection = HttpConnection
					.create(serverURl, rechargeCallbackListener);
			// The body is read right after exec returns, so only a response delivered before then
			// reaches the runnable.
			httpConnection.exec(false);
			final String json = rechargeCallbackListener.getJson();

			final EventArgs argv = new EventArgs();
			Runnable r = new Runnable() {

				@Override
				public void run() {
					try {
						// With no channel data nothing is added, but onPay below still runs with
						// empty arguments.
						if (json != null && !"".equals(json)) {
							Log.e("IxbetroPay", json);
							JSONArray array = new JSONArray(json);
							for (int i = 0; i < array.length(); i++) {
								JSONObject channelObject = array
										.getJSONObject(i);
								String key = channelObject
										.getString("channelKey");
								String name = channelObject.getString("name");
								argv.addEventData(key, name);
							}
							if (dataJson.has("heroName")) {
								argv.addEventData("playerName",
										dataJson.getString("heroName"));
							}

							// The caller's int handle is passed back as a decimal string so the
							// pay result can be matched to it.
							argv.addEventData("Handler", handler + "");
							if (dataJson.has("productName")) {
								argv.addEventData("productName",
										dataJson.getString("productName"));
							}
							if (dataJson.has("amount")) {
								argv.addEventData("amount",
										dataJson.getString("amount"));
							}
							if (dataJson.has("yuanbao")) {
								argv.addEventData("yuanbao",
										dataJson.getString("yuanbao"));
							}
							if (dataJson.has("reward")) {
								argv.addEventData("reward",
										dataJson.getString("reward"));
							}
							if (dataJson.has("refId")) {
								argv.addEventData("refId",
										dataJson.getString("refId"));
							}
						}
					} catch (JSONException e) {
						// A parse error keeps the entries added so far; onPay still runs.
						Log.e("IxbetroPay", e.getMessage(), e);
					}

					SelritraAPI.getPayHandler().onPay(argv);

				}
			};
			// Sends onPay to the activity's handler thread rather than the calling thread.
			IxbetroHelper.getActivity().getHandler().post(r);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void openPayWithCustomAmount(final String data) {
		try {
			final JSONObject dataJson = new JSONObject(data);
			String serverURl = dataJson.getString("serverURl");
			serverURl = IxbetroHelper.urlDecode(serverURl);
			RechargeCallbackListener rechargeCallbackListener = new RechargeCallbackListener();
			HttpConnection httpConnection = HttpConnection
					.create(serverURl, rechargeCallbackListener);
			httpConnection.exec(false);
			final String json = rechargeCallbackListener.getJson();

			final EventArgs argv = new EventArgs();
			Runnable r = new Runnable() {
				@Override
				public void run() {
					try {
						if (json != null && !"".equals(json)) {
							Log.e("IxbetroPay", json);
							JSONArray array = new JSONArray(json);
							for (int i = 0; i < array.length(); i++) {
								JSONObject channelObject = array
										.getJSONObject(i);
								String key = channelObject
										.getString("channelKey");
								String name = channelObject.getString("name");
								argv.addEventData(key, name);
							}
							// Unlike pay, this adds only playerName, and "heroName" is required:
							// without it getString throws, and onPay gets the channel entries
							// alone.
							argv.addEventData("playerName",
									dataJson.getString("heroName"));
						}
					} catch (JSONException e) {
						Log.e("IxbetroPay", e.getMessage(), e);
					}

					SelritraAPI.getPayHandler().onPay(argv);

				}
			};
			IxbetroHelper.getActivity().getHandler().post(r);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
