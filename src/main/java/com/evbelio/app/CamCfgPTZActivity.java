/*
 * Lets the user set one camera's pan/tilt speed with a slider and send it to the device. The
 * camera comes from the "cam" extra; without one, CamListHelper shows a camera chooser. A chosen
 * camera must pass ValidCurrentMngPwdAndCfg before its speed is shown, while a cancel or a wrong
 * password closes the screen. The slider starts from the value stored under KEY_PROGRESS and is
 * replaced by the camera's speed when UpdatePTZConfigShow runs, either at start or after a config
 * reply posted through m_MsgHandler. OK sends the slider value with setPTZSpeed and, only on
 * success, stores it and closes.
 */
package com.evbelio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Toast;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgPTZActivity extends BaseActivity1 implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener, CamListHelper.OnP2PCamlistSelectedIf  {

	private static final String KEY_PROGRESS = "pan_progress";
    private static final int MSG_REFRESH_DATA   = 1 ;
    /**
     * Set in onCreate and cleared in onDestroy, so GetInstance returns null while no screen is
     * live; outside code reaches onDevRecvPTZConfigData through it.
     */
    static CamCfgPTZActivity m_inst = null ;
    private String [] m_arrSpeedLevel ;
    
    private ImageButton m_btnOK = null ;
    private ImageButton m_btnCancel = null ;
    private SeekBar m_sldLevel = null ;
    
    private BeanCam m_CamData = null ;
    private P2PCam m_Cam = null ;
    private CamListHelper m_CamListHelper = new CamListHelper() ;
    
    public static CamCfgPTZActivity GetInstance()
    {
        return m_inst ;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cam_cfg_ptz);
        Intent it = this.getIntent();
        m_CamData = (BeanCam) it.getSerializableExtra("cam") ;
        // A missing extra or an ID of 0 leaves m_Cam null, which makes onCreate open the camera
        // chooser below.
        if( m_CamData != null && m_CamData.getID() != 0 )
        {
            P2PCamMng mmg = P2PCamMng.GetInstance() ;
            m_Cam = mmg.GetP2PCamByCamID(m_CamData.getID()) ;
        }
        m_arrSpeedLevel = new String [5] ;
        for(int i = 0 ; i < 5 ; i++ )
        {
        	m_arrSpeedLevel[i] = "" ;
        }
        InitActivityControl() ;
        m_inst = this ;
        if( m_Cam == null )
        {
            m_CamListHelper.ShowCameraSelectDlg(getResources().getString(R.string.str_Cam_online), "", CamCfgPTZActivity.this, this, true);
        }
        setActionBarTitle("Pan/Tilt/Zoom");
    }
    
    @Override
    protected void onDestroy(){
        m_inst = null ;
        super.onDestroy();
    }
    
    void InitActivityControl(){
        m_btnOK = (ImageButton) findViewById(R.id.btnOK);
        m_btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        m_sldLevel = (SeekBar) findViewById(R.id.sekLevel);
        
        // The last value saved on OK shows first; a camera value replaces it when
        // UpdatePTZConfigShow runs.
        int progress = getInt(KEY_PROGRESS);
        m_sldLevel.setProgress(progress);
        m_sldLevel.setOnSeekBarChangeListener(this) ;
        
        m_btnOK.setOnClickListener(this);
        m_btnCancel.setOnClickListener(this) ;
        if( m_Cam != null )
        {
            UpdatePTZConfigShow() ;

        }
    }

    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    /**
     * camid is a camera ID, and a negative value means no choice. The speed is shown only
     * after ValidCurrentMngPwdAndCfg reports back through OnP2PDevMngPwdOK.
     */
    @Override
    public void OnP2PCamlistSelected(int camid, String camName) {

        if( camid >= 0 )
        {
            P2PCamMng mmg = P2PCamMng.GetInstance() ;
            m_Cam = mmg.GetP2PCamByCamID(camid) ;
            // m_CamData is refreshed from the chosen camera so that it matches m_Cam.
            m_CamData = m_Cam.getCamInfor() ;
            m_CamListHelper.ValidCurrentMngPwdAndCfg(CamCfgPTZActivity.this, m_Cam, CamCfgPTZActivity.this) ;
        }
    }

    @Override
    public void OnP2PCamlistCanceled() {
        finish() ;
    }

    @Override
    public void OnP2PDevMngPwdOK() {
        UpdatePTZConfigShow() ;
    }

    @Override
    public void OnP2PDevMngPwdError() {
        Toast.makeText(getApplicationContext(), getString(R.string.stralm_PwdError), Toast.LENGTH_LONG).show();
        // A wrong password ends the screen the same way as cancelling the chooser.
        OnP2PCamlistCanceled() ;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
    
    @Override
    public void onClick(View v) {
        if( v == m_btnOK ){
            // The preference is written only after the camera accepts the speed, so a failed send
            // keeps the old stored value and leaves the screen open.
            if( SaveCurrentPTZConfig() ){
            	
            	int progress = m_sldLevel.getProgress();
            	setIntPref(KEY_PROGRESS, progress);
            	
            	finish();
            }
        }
        else if( v == m_btnCancel ){
            finish();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	UpdateCurrentPTZLevelShow() ;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    
    void UpdateCurrentPTZLevelShow(){
    	m_sldLevel.getProgress() ;
    }
    
    public void UpdatePTZConfigShow(){
    	if( m_Cam != null )
    	{
    		m_Cam.UpdateLiveMediaInfor() ;
    		
    		// The camera's speed replaces the slider value, including one loaded from the
    		// preference; setProgress raises onProgressChanged when the value changes.
    		m_sldLevel.setProgress(m_Cam.getPTZSpeed()) ;
            UpdateCurrentPTZLevelShow() ;
    	}
    }
    
    void ShowMsg(String msg)
    {
    	Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show() ;
    }
    
    boolean SaveCurrentPTZConfig()
    {
    	boolean ret = false ;
    	if( m_Cam == null )
    		return false ;
    	
    	// The slider position is sent as the speed with no scaling or range check here, and the
    	// send's result becomes this method's result.
    	ret = m_Cam.setPTZSpeed(m_sldLevel.getProgress()) ;
    	
    	return ret ;
    }
    
    public void onDevRecvPTZConfigData(int hnd){
        // Replies for other cameras are ignored by comparing P2P handles; the refresh is posted so
        // the slider is updated on the handler's thread.
        if( m_Cam != null && hnd == m_Cam.getCameraP2PHandle() ) {
        	Message msg = Message.obtain() ;
        	msg.what = MSG_REFRESH_DATA ;
        	m_MsgHandler.sendMessage(msg) ;
        }
    }
    
    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * created the activity.
     */
    private Handler m_MsgHandler = new Handler(){

        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_REFRESH_DATA:
                	UpdatePTZConfigShow() ;
                    break ;
            }
        }
    };

}
