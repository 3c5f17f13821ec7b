/*
 * Runs the push connection as a started service. Each intent carries a numeric command, and
 * network work goes onto one background sender thread, so requests reach the server one at a time
 * in arrival order. Each request posts JSON to the configured server and every answer is
 * rebroadcast. Once an answer carries an action other than logout, one daemon thread long-polls
 * for packets addressed to this device. The sender, the poller field and the static running field
 * are the shared state: the poll thread ends when poller no longer points to it or another
 * instance becomes running.
 */
package com.cocos.push.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.cocos.push.service.util.PushDataStore;
import com.cocos.push.service.util.PushLogger;
import com.tellerio.push.analytics.EventUploader;
import com.tellerio.push.feedback.FeedbackStore;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送服务 (action cocos.push.service). 命令: 0 启动, 1 把数据包发给推送服务器并广播回复,
 * 3 通知被点击, 4/5 设置/取消本地定时, 6 设置/删除免打扰时段.
 * 与推送服务器 (manifest meta-data cocos_push_server) 以 HTTP POST JSON 通信: POST /消息号 发请求,
 * 回复 {"msgId","package"}; POST /poll 长轮询取下发给本设备的数据包, 回复这样的数组.
 */
public class CCPushService extends Service {

	/**
	 * A single thread keeps register and command-1 sends in the order they arrived; onDestroy
	 * shuts it down.
	 */
	private final ExecutorService sender = Executors.newSingleThreadExecutor();

	/**
	 * The poll loop compares this field with itself, so setting it to null or to a new thread
	 * makes the old thread leave on its next check.
	 */
	private volatile Thread poller;

	/** 唯一运行中的实例: 被取代的实例的轮询线程停下, 不再转发 */
	private static volatile CCPushService running;

	@Override
	public void onCreate() {
		super.onCreate();
		running = this;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system passes a null intent when it restarts a sticky service, so there is no
		// command to read and the service just stays sticky.
		if (intent == null) {
			return START_STICKY;
		}
		// A missing command reads as -1 and, like any other unlisted value, does nothing.
		switch (intent.getIntExtra("command", -1)) {
		case 0:
			PushLogger.setDebugMode(intent.getBooleanExtra("debug", PushLogger.isDebug()));
			register();
			break;
		case 1:
			// The send runs on the sender thread because onStartCommand runs on the main thread
			// and post blocks on the network.
			final PushCommand cmd = (PushCommand) intent.getSerializableExtra("package");
			if (cmd != null) {
				sender.execute(new Runnable() {
					@Override
					public void run() {
						send(cmd);
					}
				});
			}
			break;
		case 3:
			onNotificationClick(intent);
			break;
		case 4:
			TimerHandler.getInstance().setTimer(this, intent);
			break;
		case 5:
			TimerHandler.getInstance().cancelTimer(this, intent);
			break;
		case 6:
			// Operate type 1, the default, passes the silentTime array; any other type passes null
			// in its place for that package.
			PushDataStore.setSilentTime(this, intent.getStringExtra("package"),
					intent.getIntExtra("silentTimeOperateType", 1) == 1 ? intent.getIntArrayExtra("silentTime") : null);
			break;
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Clearing poller ends the poll loop after its current request. shutdown accepts no new
		// tasks, but tasks already queued still run.
		poller = null;
		sender.shutdown();
		super.onDestroy();
	}

	/** 注册: 保存的注册请求带上应用和设备信息发给服务器, 然后开始接收下发的消息 */
	private void register() {
		// Nothing is sent until a register request has been saved under this key.
		final String reg = PushDataStore.get(this, "AppRegisterRequest");
		if (reg == null) {
			return;
		}
		sender.execute(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject body = new JSONObject(reg);
					String app = PushDataStore.get(CCPushService.this, "AppInfoItem");
					String device = PushDataStore.get(CCPushService.this, "device");
					// org.json put with a null value removes the key, so app or device info that
					// was never stored is simply left out of the body.
					body.put("app", app == null ? null : new JSONObject(app));
					body.put("device", device == null ? null : new JSONObject(device));
					// 1003 is the app state message, and its answer decides in send whether
					// polling starts.
					send(new PushCommand(1003, body.toString()));
				} catch (JSONException e) {
					PushLogger.error("register failed: " + e);
				}
			}
		});
	}

	/**
	 * Posts the body to "/msgId", rebroadcasts the answer, then reads the answer's package action:
	 * logout clears the poller, and any other non-empty action starts polling. Example: a 1003
	 * send answered with action "login" starts the poller. Any exception, HTTP or JSON, is only
	 * logged and is not retried.
	 */
	private void send(PushCommand cmd) {
		try {
			JSONObject answer = new JSONObject(post("/" + cmd.getMsgId(), cmd.getBody(), 15000));
			deliver(answer);
			String action = answer.getJSONObject("package").optString("action");
			if ("logout".equals(action)) {
				poller = null;
			} else if (!TextUtils.isEmpty(action)) {
				// The sent body, not the answer, supplies deviceId; a body without it polls with
				// an empty id, because optString gives "".
				startPolling(new JSONObject(cmd.getBody()));
			}
		} catch (Exception e) {
			PushLogger.error("send " + cmd.getMsgId() + " failed: " + e);
		}
	}

	/**
	 * Synchronized so that two sends finishing together create at most one poller; an existing
	 * poller is left running.
	 */
	private synchronized void startPolling(final JSONObject device) throws JSONException {
		if (poller != null) {
			return;
		}
		final String poll = new JSONObject().put("deviceId", device.optString("deviceId")).toString();
		poller = new Thread("cocos-push-poll") {
			@Override
			public void run() {
				// The loop leaves when this thread is replaced or cleared, or when another service
				// instance has become running.
				while (poller == this && running == CCPushService.this) {
					try {
						// The 40 s read timeout, against 15 s for ordinary requests, lets the
						// server hold a poll open before the read gives up.
						JSONArray answers = new JSONArray(post("/poll", poll, 40000));
						// Forwarding stops partway through a batch as soon as another instance
						// takes over.
						for (int i = 0; i < answers.length() && running == CCPushService.this; i++) {
							deliver(answers.getJSONObject(i));
						}
					} catch (Exception e) {
						// Any failure, a timed-out poll included, waits 5 s before the next poll;
						// an interrupt during the wait ends the thread.
						PushLogger.warn("poll failed: " + e);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException ie) {
							return;
						}
					}
				}
			}
		};
		// A daemon thread does not keep the process alive.
		poller.setDaemon(true);
		poller.start();
	}

	/** 服务器的数据包: 推送消息 (1006) 广播给所有应用 (MESSAGE_V2), 其余广播给本应用 */
	private void deliver(JSONObject answer) throws JSONException {
		// A missing msgId or package throws JSONException, which send and the poll loop catch and
		// log.
		int msgId = answer.getInt("msgId");
		JSONObject body = answer.getJSONObject("package");
		boolean message = msgId == 1006;
		// resultCode is 0 when the package lacks it; a null package name leaves the MESSAGE_V2
		// broadcast open to any receiver.
		PushHelper.sendPushBroadcast(this, message ? PushHelper.ACTION_MESSAGE_V2 : PushHelper.ACTION_RECEIVE, 2,
				body.optInt("resultCode"), msgId, body.toString(), message ? null : getPackageName());
	}

	/**
	 * Posts the body as UTF-8 JSON to the manifest's cocos_push_server base URL with the path
	 * appended, and returns the reply text. Example: path "/1003" is appended straight onto the
	 * base. The connect timeout is 5 s, the read timeout comes from the caller, and any status
	 * other than 200 throws.
	 */
	private String post(String path, String body, int timeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(
				PushHelper.getMetaData(this, "cocos_push_server") + path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(timeout);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// setDoOutput makes HttpURLConnection send a POST; the body has to be written before the
		// status is read.
		OutputStream out = conn.getOutputStream();
		out.write(body.getBytes("UTF-8"));
		out.close();
		try {
			if (conn.getResponseCode() != 200) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			return new String(PushHelper.readAll(conn.getInputStream()), "UTF-8");
		} finally {
			// The connection is dropped whether reading succeeds or throws.
			conn.disconnect();
		}
	}

	/** 通知被点击: 打开链接或应用的启动界面 (附带 params), 记下反馈并上传 */
	private void onNotificationClick(Intent intent) {
		String url = intent.getStringExtra("notifyOnClickOpenUrl");
		// An empty url falls back to the launch intent of the package named in the extra, which is
		// null when that package has no launcher activity, and then nothing opens.
		Intent open = TextUtils.isEmpty(url)
				? getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("package"))
				: new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (open != null) {
			// NEW_TASK is needed because the activity is started from a service rather than from
			// an activity.
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (intent.getStringExtra("params") != null) {
				open.putExtra("params", intent.getStringExtra("params"));
			}
			startActivity(open);
		}
		// Feedback is recorded only for server messages that carry msgId; local timers have none.
		// The time is in seconds.
		String msgId = intent.getStringExtra("msgId");
		if (msgId != null) {
			try {
				JSONObject data = new JSONObject().put("msgId", msgId).put("appId", intent.getStringExtra("appId"))
						.put("deviceId", PushHelper.getUniqueId(this)).put("action", "click")
						.put("time", System.currentTimeMillis() / 1000);
				FeedbackStore.getInstance().saveFeedback(this, msgId, data.toString());
				EventUploader.uploadFeedback(this);
			} catch (JSONException e) {
				PushLogger.error("feedback failed: " + e);
			}
		}
	}
}
