/*
 * Bound service whose handler runs on the main thread, where the service is created. A check
 * request gets the current state. A begin request starts one background download unless one is
 * already running. The download thread only posts progress, completion and failure back to that
 * handler, so every state change and reply happens in order on one thread.
 */
package com.ixbetro.components.update;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update apk for UpdateServiceChecker. Requests come in on the bound Messenger;
 * answers go to the replyTo of the latest check request, the begin request carrying none.
 */
public class UpdateService extends Service {

	/**
	 * Starts as Waiting and becomes Downloading while a transfer runs. A posted final result sets
	 * it back to Waiting, or to Error after a failure.
	 */
	private int _state = UpdateServiceChecker.Service_State_Waiting;
	/**
	 * Only a check request sets the client, and replies are dropped while it is null, so a begin
	 * request sent before any check gets no answer.
	 */
	private Messenger _client;

	private final Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UpdateServiceChecker.MSG_Check_Request) {
				// A check request without replyTo keeps the earlier client.
				if (msg.replyTo != null)
					_client = msg.replyTo;
				reply(UpdateServiceChecker.MSG_Check_Result, _state, null);
			} else if (msg.what == UpdateServiceChecker.MSG_Begin_Download_Request) {
				// A second begin request during a download starts nothing and is answered with the
				// Downloading state.
				if (_state != UpdateServiceChecker.Service_State_Downloading) {
					_state = UpdateServiceChecker.Service_State_Downloading;
					Bundle data = msg.getData();
					startDownload(data.getString("apkUrl"), data.getString("installFileName"));
				}
				reply(UpdateServiceChecker.MSG_Begin_Download_Result, _state, null);
			}
		}
	};
	private final Messenger _messenger = new Messenger(_handler);

	@Override
	public IBinder onBind(Intent intent) {
		return _messenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	private void reply(int what, int arg1, String file) {
		if (_client == null)
			return;
		Message msg = Message.obtain(null, what, arg1, 0);
		if (file != null)
			msg.getData().putString("file", file);
		try {
			_client.send(msg);
		} catch (Exception ex) {
			Log.e("UpdateService", "reply failed", ex);
		}
	}

	/**
	 * Posts a result to the service's handler, so answers leave in order with the requests.
	 */
	private void post(final int what, final int arg1, final String file) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				// A final result ends the download: an error value stays as the state, and any
				// other value, such as completion's 0, resets it to Waiting. Progress results
				// leave Downloading in place.
				if (what == UpdateServiceChecker.MSG_Check_Result || what == UpdateServiceChecker.MSG_Download_Completed_Result)
					_state = arg1 == UpdateServiceChecker.Service_State_Error ? arg1 : UpdateServiceChecker.Service_State_Waiting;
				reply(what, arg1, file);
			}
		});
	}

	/**
	 * The file lands where IxbetroUpdate.installApk opens it: external storage when mounted, else
	 * the app's files directory.
	 */
	private void startDownload(final String apkUrl, final String fileName) {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : getFilesDir();
		final File file = new File(dir, fileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(apkUrl, file);
					post(UpdateServiceChecker.MSG_Download_Completed_Result, 0, file.getAbsolutePath());
				} catch (Exception ex) {
					Log.e("UpdateService", "download failed: " + apkUrl, ex);
					// Removes the partial file so that no incomplete apk stays at the install
					// path.
					file.delete();
					post(UpdateServiceChecker.MSG_Check_Result, UpdateServiceChecker.Service_State_Error, null);
				}
			}
		}, "UpdateService").start();
	}

	private void download(String apkUrl, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
		try {
			conn.setConnectTimeout(20 * 1000);
			conn.setReadTimeout(20 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + conn.getResponseCode());
			long total = conn.getContentLength();
			long done = 0;
			int percent = -1;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// A percent is posted only when it changes; for example, 250,000 of 1,000,000
					// bytes gives 25. Without a Content-Length, total is -1 and every step reports
					// 0.
					int p = total > 0 ? (int) (done * 100 / total) : 0;
					if (p != percent) {
						percent = p;
						post(UpdateServiceChecker.MSG_Check_Download_Progress_Result, p, null);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Makes sure a final 100 is sent before the completion result, even when the length
			// was unknown.
			if (percent != 100)
				post(UpdateServiceChecker.MSG_Check_Download_Progress_Result, 100, null);
		} finally {
			conn.disconnect();
		}
	}
}
