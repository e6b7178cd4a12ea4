/*
 * Keeps the app-side state of one device record (a BeanCam) and drives it through the native
 * nvcP2PComm library using the handle m_nLibCamID. LoadtoP2PDevice must run first: it registers
 * the UID and credentials with the library and obtains the handle that nearly every other call
 * passes. Most operations first check ISDeviceOnline, then make one library call and treat a
 * result of 0 as success. Device settings follow a request, read, save cycle: req* asks the
 * device, read* copies the library's latest data into a cached public field, and save* or set*
 * sends that cached object back. The lists of sensors, Wi-Fi access points, SD card files,
 * schedule items and downloads are each guarded by synchronizing on the list object itself.
 */
package com.zenvonia.p2pComm;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;

import com.evbelio.app.R;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.ImageTools;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cached config objects below are public and are changed in place by both callers and the
 * read* methods, so a save sends whatever the object holds at that moment.
 */
public class P2PCam{
	public BeanCam m_CamInfor=null;		//摄像机基本信息
	private Bitmap m_bmpLogo=null; //摄像机图片标志
	
	public boolean  m_bHaveLastImage=false;				//是否有新的预览图片
	public boolean  m_bNeedSettorelay=false;			//是否需要设置为中继模式
	/**
	 * Set only by CheckAndRequRelayConnect after a relay request succeeds. It is cleared by
	 * LoadtoP2PDevice and by UpdateDevStatus whenever the device is not online, so the relay
	 * request is made again after a reconnect.
	 */
	boolean  m_bReqRelayOK=false;						//是否转发已经打开
	
	public boolean  m_bRecing=false;  					//是否正在录像
	
	public BeanAlamRec m_AlmRec=null;					//缓冲区中的报警信息
	public boolean m_bHaveExtConfig=false;				//是否有额外获取的配置
	
	public boolean m_bAlmCfgRead=false;					//是否已经读取了报警配置
	private boolean m_bAlarmActived=false;				//是否有新的报警信号
	/**
	 * Countdown set to 30 by OnNewAlarm and lowered by one in each OnAlarmTimerTick; when it
	 * reaches 0 the alarm flag is reset.
	 */
	private int     m_nAlarmTimerCnt=0;					//报警复位到0的计时
	
	/**
	 * Handle returned by AddNewP2PDevice. A value of 0 means the device is not registered, and the
	 * handle-guarded methods return early in that case.
	 */
	int   m_nLibCamID=0;								//Comm库中的设备ID
	public int   m_nDevStatus=0;						//设备状态
	/**
	 * Bit mask of open live streams: 1 is video and 2 is audio (both set by RequLiveData), and 4
	 * is talk (set by RequLiveTalk).
	 */
	int	  m_nCurrLive=0;								//当前实时视频的状态
	/**
	 * Set to true on load and whenever the status is not connected. getCamStatusMsg sends the push
	 * setup once on the next connected status and then clears the flag.
	 */
	boolean  m_bNeedsetup=true;							//需要设置推送消息
	
	public P2PDevMediaType m_MediaType=new P2PDevMediaType();	//设备媒体信息
	public P2PDataAlarmConfig m_AlmCfg=new P2PDataAlarmConfig();	//报警配置
	public String    m_strCurrRecFile;								//当前录像文件
	public P2PDataWifiInfor m_WifiInfor=new P2PDataWifiInfor();	//当前WiFi信息
	public List<P2PDataWifiApItem> m_lstWifiAp=new ArrayList<P2PDataWifiApItem>();	//WiFi列表
	public P2PDataSDCardRecCfg m_SDCardRecCfg=new P2PDataSDCardRecCfg(); //SDCard自动录像配置
	public P2PDataRecPlayMediaInfor m_sdrecplayFileInfor=new P2PDataRecPlayMediaInfor(); //SDCard自动录像文件信息
	public P2PDataRecFileInfor m_sdrecFileInfo=new P2PDataRecFileInfor(); //SDCard文件信息
	public List<P2PDataRecFileItem> m_sdrecFileList=new ArrayList<P2PDataRecFileItem>();  //SDCard文件信息数据
	public P2PData433MInfor	 m_433MInfor=new P2PData433MInfor();				   //433M传感器信息
	public List<P2PData433MSensor>	 m_lst433MSensor=new ArrayList<P2PData433MSensor>();  //433M传感器列表信息
	public List<P2PCamDowloadItm>   m_lstDownload= new ArrayList<P2PCamDowloadItm>();	  //当前下载项目 
	public P2PDataIRLedConfig m_IRLedCfg=new P2PDataIRLedConfig(); //红外灯配置
	public P2PDataNTPCfg     m_NTPCfg=new P2PDataNTPCfg();		   //NTP配置
	public P2PDataEMailCfg   m_EMailCfg=new P2PDataEMailCfg();		//EMail配置
	public P2PDataEMailTestRes m_EMailTest=new P2PDataEMailTestRes(); //EMail测试结果
	public P2PDataFtpCfg 	m_FTPCfg=new P2PDataFtpCfg();			//FTP配置
	public P2PDataFTPTestRes	m_FTPTest=new P2PDataFTPTestRes();	//FTP测试结果
	public P2PDataDDNSCfg	m_DDNSCfg=new P2PDataDDNSCfg();			//ddns配置
	public P2PDataUserInfor  m_UserInfor=new P2PDataUserInfor();	//用户信息
	public boolean  		m_bMngPwdChkOKed=false;					//管理密码是否已检查
	public P2PDataSchInfor  m_SchInfor=new P2PDataSchInfor();		//时间表信息
	public List<P2PDataSchItem> m_lstSchItem=new ArrayList<P2PDataSchItem>();  //时间表
	public P2PDataDevIPInfor	m_devIPInfor=new P2PDataDevIPInfor();	//IP设置信息
	public P2PDataAlarmValue    m_AlmValue=new P2PDataAlarmValue();		//报警值信息
	/**
	 * Static, so it is shared by every P2PCam. When true, getCamStatusMsg appends the link mode to
	 * the status text.
	 */
	public static boolean		m_nShowLinkMode=true;					//是否显示连接状态
	
	/**
	 * Stores the record only; the handle stays 0 until LoadtoP2PDevice registers the device with
	 * the library.
	 */
	P2PCam(BeanCam cm){
		m_CamInfor=cm;
	}
	
	/**
	 * Only zeroes the local fields; no library call is made. Afterwards ISDeviceOnline and every
	 * handle-guarded method report failure.
	 */
	public void Destory(){
		m_nLibCamID=0;
		m_nDevStatus=0;
		m_nCurrLive=0;
	}
	
	/**
	 * Returns without any change when the record ID is 0 or the UID is shorter than 5 characters.
	 * The flags are reset before registering, so push setup, the management-password check and the
	 * relay request are all redone after a reload.
	 */
	public void LoadtoP2PDevice(){
		if( m_CamInfor.getID()==0 ) 
			return ;

        String uid=m_CamInfor.getUID();
		String pwd=m_CamInfor.getPwd();
		String usr=m_CamInfor.getUser();
		
		if( uid.length()<5 ) return ;
		
    	m_bNeedsetup=true;				//需要设置推送消息
    	m_bMngPwdChkOKed=false;
    	m_bReqRelayOK=false;
    	// The first call obtains a new handle. Later calls update the existing registration, so
    	// the handle value stays the same for the whole life of this object.
    	if( m_nLibCamID==0 )
    		m_nLibCamID=nvcP2PComm.AddNewP2PDevice(uid, pwd, usr);
    	else
    		nvcP2PComm.UpdateP2PDevice(m_nLibCamID, uid, pwd, usr);
    	
    	nvcP2PComm.setP2PDeviceType(m_nLibCamID, m_CamInfor.getCamType());
    	
    	DBCamStore dbs=DBCamStore.getInstance(P2PCamMng.m_Context);
    	BeanAlamRec msg=dbs.GetAlarmRecCamLastRECID(m_CamInfor.getID());
    	// Passes the record and server IDs of the newest stored alarm, or 0,0 when there is none
    	// or its record ID is 0.
    	if( msg==null || msg.getRECID()==0 ) 
    		nvcP2PComm.setP2PDevLastMsgID(m_nLibCamID, 0, 0);
    	else
    		nvcP2PComm.setP2PDevLastMsgID(m_nLibCamID, msg.getRECID(),msg.getSevID());
    	
    	// A preview image cached per UID on local storage is loaded only when the file exists.
    	SDCardTool sdc=new SDCardTool(P2PCamMng.m_Context);
    	String img=sdc.GetCameraImageFilePath(uid);
    	if( sdc.FileExists(img) )
    		UpdateCameraLogo(img);
    	
    	// Has no effect when the download list already holds items, so repeated loads do not add
    	// duplicates.
    	LoadAllDownloadItems();
		
		// Cleared so that callers read the alarm configuration again after a reload.
		m_bAlmCfgRead=false;
	}
	
	/**
	 * The path is stored in the record even when decoding fails. On a null bitmap the previous
	 * logo and the flag stay as they were. The image is loaded through ImageTools with 1024x768 as
	 * the size limit.
	 */
	public void UpdateCameraLogo(String fl){
		m_CamInfor.setImagePath(fl);
		Bitmap bm=ImageTools.LoadSDCardImageToSize(fl, 1024, 768);
		if( bm==null ) return ;
		
		m_bmpLogo=bm;				//摄像机图片标志
	    m_bHaveLastImage=true;		//是否有新的预览图片
	}

	public void RefreshCameraLogo(){
		String fl=m_CamInfor.getImagePath();
		// Paths of zero or one characters are skipped, and the current logo is kept.
		if( fl.length()>1 ) UpdateCameraLogo(fl);
	}
	public Bitmap GetCameraLogo(){
		return m_bmpLogo;
	};
	public BeanCam getCamInfor(){
		return m_CamInfor;
	}
	
	public boolean isDevTypeSensor(){
		return m_CamInfor.getCamType()==BeanCam.DEVTYPE_SENSOR;
	}
	public boolean isDevPowerSwitch(){
		return m_CamInfor.getCamType()==BeanCam.DEVTYPE_POWERSW;
	}
	public boolean isDevTypeCamera(){
		return m_CamInfor.getCamType()==BeanCam.DEVTYPE_CAMERA;
	}
	public boolean isDevLight(){
		return m_CamInfor.getCamType()==BeanCam.DEVTYPE_LIGHT;
	}
	
	/**
	 * Replacing the record triggers a re-registration. Because the handle is already nonzero, a
	 * changed UID or password reaches the library through UpdateP2PDevice.
	 */
	public void setCamInfor(BeanCam cam){
		m_CamInfor=cam;
		
		//如果上线,改变设备参数
		LoadtoP2PDevice();
	}
	
	public boolean ISCamera(int vid){
		return m_CamInfor.getID()==vid;
	}
	public boolean ISCameraHandle(int hnd){
		// A 0 handle never matches, so unregistered cameras cannot be confused with each other.
		if( hnd==0 ) return false;
		return this.m_nLibCamID==hnd;
	}
	public boolean ISCamearUID(String uid){
		// The UID comparison ignores case.
		return m_CamInfor.getUID().compareToIgnoreCase(uid)==0;
	}
    public String getCameraName(){
    	return m_CamInfor.getName();
    }
    public int getCameraID(){
    	return m_CamInfor.getID();
    }
    public int getCameraP2PHandle(){
    	return m_nLibCamID;
    }
    public String GetUID(){
		return m_CamInfor.getUID();
	}
	public int GetDevType(){
		return m_CamInfor.getCamType();
	}
    
    /**
     * Uses the cached status without polling the library; call UpdateDevStatus to refresh it. Both
     * a nonzero handle and the online status are required.
     */
    public boolean ISDeviceOnline(){
		if( m_nDevStatus==P2PCommDef.P2PDEV_STATUS_ONLINE && m_nLibCamID!=0 ) 
			return true;
		return false;
    }
    public boolean ISDeviceOffline(){
    	// Polls first. Returns true only when the status is neither idle nor online and the
    	// library's last error is the offline error code.
    	UpdateDevStatus();
        int lsterr=nvcP2PComm.getP2PDeviceLastError(m_nLibCamID);
    	if( m_nDevStatus!=P2PCommDef.P2PDEV_STATUS_IDLE && m_nDevStatus!=P2PCommDef.P2PDEV_STATUS_ONLINE && 
    		lsterr!=0 && lsterr==P2PCommDef.P2PDEV_ERR_OFFLINE	){
    		return true;
    	}
    	return false;
    }
    public void UpdateLiveMediaInfor(){

    	if( ISDeviceOnline() ){
    		// The current object is passed so the library can fill it. On a null result the
    		// previous media info is kept.
    		P2PDevMediaType mt=nvcP2PComm.readP2PDeviceMediaParams(m_nLibCamID,m_MediaType);
    		if( mt!=null ) {
    			m_MediaType=mt;
    			Log.d("P2PCam", String.format("DeviceMediaType(%d) : vdWidth %d,  vdHeight %d", m_nLibCamID,m_MediaType.vdFrame_Width,m_MediaType.vdFrame_Height ) );
    		}
    	}
    }
    //非在线状态,也可以直接读取信息
    public void UpdateDevStatus(){
    	// Does nothing until the device is registered and has a database ID.
    	if( m_nLibCamID==0 || m_CamInfor.getID()==0 ) return ;
		m_nDevStatus=nvcP2PComm.getP2PDeviceStatus(m_nLibCamID);
		// Leaving the online state drops the password check and the relay flag, so both must be
		// redone later.
		if( m_nDevStatus!=P2PCommDef.P2PDEV_STATUS_ONLINE ){
			m_bMngPwdChkOKed=false;
			m_bReqRelayOK=false;
		}
    }
	//获取最后的错误信息
	public String GetLastError(){
		// Returns an empty string before registration; otherwise returns the library's text for
		// its last error code.
		if( m_nLibCamID==0 ) return "";
        int lsterr=nvcP2PComm.getP2PDeviceLastError(m_nLibCamID);
		return P2PCommDef.getP2PDevClientErrorMsg(lsterr);
	}
    //非在线状态, 也可以直接读取信息
    public String getCamStatusMsg(){
    	String msg="";
    	// Empty text when the device is unregistered or has no database ID.
    	if( m_nLibCamID==0 || m_CamInfor.getID()==0 ) return msg;

    	int lsterr=nvcP2PComm.getP2PDeviceLastError(m_nLibCamID);
		// Polls only when no status is cached yet; otherwise the status from the last
		// UpdateDevStatus is used.
		if( m_nDevStatus==0 ) UpdateDevStatus();
		
		// Status 4 is treated as the connected state throughout this method. A nonzero status
		// other than 4 with a pending error shows the error text and arms push setup again.
		if( m_nDevStatus!=0 && m_nDevStatus!=4 &&
			lsterr!=0 ){
			m_bNeedsetup=true;
			msg=P2PCommDef.getP2PDevClientErrorMsg(lsterr);
		}else{
			msg=P2PCommDef.getP2PDevClientStatusMsg(m_nDevStatus);
			// Connected: push setup runs once per connection. With link display on, the text
			// becomes the status, then the link-mode string in parentheses, and for a sensor with
			// an active alarm a comma and the localized alarm word are appended.
			if( m_nDevStatus==4 ){
				if( m_bNeedsetup ){
					setupPushMsg(m_CamInfor.isDeviceEnablePush());
					m_bNeedsetup=false;
				}
				
				if( m_nShowLinkMode ) {
					int lnkmd=nvcP2PComm.getP2PDeviceLinkMode(m_nLibCamID);
					msg+="("+P2PCommDef.getP2PDevClientLinkModeStr(lnkmd)+")";
				}
				
				if( isDevTypeSensor() && isAlarmActived() ){
					msg+=", "+P2PCamMng.m_Context.getResources().getString(R.string.str_Alarm);
				}
			}else{
				m_bNeedsetup=true;
			}
		}
		
    	return msg;
    }
    
  	public boolean isAlarmActived(){
  		return m_bAlarmActived;
  	}
  	public void ResetAlarm(){
  		m_bAlarmActived=false;
  		// The local flag is always cleared; the device is told to reset only when it is online.
  		if( ISDeviceOnline() ){
  			nvcP2PComm.resetP2PDevAlarm(m_nLibCamID, 0, 0);
  		}
  	}
  	/**
  	 * almType is not used. Every new alarm restarts the countdown at 30, so repeated alarms keep
  	 * the flag set.
  	 */
  	public void OnNewAlarm(int almType){
  		m_bAlarmActived=true;
  		m_nAlarmTimerCnt=30;
  	}
  	/**
  	 * The alarm flag is reset on the 30th tick after the last OnNewAlarm. While the counter is 0,
  	 * ticks do nothing.
  	 */
  	public void OnAlarmTimerTick(){
  		if( m_nAlarmTimerCnt>0 ) {
  			m_nAlarmTimerCnt--;
  			if( m_nAlarmTimerCnt==0 ) {
  		  		ResetAlarm();
  			}
  		}
  	} 
    //PIR报警是否打开
    public boolean isAlarmEnabled(){
    	return m_AlmCfg.isPIRAlarmEnabled();
    }
	//设置报警是否打开
    public boolean SetAlarmEnabled(boolean enb){
    	if( !ISDeviceOnline() ) return false;
    	
    	m_AlmCfg.SetPIRAlarmEnabled(enb);
    	return saveCurrAlarmCfg();
    }
    
    public boolean ISLiveMedia(){
    	return m_nCurrLive!=0;
    }
    /**
     * Returns 1 when the relay was already granted or the link mode is not relay. Otherwise it
     * returns the library result, and a positive result latches m_bReqRelayOK. It shares the lock
     * on this with RequLiveData.
     */
    public int CheckAndRequRelayConnect(){
    	int rs=1;
    	if( !m_bReqRelayOK ){
    		synchronized(this){
    			int lnk=nvcP2PComm.getP2PDeviceLinkMode(m_nLibCamID);
    			if( lnk==P2PCommDef.P2PDEV_LINK_RELAY ){
    				rs=nvcP2PComm.reqP2PDeviceRelayData(m_nLibCamID, 120);
    				if( rs>0 )
    					m_bReqRelayOK=true;
    				else
    					Log.d("P2PCam", String.format("CheckAndRequRelayConnect(%d) : Error %d", m_nLibCamID, rs) );
    			}
    		}
    	}
    	return rs;
    }
   //mode为实时视频类型 0x01视频, 0x02音频
    public boolean RequLiveData(boolean vd,boolean ad){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
   		synchronized(this){
    		int avmode=0;
    		if( vd ) avmode|=1;
    		if( ad ) avmode|=2;
    		
    		int rs=nvcP2PComm.reqP2PDeviceAVMedia(m_nLibCamID,avmode);
    		
    		if( rs==0 ) {
    			// Keeps the bits above the low two, such as the talk bit, and replaces only the
    			// video and audio bits. Example: current 5 (video and talk) with an audio-only
    			// request gives 5&~3=4, then 4|2=6.
    			int lv=m_nCurrLive&(~3);
    			m_nCurrLive=lv|avmode;
    			
    			P2PCommSev sev=P2PCommSev.GetInstance();
    			// The audio player is attached or detached to match the audio request, unless the
    			// service is absent or isSoundPlay4Mode reports true.
    			if( sev!=null && !sev.isSoundPlay4Mode() ){
        			if( ad ) sev.CameraAttachPlayer(m_nLibCamID);
        			else	 sev.CameraDetachPlayer(m_nLibCamID);
    			}
    			
    			rtn=true;
    		}else{
    			Log.d("P2PCam", String.format("RequLiveData(%d) : Mode 0x%x,  Error %d", m_nLibCamID, avmode, rs) );
    		}
    	}
    	
    	return rtn;
    }
    
    /**
     * Blocks the calling thread: starting talk can poll for about 3 seconds (60 tries, 50 ms
     * apart).
     */
    public boolean RequLiveTalk(boolean istalk){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	int tlk=0;
    	if( istalk ) tlk=1;
    	
    	int rs=nvcP2PComm.reqP2PDeviceTalk(m_nLibCamID, tlk);
    	// To stop talk, the request is sent three times, with a 100 ms pause before the last one.
    	// Only the first call's result decides the return value.
    	if( !istalk ){
    		nvcP2PComm.reqP2PDeviceTalk(m_nLibCamID, tlk);
    		try {Thread.sleep(100);} catch (Exception e) { }
    		nvcP2PComm.reqP2PDeviceTalk(m_nLibCamID, tlk);
    	}
    	if( rs==0 ){
    		if( istalk ) {
    			int lv,rty=60;
    			// The error is cleared first, so any error seen during polling comes from this
    			// talk request.
    			nvcP2PComm.resetP2PDeviceLastError(m_nLibCamID);
                while( rty>0 ){
	    			lv=nvcP2PComm.getP2PDeviceCurrLiveMode(m_nLibCamID);
	    			// Once the library reports the talk bit, its whole live mode replaces the
	    			// cached mask.
	    			if( (lv&4)>0 ){
	        			m_nCurrLive=lv;
	        			break ;
	    			}
	    			if( nvcP2PComm.getP2PDeviceLastError(m_nLibCamID)!=0 ) return false;
	    			
	    			try {Thread.sleep(50);} catch (Exception e) { }
	            	rty--;
                }
    			
    			// This is reached even when all 60 tries pass without the bit, so the talk bit is
    			// set and recording starts anyway.
    			m_nCurrLive|=4;
    			//开始录制声音
    			P2PCommSev.GetInstance().m_ADRecord.StartRecord();
    		}else{
    			m_nCurrLive&=(~4);
    		}
    		rtn=true;
    	}
    	
    	return rtn;
    }
    
    //停止所有实况数据
    public void StopAllMediaData(){
    	// Local cleanup (player detach, clearing the mask, stopping recording) happens even when
    	// the device is offline; the device is told to stop only when online.
    	if( m_nLibCamID==0 ) return ;
    	P2PCommSev sev=P2PCommSev.GetInstance();
    	if( sev!=null ) {
    		sev.CameraDetachPlayer(m_nLibCamID);
    	}
    	m_nCurrLive=0;
    	
    	StopRecord();
    	
    	if( !ISDeviceOnline() ) return ;
    	
    	nvcP2PComm.reqP2PDeviceAVMedia(m_nLibCamID, 0 );
    	nvcP2PComm.reqP2PDeviceTalk(m_nLibCamID, 0 );
    }

    public boolean ISSpeakerOpened(){
    	// Bit 2 is the audio stream set by RequLiveData.
    	return ISDeviceOnline() && (m_nCurrLive&2)>0;
    }
    public boolean ISTalkOpened(){
    	// Bit 4 is the talk state set by RequLiveTalk.
    	return ISDeviceOnline() && (m_nCurrLive&4)>0;
    }
    
    public int GetDevOnlineUserCount(){
    	if( !ISDeviceOnline() ) return 0;
    	
    	return nvcP2PComm.getP2PDeviceOnlineUserCnt(m_nLibCamID);
    }
    
    //播放音频信息
    public boolean PlayRecordData(byte[] pData,int len){
    	boolean rtn=false;
    	
    	if( ISDeviceOnline() ) {
    		if( ISTalkOpened() ) {
    			nvcP2PComm.sendP2PDeviceTalkAudioData(m_nLibCamID,pData,len);
    			rtn=true;
    		}
    	}
    	
    	return rtn;
    }
    public boolean UpdatePlayFps(int fps){
    	if( !ISDeviceOnline() ) return false;
    	
    	int rs=nvcP2PComm.setP2PDevicePlayFps(m_nLibCamID,fps);
		if( rs==0 ) {
			return true;
		}
    	return false;
    }
    public boolean SetVideoMaxPlayResultion(int wd,int hi,int bytePerSec){
    	if( !ISDeviceOnline() ) return false;	
		if( nvcP2PComm.setVideoCodecLock(m_nLibCamID,wd,hi,bytePerSec)==0 ) return true;
    	return false;
    }
    //设置视频分辨率
    public boolean SetVideoResultion(int wd,int hi,int enclevel){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	// Packs width into the high 16 bits and height into the low 16 bits. Example: 1280x720
    	// gives (1280<<16)|720 = 0x050002D0.
    	int res=(wd<<16)|hi;
    	int rs=nvcP2PComm.setVideoEncodeInfor(m_nLibCamID,0,0,enclevel,res,0);
    	if( rs==0 ) rtn=true;
    	
    	return rtn;
    }
    
    public boolean SetVideoResultion(int wd,int hi){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	int res=(wd<<16)|hi;
    	// Media command 4 carries the same packed width and height value.
    	int rs=nvcP2PComm.sendP2PDeviceMediaCmd(m_nLibCamID, 4,res);
    	if( rs==0 ) rtn=true;
    	
    	return rtn;
    }
    //设置视频帧率
    public boolean SetVideoFps(int fps){
    	if( !ISDeviceOnline() ) return false;
    	
    	int rs=nvcP2PComm.sendP2PDeviceMediaCmd(m_nLibCamID, 5,fps);
    	if( rs==0 ) return true;
    	return false;
    }
    //设置视频对比度
    public boolean SetVideoContrast(int cst){
    	if( !ISDeviceOnline() ) return false;
    	// Values outside 0..100 are rejected without contacting the device; the same rule applies
    	// to brightness below.
    	if( cst<0 || cst>100 ) return false;
    	
    	int rs=nvcP2PComm.sendP2PDeviceMediaCmd(m_nLibCamID, 7,cst);
    	if( rs==0 ) return true;
    	return false;
    }
    //设置视频亮度,不是帧率
    public boolean SetVideoBrightness(int brt){
    	if( !ISDeviceOnline() ) return false;
    	if( brt<0 || brt>100 ) return false;

    	int rs=nvcP2PComm.sendP2PDeviceMediaCmd(m_nLibCamID, 6,brt);
    	if( rs==0 ) return true;
    	return false;
    }
    public boolean SetVideoFlipSwitch(boolean vflp,boolean hflp){
    	if( !ISDeviceOnline() ) return false;
    	
    	// rs first holds the flip bits (1 for vertical, 2 for horizontal; both gives 3) and is
    	// then overwritten by the library result.
    	int rs=0;
    	if( vflp==true ) rs|=1;
    	if( hflp==true ) rs|=2;
    	
    	rs=nvcP2PComm.sendP2PDeviceMediaCmd(m_nLibCamID, 8,rs);
    	if( rs==0 ) return true;
    	return false;
    }
    public boolean SetPTZCmd(int cmd,int tmv){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	Log.d("P2PCam", String.format("PTZCMD Cmd %d, Tmv %d", cmd, tmv) );
    	
    	// The command goes in the low 16 bits and tmv in the high bits. Example: cmd 3 with tmv 10
    	// gives 0x000A0003.
    	int val=(cmd&0xffff)|(tmv<<16);
    	int rs=nvcP2PComm.sendP2PDeviceMediaCmd(m_nLibCamID, 9,val);
    	if( rs==0 ) rtn=true;
    	
    	return rtn;
    }
    //显示速度
    public int getPTZSpeed(){
    	// Offline, 2 is returned as the default speed; online, the speed cached in the media info
    	// is returned.
    	if( !ISDeviceOnline() ) return 2;
    	return m_MediaType.vdFrame_PTZSpeed;
    }
    public boolean setPTZSpeed( int spd){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	// The speed is sent as PTZ command 15. The cached value changes only when the device
    	// accepts it.
    	if( SetPTZCmd(15, spd) ){
    		m_MediaType.vdFrame_PTZSpeed=spd;
    		rtn=true;
    	}
    	
    	return rtn;
    }
    
  //开始录像
    public boolean StartRecord(String fl){
    	if( !ISDeviceOnline() ) return false;
    	
    	// The flag and file name are updated only on a 0 result.
    	if( nvcP2PComm.recordP2PDeviceStart(m_nLibCamID, fl) ==0 ) {
    		m_bRecing=true;
    		m_strCurrRecFile=fl;
    	}
    	return m_bRecing;
    }
    //关闭P2P录像
    public void StopRecord(){
    	// Runs without the online check, so a local recording in the library can be stopped even
    	// when the device is offline.
    	if( m_nLibCamID==0 ) return ;
    	m_bRecing=false;
    	nvcP2PComm.recordP2PDeviceStop(m_nLibCamID);
    }
    public boolean isRecordRunP2PLib(){
    	if( m_nLibCamID==0 ) return false;
    	// True only when the library's record status is exactly 1.
    	if( nvcP2PComm.getRecordStatus(m_nLibCamID)==1 ) return true;
    	return false;
    }
    
    //请求新的快照图片
    public boolean RequNewSanpshotImage(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.requP2PDeviceSnapshotImg(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
  //设置推送消息
    public boolean setupPushMsg( boolean almmsg){
    	if( !ISDeviceOnline() ) return false;

    	int  pmsg=0;
      	// Alarm push enabled is sent as 1 and disabled as 0.
      	if( almmsg ) pmsg=1;

      	if( nvcP2PComm.setupP2PDevicePushMsg(m_nLibCamID,pmsg)==0 ) return true;
    	return false;
    }
    
   public boolean RedoConnect(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reConnectDevice(m_nLibCamID)==0 ) return true;
    	return false;
    }
   public int getDeviceP2PVersion(){
	   if( m_nLibCamID==0 ) return 0;
	   return nvcP2PComm.getDevP2PVersion(m_nLibCamID);
   }
    
    //如果P2P没有连接,直接返回
    //获取报警配置数据
   public boolean reqAlarmConfig(){
	   if( !ISDeviceOnline() ) return false;
	   if( nvcP2PComm.reqDevAlarmConfig(m_nLibCamID)==0 ) return true;
	   
	   return false;
   }
   
   public boolean refreshAlarmConfig(){
	   if( !ISDeviceOnline() ) return false;

		// Returns true whenever the device is online, whatever data the library returns.
		m_AlmCfg=nvcP2PComm.readP2PDevAlarmConfigData(m_nLibCamID,m_AlmCfg);
	   return true;
   }
   
   public boolean setAlarmConfig(int mvdetLevel,int almInterval,byte pirlev,int inplevel,boolean outio,int vocdev,boolean warntn,
		                             boolean email,boolean ftp,int presetcall,boolean osd,boolean open433m){
	   if( !ISDeviceOnline() ) return false;
	   
		// Reloads the current configuration first, so fields not passed here keep the device's
		// values. AlarmSCH is then forced to 0 and the booleans are sent as 1 or 0.
		refreshAlarmConfig();
		
		m_AlmCfg.MoveDetLevel=mvdetLevel;
		m_AlmCfg.AlarmInterval=almInterval;
		m_AlmCfg.AlarmSCH=0;
		m_AlmCfg.PIRAlmLevel=pirlev;
		m_AlmCfg.setAlarmIOSet(inplevel,outio);
		m_AlmCfg.SetVoicelevelValue(warntn, vocdev);
		m_AlmCfg.EmailAlarm=email? 1:0;
		m_AlmCfg.FTPAlarm=ftp? 1:0;
		m_AlmCfg.AlarmPTZCall=presetcall;
		m_AlmCfg.setOSDISChecked(osd);
		m_AlmCfg.Set433MAlmOpened(open433m);
		
		return saveCurrAlarmCfg();
   }
   
   public boolean saveCurrAlarmCfg(){
	   if( !ISDeviceOnline() ) return false;
	   
	   if( nvcP2PComm.setP2PDevAlarmConfig(m_nLibCamID,m_AlmCfg)==0 ) return true;
	   
	   return false;
   }
   
   public boolean   readAlarmValue(){
	   if( !ISDeviceOnline() ) return false;
	   
	   // Returns true whenever the device is online, whatever data the library returns.
	   m_AlmValue=nvcP2PComm.readP2PDevAlarmValue(m_nLibCamID, m_AlmValue);
	   return true;
   }
   
   //是否打开报警
   public boolean isCamAlarmOpened(){
	   if( !ISDeviceOnline() ) return false;
	   
	   int rs=nvcP2PComm.isP2PDevAlarmOpened(m_nLibCamID);
	   // Any result of 1 or more counts as open.
	   if( rs>=1 ) return true;
	   
	   return false;
   }
   public boolean setCamAlarmOpen(boolean isopen){
	   if( !ISDeviceOnline() ) return false;
	   
	   int whr=0;
	   if( isopen ) whr=1;
	   
	   if( nvcP2PComm.setP2PDevAlarmOpen(m_nLibCamID,whr)==0 ) return true;
	   
	   return false;
   }
   
   
    //--- 433M 信息操作
    
    //获取433M设备配置
    public boolean reqDevice433MInfor(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqP2PDev433MInfor(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    public boolean readDevice433MInfor() {
    	if( !ISDeviceOnline() ) return false;

    	// The header read first gives RecCount. Each sensor is then read by index, and reading
    	// stops at the first null. The list is rebuilt while holding its own lock, so readers that
    	// take the same lock see either the old list or the complete new one.
    	m_433MInfor=nvcP2PComm.readP2PDev433MInfor(m_nLibCamID,m_433MInfor);
    	synchronized(m_lst433MSensor) {
	    	m_lst433MSensor.clear();
	    	for( int i=0;i<m_433MInfor.RecCount;i++){
	    		P2PData433MSensor itm=new P2PData433MSensor();
	    		itm=nvcP2PComm.readP2PDev433MSensor(m_nLibCamID,i, itm);
	    		if( itm==null ) break;
	    		m_lst433MSensor.add(itm);
	    	}
    	}
    	return true;
    }
    
    //开始当前传感器的学习工作
    public boolean start433MSensorLearn(String sens){
    	if( !ISDeviceOnline() ) return false;
    	
    	// 433M operation 1 starts learning with index -1. Operation 2 below deletes by name and
    	// store index, and operation 3 renames by index.
    	int rtn=nvcP2PComm.doP2PDev433MOper(m_nLibCamID, 1, sens, -1);
    	if( rtn==0 ) return true;
    	
    	return false;
    }
    //删除传感器,
    public boolean del433MSensor(P2PData433MSensor ses){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	if( nvcP2PComm.doP2PDev433MOper(m_nLibCamID, 2,ses.Name,ses.StoreIndex)==0 ){
        	synchronized(m_lst433MSensor) {
        		// The local list is pruned only after the device confirms the delete.
        		m_lst433MSensor.remove(ses);
        	}
    		rtn=true;
    	}

    	return rtn;
    }
    //重命名
    public boolean set433MSensorName(String sens,int index){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.doP2PDev433MOper(m_nLibCamID, 3,sens,index)==0 ) return true;
    	return false;
    }
    
    //---Wifi操作
    //开始搜寻WiFi
    public boolean   reqDevWifiScan(){
    	if( !ISDeviceOnline() ) return false;
        
    	int rs=nvcP2PComm.startP2PDevWifiScan(m_nLibCamID);
    	if( rs==0 ) {
    		return true;
    	}
		return false;
    }
    
    public boolean reqDeviceWifiInfor(){
    	if( !ISDeviceOnline() ) return false;
    	if( nvcP2PComm.reqDevWifiInfor(m_nLibCamID)==0 ) return true;
    	return false;
    }
    public boolean readDeviceWifiInfor(){
    	if( !ISDeviceOnline() ) return false;
        
    	m_WifiInfor=nvcP2PComm.readP2PDevWifiInforData(m_nLibCamID,m_WifiInfor);

    	synchronized(m_lstWifiAp) {
	    	m_lstWifiAp.clear();
	    	for( int i=0;i<m_WifiInfor.number;i++){
	    		P2PDataWifiApItem itm=new P2PDataWifiApItem();
	    		itm=nvcP2PComm.readP2PDevWifiApItem(m_nLibCamID,i,itm);
	    		if( itm==null ) break;
	    		
	    		m_lstWifiAp.add(itm);
	    	}
    	}
    	return true;
    }
    
    public P2PDataWifiApItem GetConnectedAP(){
    	// Returns the first item that reports itself as the connected AP, or null when none does.
    	P2PDataWifiApItem itm=null,itmTmp;
    	synchronized(m_lstWifiAp) {
	    	Iterator<P2PDataWifiApItem> atit=m_lstWifiAp.iterator();
	        while( atit.hasNext() ){
	        	itmTmp=atit.next();
	        	if( itmTmp.isConnectAp() ){
	        		itm=itmTmp;
	        		break ;
	        	}
	        }
    	}
    	return itm;
    }
    public boolean HaveWifiInfor(){
    	if( m_WifiInfor.number>0 ) return true;
    	
    	return false;
    }
    /**
     * Offline, not connected, or an IP address of 0 gives 120. Connected with no list item marked
     * connected gives 70. Otherwise the connected item's Signal is returned. Wi-Fi data is read
     * lazily when no AP count is cached.
     */
    public int GetConnectedAPSingle(){
    	if( !ISDeviceOnline() ) return 120;
    	
    	if( !HaveWifiInfor() ) readDeviceWifiInfor();
    	if( !m_WifiInfor.isWifiConnect() || m_WifiInfor.WIFI_IPAddr==0 ) return 120;
    	//列表中没有找到连接的AP,返回70
    	int rz=70;
    	synchronized(m_lstWifiAp) {
	    	Iterator<P2PDataWifiApItem> atit=m_lstWifiAp.iterator();
	        while( atit.hasNext() ){
	        	P2PDataWifiApItem itm=atit.next();
	        	if( itm.isConnectAp() ){
	        		rz=itm.Signal;
	        		break;
	        	}
	        }
    	}
    	return rz;
    }
    
    //设置连接的WiFi信息
    public boolean setDevWifiConnect(String ssid,String pwd,int auth,int enc){
    	if( !ISDeviceOnline() ) return false;
    	
		// The last argument is always 0 here.
		int rs=nvcP2PComm.setP2PDevWifiConnect(m_nLibCamID,ssid,pwd,auth,enc,0);
		if( rs==0 ) return true;
		
		return false;
    }
    public boolean setDevWifiDisconnect(){
    	if( !ISDeviceOnline() ) return false;
    	
		int rs=nvcP2PComm.setP2PDevWifiDisconnect(m_nLibCamID);
		if( rs==0 ) return true;
		
		return false;
    }
    
    //SDCard卡自动录像设置
    public boolean requDevSDCardRecordCfg(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqP2PDevSDCardRecConfig(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    public boolean readDevSDCardRecConfig(){
    	if( !ISDeviceOnline() ) return false;
    	
    	m_SDCardRecCfg=nvcP2PComm.readP2PDevSDCardRecCfg(m_nLibCamID,m_SDCardRecCfg);
    	
    	return true;
    }
    
    /**
     * The cached object is changed before sending, so it keeps the new values even when the device
     * rejects them.
     */
    public boolean setSDCardRecConfig(int recpln,int recFrmW,int recFrmH,int recLen,int recVoice,int recLoop){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	m_SDCardRecCfg.nRecMode=recpln;
    	m_SDCardRecCfg.nRecFrameW=recFrmW;
    	m_SDCardRecCfg.nRecFrameH=recFrmH;
    	m_SDCardRecCfg.nRecLong=recLen;
    	m_SDCardRecCfg.bRecVoice=recVoice;
    	m_SDCardRecCfg.bRecLoop=recLoop;
    	if( nvcP2PComm.setP2PDevSDCardRecCfg(m_nLibCamID,m_SDCardRecCfg)==0 ) rtn=true;
    	
    	return rtn;
    }
    
    public boolean SDCardDoFormat(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.setP2PDevSDCardFormat(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    //--- nvc操作
    public int   setCameraAccpwd(String oldpwd,String npwd){
    	if( !ISDeviceOnline() ) return -1;
    	
    	int rs=-1;
        String usr=m_CamInfor.getUser();
        rs=nvcP2PComm.setDevAccessPwd(m_nLibCamID,npwd,oldpwd,usr);
        if( rs==0 ){
            m_CamInfor.setPwd(npwd);
            //更新数据库
            DBCamStore dbs=DBCamStore.getInstance(P2PCamMng.m_Context);
            dbs.UpdateCamInfor(m_CamInfor);
            
            nvcP2PComm.UpdateP2PDevice(m_nLibCamID,m_CamInfor.getUID(),npwd, m_CamInfor.getUser());
        }
        
        return rs;
    }
    
    public boolean   doDevReboot(){
    	boolean rtn=false;
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.doDevReboot(m_nLibCamID)==0 ) {
    		// After the device accepts the reboot, the method waits 200 ms and then closes the
    		// connection. The cached status is not changed here.
    		try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
    		closeDeviceConnection();
    		rtn=true;
    	}
    	return rtn;
    }
    //----SDCard操作
    public boolean   reqSDCardFiles(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqP2PSDCardAllFiles(m_nLibCamID)==0 ) return true;
    	return false;
    }

    public boolean readDevSDCardFiles(){
    	if( !ISDeviceOnline() ) return false;
        
    	// Same pattern as the Wi-Fi and sensor reads: header count first, then items by index
    	// until the count or the first null.
    	m_sdrecFileInfo=nvcP2PComm.readP2PDevRecFileData(m_nLibCamID,m_sdrecFileInfo);

    	synchronized(m_sdrecFileList) {
	    	m_sdrecFileList.clear();
	    	for( int i=0;i<m_sdrecFileInfo.FileCnt;i++){
	    		P2PDataRecFileItem itm=new P2PDataRecFileItem();
	    		itm=nvcP2PComm.readP2PDevRecFileItem(m_nLibCamID,i,itm);
	    		if( itm==null ) break;
	    		
	    		m_sdrecFileList.add(itm);
	    	}
    	}
    	return true;
    }

    //删除SDCard中录像文件
    public boolean delSDCardrecFile(String fl){
    	if( !ISDeviceOnline() ) return false;
    	
    	int rs=nvcP2PComm.delDevSDCardFile(m_nLibCamID,fl);
    	if( rs==0 ){
        	synchronized(m_sdrecFileList) {
        		Iterator<P2PDataRecFileItem> fit=m_sdrecFileList.iterator();
                while( fit.hasNext() ){
                	P2PDataRecFileItem itm=fit.next();
                	// The first entry whose path matches exactly (case-sensitive) is removed. The
                	// immediate break means the iterator is never advanced after the list is
                	// modified.
                	if( itm.NamePath.compareTo(fl)==0 ){
                		m_sdrecFileList.remove(itm);
                		break ;
                	}
                }
        	}
        	return true;
    	}
    	return false;
    }
    
    public P2PDataRecFileItem GetSDCardRecFileAtPos(int pos){
    	synchronized(m_sdrecFileList) {
    		// Bounds-checked under the list lock; null is returned for any out-of-range position.
    		if( pos<0 || pos>=m_sdrecFileList.size() ) return null;
    		
    		return m_sdrecFileList.get(pos);
    	}
    }
    
    //是否空闲
    public boolean isSDCardPlayerFree(){
    	if( !ISDeviceOnline() ) return false;
    	
    	int rz=nvcP2PComm.isDevSDCardPlayerFree(m_nLibCamID);
    	// Unlike most calls in this class, these SD playback calls treat a nonzero library result
    	// as success.
    	return rz!=0;
    }
    public boolean playSDCardRecFile(String fl){
    	if( !ISDeviceOnline() ) return false;
    	int rz=nvcP2PComm.playDevSDCardRecFile(m_nLibCamID,fl,0);
    	return rz!=0;
    }
    
    //跳转至哪一秒开始播放
    public boolean playSDCardRecFileGoto(int tmv){
    	if( !ISDeviceOnline() ) return false;
    	
    	int rz=nvcP2PComm.playDevSDCardRecFileGoto(m_nLibCamID,tmv);
    	return rz!=0;
    }
    
    public boolean stopSDCardRecFilePlay(){
    	if( !ISDeviceOnline() ) return false;
    	int rz=nvcP2PComm.stopDevSDCardRecFilePlay(m_nLibCamID);
    	return rz!=0;
    }
    
    public boolean readSDCardPlayMediaInfor(){
    	if( !ISDeviceOnline() ) return false;
        
    	m_sdrecplayFileInfor=nvcP2PComm.readP2PDevRecPlayMediaInfor(m_nLibCamID,m_sdrecplayFileInfor);
    	return true;
    }
    
    public int getSDCardPlayFileTimeLong(){
    	// Reads the value cached by the last readSDCardPlayMediaInfor; no device call is made.
    	return m_sdrecplayFileInfor.VideoTag;
    }
    //关闭P2P设备连接
    public boolean closeDeviceConnection(){
    	// Needs only a handle, not the online state.
    	if( m_nLibCamID==0 ) return false;
    	if( nvcP2PComm.closeDeviceConnection(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    //红外灯配置
    public boolean reqIRLedConfig(){
    	if( !ISDeviceOnline() ) return false;
    	if( nvcP2PComm.reqDevIRLedConfig(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    public boolean readIRLedConfig(){
    	if( !ISDeviceOnline() ) return false;
        
    	m_IRLedCfg=nvcP2PComm.readP2PDevIRLedConfigData(m_nLibCamID,m_IRLedCfg);
    	return true;
    }
    
    public boolean setIRLedConfig(int low,int high,int isdisabled){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	// Reloads the current IR configuration first, then rejects the request without sending
    	// when high < low (for example, low 30 with high 20).
    	readIRLedConfig();
    	if( high>=low ){
    		m_IRLedCfg.IR_DetLow=low;
    		m_IRLedCfg.IR_DetHigh=high;
    		m_IRLedCfg.IR_Disabled=isdisabled;
    		
    		if( nvcP2PComm.setP2PDevIRLedConfig(m_nLibCamID,m_IRLedCfg)==0 )	rtn=true;
    	}
    	return rtn;
    }
    
    public boolean setIRLedConfigCurrent(){
    	if( !ISDeviceOnline() ) return false;
    	
    	// Sends the cached object exactly as the caller left it.
    	if( nvcP2PComm.setP2PDevIRLedConfig(m_nLibCamID, m_IRLedCfg)==0 )	return true;
    	return false;
    }
    
    //设置红外灯打开
    public boolean setIRLedOn(int ison){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	if( nvcP2PComm.setDevIRLedOn(m_nLibCamID, ison)==0 ){
    		m_IRLedCfg.IRLED_Opened=ison;
    		rtn=true;
    	}
    	return rtn;
    }
    
    public boolean setIRLedcontrol(int ison,int tmv){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	if( nvcP2PComm.setDevIRLedControl(m_nLibCamID, 0,ison,tmv)==0 ){
    		m_IRLedCfg.IRLED_Opened=ison;
    		rtn=true;
    	}
    	return rtn;
    }
    
    public boolean setIRPwm0Out(int ison,int vlu){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	if( nvcP2PComm.setDevIRLedControl(m_nLibCamID, 1, ison, vlu)==0 ){
    		// The value goes into bits 8-15 and the on flag into bit 0. Example: ison 1 with vlu
    		// 0x40 gives 0x4001. Bits of vlu above 8 are masked off.
    		m_IRLedCfg.LED_EXTCNT=((vlu<<8)&0xff00)|(ison>0? 1:0);
    		rtn=true;
    	}
    	return rtn;
    }
    
    public boolean setLightRGBOut(int ison,int color){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;
    	
    	if( nvcP2PComm.setDevIRLedControl(m_nLibCamID, 2, ison, color)==0 ){
    		// When on, keeps the low 24 bits of the colour; when off, stores 0. Example:
    		// 0x12FF8800 is stored as 0xFF8800.
    		m_IRLedCfg.LED_EXTCNT=(ison>0? 0xffffff&color:0);
    		rtn=true;
    	}
    	return rtn;
    }
    
    //管理密码操作
    public boolean haveManagePwd(){
    	if( !ISDeviceOnline() ) return false;
    	// A library result of 0 maps to true.
    	return nvcP2PComm.haveDevManagePwd(m_nLibCamID)==0;
    }
    public boolean pwdManageCheckOK(){ 
    	return m_bMngPwdChkOKed;
    }
    
    public boolean validManagePwd(String pwd){
    	boolean rs=false;
    	if( !ISDeviceOnline() ) return rs;
    	
    	// Success latches the flag until UpdateDevStatus sees a non-online status or
    	// LoadtoP2PDevice runs again.
    	if( nvcP2PComm.validDevManagePwd(m_nLibCamID,pwd)==0 ){
    		m_bMngPwdChkOKed=true;
    		rs=true;
    	}
    	return rs;
    }
    
    public boolean setDevLinkModeToAuto(){
    	if( !ISDeviceOnline() ) return false;
    	
    	boolean rtn=false;
    	// Link mode 0 is auto; a success also clears the pending relay request flag.
    	if( nvcP2PComm.setDevP2PLinkMode(m_nLibCamID, 0)==0 ) {
			rtn=true;
			m_bNeedSettorelay=false;
    	}
    	return rtn;
    }
    public boolean setDevLinkModeToRelay(){
    	if( !ISDeviceOnline() ) return false;

    	boolean rtn=false;
    	// Acts only while the current link is direct P2P. It first requests relay data, ignoring
    	// that result, then sets link mode 1.
    	if( nvcP2PComm.getP2PDeviceLinkMode(m_nLibCamID)==P2PCommDef.P2PDEV_LINK_P2P ){
        	nvcP2PComm.reqP2PDeviceRelayData(m_nLibCamID, 120);
        	if( nvcP2PComm.setDevP2PLinkMode(m_nLibCamID, 1)==0 ){
				rtn=true;
				m_bNeedSettorelay=false;
        	}
    	}
    	return rtn;
    }
    
    public void CheckCameraLinkModeNeed(){
    	
    }
    
    public int getDevP2PLinkMode(){
    	// Returns 0 when the device is offline.
    	if( !ISDeviceOnline() ) return 0;

    	return nvcP2PComm.getP2PDeviceLinkMode(m_nLibCamID);
    }
    
    //--时间设置
    public boolean reqNTPConfig(){
    	if( !ISDeviceOnline() ) return false;

    	if( nvcP2PComm.reqDevNTPConfig(m_nLibCamID)==0 ) return true;
    	return false;
    }

    public boolean readNTPConfig(){
    	if( !ISDeviceOnline() ) return false;

    	m_NTPCfg=nvcP2PComm.readP2PDevNTPConfigData(m_nLibCamID,m_NTPCfg);
    	return true;
    }
    void DoSleep(int ms){
    	// An InterruptedException is printed and not rethrown, so the pause can end early.
    	try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
    }
    public boolean saveCurrNTPConfig(){
    	boolean rs=false;
    	if( !ISDeviceOnline() ) return rs;
    	
    	if( nvcP2PComm.setP2PDevNTPConfig(m_nLibCamID,m_NTPCfg)==0 ) rs=true;
    	
    	// For power-switch devices, once NTP is saved, the schedule is sent twice with 100 ms
    	// pauses. The return value reflects only the NTP save.
    	if( rs && isDevPowerSwitch() ){
    		SaveCurrentSchInfor();
    		DoSleep(100);
    		SaveCurrentSchInfor();
    		DoSleep(100);
    	}
    	
    	return rs;
    }
    
    //单点同步时间与App所在时间
    public boolean NTPSyncTimeWithApp(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.setDevNTPSyncTime( m_nLibCamID )==0 ) return true;
    	return false; 
    }
    
    //E-mail  的设置
    public boolean reqEMailConfig(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqDevEMailConfig(m_nLibCamID)==0 ) return true;
    	return false;
    } 
    
    public boolean readEMailConfig(){
    	if( !ISDeviceOnline() ) return false;
    	
    	// The extended-config flag is set before the read, whatever the read returns. The FTP and
    	// user reads do the same; the DDNS read sets it only when the port is nonzero.
    	m_bHaveExtConfig=true;
    	m_EMailCfg=nvcP2PComm.readP2PDevEMailConfigData(m_nLibCamID,m_EMailCfg);
    	return true;
    }
    
    public boolean saveCurrEMailConfig(){
    	if( !ISDeviceOnline() ) return false;
    	
        if( nvcP2PComm.setP2PDevEMailConfig(m_nLibCamID,m_EMailCfg)==0 ) return true;
        return false;
    }
    
    public boolean reqEMailTestRes(){
    	if( !ISDeviceOnline() ) return false;
    	
        if( nvcP2PComm.reqDevEMailTestRes(m_nLibCamID)==0 ) return true;
        return false;
    }
    public boolean readEMailTestRes(){
    	if( !ISDeviceOnline() ) return false;
    	
    	m_EMailTest=nvcP2PComm.readP2PDevEMailTestResData(m_nLibCamID,m_EMailTest);
    	return true;
    }
	//获取FTP配置
	public boolean reqFTPConfig(){ 
    	if( !ISDeviceOnline() ) return false;
    	                                   
        if( nvcP2PComm.reqDevFTPConfig(m_nLibCamID)==0 ) return true;
        return false;
    }
	
	public boolean readFTPConfig(){ 
    	if( !ISDeviceOnline() ) return false;
    	m_bHaveExtConfig=true;
    	m_FTPCfg=nvcP2PComm.readP2PDevFTPConfigData(m_nLibCamID,m_FTPCfg);
    	return true;
    }
	
    public boolean saveCurrFTPConfig(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.setP2PDevFTPConfig(m_nLibCamID,m_FTPCfg)==0 ) return true;
    	return false;
    }
    
    public boolean reqFTPTestRes(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqDevFTPTestRes(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    public boolean readFTPTestRes(){
    	if( !ISDeviceOnline() ) return false;
    	
    	m_FTPTest=nvcP2PComm.readP2PDevFTPTestResData(m_nLibCamID,m_FTPTest);
    	return true;
    }
    
    public boolean reqDDNSConfig(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqDevDDNSConfig(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    public boolean readDDNSConfig(){
    	if( !ISDeviceOnline() ) return false;
    	
    	m_DDNSCfg=nvcP2PComm.readP2PDevDDNSConfigData(m_nLibCamID,m_DDNSCfg);
        if( m_DDNSCfg.Port!=0 ) m_bHaveExtConfig=true;
    	
    	return true;
    }
    
    public boolean saveCurrDDNSConfig(){
    	if( !ISDeviceOnline() ) return false;
    	    
        if( nvcP2PComm.setP2PDevDDNSConfig(m_nLibCamID,m_DDNSCfg)==0 ) return true;
    	return false;
    }
    
    public boolean reqUserInfor(){
    	if( !ISDeviceOnline() ) return false;
    	    
    	if( nvcP2PComm.reqDevUserInfor(m_nLibCamID)==0 ) return true;
    	return false;
    }
    
    public boolean readUserInfor(){
    	if( !ISDeviceOnline() ) return false;
    	m_bHaveExtConfig=true;        
    	// The array grows, and UserCount is updated, only when the count exceeds its length; it
    	// never shrinks. Example: length 8 with count 3 reads slots 0-2 and sets slots 3-7 to
    	// null, leaving UserCount unchanged.
    	int cnt=nvcP2PComm.readP2PDevUserItemCount(m_nLibCamID);
    	synchronized(m_UserInfor) {
	    	if( cnt>m_UserInfor.Users.length ) {
	    		m_UserInfor.Users=new P2PDataUserItem[cnt];
	    		m_UserInfor.UserCount=cnt;
	    	}
	    	
	    	for(int p=0;p<m_UserInfor.Users.length;p++){
	    		if( p>=cnt )
	    			m_UserInfor.Users[p]=null;
	    		else
	    			m_UserInfor.Users[p]=nvcP2PComm.readP2PDevUserItem(m_nLibCamID,p,new P2PDataUserItem());
	    	}
    	}
    	
    	return true;
    }
    
    public boolean saveCurrUserInfor(){
    	if( !ISDeviceOnline() ) return false;
    	boolean rtn=false;

    	// Clears the library's user list, sends every non-null slot at its own index, then
    	// commits. The first rejected slot returns false before the commit.
    	nvcP2PComm.resetP2PDevUserInfor(m_nLibCamID);
    	synchronized(m_UserInfor) {
	    	for(int p=0;p<m_UserInfor.Users.length;p++){
	    		if( m_UserInfor.Users[p]!=null ){
	    			if( nvcP2PComm.setP2PDevUserItem(m_nLibCamID,p,m_UserInfor.Users[p])!=0 ) return false;
	    		}
	    	}
    	}
    	if( nvcP2PComm.saveP2PDevUserInfor(m_nLibCamID)==0 ) rtn=true;
    	
    	return rtn;
    }
    //是否关闭administrator使用
    public boolean setAccessUserDisabled(int dis){ 
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.setP2PDevAccessUserDisabled(m_nLibCamID,dis)==0 ) return true;
    	return false;
    }
	
    public boolean isCameraUserAccoAuth(){
    	if( !ISDeviceOnline() ) return false;
    	
    	int Acco=nvcP2PComm.getP2PDevAccoInfor(m_nLibCamID);
    	// Any non-negative account value counts as authenticated.
    	if( Acco>=0 ) return true;
    	
    	return false;
    }
    public String  GetCameraAccoName(){
    	return m_CamInfor.getUser();
    }
    public boolean isCameraAuthAdmin(){
    	if( !ISDeviceOnline() ) return false;
    	
    	int  Acco=nvcP2PComm.getP2PDevAccoInfor(m_nLibCamID);
    	// Admin checks pass for -2 or 1 only.
    	if( Acco==-2 ) return true;
    	if( Acco==1 ) return true;
    	return false;
    }
    
    public boolean isCameraAuthOper(){
    	if( !ISDeviceOnline() ) return false;
    	
    	boolean rs=false;
    	int  Acco=nvcP2PComm.getP2PDevAccoInfor(m_nLibCamID);
    	// Returns true for -2 or any value up to 2 other than -1; the guest check below uses 3 as
    	// the upper bound. So level 1 passes every check and level 3 passes only the guest check.
    	if( Acco==-2 )
    		rs=true;
    	else if( Acco==-1 ){
    		
    	}else if( Acco<=2 )
    		rs=true;
    	return rs;
    }
    
    public boolean isCameraAuthGuest(){
    	if( !ISDeviceOnline() ) return false;  
    	boolean rs=false;
    	
    	int  Acco=nvcP2PComm.getP2PDevAccoInfor(m_nLibCamID);
    	if( Acco==-2 )
    		rs=true;
    	else if( Acco==-1 ){
    		
    	}else if( Acco<=3 )
    		rs=true;

    	return rs;
    }
    
    public boolean AddNewDownloadItem(P2PDataRecFileItem sdfl){
    	// The item is added to the list before its file loading starts, both under the list lock.
    	// This method always returns true.
    	BeanMediaRec rec=P2PCamDowloadItm.MakeDownloadMediaRec(this,sdfl);
    	
    	synchronized(m_lstDownload) {
	    	P2PCamDowloadItm itm=new P2PCamDowloadItm(this,rec);
	    	m_lstDownload.add(itm);
	    	itm.LoadFileToDownload();
    	}
    	
    	return true;
    }

    public void RemoveDownloadFile(String rmtfl){
    	
    	synchronized(m_lstDownload) {
	    	if( m_lstDownload.size()==0) return ;
	    	
	    	Iterator<P2PCamDowloadItm>it=m_lstDownload.iterator();
	    	while( it.hasNext() ){
	    		P2PCamDowloadItm itm=it.next();
	    		// The first matching item is removed. The break stops the iteration right after
	    		// the list is changed.
	    		if( itm.isDownloadFile(rmtfl) ){
	    			itm.RemoveCurrentDownloadItem();
	    			m_lstDownload.remove(itm);
	    			break ;
	    		}
	    	}
    	}
    	
    }
    
    //启动时,设置装载以下下载项目
    void LoadAllDownloadItems(){
    	synchronized(m_lstDownload) {
	    	// Loads only into an empty list, so a second call does nothing. Rows that throw are
	    	// logged and skipped, and the cursor is closed at the end.
	    	if( m_lstDownload.size()>0 ) return ;
	    	
	    	DBCamStore dbs=DBCamStore.getInstance(P2PCamMng.m_Context);
	    	Cursor csr=dbs.SehCameraDownloadRecord(BeanMediaRec.REC_TYPE_SDDOWNLOAD,getCameraID(),BeanMediaRec.REC_DOWNLOAD_RUN);
	   		csr.moveToFirst();
	   		while( csr.isAfterLast()==false ){
	   			try {
		   			BeanMediaRec rec=BeanMediaRec.ReadMediaRecFromDB(csr);
		   			P2PCamDowloadItm itm=new P2PCamDowloadItm(this,rec);
		   			m_lstDownload.add(itm);
		   			itm.LoadFileToDownload();
		   			csr.moveToNext();
	   			} catch (Exception e) {
					e.printStackTrace();
					csr.moveToNext();
				}
	   		}
	   		csr.close();
    	}
    }
    
    public void OnRecvDownloadEvent(int hnd,int EventType,String RemoteFile,
			        				int nCurrPos,int nDownload){
    	synchronized(m_lstDownload) {
	    	if( m_lstDownload.size()>0 ){
		    	Iterator<P2PCamDowloadItm>it=m_lstDownload.iterator();
		    	while( it.hasNext() ){
		    		P2PCamDowloadItm itm=it.next();
		    		// The event goes to the first item for this remote file. Event type 2 also
		    		// removes that item from the list after it has handled the event.
		    		if( itm.isDownloadFile(RemoteFile) ){
		    			itm.OnRecvDownloadEvent(RemoteFile,EventType,nCurrPos,nDownload);
		    			//下载完成后删除
		    			if( EventType==2 ){
		    				m_lstDownload.remove(itm);
		    			}
		    			break ;
		    		}
		    	}
	    	}
    	}
    }
    public P2PCamDowloadItm GetDownloadItem(String rmtfl){
    	synchronized(m_lstDownload) {
	    	if( m_lstDownload.size()==0) return null;
	    	
			Iterator<P2PCamDowloadItm>it=m_lstDownload.iterator();
			while( it.hasNext() ){
				P2PCamDowloadItm itm=it.next();
				if( itm.isDownloadFile(rmtfl) ){
					return itm;
				}
			}
    	}
		return null;
	}
    
    public boolean TestUserData(){
    	if( !ISDeviceOnline() ) return false;
    	boolean rz=false;
    	
    	byte pData[]=new byte[]{'$','S','P','W',',','0','?'};
    	
    	// The fixed byte array is sent as user data with flag 0.
    	if( nvcP2PComm.sendP2PDeviceUserData(m_nLibCamID,pData,pData.length,0)==0 ) rz=true;
    	
    	return rz;
    }
    
    //--- 拍照和录像
    //拍摄当前实况照片
    public boolean SaveCurrentP2PLibLiveSnapshot(String fl){
    	if( m_nLibCamID==0 ) return false;

    	// The last argument selects the source: 1 saves from the library's live stream and 0 from
    	// the local player.
    	return nvcP2PComm.saveP2PDevSnapshot(m_nLibCamID, fl,1 )==0;
    }
    
    //保存当前播放器保存的图片
    public boolean SaveCurrentLocalPlayerSnapshot(String fl){
    	if( m_nLibCamID==0 ) return false;
    	
    	return nvcP2PComm.saveP2PDevSnapshot(m_nLibCamID, fl,0 )==0;
    }
    
    //获取时间表信息
    public boolean reqDeviceSchInfor(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqDevSchInfor(m_nLibCamID)==0 ) return true;
    	return false;
    }
    public boolean readDeviceSchInfor(){
    	if( !ISDeviceOnline() ) return false;
        
    	// Header count first, then schedule items by index until the count or the first null.
    	m_SchInfor=nvcP2PComm.readP2PDevSchInfor(m_nLibCamID,m_SchInfor);

    	synchronized(m_lstSchItem) {
	    	m_lstSchItem.clear();
	    	for( int i=0;i<m_SchInfor.SchCount;i++){
	    		P2PDataSchItem itm=new P2PDataSchItem();
	    		itm=nvcP2PComm.readP2PDevSchItem(m_nLibCamID,i,itm);
	    		if( itm==null ) break;
	    		
	    		m_lstSchItem.add(itm);
	    	}
    	}
    	return true;
    }
    public boolean SaveCurrentSchInfor(){
    	if( !ISDeviceOnline() ) return false;
    	boolean rs=false;
    	
    	// Timer items are skipped both when counting and when sending. They go to the device
    	// through the separate add, delete and end timer calls.
    	int scnt=0;
    	synchronized(m_lstSchItem) {
	    	Iterator<P2PDataSchItem> it=m_lstSchItem.iterator();
	    	while( it.hasNext() ){
	    		P2PDataSchItem itm=it.next();
	    		if(itm.isTimerSchItem() ) continue;
	    		scnt++;
	    	}
    	}
    	
    	// Example: list [A, T1, B] with T1 a timer item gives scnt 2, with A sent at position 0
    	// and B at position 1. The lock is released between the counting pass and the sending
    	// pass, so the break at scnt keeps the writes within the count the device was reset to.
    	if( nvcP2PComm.resetDevSchInfor(m_nLibCamID, scnt)>=0 ){
    		int pos=0;
        	synchronized(m_lstSchItem) {
    	    	Iterator<P2PDataSchItem> it=m_lstSchItem.iterator();
    	    	while( it.hasNext() ){
    	    		P2PDataSchItem itm=it.next();
    	    		if(itm.isTimerSchItem() ) continue;
    	    		
    	    		if( nvcP2PComm.setDevSchItem(m_nLibCamID,pos,itm)<0 ) return false;
    	    		
    	    		pos++;
    	    		if( pos>=scnt ) break;
    	    	}
        	}

    		if( nvcP2PComm.saveDevSchInfor(m_nLibCamID, scnt)==0 ) 
    			rs=true;
    	}
    	return rs;
    }
    public boolean addDevSchTimerItem(P2PDataSchItem itm){
    	if( !ISDeviceOnline() ) return false;

    	// The device is changed first; the local list is updated only on success.
    	if( nvcP2PComm.addP2PDevSchTimerItem(m_nLibCamID, itm)==0 ){
	    	synchronized(m_lstSchItem) {
	    		m_lstSchItem.add(itm);
	    	}
	    	return true;
    	}
    	return false;
    }
    public boolean delDevSchTimerItem(P2PDataSchItem itm){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.delP2PDevSchTimerItem(m_nLibCamID, itm)==0 ){
        	synchronized(m_lstSchItem) {
        		m_lstSchItem.remove(itm);
        	}
        	return true;
    	}
    	return  false;
    }
    public boolean delDevSchItem(P2PDataSchItem itm){
    	if( !ISDeviceOnline() ) return false;
    	
    	// Removes the item only from the local list. The device is updated by the next
    	// SaveCurrentSchInfor.
    	synchronized(m_lstSchItem) {
        	m_lstSchItem.remove(itm);
    	}
    	return true;
    }
    public boolean clearDevSchTimerItem(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.clearP2PDevSchTimerItem(m_nLibCamID)==0 ){
        	synchronized(m_lstSchItem) {
            	// The index is not advanced after a removal, because the next element shifts into
            	// position i.
            	for( int i=0;i<m_lstSchItem.size();){
            		P2PDataSchItem itm=m_lstSchItem.get(i);
            		if( itm.isTimerSchItem() ){
                		m_lstSchItem.remove(i);
                		continue ;
            		}
            		i++;
            	}
        	}
    		return true;
    	}
    	
    	return false;
    }
    
    public boolean OnSchItemTimerSec(){
    	boolean chd=false;
    	synchronized(m_lstSchItem) {
	    	// For timer items, SchMask serves as a countdown: it is lowered while above 0, and at
	    	// 0 the item is ended on the device. Example: 2 becomes 1, then 0, and the item is
	    	// ended on the third call. Returns true when any timer item was seen.
	    	for( int i=0;i<m_lstSchItem.size();){
	    		P2PDataSchItem itm=m_lstSchItem.get(i);
	    		i++;
        		if( itm.isTimerSchItem() ){
        			if( itm.SchMask>0 )
        				itm.SchMask--;
        			else if( endDevSchTimerItem(itm) ){
        				// Steps back so that the element shifted into the freed slot is still
        				// visited. The nested lock taken inside endDevSchTimerItem is reentrant.
        				i--;
        			}
        			chd=true;
        			Log.d("SCHITM","Timer Item "+itm.SchMask);
        		}
	    	}
    	}
    	return chd;
    }
    public boolean endDevSchTimerItem(P2PDataSchItem itm){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.endP2PDevSchTimerItem(m_nLibCamID, itm)==0 ){
	       	synchronized(m_lstSchItem) {
	    		m_lstSchItem.remove(itm);
	    	}
	    	return true;
    	}
    	return  false;
    }
    
    public boolean isDevSchTimerItemFull(){
    	int cnt=0;
    	synchronized(m_lstSchItem) {
        	for( int i=0;i<m_lstSchItem.size();){
        		P2PDataSchItem itm=m_lstSchItem.get(i);
        		i++;
        		if( itm.isTimerSchItem() )
        			cnt++;
        	}
       	}
    	// Full at 8 or more timer items.
    	return cnt>7;
    }
    public boolean isDevSchItemFull(){
    	int cnt=0;
    	synchronized(m_lstSchItem) {
        	for( int i=0;i<m_lstSchItem.size();){
        		P2PDataSchItem itm=m_lstSchItem.get(i);
        		i++;
        		if( !itm.isTimerSchItem() )
        			cnt++;
        	}
        }
    	// Full at 22 or more non-timer items.
    	return cnt>21;
    }
    
 //设备IP配置
    public boolean reqDevIPInfor(){
    	if( !ISDeviceOnline() ) return false;
    	
    	if( nvcP2PComm.reqDevIPInfor(m_nLibCamID)==0 ) return true;
    	
    	return false;
    }
    
    public boolean readDevIPInfor(){
    	if( !ISDeviceOnline() ) return false;

    	m_devIPInfor=nvcP2PComm.readP2PDevIPInfor(m_nLibCamID,m_devIPInfor);
    	
    	return true;
    }
      
    public boolean setDevIPInfor(){
    	if( !ISDeviceOnline() ) return false;
    	
    	// Sends m_devIPInfor as the caller left it, usually after readDevIPInfor and local edits.
    	if( nvcP2PComm.setP2PDevIPInfor(m_nLibCamID,m_devIPInfor)==0 ) return true;
    	return false;
    }

}
