/*
 * Lists media download records kept in DBCamStore, split into a Downloaded tab (index 0) and a
 * Downloading tab (index 1) in a custom action bar header. ShowCurrentRecords copies the tab index
 * into m_nRecShowSource, reopens the database cursor for that tab and the chosen camera, and hands
 * it to CamRecFilesApd. Click handlers then use m_nRecShowSource to decide what a row allows.
 * Download events arrive through OnDownloadEvent on the static instance, are throttled, and reach
 * refreshDownloadEvent through m_MsgHandler after a one-second delay. The static instance exists
 * from the end of onCreate until onDestroy.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.File;
import java.util.Date;

public class CamDownloadRecActivity extends AppCompatActivity implements
        View.OnClickListener, CamListHelper.OnP2PCamlistSelectedIf, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, AdapterView.OnItemSelectedListener {

    private ListView m_lstRec = null;
    /**
     * Tab shown by the header: 0 is Downloaded, 1 is Downloading. ShowCurrentRecords copies it
     * into m_nRecShowSource.
     */
    int currentSelectedIndex = 0;
    private static CamDownloadRecActivity m_inst = null;
    /**
     * Camera filter passed to the database query. It stays 0 until a camera is picked in the
     * selection dialog.
     */
    private int m_nSelCamID = 0;

    private ArrayAdapter m_apdRecSrc;
    private String[] m_arrRecSrc;
    private CamRecFilesApd m_recApd;
    private Cursor m_csrRecord = null;
    private CamListHelper m_CamListHelper = new CamListHelper();
    private ImageButton m_btnSeh;
    private int m_nRecShowSource;
    /**
     * Time of the last list reload or accepted download event. OnDownloadEvent uses it to throttle
     * progress refreshes.
     */
    private Date m_dtLastUpdate;

    private BeanMediaRec m_CurrRec = null;
    TextView tabDownloading;
    TextView tabDownloaded;

    public static final int MSG_READ_RMTFILES = 0x01;
    public static final int MSG_DOWNLOAD_EVENT = 0x02;

    public static CamDownloadRecActivity GetInstance() {
        return m_inst;
    }

    /**
     * The handler is created on the thread that builds the activity, so refreshDownloadEvent runs
     * there even when OnDownloadEvent is called from another thread.
     */
    private Handler m_MsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_EVENT:
                    refreshDownloadEvent(msg.arg1);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cam_download_rec);
        setActionBarView();
        m_recApd = new CamRecFilesApd(this);
        m_arrRecSrc = new String[]{
                getString(R.string.str_Downloaded),
                getString(R.string.str_Downloading),
        };
        m_apdRecSrc = new ArrayAdapter(this,
                android.R.layout.simple_spinner_item, m_arrRecSrc);
        m_apdRecSrc
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_nRecShowSource = 0;

        InitActivityControl();
        ShowCurrentRecords();
        // The instance is published last, after the list and cursor exist, so code reaching
        // OnDownloadEvent through GetInstance finds a ready screen.
        m_inst = this;
    }
    public void setActionBarView() {
        View view = getLayoutInflater().inflate(
                R.layout.layout_header_downloaded, null);
        tabDownloading = view.findViewById(R.id.tab_downloading);
        tabDownloaded = view.findViewById(R.id.tab_downloaded);
        // The header starts on the Downloaded tab, which matches currentSelectedIndex 0.
        tabDownloading.setSelected(false);
        tabDownloaded.setSelected(true);
        tabDownloaded.setOnClickListener(downloadTabListener);
        tabDownloading.setOnClickListener(downloadTabListener);
        m_btnSeh = view.findViewById(R.id.btnReSeh);
        m_btnSeh.setOnClickListener(this);

        ImageView close = view.findViewById(R.id.closeBtn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions with a single flag replaces every display option, so only the custom
        // header view is shown.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    View.OnClickListener downloadTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Both tabs are cleared first so that exactly one ends up selected. Any view other
            // than the Downloading tab selects Downloaded.
            tabDownloading.setSelected(false);
            tabDownloaded.setSelected(false);
            if (view == tabDownloading) {
                tabDownloading.setSelected(true);
                currentSelectedIndex = 1;
            } else {
                tabDownloaded.setSelected(true);
                currentSelectedIndex = 0;
            }
            ShowCurrentRecords();
        }
    };

    void InitActivityControl() {
        m_lstRec = findViewById(R.id.lstRecordRecList);

        m_lstRec.setAdapter(m_recApd);

        m_lstRec.setOnItemClickListener(this);
        m_lstRec.setOnItemLongClickListener(this);
    }

    void DOSelectCameraFilter() {
        // On the Downloading tab the dialog gets no all-cameras label and a true last argument. On
        // the Downloaded tab it offers the all-cameras entry and a false last argument.
        if (m_nRecShowSource == 1) {
            m_CamListHelper.ShowCameraSelectDlg(
                    getResources().getString(R.string.str_Cam), "", this, this,
                    true);
        } else {
            m_CamListHelper.ShowCameraSelectDlg(
                    getResources().getString(R.string.str_Cam),
                    getResources().getString(R.string.str_AllCam), this, this,
                    false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == m_btnSeh) {
            DOSelectCameraFilter();
        }
    }

    @Override
    public void OnP2PCamlistSelected(int nCamID, String strCamName) {
        // A negative ID keeps the previous camera filter.
        if (nCamID >= 0) {
            m_nSelCamID = nCamID;
            ShowCurrentRecords();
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

    @Override
    protected void onDestroy() {
        m_inst = null;
        // Pending delayed refreshes are dropped so none runs against a destroyed screen. The
        // cursor is closed before the base teardown.
        m_MsgHandler.removeMessages(MSG_DOWNLOAD_EVENT);
        CloseDBCursor();
        super.onDestroy();
    }

    void CloseDBCursor() {
        if (m_csrRecord != null) {
            m_csrRecord.close();
            m_csrRecord = null;
        }
    }

    /**
     * Acts only on the Downloading tab. An event equal to MSG_DOWNLOAD_EVENT (2) reloads the
     * cursor; any other value, such as 1, only redraws the rows already loaded.
     */
    void refreshDownloadEvent(int event) {
        if (currentSelectedIndex == 1)
            if (event == MSG_DOWNLOAD_EVENT) {
                ShowCurrentRecords();
            } else {
                m_recApd.notifyDataSetChanged();
            }
    }

    void ReloadDBAllRecord() {
        // The old cursor is closed before a new one is opened, so at most one cursor is held.
        CloseDBCursor();
        DBCamStore db = DBCamStore.getInstance(this);
        if (currentSelectedIndex == 1) {
            // Both tabs query with first argument 2 and the camera filter. The Downloading tab
            // passes 0 as the last argument and the Downloaded tab passes 1.
            m_csrRecord = db.SehCameraDownloadRecord(2,
                    m_nSelCamID, 0);
        } else {
            m_csrRecord = db.SehCameraDownloadRecord(2,
                    m_nSelCamID, 1);
        }
    }

    void ShowMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void ShowCurrentRecords() {
        m_nRecShowSource = currentSelectedIndex;
        // A reload counts as an update, so OnDownloadEvent drops any progress event that arrives
        // within a second of it.
        m_dtLastUpdate = new Date();
        ReloadDBAllRecord();
        m_lstRec.setAdapter(m_recApd);
        m_recApd.SetupDBRecord(m_csrRecord);
        m_recApd.notifyDataSetChanged();
    }

    BeanMediaRec getCurrentSelectRec() {
        return this.m_CurrRec;
    }

    int m_nMnuSelpos = 0;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
                                   long id) {
        // Menu order matters, because the switch below maps index 0 to delete, 1 to share and 2 to
        // open. The Downloading tab therefore offers delete only.
        String[] mnuCamItem;
        if (m_nRecShowSource == 1) {
            mnuCamItem = new String[]{getResources().getString(
                    R.string.str_DelRec),};
        } else {
            mnuCamItem = new String[]{getResources().getString(
                    R.string.str_DelRec),
                    getResources().getString(R.string.str_ShareRec),
                    getResources().getString(R.string.str_OpenFiles),};
        }

        m_nMnuSelpos = pos;
        this.m_CurrRec = (BeanMediaRec) m_recApd.getItem(pos);
        // Returning false when there is no record leaves the long click unhandled and shows no
        // menu.
        if (m_CurrRec == null)
            return false;
        File fl = new File(this.m_CurrRec.getMediaPath());
        String fnm = fl.getName();
        // The title expects the file name to contain '-'. The text before the last '-' is
        // formatted by Common.formatedDate with the given pattern.
        String formatedDate = Common.formatedDate(fnm.substring(0, fnm.lastIndexOf("-")), "a hh mm ss MM-dd-yyyy");
        AlertDialog.Builder mnubld = new AlertDialog.Builder(this);
        mnubld.setTitle(formatedDate);

        mnubld.setItems(mnuCamItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int idx) {
                switch (idx) {
                    case 0:
                        BeanMediaRec rc = getCurrentSelectRec();
                        // A record ID of 0 makes delete do nothing.
                        if (rc.getMDID() != 0) {
                            // Downloads still in progress are cancelled on the camera first
                            if ((rc.getMediaType() == 2)
                                    && (rc.getStatus() == 0)) {
                                P2PCam cm = P2PCamMng
                                        .GetInstance()
                                        .GetP2PCamByCamID(rc
                                                .getCamID());
                                if (cm != null)
                                    cm.RemoveDownloadFile(rc
                                            .getCamName());
                            }
                            DBCamStore.getInstance(
                                    CamDownloadRecActivity.this)
                                    .DeleteMediaRec(rc.getMDID());
                            // After the database row is deleted, the media file and its companion
                            // at the same path plus ".jpg" are removed, then the list is reloaded.
                            File fl = new File(rc.getMediaPath());
                            if (fl.exists())
                                fl.delete();
                            File fl1 = new File(rc.getMediaPath()
                                    + ".jpg");
                            if (fl1.exists())
                                fl1.delete();
                            ShowCurrentRecords();
                        }
                        break;
                    case 1:
                        rc = getCurrentSelectRec();
                        String filePath = rc.getMediaPath();

                        File f = new File(filePath);
                        if (f.exists()) {
                            // Shared through the app's FileProvider. Nothing happens if the file is gone.
                            Uri uriFile = SDCardTool.shareUri(CamDownloadRecActivity.this, f);
                            Intent itn = new Intent();
                            itn.setAction(Intent.ACTION_SEND);
                            itn.setType("video/*");
                            itn.putExtra(Intent.EXTRA_STREAM, uriFile);
                            startActivity(Intent.createChooser(itn,
                                    "Share Video"));
                        }
                        break;
                    case 2:
                        rc = getCurrentSelectRec();
                        // Opening also needs a nonzero record ID and an existing file; otherwise
                        // nothing happens.
                        if (rc.getMDID() != 0) {
                            File fl = new File(rc.getMediaPath());
                            if (fl.exists())
                                SDCardTool.openFile(
                                        CamDownloadRecActivity.this,
                                        fl);
                        }
                        break;
                }
            }
        });

        // The Cancel button has an empty listener, so it only closes the dialog.
        mnubld.setNegativeButton(
                getResources().getString(R.string.str_Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = mnubld.show();
        CustomAlertDialog.customAlertDialog(this, dialog);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Rows on the Downloading tab cannot be played. On the Downloaded tab a row opens in
        // AsfPlayerActivity only if its file still exists.
        if (m_nRecShowSource == 1)
            return;

        BeanMediaRec rc = (BeanMediaRec) m_recApd.getItem(pos);
        if (rc != null) {
            File fl = new File(rc.getMediaPath());

            if (fl.exists()) {
                Intent prm = new Intent(this, AsfPlayerActivity.class);
                prm.putExtra("file", rc.getMediaPath());
                startActivity(prm);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Exceptions from the base handler are caught and dropped.
        try {
            super.onConfigurationChanged(config);

        } catch (Exception ex) {

        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Any spinner selection simply reloads the current tab.
        ShowCurrentRecords();
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {

    }

    public void OnDownloadEvent(int hnd, int event) {
        // Events are ignored unless the Downloading tab is shown.
        if (m_nRecShowSource == 1) {
            Date nw = new Date();
            // Progress events refresh the list at most once per second
            if (m_dtLastUpdate == null || event != 1
                    || nw.getTime() - m_dtLastUpdate.getTime() >= 1000) {
                m_dtLastUpdate = nw;

                // Example: with the last update at 0 ms, progress events (1) at 400 ms and 900 ms
                // are dropped and one at 1200 ms is queued. Any other event code is always queued.
                // Each queued message is handled one second later.
                Message msg = Message.obtain();
                msg.what = MSG_DOWNLOAD_EVENT;
                msg.arg1 = event;
                m_MsgHandler.sendMessageDelayed(msg, 1000);
            }
        }

    }


}
