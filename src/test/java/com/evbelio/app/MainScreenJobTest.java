/*
 * Drives MainActivity through Robolectric with two cameras seeded in the local camera database
 * after sign-in. It checks the camera list's status and thumbnails, the Cameras/Multimedia tabs,
 * the sliding menu's notification badge and the back-key exit dialog. Every test builds the
 * activity through startMain, which blocks until P2PCommSev reports it is running. Later
 * assertions poll with Host.waitFor, because camera status, snapshots and back-end counts all
 * arrive asynchronously.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.common.Common;
import com.cc.view.actiivity.CamApp;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.tools.DBCamStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Host;

/** The main screen with the P2P service, the camera list, the pager, the menu badge and the exit dialog. */
public class MainScreenJobTest extends AppTestBase {

	@Before
	public void signedInWithTwoCameras() {
		signIn();
		// Insertion order matters: the first test reads m_lstCam.get(0) as Porch, the camera that
		// comes online.
		addCam("Porch", "EVB0001DEMO");
		addCam("Gate", "EVB0003DEMO");
		// The cameras were written straight to DBCamStore, bypassing P2PCamMng. Resetting the
		// manager makes it rebuild its list from the database instead of keeping an earlier test's
		// cameras.
		P2PCamMng.DestoryCamMng();
	}

	static void addCam(String name, String uid) {
		DBCamStore.getInstance(Host.app()).UpdateCamInfor(camera(name, uid, "admin"));
	}

	static MainActivity startMain(ActivityController<MainActivity> ctl) {
		MainActivity main = ctl.setup().get();
		// setup() runs create, start and resume, but the service comes up on its own schedule.
		// Waiting up to 20 s for it lets callers assume the P2P layer is live. The null check
		// comes first because the condition is polled before the service may exist.
		assertTrue(Host.waitFor(() -> P2PCommSev.GetInstance() != null && P2PCommSev.GetInstance().isRuning(), 20000));
		return main;
	}

	@Test
	public void mainScreenShowsCamerasWithStatusThumbnailsPagerAndMenuBadge() {
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = startMain(ctl);
		// Screen text joins each row's name, UID and status with newlines. Porch must reach a LAN
		// online status and Gate must be reported offline.
		assertTrue(Host.waitFor(() -> Host.screenText(main).contains("Porch\nEVB0001DEMO\nOnline(LAN)")
				&& Host.screenText(main).contains("Gate\nEVB0003DEMO\nCamera offline"), 20000));

		// Back on the screen, the online camera's snapshot becomes its thumbnail.
		ctl.pause().resume();
		ListView cams = (ListView) main.findViewById(R.id.lstCam);
		P2PCam porch = P2PCamMng.GetInstance().m_lstCam.get(0);
		// This is an identity check: the row's ImageView must hold the very Bitmap the camera
		// object stores. The childCount guard keeps getChildAt(0) from being read before the list
		// lays out.
		assertTrue(Host.waitFor(() -> porch.GetCameraLogo() != null && cams.getChildCount() > 0 && porch.GetCameraLogo() == ((BitmapDrawable)
				((ImageView) cams.getChildAt(0).findViewById(R.id.imgRecLogo)).getDrawable()).getBitmap(), 20000));

		main.findViewById(R.id.tabmedia).performClick();
		Host.idle(200);
		// The media tab moves the pager to page 1, whose function list has five rows.
		// MediaJobsTest opens those same rows by positions 0 to 4.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager_add_camera)).getCurrentItem());
		assertEquals(5, ((ListView) main.findViewById(R.id.lstFun)).getAdapter().getCount());
		assertEquals("Multimedia", main.mTitleView.getText().toString());
		main.findViewById(R.id.tabcamera).performClick();
		assertEquals("Cameras", main.mTitleView.getText().toString());

		// The menu shows the account and the unread notifications of the back end (two seeded).
		main.getSlidingMenu().toggle();
		assertTrue(Host.screenText(main).contains("Demo User\ndemo@example.com"));
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		// Row 3 of the menu list is the notifications row, matching MenuJobsTest's NOTIFICATIONS.
		// Its count comes from the back end, so it is polled.
		assertTrue(Host.waitFor(() -> "2".equals(((TextView) menu.getChildAt(3).findViewById(R.id.textViewNotificationCount)).getText().toString()), 20000));
		main.getSlidingMenu().toggle();
		// Once the menu closes, the main screen's own badge must show the same count of two.
		assertEquals(View.VISIBLE, main.textViewNotiCount.getVisibility());
		assertEquals("2", main.textViewNotiCount.getText().toString());

		// Each tab switch and menu open asks for the count again, with no new request threads.
		long workers = volleyWorkers();
		main.findViewById(R.id.tabmedia).performClick();
		main.getSlidingMenu().toggle();
		// Equal worker counts before and after the extra tab switch and menu open mean the
		// repeated count requests started no new threads.
		assertEquals(workers, volleyWorkers());
	}

	/** An account address with a percent sign (mail allows it) still opens the menu with its badge. */
	@Test
	public void menuBadgeForAnAddressWithAPercentSign() {
		// The address is stored before the activity is built, so the menu's first count request
		// already uses it.
		CamApp.get().setString(Common.KEY_EMAIL, "demo%home@example.com");
		MainActivity main = startMain(Robolectric.buildActivity(MainActivity.class));
		main.getSlidingMenu().toggle();
		ListView menu = (ListView) main.findViewById(android.R.id.list);
		assertTrue(Host.waitFor(() -> "2".equals(((TextView) menu.getChildAt(3).findViewById(R.id.textViewNotificationCount)).getText().toString()), 20000));
	}

	@Test
	public void exitDialogCancelsRunsInBackgroundOrExits() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "launcher";
		home.activityInfo.name = "launcher.Home";
		// Gives the package manager a home activity to resolve, so "Run in background" has a
		// launcher to start. Its class name is asserted after the neutral button.
		shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class);
		MainActivity main = startMain(ctl);

		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("Run in background", ask.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		// The negative button only dismisses the dialog; the activity must not start finishing.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle(100);
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		// In the background the service runs on, even when the system later ends the screen.
		main.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle(100);
		assertEquals("launcher.Home", Host.nextStarted().getComponent().getClassName());
		assertFalse(main.isFinishing());
		// After "Run in background", destroying the activity, as the system might, must not stop
		// P2PCommSev: no stopped service is recorded.
		ctl.pause().stop().destroy();
		assertNull(shadowOf(Host.app()).getNextStoppedService());

		ActivityController<MainActivity> ctl2 = Robolectric.buildActivity(MainActivity.class);
		// A second activity instance is built so that Exit is tested separately from the
		// backgrounded one.
		MainActivity again = startMain(ctl2);
		again.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle(100);
		assertTrue(again.isFinishing());
		ctl2.pause().stop().destroy();
		// Exit finishes the activity, and its destruction stops P2PCommSev; the stopped service's
		// class name proves which one stopped.
		assertEquals(P2PCommSev.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
	}
}
