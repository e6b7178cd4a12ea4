/*
 * Drives a four-pane live camera grid in which each pane is a LayCamShow whose camera UID is
 * loaded from and written back to P2PCamMng's m_camWin4 slots, so the grid's contents persist.
 * Pane events such as select, info, add and full screen arrive through OnLayCamShowEvent and pass
 * through doCamShowWinSelect to change m_curSelWin. For cameras whose status text is
 * "Online(WAN)", a back-end subscription check runs before playback or the full-screen
 * CamLiveActivity starts. Frames and status changes pushed in from outside are dropped while
 * m_bPausePlay is set, and deferred UI work goes through m_MsgHandler. Slot edits lock on the
 * fragment, the same monitor Win4Playthread holds while it reads the slots.
 */
package com.cc.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.ShowCaseActivity3;
import com.evbelio.app.CamConfigFunActivity;
import com.evbelio.app.CamListHelper;
import com.evbelio.app.CamLiveActivity;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.LayCamShow;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

import org.json.JSONObject;

public class CamShow4AFragment extends Fragment implements LayCamShow.OnLayCamShowEvent,CamListHelper.OnP2PCamlistSelectedIf,View.OnClickListener
{
	/**
	 * Set in onStart and cleared in onDestroyView, so getInstance returns null outside that span
	 * and callers must check for it.
	 */
	private static CamShow4AFragment m_inst = null;
	private Context mContext;
	/**
	 * Request code compared in onActivityResult; a result with it clears m_bPausePlay.
	 */
	public final boolean m_bAutoPlay = false;
	final int IS_FROM_PLAY = 1;
	final int IS_FROM_FULLSCREEN = 2;
	final int IS_FROM_REFRESH = 3;
	final int IS_FROM_LIVE = 4;
	
	 
	/**
	 * Fixed at four panes; index i here matches slot i of P2PCamMng.m_camWin4 and each pane's
	 * m_nCamIndex.
	 */
	private LayCamShow m_win[];
	
	private FrameLayout m_layTools;
	private ImageView m_toolClose;
	private ImageView m_toolDel;
	
	private ImageView m_toolSetups;
	final int MSG_RELAYOUT_TOOLS = 0;
	final int MSG_TIMER = 1;
	final int MSG_LOAD_CAM = 2;
	final int MSG_CAM_STATUS = 3;
	final int MSG_IMGBTN_FREE = 4;
	final int MSG_SWITCH_FULLSCN = 5;
	final int ACT_REQ_LIVE = 0;
	
	private CamListHelper m_CamListHelper;
	
	/**
	 * Loop condition for Win4Playthread; onDestroyView clears it and then waits for the thread.
	 */
	boolean m_bRuning = false;
	/**
	 * Volatile because the playback thread and frame callbacks read it while the UI thread writes
	 * it; when true, incoming video and status events are ignored.
	 */
	volatile boolean m_bPausePlay = false;
	/**
	 * Set just before CamLiveActivity is launched so that onPause takes the audio hand-off path;
	 * onResume resets it.
	 */
	volatile boolean m_bSwitchToFullScn = false;
	/**
	 * True until the tools strip has been positioned once with a measured width.
	 */
	boolean m_bFirstLoadTools = true;
	
	P2PCam m_openLiveCam = null;
	LayCamShow m_curSelWin = null;
	Thread m_thdPlay = null;
	
	
	public static CamShow4AFragment getInstance(){
	return m_inst;
}

	/**
	 * A no-argument Handler binds to the Looper of the thread that creates the fragment, so every
	 * case below runs there, in order of arrival and after any delay given.
	 */
	private Handler m_MsgHandler = new Handler(){
		
		@Override
	public void handleMessage(Message msg)
	{
			switch(msg.what)
			{
			case MSG_RELAYOUT_TOOLS:
				RelayoutToolsLayout();
				break;
			case MSG_TIMER:
				ProcessTimerEvent();
				break;
			case MSG_LOAD_CAM:
				LoadSavedCameraWin();
				break;
			case MSG_CAM_STATUS:
				UpdateCameraListStatus();
				break;
			// Restores the refresh button's normal image after a press; posted 500 ms after any
			// non-down touch.
			case MSG_IMGBTN_FREE:
				((MainActivity)getActivity()).m_imgRefresh.setImageResource(R.drawable.btn_refresh);
				break;
			case MSG_SWITCH_FULLSCN:
				SwitchToFullScreen();
				break;
			}
		};
		
	};
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_cam_show4, null);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		m_win = new LayCamShow[4];
		m_CamListHelper = new CamListHelper();
		InitActivityControl(view);
		Message msg = Message.obtain();
		msg.what = MSG_LOAD_CAM;
		// Loads the saved cameras 200 ms later through the handler rather than inside
		// onViewCreated.
		m_MsgHandler.sendMessageDelayed(msg, 200);
		super.onViewCreated(view, savedInstanceState);
	}
	
	
	void InitActivityControl(View v)
	{
		m_layTools = (FrameLayout)v.findViewById(R.id.layLiveTools);
		m_layTools.setVisibility(View.GONE);
		m_toolClose = (ImageView)v.findViewById(R.id.imgToolClose);
		m_toolSetups = (ImageView)v.findViewById(R.id.imgToolSetup);
		m_toolDel = (ImageView)v.findViewById(R.id.imgToolDel);
		
		m_toolClose.setOnClickListener(this);
		m_toolDel.setOnClickListener(this);
		m_toolSetups.setOnClickListener(this);
		
		((MainActivity)getActivity()).m_imgRefresh.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				onBtnTouchEvent(event);
				return false;
			
			}
		});
		
		m_win[0] = (LayCamShow)v.findViewById(R.id.camShow_Win1);
		m_win[1] = (LayCamShow)v.findViewById(R.id.camShow_Win2);
		m_win[2] = (LayCamShow)v.findViewById(R.id.camShow_Win3);
		m_win[3] = (LayCamShow)v.findViewById(R.id.camShow_Win4);
		for(int i = 0;i<m_win.length;i++)
		{
			// Each pane reports back to this fragment and knows its slot number, which
			// RemoveCurrentCamera and the list callbacks use to persist changes.
			m_win[i].CallCamShowEvent = this;
			m_win[i].m_nCamIndex = i;
		}
String mockUPStatus = 	CamApp.get().getValue(Common.KEY_MOCK_UP_3);
		
		// When the stored mock-up flag equals the reset value, the showcase activity is started
		// over this screen.
		if(mockUPStatus.equalsIgnoreCase(Common.VALUE_RESET))//chk if Mockup is here/not
		{
			Intent intent = new Intent(getActivity(),ShowCaseActivity3.class);
			getActivity().startActivity(intent);
		}
		
	}
	
	void LoadSavedCameraWin()
	{
		P2PCamMng mng = P2PCamMng.GetInstance();
		for(int i = 0;i<m_win.length;i++)
		{
			// An empty or one-character slot value is passed through as-is; the playback thread
			// treats length 1 or less as an empty slot.
			m_win[i].LoadP2PCamera(mng.m_camWin4[i].m_strValue);
		}
	}
	
	/**
	 * With true, every pane stops playing, refreshes its status and the tools strip hides. In both
	 * cases the live surfaces are enabled only when not paused and the four-way sound player is
	 * exited. The flag is stored last, so frame callbacks keep flowing until the panes are already
	 * stopped.
	 */
	public void SetPauseAllPlayCam(boolean pus)
	{
		 if(pus)
		 {
			 for(int i = 0;i<m_win.length;i++)
			 {
				 m_win[i].StopCurrentCamPlay();
				 m_win[i].RefreshCameraStatus();
			 }
			m_layTools.setVisibility(View.GONE);
		 }
		
		for(int i = 0;i<m_win.length;i++)
		{
			m_win[i].SetLiveVideoSurfaceEnb(!pus);
		}
		P2PCommSev sev = P2PCommSev.GetInstance();
		sev.Exit4SoundPlayer();
		m_bPausePlay = pus;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		m_inst = this;
		// The same decoder mode is applied again in onResume.
		nvcP2PComm.setP2PDecoderWorkMode(4, 0);
		m_bPausePlay = false;
		
		
		m_openLiveCam = null;
		Log.d("CamLiveActivity", "CamShow4Activity.onStart");
	}
	@Override
	public void onResume() {
		
		super.onResume();
		
		((MainActivity)getActivity()).acquireWeekLock();
		// Panes resume first so that their camera handles are current before they are handed to
		// the four-way sound player below.
		for(int i = 0;i<m_win.length;i++)
		{
			m_win[i].onResume();
		}
		m_bPausePlay = false;
		nvcP2PComm.setP2PDecoderWorkMode(4, 0);
		((MainActivity)getActivity()).acquireWeekLock();
		P2PCommSev.GetInstance().Start4SoundPlayer(m_win[0].GetCameraHandle(), 
			m_win[1].GetCameraHandle(), m_win[2].GetCameraHandle(), m_win[3].GetCameraHandle());

		m_bSwitchToFullScn = false;
		Log.d("CamLiveActivity", "CamShow4Activity.onResume");
	}
	
	@Override
	public void onPause() 
	{
		// Only when leaving for full screen are the panes paused and the grid's sound player shut
		// down. If the selected camera's speaker was on, its handle is attached to the player and
		// audio is unpaused, so sound stays with that camera.
		if(m_bSwitchToFullScn)
		{
			for(int i = 0;i<m_win.length;i++)
			{
				m_win[i].onPause();
			}
			P2PCommSev sev = P2PCommSev.GetInstance();
			sev.Exit4SoundPlayer();
			if(m_curSelWin!=null)  if(m_curSelWin.m_Cam!=null)  if(m_curSelWin.m_Cam.ISSpeakerOpened())
			{
				sev.CameraAttachPlayer(m_curSelWin.m_Cam.getCameraP2PHandle());
				sev.PausePlayAudio(false);
			}
				
			
			
			m_bPausePlay = true;
		}
		((MainActivity)getActivity()).releaseLock();
		super.onPause();
		Log.d("CamLiveActivity", "CamShow4Activity.onPause");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the loop first, then waits at most one second for it to finish before the panes
		// are stopped; a join interruption is swallowed.
		m_bRuning = false;
		if(m_thdPlay!=null)
		{
			try
			{
				m_thdPlay.join(1000);
			}
			catch(Exception he){}
			
			m_thdPlay = null;
		}
		
		
		StopAllLiveCamera();
		m_inst = null;
		
		System.gc();
		Log.d("CamShow4Activity", "CamShow4Activity.onDestroy");
	}
	public void StopAllLiveCamera()
	{
		for(int i = 0;i<m_win.length;i++)
		{
			 m_win[i].StopCurrentCamPlay();
		}
		m_openLiveCam = null;
	}
	
	void RestoreInforTools()
	{
		// Shows the info button again on the selected pane, which OnCamShow_InforClick hid while
		// the tools strip was open; an empty pane keeps it hidden.
		if(m_curSelWin!=null) if(m_curSelWin .m_Cam!=null)
		{
			m_curSelWin.m_btnInfor.setVisibility(View.VISIBLE);
		}
	}
	void RemoveCurrentCamera()
	{
		if(m_curSelWin!=null)
		{
			// Loading an empty UID clears the pane, and the same empty value is written to its
			// saved slot. This runs under the fragment lock so the playback thread never reads a
			// half-updated slot.
			synchronized (this) {
				m_curSelWin.LoadP2PCamera("");
				P2PCamMng.GetInstance().UpdateCamWin4Camera("", m_curSelWin.m_nCamIndex);
			}
			
		}
		m_layTools.setVisibility(View.GONE);
	}

	
	public void onBtnTouchEvent(MotionEvent event)
	{
		// ACTION_DOWN swaps in the pressed image; move, up and cancel all schedule the restore, so
		// several restores can queue during one gesture.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
		((MainActivity)getActivity()).m_imgRefresh.setImageResource(R.drawable.btn_refresh_a);
		}
		else
		{
			Message msg = Message.obtain();
			msg.what = MSG_IMGBTN_FREE;
			m_MsgHandler.sendMessageDelayed(msg, 500);
		}
		
}
	
	
	@Override
	public void onClick(View v) {
		if(v==m_toolClose )
		{
			RestoreInforTools();
			m_layTools.setVisibility(View.GONE);
		}
		else if(v==m_toolDel)
		{
			doAskDeviceRemove();
		}
		else if(v ==m_toolSetups)
		{
			if(m_curSelWin==null ) return;
			if(m_curSelWin.m_Cam==null) return ;
			m_layTools.setVisibility(View.GONE);
			RestoreInforTools();
			if(! m_curSelWin.m_Cam.ISDeviceOnline())
			{
				ShowMsg(getResources().getString(R.string.stralm_CameraOffLine));
				return;
			}
			// Cameras reporting a P2P version below 2 cannot open the config screen; for example
			// version 1 shows the not-supported message.
			if(  m_curSelWin.m_Cam.getDeviceP2PVersion()<2)
			{
				ShowMsg(getResources().getString(R.string.str_camNotSupport));
				return;
			}
			ValidCurrentMngPwdAndCfg();
		}
		else if(v ==((MainActivity)getActivity()).m_imgRefresh )
		{
			// PlayP2PCamera(false, true) on every pane, the same work as onRefreshClicked.
			for(int i = 0;i<m_win.length;i++)
			{
				m_win[i].PlayP2PCamera(false,true);
			}

		}
	}
	public void onRefreshClicked()
	{
		for(int i = 0;i<m_win.length;i++)
		{
			m_win[i].PlayP2PCamera(false,true);
		}
	}
	
	void RelayoutToolsLayout()
	{
		if(m_CamListHelper!=null)
		{
			// Places the strip's right edge on the selected pane's right edge. For example, right
			// 540 and strip width 120 give x = 420. For panes 2 and 3, y moves down by the pane
			// height plus 4: top 0 and height 300 give y = 8 + 300 + 4 = 312.
			int x = m_curSelWin.getRight() - m_layTools.getWidth();
			int y = m_curSelWin.getTop() + 8;
			int h = m_curSelWin.getHeight();
			if(m_curSelWin==m_win[3] || m_curSelWin==m_win[2])
				y+= h+4;
			FrameLayout.LayoutParams prm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			prm.setMargins(x,y,0,0);
			m_layTools.setLayoutParams(prm);

			m_bFirstLoadTools = false;
		}
	}
	//==================OnLayCamShowEvent========================
	@Override
	public boolean OnCamShow_InforClick(LayCamShow sender) 
	{
		// Selecting a different pane first runs doCamShowWinSelect, which also hides the strip and
		// unmarks the previous pane.
		if(m_curSelWin!=sender)
		{
			doCamShowWinSelect(sender);
		}
		
		int x = 0;
		// On the first show x stays 0, because the strip's width is not yet known.
		if(!m_bFirstLoadTools) x =  m_curSelWin.getRight() - m_layTools.getWidth();
		int y = m_curSelWin.getTop() + 8;
		int h = m_curSelWin.getHeight();
		if(m_curSelWin==m_win[3] || m_curSelWin==m_win[2])
			y+= 0+h;
		// Shifts the strip 4 px up and left. With right 540, width 120 and top 0 on pane 0, this
		// gives x = 416 and y = 4; on pane 2 or 3 with height 300, y = 304.
		x-=4;
		y-=4;
		
		FrameLayout.LayoutParams prm = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		prm.setMargins(x,y,0,0);
		m_layTools.setLayoutParams(prm);
		m_curSelWin.HideCameraInforBtn();
		m_layTools.setVisibility(View.VISIBLE);
		if(m_bFirstLoadTools)
		{
			// the tools layout has no width yet; place it again once it is measured
			Message msg = Message.obtain();
			msg.what = MSG_RELAYOUT_TOOLS;
			m_MsgHandler.sendMessageDelayed(msg,10);
		}

		return false;
	}
	@Override
	public boolean OnCamLiveDoubleClick(LayCamShow sender) {
		if(sender != m_curSelWin)
		{

		}
		
		return false;
	}
	@Override
	public boolean OnCamSelectClick(final LayCamShow sender) {

		
		// Tapping the pane that is already selected stops its playback and hides the strip,
		// without deselecting it; false is returned only in this case.
		if(m_curSelWin==sender)
		{
			
			m_curSelWin.StopCurrentCamPlay();
			m_curSelWin.RefreshCameraStatus();
			m_layTools.setVisibility(View.GONE);
			return false;
		}
		else
		{

			
			// Empty panes are never selected by a tap. A loaded camera reached over WAN goes
			// through the subscription check first unless a check has already run and the stored
			// subscribed flag is true; any other status selects the pane at once.
			if (sender!=null&&sender.m_Cam!=null) {
				boolean hasSubscription = CamApp.get().getBoolean(Common.KEY_SUBSCRIBED);
				
				if(sender.m_Cam.getCamStatusMsg().equalsIgnoreCase("Online(WAN)")){
					if(!(MainActivity.isSubsriptionChecked)||!(hasSubscription))
					{
						
						// Posted rather than called directly so the dialog opens after the current
						// touch event has finished.
						new Handler().post(new Runnable() {
							
							@Override
							public void run() {
								checkSubscriptionAlert(sender, 4);
								
							}
						});
					}
					else
					{
						doCamShowWinSelect(sender);
					}
				}
				else{
					doCamShowWinSelect(sender);
				}
			}
		}
		return true;
	}
	@Override
	public boolean OnCamSwitchToFull(LayCamShow sender) {
		if(sender==null) return true;
			if(sender.m_Cam == null) return true;
			
			doCamShowWinSelect(sender);

			boolean hasSubscription = CamApp.get().getBoolean(Common.KEY_SUBSCRIBED);
			
			
			// The WAN case mirrors OnCamSelectClick. When the check is needed, the switch happens
			// in the callback with IS_FROM_FULLSCREEN; otherwise it is posted here straight away.
			if(sender.m_Cam.getCamStatusMsg().equalsIgnoreCase("Online(WAN)")){
				if(!MainActivity.isSubsriptionChecked||!hasSubscription) {
					checkSubscriptionAlert(sender,2);
				}else {
					doCamShowWinSelect(sender);
					PostSwitchFullScreen();	
				}
			}
			else{
				doCamShowWinSelect(sender);
				PostSwitchFullScreen();
			}
		
		return true;
	}

	void PostSwitchFullScreen()
	{
		// The grid's video surfaces are disabled before the full-screen activity starts, and
		// onResume re-enables panes through their own onResume.
		for(int i = 0;i<m_win.length;i++)
		{
			m_win[i].SetLiveVideoSurfaceEnb(false);
		}
		Message msg = Message.obtain();
		msg.what = MSG_SWITCH_FULLSCN;
		m_MsgHandler.sendMessageDelayed(msg, 1);	
	}
	
	
	boolean SwitchToFullScreen()
	{
	try {
		if(m_curSelWin==null) return false;
		if(m_curSelWin.m_Cam == null) return false;
	} catch (Exception e) {
		e.printStackTrace();
	}
		
		
		// Remembers the camera handed to full screen; onStart and StopAllLiveCamera clear it.
		m_openLiveCam = m_curSelWin.m_Cam;
		// Pausing stops the grid from consuming frames, and the full-screen flag makes onPause
		// hand audio over to this camera.
		m_bPausePlay = true;
		m_bSwitchToFullScn = true;
		System.gc();
		
		m_curSelWin.PlayP2PCamera(false,false);

		BeanCam cmi;
		if(m_curSelWin!=null)
			 if( m_curSelWin.m_Cam !=null)
				 cmi = m_curSelWin.m_Cam.getCamInfor();
			 else
				 cmi = new BeanCam();
		else  cmi = new BeanCam();

		Intent prm = new Intent(getActivity(), CamLiveActivity.class);
		// CamLiveActivity receives the camera's BeanCam and the "win4" marker naming this grid as
		// caller.
		prm.putExtra("cam", cmi);
		prm.putExtra("call_win", "win4");	
		startActivity(prm);
		
		m_bPausePlay = true;
		return true;
	}
	
	@Override
	public boolean OnCamShow_BtnAddClick(final LayCamShow sender)
	{
		// An empty pane opens the camera picker, whose choice comes back through
		// OnP2PCamlistSelected. A loaded pane plays at once unless the WAN subscription check
		// applies, in which case playback starts from the check's callback with IS_FROM_PLAY.
		doCamShowWinSelect(sender);
		if (m_curSelWin.m_Cam!=null) {
			boolean hasSubscription = CamApp.get().getBoolean(Common.KEY_SUBSCRIBED);
			if(m_curSelWin.m_Cam.getCamStatusMsg().equalsIgnoreCase("Online(WAN)")){
				if(!MainActivity.isSubsriptionChecked || !hasSubscription){

					new Handler().post(new Runnable() {

						@Override
						public void run() {
							checkSubscriptionAlert(sender,1);

						}
					});
				}
				else
				{
					m_curSelWin.PlayP2PCamera(true,false);
				}

			}
			else{
				m_curSelWin.PlayP2PCamera(true,false);
			}
		}
		else{
			DOSelectCameraFilter();
		}
		
		return true;
	}
	
	
	
	@Override
	public boolean OnCamSpeakerChanged(LayCamShow sender, boolean ison) 
	{
		
		return true;
	}

	@Override
	public void OnP2PCamlistSelected(int idx, String nm) {
		
		// Looks the camera up by list id. A missing camera, no selected pane, or a camera already
		// shown in another pane changes nothing, apart from a toast in the last case.
		P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamID(idx);
		if(cm!=null)
		{
			if(m_curSelWin!=null)
			{
				String uid  = cm.GetUID();
				if(CheckCameraisLoaded(uid))
				{
					ShowMsg(getString(R.string.stralm_camera_started));
				}
				else
				{
					// Pane and saved slot change together under the fragment lock, the monitor the
					// playback thread holds while reading slots.
					synchronized (this) {
						m_curSelWin.LoadP2PCamera(cm.GetUID());
						P2PCamMng.GetInstance().UpdateCamWin4Camera( cm.GetUID(), m_curSelWin.m_nCamIndex);
						
					}
					
				}
			}
		}
	}
	@Override
	public void OnP2PCamlistCanceled() {
		
	}
	
	@Override
	public void OnP2PDevMngPwdOK()
	{
		
	}
	@Override
	public void OnP2PDevMngPwdError() 
	{
	}

	void ProcessTimerEvent()
	{
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		 // Only the live-view request code resumes frame handling here.
		 if(requestCode==ACT_REQ_LIVE)
		{
			m_bPausePlay = false;
		}
	}
	
	void ShowMsg(String msg)
	{
		Toast.makeText(
			getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}
	
	void DOSelectCameraFilter()
	{
		
		m_CamListHelper.ShowCameraSelectDlg(getResources().getString(R.string.str_Cam), 
				"", getActivity(), this,false);
	}
	
	/**
	 * Choosing the current pane again stops its playback instead of reselecting it. Choosing
	 * another pane unmarks the old one, restores its info button, hides the strip and marks the
	 * new one as selected.
	 */
	void doCamShowWinSelect(LayCamShow w)
	{
		if(m_curSelWin == w )
		{
			m_curSelWin.StopCurrentCamPlay();
			m_curSelWin.RefreshCameraStatus();
			m_layTools.setVisibility(View.GONE);
		}
		else
		{
			if(m_curSelWin!=null) m_curSelWin.doSelected(false);
			RestoreInforTools();
			m_layTools.setVisibility(View.GONE);
			m_curSelWin = w;
			m_curSelWin.doSelected(true);
		}

	}
	


	void DoAdvanceConfig()
	{
		if(m_curSelWin == null ) return;
		if(m_curSelWin.m_Cam==null) return;
		
		// Only cameras whose login has admin rights open the config screen; others are silently
		// ignored.
		if(m_curSelWin.m_Cam.isCameraAuthAdmin())
		{
			Intent prm = new Intent(getActivity() , CamConfigFunActivity.class);
			prm.putExtra("cam", m_curSelWin.m_Cam.getCamInfor());
			startActivity(prm);
		}
		
	}
	

	public void ValidCurrentMngPwdAndCfg()
	{
		if(m_curSelWin==null) return;
		if(m_curSelWin.m_Cam==null) return ;
		
			DoAdvanceConfig();
			return;
		
	}
	
	
	public void doAskDeviceRemove()
	{
		 AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		 builder.setMessage(getString(R.string.strask_removeCam));
		 builder.setTitle(getString(R.string.app_name));

		    // Only OK removes the camera; Cancel just closes the dialog.
		    builder.setPositiveButton(getString(R.string.str_OK), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
					RemoveCurrentCamera();
		        }
		    });

		    builder.setNegativeButton(getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	
		        }
		    });
		    AlertDialog dialog = builder.create();
		    dialog.show();
		    // Custom styling is applied after show().
		    CustomAlertDialog.customAlertDialog(getActivity(),dialog);
	}

	public boolean OnRecvVideoData(int handle, int frmid,int tmv,int wd, int hi, int FrameType, 
			byte[] pFrame, int pkLen,
			byte[] pUData,byte[] pVData)
	{
		
		// Offers the frame to each pane in order and stops at the first pane that accepts it. The
		// return value tells the caller whether any pane used it; every frame is refused while
		// paused.
		if(m_bPausePlay) return false;
		for(int i = 0;i<m_win.length;i++)
		{
			if(m_win[i].OnRecvVideoData(handle,frmid, tmv, wd, hi, FrameType, pFrame, pkLen, pUData, pVData))
				return true;
		}
		return false;
	}
	
	
	void UpdateCameraListStatus()
	{
		if(m_CamListHelper!=null) m_CamListHelper.UpdateCamListCameraStatus();
	}
	public boolean OnRecvCameraStatusChanged()
	{
		// Status changes are ignored while paused. Otherwise the camera list refresh is posted to
		// the handler rather than run on the calling thread.
		if(m_bPausePlay) return false;
		Message msg = Message.obtain();
		msg.what = MSG_CAM_STATUS;
		m_MsgHandler.sendMessage(msg);
		return true;
	}
	
	
	public void OnPlayCameraFromDevList(String uid)
	{
		// Loads the UID into the first empty pane and saves its slot. A camera already shown, or
		// four full panes, leaves the grid unchanged.
		if(!CheckCameraisLoaded(uid))
		{
			for(int i = 0;i<m_win.length;i++)
			{
				if(m_win[i].m_Cam==null)
				{
					synchronized (this) {
						m_win[i].LoadP2PCamera(uid);
						P2PCamMng.GetInstance().UpdateCamWin4Camera( uid, m_win[i].m_nCamIndex);
						return;
					}
					
				}
			}
		}
	}
	
	
	/**
	 * Compares GetUID of each loaded pane's camera with the UID given; empty panes are skipped.
	 */
	boolean CheckCameraisLoaded(String uid)
	{
		
		for(int i = 0;i<m_win.length;i++)
		{
			if(m_win[i].m_Cam!=null)
				if(m_win[i].m_Cam.GetUID().equals(uid))
				{
					return true;
				}
		}
		return false;
	}
	
	
	/**
	 * Every 300 ms, three 100 ms sleeps, it visits the next slot in 0..3 order. If the slot names
	 * a known camera that is online but not yet streaming, it asks for a relay link and requests
	 * live data once that link check returns a positive value. While paused it sleeps an extra 200
	 * ms per round without advancing.
	 */
	class Win4Playthread implements Runnable
	{
		@Override
		public void run()
		{
			try
			{
				
				int idx = 0;
				int slp = 0;
				Log.d("CamShow4Activity", "Win4Playthread Start !");
				
				while(m_bRuning)
				{
					Thread.sleep(100);
					// Acts on every third 100 ms tick; for example, with slp starting at 0 the
					// first visit comes after roughly 300 ms.
					if(++slp<3 ) continue;
					slp = 0;
					if(m_bPausePlay)
					{
						Thread.sleep(200);
						continue;
					}
					if(idx>3)  idx = 0;
					String uid = "";
					synchronized (CamShow4AFragment.this) {
						uid = P2PCamMng.GetInstance().m_camWin4[idx].m_strValue;
						
						// The index advances before the emptiness check, so an empty slot still
						// uses up its turn and the loop moves through all four slots in fixed
						// rotation.
						idx++;
						if(uid.length()<=1) continue;
						P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamUID(uid);
						if(cm==null) continue;
						if(!cm.ISDeviceOnline()) continue;
						if(!cm.ISLiveMedia())
						{
							boolean lk = cm.CheckAndRequRelayConnect()>0;
							if(lk)
							{
								cm.RequLiveData(true, false);
							}
						}
					}
					
				}
				Log.d("CamShow4Activity", "Win4Playthread Stop!");
			}
			catch(Exception ex)
			{
				Log.e("CamShow4Activity", "Win4Playthread !" +ex.getLocalizedMessage());
			}
		}
	}

	EditText pwd;
	/**
	 * isPlay tells the callback what to resume: 1 plays the pane or opens the picker, 2 switches
	 * to full screen, 4 selects the pane. It acts on m_curSelWin's camera, and the callback fires
	 * only when the back end grants access.
	 */
	private void checkSubscriptionAlert(final LayCamShow sender, final int isPlay) {
		if (m_curSelWin != null ) {
			if(m_curSelWin.m_Cam == null) return;
			checkSubscriptionAlert(getActivity(), m_curSelWin.m_Cam, new Response.Listener<String>() {

				@Override
				public void onResponse(String code) {
					try {
						if (isPlay == IS_FROM_PLAY) {
							// On code "400", sender is selected again before playback; with code
							// "300" playback starts on the current selection as it is.
							if (code.equalsIgnoreCase("400"))
								doCamShowWinSelect(sender);
							if (m_curSelWin.m_Cam != null)
								m_curSelWin
										.PlayP2PCamera(
												true,false);
							else
								DOSelectCameraFilter();
						} else if (isPlay == IS_FROM_FULLSCREEN) {
							doCamShowWinSelect(sender);
							PostSwitchFullScreen();
						} else if (isPlay == IS_FROM_LIVE) {
							doCamShowWinSelect(sender);

						} else {
						}
					} catch (Exception ee) {
					}
				}
			});
		}
	}

	/**
	 * Asks the back end whether this account may watch the camera over the internet. With
	 * "400" (subscribed) or "300" (shared by a subscribed owner) onAccess gets the code; with
	 * "500", "600" or "100" the back end's status text is shown with the in-app subscribe
	 * prompt, with any other code as a toast. The split view and the camera list both ask here.
	 */
	public static void checkSubscriptionAlert(final Activity act, P2PCam cam, final Response.Listener<String> onAccess) {
		// The progress dialog is dismissed on both the success and error paths.
		final ProgressDialog dlg = new ProgressDialog(act);
		dlg.setMessage("Please wait...");
		dlg.show();
		String version = "";
		try {
			MainActivity minst = MainActivity.getInstance();
			if (minst!=null) {
				PackageInfo pInfo = minst.getPackageManager().getPackageInfo(minst.getPackageName(), 0);
				version = pInfo.versionCode+"";
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// The request carries the camera UID, the camera's login user and password URI-encoded,
		// the stored user id and the shared common parameters.
		String url = "http://service.example/cam_pro/webservices/cam_pro/1.0.4/index.php?"
				+String.format("action=provide_access&cam_id=%s&user_name=%s&user_pwd=%s&parent_user=%s%s",
							   cam.m_CamInfor.getUID(),
							   Uri.encode(cam.m_CamInfor.getUser()),
							   Uri.encode(cam.m_CamInfor.getPwd()),
							   CamApp.get().getValue(Common.KEY_USERID), 
							   Common.getCommanParameteras(act));
		
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
				url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
								// Marked as checked on any response that reaches this listener,
								// even one later refused, so the WAN gates then depend only on the
								// stored subscribed flag.
								MainActivity.isSubsriptionChecked = true;
								
								
								// A response missing "code" or "status" throws into the catch
								// below, which clears the subscribed flag and calls nothing.
								String code = response.getString("code");
								String statusMsg = response.getString("status");
								if (code.equalsIgnoreCase("400")) {
									CamApp.get()
											.setBoolean(
													Common.KEY_SUBSCRIBED,
													true);
									onAccess.onResponse(code);
								} else if (code.equalsIgnoreCase("300")) {
									onAccess.onResponse(code);
								} else if (code.equalsIgnoreCase("500")
										|| code.equalsIgnoreCase("600") || code.equalsIgnoreCase("100")) {

									Common.showInappAlert(act, statusMsg);
									CamApp.get().setBoolean(
											Common.KEY_SUBSCRIBED, false);
								} else {
									CamApp.get()
											.setBoolean(
													Common.KEY_SUBSCRIBED,
													false);
									Toast.makeText(
											act,
											statusMsg, Toast.LENGTH_LONG)
											.show();

								}

				
						} catch (Exception e) {
							e.printStackTrace();
							CamApp.get().setBoolean(
									Common.KEY_SUBSCRIBED, false);
						}
						dlg.dismiss();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the dialog closes: onAccess is not called and
						// the stored subscribed flag keeps its old value.
						dlg.dismiss();
					}
				});

		int socketTimeout = 30000;//30 seconds
		// A 30 000 ms initial timeout with Volley's default retry count and backoff.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
		jsObjRequest.setRetryPolicy(policy);
		// A new request queue is created on every call.
		RequestQueue queue = Volley.newRequestQueue(act
				.getApplicationContext());
		queue.add(jsObjRequest);
	}

}
