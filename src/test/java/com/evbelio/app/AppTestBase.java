/*
 * Gives every app test the same start and end and a few small helpers. Before each test the host
 * starts and the back end is reset. After it, pending web requests, the camera manager, the
 * camera-layer shadow and FileProvider's cached roots are all cleared, so nothing leaks into the
 * next test. The static helpers sign in through stored preferences, type into and read views by
 * id, count Volley threads, build camera beans and open the main screen with cameras online.
 * Subclasses call signIn before mainWithCameras.
 */
package com.evbelio.app;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.content.FileProvider;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.cc.common.Common;
import com.cc.view.actiivity.CamApp;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import standin.BackendServer;
import standin.Host;
import standin.ShadowNvcP2PComm;

/** Every test runs the app under Robolectric with the back-end and camera stand-ins fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startHost() throws Exception {
		Host.start();
		// The reset follows Host.start, so settings an earlier test changed, such as a
		// subscription, do not carry over.
		BackendServer.reset();
	}

	/** The app's services, web requests and camera list end with the test, as with the app's process. */
	@After
	public void endProcess() {
		Host.stop();
		// The filter accepts every request, so all queued and running requests are cancelled and
		// no late response reaches the next test's screens.
		CamApp.get().getRequestQueue().cancelAll(r -> true);
		// Drops the camera manager so the next test starts with no cameras loaded.
		P2PCamMng.DestoryCamMng();
		// ShadowNvcP2PComm is used through static calls, so its state would outlive the test
		// unless reset here.
		ShadowNvcP2PComm.reset();
		// FileProvider keeps its roots, in this test's own storage, for the process.
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
	}

	/** The demo user is signed in, as LoginActivity stores the account. */
	static void signIn() {
		// Sign-in is only these stored values; no request goes to the back end.
		CamApp.get().setBoolean(Common.KEY_LOGIN, true);
		CamApp.get().setString(Common.KEY_EMAIL, "demo@example.com");
		CamApp.get().setString(Common.KEY_USERID, "101");
		CamApp.get().setString(Common.KEY_USERNAME, "Demo User");
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** The web request threads running in this process. */
	static long volleyWorkers() {
		// Counts live threads that are Volley NetworkDispatcher instances, so a test can compare
		// counts to see whether request threads are left running.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A camera as the user fills it in on CamDetailActivity (user admin). */
	static BeanCam camera(String name, String uid, String pwd) {
		BeanCam b = new BeanCam();
		b.setName(name);
		b.setUID(uid);
		b.setUser("admin");
		b.setPwd(pwd);
		return b;
	}

	/** The main screen once it has started the P2P service, with the cameras added as
	 * CamDetailActivity adds them, all online. */
	static MainActivity mainWithCameras(BeanCam... cams) {
		// The manager is emptied first, so the online count below reaches exactly cams.length and
		// is not raised by cameras from an earlier call.
		P2PCamMng.DestoryCamMng();
		MainActivity main = Host.launch(MainActivity.class, null);
		// Cameras are added only once both the P2P layer's init flag and the service instance are
		// up, waiting at most 10 s.
		assertTrue(Host.waitFor(() -> nvcP2PComm.m_bInitOK && P2PCommSev.GetInstance() != null, 10000));
		for (BeanCam b : cams)
			P2PCamMng.GetInstance().UpdateCurrCamInfor(b);
		// With no cameras passed the target count is 0, and the wait passes at once.
		assertTrue(Host.waitFor(() -> P2PCamMng.GetInstance().GetCameraCount_Online() == cams.length, 10000));
		return main;
	}
}
