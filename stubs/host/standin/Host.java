/*
 * Stand-in for the Android system around the app: the part of the host that Robolectric leaves to
 * its caller. It starts the back-end stand-in, mounts external storage, and does what the system
 * does on a device: it creates the activities and services that the app starts, runs the main
 * looper while the stand-ins' threads answer, and hands activity results back to their caller.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class Host {

	/** Every service that the host created, so that a second start reaches the same one. */
	static final List<Service> services = new ArrayList<>();

	public static void start() {
		BackendServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		services.clear();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Creates, starts and resumes an activity as the system does for the intent. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		if (intent == null)
			intent = new Intent(app(), cls);
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		idle(100);
		return act;
	}

	/** Runs the main looper for about ms milliseconds, creating the services started meanwhile. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			step();
			sleep(20);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs what is due on the main looper, moving its clock on by 100 ms, and starts services. */
	static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		startServices();
	}

	/** Idles until the condition holds; false if it still does not after ms milliseconds. */
	public static boolean waitFor(Callable<Boolean> cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			step();
			try {
				if (Boolean.TRUE.equals(cond.call()))
					return true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			if (System.currentTimeMillis() > end)
				return false;
			sleep(20);
		}
	}

	/** The next activity intent that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Waits for the app to start an activity of that class and launches it; null if it does not. */
	public static <T extends Activity> T follow(Class<T> cls, long ms) {
		Intent i = waitStarted(cls.getName(), ms);
		return i == null ? null : launch(cls, i);
	}

	/** Waits for the app to start any activity and launches it; null if it starts none. */
	public static Activity followAny(long ms) throws ClassNotFoundException {
		Intent i = waitStarted(null, ms);
		return i == null ? null : launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	/** The next started activity intent for that class (any class if null), skipping others. */
	static Intent waitStarted(String cls, long ms) {
		final Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent i;
			while ((i = nextStarted()) != null)
				if (i.getComponent() != null && (cls == null || cls.equals(i.getComponent().getClassName()))) {
					found[0] = i;
					return true;
				}
			return false;
		}, ms);
		return found[0];
	}

	/** Hands a finished child's result to the activity that started it for a result. */
	public static void returnResult(Activity parent, Activity child) {
		ShadowActivity sc = shadowOf(child);
		ShadowActivity.IntentForResult req = shadowOf(parent).getNextStartedActivityForResult();
		shadowOf(parent).receiveResult(req == null ? child.getIntent() : req.intent,
				sc.getResultCode(), sc.getResultIntent());
		idle(50);
	}

	/** Ends the services that are still running, as the end of the app's process does. */
	public static void stop() {
		for (Service s : new ArrayList<>(services))
			destroy(s.getClass().getName());
	}

	static void destroy(String cls) {
		for (Service s : new ArrayList<>(services))
			if (s.getClass().getName().equals(cls)) {
				services.remove(s);
				s.onDestroy();
			}
	}

	/** Creates each service the app started, once, delivers the start command, and ends each
	 * service the app stopped. */
	static void startServices() {
		Intent i;
		while ((i = shadowOf(app()).getNextStoppedService()) != null)
			if (i.getComponent() != null)
				destroy(i.getComponent().getClassName());
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			ComponentName cn = i.getComponent();
			if (cn == null)
				continue;
			Service running = null;
			for (Service s : services)
				if (s.getClass().getName().equals(cn.getClassName()))
					running = s;
			try {
				if (running == null) {
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
					running = Robolectric.buildService(cls, i).create().get();
					services.add(running);
				}
				running.onStartCommand(i, 0, services.size());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The activity's visible texts, one a line, as a person reads the screen. */
	public static String screenText(Activity act) {
		StringBuilder sb = new StringBuilder();
		collect(act.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			CharSequence h = ((TextView) v).getHint();
			if (t != null && t.length() > 0)
				sb.append(t).append('\n');
			else if (h != null && h.length() > 0)
				sb.append('[').append(h).append("]\n");
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
