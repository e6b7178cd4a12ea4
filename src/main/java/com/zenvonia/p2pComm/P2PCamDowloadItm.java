/*
 * Tracks one file copied from a camera's SD card to a local path, tied to a media record in the
 * database. MakeDownloadMediaRec creates and stores that record, putting the SD path in the name
 * field and the file size in the server-ID field; the constructor reads them back from there.
 * LoadFileToDownload registers the file with the native library once, OnRecvDownloadEvent stores
 * progress and marks the record done on event 2, and RemoveCurrentDownloadItem cancels the
 * download and deletes the record.
 */
package com.zenvonia.p2pComm;

import android.util.Log;

import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

public class P2PCamDowloadItm {
    private String m_strSDFile;
    private String  m_strLocalFl;
    /**
     * -2 not yet registered, -1 registered, otherwise the last library event; volatile so other
     * threads see the newest value.
     */
    private volatile int     m_nStatus;
    private volatile int     m_nPos;
    private int     m_nFileSize;
    private P2PCam m_Cam;
    private BeanMediaRec m_Rec;
    public P2PCamDowloadItm(P2PCam cam, BeanMediaRec rec)
    {
        m_Cam = cam;
        m_strSDFile = rec.getCamName();
        m_strLocalFl = rec.getMediaPath();
        m_nFileSize = rec.getSevID();
        m_nPos = 0;
        m_nStatus = -2;
        m_Rec = rec;
    }
    public static BeanMediaRec MakeDownloadMediaRec(P2PCam cam, P2PDataRecFileItem sdfl)
    {
        SDCardTool sdt = new SDCardTool(P2PCamMng.m_Context);
        BeanMediaRec rec = new BeanMediaRec();
        rec.setCamID(cam.getCameraID());
        rec.setCamName(sdfl.NamePath);
        rec.setMDID(0);
        rec.setMediaFormat(BeanMediaRec.MEDIA_TYPE_ASF);
        rec.setMediaType(BeanMediaRec.REC_TYPE_SDDOWNLOAD);
        rec.setMediaPath(sdt.MakeDownloadLocalFileName(cam.GetUID(), sdfl.NamePath));
        rec.setStatus(BeanMediaRec.REC_DOWNLOAD_RUN);
        rec.setSevID(sdfl.Size);
        rec.setPHID(0);
        rec.setMediaTime(BeanAlamRec.TransCTimeIntToTimeStr(sdfl.RecStart, false));
        DBCamStore db = DBCamStore.getInstance();
        // The returned row id is narrowed to int and later used to delete the row.
        rec.setMDID((int)db.NewCamMediaRecord(rec));
        return rec;
    }

    public boolean isDownloadFile(String sdfl)
    {
        return m_strSDFile.equals(sdfl);
    }

    public String  GetSDFileName(){
        return m_strSDFile;
    }
    public String  GetLocalFileName(){
        return m_strLocalFl;
    }
    public int     GetDownloadPos(){
        return m_nPos;
    }
    public int     GetFileSize(){
        return m_nFileSize;
    }
    public int     GetDownloadStatus(){
        return m_nStatus;
    }

    public boolean LoadFileToDownload(){
        // Registers only once. A non-zero result returns false and leaves the status at -2, so a
        // later call tries again.
        if(m_nStatus <= -2) {
            if(nvcP2PComm.addDownloadFile(m_Cam.m_nLibCamID,
                    GetSDFileName(), GetLocalFileName(), GetDownloadPos(), GetFileSize()) == 0)
                m_nStatus = -1;
            else
                return false;
        }
        return true;
    }
    public void OnRecvDownloadEvent(String fl, int  nEvent, int nCurrPos, int  nDownload)
    {
        m_nStatus = nEvent;
        m_nPos = nCurrPos;
        // Event 2 finishes the record: the SD path in the name field gives way to the camera name,
        // the size field is zeroed and the status is set to OK.
        if(m_nStatus == 2){
            String msg = String.format("DownEvent %s Pos %d, Event:%d",
                    GetSDFileName(), nCurrPos + nDownload, nEvent);
            Log.d("P2PCam", msg);
            m_Rec.setCamName(m_Cam.getCameraName());
            m_Rec.setPHID(0);
            m_Rec.setSevID(0);
            m_Rec.setStatus(BeanMediaRec.REC_DOWNLOAD_OK);
            DBCamStore db = DBCamStore.getInstance();
            db.UpdateCamMediaRecord(m_Rec);
        }
    }

    public void RemoveCurrentDownloadItem() {
        // Removes the transfer from the library first, then deletes its database row.
        nvcP2PComm.delDownloadFile(m_Cam.m_nLibCamID, GetSDFileName());
        DBCamStore db = DBCamStore.getInstance();
        db.DeleteMediaRec(m_Rec.getMDID());
    }
}
