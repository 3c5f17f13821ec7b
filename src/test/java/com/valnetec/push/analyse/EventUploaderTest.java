/*
 * Tests the EventUploader against AnalyticsServer's /analyse path. A failed post is saved as a
 * file in the cache dir and sent again by a retry scheduled on the main looper. At most five
 * uploads are in flight at once. waitFor polls the recorded post count while running the main
 * looper.
 */
package com.valnetec.push.analyse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;


import com.cocos.push.service.PushHelper;

import host.AnalyticsServer;
import host.AndroidHost;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.install(app);
		AnalyticsServer.start();
		AnalyticsServer.clear();
		AnalyticsReporter.init(app, "aid1", "cid1");
	}

	@After
	public void tearDown() {
		AnalyticsServer.clear();
	}

	@Test
	public void failedEventSavedAndSentAgainByRetry() throws Exception {
		AnalyticsServer.setFailing(true);
		EventUploader.uploadEvent(new UploadEvent("e1", Collections.singletonMap("k", "v")));
		// the post fails, the event is saved as a file and its first retry fails too
		waitFor(2);
		assertEquals(1, AppContextHolder.getCacheDir().list().length);

		AnalyticsServer.setFailing(false);
		// The main looper's clock is advanced by the retry delay so the scheduled retry comes due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(UploadSettings.getRetryDelaySeconds()));
		waitFor(3);
		assertEquals(0, AppContextHolder.getCacheDir().list().length);
		// The third post (index 2) is the successful retry.
		AnalyticsServer.Post post = AnalyticsServer.posts("/analyse").get(2);
		JSONObject payload = new JSONObject(PushHelper.decodeData(post.body));
		assertEquals("v", payload.getJSONArray("events").getJSONObject(0).getJSONObject("params").getString("k"));
		assertEquals("aid1", payload.getJSONObject("app").getString("appid"));
	}

	@Test
	public void atMostFiveRequestsAtOnce() throws Exception {
		// Holding each answer for 500 ms keeps requests open long enough to overlap.
		AnalyticsServer.setDelay(500);
		for (int i = 0; i < 7; i++) {
			EventUploader.uploadEvent(new UploadEvent("e" + i, null));
		}
		waitFor(7);
		// Of the 7 events, the server never saw more than 5 open at once; the peak counts since
		// setUp's clear().
		assertEquals(5, AnalyticsServer.peak("/analyse"));
		assertEquals(0, AppContextHolder.getCacheDir().list().length);
	}

	private static void waitFor(final int posts) throws Exception {
		AndroidHost.runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AnalyticsServer.posts("/analyse").size() >= posts;
			}
		});
	}
}
