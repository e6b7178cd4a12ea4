/*
 * Collects a camera's name, UID, user and password, and can fill the UID from a barcode scan or a
 * device search. Once OK passes validation, the camera goes to P2PCamMng and its status is polled
 * until it is online. onCreate loads or creates the BeanCam, fills the form from it and starts
 * P2PCommSev. onClick starts the status search, and openWifiActivity either moves on to
 * CompleteSignupActivity2 or gives up with a toast. Cancel and back both open MainActivity before
 * this activity closes.
 */
package com.evbelio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.cc.view.actiivity.CompleteSignupActivity2;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

public class AddCamDetailActivity extends  BaseActivity1 {

	private ImageButton m_btnCancel, m_btnOK;
	private EditText m_edName, m_edUID, m_edUser, m_edPwd;
	private static final int REQU_CALL_SCANBAR = 1;
	private static final int REQU_CALL_SEH = 2;
	private BeanCam m_cam;
	
	boolean isFromRegistration = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_cam_detail);

		m_cam = (BeanCam)getIntent().getSerializableExtra("cam");

		String uid = (String) getIntent().getSerializableExtra("bar_code");
		isFromRegistration = getIntent().getBooleanExtra("registration", false);
		// A bar_code extra is applied only together with a cam extra; with no cam a blank BeanCam
		// is made and the scanned UID is not placed in the form.
		if(uid != null && m_cam != null){
		  m_cam.setUID(uid);
		}

		if( m_cam == null )
		{
			m_cam = new BeanCam();
		}
		
		// Must follow the null check above, since InitActivityControl reads every field of m_cam
		// into the form.
		InitActivityControl();
		setActionBarTitle("Add Camera");
		setActionbarViewType(Actionbar_type.TYPE_ADD_CAMERA);

		
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFinishActivity();
				finish();
			}
		});

		// start service
        Intent intent = new Intent();
        // Started before any OK press, which looks up the service's instance.
        intent.setClass(this, P2PCommSev.class);
        startService(intent);

		disableBack();
		
	}

	 /**
	  * Callers finish this activity after this, either with finish() or through the default back
	  * handling.
	  */
	 private void onFinishActivity(){
		// call main activity
		Intent in = new Intent(this,MainActivity.class);
		startActivity(in);
	}   
	
	@Override
	public void onBackPressed()
	{
		
		// call main activity
		onFinishActivity();
		super.onBackPressed();
		
	}
	@Override
	public void onCloseButtonClicked() {
		super.onCloseButtonClicked();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	void InitActivityControl()
	{
		m_btnOK = (ImageButton)findViewById(R.id.btnOK);
		m_btnCancel = (ImageButton)findViewById(R.id.btnCancel);
		// OK taps go to onClick below; the scan and Wi-Fi buttons get their own listeners here.
		m_btnOK.setOnClickListener(this);

		m_edName = (EditText)findViewById(R.id.selSSID);
		// The UID is held by the view with id edPwd, and the camera name by selSSID.
		m_edUID = (EditText)findViewById(R.id.edPwd);
		m_edUser = (EditText)findViewById(R.id.edUserName);
		m_edPwd = (EditText)findViewById(R.id.edCamPwd);
        
		m_edName.setText( m_cam.getName() );
		m_edUID.setText( m_cam.getUID() );
		m_edUser.setText( m_cam.getUser() );
		m_edPwd.setText( m_cam.getPwd() );
		
		findViewById(R.id.btnScanQr).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				StartScanBarcode();
				
			}
		});
		
		findViewById(R.id.btnWifi).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				StartSearchDev();
				
			}
		});
		
		
		
	}

	// Polls the camera status, retrying every 5 seconds up to 5 times before giving up
	private void openWifiActivity() {
		try {
			P2PCamMng pmng = P2PCamMng.GetInstance();
			P2PCamMng.m_Context = this;

			// update cam info
			pmng.UpdateCurrCamInfor(m_cam);

			// get current cam
			P2PCam cam = pmng.GetP2PCamByCamID(m_cam.getID());

			if (cam != null) {
				// Wrong password is tested before online status, so it ends polling at once and
				// shows the camera's own message.
				if(cam.getCamStatusMsg().equalsIgnoreCase("Wrong password")){
					Toast.makeText(AddCamDetailActivity.this, cam.getCamStatusMsg(), Toast.LENGTH_LONG).show();
					attempt = 0;
					hideDialog();
				} else if(cam.ISDeviceOnline()) {
					Intent prm = new Intent(this, CompleteSignupActivity2.class);
					prm.putExtra("cam", m_cam);
					prm.putExtra("parent", true);
					startActivity(prm);

					finish();
				} else {
					// attempt counts retries: the first check runs with 0, and each failed check
					// adds one. The sixth check finds 5 and stops, after about 25 seconds of
					// polling.
					if(attempt==5){
						Toast.makeText(AddCamDetailActivity.this, "Please re-connect your camera", Toast.LENGTH_LONG).show();
						attempt = 0;
						hideDialog();
					}else{
						attempt++;
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// Ends the chain once the activity is finishing, so no poll runs
								// against a closed screen.
								if (!isFinishing())
									openWifiActivity();
							}
						}, 5000);

					}
				}
			}else{
				Toast.makeText(AddCamDetailActivity.this, "Please re-connect your camera", Toast.LENGTH_LONG).show();
				// Each give-up path resets attempt and hides the dialog, so the next OK press
				// starts a fresh count.
				attempt = 0;
				hideDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
			attempt = 0;
			hideDialog();
		}
	}
	
	/**
	 * Shared by onClick and the delayed polls; the Handler posts run on the main thread.
	 */
	int attempt = 0;
	@Override
	public void onClick(View v) {
		
		if( v == m_btnOK )
		{
			// The dialog stays up through validation and polling; each failure path hides it, and
			// the success path leaves by finishing the activity.
			showDialog();

            if( checkAndCompCamInfor() )
            {
                P2PCamMng pmng = P2PCamMng.GetInstance();
                P2PCamMng.m_Context = this;

                //start sev activity
                P2PCommSev sv = P2PCommSev.GetInstance();
                if( sv != null )
                {
                    sv.showAppRuningTips(this, getString(R.string.app_name), getString(R.string.str_Runing) );
                }

                // The init flag is set before the status search starts, and the camera info is
                // pushed to the manager before openWifiActivity looks the camera up.
                nvcP2PComm.m_bInitOK = true;
                nvcP2PComm.StartSehP2PDeviceStatus();
                
                if( pmng != null )
                {
                    pmng.UpdateCurrCamInfor( m_cam  );

                    pmng.GetP2PCamByCamID( m_cam.getID() );
                    openWifiActivity();
                }
            }else{
            	hideDialog();
            }
		}
		else if( v == btnBarecode ) {
			StartScanBarcode();
		}
		else if( v ==  btnSearch )
		{
			StartSearchDev();
		}
		
	}
	
	protected void StartHelp(String hlp)
	{
		Intent prm = new Intent(this, HelpActivity.class);
		prm.putExtra("help", hlp);
		startActivity(prm);
	}
	
	private boolean checkAndCompCamInfor()
	{
		boolean bRet = false;
		// Name, UID and user must be non-blank after trimming, while the password may be empty.
		// The first empty field shows its toast and m_cam stays unchanged; a name of three spaces,
		// for example, trims to length 0 and fails.
		if( m_edName.getText().toString().trim().length()<1 )
		{
			Toast.makeText(this, R.string.stralm_InputCamName, Toast.LENGTH_SHORT).show();
		}
		else if( m_edUID.getText().toString().trim().length()<1 )
		{
			Toast.makeText(this, R.string.stralm_InputCamUID, Toast.LENGTH_SHORT).show();
		}
		else if( m_edUser.getText().toString().trim().length()<1 )
		{
			Toast.makeText(this, R.string.stralm_InputUserName, Toast.LENGTH_SHORT).show();
		}
		else
		{
			m_cam.setName( m_edName.getText().toString().trim() );
			m_cam.setUID( m_edUID.getText().toString().trim()  );
			m_cam.setUser( m_edUser.getText().toString().trim()  );
			m_cam.setPwd( m_edPwd.getText().toString().trim()  );
			bRet = true;
		}
		return bRet;
	}
	
    void StartScanBarcode()
    {
    	Intent prm = new Intent(this, CaptureActivity.class);
		startActivityForResult(prm, REQU_CALL_SCANBAR);
    }
    
    void StartSearchDev()
    {
		Intent prm = new Intent(this, CamSehActivity.class);
		// start_from carries this class's name to CamSehActivity.
		prm.putExtra("start_from", AddCamDetailActivity.class.getName());
		startActivityForResult(prm, REQU_CALL_SEH);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Scan and search share one branch: both return the UID in a bar_code extra, and a null
		// value leaves the box as it was.
		if( (requestCode == REQU_CALL_SCANBAR || requestCode == REQU_CALL_SEH ) && resultCode == Activity.RESULT_OK )
		{
			String brc = (String)data.getSerializableExtra("bar_code");
			if( brc != null )
			{
				m_edUID.setText(brc);
			}
		}
		else if( requestCode == 100 && resultCode == Activity.RESULT_OK )
		{
			// An OK result for request 100 returns to MainActivity, as Cancel does.
			onFinishActivity();
			finish();
		}
		
	}
	
	
}
