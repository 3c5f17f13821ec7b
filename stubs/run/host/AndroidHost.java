package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * Stand-in for Android's service routing and install-time permission grant, the part of the
 * platform that Robolectric does not do. install() grants every permission the manifest asks for
 * (as an install does for a target below SDK 23) and routes every service the manifest declares:
 * bindService with an intent naming the service class gets the binder of the service's onBind
 * (the service is created when the client first uses the binder), and started intents (explicit,
 * or resolved through the manifest's intent filters) reach onStartCommand of one created instance
 * per service class (stopService destroys it). pump() runs the main looper and delivers the
 * started intents until all is quiet. Shared by the tests and the launcher.
 */
public final class AndroidHost {
	private static final String TAG = "AndroidHost";
	private static final long QUIET_MS = 300, MAX_MS = 15000;

	private static Application app;
	private static final Map<String, Service> created = new HashMap<String, Service>();
	private static final Map<String, IBinder> bound = new HashMap<String, IBinder>();
	private static int startId;

	private AndroidHost() {
	}

	public static synchronized void install(Application application) {
		app = application;
		created.clear();
		bound.clear();
		ShadowApplication shadow = shadowOf(application);
		PackageInfo info;
		try {
			info = application.getPackageManager().getPackageInfo(application.getPackageName(),
					PackageManager.GET_SERVICES | PackageManager.GET_PERMISSIONS);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (info.requestedPermissions != null)
			shadow.grantPermissions(info.requestedPermissions);
		if (info.services != null) {
			for (ServiceInfo si : info.services) {
				ComponentName cn = new ComponentName(application.getPackageName(), si.name);
				shadow.setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(cn), cn, new LazyBinder(cn));
			}
		}
	}

	/**
	 * Runs the main looper's due tasks (the clock is not advanced) and delivers started/stopped
	 * service intents, again and again until nothing has happened for QUIET_MS, so that background
	 * threads posting back get a short while to finish; at most MAX_MS in all.
	 */
	public static void pump() {
		long end = System.currentTimeMillis() + MAX_MS;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() < end) {
			boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
			shadowOf(Looper.getMainLooper()).idle();
			busy |= deliver();
			if (busy) {
				quietSince = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - quietSince >= QUIET_MS) {
				return;
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/**
	 * Runs the main looper's due tasks until done holds (an AssertionError after 10 s), then pump()s,
	 * for what background threads answer.
	 */
	public static void runUntil(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			if (System.currentTimeMillis() >= end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		pump();
	}

	/** The created instance of a service class, or null when none is running. */
	public static synchronized <T extends Service> T service(Class<T> cls) {
		return cls.cast(created.get(cls.getName()));
	}

	/**
	 * Stops go before starts: the two are recorded apart, and the code's pattern is stop then
	 * start (a restart). A service that stopped itself and is not bound is destroyed too.
	 */
	private static boolean deliver() {
		if (app == null)
			return false;
		ShadowApplication shadow = shadowOf(app);
		boolean did = false;
		Intent intent;
		while ((intent = shadow.getNextStoppedService()) != null) {
			// stopService destroys the service even while it is bound, unlike Android, which keeps
			// a service bound with BIND_AUTO_CREATE until it is unbound.
			destroy(resolve(intent));
			did = true;
		}
		while ((intent = shadow.getNextStartedService()) != null) {
			Service s = obtain(resolve(intent));
			if (s != null)
				s.onStartCommand(intent, 0, ++startId);
			did = true;
		}
		for (Map.Entry<String, Service> e : new HashMap<String, Service>(created).entrySet()) {
			if (shadowOf(e.getValue()).isStoppedBySelf() && !bound.containsKey(e.getKey())) {
				destroy(e.getKey());
				did = true;
			}
		}
		return did;
	}

	private static void destroy(String name) {
		Service s;
		synchronized (AndroidHost.class) {
			s = created.remove(name);
			bound.remove(name);
		}
		if (s != null)
			s.onDestroy();
	}

	private static String resolve(Intent intent) {
		if (intent.getComponent() != null)
			return intent.getComponent().getClassName();
		ResolveInfo ri = app.getPackageManager().resolveService(intent, 0);
		if (ri == null || ri.serviceInfo == null) {
			Log.w(TAG, "no service declared for " + intent);
			return null;
		}
		return ri.serviceInfo.name;
	}

	private static synchronized Service obtain(String name) {
		if (name == null)
			return null;
		Service s = created.get(name);
		if (s == null) {
			try {
				s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
			} catch (ClassNotFoundException e) {
				Log.w(TAG, "service class missing: " + name);
				return null;
			}
			created.put(name, s);
		}
		return s;
	}

	private static synchronized IBinder binderOf(ComponentName cn) {
		IBinder b = bound.get(cn.getClassName());
		if (b == null) {
			Service s = obtain(cn.getClassName());
			if (s == null)
				return null;
			b = s.onBind(new Intent().setComponent(cn));
			bound.put(cn.getClassName(), b);
		}
		return b;
	}

	/** Handed to bindService at install; the service is created and asked for its binder only when the client uses it. */
	private static final class LazyBinder extends Binder {
		private final ComponentName cn;

		LazyBinder(ComponentName cn) {
			this.cn = cn;
		}

		@Override
		public IInterface queryLocalInterface(String descriptor) {
			IBinder b = binderOf(cn);
			return b == null ? null : b.queryLocalInterface(descriptor);
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			IBinder b = binderOf(cn);
			return b != null && b.transact(code, data, reply, flags);
		}
	}
}
