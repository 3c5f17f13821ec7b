/*
 * Robolectric tests of the push client end to end against a local push server. Each test calls
 * CCPush and then waits for the lines the app's receiver logs, or checks notifications, alarms and
 * started activities. Results delivered through the receiver are checked with await, while calls
 * that return a code are checked directly.
 */
package com.cocos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalvirio.sijiuyou.liehuoqj.GameActivity;

import host.AndroidHost;
import host.PushServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CCPushTest {
	private Application app;

	/** What the app's receiver (the manifest's GamePushReceiver) has logged since the last clear. */
	private List<String> heard() {
		// Each message is one logged line, such as "onSetAccount 0 alice".
		List<String> heard = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GamePushReceiver"))
			heard.add(item.msg);
		return heard;
	}

	/** Every test starts push (answered onStartPush 0) and stops it after (onStopPush 0). */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.install(app);
		PushServer.start();
		CCPush.init(app);
		CCPush.startPush(app);
		await("onStartPush 0");
	}

	/** Logging out also keeps later tests' messages from this device. */
	@After
	public void tearDown() throws Exception {
		// Clearing first means the stop's answer is looked for only among lines logged after it.
		ShadowLog.clear();
		CCPush.stopPush(app);
		await("onStopPush 0");
	}

	private void await(String... events) throws InterruptedException {
		// Polls at most 100 times, with a pump and a 20 ms sleep each time (about two seconds plus
		// pumping), then fails and lists what was heard. The events may arrive in any order.
		for (int i = 0; i < 100 && !heard().containsAll(Arrays.asList(events)); i++) {
			AndroidHost.pump();
			Thread.sleep(20);
		}
		assertTrue(heard() + " lacks " + Arrays.toString(events), heard().containsAll(Arrays.asList(events)));
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void post(String content) throws Exception {
		PushServer.message(new JSONObject().put("appId", "liehuoqj").put("title", "News").put("content", content));
		await("onMessage " + content);
	}

	@Test
	public void tagsAndAccountSetAndDeleted() throws Exception {
		CCPush.setTags(app, Arrays.asList("a", "b"));
		await("onSetTags 0 [a, b]");
		CCPush.delTags(app, Arrays.asList("a"));
		CCPush.setAccount(app, "alice");
		// Both calls are in flight at once, and await accepts their answers in either order.
		await("onDelTags 0 [a]", "onSetAccount 0 alice");
		CCPush.delAccount(app);
		await("onDelAccount 0");
	}

	@Test
	public void imToOwnAccountAcknowledgedAndReceived() throws Exception {
		CCPush.setAccount(app, "alice");
		await("onSetAccount 0 alice");
		// The send returns 0 at once; the acknowledgement and the delivery to the same account
		// arrive later through the receiver.
		assertEquals(0, CCPush.sendImMessage(app, "alice", "alice", "hi", ""));
		await("onSendImMessage 0 ok", "onReceiveImMessage alice hi");
	}

	@Test
	public void pushedMessageShownAndTapOpensApp() throws Exception {
		post("hello");
		assertEquals(1, notifications().size());
		// Firing the tap's intent and pumping must start the game activity.
		notifications().get(0).contentIntent.send();
		AndroidHost.pump();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void localTimerFiresAndCancelledOneDoesNot() throws Exception {
		assertEquals(0, CCPush.setLocalTimer(app, false, 60000, "p1", "T1", "one"));
		assertEquals(0, CCPush.setLocalTimer(app, false, 60000, "p2", "T2", "two"));
		// Cancelling with the same arguments used for p2 leaves only p1's alarm.
		assertEquals(0, CCPush.cancelLocalTimer(app, 60000, "p2", "T2", "two"));
		AndroidHost.pump();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		await("onLocalTimer p1");
		assertFalse(heard().contains("onLocalTimer p2"));
		assertEquals(1, notifications().size());
	}

	@Test
	public void notificationHeldBackInSilentTime() throws Exception {
		// A window from 0:00 to 23:59 covers the post, so no notification appears.
		assertEquals(0, CCPush.setSilentTime(app, 0, 0, 23, 59));
		AndroidHost.pump();
		post("quiet");
		assertEquals(0, notifications().size());
		assertEquals(0, CCPush.delSilentTime(app));
		AndroidHost.pump();
		post("loud");
		assertEquals(1, notifications().size());
	}

	@Test
	public void illegalInputAnsweredAtOnceWith20001() throws Exception {
		// The bad tag and bad name are answered through the receiver with 20001, while
		// sendImMessage and setSilentTime return it directly. Here a window that starts at 10:00
		// and ends at 9:00 is refused.
		CCPush.setTags(app, Arrays.asList("bad tag"));
		CCPush.setAccount(app, "bad name!");
		await("onSetTags 20001 [bad tag]", "onSetAccount 20001 bad name!");
		assertEquals(20001, CCPush.sendImMessage(app, "alice", "bob", "", ""));
		assertEquals(20001, CCPush.setSilentTime(app, 10, 0, 9, 0));
	}
}
