package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server that CCPushService talks to (manifest meta-data cocos_push_server),
 * HTTP with JSON bodies on 127.0.0.1:18081. Every request names its device ("deviceId").
 *   POST /1003  register/login/logout ("action"): a logged-in device gets messages
 *   POST /1004  tags: "cmd" set or del, "tags"; answers the tags done ("tags") and asked ("params")
 *   POST /1005  account: "alias" binds it to the device, "" clears it
 *   POST /1007  IM "from","to","text","extra": answered 610 (10004 when no online device has account
 *               "to") and handed as 611 to each online device bound to "to"
 *   POST /poll  waits up to 20 s for the packages handed to the device, answers them as an array
 *   POST /message  from a run: {"appId","title","content"[,"params","openUrl","tag","account"]}:
 *               a push message (1006) to every online device of that app (with that tag/account)
 * Answers are {"msgId": n, "package": {...,"resultCode"}}.
 */
public final class PushServer implements HttpHandler {
	public static final int PORT = 18081;

	private static HttpServer server;
	private static final Map<String, Device> devices = new HashMap<String, Device>();
	private static int nextId;

	private static final class Device {
		String appId, alias;
		boolean online;
		final Set<String> tags = new HashSet<String>();
		final LinkedBlockingQueue<JSONObject> queue = new LinkedBlockingQueue<JSONObject>();
	}

	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new PushServer());
		server.start();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String answer;
		try {
			JSONObject req = new JSONObject(new String(GameServer.body(ex), "UTF-8"));
			String path = ex.getRequestURI().getPath().substring(1);
			if (path.equals("poll"))
				answer = poll(req.getString("deviceId")).toString();
			else if (path.equals("message"))
				answer = message(req).toString();
			else
				answer = answer(Integer.parseInt(path), req).toString();
		} catch (Exception e) {
			status = 400;
			answer = String.valueOf(e);
		}
		byte[] out = answer.getBytes("UTF-8");
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static synchronized Device device(String id) {
		Device d = devices.get(id);
		if (d == null)
			devices.put(id, d = new Device());
		return d;
	}

	private static JSONObject wrap(int msgId, JSONObject pkg) throws JSONException {
		return new JSONObject().put("msgId", msgId).put("package", pkg);
	}

	private static synchronized JSONObject answer(int msgId, JSONObject req) throws JSONException {
		Device d = device(req.getString("deviceId"));
		d.appId = req.optString("appId");
		JSONObject out = new JSONObject().put("resultCode", 0);
		switch (msgId) {
		case 1003:
			String action = req.getString("action");
			if (!action.equals("register"))
				d.online = action.equals("login");
			return wrap(msgId, out.put("action", action));
		case 1004:
			boolean set = req.getString("cmd").equals("set");
			JSONArray asked = req.getJSONArray("tags"), done = new JSONArray();
			for (int i = 0; i < asked.length(); i++) {
				String tag = asked.getString(i);
				if (set)
					d.tags.add(tag);
				else if (!d.tags.remove(tag))
					continue;
				done.put(tag);
			}
			// 10002: none of the tags to delete was set
			return wrap(msgId, out.put("cmd", req.getString("cmd")).put("tags", done).put("params", asked)
					.put("resultCode", done.length() == 0 ? 10002 : 0));
		case 1005:
			String alias = req.optString("alias");
			d.alias = alias.isEmpty() ? null : alias;
			return wrap(msgId, out.put("alias", alias));
		case 1007:
			String id = "im" + (++nextId);
			JSONObject body = new JSONObject().put("from", req.getString("from")).put("to", req.getString("to"))
					.put("text", req.getString("text")).put("extra", req.optString("extra"));
			int n = 0;
			for (Device to : devices.values()) {
				if (to.online && req.getString("to").equals(to.alias)) {
					to.queue.add(wrap(611, new JSONObject().put("msgId", id).put("body", body)));
					n++;
				}
			}
			// 10004: no online device has that account
			return wrap(610, out.put("msgId", id).put("resultCode", n == 0 ? 10004 : 0)
					.put("resultString", n == 0 ? "receiver offline" : "ok"));
		default:
			throw new IllegalArgumentException("unknown package " + msgId);
		}
	}

	/** A push message from a run to the online devices of its app; answers its id and how many devices got it. */
	public static synchronized JSONObject message(JSONObject req) throws JSONException {
		String id = "m" + (++nextId);
		JSONObject pkg = new JSONObject(req.toString()).put("msgId", id);
		int n = 0;
		for (Device d : devices.values()) {
			if (d.online && req.getString("appId").equals(d.appId) && (!req.has("tag") || d.tags.contains(req.getString("tag")))
					&& (!req.has("account") || req.getString("account").equals(d.alias))) {
				d.queue.add(wrap(1006, pkg));
				n++;
			}
		}
		return new JSONObject().put("msgId", id).put("devices", n);
	}

	private static JSONArray poll(String deviceId) throws InterruptedException {
		LinkedBlockingQueue<JSONObject> queue = device(deviceId).queue;
		JSONArray out = new JSONArray();
		JSONObject first = queue.poll(20, TimeUnit.SECONDS);
		if (first != null) {
			List<JSONObject> rest = new ArrayList<JSONObject>();
			queue.drainTo(rest);
			out.put(first);
			for (JSONObject o : rest)
				out.put(o);
		}
		return out;
	}
}
