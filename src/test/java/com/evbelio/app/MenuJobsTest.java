/*
 * Walks each entry of the main screen's sliding menu after sign-in. The entries are back-end
 * notifications, camera sharing and alert setup, the subscription screen and its billing answer,
 * the shop page, coupon promotions, support links and the quick-tip screens. The row constants are
 * positions in the menu's list; menu() opens the menu and taps one. The screen it opens is placed
 * in other_frame_container, which shown() returns. Lists load asynchronously, so list() waits for
 * an exact row count, and started activities are read with Host.follow or Host.nextStarted.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cc.bean.NotificationModel;
import com.cc.common.Common;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.CamWebViewActivity;
import com.cc.view.actiivity.NotificationDetailsActivity;
import com.cc.view.actiivity.ShowCaseActivity1;
import com.cc.view.actiivity.ShowCaseActivity2;
import com.cc.view.actiivity.SubscribeFragment;
import com.cc.view.fragment.SimpleListFragment;
import com.evbelio.billing.BillingStandIn;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.Host;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

/** The screens of the main screen's sliding menu, signed in as demo@example.com. */
public class MenuJobsTest extends AppTestBase {

	/**
	 * Row 0 is also tapped by the tip tests; it opens a quick-tip screen only while tips are not
	 * switched off.
	 */
	static final int NOTIFICATIONS = 3, SHARE = 4, ALERTS = 5, PLUS = 6, PURCHASE = 7, PROMOTIONS = 8, SUPPORT = 9;

	@Before
	public void signedIn() {
		// The camera list outlives a test; it is reloaded from this test's (empty) database.
		P2PCamMng.DestoryCamMng();
		signIn();
	}

	static MainActivity main() {
		// The idle lets work posted during startup run before the menu is used.
		MainActivity m = Host.launch(MainActivity.class, null);
		Host.idle(300);
		return m;
	}

	/** Opens the menu as its button does and taps the row. */
	static void menu(MainActivity m, int row) {
		m.getSlidingMenu().toggle(true);
		ListView lv = ((SimpleListFragment) m.getSupportFragmentManager().findFragmentById(R.id.menu_frame)).getListView();
		// The idle before the click lets the list lay out, so getChildAt(row) returns a row view.
		Host.idle(100);
		lv.performItemClick(lv.getChildAt(row), row, row);
		Host.idle(100);
	}

	static Fragment shown(MainActivity m) {
		return m.getSupportFragmentManager().findFragmentById(R.id.other_frame_container);
	}

	static ListView list(MainActivity m, int id, int rows) {
		ListView lv = (ListView) shown(m).getView().findViewById(id);
		// Waits both for an adapter to be attached and for the exact expected row count.
		assertTrue(Host.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows, 10000));
		return lv;
	}

	static void click(ListView lv, int row) {
		// Builds a fresh row from the adapter instead of a laid-out child, so rows outside the
		// visible area can be clicked too.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		Host.idle(100);
	}

	/** The swipe-down gesture's end: SwipeRefreshLayout calls its listener (no public trigger). */
	static void pullToRefresh(MainActivity m) throws Exception {
		// Reads the listener from SwipeRefreshLayout's private field by name. This breaks if the
		// support library renames the field.
		Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
		f.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) f.get(shown(m).getView().findViewById(R.id.swipeContainer))).onRefresh();
	}

	static String webUrl(Activity web) {
		return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/** The camera "Porch" (EVB0001DEMO, admin on the LAN), added as CamDetailActivity adds it (once the service runs). */
	static void addCamera() {
		// Goes through P2PCamMng, not straight to the database, so the running manager's camera
		// list sees the camera at once.
		P2PCamMng.GetInstance().UpdateCurrCamInfor(camera("Porch", "EVB0001DEMO", "admin"));
	}

	@Test
	public void notificationsListReadDeleteAndDetails() throws Exception {
		MainActivity m = main();
		menu(m, NOTIFICATIONS);
		// The back end holds two notifications for this account, and item 0 is the camera guide.
		ListView lv = list(m, R.id.listViewNotification, 2);
		NotificationModel guide = (NotificationModel) lv.getAdapter().getItem(0);
		assertEquals("Camera guide", guide.getShort_message());

		click(lv, 0);
		NotificationDetailsActivity det = Host.follow(NotificationDetailsActivity.class, 2000);
		assertTrue(Host.screenText(det).contains("Answers to frequent questions"));
		det.findViewById(R.id.textViewClickHere).performClick();
		CamWebViewActivity web = Host.follow(CamWebViewActivity.class, 2000);
		assertEquals(guide.getLink(), webUrl(web));

		// Deletes row 1 through its own button. The pull-to-refresh then reloads from the back
		// end: one row remains, now marked read ("1") because it was opened.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.imageViewDelete).performClick();
		Host.idle(500);
		pullToRefresh(m);
		assertTrue(Host.waitFor(() -> lv.getAdapter().getCount() == 1
				&& ((NotificationModel) lv.getAdapter().getItem(0)).getIs_read().equals("1"), 10000));
		assertTrue(BackendServer.overTls("delete_notification"));
	}

	@Test
	public void acceptingASharedCameraAddsItToTheCameraList() throws Exception {
		// Calls the back end's share action directly, as another account sharing camera
		// EVB0002DEMO with this user would. This adds a third notification.
		try (InputStream in = new URL("http://admin.example/webservices/pro/1.0.4/index.php?action=share_cam_access"
				+ "&parent_user=102&email=demo%40example.com&cam_id=EVB0002DEMO&cam_name=Garden&user_name=admin&user_pwd=garden12")
						.openStream()) {
			// The response is read to the end, so the share is complete before the main screen
			// loads its notifications.
			while (in.read() >= 0)
				;
		}
		MainActivity m = main();
		menu(m, NOTIFICATIONS);
		click(list(m, R.id.listViewNotification, 3), 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting the share adds the camera. The list was empty, so it becomes entry 0, and the
		// camera tab pager is now shown.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idle(300);
		P2PCam cam = P2PCamMng.GetInstance().m_lstCam.get(0);
		assertEquals("EVB0002DEMO", cam.GetUID());
		assertEquals(View.VISIBLE, m.mTabPagerContainer.getVisibility());
		assertTrue(Host.waitFor(() -> Host.screenText(m).contains("Garden"), 5000));
	}

	@Test
	public void shareCameraAndSetAlertsListTheAdminCameras() throws Exception {
		MainActivity m = main();
		addCamera();
		// The sharing and alert lists below expect exactly one row, so the test waits for the
		// camera to be authenticated as admin.
		assertTrue(Host.waitFor(() -> P2PCamMng.GetInstance().m_lstCam.get(0).isCameraAuthAdmin(), 10000));

		menu(m, SHARE);
		click(list(m, R.id.listViewShareCamera, 1), 0);
		assertEquals(CamCfgUserGrpActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		menu(m, ALERTS);
		assertTrue(Host.screenText(m).contains(m.getString(R.string.select_camera_to_set_alert)));
		click(list(m, R.id.listViewShareCamera, 1), 0);
		Intent alerts = Host.nextStarted();
		assertEquals(CamCfgAlarmActivity.class.getName(), alerts.getComponent().getClassName());
		// The alert settings screen receives the chosen camera as the serializable "cam" extra.
		assertNotNull(alerts.getSerializableExtra("cam"));
	}

	@Test
	public void subscriptionStaysOffUntilBillingAnswersPaid() {
		MainActivity m = main();
		menu(m, PLUS);
		View v = shown(m).getView();
		assertTrue(shown(m) instanceof SubscribeFragment);
		v.findViewById(R.id.btnMonthly).performClick();
		Host.idle(100);
		// Without a paid answer from billing, the purchase fails with a dialog and the subscribed
		// flag stays off.
		assertEquals("The purchase was not completed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(CamApp.get().getBoolean(Common.KEY_SUBSCRIBED));
		assertTrue(Host.screenText(m).contains("Choose a plan"));
		try {
			// The paid answer is reset in finally, so a failing click cannot leave it on for later
			// tests.
			BillingStandIn.setAnswerPaid(true);
			v.findViewById(R.id.btnYearly).performClick();
			Host.idle(100);
		} finally {
			BillingStandIn.setAnswerPaid(false);
		}
		// With billing answering paid, the yearly plan sets KEY_SUBSCRIBED and the screen switches
		// to its active text.
		assertTrue(CamApp.get().getBoolean(Common.KEY_SUBSCRIBED));
		assertTrue(Host.screenText(m).contains("Camera Plus is active."));
	}

	@Test
	public void purchaseOpensTheShopPage() {
		MainActivity m = main();
		menu(m, PURCHASE);
		shown(m).getView().findViewById(R.id.buycam).performClick();
		CamWebViewActivity web = Host.follow(CamWebViewActivity.class, 2000);
		assertEquals("http://www.shop.example/products/wifi-baby-camera", webUrl(web));
	}

	@Test
	public void promotionsRedeemACouponWithACameraAndARetailer() {
		MainActivity m = main();
		addCamera();
		menu(m, PROMOTIONS);
		View v = shown(m).getView();
		v.findViewById(R.id.submitBtn).performClick();
		// Submit checks its fields in order: camera first, then the retailer, then the coupon
		// code.
		assertEquals("Please select camera", ShadowToast.getTextOfLatestToast());

		v.findViewById(R.id.cameraSelected).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The retailer list is filled only after a camera is picked, so KEY_STORE_LIST is polled
		// until non-empty.
		assertTrue(Host.waitFor(() -> !CamApp.get().getValue(Common.KEY_STORE_LIST).isEmpty(), 10000));
		v.findViewById(R.id.retailerSelected).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("Camera Shop", ((EditText) v.findViewById(R.id.retailerSelected)).getText().toString());
		v.findViewById(R.id.submitBtn).performClick();
		assertEquals("Please enter a coupon code", ShadowToast.getTextOfLatestToast());

		((EditText) v.findViewById(R.id.editTextCoupon)).setText("WELCOME10");
		v.findViewById(R.id.submitBtn).performClick();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Coupon redeemed".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 10000));
		assertTrue(BackendServer.overTls("redeem_coupon"));
		// Redeeming a coupon does not set the subscription flag.
		assertFalse(CamApp.get().getBoolean(Common.KEY_SUBSCRIBED));
	}

	@Test
	public void supportSwitchesQuickTipsAndOpensLinks() {
		// Resetting the first tip ensures the checkbox, not an earlier choice, is what sets it to
		// never.
		CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_RESET);
		MainActivity m = main();
		menu(m, SUPPORT);
		View v = shown(m).getView();
		View tips = v.findViewById(R.id.chkDisplayQuickTips);
		tips.performClick();
		assertTrue(CamApp.get().getBoolean(Common.DISPLAY_QUICK_TIPS));
		// Checking "display quick tips" also marks the first tip as never shown, so row 0
		// afterwards starts nothing.
		assertEquals(Common.VALUE_NEVER, CamApp.get().getValue(Common.KEY_MOCK_UP_1));
		menu(m, 0);
		assertNull(Host.nextStarted());

		v.findViewById(R.id.TextView1).performClick();
		// The support mail row starts an intent whose data is the support mailto address.
		assertEquals("mailto:support@camera-vendor.example", Host.nextStarted().getDataString());
		v.findViewById(R.id.TextView3).performClick();
		assertTrue(webUrl(Host.follow(CamWebViewActivity.class, 2000)).endsWith("frequently-asked-questions"));
		v.findViewById(R.id.textViewQuickStartGuide).performClick();
		assertTrue(webUrl(Host.follow(CamWebViewActivity.class, 2000)).endsWith("Quick_Start_Guide.pdf"));
	}

	@Test
	public void tipsAreShownUntilNeverOrNotNowIsChosen() {
		CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_RESET);
		CamApp.get().setString(Common.KEY_MOCK_UP_2, Common.VALUE_RESET);
		MainActivity m = main();
		// Row 0 with no cameras opens the first tip screen.
		menu(m, 0);
		ShowCaseActivity1 tip = Host.follow(ShowCaseActivity1.class, 2000);
		tip.findViewById(R.id.linear_root).performClick();
		// Cancel closes only the dialog; the tip stays open and its setting stays reset.
		ShadowDialog.getLatestDialog().findViewById(R.id.textViewCancel).performClick();
		assertFalse(tip.isFinishing());
		assertEquals(Common.VALUE_RESET, CamApp.get().getValue(Common.KEY_MOCK_UP_1));
		tip.findViewById(R.id.linear_root).performClick();
		// "Never" closes the tip and stores VALUE_NEVER, so row 0 then opens nothing.
		ShadowDialog.getLatestDialog().findViewById(R.id.textViewNever).performClick();
		assertTrue(tip.isFinishing());
		assertEquals(Common.VALUE_NEVER, CamApp.get().getValue(Common.KEY_MOCK_UP_1));
		menu(m, 0);
		assertNull(Host.nextStarted());

		addCamera();
		// Once a camera exists, row 0 opens the second tip screen instead. "Not now" closes it and
		// stores VALUE_NOT_NOW, after which row 0 again opens nothing.
		menu(m, 0);
		ShowCaseActivity2 tip2 = Host.follow(ShowCaseActivity2.class, 2000);
		tip2.findViewById(R.id.linear_root).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textViewNotNow).performClick();
		assertTrue(tip2.isFinishing());
		assertEquals(Common.VALUE_NOT_NOW, CamApp.get().getValue(Common.KEY_MOCK_UP_2));
		menu(m, 0);
		assertNull(Host.nextStarted());
	}
}
