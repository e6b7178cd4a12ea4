/*
 * Acts as a ListView adapter over a caller-supplied cursor of media records, reading each row with
 * BeanMediaRec.ReadMediaRecFromDB at the cursor position. Rows with an unfinished download show a
 * progress bar fed from the camera's live download item. Other rows show a formatted date, the
 * file size and a thumbnail. DeleteAllRecords walks the same cursor to remove both the database
 * rows and their files.
 */
package com.evbelio.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cc.common.Common;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamDowloadItm;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.ImageTools;

import java.io.File;

public class CamRecFilesApd extends BaseAdapter {
    /**
     * Set by the caller and never requeried here. null means an empty list.
     */
    private Cursor m_csrRec = null;

    private Context m_Context = null;
    /**
     * Caches the last camera looked up in getView, so consecutive rows from the same camera skip
     * the P2PCamMng lookup.
     */
    private P2PCam m_Cam = null;

    public CamRecFilesApd(Context ctx) {
        m_Context = ctx;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that.
     */
    public void SetupDBRecord(Cursor csrRec) {
        m_csrRec = csrRec;
    }

    /**
     * For each row, deletes the database record by MDID and then its media file if it exists. An
     * exception on one row is printed and the loop goes on to the next row.
     */
    public void DeleteAllRecords() {
        if( m_csrRec != null ) {
            DBCamStore db = DBCamStore.getInstance(m_Context);
            m_csrRec.moveToFirst();
            while (!m_csrRec.isAfterLast()) {
                try {
                    BeanMediaRec rc = BeanMediaRec.ReadMediaRecFromDB(m_csrRec);
                    if (rc != null) {
                        db.DeleteMediaRec(rc.getMDID());
                        File fl = new File(rc.getMediaPath());
                        if(fl.exists())
                            fl.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Advancing outside the try means a row that throws is still skipped, so the loop
                // cannot spin on it.
                m_csrRec.moveToNext();
            }
        }
    }

    @Override
    public int getCount() {
        int nCount = 0;
        if( m_csrRec != null ) {
            nCount = m_csrRec.getCount();
            // A negative cursor count is reported as 0.
            if( nCount <= 0 )
                nCount = 0;
        }

        return nCount;
    }

    @Override
    public Object getItem(int position) {
        BeanMediaRec rec = null;
        if( m_csrRec != null ) {
            // An out-of-range position makes moveToPosition fail and gives null. A read exception
            // also gives null.
            if( m_csrRec.moveToPosition(position) ) {
                try {
                    rec = BeanMediaRec.ReadMediaRecFromDB(m_csrRec);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return rec;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contView, ViewGroup parent) {
        // A new row is inflated on every call and contView is not reused.
        View view = LayoutInflater.from(m_Context).inflate(R.layout.lstitem_rec, null);
        ImageView lgo = (ImageView)view.findViewById(R.id.imgRecLogo);
        TextView lbName = (TextView)view.findViewById(R.id.lbMoveDetLevel);
        TextView lbFile = (TextView)view.findViewById(R.id.lbRecFile);
        TextView lbTime = (TextView)view.findViewById(R.id.lbItemStatus);

        ProgressBar prbar = (ProgressBar)view.findViewById(R.id.prgDownload);
        boolean showprg = false;

        BeanMediaRec rc = (BeanMediaRec)getItem(position);
        if( rc != null ) {
            // Media type 2 with status 0 is a download still in progress
            if( rc.getMediaType() == 2 ) {
                if( rc.getStatus() == 0 ) {
                    showprg = true;
                } else
                    showprg = false;
            }

            // GetFileSize is taken as KB and GetDownloadPos as bytes. Example: size 2048 and
            // position 1048576 give progress 1024 of 2048 and the text "1024.00KB / 2048.00KB".
            if( showprg ) {
                if(m_Cam == null || m_Cam.getCameraID() != rc.getCamID() )
                    m_Cam = P2PCamMng.GetInstance().GetP2PCamByCamID(rc.getCamID());
                boolean rd = false;
                if (m_Cam != null) {
                    // The download item is found by the record's getCamName value. The row then
                    // shows the item's card file name.
                    P2PCamDowloadItm itm = m_Cam.GetDownloadItem(rc.getCamName());
                    if(itm != null) {
                        rd = true;
                        lbName.setText(itm.GetSDFileName());
                        prbar.setMax(itm.GetFileSize());
                        prbar.setProgress(itm.GetDownloadPos()/1024);
                        float sz = itm.GetFileSize();
                        float ps = itm.GetDownloadPos()/1024.0f;
                        String flmsg = String.format("%.2fKB / %.2fKB", ps, sz);
                        lbFile.setText(flmsg);
                    }
                }

                // With no live download item, getSevID is used as the total size and progress
                // shows 0.
                if( !rd ) {
                    lbName.setText(rc.getCamName());
                    prbar.setMax(rc.getSevID());
                    prbar.setProgress(0);
                    float sz = rc.getSevID();
                    lbFile.setText(String.format("0.0KB / %.2fKB", sz));
                }

            } else {
                File fl = new File(rc.getMediaPath());
                String fnm = fl.getName();
                // The file name must contain '-'. Otherwise substring(0, -1) throws here,
                // uncaught. The text before the last '-' is formatted as a date.
                String datePart = fnm.substring(0, fnm.lastIndexOf("-"));
                String formatedDate = Common.formatedDate(datePart, "a hh mm ss MM-dd-yyyy");

                fnm = formatedDate;
                if(fl.exists()) {
                    float sz = fl.length();
                    // Bytes are divided by 1048576 to get MB. For example, 5242880 bytes is shown
                    // as ", 5.00MB". A missing file shows the date only.
                    sz /= (1024.0f * 1024.0f);
                    fnm += String.format(", %.2fMB", sz);
                }

                lbName.setText(rc.getCamName());
                lbFile.setText(fnm);
                lbTime.setText(formatedDate);
            }

            if( rc.getMediaType() == 1 || rc.getMediaType() == 2 ) {
                // Media types 1 and 2 load the thumbnail saved next to the media at path plus
                // ".jpg", scaled to 80x80. Any other type keeps the layout's default image.
                Bitmap bmp = ImageTools.LoadSDCardImageToSize(rc.getMediaPath()+".jpg", 80, 80);
                if( bmp != null )
                    lgo.setImageBitmap(bmp);
            }
        }

        // Runs for every row, including a null record, which ends up with the progress bar hidden.
        if( showprg ) {
            prbar.setVisibility(View.VISIBLE);
            lbTime.setVisibility(View.GONE);
        } else {
            prbar.setVisibility(View.GONE);
            lbTime.setVisibility(View.VISIBLE);
        }

        return view;
    }
}
