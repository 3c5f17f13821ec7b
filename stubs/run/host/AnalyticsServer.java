package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the analytics upload endpoints: the push analytics hosts named in com.tellerio
 * (reached as an HTTP proxy: the JVM runs with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18082)
 * and the com.valnetec reporter's upload URL (manifest meta-data analyse_upload_url). Records every
 * request posted (host, path, body) and answers 200, or 500 while a test has set failing.
 */
public final class AnalyticsServer {
	public static final int PORT = 18082;

	/** One recorded request. */
	public static final class Post {
		public final String host, path;
		public final byte[] body;

		Post(String host, String path, byte[] body) {
			this.host = host;
			this.path = path;
			this.body = body;
		}
	}

	private static HttpServer server;
	private static final List<Post> posts = new ArrayList<Post>();
	private static volatile boolean failing;
	private static volatile long delayMs;
	private static final Map<String, int[]> open = new HashMap<String, int[]>();

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				count(path, 1);
				byte[] body = null;
				try {
					body = GameServer.body(ex);
					if (delayMs > 0)
						Thread.sleep(delayMs);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} finally {
					count(path, -1);
				}
				synchronized (posts) {
					posts.add(new Post(ex.getRequestHeaders().getFirst("Host"), path, body));
				}
				byte[] answer = (failing ? "error" : "ok").getBytes("UTF-8");
				ex.sendResponseHeaders(failing ? 500 : 200, answer.length);
				ex.getResponseBody().write(answer);
				ex.close();
			}
		});
		server.start();
	}

	// open[0]: requests to the path open now, open[1]: most open at once
	private static synchronized void count(String path, int step) {
		int[] n = open.get(path);
		if (n == null)
			open.put(path, n = new int[2]);
		n[0] += step;
		n[1] = Math.max(n[1], n[0]);
	}

	/** While true every request is recorded and answered 500. */
	public static void setFailing(boolean fail) {
		failing = fail;
	}

	/** Each answer waits this long (shows how many requests are open at once). */
	public static void setDelay(long ms) {
		delayMs = ms;
	}

	/** Most requests to the path open at once since the last clear(). */
	public static synchronized int peak(String path) {
		int[] n = open.get(path);
		return n == null ? 0 : n[1];
	}

	/** The requests recorded for a path, in order. */
	public static List<Post> posts(String path) {
		List<Post> list = new ArrayList<Post>();
		synchronized (posts) {
			for (Post p : posts)
				if (p.path.equals(path))
					list.add(p);
		}
		return list;
	}

	public static synchronized void clear() {
		synchronized (posts) {
			posts.clear();
		}
		for (int[] n : open.values())
			n[1] = n[0];
		failing = false;
		delayMs = 0;
	}
}
