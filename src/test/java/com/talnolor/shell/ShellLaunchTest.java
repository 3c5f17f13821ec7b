/*
 * Robolectric tests of game activity start-up: the splash logo, registered delegates and services,
 * the update check's state, the waiting view, event delivery to the channel SDK, and the back-key
 * exit dialog.
 */
package com.talnolor.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalvirio.sijiuyou.liehuoqj.GameActivity;
import com.ixbetro.components.update.UpdateService;
import com.ixbetro.components.update.UpdateServiceChecker;
import com.selritra.api.CommonHandlerBase;
import com.selritra.api.EventArgs;
import com.selritra.api.SelritraAPI;

import channel.ChannelSdk;
import host.AndroidHost;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellLaunchTest {

	private GameActivity launch() {
		AndroidHost.install(RuntimeEnvironment.getApplication());
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		AndroidHost.pump();
		return a;
	}

	private static void pastSplash() {
		// Idles the main looper 1600 ms past the splash, then pumps the host.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		AndroidHost.pump();
	}

	private static ViewGroup frame(GameActivity a) {
		// The activity's root frame is the first child of the content view, and overlays such as
		// the logo and the waiting view are added to it.
		return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void launchShowsLogoThenAsksUpdateServiceAndShowsNoProgress() {
		GameActivity a = launch();
		View logo = a.getLogoView();
		assertSame(frame(a), logo.getParent());
		assertNotNull(SelritraAPI.getCommonDelegate());
		assertNotNull(SelritraAPI.getPayDelegate());
		assertNotNull(SelritraAPI.getEventsHandler());
		assertSame(a, IxbetroHelper.getActivity());
		assertNotNull(AndroidHost.service(com.cocos.push.service.CCPushService.class));
		pastSplash();
		// After the splash the logo is gone, and the update check is waiting with nothing shown.
		assertNull(logo.getParent());
		assertEquals(UpdateServiceChecker.Service_State_Waiting, UpdateServiceChecker.getInstance().getServiceState());
		assertEquals(0, frame(a).getChildCount());
		assertFalse(IxbetroUpdate.IsDownloading());
	}

	@Test
	public void waitingViewShownOnceAndRemoved() {
		GameActivity a = launch();
		pastSplash();
		a.showWaiting();
		// A second call adds no second view, and changes apply only once the main looper idles.
		a.showWaiting();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, frame(a).getChildCount());
		a.hideWaiting();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, frame(a).getChildCount());
	}

	@Test
	public void eventsReachChannelOnMainHandlerAnd10120DisconnectsUpdateService() {
		GameActivity a = launch();
		pastSplash();
		assertNotNull(AndroidHost.service(UpdateService.class));
		int before = ChannelSdk.reportedEvents().size();
		// Nothing is delivered until the main looper idles. "bad" has no '=', so only roleId and
		// level arrive, as strings.
		IxbetroAnalyzer.postEvent(1001, "roleId=7|level=3|bad");
		assertEquals(before, ChannelSdk.reportedEvents().size());
		shadowOf(Looper.getMainLooper()).idle();
		List<ChannelSdk.GameEvent> events = ChannelSdk.reportedEvents();
		ChannelSdk.GameEvent e = events.get(events.size() - 1);
		assertEquals(1001, e.id);
		assertEquals(2, e.data.size());
		assertEquals("7", e.data.get("roleId"));
		assertEquals("3", e.data.get("level"));
		IxbetroAnalyzer.postEvent(10120, "roleId=7");
		AndroidHost.pump();
		// The 10120 event is the next one after those read earlier, and it unbinds the update
		// service.
		assertEquals(10120, ChannelSdk.reportedEvents().get(events.size()).id);
		assertNull(AndroidHost.service(UpdateService.class));
	}

	@Test
	public void backKeyAsksToExitCancelKeepsConfirmFinishes() {
		GameActivity a = launch();
		final boolean[] exited = { false };
		SelritraAPI.setCommonHandler(new CommonHandlerBase() {
			@Override
			public void onExit(EventArgs args) {
				exited[0] = true;
			}
		});
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Cancel closes the dialog without exiting or finishing; confirm, after a second back
		// press, calls onExit and finishes the activity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(exited[0] || a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d = (AlertDialog) ShadowDialog.getLatestDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(exited[0] && a.isFinishing());
	}
}
