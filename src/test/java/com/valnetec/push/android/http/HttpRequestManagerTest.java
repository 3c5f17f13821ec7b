/*
 * Checks that HttpRequestManager posts a DataRequest's body and calls back on the main looper. A
 * 200 answer brings success with the response body, and a 500 answer brings failure. A local
 * HttpServer on a free port replies "got " plus the request body. The test idles the main looper
 * until both callbacks have run, because the callbacks are posted there.
 */
package com.valnetec.push.android.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestManagerTest {
	private final List<String> results = new ArrayList<String>();

	private HttpCallback callback(final String name) {
		return new HttpCallback() {
			public void onSuccess(String data) {
				// Success must arrive on the main looper's thread, not on the thread that made the
				// request.
				assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
				results.add(name + " ok " + data);
			}

			public void onFailure() {
				results.add(name + " failed");
			}
		};
	}

	@Test
	public void callsBackSuccessAndFailureOnTheCallersLooper() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The "\\A" delimiter makes next() return the whole body as one token.
				String body = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				byte[] answer = ("got " + body).getBytes("UTF-8");
				// Only /ok gets 200; any other path gets 500 with the same echo.
				ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/ok") ? 200 : 500, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			HttpRequestManager.getInstance().execute(new DataRequest(base + "/ok", "{\"e\":1}"), callback("a"));
			HttpRequestManager.getInstance().execute(new DataRequest(base + "/bad", "x"), callback("b"));
			// Up to 1000 rounds of idle plus 10 ms sleep, about 10 s, stopping once both results
			// are in.
			for (int i = 0; i < 1000 && results.size() < 2; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} finally {
			// stop(0) closes the server without waiting for open exchanges.
			server.stop(0);
		}
		assertTrue(results.toString(), results.contains("a ok got {\"e\":1}"));
		assertTrue(results.toString(), results.contains("b failed"));
	}
}
