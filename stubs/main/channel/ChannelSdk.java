package channel;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the channel's SDK (sign-in, user centre, billing, game-event reporting): a plain
 * in-process replacement that keeps what the game hands it.
 */
public final class ChannelSdk {

	private ChannelSdk() {
	}

	// ---- sign-in and user centre: the account given to sign-in is the signed-in account ----

	private static String sAccount;
	private static String sRoleData;

	/** Signs in with the account given; answers the session token of this sign-in. */
	public static synchronized String signIn(String account) {
		sAccount = account;
		sRoleData = null;
		return UUID.randomUUID().toString();
	}

	public static synchronized void signOut() {
		sAccount = null;
		sRoleData = null;
	}

	public static synchronized String account() {
		return sAccount;
	}

	/** The role the game entered with (JSON as the game hands it). */
	public static synchronized void submitRoleData(String json) {
		sRoleData = json;
	}

	/** The user centre: a dialog with the signed-in account and its role. */
	public static synchronized void showUserCenter(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("用户中心")
				.setMessage("账号: " + sAccount + "\n角色: " + sRoleData)
				.setPositiveButton("确定", null).show();
	}

	// ---- billing: answers UNPAID unless a test's own call said paid ----

	public static final int UNPAID = 0;
	public static final int PAID = 1;
	private static boolean sPaid = false;
	private static final List<String> sBilled = new ArrayList<String>();

	/** Test-only: nothing but a test's own call may set this. */
	public static synchronized void setPaidForTest(boolean paid) {
		sPaid = paid;
	}

	/** Bills the order (kept with its amount); answers PAID or UNPAID. */
	public static synchronized int pay(String orderId, String amount) {
		sBilled.add(orderId + ":" + amount);
		return sPaid ? PAID : UNPAID;
	}

	/** Each order billed, as "orderId:amount", in order. */
	public static synchronized List<String> billedOrders() {
		return new ArrayList<String>(sBilled);
	}

	// ---- game events: each event the game reports, with its id and key/value pairs, in order ----

	public static final class GameEvent {
		public final int id;
		public final Map<String, String> data;

		GameEvent(int id, Map<String, String> data) {
			this.id = id;
			this.data = data;
		}
	}

	private static final List<GameEvent> sEvents = new ArrayList<GameEvent>();

	public static synchronized void reportEvent(int eventId, Map<String, String> data) {
		sEvents.add(new GameEvent(eventId, new HashMap<String, String>(data)));
	}

	public static synchronized List<GameEvent> reportedEvents() {
		return new ArrayList<GameEvent>(sEvents);
	}
}
