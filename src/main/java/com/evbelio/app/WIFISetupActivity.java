/*
 * Sends Wi-Fi credentials to a camera named by a UID, then waits for that camera to show up on the
 * network before moving on to adding it. The user picks an SSID from a spinner built from the
 * phone's scan results, enters a password and the UID (typed or returned by the barcode scanner),
 * confirms in a dialog, and DOStartWifiConfig starts the nvcP2PComm configuration. A one-second
 * Timer posts MSG_TIMER to the handler, and ProcessOnTimer drives two countdowns: m_nWifiCfgTmv
 * for the configuration phase and m_nWifiCnntDelay for the wait after it succeeds. When the wait
 * reaches zero the setup button's click handler runs, opening the camera search screen and closing
 * this one.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.nvcP2PComm;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WIFISetupActivity extends BaseActivity1{
	/**
	 * Length of the configuration phase in timer ticks, one per second; also the progress bar's
	 * maximum.
	 */
	public final static int WIFI_CFG_TIME = 90;
	public final static int MSG_TIMER = 0;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so GetInstance returns null while no such screen
	 * is open.
	 */
	static WIFISetupActivity m_inst = null;
	
	static final int REQU_CALL_SCANBAR = 1;
	
	private EditText m_edUID = null;
	private Button m_btnScanUID = null;
	private Button m_btnSetup = null;
	private ImageButton m_btnReseh=null;
	
	private CheckBox m_chkPwd = null;
	private Spinner m_edSSID = null;
	private EditText m_edPwd = null;
	private ProgressBar m_progBar = null;
	private TextView m_lbStatus = null;
	private TextView m_lbTips = null;
	private ArrayAdapter m_apdWifiSSID = null;
	private String[] m_arrWifiSSID;
	
	/**
	 * Ticks left in the configuration phase; it is positive only between DOStartWifiConfig and
	 * success or timeout, and -1 or 0 means no configuration is running.
	 */
	private int m_nWifiCfgTmv = -1;
	/**
	 * Ticks left waiting for the configured camera to appear; 0 means no wait is running.
	 */
	private int m_nWifiCnntDelay = 0;
	/**
	 * Set once the configuration status reports success; it turns the setup button from starting
	 * configuration into adding the camera.
	 */
	private boolean m_bWIFIOK = false;
	private String m_strCurrUID = "";
	private String m_strCnntSSID = "";
	/**
	 * Saved by askSureConnectWIFI so DOStartWifiConfig and the restart inside ProcessOnTimer send
	 * the same credentials.
	 */
	private String m_strCnntPWD = "";
	
	private Timer m_Timer;
	
	private Handler m_MsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what) {
			case MSG_TIMER:
				ProcessOnTimer();
				break;
			}
		}
	};

	/**
	 * Runs on the timer's own thread, so it only posts a message; the view updates happen in
	 * ProcessOnTimer on the handler's thread, the main thread that created the activity.
	 */
	TimerTask task = new TimerTask()
	{
		public void run()
		{
			Message msg = Message.obtain();
		 	msg.what = MSG_TIMER;
		 	m_MsgHandler.sendMessage(msg);
		}
	};

	public static WIFISetupActivity GetInstance() {
		return m_inst;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifisetup);
		
		InitActivityControl();
		m_Timer = new Timer(true);
		// First tick one second after creation, then one per second; the timer's thread is a
		// daemon.
		this.m_Timer.schedule(task, 1000, 1000);
		
		m_inst = this;
		setActionBarTitle("WIFI SETTINGS");
	}
	
	@Override
	public void onCloseButtonClicked()
	{
		super.onCloseButtonClicked();
		finish();
	}
	
	@Override
	protected void onDestroy() {
		m_inst = null;
		// The timer and its pending tick end with the screen, or a wait left running would press
		// the setup button of a closed screen.
		m_Timer.cancel();
		m_MsgHandler.removeMessages(MSG_TIMER);
		super.onDestroy();
	}

	void InitActivityControl() {
		m_edUID = (EditText)findViewById(R.id.edUID);
		m_btnScanUID = (Button)findViewById(R.id.btnOK);
		m_btnSetup = (Button)findViewById(R.id.btnSetupCamWIFI);
		m_edSSID = (Spinner)findViewById(R.id.selSSID);
		m_edPwd = (EditText)findViewById(R.id.edPwd);
		m_chkPwd = (CheckBox)findViewById(R.id.chkShowPwd);
		m_progBar = (ProgressBar)findViewById(R.id.prgBar);
		m_lbStatus = (TextView)findViewById(R.id.lbShowProg);
		m_btnReseh=(ImageButton)findViewById(R.id.btnRefresh);
		m_lbTips = (TextView)findViewById(R.id.lbTips);

		m_btnScanUID.setOnClickListener(this);
		m_btnSetup.setOnClickListener(this);
		m_btnReseh.setOnClickListener(this);
		
		m_progBar.setMax(WIFI_CFG_TIME);
		m_progBar.setVisibility(ProgressBar.INVISIBLE);
		m_progBar.setProgress(0);
		m_btnSetup.setText( this.getResources().getString(R.string.str_StartsetupWIFI));
		m_bWIFIOK = false;
		m_nWifiCnntDelay = 0;
		
		// Fills the spinner from the last scan, adding the phone's current network if the scan
		// lacks it.
		MakeSSIDList( GetWIFI_SSID());
		m_edSSID.setAdapter(m_apdWifiSSID);
		m_apdWifiSSID.notifyDataSetChanged();
		
		m_lbTips.setText("");
		m_lbStatus.setText(R.string.str_WIFI_Tips);

		m_chkPwd.setOnCheckedChangeListener(
				new CheckBox.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked){
							// show the password as plain text
							m_edPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						}else{
							// hide the password
							m_edPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				}
		);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Configuration needs the phone on Wi-Fi; without it the setup button stays disabled. With
		// it, the list is rebuilt, the current network selected and a device search started.
		if(MyPhoneISWIFIConnected() == false) {
			m_btnSetup.setEnabled(false);
			m_lbStatus.setText(R.string.stralm_PhoneConnectWIFI);			
		}
		else {
			String cntsid = GetWIFI_SSID();
			m_btnSetup.setEnabled(true);
			m_btnSetup.setText(R.string.str_StartsetupWIFI);
			m_lbStatus.setText(R.string.str_WIFI_Tips);	
			MakeSSIDList( cntsid);
			SelectSSIDByName( cntsid);
			nvcP2PComm.StartSehP2PDeviceStatus();
		}
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Any activity that fully covers this one, the barcode scanner included, stops a running
		// configuration and resets both countdowns and m_bWIFIOK.
		StopWIFIConfig();
	}
	
	public void onClick(View v) {
		// One button, two roles: after a successful configuration it adds the camera and closes
		// this screen, otherwise it starts configuration.
		if( v == m_btnSetup) {
			if( m_bWIFIOK == true ) {
				AddNewCameraToApp();
				finish();
			}
			else
				StartWIFIConfig();
		} 
		else if( v == m_btnScanUID ) {
			 Intent prm = new Intent(this, CaptureActivity.class);
			 startActivityForResult(prm, REQU_CALL_SCANBAR);
		}
		else if( v== m_btnReseh){
			 if(MyPhoneISWIFIConnected() == true) {
				  String cntsid = GetWIFI_SSID();
				 MakeSSIDList( cntsid);
			 	 SelectSSIDByName( cntsid);
			 }
		}
	}
	protected void StartHelp( String hlp) {		
		Intent prm = new Intent(this, HelpActivity.class);
		prm.putExtra("help", hlp);
		startActivity(prm);	
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQU_CALL_SCANBAR  &&  resultCode == RESULT_OK) 
		{ 
		   // The scanner returns its code under "bar_code"; the UID field is only overwritten when
		   // a code came back.
		   String brc = (String)data.getSerializableExtra("bar_code");
		   if( brc != null )
		       m_edUID.setText(brc);
		}
	}
	
	/**
	 * Scan SSIDs are copied in scan order with surrounding quotes removed, and cntsid is appended
	 * last only when no scan SSID ends with it and it is not empty. Example: scan "a","b" and
	 * cntsid "c" gives a,b,c; a scan entry "myhome" already counts as holding "home". startScan
	 * runs after the list is built, so this call uses the previous scan and a later refresh sees
	 * the new one.
	 */
	void MakeSSIDList( String cntsid) {
        WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
        List<ScanResult> wifiList = wifiManager.getScanResults();
        
        boolean addsel = true;
        
        int i;
        
        if( cntsid.length() > 0 ) { 
	        for(i=0; i<wifiList.size(); i++) {
	        	String ssid = wifiList.get(i).SSID;
	        	int len = ssid.length();
	    		// Quotes are stripped only from names longer than two characters that begin and
	    		// end with one.
	    		if( len > 2 && ssid.charAt(0) == '"' && ssid.charAt(len-1) == '"') {
	    			ssid = ssid.substring(1, len-1);
	    		}
	    		if( ssid.endsWith(cntsid) ) {
	    			addsel = false;
	    			break;
	    		}
	        }
        }
        else
        	addsel = false;
        
        if( addsel == true ) {
        	m_arrWifiSSID = new String[wifiList.size()+1];
        }
        else
            m_arrWifiSSID = new String[wifiList.size()];
        
        for(  i=0; i<wifiList.size(); i++) {
        	String ssid = wifiList.get(i).SSID;
        	int len = ssid.length();
    		if( len > 2 && ssid.charAt(0) == '"' && ssid.charAt(len-1) == '"') {
    			ssid = ssid.substring(1, len-1);
    		}
        	m_arrWifiSSID[i] = ssid;
        }
        if( addsel == true ) {
        	m_arrWifiSSID[wifiList.size()] = cntsid;
        }
        
        
        //适配器
        m_apdWifiSSID = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, m_arrWifiSSID);
        //设置样式
        m_apdWifiSSID.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_edSSID.setAdapter(m_apdWifiSSID);
        m_apdWifiSSID.notifyDataSetChanged();
        wifiManager.startScan();
	}
	
	/**
	 * Does nothing when the name equals the UID text; otherwise selects the first entry matching
	 * without regard to case, and leaves the selection alone when none matches.
	 */
	void SelectSSIDByName( String nm) {
		String uid = m_edUID.getText().toString();
		if( nm.equals(uid))  return;
		for( int i = 0 ; i < m_arrWifiSSID.length; i ++)
		{
			if(nm.equalsIgnoreCase(m_arrWifiSSID[i]))
			{
				m_edSSID.setSelection(i);
				return;
			}
		}
	}
	
	void StopWIFIConfig() {
		nvcP2PComm.StopWIFIConfig();
		m_lbStatus.setText("");
		
		m_bWIFIOK = false;
		m_btnSetup.setText(R.string.str_StartsetupWIFI);
		m_btnSetup.setEnabled(true);
		m_nWifiCfgTmv = -1;
		m_nWifiCnntDelay = 0;
	}
	
	public String GetWIFI_SSID() {
    	WifiManager wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
    	WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    	String ssid = wifiInfo.getSSID();

    	int len = ssid.length();
		if( len > 2 && ssid.charAt(0) == '"' && ssid.charAt(len-1) == '"') {
			ssid = ssid.substring(1, len-1);
		}
    	
    	return ssid;
    }
	
	boolean MyPhoneISWIFIConnected() {
    	ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
    	NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	return wifi.isConnected();
    }	
	
	/**
	 * The credentials are stored before the dialog opens, so they are in place when OK starts
	 * configuration; Cancel only closes the dialog.
	 */
	void askSureConnectWIFI( String cntssid, String cntpwd) {
		m_strCnntSSID = cntssid;
		m_strCnntPWD = cntpwd;
		AlertDialog.Builder  builder = new AlertDialog.Builder( this);
		builder.setMessage( String.format( getString(R.string.strask_connect_wifi), cntssid, cntpwd));
		builder.setTitle(getString(R.string.app_name));
		builder.setPositiveButton(getString(R.string.str_OK),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				DOStartWifiConfig();
			}
		});
		builder.setNegativeButton(getString(R.string.str_Cancel),   new  DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();
	}
	
	/**
	 * Checks run in this order and stop at the first failure: SSID equal to the UID, empty UID,
	 * empty SSID, then a password of one to seven characters. An empty password passes.
	 */
	void StartWIFIConfig() {
		TextView sps = (TextView)m_edSSID.getSelectedView();
        String ssid = (String)sps.getText();
        GetWIFI_SSID();
		String pwd = m_edPwd.getText().toString();
		
		m_strCurrUID = m_edUID.getText().toString();
		// A new attempt drops any wait left from the previous one.
		m_nWifiCnntDelay = 0;
        if(  ssid.equalsIgnoreCase(m_strCurrUID) ) {
        	Toast.makeText(this, R.string.stralm_invalid_ssid, Toast.LENGTH_SHORT).show();
        	return;
        }
        if  (m_strCurrUID.length() <= 0) {
			Toast.makeText(this, R.string.stralm_InputCamUID, Toast.LENGTH_SHORT).show();
		    return;
		}
        if  (ssid.length() < 1)  {
		    	Toast.makeText(this, R.string.stralm_InputSSID, Toast.LENGTH_SHORT).show();
		    	return;
		}
         if( pwd.length() > 0 && pwd.length() < 8 ) {
      	    Toast.makeText(this, R.string.stralm_WIFIPwdLenError, Toast.LENGTH_SHORT).show();
      	    return;
         }
         
         askSureConnectWIFI( ssid, pwd);
	}
	
	/**
	 * Disables the setup button so configuration cannot be started twice; the timer re-enables it
	 * on success or timeout.
	 */
	void DOStartWifiConfig() {
		m_btnSetup.setEnabled(false);
		m_lbTips.setText("");
		nvcP2PComm.StartWIFIConfig(m_strCnntSSID, m_strCnntPWD, m_strCurrUID,  0, 0, 3);
		m_progBar.setVisibility(ProgressBar.VISIBLE);
		m_progBar.setProgress(0);
		m_nWifiCfgTmv = WIFI_CFG_TIME;
		String txt = String.format(this.getResources().getString(R.string.stralm_WIFICfgStart), m_nWifiCfgTmv);
		m_lbStatus.setText(txt);
	}
	
	void AddNewCameraToApp() {
		Intent prm = new Intent(this, CamSehActivity.class);
		startActivity(prm);	
	}
	
	/**
	 * A search result for the camera being configured, arriving during the wait, cuts the wait to
	 * one tick so the next tick finishes it. Example: wait at 30 becomes 1, then the next tick
	 * reaches 0 and adds the camera. A wait already at 1 or 0 is left alone.
	 */
	public void OnRecvLanP2PDeviceSehRes_FromP2P( String uid) {
		if( m_strCurrUID.equals(uid) && m_bWIFIOK == true && m_nWifiCnntDelay > 1 ) {
			m_nWifiCnntDelay = 1;
		}
	}
	
	/**
	 * The wait phase is handled first; when it reaches zero the button is relabelled and clicked,
	 * and since m_bWIFIOK is true that opens the camera search screen and closes this one.
	 */
	public void ProcessOnTimer()
	{
    	if( m_nWifiCnntDelay > 0 ) {
    		
    		--m_nWifiCnntDelay;
    		if( m_nWifiCnntDelay == 0 ) {
    			m_lbStatus.setText(this.getResources().getString(R.string.str_WIFI_SetupOK));
    			m_btnSetup.setText( R.string.str_AddNewCamSel);
    			m_btnSetup.setEnabled(true);
    			onClick(m_btnSetup);
    			return;
    		}
    	}
		if( m_nWifiCfgTmv > 0 ) {
    			int stu = nvcP2PComm.GetWIFIConfigStatus();
    			// Starting from 90, this is the sixteenth tick of configuration: it stops, sleeps
    			// 200 ms on the handler's thread, and restarts with the same credentials.
    			if( m_nWifiCfgTmv == 75 ) {
    				nvcP2PComm.StopWIFIConfig();
    				try {
    				Thread.sleep(200);
    				} catch (InterruptedException e) {
                		e.printStackTrace();
                	}
    				stu = 0;
    				nvcP2PComm.StartWIFIConfig(m_strCnntSSID, m_strCnntPWD, m_strCurrUID,  0, 0, 3);
    			}
    			Log.d("WIFISetupActivity", String.format("GetWIFIConfigStatus %d", stu));
    			// Status is ignored while more than 70 ticks remain, the first 20 ticks (90 down
    			// to 71), so success is accepted from 70 on.
    			if( m_nWifiCfgTmv > 70 ) stu = 0;
    			if( stu > 0 ) {
    				nvcP2PComm.StopWIFIConfig();
    				m_lbStatus.setText("");
    				m_bWIFIOK = true;
    				m_lbStatus.setText(R.string.str_wificfged_waitcnnt);
    				// About forty seconds unless a matching search result shortens it.
    				m_nWifiCnntDelay = 40; // counted down once per timer tick
    				// Ends the configuration branch for later ticks.
    				m_nWifiCfgTmv = -1;
    			}
    			else {
    				--m_nWifiCfgTmv;
    				// Progress counts elapsed ticks: 90 remaining becoming 89 shows 1.
    				m_progBar.setProgress(  WIFI_CFG_TIME - m_nWifiCfgTmv  );    				
    				// Remaining counts 85, 80 and so on down to 0 start a device search, which can
    				// end the later wait early.
    				if( m_nWifiCfgTmv % 5 == 0 )  // search once every 5 ticks
    				  nvcP2PComm.StartSehP2PDeviceStatus();
    				// Timeout: the button is re-enabled and m_bWIFIOK stays false, so the next
    				// press starts configuration again.
    				if(m_nWifiCfgTmv==0){
    					m_btnSetup.setEnabled(true);
    					 m_lbStatus.setText(this.getResources().getString(R.string.str_WIFI_SetupError));
    				}else{
    					String txt = String.format(this.getResources().getString(R.string.stralm_WIFICfgStart), m_nWifiCfgTmv);
    					m_lbStatus.setText(txt);
    				}
    			}
	}	
	}
}
