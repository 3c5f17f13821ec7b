/*
 * Tests drive IxbetroLogin's static entry points (server list, bridge auth, login error, logout)
 * against a GameActivity that Robolectric has launched, then check what reached the game. The Game
 * shadow replaces IxbetroLogin's native methods and records each call as a string in the shared
 * told list. After each entry point or dialog click, the test calls AndroidHost.pump(), so that
 * posted work and background answers land before any assertion. launch() and the dialog helpers
 * are reused by ChannelPayTest.
 */
package com.talnolor.shell.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import channel.ChannelSdk;
import com.dalvirio.sijiuyou.liehuoqj.GameActivity;
import com.ixbetro.util.AndroidUrlBase64;
import com.ixbetro.util.DeviceUUID;
import com.selritra.api.SelritraAPI;
import com.talnolor.shell.IxbetroLogin;
import host.AndroidHost;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChannelLoginTest.Game.class)
public class ChannelLoginTest {
	/** The native game's side of IxbetroLogin: what the shell tells it. */
	@Implements(IxbetroLogin.class)
	public static class Game {
		/**
		 * Static and shared by every test that uses this shadow, ChannelPayTest included, so
		 * launch() clears it after startup.
		 */
		static final List<String> told = new ArrayList<String>();

		@Implementation
		protected static void native_loginSuccess() {
			told.add("loginSuccess");
		}

		@Implementation
		protected static void native_sdkLogout(boolean showLogin) {
			told.add("sdkLogout " + showLogin);
		}

		@Implementation
		protected static void native_onPayState(int handler, int state) {
			told.add("payState " + handler + " " + state);
		}

		@Implementation
		protected static String native_getCurrentPlayerInfo() {
			// A fixed player record; getCurrentPlayerParam("level") in the first test reads "12"
			// from it.
			return "{\"heroName\":\"h1\",\"level\":\"12\"}";
		}
	}

	/**
	 * Left without its closing brace so that tests can append keys such as noticeUrl, or just "}".
	 */
	static final String LIST = "{\"serversList\":[{\"id\":7,\"servicesUrl\":\"http://127.0.0.1:18080/s7\"}]";
	GameActivity activity;

	static GameActivity launch() {
		AndroidHost.install(RuntimeEnvironment.getApplication());
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Startup work is pumped before told is cleared, so only calls caused by the test itself
		// are recorded.
		AndroidHost.pump();
		Game.told.clear();
		return a;
	}

	static AlertDialog dialog() {
		// The cast fails if the latest dialog is not an AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void click(AlertDialog d) {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pumps so that work posted by the button's handler runs before the caller asserts.
		AndroidHost.pump();
	}

	@Before
	public void setUp() {
		activity = launch();
	}

	@Test
	public void serverListSignsInWithDeviceUuidAndGameKey() {
		IxbetroLogin.getSrvListSuccess(LIST + "}");
		AndroidHost.pump();
		String uuid = DeviceUUID.obtain(activity).getDeviceUUID();
		String auth = IxbetroLogin.getAuthData();
		// The token part is not fixed, so only the prefix (device uuid) and the suffix (game key)
		// are checked.
		assertTrue(auth, auth.startsWith("uuid=" + uuid + "&token="));
		assertTrue(auth, auth.endsWith("&gameKey=lieyanzhetian"));
		assertEquals("[loginSuccess]", Game.told.toString());
		assertEquals("http://127.0.0.1:18080/s7", SelritraAPI.getLoginDelegate().getSelectServerParam(7, "servicesUrl"));
		// Id 8 is not in the list, so the lookup answers an empty string.
		assertEquals("", SelritraAPI.getLoginDelegate().getSelectServerParam(8, "servicesUrl"));
		assertEquals("12", SelritraAPI.getLoginDelegate().getCurrentPlayerParam("level"));
		// A second list with only id 310 must also be resolvable, so lookups follow the latest
		// list received.
		IxbetroLogin.getSrvListSuccess("{\"serversList\":[{\"id\":310,\"servicesUrl\":\"http://127.0.0.1:18080/s310\"}]}");
		AndroidHost.pump();
		assertEquals("http://127.0.0.1:18080/s310", SelritraAPI.getLoginDelegate().getSelectServerParam(310, "servicesUrl"));
	}

	@Test
	public void noticeIsShownAndLoginFollowsItsClose() {
		// With a noticeUrl present, login is held back until the notice dialog is closed.
		IxbetroLogin.getSrvListSuccess(LIST + ",\"noticeUrl\":\"http://127.0.0.1:18080/notice\"}");
		AndroidHost.pump();
		WebView page = (WebView) shadowOf(dialog()).getView();
		// The loaded URL carries an added "_t=" query value, so only the prefix is compared.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/notice?_t="));
		assertTrue(Game.told.isEmpty());
		click(dialog());
		assertEquals("[loginSuccess]", Game.told.toString());
	}

	@Test
	public void backLoginNameReachesAuthData() throws Exception {
		// Marks external storage as mounted so the helper file can be written under
		// getExternalFilesDir.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File helper = new File(activity.getExternalFilesDir(null), "xiantuHelper/helper.txt");
		helper.getParentFile().mkdirs();
		FileWriter w = new FileWriter(helper);
		// The helper file holds URL-safe base64 of JSON with backLogin true; this makes the shell
		// ask for a login name, prefilled with the file's uuid.
		w.write(AndroidUrlBase64.encode("{\"backLogin\":true,\"uuid\":\"u-42\"}"));
		w.close();
		IxbetroLogin.getSrvListSuccess(LIST + "}");
		AndroidHost.pump();
		assertEquals("后台登录", shadowOf(dialog()).getTitle().toString());
		// The name field is the second child (index 1) of the dialog's LinearLayout.
		EditText name = (EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(1);
		assertEquals("u-42", name.getText().toString());
		name.setText("tester01");
		click(dialog());
		// The typed name takes the place of the device uuid in the auth data.
		assertTrue(IxbetroLogin.getAuthData().startsWith("uuid=tester01&token="));
	}

	@Test
	public void bridgeAuthCompletesLoginOnActivity() {
		// The numeric serverId 7 shows up on the activity as the string "7".
		IxbetroLogin.bridgeAuthSuccess("{\"code\":0,\"serverId\":7,\"userId\":\"u1\",\"identityId\":\"p9\",\"userName\":\"a%20b\"}");
		AndroidHost.pump();
		assertEquals("7", activity.serverId);
		assertEquals("p9", activity.identityId);
		assertEquals("u1", activity.userId);
	}

	@Test
	public void loginErrorOffersSignInAgainAndLogoutSignsOut() {
		IxbetroLogin.getSrvListSuccess(LIST + "}");
		AndroidHost.pump();
		IxbetroLogin.loginError(3);
		AndroidHost.pump();
		// A login error clears the channel account.
		assertNull(ChannelSdk.account());
		assertEquals("登录失败(3)", shadowOf(dialog()).getMessage().toString());
		click(dialog());
		// Confirming the error dialog signs in again, which produces a second loginSuccess.
		assertEquals("[loginSuccess, loginSuccess]", Game.told.toString());
		IxbetroLogin.logout();
		AndroidHost.pump();
		assertNull(ChannelSdk.account());
		// The logout notice is the third recorded call, at index 2, and asks to show the login
		// again (true).
		assertEquals("sdkLogout true", Game.told.get(2));
	}
}
