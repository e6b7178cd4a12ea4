/*
 * Camera advanced-settings menu. It lists configuration entries for the camera passed in the "cam"
 * extra. A tap opens that entry's config screen with the same camera, or offers a device reboot.
 * InitFunListItem adds the camera-dependent entries only if OnSetupLayoutRes has already set m_Cam
 * from the extra, and the live connection always comes from P2PCamMng. The static m_inst, returned
 * by getInstance, is set during setup and cleared in onStop.
 */
package com.cc.view.actiivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.app.CAmCfgSetAccPwdActivity;
import com.evbelio.app.CamCfgAlarmActivity;
import com.evbelio.app.CamCfgDDNSActivity;
import com.evbelio.app.CamCfgDevWifiSetupActivity;
import com.evbelio.app.CamCfgEMailActivity;
import com.evbelio.app.CamCfgFTPActivity;
import com.evbelio.app.CamCfgIRLedActivity;
import com.evbelio.app.CamCfgMiscActivity;
import com.evbelio.app.CamCfgNTPActivity;
import com.evbelio.app.CamCfgPTZActivity;
import com.evbelio.app.CamCfgSDCardRecActivity;
import com.evbelio.app.CamCfgUserGrpActivity;
import com.evbelio.app.FunListItem;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamMainSettingActivity extends SettingListBaseActivity {

	/**
	 * IDs stored on each list item and matched in OnSelectFunItem, so every value must stay
	 * unique.
	 */
	public static final int FUNID_CAM_ALARM = 1;
	public static final int FUNID_CAM_WIFI = 2;
	public static final int FUNID_CAM_SDCARD = 3;
	public static final int FUNID_CAM_ACCPWD = 4;
	public static final int FUNID_CAM_REBOOT = 5;
	public static final int FUNID_CAM_PTZCFG = 6;
	public static final int FUNID_CAM_IRCFG = 7;
	public static final int FUNID_CAM_NTP = 8;
	public static final int FUNID_CAM_EMAIL = 9;
	public static final int FUNID_CAM_FTP = 10;
	public static final int FUNID_CAM_DDNS = 11;
	public static final int FUNID_CAM_USER = 12;
	public static final int FUNID_CAM_MISC = 13;

	/**
	 * Null before setup and after onStop, so callers of getInstance must check for null.
	 */
	static CamMainSettingActivity m_inst = null;
	public static CamMainSettingActivity getInstance()
	{
		return m_inst;
	}
	private ImageView m_imgGoBack = null;
	/**
	 * Connection for m_Cam, looked up again in InitFunListItem, LoadCameraConfigFun and
	 * OnSelectFunItem. The reboot dialog uses whatever it holds when the item is tapped.
	 */
	P2PCam cm= null;
	
	private BeanCam m_Cam = null;
	
	@Override
	protected void OnSetupLayoutRes() {
		setContentView(R.layout.activity_config_setting);
		// The header's close image finishes this activity directly.
		View customView = getLayoutInflater().inflate(R.layout.hh_header, null);
		TextView title = (TextView) customView.findViewById(R.id.titleTv);
		ImageView mBackBtn = (ImageView) customView.findViewById(R.id.closeBtn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText(getString(R.string.title_advance_settings));
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// setDisplayOptions(int) replaces all display flags, so only the custom view stays shown.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		// Null when the intent has no "cam" extra. The list then shows only the camera-independent
		// entries, and any selection closes the screen.
		m_Cam = (BeanCam)getIntent().getSerializableExtra("cam");
		
		m_inst = this;
		
	}

	@Override
	protected  void OnActivityCreated()
	{
		super.OnActivityCreated();
	}
	@Override
	protected void onStop()
	{
		// Cleared on stop rather than on destroy, so getInstance returns null while another screen
		// covers this one.
		m_inst= null;
		super.onStop();
	}

	/**
	 * A non-null cam takes precedence; otherwise the camera is looked up by UID. For example,
	 * (null, an unknown UID) sets m_Cam to null and blanks the title. The list entries are not
	 * rebuilt here.
	 */
	public void LoadCameraConfigFun(BeanCam cam, String uid) {
		if(cam != null)
		{
			m_Cam = cam;
		}
		else
		{
			cm = P2PCamMng.GetInstance().GetP2PCamByCamUID(uid);
			if(cm!= null)
			{
				m_Cam = cm.getCamInfor();
			}
			else
				m_Cam = null;
		}

		if(m_Cam!=null)
		{
			m_lbTitle.setText(m_Cam.getName());
		}
		else
			m_lbTitle.setText("");
	}

	
	
	@Override
	public void OnSelectFunItem(FunListItem fun) {
		
		// The connection is looked up again on every selection. An offline camera, or none, closes
		// this screen instead of opening any config page.
		cm = m_Cam != null ? P2PCamMng.GetInstance().GetP2PCamByCamID(m_Cam.getID()) : null;
		if(cm == null || !cm.ISDeviceOnline())
		{
			ShowMsg(getString(R.string.stralm_CameraOffLine));
			finish();
			return;
		}	
		
		
		// Each config case passes the same BeanCam on as the "cam" extra; an ID with no case does
		// nothing.
		switch (fun.m_nID) {
		case FUNID_CAM_ALARM:
		{
			Intent prm = new Intent(this, CamCfgAlarmActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
			break;
		case FUNID_CAM_ACCPWD:
		{
			Intent prm = new Intent(this, CAmCfgSetAccPwdActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_IRCFG:
		{
			Intent prm = new Intent(this, CamCfgIRLedActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_MISC:
		{
			Intent prm = new Intent(this, CamCfgMiscActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_DDNS:
		{
			Intent prm = new Intent(this, CamCfgDDNSActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_NTP:
		{
			Intent prm = new Intent(this, CamCfgNTPActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_EMAIL:
		{
			Intent prm = new Intent(this, CamCfgEMailActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_FTP:
		{
			Intent prm = new Intent(this, CamCfgFTPActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_PTZCFG:
		{
			Intent prm = new Intent(this, CamCfgPTZActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		// Shows a one-item menu titled with the camera name. The reboot runs only when that item
		// is picked, and Cancel does nothing.
		case FUNID_CAM_REBOOT:
			if(cm!= null)
			{
				String[] mnuReboot = { getString(R.string.strfun_rebootdev)};
				AlertDialog.Builder  mnubld = new AlertDialog.Builder(this);
				mnubld.setTitle(m_Cam.getName());
				mnubld.setItems(mnuReboot, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int idx) {
						switch(idx)
						{
							case 0:
							{
								// Runs on the UI thread. After a successful command it waits 1000
								// ms, blocking that thread, then closes the connection; on failure
								// the connection stays open.
								if(cm.doDevReboot())
								{
									ShowMsg(getString(R.string.str_oper_ok));
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}

									cm.closeDeviceConnection();

								}
								else
									ShowMsg(getString(R.string.str_oper_failed));
								break;
							}
						}
						
					}
				});
					
				mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
				mnubld.show();
			}
			break;
		case FUNID_CAM_SDCARD:
		{
			Intent prm = new Intent(this, CamCfgSDCardRecActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_USER:
		{
			Intent prm = new Intent(this, CamCfgUserGrpActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		case FUNID_CAM_WIFI:
		{
			Intent prm = new Intent(this, CamCfgDevWifiSetupActivity.class);
			prm.putExtra("cam", m_Cam);
			startActivity(prm);
		}
		break;
		}

	}
	
	@Override
	protected  void InitFunListItem()
	{
		// These five entries are always listed. Email, FTP, DDNS and misc also need a connection
		// found for m_Cam, and user groups further need isCameraAuthAdmin() to be true.
		m_FunApd.AddFunItem(FUNID_CAM_ALARM, R.drawable.alerts, getString(R.string.label_activity_alert),null);
		m_FunApd.AddFunItem(FUNID_CAM_WIFI, R.drawable.wifi_1, getString(R.string.label_wifi),null);
		m_FunApd.AddFunItem(FUNID_CAM_NTP, R.drawable.date_tim, getString(R.string.label_time_date),null);
		m_FunApd.AddFunItem(FUNID_CAM_PTZCFG, R.drawable.fun_ptz, getString(R.string.strfun_ptzcfg),null);
		m_FunApd.AddFunItem(FUNID_CAM_IRCFG, R.drawable.fun_ircfg, getString(R.string.strfun_irledcfg),null);
		
		if(m_Cam != null )
		{
			cm = P2PCamMng.GetInstance().GetP2PCamByCamID(m_Cam.getID());
			if(cm != null )
			{
				m_FunApd.AddFunItem(FUNID_CAM_EMAIL, R.drawable.fun_email, getString(R.string.strfun_email_cfg),null);
				m_FunApd.AddFunItem(FUNID_CAM_FTP, R.drawable.fun_ftp, getString(R.string.strfun_ftp_cfg),null);

				m_FunApd.AddFunItem(FUNID_CAM_DDNS, R.drawable.fun_ddns, getString(R.string.strfun_ddns_cfg),null);

				if(cm.isCameraAuthAdmin())
				{
					m_FunApd.AddFunItem(FUNID_CAM_USER, R.drawable.fun_user, getString(R.string.strfun_user_cfg),null);

				}
				m_FunApd.AddFunItem(FUNID_CAM_MISC, R.drawable.fun_setup, getString(R.string.str_fun_Misc),null);
			}
		}


		// Password and reboot are always listed, at the end.
		m_FunApd.AddFunItem(FUNID_CAM_ACCPWD, R.drawable.fun_pwd, getString(R.string.strfun_accpwd),null);
		m_FunApd.AddFunItem(FUNID_CAM_REBOOT, R.drawable.fun_reboot, getString(R.string.strfun_rebootdev),null);

		super.InitFunListItem();
	}
	
	void ShowMsg(String msg)
	{
		// Uses the application context, so the toast is not tied to this activity, which finish()
		// may end right after.
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v == m_imgGoBack)
		{
			m_inst = null;
			finish();
		}

	}
	
	
	
}
