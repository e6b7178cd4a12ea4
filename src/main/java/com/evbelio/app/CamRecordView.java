/*
 * Lists recorded camera clips in a two-column grid, either for all cameras or for the one in
 * m_nSelCamID, with each row built from a database cursor of local media records. A second path
 * shows files held on a camera's SD card through a separate adapter. Choosing a camera in the
 * filter dialog sets m_nSelCamID and reloads the grid. Taps open the player activity, and long
 * presses open a menu to play, share, delete one clip or delete all. m_nRecShowSource picks local
 * or SD-card handling in the click, long-press and filter handlers, and m_CurrRec carries the
 * long-pressed local record into the menu callback. The static m_inst lets other code reach the
 * live activity and pass remote file-list arrivals to OnRemoteRecFilesData, which forwards them to
 * a main-thread handler.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.cc.common.DateUtil;
import com.cc.common.MyViewClickListener;
import com.cc.util.CustomAlertDialog;
import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataRecFileItem;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Receives camera-filter results through the camera list callbacks. Grid taps and long presses
 * reach it through the inner ViewClickListener, not through the AdapterView listener methods.
 */
public class CamRecordView extends BaseActivity1 implements CamListHelper.OnP2PCamlistSelectedIf, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Message code that OnRemoteRecFilesData posts so the SD-card adapter re-reads its list on the
     * handler's thread.
     */
    public static final int MSG_READ_RMTFILES = 1;
    ViewClickListener mViewClickListener;
    /**
     * Set at the end of onCreate and cleared in onDestroy, so GetInstance returns null when no
     * activity is alive.
     */
    private static CamRecordView m_inst = null;

    private RecyclerView m_lstRec = null;
    /**
     * Zero means all cameras; any other value is a camera ID that is looked up through P2PCamMng.
     */
    private int m_nSelCamID = 0;
    /**
     * Owned by this activity: CloseDBCursor closes it before each reload and again on destroy.
     */
    private Cursor m_csrRecord = null;

    private CamListHelper m_CamListHelper = new CamListHelper();
    private com.cc.adapter.CamRecFilesApd m_recApd;
    private com.cc.adapter.CamSDCardRecFilesApd m_recSDCardApd;

    private ArrayAdapter m_apdRecSrc;
    private String [] m_arrRecSrc;
    private int m_nRecShowSource = 0;       // 0: Local 1: SDCard

    /**
     * Local record taken by the latest long press, read later by the menu callback through
     * getCurrentSelectRec.
     */
    private BeanMediaRec m_CurrRec = null;

    /**
     * Scans the file into the media store first, so the share intent carries the content Uri that
     * the scanner returns. The chooser only opens inside the scan callback, and title is used as
     * the subject, the title and the chooser heading.
     */
    public void shareVideo(String title, String path) {
        MediaScannerConnection.scanFile(this, new String[] { path }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Marks the shared activity to be cleared from this task when the task is
                        // reset.
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(Intent.createChooser(shareIntent, title));
                    }
                });
    }
    /**
     * Created as a field of the activity, so the handler binds to the main looper and
     * handleMessage updates the adapter on the UI thread. It passes false so it reads the list the
     * camera already sent instead of sending a new request.
     */
    private Handler m_MsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_RMTFILES:
                    m_recSDCardApd.RefreshSDCardFiles(false);
                    m_recSDCardApd.notifyDataSetChanged();
                    break;
            }
        };
    };

    /**
     * Callers must check for null, which is returned before onCreate finishes and after onDestroy
     * begins.
     */
    public static CamRecordView GetInstance() {
        return m_inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_record_view);

        mViewClickListener = new ViewClickListener();

        // Both adapters must exist before InitActivityControl, which attaches m_recApd and its
        // click listeners.
        m_recApd = new com.cc.adapter.CamRecFilesApd(this);
        m_recSDCardApd = new com.cc.adapter.CamSDCardRecFilesApd(this);

        // Index 0 is the local label and index 1 the remote SD-card label, matching the values of
        // m_nRecShowSource.
        m_arrRecSrc = new String[2];
        m_arrRecSrc[0] = getString(R.string.str_rec_local);
        m_arrRecSrc[1] = getString(R.string.str_rec_rmtsdcard);

        m_apdRecSrc = new ArrayAdapter(this, android.R.layout.simple_spinner_item, m_arrRecSrc);
        m_apdRecSrc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        m_nRecShowSource = 0;

        setActionBarTitle(getString(R.string.str_AlarmRecords));
        setActionbarViewType(BaseActivity1.Actionbar_type.TYPE_SEARCH_CEMERA);

        // InitActivityControl has to run first because ShowCurrentRecords uses m_lstRec.
        InitActivityControl();
        ShowCurrentRecords();

        m_inst = this;

        // Posted to the main looper to run 200 ms after creation. It resets the filter to all
        // cameras (0) and reloads the grid a second time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                m_nSelCamID = 0;
                ShowCurrentRecords();
            }
        }, 200);
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    /**
     * Reuses the base activity's search button as the camera-filter trigger, so its clicks arrive
     * in onClick.
     */
    void InitActivityControl() {
        m_btnSeh.setImageResource(R.drawable.filter);
        m_btnSeh.setOnClickListener(this);
        m_lstRec = (RecyclerView)this.findViewById(R.id.lstRecordRecList);
        m_lstRec.setHasFixedSize(true);

        // Two columns; setHasFixedSize above tells the RecyclerView that content changes do not
        // resize it.
        GridLayoutManager gridLayoutManagerVertical = new GridLayoutManager(this, 2);
        m_lstRec.setLayoutManager(gridLayoutManagerVertical);
        m_lstRec.setAdapter(m_recApd);

        // Grid taps and long presses go to ViewClickListener's index-based methods.
        m_recApd.setOnItemClickListener(mViewClickListener);
        m_recApd.setOnItemLongClickListener(mViewClickListener);

    }

    /**
     * In SD-card mode no "all cameras" label is passed and the last argument is true. In local
     * mode an all-cameras entry is offered. The chosen ID comes back through OnP2PCamlistSelected.
     */
    void DOSelectCameraFilter() {
        if(m_nRecShowSource == 1)   // SD Card file view
            m_CamListHelper.ShowCameraSelectDlg(getResources().getString(R.string.str_Cam), "", this, this, true);
        else
            m_CamListHelper.ShowCameraSelectDlg(getResources().getString(R.string.str_Cam), getResources().getString(R.string.str_AllCam), this, this, false);
    }

    @Override
    public void onClick(View v) {
        if (v == m_btnSeh) {
            DOSelectCameraFilter();
        }
    }

    @Override
    public void OnP2PCamlistSelected(int nCamID, String strCamName) {
        // A negative ID keeps the current filter.
        if(nCamID >= 0) {
            m_nSelCamID = nCamID;
            ShowCurrentRecords();
        }
    }

    @Override
    public void OnP2PCamlistCanceled() {    }

    @Override
    public void OnP2PDevMngPwdOK() {    }

    @Override
    public void OnP2PDevMngPwdError() {
    }

    /**
     * Clears the static instance before closing the cursor, so GetInstance stops returning this
     * activity once destruction starts.
     */
    @Override
    protected void onDestroy() {
        m_inst = null;
        CloseDBCursor();
        super.onDestroy();
    }

    /**
     * Nulls the field after closing, so repeated calls do nothing.
     */
    void CloseDBCursor() {
        if(m_csrRecord != null) {
            m_csrRecord.close();
            m_csrRecord = null;
        }
    }

    /**
     * Closes the old cursor before querying, so at most one cursor is open at a time.
     */
    void ReloadDBAllRecord() {
        CloseDBCursor();
        DBCamStore db =  DBCamStore.getInstance(this);
        m_csrRecord = db.SehCameraMediaRecord(1, m_nSelCamID);
    }

    void ShowMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void ShowCurrentRecords() {

        // The source is reset to local here, so the database branch below is the one taken on each
        // call.
        m_nRecShowSource = 0;

        if(m_nRecShowSource == 1) {
            // With no camera chosen, this clears the SD adapter's camera, shows the empty adapter
            // and opens the filter dialog to pick one.
            if(m_nSelCamID == 0) {
                m_recSDCardApd.SetupP2PCam(null);
                m_lstRec.setAdapter(m_recSDCardApd);
                DOSelectCameraFilter();
            }
            else {
                P2PCam cam = P2PCamMng.GetInstance().GetP2PCamByCamID(m_nSelCamID);
                if(cam != null) {
                    m_recSDCardApd.SetupP2PCam(cam);
                    // An offline camera gets a toast and no file request, but its adapter is still
                    // attached.
                    if (!cam.ISDeviceOnline())
                        ShowMsg(getString(R.string.stralm_CameraOffLine));
                    else {
                        // Passing true asks the camera to send its file list. The reply is
                        // expected through OnRemoteRecFilesData.
                        m_recSDCardApd.RefreshSDCardFiles(true);
                    }
                    m_lstRec.setAdapter(m_recSDCardApd);
                }
            }
        }
        else {
            // The reload replaces m_csrRecord before SetupDBRecord hands the fresh cursor to the
            // adapter.
            ReloadDBAllRecord();
            m_lstRec.setAdapter(m_recApd);
            m_recApd.SetupDBRecord(m_csrRecord);
            m_recApd.notifyDataSetChanged();
        }

        // The title is the all-cameras label for ID 0, the camera's name when it is known, and
        // otherwise a fallback text with the ID, e.g. "Unknow cam 7".
        if(m_nSelCamID == 0) {
            setActionBarTitle(getString(R.string.str_AllCam));
        }
        else {
            P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamID(m_nSelCamID);
            if(cm != null)
                setActionBarTitle(cm.getCameraName());
            else
                setActionBarTitle("Unknow cam " + m_nSelCamID);
        }
    }

    BeanMediaRec getCurrentSelectRec() {
        return m_CurrRec;
    }

    /**
     * Position of the last long-pressed item. It is kept in a field because the dialog callback
     * runs later and needs it for SD-card deletion.
     */
    int m_nMnuSelpos = 0;
    /**
     * Builds a three-entry menu: delete one, delete all and open. The entry index chosen selects
     * the switch case below.
     */
    @Override
    public boolean onItemLongClick(	AdapterView<?> parent, View view, int pos, long id){
        final String[] mnuCamItem = new String[3];
        mnuCamItem[0] = getResources().getString(R.string.str_DelRec);
        mnuCamItem[1] = getResources().getString(R.string.str_delAll);
        mnuCamItem[2] = getResources().getString(R.string.str_OpenFiles);

        String nm;
        m_nMnuSelpos = pos;
        // In SD-card mode the dialog title comes from the file path; in local mode it comes from
        // the record's media time.
        if(m_nRecShowSource == 1) {
            P2PDataRecFileItem fl = (P2PDataRecFileItem)m_recSDCardApd.getItem(pos);
            if(fl == null)
                return false;

            nm = fl.NamePath;
        }
        else {
            m_CurrRec = (BeanMediaRec) m_recApd.getItem(pos);
            if (m_CurrRec == null)
                return false;

            nm = m_CurrRec.getMediaTime();

        }
        // Passes the default locale's date-time pattern, together with the app's display format
        // constant, to DateUtil to build the dialog title.
        SimpleDateFormat dtfmt = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
        String pattern = dtfmt.toPattern();

        String time = DateUtil.changeLocalTimeFormat(nm, pattern,  DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A);

        AlertDialog.Builder mnubld = new AlertDialog.Builder(this);
        mnubld.setTitle(time);
        mnubld.setItems(mnuCamItem, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface arg0, int idx) {
                BeanMediaRec rc;

                switch(idx) {
                    case 0:
                        if(m_nRecShowSource == 1) {
                            m_recSDCardApd.DeleteRecFile(m_nMnuSelpos);
                        }
                        else {
                            rc = getCurrentSelectRec();
                            // A record with MDID 0 has no database row, so nothing is deleted for
                            // it.
                            if (rc.getMDID() != 0) {
                                DBCamStore.getInstance(CamRecordView.this).DeleteMediaRec(rc.getMDID());

                                // Removes the clip and its thumbnail, which sits beside it with
                                // ".jpg" appended; for example "rec1" has the thumbnail
                                // "rec1.jpg".
                                File fl = new File(rc.getMediaPath());
                                if (fl.exists())
                                    fl.delete();

                                File fl1 = new File(rc.getMediaPath() + ".jpg");
                                if (fl1.exists())
                                    fl1.delete();

                                // Reloads the cursor so the deleted row leaves the grid.
                                ShowCurrentRecords();
                            }
                        }
                        break;

                    case 1:
                        // Goes through the local adapter in either mode, then reloads.
                        m_recApd.DeleteAllRecords();
                        ShowCurrentRecords();
                        break;

                    case 2:
                        // Opening is offered only for local files. The file is handed to
                        // SDCardTool.openFile when it still exists.
                        if(m_nRecShowSource != 1) {
                            rc = getCurrentSelectRec();
                            if (rc.getMDID() != 0) {
                                File fl = new File(rc.getMediaPath());
                                if (fl.exists()) {
                                    SDCardTool.openFile(CamRecordView.this, fl);
                                }
                            }
                        }
                        break;
                }
            }
        });

        //设置一个NegativeButton
        mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        // The custom styling is applied to the dialog after show().
        AlertDialog dialog = mnubld.show();
        CustomAlertDialog.customAlertDialog(CamRecordView.this, dialog);
        return true;
    }

    /**
     * In SD-card mode this plays a remote file by camera ID and path, but only when a camera is
     * selected. In local mode it plays the clip only if the file still exists on disk.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id){
        BeanMediaRec rc;
        P2PDataRecFileItem fl;
        if(m_nRecShowSource == 1) {
            if(m_nSelCamID != 0) {
                fl = (P2PDataRecFileItem)m_recSDCardApd.getItem(pos);
                if(fl != null) {
                    Intent prm = new Intent(CamRecordView.this, AsfPlayerActivity.class);
                    prm.putExtra("camid", m_nSelCamID);
                    prm.putExtra("rmt_file", fl.NamePath);
                    startActivity(prm);
                }
            }
        }
        else {
            rc = (BeanMediaRec) m_recApd.getItem(pos);
            if (rc != null) {
                File f = new File(rc.getMediaPath());
                if (f.exists()) {
                    Intent prm = new Intent(CamRecordView.this, AsfPlayerActivity.class);
                    prm.putExtra("file", rc.getMediaPath());
                    startActivity(prm);
                }
            }
        }
    }

    /**
     * Any exception thrown by the base configuration handling is caught and ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {

        try {
            super.onConfigurationChanged(config);
        }
        catch(Exception e) {

        }
    }

    /**
     * Any spinner selection reloads the grid from the current filter.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ShowCurrentRecords();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * hnd is the P2P handle of the camera that delivered a file list. Only a match with the SD
     * adapter's camera triggers a refresh, which is posted to the handler rather than touching the
     * adapter here.
     */
    public void OnRemoteRecFilesData(int hnd) {
        if(m_recSDCardApd.GetCameaP2PHandle() == hnd) {
            Message msg = Message.obtain();
            msg.what = MSG_READ_RMTFILES;
            m_MsgHandler.sendMessage(msg);
        }
    }


    /**
     * The handler the grid actually calls. The index-based methods do the work; the plain View
     * overloads do nothing and return false.
     */
    public class ViewClickListener implements MyViewClickListener{

        @Override
        public void onClick(View v) {
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        /**
         * Same choice as onItemClick, but local playback also passes the record's media time under
         * "time".
         */
        @Override
        public void onClick(View v, int index) {
            BeanMediaRec rc;
            P2PDataRecFileItem fl;

            if(m_nRecShowSource == 1) {
                if(m_nSelCamID != 0) {
                    fl = (P2PDataRecFileItem)m_recSDCardApd.getItem(index);
                    if(fl != null) {
                        Intent prm = new Intent(CamRecordView.this, AsfPlayerActivity.class);
                        prm.putExtra("camid", m_nSelCamID);
                        prm.putExtra("rmt_file", fl.NamePath);
                        startActivity(prm);
                    }
                }
            }else {
                rc = (BeanMediaRec) m_recApd.getItem(index);
                if (rc != null) {
                    File f = new File(rc.getMediaPath());
                    if (f.exists()) {
                        Intent prm = new Intent(CamRecordView.this, AsfPlayerActivity.class);
                        prm.putExtra("file", rc.getMediaPath());
                        prm.putExtra("time", rc.getMediaTime());
                        startActivity(prm);
                    }
                }
            }
        }

        /**
         * Builds a four-entry menu: play, share, delete one and delete all. Its indices differ
         * from the three-entry menu in onItemLongClick, so the cases below are renumbered to
         * match.
         */
        @Override
        public boolean onLongClick(View v, int index) {
            final String[] mnuCamItem = new String[4];
            mnuCamItem[0] = getResources().getString(R.string.str_PalyVideo);
            mnuCamItem[1] = getResources().getString(R.string.str_ShareRec);
            mnuCamItem[2] = getResources().getString(R.string.str_DelRec);
            mnuCamItem[3] = getResources().getString(R.string.str_delAll);

            String nm;
            m_nMnuSelpos = index;
            if(m_nRecShowSource == 1) {
                P2PDataRecFileItem fl = (P2PDataRecFileItem)m_recSDCardApd.getItem(index);
                if(fl == null)
                    return false;

                nm = fl.NamePath;
            }
            else {
                m_CurrRec = (BeanMediaRec) m_recApd.getItem(index);
                if (m_CurrRec == null)
                    return false;

                nm = m_CurrRec.getMediaTime();

            }

            AlertDialog.Builder mnubld = new AlertDialog.Builder(CamRecordView.this);
            SimpleDateFormat dtfmt = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance();
            String pattern = dtfmt.toPattern();
            String formatedDate = DateUtil.changeLocalTimeFormat(nm, pattern, DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A);

            mnubld.setTitle(formatedDate);
            mnubld.setItems(mnuCamItem, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface arg0, int idx) {
                    BeanMediaRec rc;

                    switch(idx) {
                        case 0:
                            // Play works for local clips only and opens the existing file through
                            // SDCardTool.openFile.
                            if(m_nRecShowSource != 1) {
                                rc = getCurrentSelectRec();
                                if (rc.getMDID() != 0) {
                                    File fl = new File(rc.getMediaPath());
                                    if (fl.exists()) {
                                        SDCardTool.openFile(CamRecordView.this, fl);
                                    }
                                }
                            }
                            break;

                        case 1:
                            // Shares the local file through the app's FileProvider. Any exception while
                            // building or starting the share is printed and dropped.
                            try{
                                rc = getCurrentSelectRec();
                                if (rc.getMDID() != 0) {
                                    File fl = new File(rc.getMediaPath());
                                    if (fl.exists()) {
                                        String filePath = rc.getMediaPath();
                                        File f = new File(filePath);
                                        if (f.exists()) // Checks if file exists or not.
                                        {
                                            final Intent intent = new Intent(Intent.ACTION_SEND);
                                            intent.setType("video/*");
                                            intent.putExtra(Intent.EXTRA_STREAM, SDCardTool.shareUri(CamRecordView.this, f));
                                            // Adds an email-address extra containing one empty
                                            // string.
                                            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                                            startActivity(Intent.createChooser(intent, "Share Video"));
                                        }

                                    }
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }


                            break;
                        // Deletion works the same as in onItemLongClick: by position on the SD
                        // card, or by database row plus the clip and its ".jpg" thumbnail for
                        // local clips.
                        case 2:
                            if(m_nRecShowSource == 1) {
                                m_recSDCardApd.DeleteRecFile(m_nMnuSelpos);
                            }
                            else {
                                rc = getCurrentSelectRec();
                                if (rc.getMDID() != 0) {
                                    DBCamStore.getInstance(CamRecordView.this).DeleteMediaRec(rc.getMDID());

                                    File fl = new File(rc.getMediaPath());
                                    if (fl.exists())
                                        fl.delete();

                                    File fl1 = new File(rc.getMediaPath() + ".jpg");
                                    if (fl1.exists())
                                        fl1.delete();

                                    ShowCurrentRecords();
                                }
                            }
                            break;

                        // Deletes every record through the local adapter, then reloads the grid.
                        case 3:
                            m_recApd.DeleteAllRecords();
                            ShowCurrentRecords();
                            break;
                    }
                }
            });

            //设置一个NegativeButton
            mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                }
            });

            AlertDialog dialog = mnubld.show();
            CustomAlertDialog.customAlertDialog(CamRecordView.this, dialog);
            return true;
        }
    }
}
