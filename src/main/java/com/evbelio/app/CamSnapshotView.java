/*
 * Shows camera snapshots stored in the DBCamStore media table, filtered by camera ID, in a grid
 * and two galleries, and lets the user open, share or delete them. ShowCurrentSnapshot is the main
 * refresh: it reloads the records for m_nSelCamID, rebinds both ImageSnaptshotApd adapters to the
 * new cursor, and updates the caption and action bar title. The filter changes through the
 * camera-select dialog or the ViewClickListener. A delete that goes ahead is followed by the same
 * refresh. The open cursor m_csrSnapshot is shared by both adapters and is closed before each
 * reload and in onDestroy.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.cc.adapter.SnapshotAdapter;
import com.cc.common.Common;
import com.cc.common.MyViewClickListener;
import com.cc.util.CustomAlertDialog;
import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.File;
import java.util.ArrayList;

public class CamSnapshotView extends BaseActivity1
        implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemLongClickListener,
        CamListHelper.OnP2PCamlistSelectedIf,
        AdapterView.OnItemClickListener {

    /**
     * Static handle to the live activity. It is set near the end of onCreate and cleared in
     * onDestroy, so GetInstance returns null while no view exists.
     */
    private static CamSnapshotView m_inst = null;

    private Gallery m_gyShow = null;
    private Gallery m_gyList = null;
    /**
     * Camera filter passed to the media query. As ShowCurrentSnapshot's title logic shows, 0
     * stands for all cameras.
     */
    private int m_nSelCamID = 0;
    /**
     * Cursor over the current filtered records, shared by both adapters. This activity owns it,
     * and only CloseDBCursor closes it.
     */
    private Cursor  m_csrSnapshot = null;
    private DBCamStore m_db = null;
    /**
     * Feeds the snapshot grid. It is set up with 0, 0, false, while m_imgListApd gets non-zero
     * sizes and true.
     */
    private ImageSnaptshotApd   m_imgApd = null;
    private ImageSnaptshotApd   m_imgListApd = null;

    private TextView    m_lbImageDetail = null;

    private CamListHelper   m_CamListHelper = new CamListHelper();

    public static CamSnapshotView GetInstance() {
        return m_inst;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_snapshot_view);
        // The list must exist before ReloadDBAllSnapshot runs, because that method clears it and
        // then refills it.
        snapshotRecList = new ArrayList<BeanMediaRec>();
        m_db = DBCamStore.getInstance(this);
        // Controls are bound before the first load, because ReloadDBAllSnapshot ends by notifying
        // m_imgApd, which InitActivityControl creates.
        InitActivityControl();
        ReloadDBAllSnapshot();

        setActionBarTitle(getString(R.string.str_files_snapshot));
        setActionbarViewType(Actionbar_type.TYPE_SEARCH_CEMERA);
        m_inst = this;
        // After 200 ms the filter is reset to all cameras and the full refresh runs. This rebinds
        // the adapters to the loaded cursor and replaces the title set just above with the
        // all-cameras string.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_nSelCamID = 0;
                ShowCurrentSnapshot();
            }
        }, 200);
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    void InitActivityControl() {
        m_gyList = (Gallery) findViewById(R.id.gyList);
        m_gyShow = (Gallery) findViewById(R.id.gyShow);
        mSnapshotGridView = (GridView) findViewById(R.id.snapshotgrid);
        m_gyShow.setOnItemLongClickListener(this);
        m_imgApd = new ImageSnaptshotApd(this);
        // m_csrSnapshot is still null at this point because the first reload runs after this
        // method. ShowCurrentSnapshot later rebinds both adapters to a real cursor.
        m_imgApd.SetupImageRecord(m_csrSnapshot, 0, 0, false);
        m_imgListApd = new ImageSnaptshotApd(this);
        // Uses 100, 100 here; ShowCurrentSnapshot later passes 80, 80 for the same adapter.
        m_imgListApd.SetupImageRecord(m_csrSnapshot, 100, 100, true);
        m_gyShow.setOnItemSelectedListener(this);

        mSnapshotGridView.setAdapter(m_imgApd);
        mSnapshotGridView.setOnItemLongClickListener(this);
        mSnapshotGridView.setOnItemClickListener(this);
        m_gyList.setOnItemSelectedListener(this);


        m_lbImageDetail = (TextView)findViewById(R.id.lbImgDetail);
        // Reuses the base class's search button as the camera filter button; its tap is handled in
        // onClick below.
        m_btnSeh.setImageResource(R.drawable.filter);
        m_btnSeh.setOnClickListener(this);
    }

    protected void onDestroy() {
        // The static handle is dropped before the cursor is closed, so GetInstance no longer hands
        // out an activity that is shutting down.
        m_inst = null;
        CloseDBCursor();
        super.onDestroy();
    }

    protected void onResume() {
        super.onResume();
        // Refreshes the caption when the activity returns to the foreground, for example after the
        // detail viewer closes.
        UpdateCurrentShowImageInfor();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the two galleries on the same position: a selection in one moves the other. The
        // caption then follows m_gyList's selection.
        if(parent == m_gyShow)
            m_gyList.setSelection(position);
        else
            m_gyShow.setSelection(position);
        UpdateCurrentShowImageInfor();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Never returns null. With no cursor or no selection it returns a fresh BeanMediaRec, and
     * callers treat an MDID of 0 as nothing selected.
     */
    BeanMediaRec getCurrentSelectRec() {
        BeanMediaRec rec;
        if( m_csrSnapshot == null )
            rec = new BeanMediaRec();
        else {
            rec = (BeanMediaRec) m_gyList.getSelectedItem();
            if(rec == null)
                rec = new BeanMediaRec();
        }
        return rec;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos, long id) {

        if (parent == mSnapshotGridView) {
            // No menu is shown when the adapter's current record has camera ID 0. Returning false
            // reports the long press as not handled.
            if (m_imgApd.m_MediaRec.getCamID()== 0)
                return false;

            // The order of this array is what the switch below relies on: 0 open, 1 share, 2
            // delete one, 3 delete all.
            String[] mnuCamItem = {getResources().getString(R.string.str_OpenSnapshot),
                    getResources().getString(R.string.str_shareSnapshot),
                    getResources().getString(R.string.str_DelSnapshot),
                    getResources().getString(R.string.str_delAll)};

            AlertDialog.Builder mnubld = new AlertDialog.Builder(this);
            String formatedDate = Common.formatedDate(m_imgApd.m_MediaRec.getMediaTime());
            mnubld.setTitle(formatedDate);
            mnubld.setItems(mnuCamItem, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int idx) {

                    switch (idx) {
                        case 0:
                            // Reads the record at the long-pressed position pos, captured as
                            // final, not the gallery selection.
                            BeanMediaRec rc = (BeanMediaRec) m_imgApd.getItem(pos);
                            // An MDID of 0 marks an empty record. The viewer opens only if the
                            // file is also still on storage.
                            if (rc.getMDID() != 0) {
                                File fl = new File(rc.getMediaPath());
                                if (fl.exists()) {

                                    Intent itn = new Intent(CamSnapshotView.this, ImageDetailsActivity.class);
                                    itn.putExtra("uri", Uri.fromFile(fl));

                                    startActivity(itn);
                                }
                            }
                            break;
                        case 1:
                            rc = (BeanMediaRec) m_imgApd.getItem(pos);
                            if (rc.getMDID() != 0) {
                                File fl = new File(rc.getMediaPath());
                                if (fl.exists()) {
                                    Intent itn = new Intent();
                                    itn.setAction(Intent.ACTION_SEND);
                                    itn.setType("image/jpeg");
                                    // The stream URI comes from SDCardTool.shareUri, whereas the
                                    // detail viewer gets Uri.fromFile.
                                    itn.putExtra(Intent.EXTRA_STREAM, SDCardTool.shareUri(CamSnapshotView.this, fl));
                                    startActivity(Intent.createChooser(itn, "Share Images"));
                                }
                            }
                            break;
                        case 2:
                            rc = (BeanMediaRec) m_imgApd.getItem(pos);
                            if (rc.getMDID() != 0) {
                                // Removes the database row first, then the file if it exists.
                                // ShowCurrentSnapshot then queries again, so the grid drops the
                                // entry.
                                DBCamStore.getInstance(CamSnapshotView.this).DeleteMediaRec(rc.getMDID());

                                File fl = new File(rc.getMediaPath());
                                if (fl.exists()) {
                                    fl.delete();
                                }
                                ShowCurrentSnapshot();
                            }
                            break;
                        case 3:
                            // Delete-all is handed to the adapter; the refresh that follows
                            // reloads from the database.
                            m_imgApd.DeleteAllSnapshot();
                            ShowCurrentSnapshot();
                            break;

                    }
                }
            });

            mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog dialog = mnubld.show();
            // The custom styling is applied only after show(), once the dialog exists.
            CustomAlertDialog.customAlertDialog(this, dialog);
            return  true;

        }
        return false;
    }

    public void onClick(View v) {
        // Only the filter button is handled here. The picker reports back through
        // OnP2PCamlistSelected or OnP2PCamlistCanceled on this activity.
        if(v == m_btnSeh) {

            m_CamListHelper.ShowCameraSelectDlg(
                    getResources().getString(R.string.str_Cam),
                    getResources().getString(R.string.str_AllCam),
                    this,
                    this,
                    false );
        }
    }

    @Override
    public void OnP2PCamlistSelected(int nCamID, String strCamName) {
        // The camera ID is the filter; 0 selects all cameras and negative values are ignored.
        if( nCamID >= 0 ) {
            m_nSelCamID = nCamID;
            ShowCurrentSnapshot();
        }
    }

    @Override
    public void OnP2PCamlistCanceled() {

    }

    @Override
    public void OnP2PDevMngPwdOK() {

    }

    @Override
    public void OnP2PDevMngPwdError() {

    }

    void CloseDBCursor() {
        // Nulling the field after close lets getCurrentSelectRec and later reloads see that no
        // cursor is open.
        if( m_csrSnapshot != null ) {
            m_csrSnapshot.close();
            m_csrSnapshot = null;
        }
    }

    /**
     * Replaces m_csrSnapshot and snapshotRecList with fresh results for m_nSelCamID. Rebinding the
     * adapters to the new cursor is left to ShowCurrentSnapshot.
     */
    void ReloadDBAllSnapshot()
    {
        // The previous cursor is closed before the field is overwritten, otherwise it would stay
        // open with nothing referring to it.
        CloseDBCursor();
        snapshotRecList.clear();
        // Two cursors run the same query: this one stays open for the adapters, the second is
        // copied into snapshotRecList and closed.
        m_csrSnapshot = m_db.SehCameraMediaRecord(0, m_nSelCamID);
        // A second cursor is read into the record list and closed afterwards
        Cursor c = m_db.SehCameraMediaRecord(0, m_nSelCamID);
        // An empty result makes isAfterLast true straight away, so the loop body never runs and
        // the list stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // If reading a row fails, the loop stops, and the rows already read stay in the list.
            try {
                BeanMediaRec rc = BeanMediaRec.ReadMediaRecFromDB(c);

                this.snapshotRecList.add(rc);

                c.moveToNext();

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }


        }


        if (c!= null)
            try {
                c.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        m_imgApd.notifyDataSetChanged();
    }

    void UpdateCurrentShowImageInfor()
    {
        BeanMediaRec rc = getCurrentSelectRec();
        if( rc.getMDID() == 0 )
            m_lbImageDetail.setText("");
        else {
            m_lbImageDetail.setText(rc.getCamName() + " - " + rc.getMediaTime());
        }
    }

    /**
     * Full refresh: reload, rebind both adapters, refresh the caption, then set the title. For
     * example, filter 0 shows the all-cameras string. Filter 5 with no such camera in P2PCamMng
     * shows "Unknow cam 5".
     */
    public void ShowCurrentSnapshot()
    {
        ReloadDBAllSnapshot();
        if(m_imgApd != null) {
            m_imgApd.SetupImageRecord(m_csrSnapshot, 0, 0, false);
            m_imgListApd.SetupImageRecord(m_csrSnapshot, 80, 80, true);
            m_imgListApd.notifyDataSetChanged();
            UpdateCurrentShowImageInfor();

            if( m_nSelCamID == 0 )
                setActionBarTitle(getString(R.string.str_AllCam));
            else {
                P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamID(m_nSelCamID);
                if (cm != null)
                    setActionBarTitle(cm.getCameraName());
                else
                    setActionBarTitle("Unknow cam " + m_nSelCamID);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A tap opens the tapped grid record in ImageDetailsActivity, but only when it has an MDID
        // and its file exists.
        BeanMediaRec rc = (BeanMediaRec) m_imgApd.getItem(position);
        if (rc.getMDID() != 0) {
            File fl = new File(rc.getMediaPath());
            if (fl.exists()) {

                Intent itn = new Intent(CamSnapshotView.this, ImageDetailsActivity.class);
                itn.putExtra("uri", Uri.fromFile(fl));

                startActivity(itn);
            }
        }
    }

    GridLayoutManager gridLayoutManagerVertical;
    GridView mSnapshotGridView;
    SnapshotAdapter snapAdapter;
    ViewClickListener mViewClickListener;

    /**
     * Filled by ReloadDBAllSnapshot from a copy of the current query results.
     */
    ArrayList<BeanMediaRec> snapshotRecList;
    /**
     * Handles MyViewClickListener callbacks. A positional click uses the position itself as the
     * camera ID filter and refreshes, and a positional long press shows a three-item menu.
     */
    public class ViewClickListener implements MyViewClickListener {

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void onClick(View v, int position) {
            if( position >= 0 ) {
                m_nSelCamID = position;
                ShowCurrentSnapshot();
            }
        }

        @Override
        public boolean onLongClick(View v, final int  index) {

            // This menu has three entries and no share entry, so the switch indices are 0 open, 1
            // delete one, 2 delete all.
            String[] mnuCamItem = {getResources().getString(R.string.str_OpenSnapshot),
                    getResources().getString(R.string.str_DelSnapshot),
                    getResources().getString(R.string.str_delAll)};
            if (m_imgApd.m_MediaRec.getCamID()== 0)
                return false;

            AlertDialog.Builder mnubld = new AlertDialog.Builder(CamSnapshotView.this);
            String formatedDate = Common.formatedDate(m_imgApd.m_MediaRec.getMediaTime(), "yyyy-dd-MM HH-mm-ss");
            mnubld.setTitle(formatedDate);
            mnubld.setItems(mnuCamItem, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface arg0, int idx) {

                    switch (idx) {
                        case 0:
                            BeanMediaRec rc = (BeanMediaRec) m_imgApd.getItem(index);
                            if (rc.getMDID() != 0) {
                                File fl = new File(rc.getMediaPath());
                                if (fl.exists()) {

                                    Intent itn = new Intent(CamSnapshotView.this, ImageDetailsActivity.class);
                                    itn.putExtra("uri", Uri.fromFile(fl));
                                    startActivity(itn);
                                }
                            }
                            break;
                        case 1:
                            // Delete acts on the record selected in m_gyList via
                            // getCurrentSelectRec, while open uses the pressed index.
                            rc = getCurrentSelectRec();
                            if (rc.getMDID() != 0) {
                                DBCamStore.getInstance(CamSnapshotView.this).DeleteMediaRec(rc.getMDID());

                                File fl = new File(rc.getMediaPath());
                                if (fl.exists()) {
                                    fl.delete();
                                }
                                ShowCurrentSnapshot();
                            }
                            break;
                        case 2:

                            m_imgApd.DeleteAllSnapshot();
                            ShowCurrentSnapshot();
                            break;
                    }
                }
            });

            mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog dialog = mnubld.show();
            CustomAlertDialog.customAlertDialog(CamSnapshotView.this, dialog);
            return  true;
        }
    }
}
