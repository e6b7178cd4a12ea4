/*
 * Drives the camera setup screens as a user would: adding a camera by scanning a QR code, editing
 * and deleting a listed camera, picking a camera from the LAN search, and sending Wi-Fi settings
 * to a new camera. Each test is signed in with the camera manager emptied. It then launches or
 * follows activities through Host, clicks real views, and checks both the screen text and the rows
 * saved in the camera database. The helpers at the end set the phone's Wi-Fi state, tick the Wi-Fi
 * setup screen's timer, build a QR preview frame and read back the saved rows.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.tools.DBCamStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.util.ReflectionHelpers;

import standin.Host;

import java.util.ArrayList;
import java.util.List;

/** Add, edit, delete a camera; search the LAN; give a new camera Wi-Fi. */
public class CameraSetupJobsTest extends AppTestBase {

	@Before
	public void signedInWithNoCameras() {
		signIn();
		// Emptying the manager after sign-in keeps cameras from another test out of the manager;
		// the saved rows are checked separately through cameraRows.
		P2PCamMng.DestoryCamMng();
	}

	/** The add button, the selection screen, a scanned QR code, the saved and listed camera. */
	@Test
	public void addsACameraByItsQrCode() throws Exception {
		MainActivity main = Host.launch(MainActivity.class, null);
		// The add button is pressed only once the P2P layer reports it is initialised.
		assertTrue(Host.waitFor(() -> nvcP2PComm.m_bInitOK, 5000));
		main.ivAddCam.performClick();
		CamAddSelectAvtivity sel = Host.follow(CamAddSelectAvtivity.class, 2000);
		clickRow(sel.m_lstFun, sel.getString(R.string.str_AddCamOnline));
		CamDetailActivity det = Host.follow(CamDetailActivity.class, 2000);

		// Only a name is given and no UID, so OK must refuse with a toast, keep the editor open
		// and save nothing.
		type(det, R.id.selSSID, "Porch");
		det.findViewById(R.id.btnOK).performClick();
		assertEquals(det.getString(R.string.stralm_InputCamUID), ShadowToast.getTextOfLatestToast());
		assertFalse(det.isFinishing());
		assertEquals("", cameraRows());

		// The camera permission is granted before the scan button is pressed, so the capture
		// screen can open the camera.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.CAMERA);
		det.findViewById(R.id.btnScanQr).performClick();
		CaptureActivity cap = Host.follow(CaptureActivity.class, 2000);
		// Feeds one preview frame carrying the QR code straight into the capture screen's private
		// camera field; decoding that single frame is enough for the screen to finish.
		shadowOf((Camera) ReflectionHelpers.getField(cap, "m_Camera")).invokePreviewCallback(qrFrame("EVB0001DEMO"));
		assertTrue(cap.isFinishing());
		// Hands the capture screen's result back to the editor, which shows the scanned text in
		// edPwd.
		Host.returnResult(det, cap);
		assertEquals("EVB0001DEMO", text(det, R.id.edPwd));

		type(det, R.id.edUserName, "admin");
		type(det, R.id.edCamPwd, "admin");
		// A complete save closes both the editor and the selection screen under it, and stores
		// exactly one row.
		det.findViewById(R.id.btnOK).performClick();
		assertTrue(det.isFinishing());
		assertTrue(sel.isFinishing());
		assertEquals("Porch|admin", cameraRows());
		// A list row shows name, UID and status on separate lines.
		assertTrue(Host.waitFor(() -> Host.screenText(main).contains("Porch\nEVB0001DEMO\nOnline"), 8000));
	}

	/** A listed camera's edit button fixes its password (it goes online); a long press deletes it. */
	@Test
	public void editsThenDeletesAListedCamera() {
		// The camera is saved with a wrong password before the main screen starts, so the list
		// loads it from the database and shows it with that status.
		DBCamStore.getInstance(Host.app()).UpdateCamInfor(camera("Porch", "EVB0001DEMO", "wrong"));
		MainActivity main = Host.launch(MainActivity.class, null);
		assertTrue(Host.waitFor(() -> Host.screenText(main).contains("Porch\nEVB0001DEMO\nWrong password"), 8000));

		ListView lst = main.findViewById(R.id.lstCam);
		// Row 0 is the only camera; its edit button opens the editor filled with the saved name.
		lst.getChildAt(0).findViewById(R.id.btnCamEdit).performClick();
		CamDetailActivity det = Host.follow(CamDetailActivity.class, 2000);
		assertEquals("Porch", text(det, R.id.selSSID));
		type(det, R.id.selSSID, "Garden");
		type(det, R.id.edCamPwd, "admin");
		det.findViewById(R.id.btnOK).performClick();
		assertTrue(Host.waitFor(() -> Host.screenText(main).contains("Garden\nEVB0001DEMO\nOnline"), 8000));
		assertEquals("Garden|admin", cameraRows());

		// A long press on the row's logo asks for confirmation; the positive button then removes
		// the camera from the screen, the database and the manager.
		assertTrue(lst.getChildAt(0).findViewById(R.id.imgRecLogo).performLongClick());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(Host.waitFor(() -> !Host.screenText(main).contains("EVB0001DEMO"), 2000));
		assertEquals("", cameraRows());
		assertEquals(0, P2PCamMng.GetInstance().GetCameraCount());
	}

	/** The editor's LAN search lists the cameras found; a pick returns its UID to the editor. */
	@Test
	public void searchesTheLanForTheEditor() {
		// The editor is opened directly with an empty camera bean in the "cam" extra, as for a new
		// camera.
		CamDetailActivity det = Host.launch(CamDetailActivity.class,
				new Intent(Host.app(), CamDetailActivity.class).putExtra("cam", new BeanCam()));
		det.findViewById(R.id.btnWifi).performClick();
		CamSehActivity seh = Host.follow(CamSehActivity.class, 2000);
		// The search is asynchronous, so the screen text is polled for up to 3 s.
		assertTrue(Host.waitFor(() -> Host.screenText(seh).contains("EVB0001DEMO"), 3000));
		pick(seh, "EVB0001DEMO");
		assertTrue(seh.isFinishing());
		Host.returnResult(det, seh);
		assertEquals("EVB0001DEMO", text(det, R.id.edPwd));
	}

	/** The selection screen's Wi-Fi setup sends the network to the new camera, then the LAN search finds it. */
	@Test
	public void givesANewCameraWifi() throws Exception {
		// The phone's network is set before the selection screen opens, so the setup screen that
		// follows can read it.
		phoneOnWifi("HomeNet");
		CamAddSelectAvtivity sel = Host.launch(CamAddSelectAvtivity.class, null);
		clickRow(sel.m_lstFun, sel.getString(R.string.str_SetupCamWIFI));
		WIFISetupActivity wifi = Host.follow(WIFISetupActivity.class, 2000);
		configure(wifi, "EVB0004DEMO");
		// Ticks the timer by hand, at most 40 more times, until the screen finishes by itself once
		// the camera has joined.
		for (int i = 0; i < 40 && !wifi.isFinishing(); i++)
			wifi.ProcessOnTimer();
		assertTrue(wifi.isFinishing());

		// Finishing the setup opens the LAN search, and picking the configured camera leads on to
		// the editor with its UID.
		CamSehActivity seh = Host.follow(CamSehActivity.class, 2000);
		assertTrue(Host.waitFor(() -> Host.screenText(seh).contains("EVB0004DEMO"), 3000));
		pick(seh, "EVB0004DEMO");
		CamDetailActivity det = Host.follow(CamDetailActivity.class, 2000);
		assertEquals("EVB0004DEMO", text(det, R.id.edPwd));
	}

	/** Leaving while the screen waits for the camera ends its timer, so no setup dialog pops up afterwards. */
	@Test
	public void leavingTheWifiSetupEndsItsTimer() {
		phoneOnWifi("HomeNet");
		// Built with a controller so the test can drive pause, stop and destroy itself.
		ActivityController<WIFISetupActivity> ctl = Robolectric.buildActivity(WIFISetupActivity.class).setup();
		WIFISetupActivity wifi = ctl.get();
		configure(wifi, "EVB0004DEMO");
		// The close button is pressed after 39 ticks, fewer than the 40 the full setup test allows
		// before the screen finishes.
		for (int i = 0; i < 39; i++)
			wifi.ProcessOnTimer();
		wifi.getSupportActionBar().getCustomView().findViewById(R.id.closeBtn).performClick();
		assertTrue(wifi.isFinishing());
		ctl.pause().stop().destroy();
		// The latest dialog is kept before 2.5 s of idle; a timer still running would open a new
		// setup dialog and assertSame would fail.
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		Host.idle(2500);
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Leaving during the wait for the configured camera ends the wait; nothing starts again while away. */
	@Test
	public void leavingDuringTheWaitForTheCameraEndsIt() {
		phoneOnWifi("HomeNet");
		ActivityController<WIFISetupActivity> ctl = Robolectric.buildActivity(WIFISetupActivity.class).setup();
		WIFISetupActivity wifi = ctl.get();
		configure(wifi, "EVB0004DEMO");
		// Pause and stop without destroy leave the activity alive. The 40 ticks that follow must
		// open no dialog, and the setup button must show its start label again.
		ctl.pause().stop();
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < 40; i++)
			wifi.ProcessOnTimer();
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(wifi.getString(R.string.str_StartsetupWIFI), text(wifi, R.id.btnSetupCamWIFI));
	}

	/** Refresh lists the networks of the latest scan, with the phone's network chosen. */
	@Test
	public void refreshListsTheLatestScan() {
		phoneOnWifi("HomeNet");
		WIFISetupActivity wifi = Robolectric.buildActivity(WIFISetupActivity.class).setup().get();
		WifiManager wm = (WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE);
		// Copies the scan that phoneOnWifi set (Office, then the phone's network) and puts Cafe
		// first, giving three networks.
		List<ScanResult> seen = new ArrayList<>(wm.getScanResults());
		ScanResult cafe = new ScanResult();
		cafe.SSID = "Cafe";
		seen.add(0, cafe);
		shadowOf(wm).setScanResults(seen);
		wifi.findViewById(R.id.btnRefresh).performClick();
		Spinner ssid = wifi.findViewById(R.id.selSSID);
		assertEquals(3, ssid.getCount());
		// Cafe is now at position 0, yet the spinner still selects the phone's network.
		assertEquals("HomeNet", ssid.getSelectedItem());
	}

	// ---- helpers

	/**
	 * Sends the phone's network and a password to the camera, as the user does, and waits for the
	 * screen to report the camera configured. The screen's timer ticks once a second (the test ticks
	 * it too); the camera joins a few seconds after the setup's (re)start.
	 */
	static void configure(WIFISetupActivity wifi, String uid) {
		// edUID and edPwd are this screen's camera UID and Wi-Fi password fields.
		type(wifi, R.id.edUID, uid);
		type(wifi, R.id.edPwd, "homepass1");
		wifi.findViewById(R.id.btnSetupCamWIFI).performClick();
		// The setup button first asks for confirmation, and the positive button starts the setup.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short idle lets the click's posted work run, so the progress label already holds its
		// text.
		Host.idle(50);
		assertTrue(text(wifi, R.id.lbShowProg).startsWith("Setting up Wi-Fi, "));
		// Twenty ticks are given at once. After that the progress label is polled for up to 15 s
		// until it shows the configured-and-waiting message.
		for (int i = 0; i < 20; i++)
			wifi.ProcessOnTimer();
		String wait = wifi.getString(R.string.str_wificfged_waitcnnt);
		assertTrue(Host.waitFor(() -> wait.equals(text(wifi, R.id.lbShowProg)), 15000));
	}

	/** The saved cameras, "name|password" a row. */
	static String cameraRows() {
		StringBuilder sb = new StringBuilder();
		// try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
		// missing column.
		try (Cursor c = DBCamStore.getInstance(Host.app()).SehAllCamera()) {
			// A newline goes before every row but the first, so no cameras give "" and one camera
			// gives "name|pwd".
			while (c.moveToNext())
				sb.append(sb.length() > 0 ? "\n" : "").append(c.getString(c.getColumnIndexOrThrow("cam_name")))
						.append('|').append(c.getString(c.getColumnIndexOrThrow("cam_pwd")));
		}
		return sb.toString();
	}

	/** The phone is joined to this Wi-Fi network. */
	static void phoneOnWifi(String ssid) {
		ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports a connected Wi-Fi network, so the app sees the phone as on Wi-Fi.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wi = ShadowWifiInfo.newInstance();
		shadowOf(wi).setSSID(ssid);
		List<ScanResult> seen = new ArrayList<>();
		// The scan lists Office first and then the phone's network, so the phone's network is
		// never at position 0.
		for (String s : new String[] { "Office", ssid }) {
			ScanResult r = new ScanResult();
			r.SSID = s;
			seen.add(r);
		}
		ShadowWifiManager wm = shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE));
		wm.setConnectionInfo(wi);
		wm.setScanResults(seen);
	}

	/** Taps the search result with this UID. */
	static void pick(CamSehActivity seh, String uid) {
		ListView lst = seh.findViewById(R.id.lstSehCam);
		// The position comes from the adapter's UID list; a UID that is not listed gives -1.
		int pos = seh.m_CamListApd.m_lstUID.indexOf(uid);
		lst.performItemClick(lst.getChildAt(pos), pos, pos);
	}

	/** Taps the list row that shows this text. */
	static void clickRow(ListView lst, String txt) {
		// Each row is built fresh through getView with no recycled view, so rows that are not laid
		// out yet are found too; the first row whose lbItemName matches is clicked.
		for (int i = 0; i < lst.getAdapter().getCount(); i++) {
			TextView t = lst.getAdapter().getView(i, null, lst).findViewById(R.id.lbItemName);
			if (t != null && txt.equals(t.getText().toString())) {
				// Passes a null view, with position and id both i.
				lst.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no row shows the text.
		throw new AssertionError("no row " + txt);
	}

	/** A camera preview frame (NV21, 640x480) showing the QR code of the text. */
	static byte[] qrFrame(String s) throws Exception {
		int w = 640, h = 480;
		// The code is drawn at 300x300 pixels.
		BitMatrix m = new QRCodeWriter().encode(s, BarcodeFormat.QR_CODE, 300, 300);
		// An NV21 frame holds w*h luma bytes and then w*h/2 chroma bytes: 640*480*3/2 = 460800.
		// Only the luma plane is written, and the chroma bytes stay 0.
		byte[] f = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				// The code is centred: offsets (640-300)/2 = 170 and (480-300)/2 = 90, so frame
				// pixel (170, 90) maps to code pixel (0, 0).
				int qx = x - (w - 300) / 2, qy = y - (h - 300) / 2;
				boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && m.get(qx, qy);
				// Dark modules get luma 20 and everything else 230, which gives a high-contrast
				// grey picture.
				f[y * w + x] = (byte) (dark ? 20 : 230);
			}
		return f;
	}
}
