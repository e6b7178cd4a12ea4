/*
 * Lets the user view and change the night-vision (IR LED) setup of one camera: off, automatic with
 * a sensitivity level, or a daily on window. The camera comes from the intent extra "cam" or,
 * failing that, from a selection dialog, and its settings live in the camera's m_IRLedCfg, which
 * this screen reads and writes in place. UpdateLedConfigShow copies that config into the radio
 * buttons, slider and time labels. Each user change (mode row, slider drag, picked time, OK) runs
 * SaveCurrentLEDConfig, which writes the fields back and sends them. A config that arrives later
 * comes in through onDevRecvLedConfigData and is redrawn through the activity's handler.
 */
package com.evbelio.app;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgIRLedActivity extends BaseActivity1 implements
                                                CompoundButton.OnCheckedChangeListener,
                                                SeekBar.OnSeekBarChangeListener,
                                                AdapterView.OnItemSelectedListener,
                                                CamListHelper.OnP2PCamlistSelectedIf {

    RelativeLayout onOffLayout;
    RelativeLayout autoLayout;
    LinearLayout schedulContainer;
    RelativeLayout scheduleLayout;
    RelativeLayout startTimeContainer;
    RelativeLayout endTimeContainer;
    TextView startTimeTV;
    TextView endTimeTv;

    RelativeLayout mNightVisionLayout;
    LinearLayout mScheduleLayout;

    /**
     * Points at the live screen from the end of onCreate until onDestroy and is null otherwise, so
     * callers of GetInstance must check for null.
     */
    static CamCfgIRLedActivity m_inst = null;
    public static CamCfgIRLedActivity GetInstance() {
        return m_inst;
    }

    private Button m_btnOK = null;
    private Button m_btnCancel = null;

    private SeekBar m_sldLevel = null;
    private TextView m_lbLevel = null;

    private BeanCam m_CamData = null;
    private P2PCam   m_Cam = null;

    /**
     * True when the camera's upper detection threshold is above 100. It chooses the scale that
     * converts between slider progress and IR_DetLow, and only UpdateLedConfigShow sets it, so a
     * save uses the scale of the last read.
     */
    private boolean m_bIRHiLev = false;

    private CamListHelper m_CamListHelper = new CamListHelper();

    private RadioButton  m_rdIRClose = null;
    private RadioButton  m_rdIRAuto = null;
    private RadioButton  m_rdIRSch = null;

    private Button m_btnStartTime = null;
    private Button m_btnEndTime = null;

    private LinearLayout m_layAuto = null;
    private LinearLayout m_laySch = null;

    private SeekBar mAlertSeekBar;

    /**
     * Whether the start and end fields hold a schedule that may be saved; ReadIRSchValue derives
     * it from the camera's bitmask.
     */
    boolean m_bChangeSchTime;
    /**
     * Schedule times as 24-hour hour and minute, filled by ReadIRSchValue or the time picker and
     * turned into slot bits by SaveCurrentLEDConfig.
     */
    int m_nStartHour, m_nStartMin;
    int m_nEndHour, m_nEndMin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_cfg_irled);

        // A camera ID of 0 counts as no camera, which leaves m_Cam null and leads to the selection
        // dialog below.
        m_CamData = (BeanCam) getIntent().getSerializableExtra("cam");
        if (m_CamData != null) {
            int camid = m_CamData.getID();
            if (camid != 0) {
                P2PCamMng camMng = P2PCamMng.GetInstance();
                m_Cam = camMng.GetP2PCamByCamID(m_CamData.getID());
            }
        }

        // Must follow the camera lookup, since it requests and shows the config only when m_Cam is
        // already set.
        InitActivityControl();

        m_inst = this;

        // With no camera the user picks one, and OnP2PCamlistSelected or OnP2PCamlistCanceled
        // continues from there.
        if (m_Cam == null) {
            m_CamListHelper.ShowCameraSelectDlg(getResources().getString(
                                R.string.str_Cam_online), "", this, this, true);
        }

        setActionBarTitle("Night Vision");

    }

    @Override
    protected void onDestroy() {
        m_inst = null;
        super.onDestroy();
    }

    void InitActivityControl() {
        startTimeTV = (TextView) findViewById(R.id.startTimeTV);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);

        schedulContainer = (LinearLayout) findViewById(R.id.schedul_container);

        scheduleLayout = (RelativeLayout)findViewById(R.id.scheduleLayout);
        onOffLayout = (RelativeLayout)findViewById(R.id.onOffLayout);
        autoLayout = (RelativeLayout)findViewById(R.id.autoLayout);

        mAlertSeekBar = (SeekBar) findViewById(R.id.alertSeekBar);



        startTimeContainer = (RelativeLayout)findViewById(R.id.startTimeLayout);
        endTimeContainer = (RelativeLayout)findViewById(R.id.endTimeLayout);

        mNightVisionLayout = (RelativeLayout) findViewById(R.id.night_vision_lyout);
        mScheduleLayout = (LinearLayout) findViewById(R.id.schedulelayout);

        m_btnOK = (Button) findViewById(R.id.btnOK);
        m_btnCancel = (Button) findViewById(R.id.btnCancel);

        m_sldLevel = (SeekBar) findViewById(R.id.sekLevel);
        m_lbLevel = (TextView) findViewById(R.id.lbAlarmLevel);

        m_layAuto = (LinearLayout) findViewById(R.id.layIRAuto);
        m_laySch = (LinearLayout) findViewById(R.id.laySch);

        m_rdIRClose = (RadioButton) findViewById(R.id.rdClose);
        m_rdIRAuto = (RadioButton) findViewById(R.id.rdAuto);
        m_rdIRSch = (RadioButton) findViewById(R.id.rdSch);

        // The mode radios are never checked by tapping them; their surrounding rows do it through
        // radioBtnChangeListener, which keeps exactly one of them checked.
        m_rdIRClose.setEnabled(false);
        m_rdIRAuto.setEnabled(false);
        m_rdIRSch.setEnabled(false);

        m_btnStartTime = (Button) findViewById(R.id.btnStartTime);
        m_btnEndTime = (Button) findViewById(R.id.btnEndTime);

        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);

        startTimeTV.setOnClickListener(this);
        endTimeTv.setOnClickListener(this);
        m_btnStartTime.setOnClickListener(this);
        m_btnEndTime.setOnClickListener(this);

        // The slider listener is attached only after this first fill, so setting the initial
        // progress does not trigger a save.
        if (m_Cam !=null) {
            m_Cam.reqIRLedConfig();
            UpdateLedConfigShow();
        }

        m_sldLevel.setOnSeekBarChangeListener(this);

        scheduleLayout.setOnClickListener(radioBtnChangeListener);
        autoLayout.setOnClickListener(radioBtnChangeListener);
        onOffLayout.setOnClickListener(radioBtnChangeListener);

        // Matches the enabled state and dimming of the controls to the mode checked above; with no
        // camera no radio is checked, and the schedule look is used.
        setViewForOption();
    }

    private void setViewForOption() {
        // Alpha 0.4 marks the time rows as inactive; the slider is disabled and dimmed to 0.8 in
        // both the off and the schedule mode.
        if (m_rdIRClose.isChecked()) {
            m_sldLevel.setEnabled(false);
            m_sldLevel.setAlpha(0.8f);
            startTimeContainer.setAlpha(0.4f);
            endTimeContainer.setAlpha(0.4f);
            startTimeTV.setEnabled(false);
            endTimeTv.setEnabled(false);
        } else if (m_rdIRAuto.isChecked()) {
            m_sldLevel.setAlpha(1);
            startTimeContainer.setAlpha(0.4f);
            endTimeContainer.setAlpha(0.4f);
            startTimeTV.setEnabled(false);
            endTimeTv.setEnabled(false);
        } else {
            startTimeContainer.setAlpha(1f);
            endTimeContainer.setAlpha(1f);
            startTimeTV.setEnabled(true);
            endTimeTv.setEnabled(true);
            m_sldLevel.setEnabled(false);
            m_sldLevel.setAlpha(0.8f);
            mScheduleLayout.setAlpha(1f);
        }
    }

    /**
     * Every row click first clears all three radios and resets the shared look, then checks one
     * mode and dims what that mode does not use.
     */
    View.OnClickListener radioBtnChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            m_rdIRClose.setChecked(false);
            m_rdIRAuto.setChecked(false);
            m_rdIRSch.setChecked(false);

            startTimeContainer.setAlpha(1f);
            endTimeContainer.setAlpha(1f);
            m_sldLevel.setEnabled(true);
            m_sldLevel.setAlpha(1f);

            if (view == onOffLayout) {
                m_rdIRClose.setChecked(true);
                m_sldLevel.setEnabled(false);
                m_sldLevel.setAlpha(0.8f);
                startTimeContainer.setAlpha(0.4f);
                endTimeContainer.setAlpha(0.4f);
                startTimeTV.setEnabled(false);
                endTimeTv.setEnabled(false);

            } else if (view == autoLayout) {
                m_rdIRAuto.setChecked(true);
                startTimeContainer.setAlpha(0.4f);
                endTimeContainer.setAlpha(0.4f);
                startTimeTV.setEnabled(false);
                endTimeTv.setEnabled(false);
            } else {
                m_rdIRSch.setChecked(true);
                startTimeTV.setEnabled(true);
                endTimeTv.setEnabled(true);
                m_sldLevel.setEnabled(false);
                m_sldLevel.setAlpha(0.8f);
            }
            // The choice is sent at once. Choosing the schedule mode while the times are unusable
            // shows a message and sends nothing, but the radio stays checked.
            SaveCurrentLEDConfig();
        }
    };

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    @Override
    public void OnP2PCamlistSelected(int camid, String camName) {
        // Negative IDs mean nothing was chosen and are ignored.
        if (camid >= 0) {
            P2PCamMng camMng = P2PCamMng.GetInstance();
            m_Cam = camMng.GetP2PCamByCamID(camid);
            m_CamData = m_Cam.getCamInfor();

            // The helper reports back through OnP2PDevMngPwdOK, which fills the screen, or through
            // OnP2PDevMngPwdError, which closes it.
            m_CamListHelper.ValidCurrentMngPwdAndCfg(this, m_Cam, this);
        }
    }

    @Override
    public void OnP2PCamlistCanceled() {
        finish();
    }

    @Override
    public void OnP2PDevMngPwdOK() {
        UpdateLedConfigShow();
    }

    @Override
    public void OnP2PDevMngPwdError() {
        Toast toast = Toast.makeText(getApplicationContext(),
                getString(R.string.stralm_PwdError), Toast.LENGTH_LONG);
        toast.show();
        OnP2PCamlistCanceled();
    }



    /**
     * Records which time the open picker edits; the listener reads this field when the time is
     * set.
     */
    boolean m_bSelTime_Start = true;
    void doSelectTime(boolean isstart) {
        int hour = isstart ? m_nStartHour : m_nEndHour;
        int min = isstart ? m_nStartMin : m_nEndMin;
        m_bSelTime_Start = isstart;
        // The picker starts at the current value and uses a 12-hour view.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (m_bSelTime_Start) {
                    m_nStartHour = hourOfDay;
                    m_nStartMin = minute;
                } else {
                    m_nEndHour = hourOfDay;
                    m_nEndMin = minute;
                }
                // A picked time makes the schedule valid, so it is set before the save.
                m_bChangeSchTime = true;
                UpdateIRSchTimeShow();
                SaveCurrentLEDConfig();
            }
        }, hour, min, false);
        timePickerDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The screen closes only if the save succeeds; an unusable schedule or a failed send keeps
        // it open.
        if (v == m_btnOK) {
            if (SaveCurrentLEDConfig()) {
                finish();
            }
        }
        else if (v == m_btnCancel) {
            finish();
        }
        else if (v == m_btnStartTime) {
            doSelectTime(true);
        }
        else if (v == m_btnEndTime) {
            doSelectTime(false);
        }
        else if (v == endTimeTv) {
            doSelectTime(false);
        }
        else if (v == startTimeTV) {
            doSelectTime(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    /**
     * Shows the raw slider progress, not the threshold stored in the config.
     */
    void UpdateCurrentLedLevelShow() {
        int idx = m_sldLevel.getProgress();
        m_lbLevel.setText(String.format("%d", idx));
    }

    /**
     * Decodes the schedule bitmask into one start and one end time. Each of the 96 bits in
     * IRLED_SCH_0..2, lowest bit first, stands for a 15-minute slot, so word 0 covers 00:00 to
     * 07:45, word 1 covers 08:00 to 15:45 and word 2 covers 16:00 to 23:45.
     */
    void ReadIRSchValue() {
        m_nStartHour = m_nStartMin = 0;
        m_nEndHour = m_nEndMin = 0;
        int nv, nstv, netv;
        nstv = netv = 0;
        boolean sok, eok, ctu;
        ctu = sok = eok = false;
        //15 min
        int[] IRSCH_DATA = {
                m_Cam.m_IRLedCfg.IRLED_SCH_0,
                m_Cam.m_IRLedCfg.IRLED_SCH_1,
                m_Cam.m_IRLedCfg.IRLED_SCH_2
        };
        // nIdx is the 1-based slot number, so a slot starts at minute (nIdx - 1) * 15; cnt counts
        // off-to-on and on-to-off changes.
        int nIdx = 0;
        int cnt = 0;
        for (int i = 0; i < IRSCH_DATA.length; i++) {
            nv = 1;
            for (int j = 0; j < 32; j++) {
                nIdx++;
                if ((IRSCH_DATA[i] & nv) != 0) {
                    //on
                    if (!ctu) {
                        // The first on slot after slot 0 sets the start: slot 32 gives nIdx 33 and
                        // 33*15 - 15 = 480 minutes, which is 08:00. A block that starts in slot 0
                        // leaves the start at 00:00.
                        if (!sok && nIdx > 1) {
                            //start
                            nstv = nIdx * 15;
                            if (nstv > 0) {
                                nstv -= 15;
                            }
                            m_nStartHour = nstv / 60;
                            m_nStartMin = nstv % 60;
                            sok = true;
                        }
                        cnt++;
                    }
                    ctu = true;
                } else {
                    // The first on-to-off change sets the end to the minute of the first off slot,
                    // so the end is exclusive: slots 32 to 79 read back as 08:00 to 20:00 with cnt
                    // 2.
                    if (ctu) {
                        cnt++;
                        if (!eok) {
                            netv  = nIdx * 15;
                            if (netv  > 0) {
                                netv  -= 15;
                            }
                            m_nEndHour = netv  / 60;
                            m_nEndMin = netv  % 60;
                            eok = true;
                        }
                    }
                    ctu = false;
                }
                nv <<= 1;
            }
        }

        // A block that is still on in the last slot, with no end found, runs to midnight and is
        // shown as 23:59. For example, slots 80 to 95 give 20:00 to 23:59 with cnt 1.
        if (m_nEndHour == 0 && m_nEndMin == 0 && ctu && !eok) {
            //23:59
            m_nEndHour = 23;
            m_nEndMin = 59;
        }

        // usable only with 1 to 3 on/off transitions
        m_bChangeSchTime = false;
        // A window over midnight, such as slots 0 to 23 plus 88 to 95, gives start 22:00 from slot
        // 88, end 06:00 from slot 24, and cnt 3. Two or more separate blocks reach a cnt of 4 or
        // more and mark the times unusable, and so does an all-off mask with cnt 0.
        if (cnt > 0 && cnt < 4) {
            m_bChangeSchTime = true;
        }
    }

    /**
     * Converts 24-hour time to 12-hour text: hour 0 gives 12 AM, 12 gives 12 PM and 13 gives 01
     * PM, with both parts padded to two digits.
     */
    String MakeHourShow12H(int h, int m) {
        String amPm = "AM";
        if (h > 11) {
            h = h - 12;
            amPm = "PM";
        }
        if (h == 0) {
            h = 12;
        }
        String res = String.format("%02d:%02d %s", h, m, amPm);
        return res;
    }

    void UpdateIRSchTimeShow() {
        startTimeTV.setText(MakeHourShow12H(m_nStartHour, m_nStartMin));
        endTimeTv.setText(MakeHourShow12H(m_nEndHour, m_nEndMin));
    }

    private void disableNightVision() {

    }

    /**
     * Shows the auto panel or the schedule panel for the checked mode. If both radios were
     * checked, the auto branch unchecks the schedule radio first, so only the auto panel shows.
     */
    void UpdateIRCfgLayShow() {
        if (m_rdIRAuto.isChecked()) {
            m_layAuto.setVisibility(View.VISIBLE);
            m_rdIRSch.setChecked(false);
        } else {
            m_layAuto.setVisibility(View.GONE);
            disableNightVision();
        }
        if (m_rdIRSch.isChecked()) {
            m_laySch.setVisibility(View.VISIBLE);
            m_rdIRAuto.setChecked(false);

            mNightVisionLayout.setEnabled(true);
            mScheduleLayout.setEnabled(false);
            mNightVisionLayout.setAlpha(1f);
            mScheduleLayout.setAlpha(0.4f);
        } else {
            m_laySch.setVisibility(View.GONE);
        }

    }

    public void UpdateLedConfigShow() {
        if (m_Cam == null)
            return;

        // Called before any m_IRLedCfg field is read below.
        m_Cam.readIRLedConfig();

        // Only 0 (off) and 2 (schedule) are matched exactly. Any other value is shown as auto.
        // The mode shown before is cleared first, so only the camera's mode stays checked.
        m_rdIRClose.setChecked(false);
        m_rdIRAuto.setChecked(false);
        m_rdIRSch.setChecked(false);
        if (m_Cam.m_IRLedCfg.IRLED_Config == 0) {
            m_rdIRClose.setChecked(true);
        }
        else if (m_Cam.m_IRLedCfg.IRLED_Config == 2){
            m_rdIRSch.setChecked(true);
        }
        else {
            m_rdIRAuto.setChecked(true);
        }

        // In the high scale, progress = (IR_DetLow - 100) / 3, so 250 becomes 50; otherwise
        // IR_DetLow is used directly. Either way the value is clamped to 0..99.
        int minv = m_Cam.m_IRLedCfg.IR_DetLow;
        m_bIRHiLev = m_Cam.m_IRLedCfg.IR_DetHigh > 100;
        if (m_bIRHiLev) {
            minv = m_Cam.m_IRLedCfg.IR_DetLow - 100;
            minv /= 3;
        }
        if (minv < 0) minv = 0;
        else if (minv > 99) minv = 99;

        // After the listener is attached, a change of progress here calls onProgressChanged, which
        // saves only a change that the user made.
        m_sldLevel.setProgress(minv);
        UpdateCurrentLedLevelShow();

        ReadIRSchValue();

        // Only shows the times; a refresh writes nothing back to the camera.
        UpdateIRSchTimeShow();

        UpdateIRCfgLayShow();

    }

    void ShowMsg(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(),
                msg, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes the checked mode into m_IRLedCfg and sends it, returning the send result. It returns
     * false with no camera or with an unusable schedule, and then nothing is sent. With no mode
     * checked, the config is sent unchanged.
     */
    boolean SaveCurrentLEDConfig()
    {
        if(m_Cam == null)
            return false;

        boolean bset = false;
        if (m_rdIRClose.isChecked()) {
            m_Cam.m_IRLedCfg.IRLED_Config = 0;
        }
        else if (m_rdIRAuto.isChecked()) {
            //range
            int rng = m_Cam.m_IRLedCfg.IR_DetHigh - m_Cam.m_IRLedCfg.IR_DetLow;
            if (rng < 7) {
                rng = 7;
            }

            m_Cam.m_IRLedCfg.IRLED_Config = 1;
            // The inverse of the read scale: progress 50 gives 50*3 + 100 = 250, kept within
            // 100..400. In the low scale, progress 20 with a width of 10 gives thresholds 20 and
            // 30, and the low value is never below 3.
            if (m_bIRHiLev) {
                m_Cam.m_IRLedCfg.IR_DetLow = m_sldLevel.getProgress()*3 + 100;
                if (m_Cam.m_IRLedCfg.IR_DetLow < 100) {
                    m_Cam.m_IRLedCfg.IR_DetLow = 100;
                }
                else if (m_Cam.m_IRLedCfg.IR_DetLow > 400) {
                    m_Cam.m_IRLedCfg.IR_DetLow = 400;
                }
            }
            else {
                m_Cam.m_IRLedCfg.IR_DetLow = m_sldLevel.getProgress();
                if (m_Cam.m_IRLedCfg.IR_DetLow < 3) {
                    m_Cam.m_IRLedCfg.IR_DetLow = 3;
                }
            }
            m_Cam.m_IRLedCfg.IR_DetHigh = m_Cam.m_IRLedCfg.IR_DetLow + rng;
        }
        else if (m_rdIRSch.isChecked()) {
            // Times that were never usable and not yet picked, or an equal start and end, are
            // refused with a message before the config is touched.
            if(!m_bChangeSchTime || (m_nStartHour == m_nEndHour && m_nStartMin == m_nEndMin)) {
                String str = getString(R.string.str_AlmIRSchTime);
                ShowMsg(str);
                return false;
            }
            m_Cam.m_IRLedCfg.IRLED_Config = 2;
            int scx = m_nStartHour*60 + m_nStartMin;
            int ecx = m_nEndHour*60 + m_nEndMin;
            int[] IRSCH_DATA = {0, 0, 0};
            int ix = 0;
            int v, nv;
            v = 0;
            // Slot i starts at minute v = 15*i and is on when v lies in [start, end), or, when
            // start is after end, in [start, 24:00) or [00:00, end). Times between slot starts
            // round up, so a start of 08:10 turns on slots from 08:15. For example, 22:00 to 06:00
            // sets slots 0 to 23 and 88 to 95.
            for (int i=0; i<24*4; i++) {
                if (scx > ecx) {
                    if (v < ecx || v >= scx) {
                        ix = i/32;
                        nv = 1 << ( i%32 );
                        IRSCH_DATA[ix] |= nv;
                    }
                }
                else {
                    if (v < ecx && v >= scx) {
                        ix = i/32;
                        nv = 1 << ( i%32 );
                        IRSCH_DATA[ix] |= nv;
                    }
                }
                v += 15;
            }
            m_Cam.m_IRLedCfg.IRLED_SCH_0 = IRSCH_DATA[0];
            m_Cam.m_IRLedCfg.IRLED_SCH_1 = IRSCH_DATA[1];
            m_Cam.m_IRLedCfg.IRLED_SCH_2 = IRSCH_DATA[2];
        }

        bset = m_Cam.setIRLedConfigCurrent();
        return bset;
    }


    private static final int MSG_REFRESH_DATA	  		 = 1;

    /**
     * Only a config for the camera this screen shows, matched by its handle, causes a refresh. The
     * work is posted to m_MsgHandler, so the views are updated on that handler's thread rather
     * than the caller's.
     */
    public void onDevRecvLedConfigData(int hnd) {
        if (m_Cam != null) {
            if (hnd == m_Cam.getCameraP2PHandle()) {
                Message msg = Message.obtain();
                msg.what = MSG_REFRESH_DATA;
                m_MsgHandler.sendMessage(msg);
            }
        }
    }



    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the activity.
     */
    private Handler m_MsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_DATA:
                    UpdateLedConfigShow();
                break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Every progress change refreshes the label, including changes set by UpdateLedConfigShow, but
     * only user drags save.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            UpdateCurrentLedLevelShow();
            if (fromUser)
                SaveCurrentLEDConfig();
    }
}
