/*
 * Shows an activity listing the recording files on one camera's storage card through
 * CamSDCardRecFilesApd. While no camera is chosen it opens the online-camera picker from
 * CamListHelper. A pick stores the ID and reloads the list, while cancelling the picker closes the
 * activity. A tap plays a file in AsfPlayerActivity and a long press offers delete or download.
 * Card file data arrives through OnRemoteRecFilesData, which outside code reaches via the static
 * GetInstance, and is handed to a handler that refreshes the adapter.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamDowloadItm;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataRecFileItem;

public class CamRecSDCardFilesView extends BaseActivity1
        implements View.OnClickListener, CamListHelper.OnP2PCamlistSelectedIf, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Set at the end of onCreate and cleared in onDestroy. GetInstance returns null outside that
     * span.
     */
    private static CamRecSDCardFilesView m_inst = null;

    public static CamRecSDCardFilesView GetInstance() {
        return m_inst;
    }

    private ListView m_lstRec = null;
    /**
     * 0 means no camera is chosen, and ShowCurrentRecords then opens the picker.
     */
    private int m_nSelCamID = 0;
    private ImageButton m_btnSeh;
    private Button m_btnHelp;
    private CamSDCardRecFilesApd m_recSDCardApd;

    private CamListHelper m_CamListHelper = new CamListHelper();
    /**
     * Saves the long-pressed position, because the menu listener runs later and reads it then.
     */
    private int m_nMnuSelpos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_rec_sdcard_files_view);
        // The adapter must exist before InitActivityControl attaches it to the list.
        m_recSDCardApd = new CamSDCardRecFilesApd(this);
        InitActivityControl();

        setActionBarTitle("");
        // On a fresh start m_nSelCamID is 0, so this opens the camera picker straight away.
        ShowCurrentRecords();

        setActionbarViewType(Actionbar_type.TYPE_SEARCH_CEMERA);
        m_inst = this;
    }

    @Override
    public void onCloseButtonClicked(){
        super.onCloseButtonClicked();
        finish();
    }

    void InitActivityControl() {
        m_btnSeh = (ImageButton)findViewById(R.id.btnReSeh);
        m_btnSeh.setOnClickListener(this);
        m_lstRec = (ListView)findViewById(R.id.lstAlarmRecList);
        m_lstRec.setAdapter(m_recSDCardApd);

        m_lstRec.setOnItemClickListener(this);
        m_lstRec.setOnItemLongClickListener(this);
    }

    void DOSelectCameraFilter() {
        // Passing an empty string adds no leading row, and true limits the list to online cameras.
        // With none online, only an alert appears and the list stays empty.
        m_CamListHelper.ShowCameraSelectDlg(getResources().getString(R.string.str_Cam_online),"",this, this,true );
    }

    @Override
    public void onClick(View v) {
        if( v == m_btnSeh ) {
            DOSelectCameraFilter();
        }
    }

    @Override
    public void OnP2PCamlistSelected(int nCamID, String strCamName) {
        // Picking ID 0 stores 0, so ShowCurrentRecords opens the picker again.
        if( nCamID >= 0 ) {
            m_nSelCamID = nCamID;
            ShowCurrentRecords();
        }
    }

    @Override
    public void OnP2PCamlistCanceled(){
        // Cancelling the picker closes the whole activity, even when it was reopened from the
        // search button.
        finish();
    }

    @Override
    public void OnP2PDevMngPwdOK(){
    }

    @Override
    public void OnP2PDevMngPwdError(){
    }

    @Override
    protected void onDestroy() {
        m_inst = null;
        super.onDestroy();
    }

    void ShowMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    public void ShowCurrentRecords() {
        if( m_nSelCamID == 0 ) {
            m_recSDCardApd.SetupP2PCam(null);
            m_lstRec.setAdapter(m_recSDCardApd);
            DOSelectCameraFilter();
        } else {
            P2PCam cam = P2PCamMng.GetInstance().GetP2PCamByCamID(m_nSelCamID);
            if( cam != null ) {
                m_recSDCardApd.SetupP2PCam(cam);
                // For an offline camera the adapter still gets the camera, but no file refresh is
                // requested. For an online camera RefreshSDCardFiles(true) starts a fetch whose
                // results arrive through OnRemoteRecFilesData.
                if( !cam.ISDeviceOnline() )
                    ShowMsg(getString(R.string.stralm_CameraOffLine));
                else
                    m_recSDCardApd.RefreshSDCardFiles(true);
                m_lstRec.setAdapter(m_recSDCardApd);
            }
        }

        if( m_nSelCamID == 0 )
            setActionBarTitle(getString(R.string.str_AllCam));
        else {
            // If the camera is no longer known, the title shows its raw ID.
            P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamID(m_nSelCamID);
            if( cm != null )
                setActionBarTitle(cm.getCameraName());
            else
                setActionBarTitle("Unknow cam " + m_nSelCamID);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
        // Menu order matters: index 0 deletes and index 1 downloads, matching the switch below.
        String[] mnuCamItem = {getResources().getString(R.string.str_DelRec), getResources().getString(R.string.str_DownloadVideo)};

        m_nMnuSelpos = pos;
        P2PDataRecFileItem fl = (P2PDataRecFileItem)m_recSDCardApd.getItem(pos);
        if( fl == null )
            return false;

        String nm = fl.NamePath;

        AlertDialog.Builder mnubld = new AlertDialog.Builder(this);
        try {
            // Any exception, such as a name without '-', falls back to the raw name as the title.
            String formatedDate = Common.formatedDate(nm.substring(0, nm.lastIndexOf("-")), "a hh mm ss MM-dd-yyyy");
            mnubld.setTitle(formatedDate);
        } catch (Exception e) {
            mnubld.setTitle(nm);
        }

        mnubld.setItems(mnuCamItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int idx) {
                switch (idx) {
                    case 0:
                        m_recSDCardApd.DeleteRecFile(m_nMnuSelpos);
                        break;
                    case 1:
                    {
                        P2PDataRecFileItem itm = (P2PDataRecFileItem)m_recSDCardApd.getItem(m_nMnuSelpos);
                        // A download needs the adapter's camera. An existing item with the same
                        // name only shows a message, and a new one shows a message only when
                        // AddNewDownloadItem returns true.
                        if (itm != null && m_recSDCardApd.m_Cam != null) {
                            P2PCamDowloadItm dld = m_recSDCardApd.m_Cam.GetDownloadItem(itm.NamePath);
                            if (dld != null) {
                                ShowMsg(String.format("%s %s", itm.NamePath, getString(R.string.str_already_exists)));
                            } else {
                                if (m_recSDCardApd.m_Cam.AddNewDownloadItem(itm)) {
                                    ShowMsg(String.format("%s %s", itm.NamePath, getString(R.string.str_Downloading)));
                                }
                            }
                        }
                    }
                        break;
                }
            }
        });

        mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog dialog = mnubld.show();
        CustomAlertDialog.customAlertDialog(this, dialog);

        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Taps are ignored while no camera is chosen.
        if( m_nSelCamID != 0 ) {
            P2PDataRecFileItem fl = (P2PDataRecFileItem)m_recSDCardApd.getItem(pos);
            if( fl != null ) {
                Intent prm = new Intent(this, AsfPlayerActivity.class);
                prm.putExtra("camid", m_nSelCamID);
                prm.putExtra("rmt_file", fl.NamePath);
                startActivity(prm);
            }
        }
    }

    public static final int MSG_READ_RMTFILES = 0x01;
    /**
     * Created without a Looper argument, so the handler binds to the thread that builds the
     * activity, which runs handleMessage on the main thread.
     */
    private Handler m_MsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_READ_RMTFILES:
                    // Re-reads the adapter's file list without starting a new fetch, then redraws
                    // it.
                    m_recSDCardApd.RefreshSDCardFiles(false);
                    m_recSDCardApd.notifyDataSetChanged();
                    break;
            }
        }
    };

    // Called off the UI thread; the list refresh is posted to the handler
    public void OnRemoteRecFilesData(int nP2PHandle) {
        // Data for any other P2P handle is dropped, so results from a previously selected camera
        // do not refresh this list.
        if( m_recSDCardApd.GetCameaP2PHandle() == nP2PHandle ) {
            Message msg = Message.obtain();
            msg.what = MSG_READ_RMTFILES;
            m_MsgHandler.sendMessage(msg);
        }
    }
}
