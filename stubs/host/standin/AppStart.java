/*
 * The start runner: runs the app as its users start it, from the manifest's launcher
 * (SplashActivity in CamApp), under Robolectric with the P2P and back-end stand-ins, and prints
 * the screen it reached. With "email password" as arguments it then signs in on the login screen
 * and prints the main screen.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	public static void main(String[] args) {
		// The test below runs in Robolectric's own class loader: the arguments reach it as a property.
		System.setProperty("start.login", String.join(" ", args));
		Result r = JUnitCore.runClasses(AppStart.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Host.start();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(Host.app().getPackageName());
		List<ResolveInfo> ri = Host.app().getPackageManager().queryIntentActivities(main, 0);
		Class<? extends Activity> launcher = Class.forName(ri.get(0).activityInfo.name).asSubclass(Activity.class);
		Host.launch(launcher, main.setClassName(Host.app(), launcher.getName()));
		Activity screen = Host.followAny(10000);
		show(screen);
		String[] login = System.getProperty("start.login", "").trim().split(" ");
		if (login.length == 2 && screen != null) {
			((EditText) screen.findViewById(com.evbelio.app.R.id.edit_text_email)).setText(login[0]);
			((EditText) screen.findViewById(com.evbelio.app.R.id.edit_text_password)).setText(login[1]);
			screen.findViewById(com.evbelio.app.R.id.button_signin).performClick();
			show(Host.followAny(10000));
		}
	}

	static void show(Activity screen) {
		if (screen == null) {
			System.out.println("No screen was reached.");
			return;
		}
		Host.idle(1000);
		System.out.println("== Screen reached: " + screen.getClass().getSimpleName() + " ==");
		System.out.print(Host.screenText(screen));
	}
}
