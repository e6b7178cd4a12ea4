/*
 * Holds one alarm record and turns stored times into text. ReadAlarmRecFromDB builds a record from
 * the current row of a database cursor and matches each field to a named column. The getters and
 * setters then carry the values. The two TransCTimeIntToTimeStr overloads take a count of seconds
 * since the Unix epoch and render it in the default time zone. They use the locale's own style,
 * the shared fixed pattern, or a pattern the caller passes in.
 */
package com.zenvonia.p2pComm.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class BeanAlamRec implements Serializable {
	private static final long serialVersionUID = 1L;
	private int m_nalmid;
	private int m_ncamid;
	private String m_strcam_name;
	private String m_stralm_msg;
	private String m_stralm_time;
	private int m_nalm_type;
	private int m_nalm_status;

	private String m_strcam_uid;
	private int m_nalm_recid;
	private int m_nalm_sevid;
	/**
	 * Shared by every caller of the boolean overload. The pattern puts dashes between hours,
	 * minutes and seconds too, so 60 seconds in UTC gives "1970-01-01 00-01-00".
	 */
	public static SimpleDateFormat m_dtfmt = new SimpleDateFormat(
			"yyyy-MM-dd HH-mm-ss");
	/**
	 * Set on the first call that does not use the locale style, so the default time zone is put on
	 * the shared formatter only once. A later change of the default zone does not reach that
	 * formatter.
	 */
	static boolean m_binitmtz = false;

	public BeanAlamRec() {
		m_nalmid = 0;
		m_ncamid = 0;
		m_strcam_name = "";
		m_stralm_msg = "";
		m_stralm_time = "";
		m_nalm_type = 0;
		m_nalm_status = 0;

		m_strcam_uid = "";
		m_nalm_recid = 0;
		m_nalm_sevid = 0;
	}

	public int getAlmID() {
		return m_nalmid;
	}

	public void setAlmID(int m_nalmid) {
		this.m_nalmid = m_nalmid;
	}

	public int getCamID() {
		return m_ncamid;
	}

	public void setCamID(int m_ncamid) {
		this.m_ncamid = m_ncamid;
	}

	public String getCamName() {
		return m_strcam_name;
	}

	public void setCamName(String m_strcam_name) {
		this.m_strcam_name = m_strcam_name;
	}

	public String getAlmMsg() {
		return m_stralm_msg;
	}

	public void setAlmMsg(String m_stralm_msg) {
		this.m_stralm_msg = m_stralm_msg;
	}

	public String getAlmTime() {
		return m_stralm_time;
	}

	public void setAlmtime(String m_stralm_time) {
		this.m_stralm_time = m_stralm_time;
	}

	public int getAlmType() {
		return m_nalm_type;
	}

	public void setAlmType(int m_nalm_type) {
		this.m_nalm_type = m_nalm_type;
	}

	public int getAlmStatus() {
		return m_nalm_status;
	}

	public void setAlmStatus(int m_nalm_status) {
		this.m_nalm_status = m_nalm_status;
	}

	public int getRECID() {
		return m_nalm_recid;
	}

	public void setRECID(int recid) {
		m_nalm_recid = recid;
	}

	public int getSevID() {
		return this.m_nalm_sevid;
	}

	public void setSevID(int sevid) {
		this.m_nalm_sevid = sevid;
	}

	/**
	 * The cursor must already sit on a row. Each value is found by column name, so the query must
	 * return all ten columns named below; a missing one makes getColumnIndex return -1.
	 */
	public static BeanAlamRec ReadAlarmRecFromDB(Cursor csr) {
		BeanAlamRec rc = new BeanAlamRec();
		rc.setAlmID(csr.getInt(csr.getColumnIndex("almid")));
		rc.setCamID(csr.getInt(csr.getColumnIndex("camid")));
		rc.setCamName(csr.getString(csr.getColumnIndex("cam_name")));
		rc.setAlmMsg(csr.getString(csr.getColumnIndex("alm_msg")));
		rc.setAlmtime(csr.getString(csr.getColumnIndex("alm_time")));
		rc.setAlmType(csr.getInt(csr.getColumnIndex("alm_type")));
		rc.setAlmStatus(csr.getInt(csr.getColumnIndex("alm_status")));
		rc.setUID(csr.getString(csr.getColumnIndex("cam_uid")));
		rc.setRECID(csr.getInt(csr.getColumnIndex("alm_recid")));
		rc.setSevID(csr.getInt(csr.getColumnIndex("alm_sevid")));
		return rc;
	}

	public static String TransCTimeIntToTimeStr(int tmv, boolean bUseLocalFmt) {
		String stm;
		Date vdt = new Date();
		// Widening to long before multiplying keeps a value such as 1,700,000,000 seconds from
		// overflowing int when it is turned into milliseconds.
		long x = (long) tmv * 1000;
		vdt.setTime(x);
		if (bUseLocalFmt)
			stm = vdt.toLocaleString();
		else {
			if (!m_binitmtz) {
				m_binitmtz = true;
				m_dtfmt.setTimeZone(TimeZone.getDefault());
			}
			stm = m_dtfmt.format(vdt);
		}

		return stm;
	}

	/**
	 * Builds a new formatter from the caller's pattern on each call, so the shared formatter and
	 * its flag are left untouched.
	 */
	public static String TransCTimeIntToTimeStr(int tmv, String formate) {
		SimpleDateFormat fmtOut = new SimpleDateFormat(formate);
		Date vdt = new Date();
		long x = (long) tmv * 1000;
		vdt.setTime(x);
		fmtOut.setTimeZone(TimeZone.getDefault());
		return fmtOut.format(vdt);
	}

	public String getUID() {
		return m_strcam_uid;
	}

	public void setUID(String uid) {
		m_strcam_uid = uid;
	}
}
