/*
 * Launches the app as the launcher would and returns every screen reached; its test method renders
 * each of those screens to a PNG. start() points the app's web_info preference at a local
 * WebServer, which is built once per JVM. It then opens the launch intent, idles until the first
 * screen finishes, and builds each activity that screen started. names() turns the returned list
 * into simple class names for assertions.
 */
package com.valbevan.vssmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.valbevan.webserver.WebServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start command (README); start() is also the tests' way into the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	/**
	 * The version code the local server answers with. SplashActivityTest expects the same value in
	 * serverVersionCode.
	 */
	static final int VERSION_CODE = 201805110;
	/**
	 * Built lazily and kept in a static field, so all tests in one JVM share a single server.
	 */
	private static WebServer server;

	public static List<ActivityController<? extends Activity>> start(Bundle extras) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (server == null) {
			server = new WebServer(VERSION_CODE, new File("target"));
		}
		// Written before every launch so that the app reads this server's address.
		app.getSharedPreferences("COUNTRY", 0).edit().putString("web_info", server.getUrl()).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (extras != null) {
			launch.putExtras(extras);
		}
		List<ActivityController<? extends Activity>> screens = new ArrayList<>();
		screens.add(open(launch));
		// Idles the main looper up to 500 times with 10 ms sleeps, about 5 s in all, until the
		// launch screen finishes.
		for (int i = 0; i < 500 && !screens.get(0).get().isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<Intent> started = new ArrayList<>();
		Intent next;
		// Drains every intent the app started. Each one is put first in the list, which reverses
		// the order in which they are taken out.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			started.add(0, next);
		}
		for (Intent intent : started) {
			screens.add(open(intent));
		}
		return screens;
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> open(Intent intent) throws Exception {
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
				intent.getComponent().getClassName()), intent).setup();
	}

	public static List<String> names(List<ActivityController<? extends Activity>> screens) {
		List<String> names = new ArrayList<>();
		for (ActivityController<? extends Activity> screen : screens) {
			names.add(screen.get().getClass().getSimpleName());
		}
		return names;
	}

	@Test
	public void start() throws Exception {
		// Screenshots go under target/screens, one PNG per screen named after its class.
		File dir = new File("target/screens");
		dir.mkdirs();
		for (ActivityController<? extends Activity> screen : start(null)) {
			Activity activity = screen.get();
			System.out.println(activity.getClass().getName());
			View view = activity.getWindow().getDecorView();
			// Draws each screen's decor view into a bitmap of the same size. Native graphics mode
			// makes the drawing produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
