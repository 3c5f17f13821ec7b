package com.ixbetro.components.update;

import static org.junit.Assert.*;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AndroidHost;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateServiceCheckerTest {
	private final byte[] apk = new byte[200000];
	private HttpServer server;
	private String base;
	private final UpdateServiceChecker checker = UpdateServiceChecker.getInstance();
	private final List<Integer> replies = new ArrayList<Integer>();
	private final List<Integer> progress = new ArrayList<Integer>();
	private int beginState;

	@Before
	public void setUp() throws Exception {
		Arrays.fill(apk, (byte) 7);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/update/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				boolean found = ex.getRequestURI().getPath().equals("/update/new.apk");
				ex.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
				if (found) {
					OutputStream out = ex.getResponseBody();
					for (int i = 0; i < apk.length; i += 10000) {
						out.write(apk, i, 10000);
						out.flush();
					}
				}
				ex.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/update/";
		Application app = RuntimeEnvironment.getApplication();
		AndroidHost.install(app);
		final boolean[] connected = new boolean[1];
		checker.connect(app, new UpdateServiceChecker.Listenner() {
			public void onReply() {
				connected[0] = true;
			}
		});
		AndroidHost.pump();
		assertTrue(connected[0]);
		assertNotNull(AndroidHost.service(UpdateService.class));
		checker.checkServiceState(record(-1));
		AndroidHost.pump();
		assertEquals(Arrays.asList(-1), replies);
		assertEquals(UpdateServiceChecker.Service_State_Waiting, checker.getServiceState());
		replies.clear();
	}

	@After
	public void tearDown() {
		checker.disconnect();
		AndroidHost.pump();
		server.stop(0);
	}

	private UpdateServiceChecker.Listenner record(final int tag) {
		return new UpdateServiceChecker.Listenner() {
			public void onReply() {
				(tag == 0 ? progress : replies).add(tag == 0 ? checker.getDownloadProgress() : tag);
			}
		};
	}

	/** As IxbetroUpdate.beginUpdate: begin, then progress listeners and a check that names the reply messenger. */
	private void begin(String name) throws Exception {
		checker.beginDownload(base + name, "update", "Act", "rxxt_install.apk", new UpdateServiceChecker.Listenner() {
			public void onReply() {
				beginState = checker.getServiceState();
			}
		});
		checker.checkDownloadProgress(record(0), record(-7));
		checker.checkServiceState(record(-1));
		for (int i = 0; i < 20 && !replies.contains(-7) && checker.getServiceState() != 3; i++)
			AndroidHost.pump();
	}

	@Test
	public void downloadReportsProgressAndCompletion() throws Exception {
		begin("new.apk");
		assertEquals(UpdateServiceChecker.Service_State_Downloading, beginState);
		assertEquals(Integer.valueOf(-1), replies.get(0));
		assertEquals(Arrays.asList(-1, -7), replies);
		assertTrue(progress.toString(), progress.size() > 2);
		assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
		File file = new File(checker.getServerInfo());
		assertEquals("rxxt_install.apk", file.getName());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		checker.checkServiceState(record(-1));
		AndroidHost.pump();
		assertEquals(UpdateServiceChecker.Service_State_Waiting, checker.getServiceState());
	}

	@Test
	public void failedDownloadGivesErrorState() throws Exception {
		begin("missing.apk");
		assertEquals(UpdateServiceChecker.Service_State_Error, checker.getServiceState());
		assertEquals(Arrays.asList(-1, -1), replies);
	}
}
