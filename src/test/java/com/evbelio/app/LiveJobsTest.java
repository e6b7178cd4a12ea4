/*
 * Exercises watching cameras: the single live view with its audio, talk, recording, snapshot and
 * picture controls, and the four-tile split view with its select and stop taps. mainWith adds the
 * cameras. Activities are then followed from the main screen, or built with a controller so the
 * test can end them. Frames are read back from the GL view's renderer by reflection, so tests can
 * check the picture's size and pixel colours. A WAN camera plays only once the back end reports
 * the account subscribed.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.support.v7.widget.RecyclerView;

import com.cc.common.Common;
import com.zenvonia.p2pComm.LayCamShow;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.opengl.GLESMyCamView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import standin.BackendServer;
import standin.Host;
import standin.ShadowNvcP2PComm;

/** The live view (CamLiveActivity) and the split view (CamShow4AFragment). */
public class LiveJobsTest extends AppTestBase {

	/** Signs in, opens the main screen and adds cameras (uid, password, ...) as CamDetailActivity does; waits till online. */
	static MainActivity mainWith(String... cams) {
		signIn();
		// cams alternates UID and password, so 2n strings give n beans named "Cam " plus the UID;
		// an odd count makes cams[i + 1] throw.
		BeanCam[] beans = new BeanCam[cams.length / 2];
		for (int i = 0; i < cams.length; i += 2)
			beans[i / 2] = camera("Cam " + cams[i], cams[i], cams[i + 1]);
		MainActivity main = mainWithCameras(beans);
		// Broadcasts ACTION_UPDATE_CAM, then idles 100 ms so the main screen's receivers run
		// before the test reads the list.
		main.sendBroadcast(new Intent(Common.ACTION_UPDATE_CAM));
		Host.idle(100);
		return main;
	}

	/** What the camera view's renderer would draw now, or null. */
	static Bitmap frame(GLESMyCamView v) throws Exception {
		// TakeFrame is private to the renderer, so it is called by reflection on the view's
		// m_pRender.
		Method m = GLESMyCamView.CamRender.class.getDeclaredMethod("TakeFrame");
		m.setAccessible(true);
		return (Bitmap) m.invoke(v.m_pRender);
	}

	static int drawable(View v) {
		// Gives the resource id the ImageView's drawable was made from, so a test can tell which
		// icon a button shows.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	static void touch(View v, int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now and no meta state is set, making one
		// single-pointer event at (x, y) in the view's coordinates.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static Set<Thread> timers() {
		Set<Thread> s = new HashSet<>();
		// java.util.Timer names its threads Timer-0, Timer-1 and so on, so this set holds the
		// timer threads now alive.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("Timer-"))
				s.add(t);
		return s;
	}

	@Test
	public void liveViewShowsHearsTalksRecordsAndSnaps() throws Exception {
		MainActivity main = mainWith("EVB0001DEMO", "admin");
		P2PCam cam = P2PCamMng.GetInstance().GetP2PCamByCamUID("EVB0001DEMO");
		ListView list = (ListView) main.findViewById(R.id.lstCam);
		assertTrue(Host.waitFor(() -> list.getChildCount() > 0
				&& list.getChildAt(0).findViewById(R.id.playIv).getVisibility() == View.VISIBLE, 3000));
		// Timer threads that exist before the live view opens; the ones left after removing these
		// belong to the live view.
		Set<Thread> before = timers();
		list.getChildAt(0).findViewById(R.id.playIv).performClick();
		Intent[] in = new Intent[1];
		// The one-slot array lets the lambda keep the intent it polled.
		assertTrue(Host.waitFor(() -> (in[0] = Host.nextStarted()) != null, 3000));
		assertEquals(CamLiveActivity.class.getName(), in[0].getComponent().getClassName());
		// The live view is built from that same intent with a controller, so the test can end its
		// life cycle at the end.
		ActivityController<CamLiveActivity> c = Robolectric.buildActivity(CamLiveActivity.class, in[0]).setup();
		CamLiveActivity live = c.get();
		Set<Thread> mine = timers();
		mine.removeAll(before);
		GLESMyCamView view = (GLESMyCamView) live.findViewById(R.id.liveImgView);
		assertTrue("frames reach the view", Host.waitFor(() -> frame(view) != null, 12000));
		// The camera's default stream is 640 pixels wide.
		assertEquals(640, frame(view).getWidth());

		AtomicInteger played = new AtomicInteger();
		// Counts the bytes written to any AudioTrack; the listener is removed in finally, so it
		// does not outlive the test.
		ShadowAudioTrack.OnAudioDataWrittenListener l = (t, d, f) -> played.addAndGet(d.length);
		ShadowAudioTrack.addAudioDataListener(l);
		try {
			live.findViewById(R.id.imgLiveSpk).performClick();
			assertEquals(R.drawable.voc_1, drawable(live.findViewById(R.id.imgLiveSpk)));
			assertTrue("audio plays", Host.waitFor(() -> played.get() > 3200, 5000));
		} finally {
			ShadowAudioTrack.removeAudioDataListener(l);
		}

		live.findViewById(R.id.imgLiveTalk).performClick();
		View chat = live.findViewById(R.id.btnChat);
		touch(chat, MotionEvent.ACTION_DOWN, 5, 5);
		// A small move while the finger is held must not end the talk.
		touch(chat, MotionEvent.ACTION_MOVE, 7, 6);	// the held finger shifts a little
		assertTrue("talk reaches the camera", Host.waitFor(() -> ShadowNvcP2PComm.talkBytes("EVB0001DEMO") > 1600, 5000));
		touch(chat, MotionEvent.ACTION_UP, 5, 5);
		// Lifting the finger closes talk on the camera.
		assertFalse(cam.ISTalkOpened());

		View rec = live.findViewById(R.id.imgLiveRec);
		rec.performClick();
		assertEquals(R.drawable.live_recing, drawable(rec));
		// The recording runs for one second and is then stopped; the file must exceed 10000 bytes.
		Host.idle(1000);
		rec.performClick();
		assertEquals(R.drawable.live_rec, drawable(rec));
		assertTrue("a recording is written", new File(cam.m_strCurrRecFile).length() > 10000);

		live.findViewById(R.id.imgLiveSnapshot).performClick();
		assertEquals("Snapshot saved", ShadowToast.getTextOfLatestToast());
		File[] snaps = new File(live.getExternalFilesDir(null), "EVB0001DEMO/snapshot").listFiles();
		assertEquals(1, snaps.length);
		// A JPEG file starts with the bytes FF D8, so a second byte of 0xD8 marks the snapshot as
		// a JPEG.
		assertEquals((byte) 0xd8, Files.readAllBytes(snaps[0].toPath())[1]);
		RecyclerView strip = (RecyclerView) live.findViewById(R.id.recycler_view);
		assertEquals(1, strip.getAdapter().getItemCount());
		// Lets the strip lay out its row before the long press.
		Host.idle(100);
		strip.getChildAt(0).findViewById(R.id.iconsnapshot).performLongClick();	// share
		MediaJobsTest.assertShared(snaps[0].getPath());

		live.findViewById(R.id.imgLiveback).performClick();
		c.pause().stop().destroy();
		// After destroy, every timer thread this live view started must end within 3 s.
		assertTrue("the live view's timer stops", Host.waitFor(() -> mine.stream().noneMatch(Thread::isAlive), 3000));
	}

	@Test
	public void listOpensAWanCameraOnlyAsTheSubscriptionCheckLetsIt() throws Exception {
		MainActivity main = mainWith("EVB0002DEMO", "garden12");
		ListView list = (ListView) main.findViewById(R.id.lstCam);
		assertTrue(Host.waitFor(() -> list.getChildCount() > 0
				&& list.getChildAt(0).findViewById(R.id.playIv).getVisibility() == View.VISIBLE, 3000));
		list.getChildAt(0).findViewById(R.id.playIv).performClick();
		// Without a subscription, pressing play on this camera shows the back end's message and
		// does not open the live view.
		assertTrue("the back end's upsell", Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "A subscription is needed to watch cameras over the internet".equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
		assertNull("no live view", Host.follow(CamLiveActivity.class, 1000));

		// Once the account is subscribed, the same play button opens the live view and frames
		// arrive.
		BackendServer.setSubscribed("demo@example.com", true);
		list.getChildAt(0).findViewById(R.id.playIv).performClick();
		GLESMyCamView view = (GLESMyCamView) Host.follow(CamLiveActivity.class, 5000).findViewById(R.id.liveImgView);
		assertTrue("it plays", Host.waitFor(() -> frame(view) != null, 12000));
	}

	static int blue(GLESMyCamView v, int x) throws Exception {
		// The low byte of the ARGB pixel in row 2 is its blue channel.
		return frame(v).getPixel(x, 2) & 0xff;
	}

	/** Drags a seek bar of the live view to its start or end, as a finger does. */
	static void drag(CamLiveActivity live, int button, int bar, boolean toEnd) {
		live.findViewById(button).performClick();
		// The button shows the seek bar, and 200 ms of idle passes before the bar's width is read.
		Host.idle(200);
		SeekBar sb = (SeekBar) live.findViewById(bar);
		// Touching at x = width - 1 or at x = 0 moves the bar to its end or its start.
		int x = toEnd ? sb.getWidth() - 1 : 0;
		touch(sb, MotionEvent.ACTION_DOWN, x, 5);
		touch(sb, MotionEvent.ACTION_UP, x, 5);
	}

	@Test
	public void liveControlsChangeThePicture() throws Exception {
		mainWith("EVB0001DEMO", "admin");
		P2PCam cam = P2PCamMng.GetInstance().GetP2PCamByCamUID("EVB0001DEMO");
		CamLiveActivity live = Host.launch(CamLiveActivity.class,
				new Intent(Host.app(), CamLiveActivity.class).putExtra("cam", cam.getCamInfor()));
		GLESMyCamView view = (GLESMyCamView) live.findViewById(R.id.liveImgView);
		// the top row: colour bars 80 px wide, white first; the bottom quarter is a grey ramp
		assertTrue(Host.waitFor(() -> frame(view) != null && frame(view).getPixel(70, 2) == 0xffc0c0c0, 12000));

		touch(view, MotionEvent.ACTION_DOWN, 100, 100);
		// A 200-pixel swipe to the right, from x 100 to x 300, is the pan gesture.
		touch(view, MotionEvent.ACTION_UP, 300, 100);
		assertTrue("PTZ: a swipe pans, the yellow bar comes", Host.waitFor(() -> blue(view, 70) < 0x40, 3000));

		live.findViewById(R.id.imgLiveFlipV).performClick();
		// Flipping vertically brings the grey ramp's dark end to row 2, so every channel falls
		// below 0x40.
		assertTrue("flipped: the dark end of the ramp on top", Host.waitFor(() -> (frame(view).getPixel(70, 2) & 0xffffff) < 0x404040, 3000));

		drag(live, R.id.imgLiveBrt, R.id.sekLiveBrt, true);
		assertTrue("brighter", Host.waitFor(() -> blue(view, 70) > 0x80, 3000));

		drag(live, R.id.imgLiveCst, R.id.sekLiveCst, false);
		// Contrast at its minimum turns x = 70 and x = 600 into nearly the same light grey, with
		// blue within 8.
		assertTrue("no contrast: one grey", Host.waitFor(() -> blue(view, 70) > 0xd0 && Math.abs(blue(view, 70) - blue(view, 600)) < 8, 3000));

		live.findViewById(R.id.imgLiveReslu).performClick();
		// Item 3 of the resolution dialog is the smallest size, 320 pixels wide.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		assertTrue("the smallest size", Host.waitFor(() -> frame(view).getWidth() == 320, 3000));
	}

	@Test
	public void buttonsAfterTheLoadingIsCancelledDoNothing() {
		mainWith("EVB0001DEMO", "admin");
		P2PCam cam = P2PCamMng.GetInstance().GetP2PCamByCamUID("EVB0001DEMO");
		CamLiveActivity live = Host.launch(CamLiveActivity.class,
				new Intent(Host.app(), CamLiveActivity.class).putExtra("cam", cam.getCamInfor()));
		// Right after launch the latest dialog is the loading dialog; once it is cancelled the
		// controls must do nothing.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		loading.cancel();
		Host.idle(100);
		// Speaker, resolution, brightness and PTZ-up are all pressed, but only the speaker state
		// is checked afterwards.
		for (int id : new int[] { R.id.imgLiveSpk, R.id.imgLiveReslu, R.id.imgLiveBrt, R.id.btnPTZUp })
			live.findViewById(id).performClick();
		Host.idle(100);
		assertFalse("the speaker stays off", cam.ISSpeakerOpened());
	}

	/** Opens the split view from the main screen's grid button. */
	static LayCamShow[] splitView(MainActivity main) {
		// The grid button brings in the split view; the wait ends once the first tile exists.
		main.findViewById(R.id.image_view_split_screen).performClick();
		assertTrue(Host.waitFor(() -> main.findViewById(R.id.camShow_Win1) != null, 3000));
		Host.idle(300);	// the fragment loads the tiles' saved cameras after 200 ms
		return new LayCamShow[] { (LayCamShow) main.findViewById(R.id.camShow_Win1), (LayCamShow) main.findViewById(R.id.camShow_Win2),
				(LayCamShow) main.findViewById(R.id.camShow_Win3), (LayCamShow) main.findViewById(R.id.camShow_Win4) };
	}

	/** Puts a camera (its row in the camera picker) into an empty tile, then presses its play button. */
	static void play(LayCamShow tile, int row) {
		// The first press on an empty tile opens the camera picker and choosing a row fills the
		// tile; the second press plays it.
		tile.m_btnAdd.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
		Host.idle(100);
		tile.m_btnAdd.performClick();
		Host.idle(100);
	}

	@Test
	public void splitViewPlaysLanAndAsksForASubscriptionOverWan() throws Exception {
		MainActivity main = mainWith("EVB0001DEMO", "admin", "EVB0002DEMO", "garden12");
		LayCamShow[] tiles = splitView(main);
		for (LayCamShow t : tiles)
			assertEquals(View.VISIBLE, t.m_btnAdd.getVisibility());
		play(tiles[0], 0);
		// Picker row 0 is the first camera added and row 1 the second.
		assertEquals("EVB0001DEMO", tiles[0].m_Cam.GetUID());
		assertTrue("LAN frames reach the tile", Host.waitFor(() -> frame(tiles[0].m_surfaceLive) != null, 5000));
		play(tiles[1], 1);
		assertEquals("EVB0002DEMO", tiles[1].m_Cam.GetUID());
		assertTrue("the back end's upsell", Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "A subscription is needed to watch cameras over the internet".equals(
						shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()), 5000));
		// A further second passes after the message; the WAN tile must still not run or draw.
		Host.idle(1000);
		assertFalse(tiles[1].m_bLiveRun);
		assertNull(frame(tiles[1].m_surfaceLive));
	}

	@Test
	public void tapOnAnotherTileSelectsItAndATapOnTheSelectedOneStopsIt() throws Exception {
		LayCamShow[] tiles = splitView(mainWith("EVB0001DEMO", "admin"));
		play(tiles[0], 0);
		assertTrue(Host.waitFor(() -> frame(tiles[0].m_surfaceLive) != null, 5000));
		tiles[1].m_btnAdd.performClick();	// selects the empty tile and offers the cameras
		// Cancelling the picker leaves tile 1 selected and empty.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A tap on the playing tile, while another tile is selected, selects it and keeps it
		// playing.
		tiles[0].m_surfaceLive.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));	// a lone tap, not half of a double tap
		assertTrue("still playing", tiles[0].m_bLiveRun);
		assertEquals(View.GONE, tiles[0].m_btnAdd.getVisibility());
		// A second lone tap, now on the selected tile, stops it and shows its add button again.
		tiles[0].m_surfaceLive.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse("stopped", tiles[0].m_bLiveRun);
		assertEquals(View.VISIBLE, tiles[0].m_btnAdd.getVisibility());
	}

	@Test
	public void aQuickDoubleTapOnThePlayingTileIsNoStopTap() throws Exception {
		LayCamShow[] tiles = splitView(mainWith("EVB0001DEMO", "admin"));
		play(tiles[0], 0);
		assertTrue(Host.waitFor(() -> frame(tiles[0].m_surfaceLive) != null, 5000));
		// Two taps with no time between them form a double tap, which must not count as a stop
		// tap.
		tiles[0].m_surfaceLive.performClick();
		tiles[0].m_surfaceLive.performClick();
		Host.idle(300);
		assertTrue("still playing", tiles[0].m_bLiveRun);
	}

	@Test
	public void subscribedAccountPlaysAWanCameraWhosePasswordHasUrlCharacters() throws Exception {
		BackendServer.setSubscribed("demo@example.com", true);
		// Adds a WAN camera whose password holds # and &, characters with a special meaning in
		// URLs; the subscribed account must still get frames.
		ShadowNvcP2PComm.addCamera("EVB0005DEMO", "admin", "gar#den&12", "SD", "wan");
		LayCamShow[] tiles = splitView(mainWith("EVB0005DEMO", "gar#den&12"));
		play(tiles[0], 0);
		assertTrue("frames reach the tile", Host.waitFor(() -> frame(tiles[0].m_surfaceLive) != null, 5000));
	}
}
