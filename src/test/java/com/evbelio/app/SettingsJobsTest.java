/*
 * Each test drives one camera settings screen through Robolectric. online() must come first: it
 * records the camera's UID in m_uid, and cam(), open(), screen() and reload() all look the camera
 * up through it. open() taps a menu row by its m_strFunName and follows the screen that starts.
 * The test then checks that bad input is refused with a toast while the screen stays, and that OK
 * closes it. reload() settles the camera's callbacks and rebuilds the P2PCamMng singleton from the
 * database, so a second open() shows values read back from the camera.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.cc.view.actiivity.CamMainSettingActivity;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataIRLedConfig;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.DBCamStore;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Host;
import standin.ShadowNvcP2PComm;

/**
 * Each camera settings screen, opened from a camera settings menu, shows what the camera
 * holds and saves what the user changes; after the app reloads its cameras a second open shows it.
 */
public class SettingsJobsTest extends AppTestBase {

	/**
	 * Set only by online(). Every helper that reaches the camera goes through it, so a test that
	 * skips online() has no camera to work on.
	 */
	String m_uid;

	/** The main screen starts the P2P service; the camera is added as the camera editor adds it. */
	void online(String uid, String pwd) {
		mainWithCameras(camera("Porch", uid, pwd));
		m_uid = uid;
	}

	/**
	 * Looked up on every call rather than kept, so after reload() it gives the P2PCam that the
	 * rebuilt manager holds, not the one that was dropped.
	 */
	P2PCam cam() {
		return P2PCamMng.GetInstance().GetP2PCamByCamUID(m_uid);
	}

	void waitOnline() {
		// Fails the test if the camera does not report itself online within the 10000 limit.
		assertTrue(Host.waitFor(() -> cam().ISDeviceOnline(), 10000));
	}

	/** The app's cameras are loaded again from its database (as after a restart), so nothing cached is left.
	 * The camera's callbacks under way end first, as with the app's process: one that came while the
	 * list is rebuilt would build a second list, with no handles, in its place. */
	void reload() {
		ShadowNvcP2PComm.settle();
		P2PCamMng.DestoryCamMng();
		// Building the manager again and loading from the store is what empties every cached
		// setting, so later reads must go to the camera.
		P2PCamMng.GetInstance().LoadAllCamToP2PComm();
		// Without this wait, the next open() could send its request before the reloaded camera is
		// back online.
		waitOnline();
	}

	/** Opens a camera settings menu as the app does (with the "cam" extra) and taps the row. */
	<T extends Activity> T open(Class<? extends Activity> menu, String row, Class<T> cls) {
		// The menu is given the camera's info as the "cam" extra, the same extra that screen() and
		// the tests' own intents carry.
		Activity m = Host.launch(menu, new Intent(Host.app(), menu).putExtra("cam", cam().getCamInfor()));
		ListView lst = (ListView) m.findViewById(R.id.lstFun);
		// The loop has no bound, so the row text must be present in that menu. The text differs by
		// menu: ptzSpeed taps "PTZ" in CamMainSettingActivity but "Pan / Tilt / Zoom" in
		// CamConfigFunActivity.
		int i = 0;
		while (!((FunListItem) lst.getAdapter().getItem(i)).m_strFunName.equals(row))
			i++;
		// No row view is passed, and the id equals the position, so the menu's listener acts on
		// the position alone.
		lst.performItemClick(null, i, i);
		// Gives null when no activity of cls started within the 3000 limit; the assert then names
		// the missing class.
		T act = Host.follow(cls, 3000);
		assertNotNull(cls.getSimpleName() + " not started", act);
		Host.idle(400);	// the camera's answer to the screen's request
		return act;
	}

	/** A settings screen opened for the camera as the menus open it, kept under the test's control. */
	<T extends Activity> ActivityController<T> screen(Class<T> cls) {
		// setup() takes the screen through create, start and resume. Unlike open(), the controller
		// is returned, so a test can pause, stop and destroy the screen at a moment it chooses.
		return Robolectric.buildActivity(cls, new Intent(Host.app(), cls).putExtra("cam", cam().getCamInfor())).setup();
	}

	/** What the screen shows once the camera's answer is in. */
	static void shows(Callable<Boolean> cond) {
		// Polls the condition for up to 5000, because values shown after the camera answers arrive
		// later than the screen's start.
		assertTrue(Host.waitFor(cond, 5000));
	}

	static boolean checked(Activity a, int id) {
		// These screens use EsnCheckBox, whose state is read with GetBtnChecked. The cast fails if
		// the id is some other view.
		return ((EsnCheckBox) a.findViewById(id)).GetBtnChecked();
	}

	static Spinner spinner(Activity a, int id) {
		return (Spinner) a.findViewById(id);
	}

	static void ok(Activity a) {
		a.findViewById(R.id.btnOK).performClick();
	}

	/** The check refuses the value with a message and the screen stays. */
	static void refused(Activity a, int msg) {
		// Both checks are needed: the message tells which check refused, and isFinishing shows
		// that OK did not close the screen anyway.
		assertEquals(a.getString(msg), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	/** The alarms of that type that the app has stored. */
	static int alarms(int type) {
		// The cursor is closed as soon as it is counted. Type 1 is the motion alarm and 2 the PIR
		// alarm, as the triggers in alarmSettingsAndPush use them.
		try (Cursor c = DBCamStore.getInstance().SehAlarmRecord(type, 0)) {
			return c.getCount();
		}
	}

	@Test
	public void alarmSettingsAndPush() {
		online("EVB0001DEMO", "admin");
		CamCfgAlarmActivity a = open(CamConfigFunActivity.class, "Alerts", CamCfgAlarmActivity.class);
		// These are the camera's values before any change: an interval of 30 and selector position
		// 3.
		assertEquals("30", text(a, R.id.edAlmInterv));
		assertEquals(3, spinner(a, R.id.selSSID).getSelectedItemPosition());	// motion detection on, level 4
		// An empty interval is the one fault here, so the refusal comes from the interval check.
		type(a, R.id.edAlmInterv, "");
		ok(a);
		refused(a, R.string.stralm_invalid_alarm_interval);

		spinner(a, R.id.selSSID).setSelection(7);	// motion detection off
		type(a, R.id.edAlmInterv, "120");
		// Each click toggles a box. After reload, PIR reads checked and push unchecked, which is
		// what these two clicks are expected to leave.
		a.findViewById(R.id.chkAlmPIR).performClick();
		a.findViewById(R.id.chkPushNotif).performClick();
		ok(a);
		assertTrue(a.isFinishing());
		ShadowNvcP2PComm.triggerAlarm(m_uid, 1);	// motion: no longer arrives
		ShadowNvcP2PComm.triggerAlarm(m_uid, 2);	// PIR: arrives
		// Motion is triggered before PIR. Counting it only after the PIR record is stored gives a
		// motion record at least as long to arrive.
		assertTrue(Host.waitFor(() -> alarms(2) == 1, 5000));
		assertEquals(0, alarms(1));

		reload();
		// The second open goes through the other menu, so both menus are shown to reach the same
		// screen and the same stored values.
		CamCfgAlarmActivity b = open(CamMainSettingActivity.class, "Alerts", CamCfgAlarmActivity.class);
		shows(() -> text(b, R.id.edAlmInterv).equals("120"));
		assertEquals(7, spinner(b, R.id.selSSID).getSelectedItemPosition());
		assertTrue(checked(b, R.id.chkAlmPIR));
		assertFalse(checked(b, R.id.chkPushNotif));
	}

	@Test
	public void wifiScanAndConnect() {
		online("EVB0001DEMO", "admin");
		CamCfgDevWifiSetupActivity a = open(CamConfigFunActivity.class, "Wi-Fi", CamCfgDevWifiSetupActivity.class);
		// The screen shows the network the camera is on once its answer arrives.
		shows(() -> text(a, R.id.wifitv).equals("HomeNet"));
		Spinner ssid = spinner(a, R.id.selSSID);
		ssid.setSelection(ssid.getCount() - 1);	// "Other network…" with no name typed
		ok(a);
		refused(a, R.string.stralm_InputSSID);
		ssid.setSelection(1);	// Office, with its password typed in the box below the list
		type(a, R.id.edPwd, "office123");
		ok(a);
		android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm message is built from the chosen SSID and the password typed, so a wrong
		// pairing of list position and name shows here.
		assertEquals(a.getString(R.string.strask_connect_wifi, "Office", "office123"), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

		// Refresh scans while a dialog shows. Waiting for that dialog to close means the list
		// below is complete.
		a.findViewById(R.id.btnRefresh).performClick();
		ListView lst = (ListView) a.findViewById(R.id.wifiList);
		shows(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The scan returns three networks. Position 1 is Office, the same name the spinner held at
		// position 1.
		assertEquals(3, lst.getAdapter().getCount());
		lst.performItemClick(null, 1, 1);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Tapping a scanned network fills its name in the dialog, so only the password needs
		// typing.
		assertEquals("Office", ((EditText) d.findViewById(R.id.et_networkname)).getText().toString());
		((EditText) d.findViewById(R.id.et_network_password)).setText("office123");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen closes only after the camera has taken the new network, hence the wait
		// instead of an immediate check.
		shows(a::isFinishing);

		reload();	// the camera is back once it has joined the network
		CamCfgDevWifiSetupActivity b = open(CamMainSettingActivity.class, "Wi-Fi", CamCfgDevWifiSetupActivity.class);
		shows(() -> text(b, R.id.wifitv).equals("Office"));
	}

	@Test
	public void sdCardPlanAndFormat() {
		online("EVB0001DEMO", "admin");
		CamCfgSDCardRecActivity a = open(CamConfigFunActivity.class, "SD Card", CamCfgSDCardRecActivity.class);
		// Before the format, the free space is less than the 7580 MB total. After it, free space
		// equals the total.
		shows(() -> text(a, R.id.lbSCardStatus).startsWith("Total space : 7580 MB"));
		assertFalse(text(a, R.id.lbSDCardFree).startsWith("Free space : 7580 MB"));
		a.findViewById(R.id.btnFormat).performClick();
		shows(() -> text(a, R.id.lbSDCardFree).startsWith("Free space : 7580 MB"));

		// Plan position 2 is read back after reload, together with file length 15 and loop
		// recording on.
		spinner(a, R.id.selRecord).setSelection(2);
		type(a, R.id.edFileLen, "");
		ok(a);
		refused(a, R.string.stralm_invalid_filelen);
		type(a, R.id.edFileLen, "15");
		a.findViewById(R.id.chkRecLoop).performClick();
		ok(a);
		assertTrue(a.isFinishing());

		reload();
		CamCfgSDCardRecActivity b = open(CamConfigFunActivity.class, "SD Card", CamCfgSDCardRecActivity.class);
		shows(() -> spinner(b, R.id.selRecord).getSelectedItemPosition() == 2);
		assertEquals("15", text(b, R.id.edFileLen));
		assertTrue(checked(b, R.id.chkRecLoop));
		// With that plan saved, the reloaded screen reports the card as recording.
		assertEquals("Recording", text(b, R.id.lbSDRecStu));
	}

	@Test
	public void accessPasswordWrongOldRefused() {
		online("EVB0002DEMO", "garden12");
		CAmCfgSetAccPwdActivity a = open(CamConfigFunActivity.class, "Change Password", CAmCfgSetAccPwdActivity.class);
		// Each attempt has a single fault: first an empty confirmation, then a wrong old password.
		// The message therefore shows which check caught it.
		type(a, R.id.edOldPwd, "garden12");
		type(a, R.id.edNewPwd, "fence345");
		type(a, R.id.edCfmPwd, "");
		ok(a);
		refused(a, R.string.stralm_newpwd_err);
		type(a, R.id.edOldPwd, "garden");
		type(a, R.id.edCfmPwd, "fence345");
		ok(a);
		refused(a, R.string.stralm_oldpwd_err);

		type(a, R.id.edOldPwd, "garden12");
		// All three fields are now right, so OK closes the screen at once.
		ok(a);
		assertTrue(a.isFinishing());
		reload();	// the stored password signs in to the camera
		assertEquals("fence345", cam().getCamInfor().getPwd());
	}

	@Test
	public void ptzSpeed() {
		online("EVB0001DEMO", "admin");
		CamCfgPTZActivity a = open(CamMainSettingActivity.class, "PTZ", CamCfgPTZActivity.class);
		SeekBar speed = (SeekBar) a.findViewById(R.id.sekLevel);
		// The camera starts at speed 2. The value 4 set here must come back from the camera after
		// reload.
		assertEquals(2, speed.getProgress());
		speed.setProgress(4);
		ok(a);
		assertTrue(a.isFinishing());

		reload();
		CamCfgPTZActivity b = open(CamConfigFunActivity.class, "Pan / Tilt / Zoom", CamCfgPTZActivity.class);
		assertEquals(4, ((SeekBar) b.findViewById(R.id.sekLevel)).getProgress());
	}

	@Test
	public void nightVisionIRLed() {
		online("EVB0001DEMO", "admin");
		CamCfgIRLedActivity a = open(CamMainSettingActivity.class, "Night vision", CamCfgIRLedActivity.class);
		// Auto is the camera's starting mode.
		assertTrue(((RadioButton) a.findViewById(R.id.rdAuto)).isChecked());
		a.findViewById(R.id.scheduleLayout).performClick();	// no times picked yet
		refused(a, R.string.str_AlmIRSchTime);

		// Going back to auto lets the level bar be set. The label on the reopened screen shows the
		// same 40.
		a.findViewById(R.id.autoLayout).performClick();
		((SeekBar) a.findViewById(R.id.sekLevel)).setProgress(40);
		ok(a);
		assertTrue(a.isFinishing());

		reload();
		CamCfgIRLedActivity b = open(CamConfigFunActivity.class, "Night Vision", CamCfgIRLedActivity.class);
		assertTrue(((RadioButton) b.findViewById(R.id.rdAuto)).isChecked());
		assertEquals("40", text(b, R.id.lbAlarmLevel));
	}

	/** The night vision screen writes nothing the user did not change, and shows the mode of the
	 * camera's latest answer alone. */
	@Test
	public void nightVisionShowsTheCameraAndWritesOnlyChanges() {
		online("EVB0001DEMO", "admin");
		CamCfgIRLedActivity a = open(CamMainSettingActivity.class, "Night vision", CamCfgIRLedActivity.class);
		// A level of 0 is read both before and after a cancel and a reload, so neither opening nor
		// cancelling wrote a level.
		assertEquals("0", text(a, R.id.lbAlarmLevel));
		a.findViewById(R.id.btnCancel).performClick();
		reload();
		CamCfgIRLedActivity b = open(CamConfigFunActivity.class, "Night Vision", CamCfgIRLedActivity.class);
		assertEquals("0", text(b, R.id.lbAlarmLevel));

		b.findViewById(R.id.onOffLayout).performClick();	// off, saved at once
		nvcP2PComm.setP2PDevIRLedConfig(cam().getCameraP2PHandle(), new P2PDataIRLedConfig());	// another phone: auto
		// Asks the camera for its config as another part of the app would; the answer is delivered
		// to the open screen as well.
		assertTrue(cam().reqIRLedConfig());	// as the live view asks; the answer reaches this screen
		// Auto is checked and off is not, so the screen follows the camera's latest answer, not
		// the off it saved itself.
		shows(() -> ((RadioButton) b.findViewById(R.id.rdAuto)).isChecked());
		assertFalse(((RadioButton) b.findViewById(R.id.rdClose)).isChecked());
	}

	@Test
	public void timeZoneNtpDstAndSync() {
		online("EVB0006DEMO", "admin");	// its clock is 3000 minutes behind
		SimpleDateFormat day = new SimpleDateFormat("MMM dd, yyyy");
		// 3000 minutes times 60000 ms is 180,000,000 ms, a little over two days. So behind is the
		// date two or three days before today, depending on the hour.
		String today = day.format(new Date()), behind = day.format(new Date(System.currentTimeMillis() - 3000 * 60000L));
		CamCfgNTPActivity a = open(CamMainSettingActivity.class, "Time & Date", CamCfgNTPActivity.class);
		CheckBox sync = (CheckBox) a.findViewById(R.id.syncPhoneTimeCheckbox);
		shows(() -> text(a, R.id.cameradatetv).equals(behind));	// opening the screen leaves the clock
		assertFalse(sync.isChecked());
		// Checking sync sets the camera to the phone's time, so the shown date moves from behind
		// to today.
		sync.performClick();
		shows(() -> text(a, R.id.cameradatetv).equals(today));
		spinner(a, R.id.selTimeZone).setSelection(27);	// saved and synced with the phone at once
		// The zone change shows a wait dialog. The test goes on only once it closes.
		shows(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Server position 1 reads back as time.windows.com, and zone position 27 as the
		// strntp_india entry.
		spinner(a, R.id.selTimeSev).setSelection(1);
		a.findViewById(R.id.chkDST).performClick();
		ok(a);
		assertTrue(a.isFinishing());

		reload();
		CamCfgNTPActivity b = open(CamConfigFunActivity.class, "Time & Date", CamCfgNTPActivity.class);
		// The string is taken from the finished first screen, since the resources are the same.
		shows(() -> a.getString(R.string.strntp_india).equals(spinner(b, R.id.selTimeZone).getSelectedItem()));
		assertEquals("time.windows.com", spinner(b, R.id.selTimeSev).getSelectedItem());
		assertTrue(checked(b, R.id.chkDST));
	}

	/** A settings screen that the user leaves while it waits for the camera ends its wait: its
	 * dialog goes and no timeout comes later. */
	@Test
	public void screensLeftWhileWaitingEndTheirWait() {
		online("EVB0001DEMO", "admin");
		ActivityController<CamCfgNTPActivity> ntp = screen(CamCfgNTPActivity.class);
		// Lets the screen's first request be answered, so the click below starts a fresh wait.
		Host.idle(400);
		ntp.get().findViewById(R.id.syncPhoneTimeCheckbox).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// Destroying the screen while it waits must dismiss the dialog it showed.
		ntp.pause().stop().destroy();
		assertFalse(wait.isShowing());
		// This screen is destroyed straight after setup, before the camera's answer has come in.
		screen(CamCfgAlarmActivity.class).pause().stop().destroy();	// left before the camera answered
		// Twelve seconds of main-looper time runs every message either screen posted with a delay
		// up to that span. A timeout left pending would have shown its toast by now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertNotEquals(Host.app().getString(R.string.stralm_oper_timeout), ShadowToast.getTextOfLatestToast());
	}

	/** The settings of a camera that the app does not hold (ID 0) refuse it calmly. */
	@Test
	public void settingsOfACameraNotHeld() {
		online("EVB0001DEMO", "admin");
		// Shed is built but never added to the manager, so the screens receive a camera that the
		// app does not hold.
		Intent shed = new Intent().putExtra("cam", camera("Shed", "EVB0003DEMO", "admin"));
		// setClass retargets the same intent for each screen while keeping its "cam" extra.
		CamConfigFunActivity fun = Host.launch(CamConfigFunActivity.class, shed.setClass(Host.app(), CamConfigFunActivity.class));
		((ListView) fun.findViewById(R.id.lstFun)).performItemClick(null, 0, 0);
		// Tapping a row of the menu for a camera not held shows the offline message and closes the
		// menu.
		assertEquals(fun.getString(R.string.stralm_CameraOffLine), ShadowToast.getTextOfLatestToast());
		assertTrue(fun.isFinishing());

		CamCfgSDCardRecActivity sd = Host.launch(CamCfgSDCardRecActivity.class, shed.setClass(Host.app(), CamCfgSDCardRecActivity.class));
		sd.findViewById(R.id.btnFormat).performClick();
		refused(sd, R.string.stralm_CameraOffLine);
		CamCfgDevWifiSetupActivity wifi = Host.launch(CamCfgDevWifiSetupActivity.class, shed.setClass(Host.app(), CamCfgDevWifiSetupActivity.class));
		// For the camera not held, OK on the Wi-Fi screen leaves it open.
		ok(wifi);
		assertFalse(wifi.isFinishing());
		CAmCfgSetAccPwdActivity pwd = Host.launch(CAmCfgSetAccPwdActivity.class, shed.setClass(Host.app(), CAmCfgSetAccPwdActivity.class));
		// The new password and its confirmation match, so only the camera being unheld can keep
		// the screen open.
		type(pwd, R.id.edNewPwd, "fence345");
		type(pwd, R.id.edCfmPwd, "fence345");
		ok(pwd);
		assertFalse(pwd.isFinishing());
	}

	/** A settings screen started without a camera lists them; the camera picked asks for its
	 * manage password before the screen shows its settings. */
	@Test
	public void managePasswordBeforeSettings() {
		online("EVB0006DEMO", "admin");
		// A null intent carries no "cam" extra, so the screen starts by listing cameras.
		CamCfgIRLedActivity a = Host.launch(CamCfgIRLedActivity.class, null);
		// The camera was added with access password admin, which the manage prompt refuses; site42
		// is accepted.
		managePassword("admin");
		assertEquals(a.getString(R.string.stralm_PwdError), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());

		CamCfgIRLedActivity b = Host.launch(CamCfgIRLedActivity.class, null);
		// Settings stay unshown until the password is accepted, so auto is not checked yet.
		assertFalse(((RadioButton) b.findViewById(R.id.rdAuto)).isChecked());
		managePassword("site42");
		assertFalse(b.isFinishing());
		assertTrue(((RadioButton) b.findViewById(R.id.rdAuto)).isChecked());
	}

	/** Picks the first camera of the list and types the password that it asks for. */
	static void managePassword(String pwd) {
		// Picking an item replaces the list dialog with the password prompt. The title check below
		// proves the prompt is the latest dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Host.app().getString(R.string.str_fill_admin_pwd), shadowOf(d).getTitle().toString());
		((EditText) shadowOf(d).getView()).setText(pwd);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the camera's answer time to reach the screen before the caller checks it.
		Host.idle(50);
	}
}
