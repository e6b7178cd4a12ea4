/*
 * Keeps cameras, alarms, media records and settings in one SQLite file, reached through one helper
 * per application context. Searches build their WHERE clause with MakeWhere, where a negative
 * value, or camid 0, drops that column from the filter. Pruning alarms also deletes each removed
 * alarm's image files, whose names SDCardTool rebuilds from the record's UID, ID and time, so the
 * records are read before they are deleted. Settings are a key/value table written by
 * update-then-insert.
 */
package com.zenvonia.p2pComm.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cc.view.actiivity.CamApp;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.bean.BeanSysCfg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of cameras, alarm records, media records (snapshots, recordings, SD downloads) and
 * system settings. Column names are the ones the beans read. Searches return open cursors that the
 * caller closes.
 */
public class DBCamStore extends SQLiteOpenHelper
{
	private static final String DB_NAME = "camstore.db";
	private static final int DB_VERSION = 1;
	static final String TB_CAM = "cam_info";
	static final String TB_ALM = "alarm_rec";
	static final String TB_MEDIA = "media_rec";
	static final String TB_CFG = "sys_config";
	/**
	 * ClearDBRecordMaxRec keeps at most this many alarm records, the newest.
	 */
	public static final int MAX_ALARM_REC = 500;

	/**
	 * Shared instance, replaced when getInstance sees a different application context.
	 */
	private static DBCamStore m_inst = null;
	private Context m_Context;

	private DBCamStore(Context ctx)
	{
		super(ctx, DB_NAME, null, DB_VERSION);
		m_Context = ctx;
	}

	/**
	 * One store per application context; a new application gets a new store.
	 */
	public static synchronized DBCamStore getInstance(Context ctx)
	{
		// The application context outlives activities, so the helper holds no activity; a context
		// that gives no application context is used as it is.
		Context app = ctx.getApplicationContext();
		if( app == null ) app = ctx;
		if( m_inst == null || m_inst.m_Context != app )
			m_inst = new DBCamStore(app);
		return m_inst;
	}

	public static DBCamStore getInstance()
	{
		// Without a CamApp, returns the instance made last, which is null if none was made.
		if( CamApp.get() != null ) return getInstance(CamApp.get());
		return m_inst;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the database file does not exist yet; these column names must match the
		// keys the ContentValues below put.
		db.execSQL("CREATE TABLE " + TB_CAM + " (camid INTEGER PRIMARY KEY AUTOINCREMENT, cam_name TEXT, cam_uid TEXT, "
				+ "cam_user TEXT, cam_pwd TEXT, cam_type INTEGER, cam_imgpath TEXT, cam_param TEXT, cam_status INTEGER, is_share INTEGER)");
		db.execSQL("CREATE TABLE " + TB_ALM + " (almid INTEGER PRIMARY KEY AUTOINCREMENT, camid INTEGER, cam_name TEXT, alm_msg TEXT, "
				+ "alm_time TEXT, alm_type INTEGER, alm_status INTEGER, cam_uid TEXT, alm_recid INTEGER, alm_sevid INTEGER)");
		db.execSQL("CREATE TABLE " + TB_MEDIA + " (mdid INTEGER PRIMARY KEY AUTOINCREMENT, camid INTEGER, cam_name TEXT, rec_path TEXT, "
				+ "rec_time TEXT, rec_type INTEGER, format_type INTEGER, rec_status INTEGER, rec_phid INTEGER, rec_sevid INTEGER)");
		db.execSQL("CREATE TABLE " + TB_CFG + " (cfgid INTEGER PRIMARY KEY AUTOINCREMENT, cfg_key TEXT UNIQUE, cfg_value TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	/**
	 * Builds "a=? AND b=?" from the pairs whose value is not skipped (a negative value, or 0 for
	 * camid, means any).
	 */
	private static String[] MakeWhere(String[] cols, int[] vals, StringBuilder sel)
	{
		List<String> args = new ArrayList<String>();
		for( int i = 0; i < cols.length; i++ )
		{
			// Example: cols {alm_type, camid} with {-1, 7} gives "camid=?" and {"7"}, while {2, 0}
			// gives "alm_type=?". For every other column 0 is a real value, e.g. status 0.
			if( vals[i] < 0 || (vals[i] == 0 && cols[i].equals("camid")) ) continue;
			if( sel.length() > 0 ) sel.append(" AND ");
			sel.append(cols[i]).append("=?");
			args.add(String.valueOf(vals[i]));
		}
		return args.toArray(new String[args.size()]);
	}

	private Cursor Seh(String tb, String[] cols, int[] vals, String order)
	{
		StringBuilder sel = new StringBuilder();
		String[] args = MakeWhere(cols, vals, sel);
		// When no pair is active the selection is null, so all rows come back.
		return getReadableDatabase().query(tb, null, sel.length() > 0 ? sel.toString() : null, args, null, null, order);
	}

	private int Delete(String tb, String col, int id)
	{
		return getWritableDatabase().delete(tb, col + "=?", new String[]{String.valueOf(id)});
	}

	// ---- cameras

	public Cursor SehAllCamera()
	{
		return getReadableDatabase().query(TB_CAM, null, null, null, null, null, "camid");
	}

	/**
	 * ID 0 inserts the camera and returns the new ID; any other ID updates that row and returns
	 * the ID. -1 on failure.
	 */
	public long UpdateCamInfor(BeanCam cm)
	{
		ContentValues cv = new ContentValues();
		cv.put("cam_name", cm.getName());
		cv.put("cam_uid", cm.getUID());
		cv.put("cam_user", cm.getUser());
		cv.put("cam_pwd", cm.getPwd());
		cv.put("cam_type", cm.getCamType());
		cv.put("cam_imgpath", cm.getImagePath());
		cv.put("cam_param", cm.getParams());
		cv.put("cam_status", cm.getStatus());
		cv.put("is_share", cm.getIs_share());
		SQLiteDatabase db = getWritableDatabase();
		// ID 0 means not yet stored; insert returns the new row ID or -1.
		if( cm.getID() == 0 )
			return db.insert(TB_CAM, null, cv);
		int n = db.update(TB_CAM, cv, "camid=?", new String[]{String.valueOf(cm.getID())});
		// When no row was updated (the ID no longer exists) the result is -1; no row is inserted.
		return n > 0 ? cm.getID() : -1;
	}

	public int DeleteCamera(int camid)
	{
		return Delete(TB_CAM, "camid", camid);
	}

	// ---- alarm records

	public long NewAlarmRecord(BeanAlamRec rc)
	{
		ContentValues cv = new ContentValues();
		cv.put("camid", rc.getCamID());
		cv.put("cam_name", rc.getCamName());
		cv.put("alm_msg", rc.getAlmMsg());
		cv.put("alm_time", rc.getAlmTime());
		cv.put("alm_type", rc.getAlmType());
		cv.put("alm_status", rc.getAlmStatus());
		cv.put("cam_uid", rc.getUID());
		cv.put("alm_recid", rc.getRECID());
		cv.put("alm_sevid", rc.getSevID());
		return getWritableDatabase().insert(TB_ALM, null, cv);
	}

	/**
	 * Newest first. almType -1 and camid 0 match any.
	 */
	public Cursor SehAlarmRecord(int almType, int camid)
	{
		return Seh(TB_ALM, new String[]{"alm_type", "camid"}, new int[]{almType, camid}, "almid DESC");
	}

	/**
	 * The camera's record with the highest device message ID, or null when it has none.
	 */
	public BeanAlamRec GetAlarmRecCamLastRECID(int camid)
	{
		// Limit "1" returns only the top row; rows with equal alm_recid are ordered newest first.
		Cursor c = getReadableDatabase().query(TB_ALM, null, "camid=?", new String[]{String.valueOf(camid)},
				null, null, "alm_recid DESC, almid DESC", "1");
		try {
			// The bean is read before the finally closes the cursor.
			return c.moveToFirst() ? BeanAlamRec.ReadAlarmRecFromDB(c) : null;
		} finally {
			c.close();
		}
	}

	public int DeleteAlarmRec(int almid)
	{
		return Delete(TB_ALM, "almid", almid);
	}

	/**
	 * Drops the oldest alarm records beyond MAX_ALARM_REC, with their images.
	 */
	public void ClearDBRecordMaxRec()
	{
		List<BeanAlamRec> lst = new ArrayList<BeanAlamRec>();
		// Limit "500,MAX" skips the 500 newest rows by almid and returns the rest, so with 520
		// rows the 20 oldest are pruned.
		Cursor c = getReadableDatabase().query(TB_ALM, null, null, null, null, null, "almid DESC",
				MAX_ALARM_REC + "," + Integer.MAX_VALUE);
		try {
			// All rows are collected and the cursor closed before any delete, so no deletion runs
			// while the read is still open.
			while( c.moveToNext() )
				lst.add(BeanAlamRec.ReadAlarmRecFromDB(c));
		} finally {
			c.close();
		}
		SDCardTool sdc = new SDCardTool(m_Context);
		for( BeanAlamRec rc : lst )
		{
			// Up to three images per alarm, indices 0–2; File.delete only returns false for a
			// missing one, so absent images are harmless.
			for( int i = 0; i < 3; i++ )
				new File(sdc.MakeCameraAlarmImgFile(rc.getUID(), rc.getAlmID(), rc.getAlmTime(), i)).delete();
			DeleteAlarmRec(rc.getAlmID());
		}
	}

	// ---- media records

	private static ContentValues MediaValues(BeanMediaRec rc)
	{
		ContentValues cv = new ContentValues();
		cv.put("camid", rc.getCamID());
		cv.put("cam_name", rc.getCamName());
		cv.put("rec_path", rc.getMediaPath());
		cv.put("rec_time", rc.getMediaTime());
		cv.put("rec_type", rc.getMediaType());
		cv.put("format_type", rc.getMediaFormat());
		cv.put("rec_status", rc.getStatus());
		cv.put("rec_phid", rc.getPHID());
		cv.put("rec_sevid", rc.getSevID());
		return cv;
	}

	/**
	 * Returns the new record ID, -1 on failure.
	 */
	public long NewCamMediaRecord(BeanMediaRec rc)
	{
		return getWritableDatabase().insert(TB_MEDIA, null, MediaValues(rc));
	}

	public int UpdateCamMediaRecord(BeanMediaRec rc)
	{
		// Matches by mdid and returns the number of rows changed, 0 when the ID is gone.
		return getWritableDatabase().update(TB_MEDIA, MediaValues(rc), "mdid=?", new String[]{String.valueOf(rc.getMDID())});
	}

	public int DeleteMediaRec(int mdid)
	{
		return Delete(TB_MEDIA, "mdid", mdid);
	}

	/**
	 * Newest first. recType is BeanMediaRec.REC_TYPE_*; camid 0 matches any camera.
	 */
	public Cursor SehCameraMediaRecord(int recType, int camid)
	{
		return Seh(TB_MEDIA, new String[]{"rec_type", "camid"}, new int[]{recType, camid}, "mdid DESC");
	}

	/**
	 * Like SehCameraMediaRecord, also filtered by status (REC_DOWNLOAD_RUN / REC_DOWNLOAD_OK).
	 */
	public Cursor SehCameraDownloadRecord(int recType, int camid, int status)
	{
		return Seh(TB_MEDIA, new String[]{"rec_type", "camid", "rec_status"}, new int[]{recType, camid, status}, "mdid DESC");
	}

	// ---- system settings

	/**
	 * Never null: a missing key gives a bean with ID 0, that key and an empty value.
	 */
	public BeanSysCfg GetSysConfigByKey(String key)
	{
		// cfg_key is UNIQUE, so at most one row matches.
		Cursor c = getReadableDatabase().query(TB_CFG, null, "cfg_key=?", new String[]{key}, null, null, null);
		try {
			if( c.moveToFirst() ) return BeanSysCfg.ReadSysConfigFromDB(c);
		} finally {
			c.close();
		}
		BeanSysCfg cfg = new BeanSysCfg();
		cfg.m_strKey = key;
		return cfg;
	}

	public boolean GetSysConfigBooleanByKey(String key)
	{
		String v = GetSysConfigByKey(key).m_strValue;
		// "1", or "true" in any case, reads as true; anything else, including a missing key, is
		// false. Putting the constant first keeps a null value from throwing.
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	/**
	 * Inserts or replaces the row of the bean's key; returns its ID, or 0 on failure.
	 */
	public long updateSysConfigRec(BeanSysCfg cfg)
	{
		ContentValues cv = new ContentValues();
		cv.put("cfg_key", cfg.m_strKey);
		cv.put("cfg_value", cfg.m_strValue);
		SQLiteDatabase db = getWritableDatabase();
		// Update first, so a row with this key keeps its ID; update does not return that ID, so
		// the row is read again.
		if( db.update(TB_CFG, cv, "cfg_key=?", new String[]{cfg.m_strKey}) > 0 )
			return GetSysConfigByKey(cfg.m_strKey).m_nCfgID;
		long id = db.insert(TB_CFG, null, cv);
		// insert gives -1 on failure, which is mapped to 0.
		return id > 0 ? id : 0;
	}

	public long updateSysConfigBooleanCfg(String key, boolean vlu)
	{
		BeanSysCfg cfg = GetSysConfigByKey(key);
		// Stored as "1" or "0", which GetSysConfigBooleanByKey reads back.
		cfg.m_strValue = vlu ? "1" : "0";
		return updateSysConfigRec(cfg);
	}
}
