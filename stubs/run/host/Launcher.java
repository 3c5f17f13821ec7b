package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbetro.components.update.UpdateServiceChecker;
import com.talnolor.shell.IxbetroUpdate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app as a device would, under Robolectric, doing Android's part only: starts the
 * stand-in servers, launches the manifest's launcher activity through the application, routes the
 * services (AndroidHost), runs the main looper past the splash, prints the app's log and what the
 * screen shows, and saves screenshots (launch-splash.png, launch-screen.png beside the packaged apk).
 * Not a test: the test command does not pick it; README "Start" runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		new GameServer().start();
		PushServer.start();
		AnalyticsServer.start();
		Application app = RuntimeEnvironment.getApplication();
		AndroidHost.install(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("== launching " + launch.getComponent().getClassName() + " (application "
				+ app.getClass().getName() + ")");
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		AndroidHost.pump();
		show("on start", activity);
		screenshot(activity, "launch-splash.png");
		for (int ms = 0; ms < 4000; ms += 500) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			AndroidHost.pump();
		}
		show("after the splash", activity);
		System.out.println("== update service state " + UpdateServiceChecker.getInstance().getServiceState()
				+ " (1 waiting, 2 downloading, 3 error); progress view shown: " + IxbetroUpdate.IsDownloading());
		screenshot(activity, "launch-screen.png");
		ShadowLog.stream = null;
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		File png = new File(new File(buildConfig("android_resource_apk")).getParentFile(), name);
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot " + png + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
	}

	private static String buildConfig(String key) throws Exception {
		Properties p = new Properties();
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
			p.load(in);
		}
		return p.getProperty(key);
	}

	private static void show(String when, Activity activity) {
		System.out.println("== screen " + when + ":");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String id = v.getId() > 0 ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text + " " + v.getWidth() + "x" + v.getHeight()
				+ (v.getAlpha() < 1 ? " alpha " + v.getAlpha() : ""));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
