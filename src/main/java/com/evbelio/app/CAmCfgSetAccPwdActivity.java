/*
 * Lets the user change a camera's admin password. onCreate finds the camera from the "cam" extra
 * and reads the known current password from "curr_pwd". InitActivityControl fills in and focuses
 * the fields from those values. The OK button runs setCamAccPwd, and the screen closes only when
 * the camera accepts the change; Cancel and the close button just finish.
 */
package com.evbelio.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CAmCfgSetAccPwdActivity extends BaseActivity1
{
	private EditText m_edUser = null;
	private EditText m_edOldPwd = null;
	private EditText m_edNewPwd = null;
	private EditText m_edCfmPwd = null;
	private ImageButton m_btnOK = null;
	private ImageButton m_btnCancel = null;

	/**
	 * Current password passed in by the caller; never null after onCreate, and empty when none was
	 * passed.
	 */
	private String m_stroldpwd ;

	private BeanCam m_CamData = null;
	private P2PCam m_Cam = null ;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_cfg_set_acc_pwd);

		m_CamData = (BeanCam) getIntent().getSerializableExtra("cam");
		// An ID of 0 leaves m_Cam null, so setCamAccPwd can never succeed and the screen stays
		// open.
		if( m_CamData.getID() !=0 )
		{
			P2PCamMng mng = P2PCamMng.GetInstance();
			m_Cam = mng.GetP2PCamByCamID(m_CamData.getID());
		}
		m_stroldpwd = (String) getIntent().getSerializableExtra("curr_pwd");
		if( m_stroldpwd == null ) m_stroldpwd = "" ;

		InitActivityControl();

		setActionBarTitle("Change Admin Password");
	}

	@Override
	public void onCloseButtonClicked()
	{
		super.onCloseButtonClicked();
		finish();
	}

	void InitActivityControl()
	{
		m_edUser = (EditText) findViewById(R.id.edUser);
		m_edOldPwd = (EditText) findViewById(R.id.edOldPwd);
		m_edNewPwd = (EditText) findViewById(R.id.edNewPwd);
		m_edCfmPwd = (EditText) findViewById(R.id.edCfmPwd);

		m_btnOK = (ImageButton) findViewById(R.id.btnOK);
		m_btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		m_btnOK.setOnClickListener(this);
		m_btnCancel.setOnClickListener(this);

		if( m_Cam != null )
		{
			TextView txt = (TextView)findViewById(R.id.lbUserType);
			// Shows the account name when the camera uses account authentication, otherwise the
			// camera name.
			if( m_Cam.isCameraUserAccoAuth() )
			{
				m_edUser.setText(m_Cam.GetCameraAccoName());
				txt.setText("Username : "+m_Cam.GetCameraAccoName());
			}
			else
			{
				m_edUser.setText(m_Cam.getCameraName());
				txt.setText("Username : "+m_Cam.getCameraName());
			}
		}

		// When the old password is already known, focus goes straight to the new password field.
		if( m_stroldpwd.length() > 0 ) m_edNewPwd.requestFocus();
		else m_edOldPwd.requestFocus();

		m_edOldPwd.setText(m_stroldpwd);
	}

	@Override
	public void onClick(View v)
	{
		if( v == m_btnOK )
		{
			if( setCamAccPwd() ) finish();
		}
		else if( v == m_btnCancel )
		{
			finish();
		}
	}

	void ShowMsg( String msg )
	{
		Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_LONG).show();
	}

	boolean setCamAccPwd()
	{
		boolean bRet = false ;
		String opwd = m_edOldPwd.getText().toString();
		String npwd = m_edNewPwd.getText().toString();
		String cfmpwd = m_edCfmPwd.getText().toString();

		// Exact, case-sensitive comparison; on a mismatch the camera is not contacted and the
		// screen stays open.
		if( npwd.compareTo(cfmpwd) != 0 )
		{
			ShowMsg(getString(R.string.stralm_newpwd_err));
		}
		else
		{
			// Only 0 returns true and closes the screen. Below -1 shows the old-password error; -1
			// (offline, or no camera) shows nothing and keeps the screen open.
			int rs = m_Cam == null ? -1 : m_Cam.setCameraAccpwd(opwd, npwd);
			if( rs == 0 ) bRet = true ;
			else if( rs < -1 ) ShowMsg(getString(R.string.stralm_oldpwd_err));
		}

		return bRet ;
	}
}
