/*
 * Robolectric tests of shell helpers: configuration read from the section named by the manifest's
 * SDK name, device and network getters driven through Robolectric shadows, and asset copying
 * reported through a callback.
 */
package com.talnolor.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.dalvirio.sijiuyou.liehuoqj.GameActivity;
import com.ixbetro.util.MacAndIPAddress;
import com.talnolor.shell.utils.FileCopyUtils;

import host.AndroidHost;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ShellInfoTest {

	@Test
	public void configReadsTheSectionOfManifestSdkName() {
		assertEquals("standin", IxbetroGameConfig.getQDKey());
		assertEquals(101, IxbetroGameConfig.getQDCode1());
		assertEquals(101, IxbetroGameConfig.getIntConfig("QD_Code1"));
		assertTrue(IxbetroGameConfig.needShowUserCenter());
		assertEquals("standin-app", IxbetroGameConfig.getAppKey());
		assertEquals("http://127.0.0.1:18080/order/create", Config.instance().CreateOrderUrl);
	}

	@Test
	public void deviceInfoGetters() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		AndroidHost.install(RuntimeEnvironment.getApplication());
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		// The carrier comes from the SIM operator name.
		shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperatorName("CMCC");
		assertEquals("CMCC", IxbetroDeviceInfo.getCarrier());
		assertEquals(1.0f, IxbetroDeviceInfo.getDensity(), 0);
		// Pins the density and the width*height string of the test display.
		assertEquals("320*470", IxbetroDeviceInfo.getDensityScreen());
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(mobile).setExtraInfo("CMWAP");
		shadowOf(cm).setActiveNetworkInfo(mobile);
		// A mobile network whose extra info is "CMWAP" reads as that APN, and getCurNetWork gives
		// 3; Wi-Fi below gives WIFI and 2.
		assertEquals(IxbetroDeviceInfo.CMWAP, IxbetroDeviceInfo.getNetApn());
		assertEquals(3, IxbetroLogin.getCurNetWork());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(IxbetroDeviceInfo.WIFI, IxbetroDeviceInfo.getNetApn());
		assertEquals(2, IxbetroLogin.getCurNetWork());
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.5"));
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		shadowOf(wm).setConnectionInfo(wifi);
		// Reads the IP address and MAC from the Wi-Fi connection info set on the shadow.
		MacAndIPAddress addr = new MacAndIPAddress(app);
		assertEquals("192.168.1.5", addr.getLocalIpAddress());
		assertEquals("02:11:22:33:44:55", addr.getLocalMacAddress());
		// Two calls must return the same ID.
		assertEquals(IxbetroDeviceInfo.getUUid(), IxbetroDeviceInfo.getUUid());
	}

	@Test
	public void fileCopyCopiesAnAssetAndReportsFalseForAMissingOne() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		// A capacity of 2 holds both copy results, which are added from whatever thread runs the
		// callback.
		final BlockingQueue<Boolean> results = new ArrayBlockingQueue<Boolean>(2);
		FileCopyUtils.CallbackListener listener = new FileCopyUtils.CallbackListener() {
			@Override
			public void callBack(boolean result) {
				results.add(result);
			}
		};
		// The copy must create the "copied" directory, which the test never makes.
		File dest = new File(dir, "copied/version.txt");
		FileCopyUtils.copy("version.txt", dest.getPath(), listener);
		// Waits up to 10 seconds, and a null result would mean the callback never ran.
		assertEquals(Boolean.TRUE, results.poll(10, TimeUnit.SECONDS));
		assertEquals("version=1.0\n", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
		FileCopyUtils.copy("missing.txt", new File(dir, "missing.txt").getPath(), listener);
		// A missing asset reports false.
		assertEquals(Boolean.FALSE, results.poll(10, TimeUnit.SECONDS));
	}
}
