/*
 * Shows and edits the alarm settings of one P2P camera. onCreate reads the camera bean from the
 * intent and looks up the live camera by ID. InitActivityControl then wires the views, asks the
 * camera for its alarm config and opens a cancellable wait dialog if the config has not been read
 * yet. The handler re-sends the request every two seconds until data arrives or the retry counter
 * passes three. When onDevRecvAlarmConfigData reports a matching handle, the handler cancels the
 * retries, fills the controls from the camera's cached config and closes the dialog. Saving checks
 * the interval, stores a changed push flag locally and sends every setting to the camera.
 */
package com.evbelio.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.DBCamStore;

public class CamCfgAlarmActivity extends BaseActivity1 implements AdapterView.OnItemSelectedListener {

    /**
     * Handler message code posted when alarm config data for this camera has arrived.
     */
    private static final int MSG_REFRESH_DATA = 1;
    /**
     * Handler message code for a delayed retry of the alarm config request.
     */
    private static final int MSG_REQU_DATA = 2;
    /**
     * Set at the end of onCreate, after the controls are built and the first request is sent, and
     * cleared in onDestroy, so it is null whenever no screen is live.
     */
    static CamCfgAlarmActivity m_inst = null;

    static public CamCfgAlarmActivity GetInstance() {
        return m_inst;
    }

    private ArrayAdapter m_apdMoveDet;
    private ArrayAdapter m_apdPreset;
    private ArrayAdapter m_apdAlmInp;
    private ArrayAdapter m_apdAlmVoice;

    private ImageButton m_btnOK = null;
    private ImageButton m_btnCancel = null;
    private LinearLayout m_layAlmInp = null;
    private LinearLayout m_layAlmVoice = null;
    private LinearLayout m_layAlmPIR = null;
    private LinearLayout m_layAlmOutIO = null;
    private LinearLayout m_layAlmPreset = null;
    private LinearLayout m_layOSD = null;
    private LinearLayout m_layPushNotif = null;
    private Spinner m_selMoveDetLevel = null;
    private Spinner m_selInpAlarm = null;
    private Spinner m_selGotoPreset = null;
    private EditText m_edInterval = null;
    private BeanCam m_CamData = null;
    private P2PCam m_Cam = null;
    private ProgressDialog m_procebar = null;
    /**
     * Counts config requests made by reqCameraAlarmConfig. onCreate sets it back to zero after
     * InitActivityControl has already counted one, so counting starts again from the first
     * scheduled retry.
     */
    private int m_nReqDataCount = 0;
    private EsnCheckBox m_chkPIRDet;
    private EsnCheckBox m_chkAlmOutIO;
    private EsnCheckBox m_chkAlmWarnTone;
    private EsnCheckBox m_chkAlmEMail;
    private EsnCheckBox m_chkAlmFtp;
    private EsnCheckBox m_chkOSD;
    private EsnCheckBox m_chkPushNotif;
    /**
     * Eight labels: positions 0 to 6 stand for levels 1 to 7 and position 7 is the disabled entry.
     * The motion and voice spinners both use this array.
     */
    private String m_arrMoveDetLevel[];
    private String m_arrAlmInputLevel[];
    private String m_arrPreset[];
    private Spinner m_selVoiceDet;


    /**
     * Saves the full current form whenever a checkbox click reaches it.
     */
    EsnCheckBox.OnEsnCheckBoxEvent checkboxChangeListener = new EsnCheckBox.OnEsnCheckBoxEvent() {
        @Override
        public boolean OnEsnCheckBox_Click(EsnCheckBox sender) {
            SaveCurrentAlarmConfig();
            return false;
        }

    };
    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity, and
     * all control updates happen there.
     */
    private Handler m_MsgHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DATA:
                    // data arrived, stop the pending retry/timeout cycle
                    removeMessages(MSG_REQU_DATA);
                    UpdateAlarmConfigShow();
                    ExitDataWaiting();
                    break;
                case MSG_REQU_DATA:
                    reqCameraAlarmConfig();
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_cam_cfg_alarm);


        // The launching intent must carry a BeanCam under "cam", because the next line reads its
        // ID without a null check.
        m_CamData = (BeanCam) this.getIntent().getSerializableExtra("cam");

        // An ID of 0 leaves m_Cam null, so InitActivityControl sends no request and shows no data.
        if (m_CamData.getID() != 0) {
            P2PCamMng mng = P2PCamMng.GetInstance();
            this.m_Cam = mng.GetP2PCamByCamID(m_CamData.getID());
        }


        // Builds, for example, "<highest> - 1", "2", "3", "<normal> - 4", "5", "6", "<lowest> - 7"
        // and a disabled label. The positions match GetMoveDetShowItemIndex.
        m_arrMoveDetLevel = new String[]{new StringBuilder(String.valueOf(getString(
                R.string.str_level_highest))).append(" - 1").toString(), "2", "3",
                new StringBuilder(String.valueOf(getString(
                        R.string.str_level_normal))).append(" - 4").toString(), "5", "6",
                new StringBuilder(String.valueOf(getString(
                        R.string.str_level_lowest))).append(" - 7").toString(), getString(R.string.str_level_disabled)};


        m_arrAlmInputLevel = new String[]{getString(R.string.str_level_disabled), getString(R.string.str_normalopen), getString(R.string.str_normalclose)};
        // Position 0 means no preset is called on alarm, and positions 1 to 6 match preset numbers
        // 1 to 6.
        m_arrPreset = new String[]{getString(R.string.str_level_disabled), "1", "2", "3", "4", "5", "6"};


        // This can call finish() when the camera is offline, but onCreate still goes on to set
        // m_inst and the action bar.
        InitActivityControl();

        m_inst = this;

        setActionBarTitle("Alert Setting");
        setActionbarViewType(Actionbar_type.TYPE_DEFAULT);
        this.m_nReqDataCount = 0;

    }


    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }


    /**
     * Looks the camera up again from the manager each time. If the lookup returns null, m_Cam
     * becomes null as well.
     */
    private void initCam() {
        if (m_CamData != null && m_CamData.getID() != 0) {
            P2PCamMng mng = P2PCamMng.GetInstance();
            this.m_Cam = mng.GetP2PCamByCamID(m_CamData.getID());
        }
    }


    @Override
    protected void onDestroy() {
        m_inst = null;
        // The retries and the wait dialog end with the screen.
        m_MsgHandler.removeCallbacksAndMessages(null);
        ExitDataWaiting();
        super.onDestroy();

    }

    /**
     * Binds the views and adapters first, because UpdateAlarmConfigShow and SaveCurrentAlarmConfig
     * read these fields. The preset and OSD rows start hidden here.
     */
    void InitActivityControl() {

        m_btnOK = (ImageButton) this.findViewById(R.id.btnOK);
        m_btnCancel = (ImageButton) this.findViewById(R.id.btnCancel);
        // Both buttons are handled by onClick below.
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        m_selMoveDetLevel = (Spinner) this.findViewById(R.id.selSSID);
        m_apdMoveDet = new ArrayAdapter(this, R.layout.spinner_layout, m_arrMoveDetLevel);
        m_apdMoveDet.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        m_selMoveDetLevel.setAdapter(m_apdMoveDet);
        m_selMoveDetLevel.setOnItemSelectedListener(this);

        m_layAlmPIR = (LinearLayout) findViewById(R.id.layAlmPIRCfg);
        m_layAlmInp = (LinearLayout) findViewById(R.id.layAlmInput);
        m_layAlmVoice = (LinearLayout) findViewById(R.id.layAlmVoice);
        m_layAlmOutIO = (LinearLayout) findViewById(R.id.layAlmOutIO);
        m_layAlmPreset = (LinearLayout) findViewById(R.id.layAlmPreset);
        m_layAlmPreset.setVisibility(View.GONE);
        m_layOSD = (LinearLayout) findViewById(R.id.layOSD);
        m_layPushNotif = (LinearLayout) findViewById(R.id.layPushNotif);
        m_layOSD.setVisibility(View.GONE);

        m_selInpAlarm = (Spinner) this.findViewById(R.id.selInpAlm);
        m_apdAlmInp = new ArrayAdapter(this, R.layout.spinner_layout, m_arrAlmInputLevel);
        m_apdAlmInp.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        m_selInpAlarm.setAdapter(m_apdAlmInp);
        m_selInpAlarm.setOnItemSelectedListener(this);

        m_selVoiceDet = (Spinner) findViewById(R.id.selAlmVoc);
        m_apdAlmVoice = new ArrayAdapter(this, R.layout.spinner_layout, m_arrMoveDetLevel);
        m_apdAlmVoice.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        m_selVoiceDet.setAdapter(m_apdAlmVoice);
        m_selVoiceDet.setOnItemSelectedListener(this);

        m_chkPIRDet = (EsnCheckBox) findViewById(R.id.chkAlmPIR);
        m_chkAlmOutIO = (EsnCheckBox) findViewById(R.id.chkAlmOut);
        m_chkAlmWarnTone = (EsnCheckBox) findViewById(R.id.chkAlmWarnTone);
        m_chkAlmEMail = (EsnCheckBox) findViewById(R.id.chkAlmEMail);
        m_chkAlmFtp = (EsnCheckBox) findViewById(R.id.chkAlmFTP);
        m_selGotoPreset = (Spinner) findViewById(R.id.selPreset);
        m_apdPreset = new ArrayAdapter(this, R.layout.spinner_layout, m_arrPreset);
        m_apdPreset.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        m_selGotoPreset.setAdapter(m_apdPreset);
        m_selGotoPreset.setOnItemSelectedListener(this);
        m_edInterval = (EditText) findViewById(R.id.edAlmInterv);

        m_chkOSD = (EsnCheckBox) findViewById(R.id.chkOSD);
        m_chkPushNotif = (EsnCheckBox) findViewById(R.id.chkPushNotif);

        initCam();

        // The camera is asked directly once, then StartDataLoadWaiting may start the counted retry
        // loop. The controls are filled at once from whatever config is cached.
        if (m_Cam != null) {
            m_Cam.reqAlarmConfig();
            StartDataLoadWaiting();
            UpdateAlarmConfigShow();
        }


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Takes focus off the interval field each time the screen starts.
        m_edInterval.clearFocus();
    }


    /**
     * Spinner picks are not acted on here; SaveCurrentAlarmConfig reads the positions when saving.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void onClick(View v) {
        // The screen closes only if saving succeeds. An invalid interval or a failed save keeps it
        // open.
        if (v == m_btnOK) {

            if (SaveCurrentAlarmConfig())
                finish();

        } else if (v == m_btnCancel)
            finish();
    }


    /**
     * Can be called repeatedly; once the dialog is dismissed the field is null and later calls do
     * nothing.
     */
    private void ExitDataWaiting() {
        if (m_procebar != null) {
            m_procebar.dismiss();
            m_procebar = null;
        }
    }


    /**
     * With each call the counter rises. For counts 1 to 3 it schedules another call 2000 ms later
     * and then re-sends the request. At count 4 it closes the connection, shows a timeout toast
     * and closes the screen. MSG_REFRESH_DATA removes the pending retry.
     */
    private void reqCameraAlarmConfig() {

        m_nReqDataCount++;
        if (m_nReqDataCount > 3) {
            m_Cam.closeDeviceConnection();
            ShowMsg(getString(R.string.stralm_oper_timeout));
            finish();
        } else {
            Message msg = Message.obtain();
            msg.what = MSG_REQU_DATA;
            // The retry is queued before the request is sent, so it is already pending if a reply
            // comes back quickly.
            m_MsgHandler.sendMessageDelayed(msg, 2000);
            m_Cam.reqAlarmConfig();
        }
    }


    /**
     * Clears any earlier dialog first. An offline or missing camera closes the screen at once.
     */
    private void StartDataLoadWaiting() {
        ExitDataWaiting();
        if (m_Cam == null || m_Cam.ISDeviceOnline() == false) {
            ShowMsg(getString(R.string.stralm_CameraOffLine));
            finish();
            return;
        }

        // If the camera has already read its config, no retry loop or dialog starts;
        // UpdateAlarmConfigShow shows the cached values right after this.
        if (m_Cam.m_bAlmCfgRead == false) {
            reqCameraAlarmConfig();
            // The dialog is cancelable, so pressing back triggers cancelListener, which closes the
            // screen.
            m_procebar = ProgressDialog.show(this, m_Cam.getCameraName(), "", true, true, cancelListener);
        }
    }


    /**
     * Maps a device level to a spinner position. For example, 4 gives 3, the "- 4" entry; 0, 8 or
     * any out-of-range value gives 7, the disabled entry.
     */
    int GetMoveDetShowItemIndex(int lev) {
        if (lev >= 1 && lev <= 7)
            return lev - 1;
        else
            return 7;
    }


    /**
     * The inverse of GetMoveDetShowItemIndex: position 3 sends level 4, and position 7 becomes 8,
     * which is above 7, so level 0 is sent.
     */
    int GetMoveDetLevelSelValue() {
        int lev = m_selMoveDetLevel.getSelectedItemPosition();
        if (++lev > 7)
            lev = 0;
        return lev;
    }


    public void UpdateAlarmConfigShow() {
        initCam();
        if (m_Cam != null) {
            int ck = GetMoveDetShowItemIndex(m_Cam.m_AlmCfg.MoveDetLevel);
            if (ck < 0)
                ck = 0;
            m_selMoveDetLevel.setSelection(ck);

            // Raises a cached interval below 30 to 30 in the camera's own config object, so the
            // field never shows a value that saving would reject. For example, 10 is shown as 30.
            if (m_Cam.m_AlmCfg.AlarmInterval < 30)
                m_Cam.m_AlmCfg.AlarmInterval = 30;
            String alm =   String.format("%d", m_Cam.m_AlmCfg.AlarmInterval);
            Log.e("TAG","interval time saved  "+alm);
            m_edInterval.setText(String.format("%d", m_Cam.m_AlmCfg.AlarmInterval));
            m_edInterval.clearFocus();


            // Unsupported features hide their rows and reset their controls, so a later save sends
            // neutral values for them.
            if (m_Cam.m_AlmCfg.isSupportPIR()) {
                m_layAlmPIR.setVisibility(View.VISIBLE);
                m_chkPIRDet.SetBtnChecked(m_Cam.m_AlmCfg.PIRAlmLevel > 0);
            } else {
                m_layAlmPIR.setVisibility(View.GONE);
                m_chkPIRDet.SetBtnChecked(false);
            }

            if (m_Cam.m_AlmCfg.isSupportIO()) {
                m_layAlmInp.setVisibility(View.VISIBLE);
                m_layAlmOutIO.setVisibility(View.VISIBLE);
                m_chkAlmOutIO.SetBtnChecked(m_Cam.m_AlmCfg.isAlarmOutChecked());
                m_selInpAlarm.setSelection(m_Cam.m_AlmCfg.GetAlarmIOInputSet());
            } else {
                m_layAlmInp.setVisibility(View.GONE);
                m_layAlmOutIO.setVisibility(View.GONE);
                m_chkAlmOutIO.SetBtnChecked(false);
                m_selInpAlarm.setSelection(0);
            }

            if (m_Cam.m_AlmCfg.isSupportVOICE()) {
                m_layAlmVoice.setVisibility(View.VISIBLE);
                // The voice level is used as a position in the same eight-label list as motion. A
                // negative value selects position 0.
                if (m_Cam.m_AlmCfg.GetVoiceAlarmDetLevel() > -1)
                    m_selVoiceDet.setSelection(m_Cam.m_AlmCfg.GetVoiceAlarmDetLevel());
                else
                    m_selVoiceDet.setSelection(0);
            } else {
                m_layAlmVoice.setVisibility(View.GONE);
                // Selects the last label, which is the disabled entry.
                if (m_arrMoveDetLevel.length > 0)
                    m_selVoiceDet.setSelection(m_arrMoveDetLevel.length - 1);
                else
                    m_selVoiceDet.setSelection(0);
            }

            m_chkAlmWarnTone.SetBtnChecked(m_Cam.m_AlmCfg.isWarnToneChecked());
            m_chkAlmEMail.SetBtnChecked(m_Cam.m_AlmCfg.EmailAlarm > 0);
            m_chkAlmFtp.SetBtnChecked(m_Cam.m_AlmCfg.FTPAlarm > 0);
            // The preset number from the config is used directly as a position in m_arrPreset.
            m_selGotoPreset.setSelection(m_Cam.m_AlmCfg.GetAlarmPTZPresetCall());
            m_chkOSD.SetBtnChecked(m_Cam.m_AlmCfg.isSupportOSD());

            // The push flag comes from the camera info record, not from the alarm config.
            boolean isPushEnable = m_Cam.m_CamInfor.isDeviceEnablePush();
            m_chkPushNotif.SetBtnChecked(isPushEnable);


        }


    }


    /**
     * Uses the application context, so a toast shown just before finish() still appears.
     */
    void ShowMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }


    boolean SaveCurrentAlarmConfig() {
        initCam();
        if (m_Cam == null)
            return false;
        int moveDet = GetMoveDetLevelSelValue();
        int almintv;
        try {
            String intervText = m_edInterval.getText().toString();
            // The interval must be a whole number from 30 to 240 inclusive. For example, "29" and
            // "" are rejected and "240" is accepted. Text that is not a number is caught below.
            if (intervText.length() == 0) {
                ShowMsg(getString(R.string.stralm_invalid_alarm_interval));
                return false;
            }
            almintv = Integer.parseInt(intervText);
            if (almintv < 30 || almintv > 240) {
                ShowMsg(getString(R.string.stralm_invalid_alarm_interval));
                return false;
            }
        } catch (Exception e) {
            ShowMsg(getString(R.string.stralm_invalid_alarm_interval));
            return false;
        }

        // A changed push flag is written to the camera info and the local store before the camera
        // call, so it stays saved even if setAlarmConfig returns false.
        if (m_Cam.m_CamInfor.isDeviceEnablePush() != m_chkPushNotif.GetBtnChecked()) {
            //如果推送已改变
            m_Cam.m_CamInfor.SetDevicePushEnabled(m_chkPushNotif.GetBtnChecked()); //更新数据
            DBCamStore db = DBCamStore.getInstance();
            db.UpdateCamInfor(m_Cam.m_CamInfor);
        }

        // The PIR checkbox is sent as 120 or 0, and spinner positions are sent as raw indexes. The
        // result decides whether onClick closes the screen.
        return m_Cam.setAlarmConfig(
                moveDet,
                almintv,
                (byte) (m_chkPIRDet.GetBtnChecked() ? 120 : 0),
                m_selInpAlarm.getSelectedItemPosition(),
                m_chkAlmOutIO.GetBtnChecked(),
                m_selVoiceDet.getSelectedItemPosition(),
                m_chkAlmWarnTone.GetBtnChecked(),
                m_chkAlmEMail.GetBtnChecked(),
                m_chkAlmFtp.GetBtnChecked(),
                m_selGotoPreset.getSelectedItemPosition(),
                m_chkOSD.GetBtnChecked(),
                false);
    }


    /**
     * Replies for other cameras are ignored by comparing P2P handles. Work is posted to
     * m_MsgHandler, so the control updates run on the handler's thread whichever thread calls
     * this.
     */
    public void onDevRecvAlarmConfigData(int Handle) {
        if (m_Cam != null && Handle == m_Cam.getCameraP2PHandle()) {
            Message msg = Message.obtain();
            msg.what = MSG_REFRESH_DATA;
            m_MsgHandler.sendMessage(msg);
        }
    }


    /**
     * Cancelling the wait dialog closes the screen instead of leaving it without data.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

}
