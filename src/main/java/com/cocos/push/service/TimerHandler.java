/*
 * Keeps local timed notifications in memory and schedules each one with AlarmManager as a
 * broadcast PendingIntent whose request code is the timer's hash code. Service commands 4 and 5
 * drive setTimer and cancelTimer. handleMessage runs on the main looper, finds the timer by the
 * message's what value and hands it to PushHelper.dispatchMessage as message 601. The timers map
 * and the saved application context are shared state guarded by the instance lock, and the map
 * exists only in this process.
 */
package com.cocos.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.cocos.push.service.b.PushMessage;
import com.cocos.push.service.util.PushLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地定时通知: 闹钟到时发出带 timerCode 的 UPDATE 广播, CCPushClientReceiver 把它交到这里显示.
 */
public final class TimerHandler extends Handler {

	/**
	 * Created lazily in getInstance and kept for the life of the process.
	 */
	private static TimerHandler instance;

	private final Map<Integer, Intent> timers = new HashMap<Integer, Intent>();

	/**
	 * Set by setTimer and cancelTimer, and used by handleMessage to dispatch.
	 */
	private Context context;

	private TimerHandler() {
		// On the main looper, handleMessage runs on the UI thread whichever thread posts to it.
		super(Looper.getMainLooper());
	}

	public static synchronized TimerHandler getInstance() {
		if (instance == null) {
			instance = new TimerHandler();
		}
		return instance;
	}

	/** 同样的时间, 参数, 标题和内容即同一个定时 */
	private static int timerCode(Intent intent) {
		// The mask clears the sign bit so the code is never negative. Example: time 60000 with the
		// three strings null hashes the text "60000|null|null|null".
		return (intent.getLongExtra("time", 0) + "|" + intent.getStringExtra("customParam") + "|"
				+ intent.getStringExtra("notifyTitle") + "|" + intent.getStringExtra("notifyText")).hashCode()
				& 0x7fffffff;
	}

	private PendingIntent alarm(int code, String packageName) {
		Intent update = new Intent("com.cocos.push.service.action.UPDATE");
		update.setPackage(packageName);
		update.putExtra("timerCode", code);
		// PendingIntents match by request code and by intent action and package, not by extras, so
		// rebuilding one with the same code finds the scheduled alarm.
		return PendingIntent.getBroadcast(context, code, update, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/** 命令 4: time 毫秒后触发, timeoutAvailable 为真时按同样间隔重复 */
	public synchronized void setTimer(Context ctx, Intent intent) {
		context = ctx.getApplicationContext();
		int code = timerCode(intent);
		long time = intent.getLongExtra("time", 0);
		// A timer with the same code replaces the stored intent, and the new alarm replaces the
		// old one because its PendingIntent is equal.
		timers.put(code, intent);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Elapsed realtime keeps counting through sleep, and the WAKEUP type wakes the device.
		// Example: time 60000 fires a minute from now and, with timeoutAvailable, every minute
		// after that.
		long at = SystemClock.elapsedRealtime() + time;
		if (intent.getBooleanExtra("timeoutAvailable", false)) {
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, time, alarm(code, intent.getStringExtra("package")));
		} else {
			am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, at, alarm(code, intent.getStringExtra("package")));
		}
		PushLogger.debug("local timer set: " + code);
	}

	/** 命令 5: 类型 1 取消同样的定时, 类型 2 取消全部 */
	public synchronized void cancelTimer(Context ctx, Intent intent) {
		context = ctx.getApplicationContext();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Type 2 cancels every stored alarm. Any other value, 1 by default, cancels the one
		// matching this intent's time, parameter, title and text.
		if (intent.getIntExtra("localTimerCancelType", 1) == 2) {
			for (Map.Entry<Integer, Intent> timer : timers.entrySet()) {
				am.cancel(alarm(timer.getKey(), timer.getValue().getStringExtra("package")));
			}
			timers.clear();
		} else {
			int code = timerCode(intent);
			// The alarm is cancelled even when the timer is missing from the map, since it is
			// matched by code and package.
			am.cancel(alarm(code, intent.getStringExtra("package")));
			timers.remove(code);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		Intent timer;
		// Lookup and removal happen under the lock and dispatch outside it. A one-shot timer
		// leaves the map when it fires, while a repeating one stays until it is cancelled.
		synchronized (this) {
			timer = timers.get(msg.what);
			if (timer == null) {
				return;
			}
			if (!timer.getBooleanExtra("timeoutAvailable", false)) {
				timers.remove(msg.what);
			}
		}
		PushHelper.dispatchMessage(context, new PushMessage(timer.getStringExtra("notifyTitle"),
				timer.getStringExtra("notifyText"), timer.getStringExtra("customParam"), timer.getStringExtra("package")),
				601, null, true);
	}
}
