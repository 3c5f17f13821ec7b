/*
 * Robolectric tests of the in-game update dialog against a local game server, covering the version
 * view, the download with its progress view, the install intent, a failed download, and a relaunch
 * while a download is running. Each test launches the activity past its splash; afterwards the
 * server is stopped and the dialog's static views are cleared.
 */
package com.talnolor.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvirio.sijiuyou.liehuoqj.GameActivity;
import com.ixbetro.components.update.UpdateServiceChecker;
import com.ixbetro.shell.R;

import host.AndroidHost;
import host.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IxbetroUpdateTest {
	private static final String URL = GameServer.BASE + "/update/" + GameServer.UPDATE_NAME;
	private GameServer server;
	private GameActivity a;

	@Before
	public void launch() throws Exception {
		server = new GameServer().start();
		AndroidHost.install(RuntimeEnvironment.getApplication());
		a = start();
	}

	@After
	public void end() throws Exception {
		server.stop();
		fresh();
	}

	/** The app's process ends with its activity: the next launch starts with fresh statics. */
	private static void fresh() throws Exception {
		for (String f : new String[] { "versionView", "progressView" }) {
			Field x = IxbetroUpdate.class.getDeclaredField(f);
			x.setAccessible(true);
			x.set(null, null);
		}
	}

	private static GameActivity start() {
		GameActivity g = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Idling the main looper for 1600 ms gets past the splash before the test looks at the
		// frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		AndroidHost.pump();
		return g;
	}

	private static View shown(GameActivity g) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) g.findViewById(android.R.id.content)).getChildAt(0);
		// The frame must hold exactly one view, the one the update dialog shows.
		assertEquals(1, frame.getChildCount());
		return frame.getChildAt(0);
	}

	private static String text(View v, int id) {
		TextView t = (TextView) v.findViewById(id);
		return t == null ? null : t.getText().toString();
	}

	private static void pumpUntil(BooleanSupplier done) {
		// Tries at most 40 pumps, then fails if the condition still does not hold.
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++)
			AndroidHost.pump();
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void updateDownloadsWithProgressAndInstallOpensTheFile() throws Exception {
		IxbetroUpdate.showNewVersionDlg("2.0", URL, false);
		View v = shown(a);
		assertEquals("当前版本：1.0", text(v, R.id.update_tvOldVersion));
		assertEquals("最新版本：2.0", text(v, R.id.update_tvNewVersion));
		// The update is not forced, so close is visible.
		assertEquals(View.VISIBLE, v.findViewById(R.id.buttonClose).getVisibility());
		v.findViewById(R.id.update_btnUpdate).performClick();
		// Clicking update swaps in the progress view, so each check re-reads shown(a).
		pumpUntil(() -> "100%".equals(text(shown(a), R.id.tvProcess)));
		View p = shown(a);
		assertEquals(100, ((ProgressBar) p.findViewById(R.id.pbDownload)).getProgress());
		// The checker reports the downloaded file's path, and that file's bytes must match what
		// the server sent.
		File f = new File(UpdateServiceChecker.getInstance().getServerInfo());
		assertArrayEquals(GameServer.updateBytes(), Files.readAllBytes(f.toPath()));
		View install = p.findViewById(R.id.btn_install);
		assertEquals(View.VISIBLE, install.getVisibility());
		install.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals(Uri.fromFile(f), i.getData());
		// Install opens the file through ACTION_VIEW with the APK MIME type.
		assertEquals("application/vnd.android.package-archive", i.getType());
	}

	@Test
	public void failedDownloadToastsAndShowsVersionViewAgain() {
		// none.apk is not served, so the download fails.
		IxbetroUpdate.showNewVersionDlg("2.0", GameServer.BASE + "/update/none.apk", false);
		shown(a).findViewById(R.id.update_btnUpdate).performClick();
		pumpUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("下载更新出错, 请手动重试!", ShadowToast.getTextOfLatestToast());
		assertEquals("最新版本：2.0", text(shown(a), R.id.update_tvNewVersion));
		assertFalse(IxbetroUpdate.IsDownloading());
	}

	@Test
	public void closeHidesVersionViewAndForcedUpdateHasNoClose() {
		IxbetroUpdate.showNewVersionDlg("2.0", URL, false);
		View v = shown(a);
		v.findViewById(R.id.buttonClose).performClick();
		// Close detaches the view from the frame, and a forced dialog hides the close button.
		assertNull(v.getParent());
		IxbetroUpdate.showNewVersionDlg("2.0", URL, true);
		assertEquals(View.GONE, shown(a).findViewById(R.id.buttonClose).getVisibility());
	}

	@Test
	public void launchDuringDownloadShowsProgressView() throws Exception {
		// The latch makes the server stall partway through the file until it is counted down.
		CountDownLatch gate = server.holdUpdate();
		try {
			IxbetroUpdate.showNewVersionDlg("2.0", URL, false);
			shown(a).findViewById(R.id.update_btnUpdate).performClick();
			pumpUntil(() -> "50%".equals(text(shown(a), R.id.tvProcess)));
			// Clearing the statics and starting a second activity acts as a relaunch while the
			// download keeps running.
			fresh();
			GameActivity b = start();
			assertTrue(IxbetroUpdate.IsDownloading());
			assertNotNull(shown(b).findViewById(R.id.pbDownload));
			gate.countDown();
			pumpUntil(() -> "100%".equals(text(shown(b), R.id.tvProcess)));
		} finally {
			// Counting down a latch that is already at zero does nothing, so this releases the
			// server even when an assertion above fails.
			gate.countDown();
		}
	}
}
