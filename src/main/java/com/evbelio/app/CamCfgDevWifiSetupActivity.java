/*
 * Lets the user choose a WiFi network for a P2P camera and send that network's name and password
 * to the device. onCreate reads a BeanCam from the "cam" extra and, for a nonzero ID, looks up the
 * live P2PCam; without one, no list is built and nothing can be sent. Refresh asks the device to
 * scan, then onDevRecvWifiInforData posts MSG_REFRESH_DATA, and the handler runs
 * UpdateWifiInforShow, which rebuilds the lists through MakeSSIDList. Two send paths share
 * m_strCnntSSID and m_strCnntPWD: SaveWIFIConfig then askSureConnectWIFI, or a list tap then
 * showDialogForWifiConnectAlert, and both end in doSaveWifiCfg.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.adapter.WifiAdapter;
import com.cc.view.actiivity.BaseActivity1;
import com.cc.view.actiivity.CompleteSignupActivity;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PDataWifiApItem;
import com.zenvonia.p2pComm.bean.BeanCam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CamCfgDevWifiSetupActivity extends BaseActivity1  implements EsnCheckBox.OnEsnCheckBoxEvent,
		OnItemSelectedListener{

	private static  final String TAG = "CamCfgDevWifiSetupActivity";
	/**
	 * Set at the end of onCreate and cleared in onDestroy, so GetInstance returns null outside
	 * that span and callers must check for it.
	 */
	static CamCfgDevWifiSetupActivity m_inst = null;
	/**
	 * Tracks whether the connect dialog shows its password; each opening of that dialog resets it
	 * to false.
	 */
	boolean isShowPassword = false;
	private Spinner m_selSSID = null;
	private EditText m_edInputSSID = null;
	private EditText m_edPwd = null;
	private Button m_btnOK = null;
	private Button m_btnCancel = null;
	private EsnCheckBox m_chkPwd= null;
	private TextView m_lbWifiStu= null;
	private LinearLayout m_layInputSSID = null;
	private ImageView m_imgRefresh = null;
	/**
	 * One SSID per access point reported by the device, plus a trailing "other network" entry, so
	 * an index here matches a spinner position; it stays null until MakeSSIDList runs.
	 */
	private String[] m_arrWifiSSID;
	private BeanCam   m_CamData = null;
	private P2PCam    m_Cam = null;
	/**
	 * Index of the access point the device reports as connected, or 0 when none is.
	 */
	private int       m_nCurrSelSSID = 0;
	private SimpleAdapter m_apdWifiSSID = null;
	private ProgressDialog m_procebar = null;
	
	/**
	 * Values that doSaveWifiCfg sends; askSureConnectWIFI or the connect dialog must fill them
	 * first.
	 */
	private String m_strCnntSSID = "";
	private String m_strCnntPWD = "";
	private TextView m_ConnectedNetwork;
	private ImageView iv_WifiStatus;
	String wifiName="",wifiType="",wifiPassword="";
	
	/**
	 * Read from the "parent" extra; when true, every exit path opens CompleteSignupActivity before
	 * finishing.
	 */
	boolean isFromRegistration = false;
	
	private ImageButton addButton;

	public static CamCfgDevWifiSetupActivity GetInstance() {
		return m_inst;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_cfg_dev_wifi_setup);
		m_CamData = (BeanCam) this.getIntent().getSerializableExtra("cam");
		isFromRegistration = this.getIntent().getBooleanExtra("parent", false);
        // An ID of 0 skips the lookup, so m_Cam stays null and the refresh, list and save paths
        // all return early.
        if(m_CamData.getID() != 0 )
        {
        	P2PCamMng cmng = P2PCamMng.GetInstance();
        	m_Cam = cmng.GetP2PCamByCamID(m_CamData.getID());
        }
        // Created before InitActivityControl, because with a camera present that call reaches
        // MakeSSIDList, which clears and refills this list.
        m_lstWifi = new ArrayList<Map<String, Object>>();
        InitActivityControl();
        
        setActionBarTitle("WiFi");
        
        m_inst = this;

        // The returned SSID is discarded here; the call only writes the phone's scan results and
        // saved networks to the log.
        getCurrentSsid(this);
    }
	
	@Override
	public void onCloseButtonClicked() {
		super.onCloseButtonClicked();
		if(isFromRegistration) {
			openCompleteSignup();
		}
		finish();
	}

	private void openCompleteSignup() {
		Intent in = new Intent(this, CompleteSignupActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing CompleteSignupActivity in the task and
		// removes the activities above it, instead of stacking a new copy.
		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(in);
	}

	@Override
	public void onBackPressed() {
		if(isFromRegistration) {
			openCompleteSignup();
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		m_inst = null;
		super.onDestroy();
	}

	/**
	 * Returns the SSID of the phone's own WiFi connection, or null when WiFi is not connected or
	 * the SSID is empty. While connected, it also logs every scan result and configured network.
	 */
	public String getCurrentSsid(Context context) {
	    String ssid = null;
	    ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    if ( networkInfo.isConnected() ) {
	        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        final WifiInfo connectionInfo = wifiManager.getConnectionInfo();
	        if ( connectionInfo != null && !connectionInfo.getSSID().equals("") ) {
	            ssid = connectionInfo.getSSID();
	        }
	        WifiInfo wi = wifiManager.getConnectionInfo();
		    String s = "";
		    s = s + "\n\nWiFi Status: " + wi.toString();

		    String BSSID = wi.getBSSID();
		    String MAC = wi.getMacAddress();

		    List<ScanResult> results = wifiManager.getScanResults();
		    int i = 1;
		    String etWifiList = "";
		    // Each scan result becomes a numbered block, for example "1. Home : -55" followed by
		    // its BSSID and capabilities, separated by a rule line.
		    for (ScanResult result : results) {
		      String resultString = "" + i + ". " + result.SSID + " : "
		          + result.level + "\n" + result.BSSID + "\n"
		          + result.capabilities + "\n";
		      etWifiList += resultString + "\n=======================\n";
		      i++;
		    }

		    Log.v(TAG, "from SO: \n" + etWifiList);

		    List<WifiConfiguration> configs = wifiManager
		        .getConfiguredNetworks();
		    for (WifiConfiguration config : configs) {
		      s += "\n\n" + config.toString();
		    }

		    Log.v(TAG, "from marakana: \n" + s);
	        
	    }
	    return ssid;
	}
	
	/**
	 * Binds the views and makes this activity the click listener for OK, Cancel, refresh and add,
	 * so all four are handled in onClick. The checkbox reports through its CallCheckBoxEvent field
	 * instead.
	 */
	void InitActivityControl(){

		mWifiList = (ListView) findViewById(R.id.wifiList);
		m_selSSID = (Spinner) findViewById(R.id.selSSID);
		m_edInputSSID = (EditText)findViewById(R.id.edSSID);
		m_edPwd = (EditText)findViewById(R.id.edPwd);
		m_chkPwd = (EsnCheckBox)findViewById(R.id.chkShowPwd);
		m_lbWifiStu = (TextView)findViewById(R.id.lbWifiStu);
		m_ConnectedNetwork = (TextView)findViewById(R.id.wifitv);
		m_btnOK = (Button)findViewById(R.id.btnOK);
		m_btnCancel = (Button)findViewById(R.id.btnCancel);
		iv_WifiStatus = (ImageView) findViewById(R.id.wifi_icon);
		addButton = (ImageButton)findViewById(R.id.addIcon);
		addButton.setOnClickListener(this);
		m_imgRefresh = (ImageView)findViewById(R.id.btnRefresh);
		m_imgRefresh.setOnClickListener(this);
		m_selSSID.setOnItemSelectedListener(this);
		m_btnOK.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);
		m_layInputSSID = (LinearLayout) findViewById(R.id.layCustomSSID);
		// The custom SSID input stays hidden until the last spinner entry ("other network") is
		// selected.
		m_layInputSSID.setVisibility(View.GONE);
		m_chkPwd.CallCheckBoxEvent = this;
		if(m_Cam != null) {
			// m_apdWifiSSID has not been built yet at this point; UpdateWifiInforShow replaces it
			// through MakeSSIDList.
			m_selSSID.setAdapter(m_apdWifiSSID);
			this.UpdateWifiInforShow();
		}
	}
	@Override
	public boolean OnEsnCheckBox_Click(EsnCheckBox sender) {
		// Toggle between visible and masked password input
		if(sender.GetBtnChecked()) {
			m_edPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else {
			m_edPwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Returning false leaves the checkbox's own handling of the click unchanged.
		return false;
	}
	
	void askSureConnectWIFI(String strssid, String strpwd)
	{

		// Stored before the dialog opens so that the OK handler can call doSaveWifiCfg without
		// arguments. Cancel keeps the stored values but sends nothing.
		m_strCnntSSID = strssid;
		m_strCnntPWD = strpwd;
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		// The format string takes the SSID and the password as its two arguments, so the user sees
		// both before confirming.
		alert.setMessage(String.format(getString(R.string.strask_connect_wifi), strssid, strpwd));
		alert.setTitle(getString(R.string.app_name));
		alert.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				doSaveWifiCfg(); 
    			return;
			}
			});
		alert.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
    			return;
			}
			});
		alert.create().show();
	}
	
	@Override
	public void onClick(View v) {
	    // The buttons are matched by identity against the stored fields; the add icon is matched
	    // by resource ID.
	    if(v == m_btnOK){
	        SaveWIFIConfig();
	    }else if(v == m_btnCancel){
	    	if(isFromRegistration) {
				openCompleteSignup();
			}
	        finish();
	    }else if(v == m_imgRefresh){
	        DoRefreshNetwork();
	    } else if (v.getId() == R.id.addIcon) {
	    	showDialogAlert();
		}
	}
	
	/**
	 * Shows a form for a network name, security type and password. ADD only stores them in
	 * wifiName, wifiType and wifiPassword; this method sends nothing to the device.
	 */
	private void showDialogAlert() {
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(CamCfgDevWifiSetupActivity.this).create();
		dialog.setTitle("Manually Add SSID");
		dialog.setMessage("Please add your network name, security type, and password.");
		View v = LayoutInflater.from(CamCfgDevWifiSetupActivity.this).inflate(R.layout.activity_wifi_config_dialog, null, false);
		final EditText wifiNameEt = (EditText) v.findViewById(R.id.et_networkname);
		final EditText wifiPasswordEt = (EditText) v.findViewById(R.id.et_network_password);
		dialog.setView(v);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		Spinner spinner = (Spinner) v.findViewById(R.id.selSSID);
		final String[] items = getResources().getStringArray(R.array.network_type_array);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(CamCfgDevWifiSetupActivity.this,
				R.array.network_type_array, android.R.layout.simple_spinner_item);
		// Reset to the first type each time the form opens, so a type picked earlier does not
		// carry over.
		wifiType = items[0];
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built from the same array resource, so the spinner position
				// indexes items directly.
				wifiType = items[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ADD", new DialogInterface.OnClickListener() {  
			  public void onClick(DialogInterface dialog, int which) {
					wifiName = wifiNameEt.getText().toString().trim();
					wifiPassword = wifiPasswordEt.getText().toString().trim();
			  }  
			});
		dialog.show();
		
	}
	
	/**
	 * Shows the tapped SSID with an empty password field and a show/hide toggle; ADD sends the
	 * trimmed values straight to the device.
	 */
	private void showDialogForWifiConnectAlert(final String ssid, final String pwd) {
		isShowPassword = false;
		android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(CamCfgDevWifiSetupActivity.this).create();
		dialog.setTitle(getString(R.string.app_name));
		dialog.setMessage("");
		View v = LayoutInflater.from(CamCfgDevWifiSetupActivity.this).inflate(R.layout.connect_wifi_config_dialog, null, false);
		final EditText wifiNameEt = (EditText) v.findViewById(R.id.et_networkname);
		final EditText wifiPasswordEt = (EditText) v.findViewById(R.id.et_network_password);
		wifiNameEt.setText(ssid);
		wifiPasswordEt.requestFocus();
		dialog.setView(v);
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		ImageButton showBtn = (ImageButton) v.findViewById(R.id.showpwdIcon);
		showBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips between visible and masked input, and the flag keeps the next tap
				// in step.
				if(!isShowPassword) {
					isShowPassword = true;
					wifiPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					wifiPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					isShowPassword = false;
				}
			}
		});
		// This path skips askSureConnectWIFI and sends the settings at once. It also copies them
		// into wifiName and wifiPassword.
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "ADD", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_strCnntSSID = wifiName = wifiNameEt.getText().toString().trim();
				m_strCnntPWD = wifiPassword = wifiPasswordEt.getText().toString().trim();
				doSaveWifiCfg();
			}
		});
		dialog.show();
		
	}
	
	protected void StartHelp(String hlp)
	{
		Intent prm = new Intent(this, HelpActivity.class);
		prm.putExtra("help", hlp);
        startActivity(prm);
	}
    
	/**
	 * The scan result arrives later through onDevRecvWifiInforData, not through this call's
	 * return.
	 */
	void DoRefreshNetwork()
	{
		if(m_Cam != null) {
	        m_Cam.reqDevWifiScan();
	        StartRefreshWaiting();
		}
	}

	void StartRefreshWaiting()
	{
		// Shows at most one progress dialog, and only while the device is online. It can be
		// cancelled, and cancelListener then clears it so a later refresh can show it again.
		if( (this.m_procebar == null) && (m_Cam != null) && m_Cam.ISDeviceOnline() ) {
    		m_procebar = ProgressDialog.show(this, "", "", true, true, cancelListener);
    	}
	}
	void ExitRefreshWait()
	{
		if(m_procebar != null) {
			m_procebar.dismiss();
			// Setting the field to null is what lets StartRefreshWaiting show a new dialog later.
			m_procebar = null;
		}
	}
    
    boolean isSelectCustomSSIDName()
    {
    	// Requires m_arrWifiSSID to be built; with 3 access points the array has length 4, so only
    	// position 3 selects the custom name.
    	return (m_selSSID.getSelectedItemPosition() == (m_arrWifiSSID.length-1));
    }

	void UpdateLaySelNetworkStatus()
	{
	    m_layInputSSID.setVisibility(isSelectCustomSSIDName() ? View.VISIBLE : View.GONE);
	}
	
	private ListView mWifiList;
	List<Map<String, Object>> m_lstWifi;
	public List<Map<String, Object>> getData() {
        return m_lstWifi;
    }
	
    /**
     * Maps a signal value to an icon by threshold. For example, 80 gives wifi_4, 61 gives wifi_3,
     * 60 gives wifi_2 (60 > 60 fails), and 30 gives wifi_1.
     */
    int getSignalImageID(int sgl) 
    {
    	int rs;
        if(sgl >= 80)
        	rs = R.drawable.wifi_4;
        else if(sgl > 60)
        	rs = R.drawable.wifi_3;
        else if(sgl > 30)
        	rs = R.drawable.wifi_2;
        else
        	rs = R.drawable.wifi_1;
        return rs;
    }

	/**
	 * Builds three views of the device's access points: the SSID array and m_lstWifi for the
	 * spinner, both with an extra "other network" row, and a WifiAdapter for the list without that
	 * row. The list's positions therefore equal indexes in m_lstWifiAp.
	 */
	void MakeSSIDList(){
		
		m_nCurrSelSSID = 0;
		m_arrWifiSSID = new String[m_Cam.m_lstWifiAp.size()+1];
		m_lstWifi.clear();
		WifiAdapter adapter = new WifiAdapter(this);
		for(int i = 0; i < m_Cam.m_lstWifiAp.size(); i++){
			P2PDataWifiApItem itm = m_Cam.m_lstWifiAp.get(i);
			
			m_arrWifiSSID[i] = itm.ssid;

			if(itm.isConnectAp() ){
				// If the device marks more than one access point as connected, the last one wins.
				m_nCurrSelSSID = i;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("Logo", getSignalImageID(itm.Signal));
			map.put("Msg", itm.ssid);
			m_lstWifi.add(map);

			adapter.AddFunItem(i, getSignalImageID(itm.Signal), itm.ssid, null);
		}	
		
		// Last entry lets the user type a network name
		m_arrWifiSSID[m_Cam.m_lstWifiAp.size()] = getString(R.string.str_OtherNetwork);

		Map<String, Object> map = new HashMap<String, Object>();

		// 100 passes the first threshold, so the "other network" row always shows the full-signal
		// icon.
		map.put("Logo", getSignalImageID(100));
		map.put("Msg", getString(R.string.str_OtherNetwork));
		m_lstWifi.add(map);

		mWifiList.setAdapter(adapter);
		mWifiList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
										long id) {
				// pos indexes m_lstWifiAp directly, which holds only while the adapter has exactly
				// those items in the same order.
				P2PDataWifiApItem itm = m_Cam.m_lstWifiAp.get(pos);
				showDialogForWifiConnectAlert(itm.ssid, "");
			}
		});
		
		m_apdWifiSSID = new SimpleAdapter(this,getData(),R.layout.listitem_img_item,
                new String[] {"Logo", "Msg"}, new int[] {R.id.imgLogo, R.id.lbMsg});
		m_selSSID.setAdapter(m_apdWifiSSID);
		
		m_apdWifiSSID.notifyDataSetChanged();
		// Applied after the adapter is set. The resulting onItemSelected callback then shows or
		// hides the custom SSID input.
		m_selSSID.setSelection(m_nCurrSelSSID);
	}
	
	/**
	 * Created during activity construction, so its messages are handled on the thread that created
	 * the activity.
	 */
	private Handler m_MsgHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_REFRESH_DATA:
				UpdateWifiInforShow();
				
				break;
			}
		}
	};
	private static final int MSG_REFRESH_DATA = 1;
	/**
	 * Order matters: it closes the wait dialog, pulls fresh WiFi data from the device, rebuilds
	 * the lists, then writes the status text. Lines in the status text are separated by "\r\n".
	 */
	public void UpdateWifiInforShow()
	{
		if(m_Cam == null)
			return;
		
		ExitRefreshWait();
		m_Cam.readDeviceWifiInfor();
		MakeSSIDList();

		String strWIFIStu = "";
		if( m_Cam.m_WifiInfor.isWifiApEnaled() )
		{
			strWIFIStu += getString(R.string.str_ap_enaled)+"\r\n";
		}
		if(m_Cam.m_WifiInfor.isWifiConnect())
		{
			P2PDataWifiApItem itm = m_Cam.GetConnectedAP();
			String connctedSsidName="";
			// Without a connected access point item, the brackets print empty ("<>") and the
			// network label and icon keep their previous values.
			if(itm != null)
			{
				connctedSsidName=itm.ssid;
				m_ConnectedNetwork.setText(itm.ssid);
				iv_WifiStatus.setImageDrawable(getResources().getDrawable(getSignalImageID(itm.Signal)));
			}
			strWIFIStu += getString(R.string.str_wifi_cnnted) + "<"+connctedSsidName+">"+"\r\n";
			strWIFIStu += getString(R.string.str_ipAddr) + ":"+m_Cam.m_WifiInfor.GetWifiIpAddr() ;
		}
		m_lbWifiStu.setText(strWIFIStu);
	}
	
	/**
	 * Linear search that returns the first access point whose SSID matches exactly, or null when
	 * none does.
	 */
	P2PDataWifiApItem GetWifiItemInfor(String ssid)
	{
		for(int i = 0; i< m_Cam.m_lstWifiAp.size(); i++) {
			P2PDataWifiApItem itm = m_Cam.m_lstWifiAp.get(i);
			if(itm.ssid.equals(ssid)) {
				return itm;
			}
		}
		return null;
	}
	
	/**
	 * Returns true only when the confirmation dialog was shown. An empty SSID is refused; a
	 * password of 1 to 7 characters is refused, so "abc" fails while "" and "abcdefgh" pass.
	 * Nothing is sent until the user confirms.
	 */
	boolean SaveWIFIConfig()
	{
		boolean bcan = false;
		// Without a camera no network list was built and nothing can be sent.
		if(m_Cam == null)
			return bcan;
	    int pos = m_selSSID.getSelectedItemPosition();
	    String ssid = "";
	    if(pos < m_arrWifiSSID.length)
	    	ssid = m_arrWifiSSID[pos];
	    // The password is the one typed in m_edPwd for the network picked in the spinner.
	    String pwd = m_edPwd.getText().toString();
	    
    	if( isSelectCustomSSIDName() ){
    		// The typed name replaces the "other network" label taken from the array.
    		ssid = m_edInputSSID.getText().toString();
    	}

		if(ssid.length() < 1)
		{
			Toast.makeText(this, R.string.stralm_InputSSID, Toast.LENGTH_SHORT).show();
		}else if(pwd.length() > 0 && pwd.length() < 8) {

			Toast.makeText(this, R.string.stralm_WIFIPwdLenError, Toast.LENGTH_SHORT).show();
		}else
		{
			this.askSureConnectWIFI(ssid, pwd);
			bcan = true;
		}
		
		return bcan;
	}
	/**
	 * Both callers are reached only after a camera was present. The two trailing zeros are passed
	 * to setDevWifiConnect as given. On success, the calling thread sleeps 1.2 s before the reboot
	 * toast, then the device connection is closed and the screen finishes. On failure, the user
	 * stays on this screen and sees no message.
	 */
	void doSaveWifiCfg() {
		if(m_Cam.setDevWifiConnect(m_strCnntSSID, m_strCnntPWD, 0, 0)) {
			
			try{
				Thread.sleep(1000);
				Thread.sleep(200);
				ShowMsg( getString(R.string.strfun_rebootdev) );
			}catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		
			m_Cam.closeDeviceConnection();
			if(isFromRegistration) {
				openCompleteSignup();
			}
			finish();
		}
	}
	void ShowMsg(String strMsg)
	{
		// Uses the application context, so the toast is not tied to this activity, which
		// doSaveWifiCfg finishes right after showing it.
		Toast to = Toast.makeText(this.getApplicationContext(), strMsg, Toast.LENGTH_LONG);
		to.show();
	}
	

	/**
	 * Cancelling the progress dialog (for example with back) goes through ExitRefreshWait, so
	 * m_procebar is cleared.
	 */
	private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface d) {
        	ExitRefreshWait();
        }
    };

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Each spinner change re-checks whether the custom SSID row should show.
		UpdateLaySelNetworkStatus();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		UpdateLaySelNetworkStatus();
	}

	// Called when the device reports its WiFi data; the refresh runs on the UI thread
	public void onDevRecvWifiInforData(int hnd) {
		
		// The handle comparison drops reports meant for other cameras; only a match triggers a
		// refresh.
		if( (m_Cam != null) && (hnd == m_Cam.getCameraP2PHandle()) )
		{
		    Message msg = Message.obtain();
            msg.what = MSG_REFRESH_DATA;
            m_MsgHandler.sendMessage(msg);
		}
	}
}
