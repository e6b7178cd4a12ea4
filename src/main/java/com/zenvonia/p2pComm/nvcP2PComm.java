/*
 * Connects the app's Java code to a native P2P camera library. The static initializer loads the
 * native libraries when the class is first used, before any native method can run. The native
 * declarations issue commands to devices; most take an int handle, and the read methods take an
 * instance of their result type and return that type. The static Callback_ and CallBack_ methods
 * take device events keyed by an id named loid and pass them to the P2PCamMng manager and to
 * whichever activity singletons currently exist, skipping any activity whose GetInstance returns
 * null. The shared flag m_bInitOK decides whether status and recording events are passed on at
 * all.
 */
package com.zenvonia.p2pComm;

import android.util.Log;

import com.evbelio.app.AsfPlayerActivity;
import com.evbelio.app.CamCfgAlarmActivity;
import com.evbelio.app.CamCfgDDNSActivity;
import com.evbelio.app.CamCfgDevWifiSetupActivity;
import com.evbelio.app.CamCfgEMailActivity;
import com.evbelio.app.CamCfgFTPActivity;
import com.evbelio.app.CamCfgIRLedActivity;
import com.evbelio.app.CamCfgMiscActivity;
import com.evbelio.app.CamCfgNTPActivity;
import com.evbelio.app.CamCfgSDCardRecActivity;
import com.evbelio.app.CamCfgUserGrpActivity;
import com.evbelio.app.CamDownloadRecActivity;
import com.evbelio.app.CamLiveActivity;
import com.evbelio.app.CamRecSDCardFilesView;
import com.evbelio.app.CamSehActivity;
import com.evbelio.app.MainActivity;
import com.evbelio.app.WIFISetupActivity;

public class nvcP2PComm {
	
	/**
	 * Shared gate for Callback_OnP2PDeviceStatusChanged and Callback_OnP2PDevRecordStatusChanged:
	 * while it is false, both drop their events without touching the manager or any activity. It
	 * is public, and within this class it is only ever assigned false, so any code that wants
	 * those events must set it true itself.
	 */
	static public boolean m_bInitOK = false;

	/**
	 * Runs once, on first use of the class, so both libraries are loaded before any native method
	 * below can be called. openh264 is loaded before ZGP2PComm. If either library is missing,
	 * loadLibrary throws UnsatisfiedLinkError, class initialization fails, and every later use of
	 * the class fails too.
	 */
	static
	{
		System.loadLibrary("openh264");
		System.loadLibrary("ZGP2PComm");
		// Loading the libraries does not turn callback forwarding on; the gate stays closed until
		// it is set elsewhere.
		m_bInitOK = false;
	}

	public static native int     GetWIFIConfigStatus();
	public static native int     StopWIFIConfig();
	public static native int     StartWIFIConfig(String ssid, String pass, String key, int fd, int mode, int port);

	public static native String getVersion();
	/**
	 * A Java short holds only -32768 to 32767. A port above that range, such as 40000, can only be
	 * passed as (short)40000, which is -25536.
	 */
	public static native int InitP2PServer(String Host,String HostKey,String appKey,String appToken,short port, int flag);
	public static native void DestoryP2PComm();
	public static native int ResetNetworkCnnt(int flag);
	/**
	 * The methods from here on take an int handle. The callbacks below receive loid, which
	 * Callback_OnP2PDevRecordStatusChanged and the WIFI branch of CallBack_OnRecvP2PDevConfigData
	 * look up through P2PCamMng.GetP2PCamByCamHandle.
	 */
	public static native int AddNewP2PDevice(String strUID,String strName,String strPassword);
	public static native int UpdateP2PDevice(int handle,String strUID,String strName,String strPassword);
	public static native int DeleteP2PDevice(int handle);
	public static native int reConnectDevice(int handle);
	public static native int closeDeviceConnection(int handle);
	public static native int getP2PDeviceStatus(int handle);
	public static native int getP2PDeviceLastError(int handle);
	public static native int resetP2PDeviceLastError(int handle);
	public static native int reqP2PDeviceAVMedia(int handle,int mediamode);
	public static native int StopP2PDeviceAVMedia(int handle);
	public static native int sendP2PDeviceMediaCmd(int handle,int mtype,int cmd);
	public static native int setP2PDecoderWorkMode(int handle,int isAsyn);
	public static native int setH264DecoderMode(int DecoderType);
	public static native int reqP2PSDCardAllFiles(int handle);
	/**
	 * The read methods follow one pattern: the caller passes an instance of the result type, and
	 * the method returns that type.
	 */
	public static native P2PDataRecFileInfor readP2PDevRecFileData(int handle,P2PDataRecFileInfor objectref);
	public static native P2PDataRecFileItem readP2PDevRecFileItem(int handle,int nIndex,P2PDataRecFileItem objectref);
	public static native int getP2PDeviceOnlineUserCnt(int handle);
	public static native int setP2PDeviceType(int handle,int Type);
	public static native int getDevP2PVersion(int handle);
	public static native int ELAINGetLibVersion();
	public static native int ELAINGetProtoVersion();
	public static native int ELAINStartSmartConnection(String key,String ssid,String passwd,byte waittime);
	
	public static native int StartSehP2PDeviceStatus();
	
	public static native int ELAINInitSmartConnection(String capGID,int savePower,int enableIpv6Sch);
	public static native int ELAINStopSmartConnection();
	public static native int reqP2PDeviceRelayData(int handle, int relayIdx);
	public static native int setDevP2PLinkMode(int handle,int ModeNo);
	public static native int haveDevManagePwd(int handle);
	public static native int validDevManagePwd(int handle,String PWD);
	public static native int reqDevWifiInfor(int handle);
	public static native P2PDataWifiInfor readP2PDevWifiInforData(int handle,P2PDataWifiInfor objectref);
	public static native int resetP2PDevUserInfor(int handle);
	public static native int readP2PDevUserItemCount(int handle);
	public static native int setP2PDevUserItem(int handle,int index,P2PDataUserItem item);
	public static native P2PDataUserItem readP2PDevUserItem(int handle,int index,P2PDataUserItem item);
	public static native int saveP2PDevUserInfor(int handle);
	public static native int reqDevFTPConfig(int handle);
	public static native P2PDataFtpCfg readP2PDevFTPConfigData(int handle,P2PDataFtpCfg item);
	public static native int reqDevFTPTestRes(int handle);
	public static native P2PDataFTPTestRes readP2PDevFTPTestResData(int handle,P2PDataFTPTestRes item);
	public static native int reqDevAlarmConfig(int handle);
	public static native P2PDataAlarmConfig readP2PDevAlarmConfigData(int handle,P2PDataAlarmConfig item);
	public static native int SetMAppPushInfor(String sAPPID,String sPSM,byte[] pUserData,String sLang,int atype,int isEF);
	public static native int setupP2PDevicePushMsg(int handle,int isOpen);
	public static native int isP2PDevAlarmOpened(int handle);
	public static native int setP2PDevAlarmOpen(int handle,int isOpen);
	public static native int setP2PDevLastMsgID(int handle,int lastMsgID,int lastMsgTMV);
	public static native P2PDataSchInfor readP2PDevSchInfor(int handle,P2PDataSchInfor item);
	public static native P2PDataSchItem readP2PDevSchItem(int handle,int schIdx,P2PDataSchItem item);
	public static native int reqDevSchInfor(int handle);
	public static native int setDevSchItem(int handle,int schIdx,P2PDataSchItem item);
	public static native int resetDevSchInfor(int handle,int isEnable);
	public static native int saveDevSchInfor(int handle,int isEnable);
	public static native int requP2PDeviceSnapshotImg(int handle);
	public static native int saveP2PDevSnapshot(int handle,String strPath,int quality);
	public static native P2PDataRecPlayMediaInfor readP2PDevRecPlayMediaInfor(int handle,P2PDataRecPlayMediaInfor item);
	public static native int playDevSDCardRecFile(int handle, String remoteFile, int nStartTM);
	public static native int playDevSDCardRecFileGoto(int handle,int nTMV);
	public static native int stopDevSDCardRecFilePlay(int handle);
	public static native int isDevSDCardPlayerFree(int handle);
	public static native int delDevSDCardFile(int handle,String remoteFile);
	public static native P2PDataDevIPInfor readP2PDevIPInfor(int handle, P2PDataDevIPInfor item);
	public static native int reqDevIPInfor(int handle);
	public static native int setP2PDevIPInfor(int handle, P2PDataDevIPInfor item);
	public static native int setDevNTPSyncTime(int handle);
	public static native int reqDevNTPConfig(int handle);
	public static native P2PDataNTPCfg readP2PDevNTPConfigData(int handle,P2PDataNTPCfg item);
	public static native int setP2PDevNTPConfig(int handle,P2PDataNTPCfg item);
	public static native int reqDevDDNSConfig(int handle);
	public static native int setP2PDevDDNSConfig(int handle,P2PDataDDNSCfg item);
	public static native P2PDataDDNSCfg readP2PDevDDNSConfigData(int handle,P2PDataDDNSCfg item);
	public static native int reqP2PDeviceTalk(int handle,int talk);
	public static native int sendP2PDeviceTalkAudioData(int handle,byte[] pAudioData,int len);
	public static native int recordP2PDeviceStart(int handle,String FilePath );
	public static native int recordP2PDeviceStop(int handle);
	public static native int getRecordStatus(int handle);
	public static native int getP2PDeviceCurrLiveMode(int handle) ;

	/**
	 * The ASF player calls take a player index idx, not a device handle.
	 */
	public static native int ASFisRuning(int idx) ;
	public static native int ASFPlayFile(int idx, String FilePath) ;
	public static native int ASFStopPlay(int idx) ;
	public static native int ASFisPlaying(int idx) ;
	public static native int ASFPausePlay(int idx,int b) ;
	public static native int ASFGetPlayFileTimeLong(int idx) ;
	public static native int ASFGotoTimeV(int idx,int tmv) ;
	public static native int ASFGetPlayFileResultion(int idx) ;
	
	public static native int setP2PDevEMailConfig(int handle,P2PDataEMailCfg item);
	public static native int reqDevEMailConfig(int handle);
	public static native P2PDataEMailCfg readP2PDevEMailConfigData(int handle,P2PDataEMailCfg item);
	public static native int reqDevEMailTestRes(int handle);
	public static native P2PDataEMailTestRes readP2PDevEMailTestResData(int handle,P2PDataEMailTestRes item);

	public static native P2PDataSDCardRecCfg readP2PDevSDCardRecCfg(int handle,P2PDataSDCardRecCfg item);
	public static native int reqP2PDevSDCardRecConfig(int handle);
	public static native int setP2PDevSDCardRecCfg(int handle,P2PDataSDCardRecCfg item);
	public static native int setP2PDevSDCardFormat(int handle);

	public static native int setP2PDevFTPConfig(int handle,P2PDataFtpCfg item);

	public static native int resetP2PDevAlarm(int handle,int isHasEMail,int isHasFTP);

	public static native int doP2PDev433MOper(int handle,int oType,String pOdeCode,int EArgs);

	public static native P2PDataAlarmValue readP2PDevAlarmValue(int handle,P2PDataAlarmValue item);

	public static native int setP2PDevAccessUserDisabled(int handle,int Password_Disable);

	public static native int setP2PDevAlarmConfig(int handle,P2PDataAlarmConfig item);

	public static native int reqDevUserInfor(int handle);

	public static native int doDevReboot(int handle);
	
	public static native int startP2PDevWifiScan(int handle);

	public static native P2PDataWifiApItem readP2PDevWifiApItem(int handle,int index,P2PDataWifiApItem item);
	
	public static native int setP2PDevWifiConnect(int handle,
			String ssid,String password,int keyType,int segIdx,int wifiType);

	public static native int setP2PDevWifiDisconnect(int handle);

	public static native P2PDevMediaType readP2PDeviceMediaParams(int handle,P2PDevMediaType item);
	public static native int setP2PDevicePlayFps(int handle,int autoSet);

	public static native int reqDevIRLedConfig(int handle);

	public static native P2PDataIRLedConfig readP2PDevIRLedConfigData(int handle,P2PDataIRLedConfig item);

	public static native int setP2PDevIRLedConfig(int handle,P2PDataIRLedConfig item);

	public static native int setDevIRLedControl(int handle,int isAuto,int IRLed_Bright,int Camera_AEValue);

	public static native int setDevIRLedOn(int handle,int turnonoff);
	
	public static native int reqP2PDev433MInfor(int handle);
	
	public static native P2PData433MInfor readP2PDev433MInfor(
			int handle,P2PData433MInfor infor);
	public static native P2PData433MSensor readP2PDev433MSensor(
			int handle,int sensorIdx,P2PData433MSensor sensor);

	public static native int getP2PDeviceLinkMode(int handle);

	public static native int setDevAccessPwd(int handle,
			String user,String oldPwd,String newPwd);

	public static native int setVideoEncodeInfor(int handle,
			int FrmW, int FrmH, int KBPS, int FPS,int FrmI);

	public static native int getP2PDevAccoInfor(int handle);
	
	public static native int sendP2PDeviceUserData(int handle,byte[] pBuffer,int dLen,int lType);

	public static native int addDownloadFile(int handle, String src, String dst, int pos, int limit);
	public static native int delDownloadFile(int handle, String src);
	public static native int clearP2PDevSchTimerItem(int handle);
	public static native int delP2PDevSchTimerItem(int handle, P2PDataSchItem item);
	public static native int addP2PDevSchTimerItem(int handle, P2PDataSchItem item);
	public static native int endP2PDevSchTimerItem(int handle, P2PDataSchItem item);
	
	public static native int setVideoCodecLock(int handle, int codec, int w, int h);

	
	/**
	 * The manager is updated before either activity is notified. Any state those handlers read
	 * back from P2PCamMng therefore already holds the new status. MainActivity receives no id or
	 * status, only the signal that something changed.
	 */
	public static void Callback_OnP2PDeviceStatusChanged(int loid,int status)
	{
		if(m_bInitOK)
		{
			P2PCamMng camMgm = P2PCamMng.GetInstance();
			camMgm.UpdateCamDevClientStatus(loid, status);
		
			CamLiveActivity liveAct = CamLiveActivity.GetInstance();
			if(null!=liveAct)
			{
				liveAct.OnCameraStatusChanged(loid, status);
			}		
			MainActivity mainAct = MainActivity.getInstance();
			if(null!=mainAct)
			{
				mainAct.OnRecvCameraStatusChanged();
			}
		}
	}
	
	/**
	 * Unlike the status callback, this one runs whatever the value of m_bInitOK is, and it tells
	 * only the manager.
	 */
	public static void Callback_OnP2PDevMediaParamsChanged(int loid)
	{
		P2PCamMng camMgm = P2PCamMng.GetInstance();
		camMgm.UpdateCamDevClientMediaParam(loid);	
	}


	/**
	 * Each frame goes to both the live view and the main activity with the same arguments.
	 * m_bInitOK is not checked here.
	 */
	public static void Callback_OnP2PDevRecvVideoData(int loid,int frmId, int tmv,int FrmW,int FrmH,int dLen,int FrameType, byte[] pVideodata,byte[] prevU,byte[] prevV)
	{
		{
			CamLiveActivity liveAct = CamLiveActivity.GetInstance();
			if(null!=liveAct)
			{
				// The callee's parameter order differs from this method's: FrameType comes before
				// the Y buffer, and dLen comes after it. Keep that order when changing either
				// side.
				liveAct.OnRecvVideoData(loid,frmId,tmv,FrmW,FrmH,FrameType, pVideodata,dLen,prevU,prevV);
			}
		}	
		
		MainActivity mainAct = MainActivity.getInstance();
		if(null!=mainAct)
		{
			// This call uses the same reordered arguments as the live-view call above, so both
			// activities see identical data.
			mainAct.OnRecvVideoData(loid,frmId,tmv,FrmW,FrmH,FrameType, pVideodata,dLen,prevU,prevV);
		}
	}
	/**
	 * Other data arriving from a device is accepted here and discarded.
	 */
	public static void Callback_OnP2PDevRecvOtherData(int loid,int frmId, byte[] pData)
	{
	}
	/**
	 * Audio is first handed to P2PCommSev for playback. Then, if the live view is open, the
	 * buffer's byte length is passed to its AddAudioBPS. frmId and tmv are not passed on.
	 */
	public static void Callback_OnP2PDevRecvAudioData(int loid, int frmId,int tmv, byte[] pAudio)
	{
		P2PCommSev srv = P2PCommSev.GetInstance();
		if(null!=srv)
		{
			srv.PlayAudioSample(loid, pAudio);
		}
		CamLiveActivity liveAct = CamLiveActivity.GetInstance();
		if(null!=liveAct)
		{
			liveAct.AddAudioBPS(pAudio.length);
		}
		
	}
	/**
	 * Gated by m_bInitOK, like the status callback. The cached P2PCam is updated before the live
	 * view is told, and only loid is passed to the live view.
	 */
	public static void Callback_OnP2PDevRecordStatusChanged(int loid, String strFilePath, int status)
	{
		if(m_bInitOK)
		{
			P2PCamMng camMgm = P2PCamMng.GetInstance();
			P2PCam devCam = camMgm.GetP2PCamByCamHandle(loid);
			if(null!=devCam)
			{
				// Only status 0 clears the recording flag; any other value, for example 1 or 2,
				// sets it. The file path is stored in either case, so after a stop it still holds
				// the path that was last reported.
				if(status == 0)
					devCam.m_bRecing = false;
				else
					devCam.m_bRecing = true;
				devCam.m_strCurrRecFile = strFilePath;
			}
			CamLiveActivity liveAct = CamLiveActivity.GetInstance();
			if(null!=liveAct)
			{
				liveAct.OnRecordStatusChanged(loid);
			}
		}
	}
	
	/**
	 * Every search result is added to the search screen's list adapter. Only results with isLanSeh
	 * equal to 0 are also sent to the Wi-Fi setup screen, which receives just the UID.
	 */
	public static void Callback_OnRecvP2PDevSehResult(String strUID, int type, int wanIp, int wanPort, int lanIp, int lanPort,int lanAppPort,int isLanSeh)
	{
		CamSehActivity sehAct = CamSehActivity.GetInstance();
		if(null!=sehAct)
		{
			sehAct.m_CamListApd.OnRecvNewSehItem(strUID, type, wanIp, wanPort, lanIp, lanPort,lanAppPort,isLanSeh);
		}
		if(0==isLanSeh)
		{
			WIFISetupActivity wifiSeh = WIFISetupActivity.GetInstance();
			if(null!=wifiSeh)
			{
				wifiSeh.OnRecvLanP2PDeviceSehRes_FromP2P(strUID);
			}
		}
	}
	
	
	/**
	 * The branch is chosen by almType. A value of 0 sends the image to MainActivity as a camera
	 * snapshot, AlarmMng.ALMTYPE_DOORBELL goes to the doorbell handler, and every other value is
	 * handled as an alarm image. The 0 test comes first, so it wins if ALMTYPE_DOORBELL ever
	 * equals 0.
	 */
	static public void Callback_OnRecvP2PDevImageFrame(
			int loid,int sevId,int msgId,int almTmv, int almType, int imgType, 
			int imgCnt,int phId,int imgIdx,byte[] pImage)
	{
		
		Log.d("nvcP2PComm", String.format("Callback_OnRecvP2PDevImageFrame MsgID:%d, AlmType:%d, Time %d, ImgCnt %d, PHID:%d, ImgIndex %d \n",
				msgId,almType,almTmv,imgCnt,phId,imgIdx));
		if(almType == 0)
		{
			MainActivity mainAct = MainActivity.getInstance();
			if(null!=mainAct)
			{
				mainAct.RecvCamSnapshotImage(loid,imgType,pImage);
			}			
		}
		else if(almType == AlarmMng.ALMTYPE_DOORBELL)
		{
			AlarmMng almMng = AlarmMng.GetInstance();
			if(null!=almMng)
			{
				// The doorbell handler gets only loid, the alarm time, the image index and the
				// image bytes; sevId, msgId, imgCnt and phId are dropped.
				almMng.OnNewDoorBellButtonClick(loid, almTmv, imgIdx, pImage);
			}
		}
		else
		{
			// Alarm images keep sevId, msgId and phId, along with the alarm type and time.
			AlarmMng.GetInstance().OnNewAlarmImageRecv(loid,sevId,msgId,almType,almTmv,phId,imgIdx,pImage);
		}
	}
	
	/**
	 * Player status changes go only to the ASF player screen, and only when it exists.
	 */
	public static void CallBack_OnRecvP2PPlayerStatueChanged(int loid, int status)
	{
		
		AsfPlayerActivity playAct = AsfPlayerActivity.GetInstance();
		if(null!=playAct)
		{
			playAct.OnPlayerStatusChanged(loid, status);
		}
	}	
	/**
	 * streamType 1 is video and 2 is audio. For audio, the pVideodata buffer holds the samples and
	 * only its length and timestamp are passed. Any other type is logged and dropped.
	 */
	public static void CallBack_OnRecvP2PPlayerFrameData(int loid, int streamType,byte[] pVideodata,int dwDataLen,int tmv,int format,byte[] prevU,byte[] prevV,int FrmW,int FrmH)
	{
		AsfPlayerActivity playAct = AsfPlayerActivity.GetInstance();
		if(null!=playAct)
		{
			if(streamType == 1)
			{
				playAct.OnRecvVideoData(loid, tmv, pVideodata, dwDataLen,format, prevU,prevV,FrmW,FrmH);
			}
			else if(streamType == 2)
			{
				playAct.OnRecvAudioData(loid, tmv, pVideodata, dwDataLen);			
			}
			else
			{
				Log.d("nvcP2PComm", String.format("CallBack_OnRecvP2PPlayerFrameData Unknown Stream: %d\n",streamType));
			}
		}
	}
	
	/**
	 * Data type codes 0 to 13 identify device configuration blocks.
	 * CallBack_OnRecvP2PDevConfigData matches them against nDataType to pick the screen to notify.
	 */
	public static final int DEVCFG_DATATYPE_ALARM 			= 0;
	public static final int DEVCFG_DATATYPE_WIFI 			= 1;
	public static final int DEVCFG_DATATYPE_SDCARDREC 		= 2;
	public static final int DEVCFG_DATATYPE_SDIdx 			= 3;
	public static final int DEVCFG_DATATYPE_REMOTE_PLAY 	= 4;
	public static final int DEVCFG_DATATYPE_IR_LED 			= 5;
	public static final int DEVCFG_DATATYPE_NTP 			= 6;
	public static final int DEVCFG_DATATYPE_EMAIL 			= 7;
	public static final int DEVCFG_DATATYPE_FTP 			= 8;
	public static final int DEVCFG_DATATYPE_DDNS 			= 9;
	public static final int DEVCFG_DATATYPE_USER_GRP 		= 10;
	public static final int DEVCFG_DATATYPE_DEVMISC			= 11;
	public static final int DEVCFG_DATATYPE_433MPAIR		= 12;
	public static final int DEVCFG_DATATYPE_433MONLINE		= 13;
	
	/**
	 * Response codes start at 160, apart from the configuration codes, and cover the e-mail test,
	 * the FTP test and an alarm value.
	 */
	public static final int DEVCFG_DATATYPE_RESP_EMAIL_RESP = 160;
	public static final int DEVCFG_DATATYPE_RESP_FTP_RESP 	= 161;
	public static final int DEVCFG_DATATYPE_RESP_ALARM_VAL 	= 162;
	

	/**
	 * The manager is told about every data type first, including unknown ones. Then one branch
	 * notifies the screen for that type.
	 */
	public static void CallBack_OnRecvP2PDevConfigData(int loid, int nDataType)
	{
		P2PCamMng camMgm = P2PCamMng.GetInstance();
		if(null!=camMgm){camMgm.OnDeviceRecvConfigData(loid, nDataType);}
		switch(nDataType)
		{
		case DEVCFG_DATATYPE_ALARM:
		{
			CamCfgAlarmActivity cfgAct = CamCfgAlarmActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvAlarmConfigData(loid);
			}			
		}break;
		// Wi-Fi data is consumed even when its setup screen is closed. In that case the matching
		// P2PCam reads it through readDeviceWifiInfor, and if no camera matches loid, the event is
		// only logged.
		case DEVCFG_DATATYPE_WIFI:
		{
			CamCfgDevWifiSetupActivity wifiAct = CamCfgDevWifiSetupActivity.GetInstance();
			if(null!=wifiAct)
			{
				wifiAct.onDevRecvWifiInforData(loid);
			}
			else
			{
				P2PCam p2pCam = camMgm.GetP2PCamByCamHandle(loid);
				if(null!=p2pCam)
				{
					p2pCam.readDeviceWifiInfor();
				}
				else
				{
					Log.d("nvcP2PComm",String.format("Callback_DEVCFG_DATATYPEA_WIFI %d --------> Not Read",loid));
				}
			}				
			// MainActivity is asked to refresh device status after every Wi-Fi data event, whether
			// or not the setup screen handled it.
			MainActivity maAct = MainActivity.getInstance();
			if(null!=maAct)
			{
				maAct.PostUpdateDevStatusMsg();
			}
			Log.d("nvcP2PComm",String.format("Callback_DEVCFG_DATATYPEA_WIFI %d",loid));
		}break;
		case DEVCFG_DATATYPE_SDCARDREC:
		{
			CamCfgSDCardRecActivity cfgAct = CamCfgSDCardRecActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvSDCardRecConfigData(loid);
			}			
		}break;
		case DEVCFG_DATATYPE_SDIdx:
		{
			CamRecSDCardFilesView cfgAct = CamRecSDCardFilesView.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.OnRemoteRecFilesData(loid);
			}		
		}break;
		case DEVCFG_DATATYPE_REMOTE_PLAY:
		{
			AsfPlayerActivity cfgAct = AsfPlayerActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.OnRemotePlayStart(loid);
			}		
		}break;
		// IR LED data is delivered to both the live view and the IR LED settings screen, if they
		// exist.
		case DEVCFG_DATATYPE_IR_LED:
		{
			CamLiveActivity cfgAct = CamLiveActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.OnRecvIRLEDConfigEvent(loid);				
			}	
			CamCfgIRLedActivity irAct = CamCfgIRLedActivity.GetInstance();
			if(null!=irAct)
			{
				irAct.onDevRecvLedConfigData(loid);
			}
		}break;
		case DEVCFG_DATATYPE_NTP:
		{
			CamCfgNTPActivity cfgAct = CamCfgNTPActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvNTPConfigData(loid);
			}		
		}break;
		case DEVCFG_DATATYPE_EMAIL:
		{
			CamCfgEMailActivity cfgAct = CamCfgEMailActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvEMailConfigData(loid);
			}	
		}break;
		case DEVCFG_DATATYPE_FTP:
		{
			CamCfgFTPActivity cfgAct = CamCfgFTPActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvFTPConfigData(loid);
			}		
		}break;
		case DEVCFG_DATATYPE_DDNS:
		{
			CamCfgDDNSActivity cfgAct = CamCfgDDNSActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvDDNSConfigData(loid);
			}	
		}break;
		case DEVCFG_DATATYPE_USER_GRP:
		{
			CamCfgUserGrpActivity cfgAct = CamCfgUserGrpActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvUserConfigData(loid);
			}		
		}break;
		case DEVCFG_DATATYPE_DEVMISC:
		{
			CamCfgMiscActivity cfgAct = CamCfgMiscActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.onDevRecvDevConfigData(loid);
			}	
		}break;
		// The two 433M pairing and online codes reach only the manager call above; no screen is
		// notified.
		case DEVCFG_DATATYPE_433MPAIR:{}break;
		case DEVCFG_DATATYPE_433MONLINE:{}break;
		// The e-mail and FTP test responses go to the same screens as their configuration data,
		// but through separate test-result handlers.
		case DEVCFG_DATATYPE_RESP_EMAIL_RESP:
		{
			CamCfgEMailActivity cfgAct = CamCfgEMailActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.OnDevEMailTestRecv(loid);
			}
		}break;
		case DEVCFG_DATATYPE_RESP_FTP_RESP:
		{
			CamCfgFTPActivity cfgAct = CamCfgFTPActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.OnDevFTPTestRecv(loid);
			}
		}break;
		case DEVCFG_DATATYPE_RESP_ALARM_VAL:
		{
			CamLiveActivity cfgAct = CamLiveActivity.GetInstance();
			if(null!=cfgAct)
			{
				cfgAct.OnRecvAlarmValueEvent(loid);
			}
		}break;
		// Unknown codes have already reached the manager; here they are only logged.
		default:
			Log.d("nvcP2PComm",String.format("CallBack_OnRecvP2PDevConfigData UNKNOWN DATATYPE :%d\n",nDataType));
			break;			
		}
		
	}
	/**
	 * Frames from SD card playback go to the ASF player screen's remote handlers. Video is dropped
	 * unless all three buffers are present.
	 */
	public static void CallBack_OnRecvP2PSDCardPlayFrame(
			int sevIdx,
			int chn,
			int streamType, /* 1 video, 2 audio */ 
			byte[] pVideodata, int dwDataLen, int tmv,int format,    
			byte[] prevU,byte[] prevV,int FrmW,int FrmH)
	{
		AsfPlayerActivity playAct = AsfPlayerActivity.GetInstance();
		if(null!=playAct)
		{
			if(streamType == 1)
			{
				if(null!= pVideodata && null!=prevU&&null!=prevV)
				{
					playAct.OnRecvVideoDataremote(sevIdx, tmv, pVideodata, dwDataLen,format, prevU,prevV,FrmW,FrmH);
				}		
				else
				{
					// The flags report which buffers were null, with 1 meaning null. For example,
					// 0-1-0 means only the U buffer was missing.
					Log.e("nvcP2PComm",String.format("CallBack_OnRecvP2PSDCardPlayFrame null buffer %d-%d-%d\n",(pVideodata==null)?1:0,(prevU==null)?1:0,(prevV==null)?1:0));		
				}
			}
			else if(streamType == 2)
			{
				// For audio, only the single sample buffer is required.
				if(null!=pVideodata)
				{
					playAct.OnRecvAudioDataREmote(sevIdx, tmv, pVideodata, dwDataLen);
				}
				else
				{
					Log.e("nvcP2PComm","CallBack_OnRecvP2PSDCardPlayFrame null buffer Audio\n");
				}
			}
			else
			{
				Log.d("nvcP2PComm",String.format("CallBack_OnRecvP2PSDCardPlayFrame Unknown Stream: %d\n",streamType));
			}
		}
	}
	
	/**
	 * The manager receives the full download progress: the file list string, the current position
	 * and the download amount. The download screen, if it is open, receives only sevIdx and the
	 * event code.
	 */
	public static void CallBack_OnP2PDevDownloadEvent(
			int sevIdx,
			int Event,
			String RemoteRecordFiles,
			int nCurrPos,
			int nDownload)
	{
		P2PCamMng camMgm = P2PCamMng.GetInstance();
		camMgm.OnRecvDownloadEvent(sevIdx, Event, RemoteRecordFiles, nCurrPos, nDownload);
		CamDownloadRecActivity cfgAct = CamDownloadRecActivity.GetInstance();
		if(null!=cfgAct)
		{
			cfgAct.OnDownloadEvent(sevIdx, Event);
		}		
	}
	
}
