/*
 * Tests IxbetroPay's order flow on a signed-in session. setUp launches the activity, loads the
 * server list and completes bridge auth as server 7, identity p9. It then clears told and records
 * how many orders ChannelSdk had billed, because that list is static and outlives tests. Each test
 * starts a GameServer, pays, pumps, and checks three things: the pipe-separated order request the
 * server recorded, the bills made since the baseline, and what the game was told. tearDown stops
 * the server so the next test can start one.
 */
package com.talnolor.shell.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import channel.ChannelSdk;
import com.ixbetro.util.AndroidUrlBase64;
import com.talnolor.shell.Config;
import com.talnolor.shell.IxbetroDeviceInfo;
import com.talnolor.shell.IxbetroLogin;
import com.talnolor.shell.IxbetroPay;
import com.talnolor.shell.pay.CreateOrderUtils;
import host.AndroidHost;
import host.GameServer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = ChannelLoginTest.Game.class)
public class ChannelPayTest {
	/**
	 * serverURl is percent-encoded, and the closing brace is left off so each test can append an
	 * amount.
	 */
	static final String PAY = "{\"serverURl\":\"http%3A%2F%2F127.0.0.1%3A18080%2Frecharge%2Fchannels\",\"heroName\":\"英雄\"";
	GameServer server;
	/**
	 * Count of billed orders before the test; newBills() skips this many.
	 */
	int billed;

	@Before
	public void setUp() {
		ChannelLoginTest.launch();
		IxbetroLogin.getSrvListSuccess(ChannelLoginTest.LIST + "}");
		IxbetroLogin.bridgeAuthSuccess("{\"serverId\":7,\"userId\":\"u1\",\"identityId\":\"p9\"}");
		AndroidHost.pump();
		ChannelLoginTest.Game.told.clear();
		billed = ChannelSdk.billedOrders().size();
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
	}

	List<String> newBills() {
		List<String> all = ChannelSdk.billedOrders();
		// A view starting at the baseline: if 2 orders were billed earlier, this test's bills
		// start at index 2.
		return all.subList(billed, all.size());
	}

	@Test
	public void payCreatesOrderAndGameHearsUnpaid() throws Exception {
		server = new GameServer("TELECOM", "电信", "ALIPAY", "支付宝").start();
		IxbetroPay.pay(PAY + ",\"amount\":\"6\"}", 5);
		AndroidHost.pump();
		Config c = Config.instance();
		// Order fields in order: identity, base64 hero name, base64 services URL of server 7, the
		// two Config codes, game key, server id, amount, "android" plus the system version, and an
		// empty last field. The -1 split limit keeps that trailing empty field.
		assertEquals(Arrays.asList("p9", AndroidUrlBase64.encode("英雄"), AndroidUrlBase64.encode("http://127.0.0.1:18080/s7"),
				"" + c.QD_Code1, "" + c.QD_Code2, "lieyanzhetian", "7", "6", "android" + IxbetroDeviceInfo.getSystemVer(), ""),
				Arrays.asList(server.orders().get(0).split("\\|", -1)));
		assertEquals("[7-p9-1:6]", newBills().toString());
		// ChannelSdk answers UNPAID unless setPaidForTest was called, so the game hears handler 5
		// with UNPAID.
		assertEquals("[payState 5 " + ChannelSdk.UNPAID + "]", ChannelLoginTest.Game.told.toString());
	}

	@Test
	public void closedChannelToastsAndFailedOrderIsNotBilled() throws Exception {
		server = new GameServer("ALIPAY", "支付宝").start();
		IxbetroPay.pay(PAY + ",\"amount\":\"6\"}", 5);
		AndroidHost.pump();
		// This server does not offer TELECOM, so the shell toasts and sends no order.
		assertEquals("当前充值尚未开放", ShadowToast.getTextOfLatestToast());
		assertTrue(server.orders().isEmpty());
		server.stop();
		server = new GameServer("TELECOM", "电信").start();
		// An empty amount still sends one order request, but nothing is billed and the game is
		// told nothing.
		IxbetroPay.pay(PAY + ",\"amount\":\"\"}", 5);
		AndroidHost.pump();
		assertEquals(1, server.orders().size());
		assertTrue(newBills().isEmpty());
		assertTrue(ChannelLoginTest.Game.told.isEmpty());
	}

	@Test
	public void orderRequestRefusedByTheServerIsReportedAsFailed() throws Exception {
		server = new GameServer("TELECOM", "电信").start();
		final BlockingQueue<String> outcome = new ArrayBlockingQueue<String>(1);
		// The server answers 404 on this path, and the HTTP status comes back as the failure code.
		CreateOrderUtils.createOrder("http://127.0.0.1:18080/order/none", "x", new CreateOrderUtils.OrderCallback() {
			public void onSuccess(String orderId, String params) {
				outcome.add("success " + orderId);
			}

			public void onFailed(int errorCode) {
				outcome.add("failed " + errorCode);
			}
		});
		// Waits up to 10 s for the callback to put its outcome in the queue.
		assertEquals("failed 404", outcome.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void customAmountReachesPayHandlerWithChannelsAndName() throws Exception {
		server = new GameServer("TELECOM", "电信").start();
		IxbetroPay.openPayWithCustomAmount(PAY + "}");
		AndroidHost.pump();
		((EditText) shadowOf(ChannelLoginTest.dialog()).getView()).setText("30");
		ChannelLoginTest.click(ChannelLoginTest.dialog());
		String[] f = server.orders().get(0).split("\\|", -1);
		// Fields 1 and 7 of the order are the encoded hero name and the amount.
		assertEquals(AndroidUrlBase64.encode("英雄") + " 30", f[1] + " " + f[7]);
		assertEquals("[7-p9-1:30]", newBills().toString());
	}
}
