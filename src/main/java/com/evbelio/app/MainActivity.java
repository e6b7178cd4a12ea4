/*
 * Runs the app's main screen. It holds a two-page pager of cameras and media with custom tab
 * headers, and a side menu whose items swap fragments into a second container that is shown
 * instead of the pager. Startup is deferred: onCreate records whether the P2P service already runs
 * and posts MSG_CMD_STARTUP to MyHandler. The handler then starts the service and, 2000 ms later,
 * calls OnStartupOK, or calls OnStartupOK at once. Service callbacks reach the visible fragment
 * through the static m_inst, which onDestroy clears. The unread notification count is kept in the
 * CamApp value store, refreshed by a web request and shown in an action-bar badge.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.adapter.AddCameraPagerAdapter;
import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.cc.view.actiivity.BaseActivity;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.LoginActivity;
import com.cc.view.actiivity.ShowCaseActivity1;
import com.cc.view.actiivity.ShowCaseActivity2;
import com.cc.view.actiivity.SubscribeFragment;
import com.cc.view.fragment.BuyEvbeLioFragment;
import com.cc.view.fragment.CamListFragment;
import com.cc.view.fragment.CamShow4AFragment;
import com.cc.view.fragment.NotificationsFragment;
import com.cc.view.fragment.PromotionsFragment;
import com.cc.view.fragment.SetAlertsFragment;
import com.cc.view.fragment.ShareCameraFragment;
import com.crashlytics.android.Crashlytics;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that owns the sliding menu, the tab pager, the fragment container and the relay of P2P
 * callbacks to the fragment on screen.
 */
public class MainActivity extends BaseActivity implements  ActionBar.TabListener {

	/**
	 * Holds the last SubscribeFragment created by setSubscriptionFragment, so onActivityResult can
	 * hand the subscription result to it.
	 */
	private Fragment mFrag12 ;
	TextView mTitleView;
	/**
	 * Index 0 is the camera page and index 1 the media page of the pager; selectTabAtIndex also
	 * uses these strings as the title.
	 */
	private String[] mTabs = { "Cameras", "Multimedia"};
	/**
	 * Shown together with the tab headers; the on* and setPagerVisible methods hide one of these
	 * two containers whenever they show the other.
	 */
	RelativeLayout mTabPagerContainer;
	public FrameLayout mOtherTabContainer;

	AddCameraPagerAdapter mPagerAdapter;
	FrameLayout mTabCemera;
	FrameLayout mTabMedia;
	public static boolean isSubsriptionChecked = false;

	private ActionBar mActionBar;
	private FragmentManager mFragmentManager;
	private ViewPager mViewPager;
	private TabHost mTabHost;
	/**
	 * Finishes the activity on receipt; registered in onCreate and unregistered in onDestroy.
	 */
	ExitReciever mExitReciever;
	public MainActivity() {
		super(R.string.app_name);
	}
	public MainActivity(int titleRes) {
		super(titleRes);
	}
	
	// ---------------------------------
	public interface FrmMainClientSubViwEvt {
		public	void	OnSubViewExit();
		
	}
	
	// ---------------------------------
	private static final int  REQ_ACTIVE_STARTUP   = 0;
	/**
	 * REQ_* values are request codes matched in onActivityResult; MSG_* values are Message.what
	 * codes dispatched by MyHandler, so the two sets may share numbers.
	 */
	private static final int  REQ_RESULT_ADDCAM    = 100;
	private static final int  MSG_CMD_STARTUPOK    = 1;
	private static final int  MSG_CMD_NEWALARM     = 2;
	private static final int  MSG_CMD_SWITCHVIEW   = 3;
	private static final int  MSG_CMD_SWITCHVIEW_DELAY = 4;	
	private static final int  MSG_CMD_SwitchALM    = 5;
	
	//----------------------------------------------------
	private static   MainActivity  m_inst = null;
	/**
	 * Used by the delayed alarm task in doPendingIntent as the context for its Intent.
	 */
	public  static   Context mContext;	
	public static    MainActivity getInstance() { return m_inst; }

	
	/**
	 * Set true only by the Exit menu item or the Close button of the exit dialog, and reset in
	 * onCreate; onDestroy stops the P2P service only when it is true.
	 */
	public static boolean m_bExitService = false;

	//----------------------------------------------------
	private static final int  MSG_CMD_STARTUP      = 0;	
	

	//----------------------------------------------------
	static class MyHandler extends Handler
	{
	   WeakReference<MainActivity>  m_Act;
	   
	   MyHandler(MainActivity  act)
	   {
		   m_Act = new WeakReference<MainActivity>(act);
	   }
	   
		@Override
        public void handleMessage(Message msg) 
		{
			MainActivity  act = m_Act.get();
			switch(msg.what) 
			{
			
			    // If the service was already running when onCreate checked, the start step is
			    // skipped and the startup-done path runs at once.
			    case MSG_CMD_STARTUP:
			    	if(act.m_bP2PSevRunAlready == false)
			    	    act.StartMyService();
			    	else
			    	    act.OnStartupOK();
			    	break;
			    	
			    case MSG_CMD_STARTUPOK:
			    	  act.OnStartupOK();
			    	break;
			    	
			    // Accepted but handled with no action.
			    case MSG_CMD_NEWALARM:			    	
			    	break;
			    	
			    case MSG_CMD_SWITCHVIEW:
			    	act.ProcessSwitchViewMsg(msg.arg1);
			    	break;
			    // Second stage of SwitchToLiveWin: bMsg is true, so the view switch itself runs
			    // now.
			    case MSG_CMD_SWITCHVIEW_DELAY:
			    	act.SwitchToLiveWin(msg.arg1,true);			    	
			    	break;
			    	
			    // Not posted anywhere in this class; SwitchToAlarmPage requires a live service
			    // instance.
			    case MSG_CMD_SwitchALM:
			    	 act.SwitchToAlarmPage();
			    	break;
			    	
			    default:
			    	break;
			}
		}// END handleMessage
	}// END MyHandler
	   
	private MyHandler      m_MsgHandler;
	
	//-------------------------------------
		private     ProgressBar       spinner;
		private           FrmMainClientSubViwEvt  m_lstSubActv = null;	
		

	//-------------------------------------
	private    ProgressBar m_layStartup = null; 
	
	private    int         m_rcSelToolNormalimg = 0;
	
	//-------------------------------------
	private boolean  m_bP2PSevRunAlready = false;

	
	//////////////////////////////////////////////////////////
	@Override	
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_new);
		// Crash reporting is set up right after the layout, before the rest of the setup runs.
		final Fabric fabric = new Fabric.Builder(this)
        .kits(new Crashlytics())
        .debuggable(true)  // Enables Crashlytics debugger
        .build();
        Fabric.with(fabric); 
		m_inst = this;
		mContext = this;
		m_bExitService = false;
	
		 mTabCemera = (FrameLayout) findViewById(R.id.tabcamera);
		 mTabMedia = (FrameLayout) findViewById(R.id.tabmedia);
		
		 mOtherTabContainer = (FrameLayout) findViewById(R.id.other_frame_container);
		 mTabPagerContainer = (RelativeLayout) findViewById(R.id.tabpagercontainer);
		

		// GetInstance gives null when no service object exists; the flag then stays false and
		// startup goes through StartMyService.
		P2PCommSev sev = P2PCommSev.GetInstance();
		if(sev != null)
		{
			m_bP2PSevRunAlready = sev.isRuning();
		}
		
		m_MsgHandler = new  MyHandler(this);
		
		// Finds m_layStartup before the startup message can be handled, since OnStartupOK hides
		// it.
		InitActivityControl();		
		
		
		{
			// Startup is posted with a 50 ms delay, so it runs after onCreate and the view setup
			// below have finished.
			Message msg = Message.obtain();
			msg.what = MSG_CMD_STARTUP;
			m_MsgHandler.sendMessageDelayed(msg, 50);
		}		
		
		// Must come before any use of mTitleView, textViewNotiCount or the icons, because
		// setActionBar, called inside it, assigns them.
		initializeView();

		   // The menu frame becomes the content behind the sliding menu; its close icon toggles
		   // the menu with animation.
		   View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.r_menu_frame, null);
		   
		   ImageView closeImageView = (ImageView) view.findViewById(R.id.image_view_menu_close);
		   closeImageView.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   getSlidingMenu().toggle(true);
			   }
		   });
		   setBehindContentView(view);
		   
		   TextView userEmail = (TextView) findViewById(R.id.useremail);
		   TextView userfullname = (TextView) findViewById(R.id.userfullname);
		   
		   // Name and email shown in the views come from the values stored in CamApp under the
		   // login keys.
		   String txt= CamApp.get().getValue(Common.KEY_EMAIL);
		   String txtName= CamApp.get().getValue(Common.KEY_USERNAME);
		   userEmail.setText(txt);
		   userfullname.setText(txtName);
		    // Paired with the unregisterReceiver call in onDestroy.
		    mExitReciever = new ExitReciever();
		   IntentFilter filter = new IntentFilter();		  
		   registerReceiver(mExitReciever, filter);
		   
		   
		   // On open, and in the same way on close below, while the pager is showing, the badge
		   // first shows the cached count, or is hidden when it is empty. The server is then asked
		   // again, and its response updates the badge.
		   getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
			
			@Override
			public void onOpen() {


				if(mTabPagerContainer.getVisibility() == View.VISIBLE)
				{
					String countStr = CamApp.get().getValue(Common.KEY_NOTIFICATION_COUNT);
					if(!TextUtils.isEmpty(countStr))
					{

						textViewNotiCount.setText(countStr);
						textViewNotiCount.setVisibility(View.VISIBLE);
					}
					else
					{
						textViewNotiCount.setVisibility(View.GONE);
					}
					callNotificationCountWS();
				
				}
			}
		});
		   
		   getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
				
				@Override
				public void onClosed() {
					if(mTabPagerContainer.getVisibility() == View.VISIBLE)
					{
						String countStr = CamApp.get().getValue(Common.KEY_NOTIFICATION_COUNT);
						if(!TextUtils.isEmpty(countStr))
						{
							textViewNotiCount.setText(countStr);
							textViewNotiCount.setVisibility(View.VISIBLE);

						}
						else
						{
							textViewNotiCount.setVisibility(View.GONE);
						}
						callNotificationCountWS();
					
					}


				}
			});
	}
	
	//----------------------------------
	void StartMyService()
	{
		// Starts the P2P service and does not wait for a confirmation: OnStartupOK is simply
		// scheduled 2000 ms later.
		Intent intent = new Intent();
	    intent.setClass(this, P2PCommSev.class);
	    startService(intent);
	    
	    Message msg = Message.obtain();
	    msg.what = MSG_CMD_STARTUPOK;
	    m_MsgHandler.sendMessageDelayed(msg, 2000);
	    
	}
	
	///////////////////////////////////////////////////////////
	protected void OnStartupOK()
	{
		// Final startup step, reached from the handler or from a REQ_ACTIVE_STARTUP result. It
		// hides the progress bar, shows the running tip when a service instance exists, sets the
		// init flag and starts the device status search.
		if(m_layStartup != null)
			m_layStartup.setVisibility(View.GONE);
		P2PCommSev sv = P2PCommSev.GetInstance();
		if(sv != null)
		  sv.showAppRuningTips(this,getString(R.string.app_name),getString(R.string.str_Runing));
		
		nvcP2PComm.m_bInitOK =true;
		nvcP2PComm.StartSehP2PDeviceStatus();
		
	}// END OnStartupOK
	
	/**
	 * A snapshot is passed on only while pager page 0 is current, and the adapter's item 0 is cast
	 * to CamListFragment; on other pages the image is dropped, and any exception is printed and
	 * swallowed.
	 */
	public  void  RecvCamSnapshotImage(int hnd, int imgtype, byte[] pData)
	{	
	    try{
			if(mViewPager.getCurrentItem() == 0){
				CamListFragment camListFragment = (CamListFragment) mPagerAdapter.getItem(0);
				camListFragment.RecvCamSnapshotImage(hnd,imgtype,pData);
			}
	    }
	    catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the status refresh on the UI thread, and again only while pager page 0 is current.
	 */
	public  void PostUpdateDevStatusMsg()	 
    {
	    runOnUiThread(new Runnable() 
	    {public void run() 
	    	{
	    	
			if(mViewPager.getCurrentItem() == 0){
			CamListFragment camListFragment = (CamListFragment) mPagerAdapter.getItem(0);
			camListFragment.PostUpdateDevStatusMsg();
			}

	    	
	    	}
	    });
     }

	/**
	 * Written by the UI-thread task that OnRecvVideoData queues and read by OnRecvVideoData when
	 * it returns.
	 */
	boolean     canRecvVideoData =false;

	/**
	 * Queues the frame for the CamShow4AFragment that occupies other_frame_container. The queued
	 * task runs after this method returns, so the returned flag is the result stored by an earlier
	 * delivery, and it is false before the first one. When another fragment is shown, the flag
	 * keeps its old value.
	 */
	public boolean OnRecvVideoData( final int handle, int frmid, int tmv, int wd, int hi, final int FrameType, 
     			         byte[] pFrame, int pkLen, byte[] pUData, byte[] pVData)
	{
		try{
		 
			runOnUiThread(new Runnable() {                   
	             @Override
	             public void run() {
		             
	            	Fragment camShow4Fragment = getSupportFragmentManager().findFragmentById(R.id.other_frame_container);
	     		  if(camShow4Fragment!=null && camShow4Fragment instanceof CamShow4AFragment){
	     			 canRecvVideoData=((CamShow4AFragment)camShow4Fragment).OnRecvVideoData(handle, frmid,tmv,wd,hi,FrameType,pFrame,pkLen,pUData,pVData);  
	     		  }
	             }
	        });
		}
		catch (Exception e) {
			e.printStackTrace();
			
		}
		return canRecvVideoData;
	}
	
	
	/**
	 * Passes the status change to the grid fragment on the UI thread; nothing happens when another
	 * fragment, or none, fills the container.
	 */
	public void OnRecvCameraStatusChanged(){
		runOnUiThread(new Runnable() {                   
            @Override
            public void run() {
	            
	           	Fragment camShow4Fragment = getSupportFragmentManager().findFragmentById(R.id.other_frame_container);
	    		  if(camShow4Fragment!=null && camShow4Fragment instanceof CamShow4AFragment){
	    			  ((CamShow4AFragment)camShow4Fragment).OnRecvCameraStatusChanged();  
	    		  }
         }
       });
		
	}
	
		
	///////////////////////////////////////////////////////////
	static public  void   SwitchFullScreenDo(boolean fl)
	{
		if(m_inst != null)
			m_inst.SwitchFullScreen(fl);
	}

	
	////////////////////////////////////////////////
	public void SwitchFullScreen(boolean fl)
	{
		
	}
	
	////////////////////////////////////////////////
	private void SwitchActiveView(Class vw, RadioButton btn, int imgid, int selimg)
	{
		// Only starts the activity of class vw.
		Intent in = new Intent(this, vw);
		startActivity(in);
	}
	
	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////	
	void ProcessSwitchViewMsg(int arg)
	{
		// Maps a window index to a radio id: 0 gives rdLive, 1 gives rdDevList, and any other
		// value is ignored. For example, PostSwitchToCamWinIndex(0) leads 20 ms later to rdLive
		// and then to SwitchToLiveWin(rdLive, false).
		int  chid = 0;
		switch(arg)
		{		
		    case 0:
		    	chid = R.id.rdLive;
		    	break;
		    case 1:
		    	chid = R.id.rdDevList;
		    	break;
		    default:
		    	chid = 0;
		    	break;
		}
		
		if(chid == 0)
			return;
		
		SwitchToLiveWin(chid,false);
	}
	public void SwitchToLiveWin(int checkedId,boolean bMsg)
	{
		// first call only queues a delayed message; the handler calls back with bMsg == true
		if(bMsg == false)
		{
		    Message msg = Message.obtain();
		    msg.what = MSG_CMD_SWITCHVIEW_DELAY;
		    msg.arg1 = checkedId;
		    // The delayed message goes through m_inst's handler, so this assumes a live instance.
		    m_inst.m_MsgHandler.sendMessageDelayed(msg, 1);
		    return;
		}
		
		// Dispatch by id: rdLive shows the grid fragment, rdDevList refreshes the list status,
		// rdRecord and rdAlarm start activities, and any other id does nothing.
		if(checkedId == R.id.rdLive)
		{
			showCam4View();
		}
		else
		if(checkedId == R.id.rdDevList)
		{
			try{
				PostUpdateDevStatusMsg();
			}catch (Exception e) {
				
			}
		}
		else 
		if(checkedId == R.id.rdRecord)
		{
            	Intent in = new Intent(this,CamFilesActivity.class);
            	startActivity(in);
		}
		else
		if(checkedId == R.id.rdAlarm)
		{
			Intent in = new Intent(this,AboutActivity.class);
			startActivity(in);
		}	
	}
	
	///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////	
	public static  void  PostSwitchToCamWinIndex(int idx)
	{
		// Does nothing when no instance is live; otherwise the switch runs 20 ms later on the
		// handler.
		if(m_inst != null)
		{
			Message msg = Message.obtain();
			msg.what    = MSG_CMD_SWITCHVIEW;
			msg.arg1    = idx;
			m_inst.m_MsgHandler.sendMessageDelayed(msg, 20);
		}
	}
	


    //------------------------------------------------------
	void  StopMyService()
	{
		// Counterpart of StartMyService; called from onDestroy only when m_bExitService is true.
		Intent intent = new Intent();
	    intent.setClass(this, P2PCommSev.class);
	    stopService(intent);	
	
	}
	
    //------------------------------------------------------
	public   int  getLocalIpAddress() 
	{
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
		        NetworkInterface intf = en.nextElement();
		        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
		            InetAddress inetAddress = enumIpAddr.nextElement();
		            if (inetAddress.isLoopbackAddress()== false) 
		            {
		            	byte  padr[] = inetAddress.getAddress();
		            	if(padr.length == 4)
		            	{
		            		Log.d("MainActivity", String.format("IPAddr %d.%d.%d.%d\n",padr[0],padr[1],padr[2],padr[3]));
		            		return ((padr[0] & 0xFF)<<24) | ((padr[1] & 0xFF)<<16) | ((padr[2] & 0xFF)<<8) | (padr[3] & 0xFF);
		            	}
		            }
		        }
		    }
		} catch (SocketException ex) {
		    Log.e("WifiPreference IpAddress", ex.toString());
		}
		return 0;
	}

	
	////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////
	void InitActivityControl()
	{
		
		m_rcSelToolNormalimg    = 0;
		m_layStartup = (ProgressBar) findViewById(R.id.layStartup);		
	}// END InitActivityControl()
	
	
	/**
	 * Passes raw touch events from the refresh icon to the grid fragment and returns false, so the
	 * icon's click listener still receives the tap.
	 */
	View.OnTouchListener           touchListener     = new View.OnTouchListener() 
	{			
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			Fragment camShow4Fragment = getSupportFragmentManager().findFragmentById(R.id.other_frame_container);
	   		  if(camShow4Fragment instanceof CamShow4AFragment)
	   		  {
	   			((CamShow4AFragment)camShow4Fragment).onBtnTouchEvent(event);
	   		  }
			 	   return false;
		}
	};
			
	/**
	 * Switches the screen to the fragment container with the refresh icon visible;
	 * onOtherFrameClickedFinal differs only by hiding that icon.
	 */
	public void onOtherFrameClicked()
	{
		mTitleView.setText(getString(R.string.str_LiveVideo));
		ivAddCam.setVisibility(View.GONE);
		ivGridView.setVisibility(View.GONE);
		m_imgRefresh.setVisibility(View.VISIBLE);
		mTabPagerContainer.setVisibility(View.GONE);
		textViewNotiCount.setVisibility(View.GONE);
		
		mOtherTabContainer.setVisibility(View.VISIBLE);
	}
	public void onOtherFrameClickedFinal()
	{
		mTitleView.setText(getString(R.string.str_LiveVideo));
		ivAddCam.setVisibility(View.GONE);
		ivGridView.setVisibility(View.GONE);
		m_imgRefresh.setVisibility(View.GONE);
		mTabPagerContainer.setVisibility(View.GONE);
		textViewNotiCount.setVisibility(View.GONE);
		mOtherTabContainer.setVisibility(View.VISIBLE);
	} 
	/**
	 * Hides the badge; callers that go on to selectTabAtIndex get it shown again from the cached
	 * count.
	 */
	public void setPagerVisible()
	{
		mTabPagerContainer.setVisibility(View.VISIBLE);
		textViewNotiCount.setVisibility(View.GONE);	
		mOtherTabContainer.setVisibility(View.GONE);
		ivAddCam.setVisibility(View.VISIBLE);
		ivGridView.setVisibility(View.VISIBLE);
		m_imgRefresh.setVisibility(View.GONE);
	}
	@Override
	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		super.onListItemClick(parent, v, position, id);
		
		try{
			
		
		
		final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		switch (position) {
			case 0:	
				
				setPagerVisible();
			
				// Position is 0 here, so this selects the camera page.
				selectTabAtIndex(position);
				
				showMockUPCamera();
				break;
			case 1:
				onOtherFrameClicked();
				Fragment mFrag = new CamShow4AFragment();
		    	t.replace(R.id.other_frame_container, mFrag);
		    	t.commit();
				break;
			case 2:
				setPagerVisible();
				mTitleView.setText("MEDIA");	
				setActionBarMedia();
				mTabCemera.setSelected(false);
				mTabMedia.setSelected(true);
				// If the page changes, the pager listener calls selectTabAtIndex(1), which sets
				// the title from mTabs[1].
				mViewPager.setCurrentItem(1);
				break;	
				
			case 3:
				onOtherFrameClickedFinal();
				Fragment notificationsFragment = new NotificationsFragment();
				t.replace(R.id.other_frame_container, notificationsFragment);
				t.commit();
				mTitleView.setText("Notifications");
				break;
				
			case 4:
				onOtherFrameClickedFinal();
				Fragment shareCameraFragment = new ShareCameraFragment();
				t.replace(R.id.other_frame_container, shareCameraFragment);
				t.commit();
				mTitleView.setText("Share Camera");
				break;
			case 5:
				onOtherFrameClickedFinal();
				Fragment mSetAlertsFragment = new SetAlertsFragment();
				t.replace(R.id.other_frame_container, mSetAlertsFragment);
				t.commit();
				mTitleView.setText("Set Alerts");
				
				break;
			case 6:
				setSubscriptionFragment();
				
				break;
			case 7:
				onOtherFrameClicked();
				m_imgRefresh.setVisibility(View.GONE);
				Fragment buyfragment = new BuyEvbeLioFragment();
				t.replace(R.id.other_frame_container, buyfragment);
				t.commit();
				mTitleView.setText("Purchase Cameras");
				
				break;
			case 8:
				onOtherFrameClickedFinal();
				Fragment promotionsFragment = new PromotionsFragment();
				t.replace(R.id.other_frame_container, promotionsFragment);
				t.commit();
				mTitleView.setText("Promotions");
				
				break;
			case 9:
				onOtherFrameClicked();
				mTitleView.setText(getString(R.string.str_About));
				m_imgRefresh.setVisibility(View.GONE);
				Fragment mFrag1 = new AboutActivity();
		    	t.replace(R.id.other_frame_container, mFrag1);
		    	t.commit();
				break;
				
			case 10:
				// Logout clears the session through CamApp, opens the login screen and finishes
				// this activity; toggle() below still runs.
				CamApp.get().onLogout();
				Intent in = new Intent(this,LoginActivity.class);
        		startActivity(in);
				finish();
				break;
			
			default:
				break;
		}
		}
		catch (Exception e) {
		}
					
		  
		  toggle();
	
	}
	
	

	/**
	 * With an empty camera list and the first mock-up key equal to the reset value, it shows the
	 * first showcase screen. With at least one camera and the second key reset, it shows the
	 * second one. A null manager or list shows neither.
	 */
	private void showMockUPCamera() {
		P2PCamMng  pmng = P2PCamMng.GetInstance();
		if(pmng!=null)
		if(pmng.m_lstCam !=null && pmng.m_lstCam.size()==0){
			if(CamApp.get().getValue(Common.KEY_MOCK_UP_1).equalsIgnoreCase(Common.VALUE_RESET)){
				Intent intent = new Intent(this, ShowCaseActivity1.class);
				 startActivity(intent);
			}
		}
		else if(pmng!=null)
		if(pmng.m_lstCam !=null && pmng.m_lstCam.size() > 0){
			if(CamApp.get().getValue(Common.KEY_MOCK_UP_2).equalsIgnoreCase(Common.VALUE_RESET)){
				Intent intent = new Intent(this, ShowCaseActivity2.class);
				startActivity(intent);
			}
		}
		
		
	}
	/**
	 * Keeps the new fragment in mFrag12 so onActivityResult can forward the subscription result to
	 * it.
	 */
	public void setSubscriptionFragment(){
		try {
		
		onOtherFrameClicked();
		m_imgRefresh.setVisibility(View.GONE);
		mTitleView.setText("HomeView Plus");
		final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		mFrag12 = new SubscribeFragment();
    	t.replace(R.id.other_frame_container, mFrag12);
    	t.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * runOnUiThread runs the task at once when called on the UI thread and posts it otherwise, so
	 * this is usable from handler and callback code alike.
	 */
	public void  showCam4View(){
		
		MainActivity.this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {

				MainActivity.this.onOtherFrameClicked();
				FragmentTransaction t = MainActivity.this.getSupportFragmentManager().beginTransaction();
				Fragment mFrag = new CamShow4AFragment();
				t.replace(R.id.other_frame_container, mFrag);
				t.commit();
			
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
	}

	private void switchFragment(Fragment fragment) {
	}
    
    ///////////////////////////////////////////////////////////
	@SuppressWarnings("deprecation")
	public void initializeView() {

		// Sets up the pager, its adapter and the tab headers; selectTabAtIndex(0) at the end fires
		// the first notification count request.
		mViewPager = (ViewPager) findViewById(R.id.view_pager_add_camera);

		mActionBar = getSupportActionBar();
		mActionBar.setHomeButtonEnabled(true);
		mFragmentManager = getSupportFragmentManager();
		mPagerAdapter = new AddCameraPagerAdapter(mFragmentManager);
		mViewPager.setAdapter(mPagerAdapter);
		TextView mCemeraTv = (TextView) mTabCemera.findViewById(R.id.tab_text);
		TextView mMediaTv = (TextView) mTabMedia.findViewById(R.id.tab_text);
		mCemeraTv.setText(mTabs[0]);
		mMediaTv.setText(mTabs[1]);
		
		mTabCemera.setOnClickListener(this);
		mTabMedia.setOnClickListener(this);
		
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						selectTabAtIndex(position);

					}
				});

		// Must precede selectTabAtIndex(0), which writes to mTitleView and textViewNotiCount, both
		// assigned in setActionBar.
		setActionBar(mTabs[0]);
		
		selectTabAtIndex(0);
	}
	
	

	/**
	 * Inflates a new custom action-bar view and re-points ivAddCam, ivGridView, m_imgRefresh,
	 * textViewNotiCount and mTitleView at it, so earlier references to those views are no longer
	 * on screen after a second call.
	 */
	public void setActionBar(String title) {
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		View customView = getLayoutInflater().inflate(R.layout.action_bar_layout, null);
		ImageView slideButton = (ImageView) customView.findViewById(R.id.slidingMenuButton);
		slideButton.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Toggles the sliding menu from the touch listener and returns false, so the event
				// is not consumed.
				getSlidingMenu().toggle(true);
				return false;
			}
		});
		
		mActionBar.setElevation(0);
		ivAddCam = (ImageView) customView.findViewById(R.id.image_view_add_camera);
		ivGridView = (ImageView) customView.findViewById(R.id.image_view_split_screen);
		
		m_imgRefresh = (ImageView) customView.findViewById(R.id.imgRefresh);
		// add the text view
		textViewNotiCount = (TextView)customView.findViewById(R.id.textViewNotiCount);
		ivAddCam.setOnClickListener(this);
		ivGridView.setOnClickListener(this);
		// The refresh icon gets both listeners: touches go to the grid fragment, and clicks reach
		// onClick.
		m_imgRefresh.setOnTouchListener(touchListener);
		m_imgRefresh.setOnClickListener(this);
		mTitleView = (TextView) customView.findViewById(R.id.text_view_title);
		mTitleView.setText(title);
		mActionBar.setCustomView(customView);
	}
	
	protected void setActionBarCemera() {
		ivAddCam.setVisibility(View.VISIBLE);
		ivGridView.setVisibility(View.VISIBLE);

	}

	protected void setActionBarMedia() {
		ivAddCam.setVisibility(View.VISIBLE);
		ivGridView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}
	
	/**
	 * Null email or user id become the text "null" through String.valueOf before URL encoding, and
	 * an encoding failure leaves the raw values.
	 */
	private void  callNotificationCountWS(){

		String email= CamApp.get().getValue(Common.KEY_EMAIL);
   	 	String user_id = CamApp.get().getValue(Common.KEY_USERID);
		try {
			email = URLEncoder.encode(String.valueOf(email), "UTF-8");
			user_id = URLEncoder.encode(String.valueOf(user_id), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		
		String url = String.format("%saction=count_notication&device=%s%s&" + Common.KEY_EMAIL + "=%s&" + Common.KEY_USERID + "=%s",
				"https://admin.example/webservices/pro/1.0.4/index.php?",
				Build.BOARD,
				Common.getCommanParameteras(MainActivity.this),
				email,
				user_id
				 );

		

		// Only a response whose code field equals "400" updates the count. A count above 0 is
		// stored as decimal text, anything else as an empty string that hides the badge.
		// Non-numeric unread_count counts as 0, other parse errors are ignored, and so are network
		// errors.
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				try {
					String code = response.getString("code");
					String status = response.getString("status");
					if(code.equalsIgnoreCase("400"))
					{
						int count=0;

						try {
							
							count = Integer.parseInt(response.getString("unread_count"));
						} catch (NumberFormatException e) {
						}
						if(count>0){
							CamApp.get().setString(Common.KEY_NOTIFICATION_COUNT, ""+count);
						}else
						{
							CamApp.get().setString(Common.KEY_NOTIFICATION_COUNT, "");
						}
						
						String countStr = CamApp.get().getValue(Common.KEY_NOTIFICATION_COUNT);
						
						if(!TextUtils.isEmpty(countStr))
						{
							textViewNotiCount.setText(countStr);
							textViewNotiCount.setVisibility(View.VISIBLE);
						}
						else
						{
							textViewNotiCount.setVisibility(View.GONE);
						}
						
					
					}
					

				} catch (JSONException e) {

				}

				catch (Exception e) {

				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

			}
		});

		int socketTimeout = 30000;// 30 seconds
		// DefaultRetryPolicy(timeout, maxRetries, backoffMultiplier): one retry, with a multiplier
		// of 1 so the retry keeps the 30 s timeout.
		RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,1,1f);
		jsObjRequest.setRetryPolicy(policy);
		CamApp.get().getRequestQueue().add(jsObjRequest);
		
		
	}
	/**
	 * Shows the cached count right away, while the request it sends updates the badge when the
	 * response comes back; index 0 selects the camera styling and any other index the media
	 * styling.
	 */
	public void selectTabAtIndex(final int index) {
		mViewPager.setCurrentItem(index);
		
		callNotificationCountWS();
		
		String countStr = CamApp.get().getValue(Common.KEY_NOTIFICATION_COUNT);
		
		if(!TextUtils.isEmpty(countStr))
		{
			textViewNotiCount.setText(countStr);
			textViewNotiCount.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewNotiCount.setVisibility(View.GONE);
		}
		
		if (index==0) {
			mTitleView.setText(mTabs[0]);
			mTabCemera.setSelected(true);
			mTabMedia.setSelected(false);
			setActionBarCemera();
		}
		else
		{
			mTitleView.setText(mTabs[1]);
			setActionBarMedia();
			mTabCemera.setSelected(false);
			mTabMedia.setSelected(true);
			
		}
		
	}

	

	

	@Override
	public void onClick(View v) {
		// Views are matched by reference, and the base class onClick runs afterwards for every
		// view, handled here or not.
		if(v == ivGridView)
		{
			onOtherFrameClicked();
			final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
			Fragment  mFrag = new CamShow4AFragment();
			t.replace(R.id.other_frame_container, mFrag);
			t.commit();
			
		}
		else if( v == ivAddCam )
		{
			gotoAddCamActivity();
		}
		else if (v==mTabCemera) {
			selectTabAtIndex(0);
			
		}
		else if(v == mTabMedia)
		{
			selectTabAtIndex(1);
		}
		else if(v == m_imgRefresh )
		{
			
			
			
			  final	Fragment camShow4Fragment = getSupportFragmentManager().findFragmentById(R.id.other_frame_container);
		   		  if(camShow4Fragment instanceof CamShow4AFragment)
		   		  {
		   			((CamShow4AFragment)camShow4Fragment).onRefreshClicked();
		   		  }
		   		  
		   		 
		}
		super.onClick(v);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}

	public void onTabChanged(String tabId) {
		

	}

	// ----------------------------------------------
	@Override
    public boolean  onOptionsItemSelected(MenuItem item)
    {
    	// Shows the package versionName, or the literal fallback when the lookup throws; every
    	// item returns true.
    	if(item.getItemId() == R.id.act_version)
    	{
    		  String  ver = "1.2";
    		  try 
    		  {
				 ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
			  } 
    		  catch (Exception e) {	    				
			  }
    		  
    		  Toast.makeText(MainActivity.getInstance(), "Ver " + ver, Toast.LENGTH_SHORT).show();    		
    	}
    	else
    	if(item.getItemId() == R.id.act_Exit)
    	{
    		// Setting the flag before finish makes onDestroy stop the P2P service.
    		m_bExitService = true;
    		MainActivity.this.finish();
    	}
    	return  true;
    }
	 //-------------------------------------------------
	 public  void  DoAppExitAsk()
	 {
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		 builder.setMessage(getString(R.string.str_Exit)  + " "+ getString(R.string.app_name) + "?");  
		 builder.setTitle(getString(R.string.app_name));  
		 builder.setPositiveButton(getString(R.string.str_Close), new DialogInterface.OnClickListener() {  
		     public void onClick(DialogInterface dialog, int whichButton) {    
	              MainActivity.m_bExitService = true;
	        	  MainActivity.this.finish();

		     }    
		 });    
		 builder.setNegativeButton(getString(R.string.str_Cancel),new DialogInterface.OnClickListener() {  
		     public void onClick(DialogInterface dialog, int whichButton) {  
		    	 
		     }  
	     });  
		builder.setNeutralButton(getString(R.string.str_backgroud_run), new AlertDialog.OnClickListener()
		{
		    public void onClick(DialogInterface dialog, int whichButton)
		    {
		        GotoHomeActivity();
		    }
		});
		AlertDialog dialog = builder.create(); 
		dialog.show();
		// Custom styling is applied after show.
		CustomAlertDialog.customAlertDialog(this, dialog);
	}
	 
	/**
	 * Asks the service to exit by delivering an intent with the action extra "exit" to it, rather
	 * than stopping it.
	 */
	private  void stopCamService(){
		Intent in=new Intent(this,P2PCommSev.class);
		in.putExtra("action","exit");
 		startService(in);
		
	}
	 /**
	  * Back asks through the exit dialog instead of finishing at once.
	  */
	 public  void  onBackPressed() 
     {
		 DoAppExitAsk();
     }// END  onBackPressed()
     
     //----------------------------------------------------
     boolean  GotoHomeActivity()
     {
    	     PackageManager pm = getPackageManager();
    	     ResolveInfo homeInfo = pm.resolveActivity(new Intent().setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
    	     ActivityInfo ai = homeInfo.activityInfo;
    	     Intent startIntent = new Intent(Intent.ACTION_MAIN);
    	     startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    	     startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
    	     startActivitySafely(startIntent);
    	     return true;
     }// END GotoHomeActivity()
                                
     // ----
     private void startActivitySafely(Intent intent) 
     {
    	  // NEW_TASK is added so the launcher opens in its own task; failures only show a toast.
    	  intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	 try 
    	 {
    	       startActivity(intent);
    	 } 
    	 catch (ActivityNotFoundException e) 
    	 {
    	       	 Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
    	 } 
    	 catch (SecurityException e) 
    	 {
    	       	 Toast.makeText(this, "null", Toast.LENGTH_SHORT).show();
    	 }
     }//--startActivitySafely-------
     
     
     protected  void  onDestroy()
     {    	         
    	  Log.d("MainActivity", "MainActivity.onDestroy");
    	  // Cleared first, so static helpers called during teardown see no instance.
    	  m_inst = null;
    	  if(m_bExitService == true) 
    	     StopMyService();
			if (mExitReciever != null) {
				unregisterReceiver(mExitReciever);
			}

    	  
    	  super.onDestroy();
     }
     
	//----------------------------------------
	public  void  ShowActiveViewInMainClient(Class  vw,Intent  itn)
	{
		// The vw argument is not read; itn is started only while an instance is live.
		if(m_inst != null)
		{
			startActivity(itn);
		}// END ShowActiveViewInMainClient
	}
	
	/**
	 * Stored only while an instance is live; with none, the callback is dropped.
	 */
	public static  void  SetLastSubAcivity(FrmMainClientSubViwEvt  act)
	{
		if(m_inst != null)
			m_inst.m_lstSubActv = act;
	}
    
    //-----------------------------------------------
    public static  void   ShowActivityCamAdvanceCfg(BeanCam cminfo )
    {
    	if(m_inst != null)
    	{
    		   Intent   prm = new Intent(m_inst,CamConfigFunActivity.class);	    	
	    	   prm.putExtra("cam",cminfo);    	   
	    	   m_inst.ShowActiveViewInMainClient(CamConfigFunActivity.class, prm);
	    	   // startActivity returns before the config activity is created, so this call goes to
	    	   // whatever instance getInstance returns at this moment.
	    	   CamConfigFunActivity.getInstance().LoadCameraConfigFun(cminfo, "");
    	} 	
    	
    }// END ShowActivityCamAdvanceCfg()

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// The subscription result is passed to the stored SubscribeFragment, and the switch below
    	// then sees a code it does not match.
    	if(requestCode==2061984){
    		try{
    			if(mFrag12 instanceof SubscribeFragment){
    				SubscribeFragment subscribeFragment = (SubscribeFragment)mFrag12;
    				subscribeFragment.onActivityResult(requestCode, resultCode, data);
    			}
    		}
    		catch (Exception e) {
			}
    	}
    	
    	
    	switch(requestCode)
    	{
    	
    	    // Request code 0 runs OnStartupOK; an add-camera result re-sets the current pager
    	    // page.
    	    case REQ_ACTIVE_STARTUP:
 			   OnStartupOK();
 			   break;
 		    case REQ_RESULT_ADDCAM:
		   mViewPager.setCurrentItem(mViewPager.getCurrentItem());
		   break;		  
    	}// END switch
    }// END onActivityResult	  
    
    //-----------------------------------------------
    private void  gotoAddCamActivity()
    {
    	// Opens the add-camera screen with a new BeanCam; its result comes back as
    	// REQ_RESULT_ADDCAM.
    	Intent  prm = new Intent(this,CamAddSelectAvtivity.class);
    	prm.putExtra("cam", new BeanCam());
    	startActivityForResult(prm, REQ_RESULT_ADDCAM);
    }// END gotoAddCamActivity    
    
    public class ExitReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
			
		}

	}
    
    @Override
    protected void onStart() {
    	// onStart and onResume both call checkAlarmStartup, whose body is empty.
    	Log.d("MainActivity", "MainActivity.onStart");
    	super.onStart();
    	
    	
    	checkAlarmStartup();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("MainActivity", "MainActivity.onResume");
    	checkAlarmStartup();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Only intents delivered to an existing instance are checked here for an alarm launch.
    	doPendingIntent(intent);
    	
    }
    
    private void doPendingIntent(Intent intent)
    {
    	
    	if(intent!=null)
    	{
    		try {
    			 // Acts only when startup is "alarm", the action is "LiveCam" and camId is above
    			 // 0; a missing extra or action throws and is caught below, and the default -1 is
    			 // ignored.
    			 String  startup = (String)intent.getSerializableExtra("startup");

    			 String action = intent.getAction();

    			if(startup.equalsIgnoreCase("alarm")&&(action.equalsIgnoreCase("LiveCam")))
    			{
    				final int camId = intent.getIntExtra("camId",-1);
    				
    				if(camId>0)
    				{
    					
    					
    					// The "finishinstanc" broadcast goes out first, and the live view opens
    					// 200 ms later.
    					sendBroadcast(new Intent("finishinstanc"));
    					
    					
    					Handler handler =new Handler();
    					handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								try {
									// A camera id the manager does not know yields null, and the
									// exception from cam.getCamInfor() is caught and printed.
									P2PCam cam = P2PCamMng.GetInstance( ).GetP2PCamByCamID(camId);
									
									Intent   prm = new Intent(MainActivity.mContext,CamLiveActivity.class);
									prm.putExtra("cam",cam.getCamInfor());
							    	prm.putExtra("call_win", "win4");
							    	
							    	startActivity(prm);
							
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
						}, 200);
						
					}//--
    				
    				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				
		}//---
    	
    	
}
    
    void checkAlarmStartup()
    {
     
    }
    
    
    /**
     * Needs a service instance, and without one it returns. It selects the camera tab, then after
     * 200 ms asks item 0 of the pager adapter to show the live view of the service's alarm camera
     * id.
     */
    void SwitchToAlarmPage()
    {
    	
    	final P2PCommSev sev = P2PCommSev.GetInstance();
    	if(sev == null)
    		return;
    	
    	selectTabAtIndex(0);
    	if(mPagerAdapter != null)
    	{
    		 mViewPager.postDelayed(new Runnable() {				
				@Override
				public void run() 
				{					
					CamListFragment camListFragment = (CamListFragment) mPagerAdapter.getItem(0);
					camListFragment.ShowCameraLive(sev.m_nAlmCamID);
				}// END run()
			 }, 200);
    		
    	}
    }// END SwitchToAlarmPage
}
