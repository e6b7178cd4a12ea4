/*
 * Drives the account screens end to end under Robolectric against BackendServer. Each test checks
 * what a flow stores in CamApp's settings, which screen it opens next and, where relevant, that
 * the request went over TLS. Host launches activities, follows the one started next and waits with
 * timeouts, because server answers arrive asynchronously and the next screen opens only after
 * them.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.cc.common.Common;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.ChangePasswordActivty;
import com.cc.view.actiivity.CompleteSignupActivity;
import com.cc.view.actiivity.CompleteSignupActivity2;
import com.cc.view.actiivity.ForgetPasswordActivity;
import com.cc.view.actiivity.LoginActivity;
import com.cc.view.actiivity.SignupActivity;
import com.cc.view.actiivity.SplashActivity;
import com.cc.view.actiivity.Step2NewActivity;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.tools.DBCamStore;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.Host;

import java.time.Duration;

/** Start, sign in, sign up, forgot password, change-password form, sign out, StartupActivity. */
public class AccountJobsTest extends AppTestBase {

	/**
	 * The app's settings store; tests both seed it and check it.
	 */
	static CamApp prefs() {
		return CamApp.get();
	}

	/** The message of the alert the screen shows last, or null. */
	static String alert() {
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A dismissed dialog counts as no alert, so a validation message is seen only while its
		// dialog is up.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	/** Waits for a toast, which the app shows when the server's answer arrives. */
	static String toast() {
		// Waits up to 20 s; if no toast appears the returned text is null and the assertion fails
		// on it.
		Host.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void startFetchesStoresResetsTipsThenOpensLoginOrMain() throws Exception {
		// Seeds two keys to see which are reset on start: NOT_NOW on KEY_MOCK_UP_1 is reset, as is
		// KEY_MOCK_UP_2, while NEVER on KEY_MOCK_UP_3 survives.
		prefs().setString(Common.KEY_MOCK_UP_1, Common.VALUE_NOT_NOW);
		prefs().setString(Common.KEY_MOCK_UP_3, Common.VALUE_NEVER);
		Host.launch(SplashActivity.class, null);
		assertEquals(Common.VALUE_RESET, prefs().getValue(Common.KEY_MOCK_UP_1));
		assertEquals(Common.VALUE_RESET, prefs().getValue(Common.KEY_MOCK_UP_2));
		assertEquals(Common.VALUE_NEVER, prefs().getValue(Common.KEY_MOCK_UP_3));
		// The store list arrives from the server after start and is kept as a JSON array string.
		assertTrue(Host.waitFor(() -> prefs().getValue(Common.KEY_STORE_LIST).length() > 0, 20000));
		assertEquals("Camera Shop", new JSONArray(prefs().getValue(Common.KEY_STORE_LIST)).getJSONObject(0).getString("store_name"));
		// When signed out, start leads to LoginActivity; the second launch, with KEY_LOGIN set,
		// leads to MainActivity.
		assertNotNull(Host.follow(LoginActivity.class, 20000));

		prefs().setBoolean(Common.KEY_LOGIN, true);
		Host.launch(SplashActivity.class, null);
		assertNotNull(Host.follow(MainActivity.class, 20000));
	}

	@Test
	public void signInStoresTheAccountAndOpensMain() {
		// Set before sign-in so the login answer reports a subscription, which the app stores as
		// KEY_SUBSCRIBED.
		BackendServer.setSubscribed("demo@example.com", true);
		LoginActivity login = Host.launch(LoginActivity.class, null);
		type(login, R.id.edit_text_email, "demo@example.com");
		type(login, R.id.edit_text_password, "demo1234");
		login.findViewById(R.id.button_signin).performClick();
		MainActivity main = Host.follow(MainActivity.class, 20000);
		assertNotNull(main);
		// Sign-in finishes LoginActivity, so Back does not return to the form.
		assertTrue(login.isFinishing());
		assertEquals("Demo User", prefs().getValue(Common.KEY_USERNAME));
		assertEquals("101", prefs().getValue(Common.KEY_USERID));
		assertEquals("demo@example.com", prefs().getValue(Common.KEY_EMAIL));
		assertTrue(prefs().getBoolean(Common.KEY_SUBSCRIBED));
		assertTrue(prefs().getBoolean(Common.KEY_LOGIN));
		assertTrue(BackendServer.overTls("login"));
	}

	@Test
	public void wrongPasswordShowsTheServersTextAndStaysOnLogin() {
		LoginActivity login = Host.launch(LoginActivity.class, null);
		type(login, R.id.edit_text_email, "demo@example.com");
		type(login, R.id.edit_text_password, "wrong");
		login.findViewById(R.id.button_signin).performClick();
		// The toast shows the server's own message text.
		assertEquals("Invalid email or password", toast());
		assertFalse(login.isFinishing());
		assertFalse(prefs().getBoolean(Common.KEY_LOGIN));
		// No activity was started, so the user stays on the login form.
		assertNull(Host.nextStarted());
	}

	@Test
	public void signUpAddsTheFirstCameraThroughToMain() {
		SignupActivity signup = Host.launch(SignupActivity.class, null);
		type(signup, R.id.et_username, "New User");
		type(signup, R.id.edit_text_email, "new@example.com");
		type(signup, R.id.et_con_email, "new@example.com");
		type(signup, R.id.edit_pass, "secret99");
		type(signup, R.id.et_con_pass, "secret99");
		signup.findViewById(R.id.button_signin).performClick();
		Step2NewActivity step2 = Host.follow(Step2NewActivity.class, 20000);
		// The register request went over TLS, and signing up also signs the user in.
		assertTrue(BackendServer.overTls("register"));
		assertTrue(prefs().getBoolean(Common.KEY_LOGIN));
		assertEquals("New User", prefs().getValue(Common.KEY_USERNAME));

		step2.findViewById(R.id.btnAddFirstCam).performClick();
		AddCamDetailActivity add = Host.follow(AddCamDetailActivity.class, 5000);
		// The registration extra marks the add-camera screen as part of sign-up.
		assertTrue(add.getIntent().getBooleanExtra("registration", false));
		type(add, R.id.selSSID, "Porch");
		type(add, R.id.edPwd, "EVB0001DEMO");
		type(add, R.id.edUserName, "admin");
		type(add, R.id.edCamPwd, "admin");
		add.findViewById(R.id.btnOK).performClick();
		// Allows up to 30 s because the camera must connect before the next screen opens.
		CompleteSignupActivity2 done2 = Host.follow(CompleteSignupActivity2.class, 30000);
		assertNotNull(done2);
		// The added camera is online and exactly one camera row was saved; try-with-resources
		// closes the search cursor, as DBCamStore requires.
		assertTrue(P2PCamMng.GetInstance().m_lstCam.get(0).ISDeviceOnline());
		try (Cursor saved = DBCamStore.getInstance(Host.app()).SehAllCamera()) {
			assertEquals(1, saved.getCount());
		}

		done2.findViewById(R.id.btnSetupCamWifi).performClick();
		CamCfgDevWifiSetupActivity wifi = Host.follow(CamCfgDevWifiSetupActivity.class, 5000);
		// The parent extra marks the Wi-Fi setup screen as opened from sign-up; cancelling it
		// continues through CompleteSignupActivity to MainActivity.
		assertTrue(wifi.getIntent().getBooleanExtra("parent", false));
		wifi.findViewById(R.id.btnCancel).performClick();
		assertNotNull(Host.follow(CompleteSignupActivity.class, 5000));
		assertNotNull(Host.follow(MainActivity.class, 30000));
	}

	@Test
	public void signUpRefusesBadFields() {
		SignupActivity signup = Host.launch(SignupActivity.class, null);
		// Each click fixes one more field, so the alerts follow the form's check order: user name,
		// email format, matching emails, matching passwords.
		signup.findViewById(R.id.button_signin).performClick();
		assertEquals("Please enter username", alert());
		type(signup, R.id.et_username, "New User");
		type(signup, R.id.edit_text_email, "new@example");
		signup.findViewById(R.id.button_signin).performClick();
		assertEquals("Please enter an email of correct format.", alert());
		type(signup, R.id.edit_text_email, "new@example.com");
		type(signup, R.id.et_con_email, "other@example.com");
		signup.findViewById(R.id.button_signin).performClick();
		assertEquals("Email and confirm email should be same", alert());
		type(signup, R.id.et_con_email, "new@example.com");
		type(signup, R.id.edit_pass, "secret99");
		type(signup, R.id.et_con_pass, "secret98");
		signup.findViewById(R.id.button_signin).performClick();
		assertEquals("password and confirm password should be same", alert());
		// Idles briefly so a late screen start or sign-in would show up before the final checks.
		Host.idle(500);
		assertNull(Host.nextStarted());
		assertFalse(prefs().getBoolean(Common.KEY_LOGIN));
	}

	@Test
	public void forgotPasswordSendsTheMailAndRefusesAnEmptyEmail() {
		ForgetPasswordActivity forgot = Host.launch(ForgetPasswordActivity.class, null);
		// An empty email is refused with an alert.
		forgot.findViewById(R.id.btnSendMail).performClick();
		assertEquals("Please insert email", alert());

		type(forgot, R.id.etFortgetEmail, "demo@example.com");
		forgot.findViewById(R.id.btnSendMail).performClick();
		assertEquals("Password reset instructions have been sent to demo@example.com", toast());
		// On success the screen shows the server's confirmation and closes.
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void changePasswordFormAsksForEachEmptyField() {
		ChangePasswordActivty form = Host.launch(ChangePasswordActivty.class, null);
		form.findViewById(R.id.btnChangePassword).performClick();
		assertEquals("Please fill Email", alert());
		type(form, R.id.etChEmail, "demo@example.com");
		// A whitespace-only value counts as empty, so the form still asks for the old password.
		type(form, R.id.etOldPassword, "  ");
		form.findViewById(R.id.btnChangePassword).performClick();
		assertEquals("Please fill in Old password", alert());
		type(form, R.id.etOldPassword, "demo1234");
		form.findViewById(R.id.btnChangePassword).performClick();
		assertEquals("Please fill in new password", alert());
	}

	@Test
	public void signOutClearsTheAccountAndReturnsToLogin() {
		signIn();
		MainActivity main = Host.launch(MainActivity.class, null);
		// Opens the sliding menu; row 10 is checked to read "Sign Out" before the click, so a
		// reordered menu fails on the label.
		main.getSlidingMenu().toggle();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		View row = menu.getAdapter().getView(10, null, menu);
		assertEquals("Sign Out", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
		menu.performItemClick(row, 10, 10);
		assertNotNull(Host.follow(LoginActivity.class, 5000));
		assertTrue(main.isFinishing());
		// Sign-out clears the login flag and empties the stored email and user ID.
		assertFalse(prefs().getBoolean(Common.KEY_LOGIN));
		assertEquals("", prefs().getValue(Common.KEY_EMAIL));
		assertEquals("", prefs().getValue(Common.KEY_USERID));
	}

	@Test
	public void startupActivityStartsTheServiceThroughMainAndCloses() {
		prefs().setBoolean(Common.KEY_LOGIN, true);
		Host.launch(MainActivity.class, null);
		// MainActivity must have P2PCommSev running before StartupActivity is created.
		assertTrue(Host.waitFor(() -> P2PCommSev.GetInstance() != null && P2PCommSev.GetInstance().isRuning(), 20000));
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		main.idleFor(Duration.ofMillis(100));
		// After 100 ms, StartupActivity has asked for the service.
		assertEquals(P2PCommSev.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
		main.idleFor(Duration.ofMillis(2800));
		// It stays open at 2.9 s and has finished by 3.2 s after creation.
		assertFalse(startup.isFinishing());
		main.idleFor(Duration.ofMillis(300));
		assertTrue(startup.isFinishing());
	}
}
