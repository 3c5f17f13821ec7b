package com.talnolor.shell;

import android.os.Handler;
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

	public static void pay(final String data, final int Handler) {
		try {
			JSONObject dataJson = new JSONObject(data);
			final JSONObject dataJsonCopy = dataJson;
			String serverURl = dataJson.getString("serverURl");
			serverURl = IxbetroHelper.urlDecode(serverURl);
			RechargeCallbackListener rechargeCallbackListener = new RechargeCallbackListener();
			HttpConnection.CallbackListener callbackListener = rechargeCallbackListener;
			HttpConnection httpConnection = HttpConnection
					.create(serverURl, callbackListener);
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
							if (dataJsonCopy.has("heroName")) {
								argv.addEventData("playerName",
										dataJsonCopy.getString("heroName"));
							}

							argv.addEventData("Handler", Handler + "");
							if (dataJsonCopy.has("productName")) {
								argv.addEventData("productName",
										dataJsonCopy.getString("productName"));
							}
							if (dataJsonCopy.has("amount")) {
								argv.addEventData("amount",
										dataJsonCopy.getString("amount"));
							}
							if (dataJsonCopy.has("yuanbao")) {
								argv.addEventData("yuanbao",
										dataJsonCopy.getString("yuanbao"));
							}
							if (dataJsonCopy.has("reward")) {
								argv.addEventData("reward",
										dataJsonCopy.getString("reward"));
							}
							if (dataJsonCopy.has("refId")) {
								argv.addEventData("refId",
										dataJsonCopy.getString("refId"));
							}
						}
					} catch (JSONException e) {
						Log.e("IxbetroPay", e.getMessage(), e);
					}

					SelritraAPI.getPayHandler().onPay(argv);

				}
			};
			Handler handler = IxbetroHelper.getActivity().getHandler();
			handler.post(r);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void openPayWithCustomAmount(final String data) {
		try {
			JSONObject dataJson = new JSONObject(data);
			final JSONObject dataJsonCopy = dataJson;
			String serverURl = dataJson.getString("serverURl");
			serverURl = IxbetroHelper.urlDecode(serverURl);
			RechargeCallbackListener rechargeCallbackListener = new RechargeCallbackListener();
			HttpConnection.CallbackListener callbackListener = rechargeCallbackListener;
			HttpConnection httpConnection = HttpConnection
					.create(serverURl, callbackListener);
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
							argv.addEventData("playerName",
									dataJsonCopy.getString("heroName"));
						}
					} catch (JSONException e) {
						Log.e("IxbetroPay", e.getMessage(), e);
					}

					SelritraAPI.getPayHandler().onPay(argv);

				}
			};
			Handler handler = IxbetroHelper.getActivity().getHandler();
			handler.post(r);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
