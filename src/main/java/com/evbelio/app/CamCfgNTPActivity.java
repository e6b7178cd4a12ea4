/*
 * Shows and edits a camera's time settings held in P2PCam.m_NTPCfg: time zone, NTP server and
 * daylight saving flag, along with the camera's current date and time. onCreate resolves the
 * camera from the "cam" extra and builds the index-aligned zone and server adapters.
 * InitActivityControl then requests the config and shows the cached values. The reply arrives
 * through onDevRecvNTPConfigData, which posts a refresh to m_MsgHandler; UpdateNTPConfigShow then
 * fills the views and closes any wait dialog. Choosing a new zone or checking the phone-time box
 * saves the config, asks the camera to sync with the app, and shows a wait dialog bounded by a 10
 * second timeout.
 */
package com.evbelio.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgNTPActivity extends BaseActivity1  {

	private static final int MSG_REFRESH_DATA = 1 ;
	private static final int MSG_SYNC_TIMEOUT = 2 ;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so GetInstance returns null while no screen is
	 * live; outside code reaches onDevRecvNTPConfigData through it.
	 */
	static CamCfgNTPActivity m_inst = null ;

	private ArrayAdapter m_apdTimeZone ;
	private ArrayAdapter m_apdTimeSev ;
	private String [] m_arrTimeZone ;
	
	private Spinner m_selTimeZone = null ;
	private Spinner m_selTimeSev = null ;
	private EditText m_edCurrTime = null ;
	private ImageButton m_btnOK =  null ;
	private ImageButton m_btnCancel = null ;
	CheckBox syncPhoneTimeCheckbox;
	private EsnCheckBox m_chkDST = null ;
	
	private ProgressDialog m_procebar = null ;
	/**
	 * Index of the zone last shown from the camera, -1 until the first refresh; the zone listener
	 * ignores selections equal to it.
	 */
	private int m_nShownTmz = -1 ;
	
	private BeanCam m_CamData = null ;
	private P2PCam m_Cam = null ;
	
	private TextView cameraDateTv;
	private TextView cameraTimeTv;
	   
   
    public static CamCfgNTPActivity GetInstance()
    {
        return m_inst ;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cam_cfg_ntp);

        Intent it = this.getIntent();
        m_CamData = (BeanCam) it.getSerializableExtra("cam");
        if (m_CamData.getID() != 0) {
            P2PCamMng mmg = P2PCamMng.GetInstance();
            m_Cam = mmg.GetP2PCamByCamID(m_CamData.getID());
        }

        // Order must match m_arrTmzVlu entry for entry, since one spinner position selects both
        // the shown name and the code sent; both arrays have 41 entries.
        m_arrTimeZone = new String[]{
                getString(R.string.strntp_mid_island),
                getString(R.string.strntp_hawaii),
                getString(R.string.strntp_alaska),
                getString(R.string.strntp_pacific),
                getString(R.string.strntp_mountain),
                getString(R.string.strntp_arizona),
                getString(R.string.strntp_central),
                getString(R.string.strntp_mid_us),
                getString(R.string.strntp_indiana_east),
                getString(R.string.strntp_eastern),
                getString(R.string.strntp_atlantic),
                getString(R.string.strntp_bolivia),
                getString(R.string.strntp_guyana),
                getString(R.string.strntp_brazil_east),
                getString(R.string.strntp_mid_atlantic),
                getString(R.string.strntp_azores_islands),
                getString(R.string.strntp_gambia),
                getString(R.string.strntp_england),
                getString(R.string.strntp_czech_republic),
                getString(R.string.strntp_germany),
                getString(R.string.strntp_tunisia),
                getString(R.string.strntp_greece),
                getString(R.string.strntp_south_africa),
                getString(R.string.strntp_iraq),
                getString(R.string.strntp_moscow_winter),
                getString(R.string.strntp_armenia),
                getString(R.string.strntp_pakistan),
                getString(R.string.strntp_india),
                getString(R.string.strntp_bangladesh),
                getString(R.string.strntp_thailand),
                getString(R.string.strntp_chinacoast),
                getString(R.string.strntp_taipei),
                getString(R.string.strntp_singapore),
                getString(R.string.strntp_australia_wa),
                getString(R.string.strntp_japan),
                getString(R.string.strntp_korean),
                getString(R.string.strntp_guam),
                getString(R.string.strntp_australia_qld),
                getString(R.string.strntp_solomon_islands),
                getString(R.string.strntp_fiji),
                getString(R.string.strntp_newzealand),
        };
        m_apdTimeZone = new ArrayAdapter(this,  R.layout.spinner_layout, m_arrTimeZone);
        // m_arrTimeSev is declared further down but is already filled, because field initializers
        // run when the activity object is built, before onCreate.
        m_apdTimeSev = new ArrayAdapter(this, R.layout.spinner_layout, m_arrTimeSev);

        InitActivityControl();
        m_inst = this;
        setActionBarTitle("Time Settings");
    }

    @Override
    public void onCloseButtonClicked(){
        super.onCloseButtonClicked();
        finish();
    }

    /**
     * Runs only when a camera is set and the save is accepted; the wait dialog opens only if the
     * camera also accepts the sync request.
     */
    private void doSyncWithPhoneTime(){
        if( m_Cam != null)
        {
        	if( SaveCurrentNTPConfig() )
        	{
	            if( m_Cam.NTPSyncTimeWithApp() )
	            {
	                StartSyncLoadWaiting() ;
	            }
        	}
        }
    }

    @Override
    protected void onDestroy() {
        m_inst = null;
        // The wait dialog and its timeout end with the screen.
        ExitSyncTimeWaiting();
        super.onDestroy();
    }
    
    void InitActivityControl() {
        m_edCurrTime = (EditText) findViewById(R.id.edCurrentTime);
        m_btnOK= (ImageButton) findViewById(R.id.btnOK);
        m_btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        syncPhoneTimeCheckbox = (CheckBox) findViewById(R.id.syncPhoneTimeCheckbox);

        cameraTimeTv = (TextView) findViewById(R.id.cemeraTiemTV);
        cameraDateTv = (TextView) findViewById(R.id.cameradatetv);
        if (m_Cam !=null){
            // Opening the screen sends nothing: the box starts unchecked, and checking it syncs.
            syncPhoneTimeCheckbox.setChecked(false);
        }


        // Only the checked transition starts a sync; unchecking does nothing, so a second sync
        // needs the box unchecked and checked again.
        syncPhoneTimeCheckbox .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    doSyncWithPhoneTime();
                }
            }
        });

        m_selTimeZone = (Spinner) findViewById(R.id.selTimeZone);
        m_selTimeSev = (Spinner) findViewById(R.id.selTimeSev);
        m_chkDST = (EsnCheckBox) findViewById(R.id.chkDST);

        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this);
        m_apdTimeZone.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        m_apdTimeSev.setDropDownViewResource(R.layout.spinner_dropdown_layout);
        m_selTimeZone.setAdapter(m_apdTimeZone);
        m_selTimeSev.setAdapter(m_apdTimeSev);

        if (m_Cam != null) {
            // The request is answered later through onDevRecvNTPConfigData; the call below
            // meanwhile shows what m_Cam already holds.
            m_Cam.reqNTPConfig();
            UpdateNTPConfigShow();
        }
        // set monitor
        m_selTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The zone that UpdateNTPConfigShow set from the camera is not saved back and synced.
                if( position == m_nShownTmz ) return;
                // With m_Cam null the save returns false first, so NTPSyncTimeWithApp is never
                // reached on a null camera; any exception is printed and the selection stays.
                try{
                    if( SaveCurrentNTPConfig() )
                    {
                        if( m_Cam.NTPSyncTimeWithApp() )
                        {
                            StartSyncLoadWaiting() ;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();}
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    
    @Override
    public void onClick(View v) {
        if( v == m_btnOK ){
            // The screen closes only when the save is accepted; a false result leaves it open.
            if( SaveCurrentNTPConfig() ){
            	finish() ;
            }
        }
        else if( v == m_btnCancel ){
            finish();
        }
    }
    
    /**
     * Codes sent to the camera, indexed like m_arrTimeZone, so position 3 gives "PST_-08".
     * "MST_-07" appears at positions 4 and 5, so a camera reporting it is always shown at position
     * 4.
     */
    private final String [] m_arrTmzVlu = {
    		"UCT_-11",
    		"UCT_-10",
    		"NAS_-09",
    		"PST_-08",
    		"MST_-07",
    		"MST_-07",
    		"CST_-06",
    		"UCT_-06",
    		"UCT_-05",
    		"EST_-05",
    		"AST_-04",
    		"UCT_-04",
    		"UCT_-03",
    		"EBS_-03",
    		"NOR_-02",
    		"EUT_-01",
    		"UCT_000",
    		"GMT_000",
    		"MET_001",
    		"MEZ_001",
    		"UCT_001",
    		"EET_002",
    		"SAS_002",
    		"IST_003",
    		"MSK_003",
    		"UCT_004",
    		"UCT_005",
    		"UCT_5:30",
    		"UCT_006",
    		"UCT_007",
    		"CST_008",
    		"CCT_008",
    		"SST_008",
    		"AWS_008",
    		"JST_009",
    		"KST_009",
    		"UCT_010",
    		"AES_010",
    		"UCT_011",
    		"UCT_012",
    		"NZS_012"} ;
    
    /**
     * Returns an empty string when nothing is selected or the position is past the end of the
     * table.
     */
    String GetTimeZoneSelectValue()
    {
    	int tmz = m_selTimeZone.getSelectedItemPosition() ;
    	if( tmz >= 0 && tmz < m_arrTmzVlu.length )
    		return m_arrTmzVlu[tmz] ;
    	return "" ;
    }
    
    /**
     * These strings are both the spinner labels and the values saved as TimeSev, since
     * SaveCurrentNTPConfig stores the selected item itself.
     */
    private final String [] m_arrTimeSev = {
    		"time.nist.gov",
    		"time.windows.com",
    		"ntp0.broad.mit.edu",
    		"time.stdtime.gov.tw"
    };
    
    /**
     * Case-insensitive search that returns the first match; an unknown code shows position 0, and
     * a later save then sends that entry's code in its place.
     */
    int GetTimeZoneShowIndex( String tmz )
    {
    	for( int i = 0 ; i < m_arrTmzVlu.length ; i++ )
    	{
    		if( tmz.equalsIgnoreCase(m_arrTmzVlu[i]) )
    			return i ;
    	}
    	return 0 ;
    }
    
    /**
     * Same search for the server; a server not in the list shows as the first entry and is
     * replaced by it on the next save.
     */
    int GetTimeServerShowIndex( String sev )
    {
    	for( int i = 0 ; i < m_arrTimeSev.length ; i++ )
    	{
    		if( sev.equalsIgnoreCase(m_arrTimeSev[i]) )
    			return i ;
    	}
    	return 0 ;
    }
    
    public void UpdateNTPConfigShow() {

        // Every refresh closes the wait dialog and cancels its timeout, so a reply that arrives
        // after a sync ends the wait.
        ExitSyncTimeWaiting();
        if (m_Cam != null) {
            // TimeV is formatted three times: a 12-hour clock with AM/PM, a month-day-year date,
            // and the edit box text from the other overload.
            cameraTimeTv.setText(BeanAlamRec.TransCTimeIntToTimeStr(m_Cam.m_NTPCfg.TimeV,"hh:mm:ss a"));
            cameraDateTv.setText(BeanAlamRec.TransCTimeIntToTimeStr(m_Cam.m_NTPCfg.TimeV,"MMM dd, yyyy"));
            m_edCurrTime.setText(BeanAlamRec.TransCTimeIntToTimeStr(m_Cam.m_NTPCfg.TimeV,true));
            // m_nShownTmz is assigned while the argument is evaluated, before setSelection can
            // raise the selection event the listener checks against it.
            m_selTimeZone.setSelection(m_nShownTmz = GetTimeZoneShowIndex(m_Cam.m_NTPCfg.TimeZone));
            m_selTimeSev.setSelection(GetTimeServerShowIndex(m_Cam.m_NTPCfg.TimeSev));
            // Any positive DSTEnabled counts as on.
            m_chkDST.SetBtnChecked(m_Cam.m_NTPCfg.DSTEnabled > 0);
        }
    }

    void ExitSyncTimeWaiting(){
        // Works with no dialog open, then only clearing a pending timeout; refresh, cancel,
        // timeout and onDestroy all end the wait here.
        m_MsgHandler.removeMessages(MSG_SYNC_TIMEOUT);
        if( m_procebar != null ){
            m_procebar.dismiss() ;
            m_procebar = null ;
        }
    }

    void StartSyncLoadWaiting(){
        // At most one wait runs at a time; an offline camera gets no dialog and no timeout.
        if( m_procebar == null ) {
            if( m_Cam != null && m_Cam.ISDeviceOnline() ) {
                Message msg = Message.obtain() ;
                msg.what = MSG_SYNC_TIMEOUT ;
                // 10000 ms gives the camera 10 seconds to reply before OnProcessTimeOut reports a
                // timeout.
                m_MsgHandler.sendMessageDelayed(msg, 10000);
                // The two true arguments make the dialog indeterminate and cancelable; cancelling
                // goes to cancelListener, which ends the wait.
                m_procebar = ProgressDialog.show(CamCfgNTPActivity.this, m_Cam.getCameraName(), getString(R.string.strntp_sync_app) + " ....", true, true, cancelListener);
            }
        }
    }

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            ExitSyncTimeWaiting() ;
        }
    };
    /**
     * The timeout message is removed when the dialog closes early, so it reports a timeout only
     * for the wait that posted it.
     */
    public void OnProcessTimeOut(){
        if( m_procebar != null ){
            ExitSyncTimeWaiting() ;
            ShowMsg(getString(R.string.stralm_oper_timeout)) ;
        }
    }
    
    void ShowMsg(String msg)
    {
    	Toast.makeText(this, msg, Toast.LENGTH_LONG).show() ;
    }
    
    boolean SaveCurrentNTPConfig()
    {
    	boolean ret = false ;
    	if( m_Cam == null )
    		return false ;
    	m_Cam.m_NTPCfg.TimeZone = GetTimeZoneSelectValue();
    	// Position -1 means no selection, and then the previous TimeSev is kept rather than
    	// writing a null item.
    	if( m_selTimeSev.getSelectedItemPosition() >= 0 )
    		m_Cam.m_NTPCfg.TimeSev = (String)m_selTimeSev.getSelectedItem();
    	// The sync interval is always written as 24, whatever value the camera held.
    	m_Cam.m_NTPCfg.NTPInterv = 24;
    	
    	if( m_chkDST.GetBtnChecked() )
    		m_Cam.m_NTPCfg.DSTEnabled = 1 ;
    	else
    		m_Cam.m_NTPCfg.DSTEnabled = 0 ;
    	
    	// Sends the updated m_NTPCfg; its result decides whether OK closes the screen and whether
    	// a sync follows.
    	ret = m_Cam.saveCurrNTPConfig() ;
    	
    	return ret ;
    }
    
    public void onDevRecvNTPConfigData(int hnd){
        // Replies for other cameras are ignored by comparing P2P handles; the refresh is posted so
        // the views are updated on the handler's thread.
        if( m_Cam != null && hnd == m_Cam.getCameraP2PHandle() ) {
        	Message msg = Message.obtain() ;
        	msg.what = MSG_REFRESH_DATA ;
        	m_MsgHandler.sendMessage(msg) ;
        }
    }
    
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the activity; it handles both the config refresh and the sync timeout.
     */
    private Handler m_MsgHandler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_REFRESH_DATA:
                    UpdateNTPConfigShow() ;
                    break ;
                case MSG_SYNC_TIMEOUT:
                    OnProcessTimeOut() ;
                    break ;
            }
        }
    };


}
