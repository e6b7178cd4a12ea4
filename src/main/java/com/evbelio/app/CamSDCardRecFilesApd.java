/*
 * Adapter that shows a P2P camera's SD-card recordings, taken from m_Cam.m_sdrecFileList, as list
 * rows. SetupP2PCam binds the camera, RefreshSDCardFiles optionally requests the list before
 * reading it, and deletion goes through the camera by file path. With no camera, or when the
 * camera reports no authorized operation, the list shows zero rows.
 */
package com.evbelio.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cc.common.Common;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PDataRecFileItem;

public class CamSDCardRecFilesApd extends BaseAdapter {
    public P2PCam m_Cam = null;
    private Context m_Context = null;

    public CamSDCardRecFilesApd(Context c) {
        m_Context = c;
    }

    /**
     * null is accepted; the adapter then shows no rows and reports handle 0.
     */
    public void SetupP2PCam(P2PCam cam) {
        m_Cam = cam;
    }

    /**
     * true first asks the device for its list; both cases then read whatever the camera currently
     * holds.
     */
    public void RefreshSDCardFiles(boolean req) {
        if(m_Cam != null) {
            if(req)
                m_Cam.reqSDCardFiles();

            m_Cam.readDevSDCardFiles();
        }
    }

    /**
     * Returns 0 without a camera, so it matches only a caller that passes 0.
     */
    public int GetCameaP2PHandle() {
        return m_Cam == null ? 0 : m_Cam.getCameraP2PHandle();
    }

    public void DeleteRecFile(String fl) {
        if(m_Cam != null) {
            m_Cam.delSDCardrecFile(fl);
            notifyDataSetChanged();
        }
    }

    /**
     * Positions at or past the end map to null, and then nothing is deleted.
     */
    public void DeleteRecFile(int pos) {
        P2PDataRecFileItem itm = (P2PDataRecFileItem)getItem(pos);
        if(itm != null)
            DeleteRecFile(itm.NamePath);
    }

    @Override
    public int getCount() {
        // Returns zero rows unless a camera is bound and isCameraAuthOper returns true.
        return m_Cam != null && m_Cam.isCameraAuthOper() ? m_Cam.m_sdrecFileList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return m_Cam != null && position < m_Cam.m_sdrecFileList.size() ? m_Cam.m_sdrecFileList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contView, ViewGroup parent) {
        P2PDataRecFileItem rc;

        // Inflates a new row on every call; contView is not reused.
        View view = LayoutInflater.from(m_Context).inflate(R.layout.lstitem_rec, null);

        ImageView imgLogo = (ImageView) view.findViewById(R.id.imgRecLogo);
        TextView lbName = (TextView) view.findViewById(R.id.lbMoveDetLevel);
        TextView lbFile = (TextView) view.findViewById(R.id.lbRecFile);
        TextView lbTime = (TextView) view.findViewById(R.id.lbItemStatus);
        ProgressBar pgsDown = (ProgressBar) view.findViewById(R.id.prgDownload);
        pgsDown.setVisibility(View.GONE);

        rc = (P2PDataRecFileItem)getItem(position);
        if(rc != null) {
            // Size is divided by 1024 and labeled MB, e.g. Size 2048 gives "2.00MB", using the
            // default locale's number format.
            String sz = String.format("%.2fMB", rc.Size / 1024.0f);

            lbName.setText(getFormatedDate(rc.NamePath));
            lbFile.setText(rc.NamePath);
            lbTime.setText(sz);
        }

        return view;
    }

    /**
     * Keeps the text before the last '-', e.g. "A-B-C" becomes "A-B". A name with no '-' gives
     * lastIndexOf -1, and substring then throws StringIndexOutOfBoundsException.
     */
    private String getFormatedDate (String filename) {
        String datePart = filename.substring(0, filename.lastIndexOf("-"));
        return Common.formatedDate(datePart, "a hh mm ss MM-dd-yyyy");
    }
}
