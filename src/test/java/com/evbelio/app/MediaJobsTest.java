/*
 * Exercises the five rows of the main screen's Multimedia list against one camera, "Porch": alarm
 * images, snapshots, recordings, the camera's SD-card files and downloads. online() starts the
 * main screen with the camera and fills the shared fields. media() taps a Multimedia row and
 * returns the activity it starts. menu, pick and tap drive list rows and the dialogs they open.
 * saveMedia writes real files and database records through the same calls the live view uses.
 * ShadowNvcP2PComm lets tests fire alarms and switch the camera's network, and shared files are
 * checked through the content resolver rather than by path.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cc.common.DateUtil;
import com.cc.view.fragment.CamFilesFragment;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataRecFileItem;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import standin.Host;
import standin.ShadowNvcP2PComm;

/** The Multimedia page's screens over alarm images, snapshots, recordings, SD-card files and downloads. */
public class MediaJobsTest extends AppTestBase {

	static final String UID = "EVB0001DEMO";
	/**
	 * m_main, m_cam and m_db are set only by online(). Every test calls it first, and media,
	 * saveMedia and alarms depend on them.
	 */
	MainActivity m_main;
	P2PCam m_cam;
	DBCamStore m_db;

	/** The main screen starts the P2P service; the camera is added as the camera editor adds it and comes online. */
	void online(boolean push) {
		BeanCam bc = camera("Porch", UID, "admin");
		// The push flag decides whether an alarm also posts a status-bar notification; the
		// doorbell test turns it off.
		bc.SetDevicePushEnabled(push);
		m_main = mainWithCameras(bc);
		// Looked up by UID after the main screen has loaded, so this is the same P2PCam object the
		// screens read.
		m_cam = P2PCamMng.GetInstance().GetP2PCamByCamUID(UID);
		m_db = DBCamStore.getInstance(Host.app());
	}

	/** Taps a row of the main screen's Multimedia page and follows the screen it opens. */
	<T extends Activity> T media(Class<T> cls, int row) {
		m_main.findViewById(R.id.tabmedia).performClick();
		// Page 1 of the pager is the Multimedia fragment. Its rows, as the tests use them, are 0
		// alarms, 1 snapshots, 2 recordings, 3 SD-card files and 4 downloads.
		CamFilesFragment files = (CamFilesFragment) m_main.mPagerAdapter.getItem(1);
		((ListView) files.getView().findViewById(R.id.lstFun)).performItemClick(null, row, row);
		// Host.follow waits up to 3 s for an activity of that class to be started. A null result
		// means the tap opened nothing, hence the class name in the message.
		T act = Host.follow(cls, 3000);
		assertNotNull(cls.getSimpleName() + " not started", act);
		Host.idle(300);
		return act;
	}

	/** Long-presses a row and picks an entry of the menu that it opens. */
	static void menu(AbsListView lst, int pos, int item) {
		// getChildAt counts only visible children, so the adapter position is shifted by the first
		// visible one. For example, position 5 with position 3 first on screen is child 2.
		View row = lst.getChildAt(pos - lst.getFirstVisiblePosition());
		// Calls the listener directly. It must return true, meaning the long press was consumed
		// and its menu dialog is now the latest one.
		assertTrue(lst.getOnItemLongClickListener().onItemLongClick(lst, row, pos, pos));
		pick(item);
	}

	static void pick(int item) {
		// Clicks the entry by index in the latest AlertDialog. The idle lets any work the choice
		// posts run before the caller asserts.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.idle(100);
	}

	static void tap(AbsListView lst, int pos) {
		lst.performItemClick(lst.getChildAt(pos - lst.getFirstVisiblePosition()), pos, pos);
	}

	/**
	 * Reads the count and always closes the cursor, even if getCount throws, so callers can pass a
	 * fresh query inline.
	 */
	static int count(Cursor c) {
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/** The file that a share chooser sends. */
	static Uri shared() {
		// Consumes the next started intent. It must be a chooser wrapping an ACTION_SEND whose
		// stream extra is the file.
		Intent chooser = Host.nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	/** The share chooser sends the file as a receiving app reads it: through the app's content Uri. */
	static void assertShared(String path) {
		Uri u = shared();
		assertEquals("content", u.getScheme());
		File f = new File(path);
		// Querying the content Uri through the app's own resolver must report the file's name and
		// byte length. This ties the Uri to exactly that file.
		try (Cursor c = Host.app().getContentResolver().query(u, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(f.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertEquals(f.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		}
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** What a screen shows for a time written with the pattern. */
	static String shown(String tm, String pattern) throws Exception {
		// Parses tm with the given pattern in the US locale, then formats it with the app's
		// display pattern in the default locale. The result is the text a row is expected to show.
		return new SimpleDateFormat(DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A)
				.format(new SimpleDateFormat(pattern, Locale.US).parse(tm));
	}

	/** Whether the status bar shows the camera's alarm. */
	static boolean alarmNotified() {
		NotificationManager nm = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			if ("Porch".equals(n.extras.getString(Notification.EXTRA_TITLE)))
				return true;
		return false;
	}

	int alarms() {
		// Counts the rows that SehAlarmRecord(-1, 0) returns, which the alarm tests compare with
		// the number of alarms they fired.
		return count(m_db.SehAlarmRecord(-1, 0));
	}

	/** A media file made as the live view makes it, with its record. */
	String saveMedia(boolean record) {
		SDCardTool sd = new SDCardTool(Host.app());
		BeanMediaRec rc = new BeanMediaRec();
		String fl;
		if (record) {
			// A recording needs its file path before StartRecord. The 1.5 s idle lets data be
			// written, and StopRecord completes asynchronously, so the library is polled until it
			// reports stopped.
			fl = sd.MakeCameraRecordTmvFile(UID);
			assertTrue(m_cam.StartRecord(fl));
			rc.SetupNewRecordAsf(fl, m_cam.getCamInfor());
			Host.idle(1500);
			m_cam.StopRecord();
			assertTrue(Host.waitFor(() -> !m_cam.isRecordRunP2PLib(), 2000));
		} else {
			fl = sd.MakeCameraSnapshotTmvFile(UID);
			// Saves the current live frame to the new path. This fails if the camera has no live
			// data yet.
			assertTrue(m_cam.SaveCurrentP2PLibLiveSnapshot(fl));
			rc.SetupNewImageSnapshotJPG(fl, m_cam.getCamInfor());
			Host.idle(20);
		}
		// The record is stored only after the file exists, so the list screens find both.
		m_db.NewCamMediaRecord(rc);
		return fl;
	}

	@Test
	public void alarmImagesAreStoredNotifiedListedOpenedSharedDeleted() throws Exception {
		online(true);
		CamAlarmView vw = media(CamAlarmView.class, 0);
		AbsListView grid = (AbsListView) vw.findViewById(R.id.lstFun);
		assertEquals(0, grid.getAdapter().getCount());

		// Alarm type 1 is stored with the message "Alarm". Each trigger adds its own row, and the
		// second wait shows the two are not merged.
		ShadowNvcP2PComm.triggerAlarm(UID, 1);
		assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 1, 5000));
		ShadowNvcP2PComm.triggerAlarm(UID, 1);
		assertTrue(Host.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
		assertTrue(alarmNotified());
		Host.idle(300);
		// Rows are newest first, so position 1 holds the older alarm.
		BeanAlamRec older = (BeanAlamRec) grid.getAdapter().getItem(1);
		View row = grid.getChildAt(1);
		assertEquals("Porch, Alarm", text(row, R.id.lbAlmMsg));
		assertEquals(shown(older.getAlmTime(), "yyyy-MM-dd HH-mm-ss"), text(row, R.id.lbAlmTime));

		// the older alarm opens its first image, the one its row shows
		tap(grid, 1);
		ImageDetailsActivity img = Host.follow(ImageDetailsActivity.class, 3000);
		Uri uri = img.getIntent().getParcelableExtra("uri");
		// The row's first image view carries its file path as the tag. The detail screen must
		// receive that same path in its Uri.
		assertEquals(row.findViewById(R.id.imgAlmRec1).getTag(), uri.getPath());
		assertNotNull(((BitmapDrawable) ((ImageView) img.findViewById(R.id.image)).getDrawable()).getBitmap());

		// Long-press entry 1 shares the image. Entry 2 deletes the record, the image file and the
		// grid row together.
		menu(grid, 1, 1);
		assertShared(uri.getPath());
		menu(grid, 1, 2);
		assertEquals(1, alarms());
		assertFalse(new File(uri.getPath()).exists());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void doorbellWithPushOffIsStoredWithoutNotification() {
		online(false);
		// Alarm type 4 is stored with the message "Doorbell" even with push off.
		ShadowNvcP2PComm.triggerAlarm(UID, 4);
		assertTrue(Host.waitFor(() -> alarms() == 1, 5000));
		Cursor c = m_db.SehAlarmRecord(-1, 0);
		c.moveToFirst();
		BeanAlamRec rc = BeanAlamRec.ReadAlarmRecFromDB(c);
		c.close();
		assertEquals("Doorbell", rc.getAlmMsg());
		SDCardTool sd = new SDCardTool(Host.app());
		// The alarm image file is written after the record, so its path, built from the alarm's ID
		// and time, is polled for.
		assertTrue(Host.waitFor(() -> sd.FileExists(sd.MakeCameraAlarmImgFile(UID, rc.getAlmID(), rc.getAlmTime(), 2)), 3000));
		assertFalse(alarmNotified());
	}

	@Test
	public void snapshotsAreListedOpenedSharedDeleted() {
		online(true);
		// Both snapshots are saved before the screen opens; the first one saved is the older.
		String older = saveMedia(false), newer = saveMedia(false);
		CamSnapshotView vw = media(CamSnapshotView.class, 1);
		AbsListView grid = (AbsListView) vw.findViewById(R.id.snapshotgrid);
		assertEquals(2, grid.getAdapter().getCount());
		// The grid shows the newest first, so position 1 is the older snapshot.
		assertEquals("Porch", text(grid.getChildAt(1), R.id.camera_name));

		tap(grid, 1);
		ImageDetailsActivity img = Host.follow(ImageDetailsActivity.class, 3000);
		assertEquals(older, ((Uri) img.getIntent().getParcelableExtra("uri")).getPath());
		assertNotNull(((BitmapDrawable) ((ImageView) img.findViewById(R.id.image)).getDrawable()).getBitmap());
		// The detail screen's share button sends the same file that the detail screen opened.
		img.findViewById(R.id.btnnotificationshare).performClick();
		assertShared(older);

		// Position 0 is the newer snapshot. Menu entry 1 shares it and entry 2 deletes its file
		// and record.
		menu(grid, 0, 1);
		assertShared(newer);
		menu(grid, 0, 2);
		assertFalse(new File(newer).exists());
		assertEquals(1, count(m_db.SehCameraMediaRecord(BeanMediaRec.REC_TYPE_SNAPSHOT, 0)));
		assertEquals(1, grid.getAdapter().getCount());
		menu(grid, 0, 3);	// delete all
		assertFalse(new File(older).exists());
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** A record whose image is gone is dropped when the screen shows it, and the screen still opens. */
	@Test
	public void snapshotWhoseFileIsGoneIsDropped() {
		online(true);
		// Only the file is removed; its database record stays until the snapshot screen loads it.
		new File(saveMedia(false)).delete();
		media(CamSnapshotView.class, 1);
		assertEquals(0, count(m_db.SehCameraMediaRecord(BeanMediaRec.REC_TYPE_SNAPSHOT, 0)));
	}

	@Test
	public void recordingIsListedPlayedSharedDeleted() throws Exception {
		online(true);
		String fl = saveMedia(true);
		CamRecordView vw = media(CamRecordView.class, 2);
		RecyclerView lst = (RecyclerView) vw.findViewById(R.id.lstRecordRecList);
		assertEquals(1, lst.getAdapter().getItemCount());
		// findViewHolderForAdapterPosition only finds rows that are laid out, which holds for the
		// single row here.
		View row = lst.findViewHolderForAdapterPosition(0).itemView;
		assertEquals("Porch", text(row, R.id.camera_name));

		row.performClick();
		AsfPlayerActivity ply = Host.follow(AsfPlayerActivity.class, 3000);
		SeekBar pos = (SeekBar) ply.findViewById(R.id.sekPlayerPos);
		// Progress rising above 0 shows playback is advancing.
		assertTrue(Host.waitFor(() -> pos.getProgress() > 0, 5000));
		ply.findViewById(R.id.btnnotificationshare).performClick();
		assertShared(fl);
		// The player finishes on its own within 8 s.
		assertTrue(Host.waitFor(ply::isFinishing, 8000));

		// The row's long-press menu offers 0 open, 1 share and 2 delete, each checked in turn
		// below.
		row.performLongClick();
		pick(0);	// open: the viewing app reads it through the app's content Uri
		assertEquals("content", Host.nextStarted().getData().getScheme());
		row.performLongClick();
		pick(1);
		assertShared(fl);
		row.performLongClick();
		pick(2);
		assertFalse(new File(fl).exists());
		assertEquals(0, lst.getAdapter().getItemCount());
	}

	/** Scrolled rows of recordings that have no thumbnail show none, not another recording's. */
	@Test
	public void recordingRowsWithoutThumbnailShowNoneWhenScrolled() {
		online(true);
		SDCardTool sd = new SDCardTool(Host.app());
		// Sixteen records are stored, but no recording files are written, and only the last one
		// gets a thumbnail file. Newest first, that last record is row 0.
		for (int i = 0; i < 16; i++) {
			BeanMediaRec rc = new BeanMediaRec();
			String fl = sd.MakeCameraRecordTmvFile(UID);
			rc.SetupNewRecordAsf(fl, m_cam.getCamInfor());
			m_db.NewCamMediaRecord(rc);
			if (i == 15)
				assertTrue(m_cam.SaveCurrentP2PLibLiveSnapshot(fl + ".jpg"));	// only the newest has one
			Host.idle(5);
		}
		CamRecordView vw = media(CamRecordView.class, 2);
		RecyclerView lst = (RecyclerView) vw.findViewById(R.id.lstRecordRecList);
		ImageView first = (ImageView) lst.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iconsnapshot);
		// Row 0 must show its real thumbnail, not the placeholder.
		assertNotEquals(R.drawable.camera_placeholder_2, shadowOf(first.getDrawable()).getCreatedFromResId());
		// Scrolling one screen height binds recycled row views to records without thumbnails.
		// Every visible row must show the placeholder, even a view that held row 0's image.
		lst.scrollBy(0, lst.getHeight());
		Host.idle(50);
		for (int i = 0; i < lst.getChildCount(); i++)
			assertEquals(R.drawable.camera_placeholder_2,
					shadowOf(((ImageView) lst.getChildAt(i).findViewById(R.id.iconsnapshot)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sdCardFilesAreListedDeletedDownloadedPlayed() throws Exception {
		online(true);
		CamRecSDCardFilesView vw = media(CamRecSDCardFilesView.class, 3);
		pick(0);	// the camera picker opens at once
		ListView lst = (ListView) vw.findViewById(R.id.lstAlarmRecList);
		// The camera reports three files on its card.
		assertTrue(Host.waitFor(() -> lst.getAdapter().getCount() == 3, 5000));
		Host.idle(200);
		String nm = ((P2PDataRecFileItem) lst.getAdapter().getItem(0)).NamePath;
		assertEquals(nm, text(lst.getChildAt(0), R.id.lbRecFile));
		// The file name up to its last '-' is a time written as "a hh mm ss MM-dd-yyyy". The row
		// shows that time in the display format.
		assertEquals(shown(nm.substring(0, nm.lastIndexOf('-')), "a hh mm ss MM-dd-yyyy"), text(lst.getChildAt(0), R.id.lbMoveDetLevel));

		// Entry 0 deletes the file on the camera, so three rows become two.
		menu(lst, 0, 0);
		assertEquals(2, lst.getAdapter().getCount());
		vw.findViewById(R.id.btnReSeh).performClick();
		pick(0);
		Host.idle(500);
		assertEquals(2, lst.getAdapter().getCount());
		// Searching again after choosing the camera still finds two files, and the deleted one is
		// gone.
		assertFalse(nm.equals(((P2PDataRecFileItem) lst.getAdapter().getItem(0)).NamePath));

		String second = ((P2PDataRecFileItem) lst.getAdapter().getItem(1)).NamePath;
		// Entry 1 queues a download, shows a toast naming the file and adds one SD-download
		// record.
		menu(lst, 1, 1);
		assertEquals(second + " " + vw.getString(R.string.str_Downloading), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(m_db.SehCameraMediaRecord(BeanMediaRec.REC_TYPE_SDDOWNLOAD, 0)));

		tap(lst, 0);
		AsfPlayerActivity ply = Host.follow(AsfPlayerActivity.class, 3000);
		SeekBar pos = (SeekBar) ply.findViewById(R.id.sekPlayerPos);
		assertTrue(Host.waitFor(() -> pos.getProgress() >= 1000, 5000));
		View scr = ply.getWindow().getDecorView();
		// The time label must read 1 or 2 s played of a 3 s file, because the poll can land on
		// either second.
		assertTrue(text(scr, R.id.lbPlayTime), text(scr, R.id.lbPlayTime).matches("00:00:0[12]/00:00:03"));
		String sd = ((P2PDataRecFileItem) lst.getAdapter().getItem(0)).NamePath;
		assertEquals(shown(sd.substring(0, sd.lastIndexOf('-')), "a hh mm ss MM-dd-yyyy"), text(scr, R.id.lbPlayFile));
		ply.findViewById(R.id.btnnotificationshare).performClick();
		assertNull("the camera's file is not on the phone: nothing to share", Host.nextStarted());
		assertTrue(Host.waitFor(ply::isFinishing, 8000));
	}

	@Test
	public void downloadsShowProgressCancelAndFinish() {
		online(true);
		// The file list is requested, then polled until the camera has answered with all three
		// entries.
		m_cam.reqSDCardFiles();
		assertTrue(Host.waitFor(() -> m_cam.readDevSDCardFiles() && m_cam.m_sdrecFileList.size() == 3, 5000));
		P2PDataRecFileItem a = m_cam.m_sdrecFileList.get(0), b = m_cam.m_sdrecFileList.get(1);
		// the camera goes away, so the downloads wait
		ShadowNvcP2PComm.setNetwork(UID, "off");
		// Waiting until the camera is offline keeps both queued downloads pending while the screen
		// is inspected.
		assertTrue(Host.waitFor(() -> !m_cam.ISDeviceOnline(), 5000));
		m_cam.AddNewDownloadItem(a);
		m_cam.AddNewDownloadItem(b);

		CamDownloadRecActivity vw = media(CamDownloadRecActivity.class, 4);
		ListView lst = (ListView) vw.findViewById(R.id.lstRecordRecList);
		// The downloads screen opens on its Downloaded tab, which is still empty.
		assertEquals(0, lst.getAdapter().getCount());
		vw.tabDownloading.performClick();
		Host.idle(200);
		assertEquals(2, lst.getAdapter().getCount());
		// The last item added, b, is the first row of the Downloading tab.
		assertEquals(b.NamePath, text(lst.getChildAt(0), R.id.lbMoveDetLevel));
		// Progress reads bytes done over the file size in KB with two decimals. For example, a
		// Size of 12 shows "0.00KB / 12.00KB".
		assertEquals(String.format("0.00KB / %d.00KB", b.Size), text(lst.getChildAt(0), R.id.lbRecFile));

		menu(lst, 0, 0);	// cancel
		assertEquals(1, lst.getAdapter().getCount());
		assertEquals(a.NamePath, text(lst.getChildAt(0), R.id.lbMoveDetLevel));

		// Back on the LAN, the remaining download a runs; the Downloading list empties once it
		// completes.
		ShadowNvcP2PComm.setNetwork(UID, "lan");
		assertTrue(Host.waitFor(() -> lst.getAdapter().getCount() == 0, 15000));
		vw.tabDownloaded.performClick();
		Host.idle(200);
		assertEquals(1, lst.getAdapter().getCount());
		BeanMediaRec done = (BeanMediaRec) lst.getAdapter().getItem(0);
		assertEquals("Porch", text(lst.getChildAt(0), R.id.lbMoveDetLevel));
		// Size is in KB rounded up. For example, a 12289-byte file gives (12289 + 1023) / 1024 =
		// 13.
		assertEquals(a.Size, (new File(done.getMediaPath()).length() + 1023) / 1024);
		// The cancelled download b leaves no local file.
		assertFalse(new File(new SDCardTool(Host.app()).MakeDownloadLocalFileName(UID, b.NamePath)).exists());
		menu(lst, 0, 1);	// share
		assertShared(done.getMediaPath());

		tap(lst, 0);
		// Tapping a finished download starts a screen with its path in the "file" extra.
		assertEquals(done.getMediaPath(), Host.nextStarted().getStringExtra("file"));
	}
}
