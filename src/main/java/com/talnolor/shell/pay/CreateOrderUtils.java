/*
 * Posts an "extraInfo" parameter to an order URL and reports the result through OrderCallback. The
 * activity's waiting indicator is shown before the request and hidden when any reply arrives.
 */
package com.talnolor.shell.pay;

import com.ixbetro.util.HttpConnection;
import com.talnolor.shell.IxbetroHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderUtils {

	public interface OrderCallback {
		void onSuccess(String orderId, String params);

		void onFailed(int errorCode);
	}
	
	public static void createOrder(
			final String url, final String extraInfo, final OrderCallback callback) {
		// Any null argument returns at once, with no callback and no waiting indicator.
		if (url == null || extraInfo == null || callback == null) {
			return;
		}
		
		IxbetroHelper.getActivity().showWaiting();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair param = new BasicNameValuePair("extraInfo", extraInfo);
		params.add(param);
		
		HttpConnection httpConnection = HttpConnection.create(url, params, new HttpConnection.CallbackListener() {
			
			@Override
			public void callBack(int code, String str) {
				IxbetroHelper.getActivity().hideWaiting();
				
				// A non-200 HTTP code goes straight to onFailed. A 200 body must be JSON with
				// responseCode 0 and an orderId, and "params" is optional (default "").
				if (code == 200) {
					int responseCode = -1;
					String orderId = "";
					String cloudParams = "";
					try {
						JSONObject json = new JSONObject(str);
						responseCode = json.getInt("responseCode");
						orderId = json.getString("orderId");
						if (json.has("params")) {
							cloudParams = json.getString("params");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure is reported as -1. For example, {"responseCode":0} has
						// no orderId, so getString throws and the result is onFailed(-1).
						responseCode = -1;
					}
					
					if (responseCode != 0) {
						// fail
						callback.onFailed(responseCode);
					} else {
						callback.onSuccess(orderId, cloudParams);
					}
				} else {
					callback.onFailed(code);
				}
			}
		});

		httpConnection.exec(true);
	}
}
