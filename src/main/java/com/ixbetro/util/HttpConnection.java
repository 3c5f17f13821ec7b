package com.ixbetro.util;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * One HTTP request: GET, or POST of a form when parameters are given. exec(false) runs it on the
 * caller's thread and calls back before returning; exec(true) runs it on a thread of its own.
 */
public class HttpConnection {

	public interface CallbackListener {
		/**
		 * code is the HTTP status, or -1 when no answer came; response is the body ("" if none).
		 */
		void callBack(int code, String response);
	}

	private static final int TIMEOUT = 20 * 1000;

	private final String url;
	private final List<NameValuePair> params;
	private final CallbackListener listener;

	private HttpConnection(String url, List<NameValuePair> params, CallbackListener listener) {
		this.url = url;
		this.params = params;
		this.listener = listener;
	}

	public static HttpConnection create(String url, CallbackListener listener) {
		return new HttpConnection(url, null, listener);
	}

	public static HttpConnection create(String url, List<NameValuePair> params, CallbackListener listener) {
		return new HttpConnection(url, params, listener);
	}

	public void exec(boolean async) {
		if (async) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					request();
				}
			}, "HttpConnection").start();
		} else {
			request();
		}
	}

	private void request() {
		// These stay -1 and "" if the request fails before a status arrives; the listener is still
		// called.
		int code = -1;
		String response = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// Any non-null list, even an empty one, means POST; null means a plain GET.
			if (params != null) {
				byte[] body = URLEncodedUtils.format(params, "UTF-8").getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			code = conn.getResponseCode();
			// Status 400 and above reads the error stream, which can be null, leaving the body
			// empty.
			InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				response = TxtUtil.readTxt(in);
			}
		} catch (Exception e) {
			// Errors are logged, not thrown; a read failure after the status keeps that code.
			Log.e("HttpConnection", url, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Runs once per request, after disconnect, on failure too.
		if (listener != null) {
			listener.callBack(code, response);
		}
	}
}
