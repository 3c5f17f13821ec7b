/*
 * Tests that Analytics4Push events and feedback pass through the SDK's SQLite store and are posted
 * to AnalyticsServer. The JVM reaches that server as its HTTP proxy, so each recorded Host header
 * names the SDK's own host. setUp resets the SDK's static fields through reflection. The event
 * test checks that a failed post keeps the row with status "0", and that the next successful
 * upload sends both events and empties the table. The feedback test checks that a base64 body is
 * posted and the store is then emptied.
 */
package com.tellerio.push.analytics;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.cocos.push.service.PushUtils;
import com.tellerio.push.feedback.FeedbackStore;

import host.AnalyticsServer;
import host.AndroidHost;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Analytics4PushTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		AndroidHost.install(app);
		AnalyticsServer.start();
		AnalyticsServer.clear();
		// the SDK keeps its database and upload flags in statics, which outlive a test's app
		set(EventStore.class, "instance", null);
		set(EventUploader.class, "eventUploadAllowed", true);
		set(EventUploader.class, "feedbackUploadAllowed", true);
	}

	@After
	public void tearDown() {
		AnalyticsServer.clear();
	}

	@Test
	public void eventStoredKeptOnFailureAndUploaded() throws Exception {
		PushUtils.saveAppInfo(app, "aid1", "cid1");
		AnalyticsServer.setFailing(true);
		Analytics4Push.executeAnalytics(app, "t_fail");
		AndroidHost.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return posted("\u001Et_fail\u001E") != null && rows("status=?", "0") == 1;
			}
		});

		AnalyticsServer.setFailing(false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("level", 3);
		Analytics4Push.executeAnalytics(app, "t_ok", params);
		AndroidHost.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// rows(null) counts every row; zero means both uploaded events were deleted.
				return posted("\u001Et_ok\u001E{\"level\":3}") != null && rows(null) == 0;
			}
		});
		String body = posted("\u001Et_ok\u001E");
		// The successful batch also carries the earlier failed event and the app id, so the kept
		// row was sent again.
		assertTrue(body, body.contains("\u001Eaid1\u001E") && body.contains("\u001Et_fail\u001E"));
	}

	@Test
	public void feedbackUploadedAndDeleted() throws Exception {
		final String data = "{\"msgId\":\"m1\",\"action\":\"click\"}";
		FeedbackStore.getInstance().saveFeedback(app, "m1", data);
		EventUploader.uploadFeedback(app);
		AndroidHost.runUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (AnalyticsServer.Post p : AnalyticsServer.posts("/api/push_gather"))
					if ("push.intf.tellerio.com".equals(p.host) && data.equals(new String(Base64.decode(p.body, 0), "UTF-8")))
						return FeedbackStore.getInstance().fetchFeedbacks(app).isEmpty();
				return false;
			}
		});
	}

	/** The body of the first event batch posted to t.tellerio.com/p that holds the text. */
	private static String posted(String text) throws Exception {
		for (AnalyticsServer.Post p : AnalyticsServer.posts("/p")) {
			String body = new String(p.body, "UTF-8");
			if ("t.tellerio.com".equals(p.host) && body.contains(text))
				return body;
		}
		// Null keeps runUntil polling until a matching batch arrives.
		return null;
	}

	private long rows(String where, String... args) {
		// Opens the SDK's database by its name, and closes it after each count.
		SQLiteDatabase db = app.openOrCreateDatabase("analytics4push", 0, null);
		try {
			return DatabaseUtils.queryNumEntries(db, "analytics4push", where, args);
		} finally {
			db.close();
		}
	}

	private static void set(Class<?> cls, String name, Object value) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		// The null target works because only static fields are set.
		f.set(null, value);
	}
}
