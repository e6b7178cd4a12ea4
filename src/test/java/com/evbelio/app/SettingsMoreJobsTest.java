/*
 * Each test signs in and brings camera EVB0001DEMO online through online(), which keeps its P2PCam
 * in m_cam. The test then opens a settings list with settings(). tap() finds a row by its text and
 * returns the intent the list started, and pick() launches that intent. After a screen saves, the
 * test replaces the matching cached field of m_cam (m_EMailCfg, m_FTPCfg, m_DDNSCfg,
 * m_UserInfor.Users, m_devIPInfor) with an empty object, so the second open must read the values
 * back from the camera. Some tests also check the back end through backend() and BackendServer.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.cc.view.actiivity.CamMainSettingActivity;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataDDNSCfg;
import com.zenvonia.p2pComm.P2PDataDevIPInfor;
import com.zenvonia.p2pComm.P2PDataEMailCfg;
import com.zenvonia.p2pComm.P2PDataFtpCfg;
import com.zenvonia.p2pComm.P2PDataUserItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.Host;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Settings screens opened for an online camera from CamConfigFunActivity or
 * CamMainSettingActivity. Before a second open the app's cached copy is dropped, so what that
 * open shows comes from the camera.
 */
public class SettingsMoreJobsTest extends AppTestBase {

	/**
	 * Set by online() and reused across opens. Tests write its cache fields directly to force
	 * fresh reads.
	 */
	P2PCam m_cam;

	/** The demo user is signed in, the main screen runs and camera EVB0001DEMO is online. */
	void online() {
		signIn();
		mainWithCameras(camera("Front Door", "EVB0001DEMO", "admin"));
		m_cam = P2PCamMng.GetInstance().GetP2PCamByCamUID("EVB0001DEMO");
	}

	/** A settings list for the camera, as the live view (fun) or the camera row (main) opens it. */
	<T extends Activity> T settings(Class<T> cls) {
		return Host.launch(cls, new Intent(Host.app(), cls).putExtra("cam", m_cam.getCamInfor()));
	}

	/** Taps the list row with that text; the intent the app started for it, if any. */
	static Intent tap(Activity list, String row) {
		ListView lv = (ListView) list.findViewById(R.id.lstFun);
		// Unlike a scan that runs until a match, this stops at the adapter's count and fails the
		// test with the missing row's text.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((FunListItem) lv.getAdapter().getItem(i)).m_strFunName.equals(row)) {
				lv.performItemClick(null, i, i);
				// Null for rows that start no activity, such as the reboot row, which shows a
				// dialog instead.
				return Host.nextStarted();
			}
		fail("no row " + row);
		// Never reached, because fail throws.
		return null;
	}

	static <T extends Activity> T pick(Activity list, String row, Class<T> cls) {
		return Host.launch(cls, tap(list, row));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A row of the camera's user list as shown: "name group". */
	static String user(CamCfgUserGrpActivity grp, int pos) {
		ListView lv = (ListView) grp.findViewById(R.id.lstUsers);
		// A fresh row view is built from the adapter, so the text is what the list would show,
		// e.g. "admin Admin" for row 0.
		View v = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) v.findViewById(R.id.lbItemName)).getText() + " "
				+ ((TextView) v.findViewById(R.id.groupTv)).getText();
	}

	/** What the back end answers to a GET with this query. */
	static String backend(String query) throws Exception {
		// The query is appended unchanged after '?', so callers pass it ready to send.
		try (InputStream in = new URL("http://service.example/webservices/pro/1.0.4/index.php?" + query).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void emailAlertsAreSavedAndTested() {
		online();
		CamConfigFunActivity fun = settings(CamConfigFunActivity.class);
		String row = fun.getString(R.string.label_email);
		CamCfgEMailActivity mail = pick(fun, row, CamCfgEMailActivity.class);
		// OK on an empty form is refused before anything is sent to the camera.
		mail.findViewById(R.id.btnOK).performClick();
		assertEquals(mail.getString(R.string.stralm_input_data), toast());

		// A gmail sender fills in its server, port and TLS when the box loses focus.
		EditText sender = (EditText) mail.findViewById(R.id.edSender);
		sender.requestFocus();
		sender.setText("me@gmail.com");
		mail.findViewById(R.id.edRecv1).requestFocus();
		assertEquals("smtp.gmail.com", text(mail, R.id.edSmtpSev));
		assertEquals("587", text(mail, R.id.edSmtpPort));
		assertEquals("Use START TLS", text(mail, R.id.selTSL));
		type(mail, R.id.edRecv1, "family@example.com");
		type(mail, R.id.edSmtpUser, "me@gmail.com");
		type(mail, R.id.edSmtpPwd, "secret");
		mail.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.waitFor(mail::isFinishing, 10000));
		assertEquals(mail.getString(R.string.str_oper_ok), toast());

		// Clearing the cached config forces the reopened screen to read sender, receiver and
		// server from the camera.
		m_cam.m_EMailCfg = new P2PDataEMailCfg();
		CamCfgEMailActivity again = pick(fun, row, CamCfgEMailActivity.class);
		assertTrue(Host.waitFor(() -> text(again, R.id.edSender).equals("me@gmail.com"), 5000));
		assertEquals("family@example.com", text(again, R.id.edRecv1));
		assertEquals("smtp.gmail.com", text(again, R.id.edSmtpSev));
		assertEquals("Use START TLS", text(again, R.id.selTSL));
	}

	/** The e-mail and user screens of a camera that the app does not hold (ID 0) stay usable. */
	@Test
	public void mailAndUsersOfACameraNotHeld() {
		online();
		Intent shed = new Intent().putExtra("cam", camera("Shed", "EVB0003DEMO", "admin"));
		CamCfgEMailActivity mail = Host.launch(CamCfgEMailActivity.class, shed.setClass(Host.app(), CamCfgEMailActivity.class));
		EditText sender = (EditText) mail.findViewById(R.id.edSender);
		sender.requestFocus();
		sender.setText("me@gmail.com");
		mail.findViewById(R.id.edRecv1).requestFocus();
		assertEquals("smtp.gmail.com", text(mail, R.id.edSmtpSev));

		// For the camera not held, Add opens no user editor, which the null next started activity
		// shows.
		CamCfgUserGrpActivity grp = Host.launch(CamCfgUserGrpActivity.class, shed.setClass(Host.app(), CamCfgUserGrpActivity.class));
		grp.findViewById(R.id.btnAdd).performClick();
		assertNull(shadowOf(grp).getNextStartedActivityForResult());
	}

	@Test
	public void ftpUploadIsSavedAndTested() {
		online();
		CamMainSettingActivity main = settings(CamMainSettingActivity.class);
		String row = main.getString(R.string.strfun_ftp_cfg);
		CamCfgFTPActivity ftp = pick(main, row, CamCfgFTPActivity.class);
		// Without a user the camera's upload test fails and the screen says why.
		type(ftp, R.id.edFTPSev, "ftp.example.com");
		// An empty port and user make the camera's upload test fail. The screen shows the reason
		// in lbTestRes and stays open.
		type(ftp, R.id.edFTPPort, "");
		type(ftp, R.id.edFTPUser, "");
		ftp.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.waitFor(() -> text(ftp, R.id.lbTestRes).startsWith("Upload failed"), 10000));

		type(ftp, R.id.edFTPPort, "2121");
		type(ftp, R.id.edFTPUser, "cam");
		type(ftp, R.id.edFTPPwd, "up");
		type(ftp, R.id.edFTPDir, "/front");
		ftp.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.waitFor(ftp::isFinishing, 10000));
		assertEquals(ftp.getString(R.string.str_oper_ok), toast());

		m_cam.m_FTPCfg = new P2PDataFtpCfg();
		CamCfgFTPActivity again = pick(main, row, CamCfgFTPActivity.class);
		assertTrue(Host.waitFor(() -> text(again, R.id.edFTPSev).equals("ftp.example.com"), 5000));
		assertEquals("2121", text(again, R.id.edFTPPort));
		assertEquals("cam", text(again, R.id.edFTPUser));
		assertEquals("/front", text(again, R.id.edFTPDir));
	}

	@Test
	public void ddnsIsSaved() {
		online();
		CamMainSettingActivity main = settings(CamMainSettingActivity.class);
		String row = main.getString(R.string.strfun_ddns_cfg);
		CamCfgDDNSActivity ddns = pick(main, row, CamCfgDDNSActivity.class);
		type(ddns, R.id.edDDNSSev, "dyndns.example");
		type(ddns, R.id.edDDNSDomain, "frontdoor.dyndns.example");
		type(ddns, R.id.edDDNSUser, "me");
		type(ddns, R.id.edDDNSPwd, "pw");
		// 70000 is above 65535, the highest TCP port, so the port check refuses it. 8080 then
		// passes, and the screen closes at once.
		type(ddns, R.id.edDDNSPort, "70000");
		ddns.findViewById(R.id.btnOK).performClick();
		assertEquals(ddns.getString(R.string.str_port_error), toast());
		assertFalse(ddns.isFinishing());

		type(ddns, R.id.edDDNSPort, "8080");
		ddns.findViewById(R.id.btnOK).performClick();
		assertTrue(ddns.isFinishing());

		// With the cache cleared, port, domain and user must come back from the camera.
		m_cam.m_DDNSCfg = new P2PDataDDNSCfg();
		CamCfgDDNSActivity again = pick(main, row, CamCfgDDNSActivity.class);
		assertTrue(Host.waitFor(() -> text(again, R.id.edDDNSPort).equals("8080"), 5000));
		assertEquals("frontdoor.dyndns.example", text(again, R.id.edDDNSDomain));
		assertEquals("me", text(again, R.id.edDDNSUser));
	}

	/** Adds a guest (an empty name refused), shares the camera with her by e-mail, then edits and deletes her. */
	@Test
	public void cameraUsersAreAddedSharedAndDeleted() throws Exception {
		online();
		CamConfigFunActivity fun = settings(CamConfigFunActivity.class);
		String row = fun.getString(R.string.label_user_mgmt);
		// A controller is built from the row's intent so the test can pause and stop this screen
		// later.
		ActivityController<CamCfgUserGrpActivity> ctl = Robolectric.buildActivity(CamCfgUserGrpActivity.class,
				tap(fun, row)).setup();
		CamCfgUserGrpActivity grp = ctl.get();
		assertEquals("admin Admin", user(grp, 0));

		grp.findViewById(R.id.btnAdd).performClick();
		CamCfgUserItemActivity add = Host.follow(CamCfgUserItemActivity.class, 5000);
		add.findViewById(R.id.btnOK).performClick();
		// A save with no name is refused with this message, and the editor stays open.
		assertTrue(Host.waitFor(() -> "Camera and user name are needed".equals(toast()), 10000));
		type(add, R.id.edUser, "grandma");
		type(add, R.id.edPwd, "knit123");
		add.findViewById(R.id.selGrpLayout).performClick();
		PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
		// Menu item 2 picks the group that the list then shows as Guest.
		shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().getItem(2));
		add.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.waitFor(add::isFinishing, 10000));
		// Hands the editor's result back to the list, which then shows the new row at position 1.
		Host.returnResult(grp, add);
		assertEquals("grandma Guest", user(grp, 1));
		assertTrue(BackendServer.overTls("user_access"));

		((ListView) grp.findViewById(R.id.lstUsers)).performItemClick(null, 1, 1);
		// In a user's item menu, 0 edits, 1 shares and 2 deletes, as this test uses them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) share.findViewById(R.id.editTextDialogUserInput)).setText("friend@example.com");
		share.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait ends only on a new dialog titled Thanks, not the share dialog itself.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != share
				&& "Thanks".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()), 10000));
		String notes = backend("action=get_user_notifications&user_id=102");
		assertTrue(notes, notes.contains("\"type\":\"share\"") && notes.contains("the camera Front Door with you"));
		assertTrue(BackendServer.overTls("share_cam_access"));
		ctl.pause().stop();

		// A second open reads the table from the camera; editing the password keeps her a guest.
		m_cam.m_UserInfor.Users = new P2PDataUserItem[0];
		ctl = Robolectric.buildActivity(CamCfgUserGrpActivity.class, tap(fun, row)).setup();
		CamCfgUserGrpActivity again = ctl.get();
		assertEquals("grandma Guest", user(again, 1));
		((ListView) again.findViewById(R.id.lstUsers)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		CamCfgUserItemActivity edit = Host.follow(CamCfgUserItemActivity.class, 5000);
		type(edit, R.id.edPwd, "knit456");
		edit.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.waitFor(edit::isFinishing, 10000));
		Host.returnResult(again, edit);
		assertEquals("grandma Guest", user(again, 1));

		((ListView) again.findViewById(R.id.lstUsers)).performItemClick(null, 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// After the delete, only admin is left in the list.
		assertEquals(1, ((ListView) again.findViewById(R.id.lstUsers)).getAdapter().getCount());
		ctl.pause().stop();
		m_cam.m_UserInfor.Users = new P2PDataUserItem[0];
		// Reading the users again after clearing them confirms that the camera, not just the list,
		// holds one valid user.
		m_cam.readUserInfor();
		assertEquals(1, m_cam.m_UserInfor.GetValidUserCount());
	}

	/** The sound bar switch sticks, and the camera keeps the work LED setting another phone made. */
	@Test
	public void soundBarIsSwitchedAndWorkLedKept() {
		online();
		// The LED value is written to the camera before the screen opens, and the cache is then
		// cleared. Position 2 on the screen therefore shows it was read from the camera.
		m_cam.m_devIPInfor.WorkLed = 2;
		assertTrue(m_cam.setDevIPInfor());
		m_cam.m_devIPInfor = new P2PDataDevIPInfor();
		CamConfigFunActivity fun = settings(CamConfigFunActivity.class);
		String row = fun.getString(R.string.str_fun_Misc);
		CamCfgMiscActivity misc = pick(fun, row, CamCfgMiscActivity.class);
		EsnCheckBox bar = (EsnCheckBox) misc.findViewById(R.id.chkSoundBar);
		Spinner led = (Spinner) misc.findViewById(R.id.selWorkLed);
		assertTrue(bar.GetBtnChecked());
		assertTrue(Host.waitFor(() -> led.getSelectedItemPosition() == 2, 5000));
		// Toggles the bar off. The manager's isSoundbarShow reads false right after saving.
		bar.performClick();
		misc.findViewById(R.id.btnOK).performClick();
		assertTrue(misc.isFinishing());
		assertFalse(P2PCamMng.GetInstance().isSoundbarShow());

		m_cam.m_devIPInfor = new P2PDataDevIPInfor();
		CamCfgMiscActivity again = pick(fun, row, CamCfgMiscActivity.class);
		Spinner led2 = (Spinner) again.findViewById(R.id.selWorkLed);
		// The bar stays off after the cache is cleared again, while the LED still reads 2, so
		// saving did not overwrite the value set through setDevIPInfor.
		assertFalse(((EsnCheckBox) again.findViewById(R.id.chkSoundBar)).GetBtnChecked());
		assertTrue(Host.waitFor(() -> led2.getSelectedItemPosition() == 2, 5000));
	}

	@Test
	public void rebootTakesTheCameraOfflineThenOnline() {
		online();
		CamConfigFunActivity fun = settings(CamConfigFunActivity.class);
		// The row opens a confirm dialog rather than an activity, so the returned intent is not
		// used.
		tap(fun, "Reboot Camera?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(50);
		assertEquals(fun.getString(R.string.strfun_rebootdev), toast());
		// The order matters: the camera must first go offline within 5000, then come back within
		// 20000.
		assertTrue(Host.waitFor(() -> !m_cam.ISDeviceOnline(), 5000));
		assertTrue(Host.waitFor(m_cam::ISDeviceOnline, 20000));
	}
}
