/*
 * Shows and edits two miscellaneous settings for one camera: a sound bar visibility flag kept in
 * P2PCamMng and the camera's work LED mode kept in its m_devIPInfor. onCreate resolves the P2PCam
 * from the BeanCam passed under "cam" and builds the Off/On/Flash spinner adapter.
 * InitActivityControl then wires the views, requests the device info and shows the values already
 * cached. When a reply arrives, outside code calls onDevRecvDevConfigData on the instance from
 * GetInstance, which posts a message so the display refreshes through m_MsgHandler. Settings are
 * saved on each sound bar click and on OK.
 */
package com.evbelio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.EsnCheckBox;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;

public class CamCfgMiscActivity extends BaseActivity1 implements View.OnClickListener  {

    private static final int MSG_REFRESH_DATA   = 1 ;
    /**
     * Set in onCreate and cleared in onDestroy, so GetInstance returns null whenever no screen is
     * live; it lets outside code reach the live screen to deliver onDevRecvDevConfigData.
     */
    static CamCfgMiscActivity m_inst = null ;
	
	private LinearLayout m_layWorkled ;
	private ArrayAdapter m_apdWorkLed ;
	private String [] m_arrWorkLed ;
	
	private Spinner m_selWorkLed = null ;
	private Button m_btnOK = null ;
	private Button m_btnCancel = null ;
	private Button m_btnHelp = null ;
	private EsnCheckBox m_chkSoundbar = null ;
	
	private BeanCam m_CamData = null ;
	private P2PCam m_Cam = null ;
	
    public static CamCfgMiscActivity GetInstance()
    {
        return m_inst ;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_cam_cfg_misc);
        
        Intent it = this.getIntent();
        m_CamData = (BeanCam) it.getSerializableExtra("cam") ;
        // An ID of 0 leaves m_Cam null; every save then returns false and no device values are
        // shown.
        if( m_CamData.getID() != 0 )
        {
            P2PCamMng mmg = P2PCamMng.GetInstance() ;
            m_Cam = mmg.GetP2PCamByCamID(m_CamData.getID()) ;
        }
        
        // Spinner positions double as LED values: 0 Off, 1 On, 2 Flash, the same index
        // SaveCurrentDevConfig writes into WorkLed.
        m_arrWorkLed = new String [3] ;
        m_arrWorkLed[0] = getString(R.string.str_Off);
        m_arrWorkLed[1] = getString(R.string.str_On);
        m_arrWorkLed[2] = getString(R.string.str_Flash);
        m_apdWorkLed = new ArrayAdapter( this, android.R.layout.simple_spinner_item, m_arrWorkLed);

        setActionBarTitle(getString(R.string.str_fun_Misc));

        InitActivityControl() ;
        // Published only after the views exist, so a refresh routed through GetInstance finds them
        // set up.
        m_inst = this ;
    }
    @Override
    public void onCloseButtonClicked(){
        super.onCloseButtonClicked();
        finish();
    }
    @Override
    protected void onDestroy(){
        m_inst = null ;
        super.onDestroy();
    }
    
    
    void InitActivityControl(){
        m_btnOK = (Button) findViewById(R.id.btnOK) ;
        m_btnCancel = (Button) findViewById(R.id.btnCancel) ;
        m_btnHelp = (Button) findViewById(R.id.btnHelp) ;
        
        m_layWorkled = (LinearLayout) findViewById(R.id.layWorkled);
        // The work LED row is hidden here, yet its spinner is still filled and
        // SaveCurrentDevConfig still writes its position to WorkLed.
        m_layWorkled.setVisibility(View.GONE);
        
        m_selWorkLed = (Spinner) findViewById(R.id.selWorkLed) ;
        
        m_btnOK.setOnClickListener(this) ;
        m_btnCancel.setOnClickListener(this) ;
        
        m_btnHelp.setVisibility(View.GONE);
       
        m_apdWorkLed.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_selWorkLed.setAdapter(m_apdWorkLed);
        
        
        m_chkSoundbar = (EsnCheckBox) findViewById(R.id.chkSoundBar) ;
        boolean isShow = P2PCamMng.GetInstance().isSoundbarShow();
        m_chkSoundbar.SetBtnChecked(isShow);
        // Each click saves at once, so the sound bar flag and the current LED position go out
        // together without waiting for OK.
        m_chkSoundbar.setClickListener(new EsnCheckBox.OnEsnCheckBoxEvent() {
            @Override
            public boolean OnEsnCheckBox_Click(EsnCheckBox sender) {
                SaveCurrentDevConfig();
                return false;
            }
        });
        
        if( m_Cam != null )
        {
            // The request is answered later through onDevRecvDevConfigData; meanwhile the call
            // below shows the values m_Cam already holds.
            m_Cam.reqDevIPInfor() ;
            UpdateDevConfigShow() ;
        }
    }

    @Override
    public void onClick(View v) {
        if( v == m_btnOK ){
            // The screen closes only when the save is accepted; a false result, including a
            // missing camera, leaves it open.
            if( SaveCurrentDevConfig() ){
                finish() ;
            }
        }
        else if( v == m_btnCancel ){
            finish();
        }
    }

    /**
     * Maps a device LED value to a spinner position; anything outside 0..2 shows as Flash, so -1
     * or 7 become 2 while 1 stays 1.
     */
    int GetWorkLedShowIndex(int wkled)
    {
        if( wkled < 0 || wkled > 2 )
            wkled = 2 ;
        return wkled ;
    }
    
    public void UpdateDevConfigShow()
    {
    	if( m_Cam != null )
    	{
    		boolean isShow = P2PCamMng.GetInstance().isSoundbarShow();
    		m_chkSoundbar.setSelected(isShow);
    		m_selWorkLed.setSelection( GetWorkLedShowIndex(m_Cam.m_devIPInfor.WorkLed)) ;
    	}
    }
    
    boolean SaveCurrentDevConfig()
    {
    	boolean ret = false ;
    	if( m_Cam == null )
    		return false ;
    	
    	boolean isSave = m_chkSoundbar.GetBtnChecked();
    	P2PCamMng.GetInstance().setSoundbarShow(isSave);
    	
    	// The selected position is stored as the LED value unchanged, so the order of m_arrWorkLed
    	// is the value mapping.
    	m_Cam.m_devIPInfor.WorkLed = m_selWorkLed.getSelectedItemPosition();
    	// The result of setDevIPInfor becomes this method's result, which decides whether OK
    	// closes the screen.
    	ret = m_Cam.setDevIPInfor() ;
    	
    	return ret ;
    }
    
    public void onDevRecvDevConfigData(int hnd){
        // Replies for other cameras are ignored by comparing P2P handles; the refresh is posted
        // rather than run here so the views are touched on the handler's thread.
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
                    UpdateDevConfigShow() ;
                    break ;
            }
        }
    };

}
