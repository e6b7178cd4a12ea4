/*
 * Shows and edits a camera's SD card recording settings and drives SD card formatting. onCreate
 * finds the P2PCam by the ID in the serialized "cam" extra and builds two three-entry spinner
 * adapters; InitActivityControl then binds the views, asks the device for its settings and shows
 * the values already held. Device replies come in through onDevRecvSDCardRecConfigData, which
 * posts MSG_REFRESH_DATA so that UpdateSDCardRecCfgConfigShow runs on m_MsgHandler's thread. A
 * format starts a wait dialog and a MSG_SYNC_TIMEOUT poll every 2 seconds that re-requests the
 * settings. OK checks the input, sends it with setSDCardRecConfig, and closes the screen only if
 * that succeeds.
 */
package com.evbelio.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgSDCardRecActivity extends BaseActivity1 {
    /**
     * Set at the end of onCreate and cleared in onDestroy, so GetInstance returns null whenever no
     * such screen is alive.
     */
    static CamCfgSDCardRecActivity m_inst = null;
    private Spinner m_selRecord = null;
    private Spinner m_selReslution = null;
    private EditText m_edRecLen = null;
    private EsnCheckBox m_chkRecVoice = null;
    private EsnCheckBox m_chkRecLoop = null;
    private TextView m_lbSDCardStatus = null;
    private TextView m_lbFreeSapce = null;
    private ProgressBar m_proSpace = null;
    private TextView m_lbRecStu = null;
    private TextView m_btnFormat = null;
    private ImageButton m_btnOK = null;
    private ImageButton m_btnCancel = null;
    private LinearLayout m_layReslu = null;

    private ArrayAdapter m_apdRecPlan;
    private ArrayAdapter m_apdRecReslu;
    private String[] m_arrRecPlan;
    private String[] m_arrRecReslu;

    private BeanCam m_CamData = null;
    private P2PCam m_Cam = null;

    public static CamCfgSDCardRecActivity GetInstance()
    {
        return m_inst;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_cfg_sdcard_rec);

        m_CamData = (BeanCam) this.getIntent().getSerializableExtra("cam");
        // When the ID is 0, m_Cam stays null: the screen then shows no device values, the format
        // button only reports the camera offline, and OK saves nothing.
        if(m_CamData.getID() != 0) {
            P2PCamMng camMng = P2PCamMng.GetInstance();
            m_Cam = camMng.GetP2PCamByCamID(m_CamData.getID());
        }
        // The index order is the record mode value itself: nRecMode selects the entry directly,
        // and the selected position is sent back as the mode.
        m_arrRecPlan = new String[3];
        m_arrRecPlan[0] = getString(R.string.str_rec_none);
        m_arrRecPlan[1] = getString(R.string.str_rec_alarm);
        m_arrRecPlan[2] = getString(R.string.str_rec_allday);
        m_apdRecPlan = new ArrayAdapter (
                this, R.layout.spinner_layout, m_arrRecPlan );
        m_apdRecPlan.setDropDownViewResource(
                R.layout.spinner_dropdown_layout );

        // The order must match GetRecordResultionSelIndex and the switch in SaveCurrentRecordCfg:
        // 0 is 1280x720, 1 is 640x480, 2 is 320x240.
        m_arrRecReslu = new String[3];
        m_arrRecReslu[0] = getString(R.string.str_reslu_720p);
        m_arrRecReslu[1] = getString(R.string.str_reslu_vga);
        m_arrRecReslu[2] = getString(R.string.str_reslu_qvga);
        m_apdRecReslu = new ArrayAdapter (
                this, R.layout.spinner_layout, m_arrRecReslu );
        m_apdRecReslu.setDropDownViewResource(
                R.layout.spinner_dropdown_layout );
        // Both adapters must exist before this call, because it attaches them to the spinners.
        InitActivityControl();
        m_inst = this;

        setActionBarTitle("SD Card Record");
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();

        finish();
    }

    @Override
    protected void onDestroy() {
        m_inst = null;
        // The format polling and its wait dialog end with the screen.
        m_MsgHandler.removeCallbacksAndMessages(null);
        StopFormatCheck();
        super.onDestroy();
    }

 void InitActivityControl()
 {
     m_btnFormat = (TextView ) findViewById(R.id.btnFormat);
     // Starting colour only; UpdateSDCardRecCfgConfigShow recolours and enables or disables the
     // button once device values are shown.
     m_btnFormat.setBackgroundColor(Color.parseColor("#00FF00"));
     m_btnOK = (ImageButton ) findViewById(R.id.btnOK);
     m_btnCancel = (ImageButton ) findViewById(R.id.btnCancel);
     m_selReslution = (Spinner ) findViewById(R.id.selReslution);
     m_selRecord = (Spinner ) findViewById(R.id.selRecord);
     m_edRecLen = (EditText ) findViewById(R.id.edFileLen);
     m_chkRecVoice = (EsnCheckBox ) findViewById(R.id.chkRecVoice);
     m_chkRecLoop = (EsnCheckBox ) findViewById(R.id.chkRecLoop);
     m_layReslu = (LinearLayout ) findViewById(R.id.layRecReslu);

     m_lbSDCardStatus = (TextView ) findViewById(R.id.lbSCardStatus);
     m_proSpace = (ProgressBar ) findViewById(R.id.prgSDCardSize);
     m_lbFreeSapce = (TextView ) findViewById(R.id.lbSDCardFree);
     m_lbRecStu = (TextView ) findViewById(R.id.lbSDRecStu);
     m_lbRecStu.setText("");

     // The activity itself is the listener, and onClick tells the buttons apart by view identity.
     m_btnFormat.setOnClickListener(this);
     m_btnOK.setOnClickListener(this);
     m_btnCancel.setOnClickListener(this);

     m_selRecord.setAdapter(m_apdRecPlan);
     m_apdRecPlan.notifyDataSetChanged();

     m_selReslution.setAdapter(m_apdRecReslu);
     m_apdRecReslu.notifyDataSetChanged();

     if(m_Cam != null)
     {
         // Asks the device for fresh settings, then shows the values already held. The reply
         // arrives through onDevRecvSDCardRecConfigData.
         m_Cam.requDevSDCardRecordCfg();
         UpdateSDCardRecCfgConfigShow();

         // Non-HD devices hide the resolution row, but the spinner keeps its selection and
         // SaveCurrentRecordCfg still reads and sends it.
         if(m_Cam.m_MediaType.ISHDDevice() == false )
             m_layReslu.setVisibility(LinearLayout.GONE);
         else
             m_layReslu.setVisibility(LinearLayout.VISIBLE);
     }

 }

    @Override
    public void onClick(View v) {
        if(v == m_btnOK)
        {
            if( SaveCurrentRecordCfg() )
                finish();
        }
        else
        if(v == m_btnCancel)
        {
            finish();
        }
        else
        if(v == m_btnFormat)
        {
            // The camera must be online before a format is sent, and the wait only starts if
            // SDCardDoFormat reports success.
            if(m_Cam == null || m_Cam.ISDeviceOnline() == false )
            {
                ShowMsg(getString(R.string.stralm_CameraOffLine));
            }
            else
            {
                if (m_Cam.SDCardDoFormat()) {
                    StartSynFormatWaiting();
                }
            }
        }
    }
    /**
     * Picks the entry by width alone; h is not read. For example 1280 gives 0, 640 gives 1, and
     * 320 or any other width gives 2.
     */
    int GetRecordResultionSelIndex(int w, int h)
    {
        if(w == 1280)
            return 0;
        if(w == 640)
            return 1;
        return 2;
    }
    public void UpdateSDCardRecCfgConfigShow()
    {
        if(m_Cam != null )
        {
            // Modes of 3 or more have no entry, so the spinner keeps its previous selection.
            if(m_Cam.m_SDCardRecCfg.nRecMode < 3)
                m_selRecord.setSelection(m_Cam.m_SDCardRecCfg.nRecMode);
            m_selReslution.setSelection(GetRecordResultionSelIndex(m_Cam.m_SDCardRecCfg.nRecFrameW, m_Cam.m_SDCardRecCfg.nRecFrameH));
            m_edRecLen.setText(String.format("%d", m_Cam.m_SDCardRecCfg.nRecLong ));
            m_chkRecVoice.SetBtnChecked( m_Cam.m_SDCardRecCfg.bRecVoice != 0 );
            m_chkRecLoop.SetBtnChecked( m_Cam.m_SDCardRecCfg.bRecLoop != 0 );

            boolean isCardEnable = true;
            // Format is allowed when the card needs formatting (-2) or has a positive size and is
            // not recording. For example size 8000 with nRecStatus 1 disables it, as do -1 and -3.
            if(m_Cam.m_SDCardRecCfg.SDCardSize == -2 || (m_Cam.m_SDCardRecCfg.SDCardSize > 0 && m_Cam.m_SDCardRecCfg.nRecStatus == 0) )
                isCardEnable = true;
            else
                isCardEnable = false;
            if(isCardEnable)
                m_btnFormat.setBackgroundColor(Color.parseColor("#00FF00"));
            else
                m_btnFormat.setBackgroundColor(getResources().getColor(R.color.grgray));
            m_btnFormat.setTextColor(Color.parseColor("#FFFFFF"));
            m_btnFormat.setEnabled(isCardEnable);

            // Negative sizes are status codes: -1 no card, -2 needs formatting, -3 formatting. In
            // those branches the free-space and record-status labels keep their earlier text.
            if(m_Cam.m_SDCardRecCfg.SDCardSize == -1 )
            {
                m_proSpace.setProgress(0);
                m_lbSDCardStatus.setText(R.string.str_SD_not);
            }
            else
            if(m_Cam.m_SDCardRecCfg.SDCardSize == -2 )
            {
                m_proSpace.setProgress(0);
                m_lbSDCardStatus.setText(R.string.str_need_formatsdcard);
            }
            else
            if(m_Cam.m_SDCardRecCfg.SDCardSize == -3 )
            {
                m_proSpace.setProgress(0);
                m_lbSDCardStatus.setText(R.string.str_Formating);
            }
            else
            {
                m_lbSDCardStatus.setText(String.format("%s : %d MB ", getString(R.string.str_SDTotal_Space), m_Cam.m_SDCardRecCfg.SDCardSize) );
                m_lbFreeSapce.setText(String.format("%s : %d MB ", getString(R.string.str_SDFree_Space), m_Cam.m_SDCardRecCfg.SDCardFree) );

                if(m_Cam.m_SDCardRecCfg.SDCardSize == 0 )
                    m_proSpace.setProgress(0);
                else {
                    // Used space as a whole percent with integer division. For example size 8000
                    // and free 2000 give 6000 * 100 / 8000 = 75.
                    int vlu = (m_Cam.m_SDCardRecCfg.SDCardSize - m_Cam.m_SDCardRecCfg.SDCardFree ) * 100 / m_Cam.m_SDCardRecCfg.SDCardSize;
                    m_proSpace.setProgress(vlu);
                }
                if(m_Cam.m_SDCardRecCfg.nRecStatus != 0 )
                    m_lbRecStu.setText(R.string.str_Recording);
                else
                    m_lbRecStu.setText(R.string.str_Record_Stoped);
            }
            // A nonzero counter means a format wait is running. Once the card reports any state
            // other than formatting (-3), that wait is over, so the dialog and polling stop.
            if(m_Cam.m_SDCardRecCfg.SDCardSize != -3  && m_nTestCounter != 0 )
                StopFormatCheck();
        }
    }

    /**
     * Dismisses the wait dialog and zeroes the counter. Calling it when no wait is running only
     * resets the counter.
     */
    void StopFormatCheck()
    {
        if(m_procebar != null )
        {
            m_procebar.dismiss();
            m_procebar = null;
        }
        m_nTestCounter = 0;
    }

    public void onDevRecvSDCardRecConfigData(int hnd)
    {
        // Replies for other cameras share this callback, so they are dropped by comparing P2P
        // handles.
        if(m_Cam != null && hnd == m_Cam.getCameraP2PHandle() )
        {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_DATA;
            // The UI is updated through the handler rather than in this callback.
            m_MsgHandler.sendMessage(msg);
        }
    }

    void ShowMsg(String msg)
    {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Returns false when there is no camera, the length is invalid, or the device call fails. Only
     * a true result from setSDCardRecConfig lets OK close the screen.
     */
    boolean SaveCurrentRecordCfg()
    {
        boolean saved = false;
        if(m_Cam != null )
        {
            int rlen = 0;
            try
            {
                String rl = m_edRecLen.getText().toString();
                if(rl.length() < 1 )
                {
                    ShowMsg( getString(R.string.stralm_invalid_filelen) );
                    return false;
                }
                rlen = Integer.parseInt(rl);
                // The file length must be 1 to 60: "0" or "61" is rejected and "60" is accepted.
                // Empty or non-numeric text fails the same way.
                if(rlen < 1 || rlen > 60 )
                {
                    ShowMsg( getString(R.string.stralm_invalid_filelen) );
                    return false;
                }
            }
            catch (Exception err)
            {
                ShowMsg( getString(R.string.stralm_invalid_filelen) );
                return false;
            }

            // Keeps 1280x720 when the selected position is outside 0 to 2, for example when
            // nothing is selected.
            int w =1280, h = 720;
            switch (m_selReslution.getSelectedItemPosition())
            {
                case 0:
                {
                    w =1280; h = 720;
                    break;
                }
                case 1:
                {
                    w = 640; h = 480;
                    break;
                }
                case 2:
                {
                    w = 320; h = 240;
                    break;
                }
                default:
                {

                    break;
                }

            }
            // The plan spinner position is the mode, and the check boxes are sent as 1 or 0.
            saved = m_Cam.setSDCardRecConfig(m_selRecord.getSelectedItemPosition(), w, h, rlen
                                , m_chkRecVoice.GetBtnChecked() ? 1 : 0, m_chkRecLoop.GetBtnChecked() ? 1 : 0);
        }
        return saved;
    }

    private static final int MSG_REFRESH_DATA = 1;
    private static final int MSG_SYNC_TIMEOUT = 2;

    /**
     * Polls left in the current format wait; zero means no wait is running.
     */
    private int m_nTestCounter = 0;
    private ProgressDialog m_procebar = null;
    /**
     * Created with the default constructor, so it runs messages on the thread that built the
     * activity, where the views can be touched.
     */
    private Handler m_MsgHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_REFRESH_DATA:
                {
                    UpdateSDCardRecCfgConfigShow();
                    break;
                }
                case MSG_SYNC_TIMEOUT:
                {
                    OnProcessTimeOut();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * Each tick re-requests the settings and, while the counter is at least 1, reschedules itself
     * in 2 seconds and counts down. From 100 that is 101 ticks, about 202 seconds, before the
     * timeout toast. If the dialog is already gone, the tick does nothing and the chain ends.
     */
    public void OnProcessTimeOut()
    {
        if(m_procebar != null ) {
            // An offline device ends the wait at once and marks the operation failed.
            if (m_Cam.ISDeviceOnline() == false )
            {
                StopFormatCheck();
                m_lbSDCardStatus.setText(R.string.str_oper_failed);
            }
            else {
                m_Cam.requDevSDCardRecordCfg();
                if (m_nTestCounter < 1) {
                    StopFormatCheck();
                    ShowMsg(getString(R.string.stralm_oper_timeout));
                } else {
                    Message msg = Message.obtain();
                    msg.what = MSG_SYNC_TIMEOUT;
                    m_MsgHandler.sendMessageDelayed(msg, 2000);
                    m_nTestCounter--;
                }
            }
        }
    }

    /**
     * The dialog can be cancelled, and cancelling it stops the wait. A tick still queued then
     * finds no dialog and does nothing.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            StopFormatCheck();
        }
    };

    void StartSynFormatWaiting()
    {
        // The guard keeps a second dialog and a second poll chain from starting while one is
        // running.
        if(m_procebar == null && m_Cam != null && m_Cam.ISDeviceOnline() ) {
            m_nTestCounter = 100;
            Message msg = Message.obtain();
            msg.what = MSG_SYNC_TIMEOUT;
            m_MsgHandler.sendMessageDelayed(msg, 2000);

            // The dialog is indeterminate and cancellable, with the camera name as its title.
            m_procebar = ProgressDialog.show(this, m_Cam.getCameraName(), getString(R.string.str_Formating ) + " ....", true, true, cancelListener);
        }
    }
}
