/*
 * Keeps one saved media item, either a JPEG snapshot or an ASF recording, tied to a camera by id
 * and name. ReadMediaRecFromDB fills an instance from a cursor row by column name.
 * SetupNewImageSnapshotJPG and SetupNewRecordAsf prepare an unsaved item from a file path and a
 * BeanCam, with the capture time set to now. An id of 0 marks an item not yet stored, so
 * ISSnapshot and ISRecord answer true only once an id has been set.
 */
package com.zenvonia.p2pComm.bean;

import android.database.Cursor;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BeanMediaRec implements Serializable {
    private static final long serialVersionUID = 1L;
    private int m_mdid;
    private int m_camid;
    private String m_cam_name;
    private String m_rec_path;
    private String m_rec_time;
    private int m_rec_type;
    private int m_format_type;
    private int m_rec_status;
    /**
     * Each instance has its own formatter in the default locale's date and time style, so the text
     * stored by setMediaTimeNow differs between device locales.
     */
    private SimpleDateFormat m_dtfmt;

    private int m_nrec_phid;
    private int m_nrec_sevid;

    /**
     * Values kept in the type field; the two setup methods choose SNAPSHOT or RECORD.
     */
    public final static int REC_TYPE_SNAPSHOT = 0;
    public final static int REC_TYPE_RECORD = 1;
    public final static int REC_TYPE_SDDOWNLOAD = 2;

    /**
     * Values for the status field; both setup methods start from 0, the running value.
     */
    public final static int REC_DOWNLOAD_RUN = 0;
    public final static int REC_DOWNLOAD_OK = 1;

    /**
     * Values for the format field; the setup methods pair a snapshot with JPG and a record with
     * ASF.
     */
    public final static int MEDIA_TYPE_JPG = 0;
    public final static int MEDIA_TYPE_ASF = 1;
    public final static int MEDIA_TYPE_MP4 = 2;

    public BeanMediaRec() {
        m_mdid = 0;
        m_camid = 0;
        m_cam_name = "";
        m_rec_path = "";
        m_rec_time = "";
        m_rec_type = REC_TYPE_SNAPSHOT;
        m_format_type = MEDIA_TYPE_JPG;
        m_rec_status = 0;
        m_nrec_phid = 0;
        m_nrec_sevid = 0;
        m_dtfmt = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
    }

    public int getMDID() {
        return m_mdid;
    }

    public void setMDID(int m_mdid) {
        this.m_mdid = m_mdid;
    }

    public int getCamID() {
        return m_camid;
    }

    public void setCamID(int m_camid) {
        this.m_camid = m_camid;
    }

    public String getCamName() {
        return m_cam_name;
    }

    public void setCamName(String m_cam_name) {
        this.m_cam_name = m_cam_name;
    }

    public String getMediaPath() {
        return m_rec_path;
    }

    public void setMediaPath(String m_rec_path) {
        this.m_rec_path = m_rec_path;
    }

    public String getMediaTime() {
        return m_rec_time;
    }

    public void setMediaTime(String m_rec_time) {
        this.m_rec_time = m_rec_time;
    }

    /**
     * Replaces the time text with the current moment, rendered by the instance formatter rather
     * than a fixed pattern.
     */
    public void setMediaTimeNow() {
        this.m_rec_time = m_dtfmt.format(new Date());
    }

    public int getMediaType() {
        return m_rec_type;
    }

    public void setMediaType(int m_rec_type) {
        this.m_rec_type = m_rec_type;
    }

    public int getMediaFormat() {
        return m_format_type;
    }

    public void setMediaFormat(int m_format_type) {
        this.m_format_type = m_format_type;
    }

    public int getStatus() {
        return m_rec_status;
    }

    public void setStatus(int m_rec_status) {
        this.m_rec_status = m_rec_status;
    }

    public int getPHID() {
        return m_nrec_phid;
    }

    public void setPHID(int phid) {
        this.m_nrec_phid = phid;
    }

    public int getSevID() {
        return this.m_nrec_sevid;
    }

    public void setSevID(int sevid) {
        this.m_nrec_sevid = sevid;
    }

    /**
     * The cursor must be on a row with all ten columns named below; a missing one makes
     * getColumnIndex return -1.
     */
    public static BeanMediaRec ReadMediaRecFromDB(Cursor csr) throws Exception {
        BeanMediaRec rc = new BeanMediaRec();
        rc.setMDID(csr.getInt(csr.getColumnIndex("mdid")));
        rc.setCamID(csr.getInt(csr.getColumnIndex("camid")));
        rc.setCamName(csr.getString(csr.getColumnIndex("cam_name")));
        rc.setMediaPath(csr.getString(csr.getColumnIndex("rec_path")));
        rc.setMediaTime(csr.getString(csr.getColumnIndex("rec_time")));
        rc.setMediaType(csr.getInt(csr.getColumnIndex("rec_type")));
        rc.setMediaFormat(csr.getInt(csr.getColumnIndex("format_type")));
        rc.setStatus(csr.getInt(csr.getColumnIndex("rec_status")));
        rc.setPHID(csr.getInt(csr.getColumnIndex("rec_phid")));
        rc.setSevID(csr.getInt(csr.getColumnIndex("rec_sevid")));
        return rc;
    }

    /**
     * Copies the id and name from the camera and resets every other field, including the phone and
     * server ids. A reused instance therefore reads as a new, unsaved snapshot.
     */
    public void SetupNewImageSnapshotJPG(String pth, BeanCam cm) {
        this.m_mdid = 0;
        this.m_camid = cm.getID();
        this.m_cam_name = cm.getName();
        this.m_format_type = MEDIA_TYPE_JPG;
        this.m_rec_path = pth;
        this.m_rec_status = 0;
        this.m_rec_type = REC_TYPE_SNAPSHOT;
        this.m_nrec_phid = 0;
        this.m_nrec_sevid = 0;
        setMediaTimeNow();
    }

    /**
     * Requires a nonzero id, so a snapshot that was just set up reports false until setMDID gives
     * it one.
     */
    public boolean ISSnapshot() {
        return this.m_mdid != 0 && this.m_rec_type == REC_TYPE_SNAPSHOT;
    }

    /**
     * Same reset as the snapshot setup, but with the record type and ASF format.
     */
    public void SetupNewRecordAsf(String pth, BeanCam cm) {
        this.m_mdid = 0;
        this.m_camid = cm.getID();
        this.m_cam_name = cm.getName();
        this.m_format_type = MEDIA_TYPE_ASF;
        this.m_rec_path = pth;
        this.m_rec_status = 0;
        this.m_rec_type = REC_TYPE_RECORD;
        this.m_nrec_phid = 0;
        this.m_nrec_sevid = 0;
        setMediaTimeNow();
    }

    /**
     * Like ISSnapshot, this stays false while the id is still 0 after setup.
     */
    public boolean ISRecord() {
        return this.m_mdid != 0 && this.m_rec_type == REC_TYPE_RECORD;
    }
}
