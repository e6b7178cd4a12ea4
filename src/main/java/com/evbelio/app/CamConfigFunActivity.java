/*
 * Shows the settings menu for one camera and sends each chosen entry to its configuration screen.
 * OnSetupLayoutRes takes the BeanCam from the "cam" extra and publishes the instance through the
 * static m_inst, which onStop clears. LoadCameraConfigFun lets other code swap the camera and
 * title while the screen is live. InitFunListItem fills the list, adding the extended entries only
 * when P2PCamMng holds a connection for the camera's ID. OnSelectFunItem checks that connection
 * again on every tap, closes the screen if it is offline, and otherwise passes the BeanCam to the
 * matching activity or asks before rebooting.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cc.util.CustomAlertDialog;
import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamConfigFunActivity extends FunListBaseActivity {

    /**
     * These IDs link list entries to cases in OnSelectFunItem. An entry whose ID has no case does
     * nothing when tapped.
     */
    public static final int	FUNID_CAM_ALARM		    = 1;
    public static final int    FUNID_CAM_WIFI			= 2;
    public static final int	FUNID_CAM_SDCARD		= 3;
    public static final int	FUNID_CAM_ACCPWD		= 4;
    public static final int	FUNID_CAM_REBOOT		= 5;
    public static final int	FUNID_CAM_PTZCFG		= 6;
    public static final int	FUNID_CAM_IRCFG			= 7;
    public static final int	FUNID_CAM_NTP			= 8;
    public static final int	FUNID_CAM_EMAIL			= 9;
    public static final int	FUNID_CAM_FTP			= 10;
    public static final int    FUNID_CAM_DDNS			= 11;
    public static final int    FUNID_CAM_USER			= 12;
    public static final int    FUNID_CAM_MISC			= 13;
    public static final int    FUNID_CAM_BRIGHT			= 14;
    public static final int    FUNID_CAM_UPLOADTODROPBOX = 15;
    
    /**
     * Null whenever the activity is stopped, so callers of getInstance must check for null.
     */
    static  CamConfigFunActivity m_inst = null;
    public static CamConfigFunActivity getInstance(){
    	return m_inst;
    }

    private ImageView	m_imgGoBack  =  null;

    /**
     * Reassigned by LoadCameraConfigFun, OnSelectFunItem and InitFunListItem; the reboot dialog
     * reads it at click time, not at build time.
     */
    P2PCam cm = null;


    private BeanCam m_Cam = null;
    @Override
    protected void OnSetupLayoutRes() {
        setContentView(R.layout.activity_cam_config_fun);
        m_Cam = (BeanCam)  getIntent().getSerializableExtra("cam");
        // Within this class only this method assigns m_inst, so getInstance returns this activity
        // from layout setup until onStop.
        m_inst = this;
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    @Override
    protected void OnActivityCreated() {
    	super.OnActivityCreated();
    }

    @Override
    protected void onStop() {
    	m_inst = null;
    	super.onStop();
    }
    
    /**
     * A given bean wins. Otherwise the camera is looked up by UID, and when that fails m_Cam
     * becomes null and the title is emptied. The function list is not rebuilt here.
     */
    public void LoadCameraConfigFun(BeanCam bc, String camUID)
    {

    	if ( bc != null )
    		m_Cam =  bc;
    	else
    	{
    		cm = P2PCamMng.GetInstance().GetP2PCamByCamUID(camUID);
    		if ( cm != null)
    		{
    			m_Cam = cm.getCamInfor();
    		}
    		else
    			m_Cam = null;
    	}
    	
    	if (m_Cam != null)
        {
    		setActionBarTitle(m_Cam.getName());
        }
    	else
    		setActionBarTitle("");

        setActionbarViewType(BaseActivity1.Actionbar_type.TYPE_DEFAULT);

	    }

    @Override
    public void OnSelectFunItem(FunListItem fun) {

    	// Without a camera, or without its connection, the camera is taken as offline.
    	cm = m_Cam == null ? null : P2PCamMng.GetInstance().GetP2PCamByCamID(m_Cam.getID());
    	if ( cm == null || !cm.ISDeviceOnline())
    	{
    		ShowMsg( getString(R.string.stralm_CameraOffLine) );
    		// The menu closes after the offline message, returning to the previous screen.
    		finish();
    		return;
    	}
    	
    	Intent prm;

    	
    	// Every screen gets the same BeanCam under the "cam" extra; only the target activity
    	// differs.
    	switch ( fun.m_nID)
    	{
    	case   FUNID_CAM_ALARM:

    		 prm = new Intent(this,CamCfgAlarmActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
    		
    		break;
    	case FUNID_CAM_WIFI:

    		 prm = new Intent(this,CamCfgDevWifiSetupActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
    		break;
    		
    	case FUNID_CAM_SDCARD:

    		 prm = new Intent(this,CamCfgSDCardRecActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
    		break;
    		
    	case FUNID_CAM_ACCPWD:

    		 prm = new Intent(this,CAmCfgSetAccPwdActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
    		break;

    	case FUNID_CAM_REBOOT:

    		if ( cm != null )
    		{
    			AlertDialog.Builder mnubld = new AlertDialog.Builder(this);
    			mnubld.setTitle(m_Cam.getName());
                mnubld.setMessage("Reboot Camera?");

    			mnubld.setPositiveButton("OK", new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int which) {

    	            	// Order matters: send the reboot command and, on success, show the notice,
    	            	// wait one second, then close the connection. If doDevReboot returns
    	            	// false, the connection is kept and a failure message is shown.
    	            	if ( cm.doDevReboot() )
    	    			{
    	    				ShowMsg( getString( R.string.strfun_rebootdev) );
    	    				
    	    				try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
    	    				
    	    				cm.closeDeviceConnection();
    	    			}
    	    			else
    	    				ShowMsg( getString(R.string.str_oper_failed ) );

    	            }
    	        });

    	        //Do nothing on Cancel
    			mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel),new DialogInterface.OnClickListener() {
    	            public void onClick(DialogInterface dialog, int which) {

    	            }
    	        });

    	        AlertDialog dialog = mnubld.show();
                // Styling is applied after show() because the dialog's views exist only once it is
                // shown.
                CustomAlertDialog.customAlertDialog(this,dialog);
                
        		
    		}
    		break;
    		
    	case FUNID_CAM_PTZCFG:

    		 prm = new Intent(this,CamCfgPTZActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
    		break;
    		
    	case FUNID_CAM_IRCFG:

    		 prm = new Intent(this,CamCfgIRLedActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
    		break;
    		
    	case FUNID_CAM_NTP:

    		 prm = new Intent(this, CamCfgNTPActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
        	break;

    	case FUNID_CAM_EMAIL:

    		 prm = new Intent(this, CamCfgEMailActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
        	break;

    	case FUNID_CAM_FTP:

    		 prm = new Intent(this, CamCfgFTPActivity.class);prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
        	break;

    	case FUNID_CAM_DDNS:

    		 prm = new Intent(this, CamCfgDDNSActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
        	break;

    	case FUNID_CAM_USER:

    		 prm = new Intent(this,CamCfgUserGrpActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
        	break;

    	case FUNID_CAM_MISC:

    		 prm = new Intent(this,CamCfgMiscActivity.class);
    		 prm.putExtra("cam", m_Cam);
  		      startActivity(prm);
        	break;

    	}
    	
    }

    @Override
    protected void InitFunListItem() {

    	// These four entries are always listed, whether or not a camera is known.
    	m_FunApd.AddFunItem(FUNID_CAM_ALARM,   R.drawable.alerts,		getString(R.string.label_activity_alert), null);    	
    	m_FunApd.AddFunItem(FUNID_CAM_WIFI,   R.drawable.menu_wifi,		getString(R.string.label_wifi), null);
    	m_FunApd.AddFunItem(FUNID_CAM_SDCARD,   R.drawable.sdcard,		getString(R.string.label_sdcard), null);
    	m_FunApd.AddFunItem(FUNID_CAM_PTZCFG,   R.drawable.ptz,		getString(R.string.label_pan_tilt_zoom), null);

    	// The next six entries need a P2PCam found by the camera's ID. Only its presence is
    	// checked here; whether it is online is checked on tap.
    	if ( m_Cam != null)
		{
	    	cm = P2PCamMng.GetInstance().GetP2PCamByCamID(m_Cam.getID());
	    	if ( cm != null )
	    	{	    		
	    		m_FunApd.AddFunItem(FUNID_CAM_IRCFG,   R.drawable.night_vision,		getString(R.string.label_night_vision), null);
    	    	m_FunApd.AddFunItem(FUNID_CAM_NTP,   R.drawable.date_tim,		getString(R.string.label_time_date), null);
    	    	m_FunApd.AddFunItem(FUNID_CAM_EMAIL,   R.drawable.email,		getString(R.string.label_email), null);
    	    	m_FunApd.AddFunItem(FUNID_CAM_USER,   R.drawable.user_mgmt,		getString(R.string.label_user_mgmt), null);
    	    	m_FunApd.AddFunItem(FUNID_CAM_MISC,   R.drawable.advanced_settings,		getString(R.string.str_fun_Misc), null);
    	    	
    	    	
    	    	m_FunApd.AddFunItem(FUNID_CAM_ACCPWD,   R.drawable.key,		getString(R.string.label_change_parent_pwd), null);

	    		cm.isCameraAuthAdmin();
	    	}
    	}	

    	// Reboot is always listed, even without a camera; tapping it then hits the offline check
    	// in OnSelectFunItem and closes the screen.
    	m_FunApd.AddFunItem(FUNID_CAM_REBOOT,   R.drawable.fun_reboot,		"Reboot Camera?", null);
    	
    	// Called after all entries are added, so the base class sees the complete list.
    	super.InitFunListItem();
    }

    
    void ShowMsg(String str)
    {
    	// Uses the application context, so the toast does not depend on this activity, which
    	// OnSelectFunItem may finish right after calling this.
    	Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG);
 		toast.show();
    }
    
    
    @Override
	public void onClick(View v) {
    	super.onClick(v);
    	
    	if ( v == m_imgGoBack )
    	{
    		m_inst = null;
    		finish();
    	}
	}

	
}
