package com.ixbetro.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpConnectionTest {
	private HttpServer server;
	private String url;
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private final CountDownLatch done = new CountDownLatch(1);
	private final HttpConnection.CallbackListener listener = new HttpConnection.CallbackListener() {
		public void callBack(int code, String response) {
			calls.add(code + " " + response + (Thread.currentThread() == main ? "" : " (thread)"));
			done.countDown();
		}
	};
	private final Thread main = Thread.currentThread();

	/** Answers with the method and the request body. */
	@Before
	public void setUp() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = (ex.getRequestMethod() + ":" + new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").findWithinHorizon(".*", 0)).getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private List<NameValuePair> form() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("extraInfo", "a|b c"));
		return params;
	}

	@Test
	public void syncCallsBackBeforeReturning() {
		HttpConnection.create(url, listener).exec(false);
		HttpConnection.create(url, form(), listener).exec(false);
		server.stop(0);
		HttpConnection.create(url, listener).exec(false);
		assertEquals("[200 GET:, 200 POST:extraInfo=a%7Cb+c, -1 ]", calls.toString());
	}

	@Test
	public void asyncRunsOnItsOwnThread() throws Exception {
		HttpConnection.create(url, form(), listener).exec(true);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals("[200 POST:extraInfo=a%7Cb+c (thread)]", calls.toString());
	}
}
