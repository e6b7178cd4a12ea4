/*
 * Shows the live video of one P2P camera and drives its controls: speaker, press-to-talk,
 * snapshots, recording, flips, PTZ moves, resolution, brightness and contrast. Camera callbacks
 * such as OnRecvVideoData, OnCameraStatusChanged, OnRecordStatusChanged and the alarm and IR LED
 * events post MSG_* codes to m_MsgHandler, which runs the UI work on the main thread. A one-second
 * Timer posts MSG_TIMER to the same handler; ProcessOnTimer then acts as a connection watchdog,
 * measures frame rate and counts down a pending resolution change. Video frames go straight to the
 * GL renderer of m_imgLive, and the last image frame is kept for snapshots. m_Cam is the shared
 * state: most paths check it for null, StopCurrentPlayCam clears it and LoadCameraFromUID replaces
 * it.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.adapter.SnapshotLiveAdapter;
import com.cc.common.Common;
import com.cc.view.actiivity.BaseActivity1;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.ShowCaseActivity4;
import com.zenvonia.p2pComm.FrameBufQueue;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommDef;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.opengl.GLESMyCamView;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One object serves as the listener for clicks, the spinner, the seek bars, touches, gestures, the
 * GL view's zoom-fling callback and the main activity's sub-view exit, so each handler compares
 * the source against its own widget fields.
 */
public class CamLiveActivity extends BaseActivity1 implements View.OnClickListener, MainActivity.FrmMainClientSubViwEvt,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, View.OnTouchListener,
        GestureDetector.OnGestureListener, GLESMyCamView.OnCamZoomEvent
{
    /**
     * Set in onStart and cleared in onDestroy, so GetInstance returns null before the first start
     * and after destruction, and callers must check for that.
     */
    private static CamLiveActivity m_inst = null;
    public static CamLiveActivity GetInstance()
    {
        return  m_inst;
    }

    public  static  final boolean PTZ_LR_FLIP_CTRL = true;

    private TextView mCamStatusTextView;
    private ImageView mCamstatusImageView;


    /**
     * Activity-side recording flag. UpdateCurrentRecTimeing sets it the first time the camera
     * reports recording, and doStopRecord or a restart clears it. ProcessVideoMsg and
     * OnRecvVideoData only check sizes and restarts while it is true.
     */
    private  boolean   m_bRecing = false;
    SimpleDateFormat   m_recDataFmt = new SimpleDateFormat("hh:mm:ss");

    /**
     * Frame size captured when a recording starts. ProcessVideoMsg compares each decoded frame's
     * size against it and restarts the recording when the size differs.
     */
    int m_nRecW = 0;
    int m_nRecH = 0;
    /**
     * DoRecStatusChangedEvt sets this, and OnRecvVideoData reads and clears it before posting
     * MSG_RECORD_CHD with the current frame size.
     */
    volatile boolean	m_bNeedRestartRec = false;   //Request rec end and restart inthe record timer event.

    /**
     * Value put into m_nLayToolTickt when a control is used. UpdateFrmLiveToolShow keeps the tool
     * bars shown while that counter is above zero.
     */
    public final static int LIVETOOL_SHOW_TIME = 10;

    private TextView m_lbLiveFps ;
    private GLESMyCamView m_imgLive;
    private LinearLayout m_layLiveBtn;
    private RelativeLayout m_layLiveTool = null;
    private Spinner      m_selResoultion  = null;
    private ImageView    m_imgBrt = null;
    private ImageView    m_imgCst = null;
    private SeekBar      m_sekBrt = null;
    private SeekBar      m_sekCst = null;
    private ImageView    m_imgSpk = null;
    private ImageView    m_imgTalk = null;
    private ImageView    m_imgSnapshot = null;
    private ImageView    m_imgRec = null;
    private ImageView    m_imgPtzRV = null;
    private ImageView    m_imgPtzRH = null;
    private ImageView    m_imgFlipV = null;
    private ImageView    m_imgFlipH = null;
    private ImageView    m_imgSetup = null;
    private ImageView    m_imgReslu = null;
    private LinearLayout   m_layDoLiveReslu;
    private LinearLayout   m_layDoLiveBrt;
    private LinearLayout   m_layDoLiveCst;
    /**
     * Above zero, the tool bars are shown. At zero or below, the next UpdateFrmLiveToolShow hides
     * them, and in landscape the PTZ pad appears instead.
     */
    private int                            m_nLayToolTickt = 0;

    private LinearLayout                   m_layVoice;     //Voice det lev
    private LinearLayout                   m_layVoiceTop;
    private ImageView                      m_imgVocDet[];   //capture voice detlevel
    private ImageView                      m_imgVocDetTop[];
    /**
     * Drawable for each of the seven voice bars. UpdateVocDetLevel uses entry i for bar i while
     * the level is high enough, and starts at index 1, so entry 0 is not read there.
     */
    private int                            m_imgVocImgLevel [];

    private LinearLayout                   m_layTools;
    private  ImageView                     m_imgChat ;

    private LinearLayout                   m_layToolsTop;
    private LinearLayout                   m_layToolExt;

    private LinearLayout                   m_layToolTopAll;

    private FrameLayout                    m_layPTZBtn;
    private ImageView                      m_imgPTZUp ;     //PTZ button
    private ImageView                      m_imgPTZDown ;
    private ImageView                      m_imgPTZLeft ;
    private ImageView                      m_imgPTZRight ;

    private ImageView                      m_imgBack ;

    /**
     * Counts onProgressChanged calls so that only every sixth one reaches the camera.
     * onStartTrackingTouch resets it.
     */
    private int                  m_nSkbSkip = 0;
    /**
     * True while UpdateCurrentMediaInfor copies camera values into the widgets. onItemSelected and
     * onProgressChanged ignore events during that time, so programmatic updates are not sent back
     * to the camera.
     */
    private  boolean             m_bLockToolEvent = false;
    /**
     * Timer ticks left before the spinner is refreshed from the camera after a user resolution
     * change. onItemSelected sets it to 10, ProcessOnTimer counts it down, and
     * UpdateCurrentMediaInfor leaves the spinner alone while it is non-zero.
     */
    private int                  m_nSetResluDelay = 0;
    private Timer			m_Timer;
    private  boolean	m_bLiveRun;

    /**
     * Created in startOnActivity and emptied in onDestroy.
     */
    private FrameBufQueue            m_FrmQue;        //M-JPEG fram cache queue

    private  GestureDetector         m_gesdetector = new GestureDetector(this);
    /**
     * Copied from the camera by UpdateCamLinkMode. It is 0 when no camera is loaded.
     */
    int                              m_nCamLnkMode = 0;
    /**
     * Remembers whether the speaker was open when the watchdog dropped the connection, so the next
     * RequLiveData asks for audio in the same state.
     */
    private boolean                  m_bReCnntLiveSPk = false;

    private SimpleDateFormat		m_dtfmt=(SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();

    /**
     * Last frame taken by the image path of OnRecvVideoData. SaveCurrentCamImage writes these
     * bytes when they are longer than 32, and otherwise asks the library for a snapshot.
     */
    private byte[]                  m_pVideoFrame = null;
    private int                     m_nVideoFrameLen = 0;
    Bitmap                          m_pVideoBmp = null;
    int                       m_nBmpH = 0;
    int                       m_nBmpW = 0;
    /**
     * Taken from every received frame. ProcessVideoMsg copies type 2 as raw ARGB pixels into a
     * reused bitmap and decodes any other type with BitmapFactory.
     */
    int                       m_nFrameType = 0;        //nvc formart bitmap or jpeg image 

    /**
     * Time in milliseconds of the last single tap. UpdateclickEvent treats a tap within 400 ms of
     * it as a double tap. onStart and LoadCameraFromUID reset it to 0.
     */
    long                      m_nLiveDublClickTkt = 0;

    private Thread            m_thdPlay = null;       //live data play thread

    /**
     * Set when the "call_win" extra ends with "win4", or by LoadCameraFromUID. While true,
     * StopCurrentPlayCam leaves the camera's recording and media running, and LiveviewExit does
     * not stop playback.
     */
    boolean                        m_bFromWin4 = false;
    private SDCardTool             m_sdCard;
    /**
     * Gate for OnRecvVideoData, ProcessVideoMsg and ProcessOnTimer. It is volatile because it is
     * written on lifecycle paths and read in frame callbacks. onStart, onResume and
     * LoadCameraFromUID set it; onPause, onStop and StopCurrentPlayCam clear it.
     */
    private volatile boolean       m_bPlay;
    /**
     * Seconds since the last data arrived. Each video frame and each AddAudioBPS call reset it to
     * 0, and ProcessOnTimer raises it once a tick and acts at 5, 11 and above 15.
     */
    private volatile  int          m_nCnntTimeCnt;
    /**
     * Frame and byte counts since the last ResetFpsCounter, with m_nTmvCnt counting the timer
     * ticks in that window. m_nBpsSum keeps adding up bytes until a camera load resets it.
     */
    private int						m_nFpsCnt;
    private int						m_nBpsCnt;
    private int						m_nBpsSum;
    private int						m_nTmvCnt;
    private Date                    m_recStart;
    /**
     * Message codes posted to m_MsgHandler by the camera callbacks, the timer and gestures.
     * handleMessage switches on them.
     */
    public final static int        MSG_VIDEO_DATA  = 1;
    public final static int        MSG_AUDIO_DATA  = 2;
    public final static int        MSG_TIMER       = 3;
    public final static int        MSG_UPDATEMEDIA  = 4;
    public  final static int       MSG_RECEVT = 5;
    public   final static int      MSG_IRLED_CFG = 6;
    public  final static int       MSG_TAP_EVENT = 7;
    public  final static  int      MSG_SCREEN_R = 8;
    public  final  static  int     MSG_RECORD_CHD = 9;
    public  final static int       MSG_ALARM_VALUE = 10;
    /**
     * Smoothed voice-detect level. It jumps up to any higher reading and decays toward lower ones
     * (see MSG_ALARM_VALUE).
     */
    private int                     m_nVocLevel = 0; //Capture Voice det level
    private P2PCam                  m_Cam;
    /**
     * Resolution labels in index order. SelectrVideoResultion and GetCurrentResluSelIdx also
     * handle a three-entry array by shifting HD indexes by one.
     */
    String[]                        m_Resultion;
    private ArrayAdapter            m_apdResul;

    /**
     * Non-null while the waiting dialog is shown. OnRecvVideoData posts MSG_VIDEO_DATA only then,
     * and the back key exits the live view only then.
     */
    private ProgressDialog          m_procebar = null;   //live wating

    private RecyclerView mRecycleView;
    SnapshotLiveAdapter adapter;
     /**
      * Refreshed in InitActivityControl and on each rotation by UpdateZoomViewWinSize.
      * state_height is the top of the window's visible frame.
      */
     private int   state_height;            // status bar height
     private int   window_height;
     private int   window_width;

    private ViewTreeObserver viewTreeObserver;

    EditText pwd;

    /**
     * Runs on the Timer's thread and only posts MSG_TIMER, so ProcessOnTimer and every view update
     * it makes run on the handler's thread.
     */
    TimerTask task = new TimerTask()
    {
        @Override
        public void run() {
            Message msg = Message.obtain();
            msg.what = MSG_TIMER;
            m_MsgHandler.sendMessage(msg);
        }
    };


    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so
     * messages are handled on that thread's looper. Every message first refreshes the status label
     * through updateCameraStatus, whatever its code.
     */
    private Handler            m_MsgHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            updateCameraStatus();
        	switch(msg.what)
        	{
        	    case MSG_VIDEO_DATA:
       	            ProcessVideoMsg(msg);
        		    break;
         	   case MSG_TIMER:
       		        ProcessOnTimer();
       		        break;
			    case MSG_UPDATEMEDIA:
				    UpdateCurrentMediaInfor();
				    break;
               case MSG_RECEVT:
                   DoRecStatusChangedEvt();
                   break;
                case MSG_IRLED_CFG:
                    UpdateIRLedStatus();
                    break;
                case MSG_TAP_EVENT:
                    onSingleTapUp(null);
                    break;
                case MSG_SCREEN_R:  //screen size rotate evt.
                    UpdateZoomViewWinSize();
                    break;
                case MSG_RECORD_CHD:
                    OnRecordResluChanged(msg);
                    break;
                case MSG_ALARM_VALUE:
                    // Rises at once but falls by a third of the sum each time. For example, a
                    // level of 150 followed by a reading of 60 becomes (150+60)*2/3 = 140, while a
                    // reading of 200 replaces it outright.
                    if( msg.arg1 > m_nVocLevel )   m_nVocLevel = msg.arg1;
                    else
                    {   //use i voice level smoth and less.
                        m_nVocLevel = (m_nVocLevel + msg.arg1)*2/3;
                    }
                    UpdateVocDetLevel();
                    break;
        	}
        }
    };

    /**
     * The waiting dialogs are shown as cancelable with this listener, so cancelling one leaves the
     * live view through LiveviewExit.
     */
    private  DialogInterface.OnCancelListener   cancelListener =  new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
            LiveviewExit();
        }
    };

    /**
     * Kept so the resolution dialog's item handler can dismiss it after applying the choice.
     */
    Dialog m_dlgReslu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // don't sleep screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //set full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_cam_live);
        // Registered for the "finishinstanc" broadcast, which closes this activity from elsewhere.
        // onDestroy unregisters it.
        mCamClearIntance = new CamClearIntance();
        registerReceiver(mCamClearIntance, new IntentFilter("finishinstanc"));

        mCamStatusTextView = (TextView) findViewById(R.id.lbItemStatus);
        mCamstatusImageView = (ImageView) findViewById(R.id.imgWifiSingle);

        // Must run after setContentView, because it binds views by ID in InitActivityControl.
        startOnActivity(getIntent());
        if (CamApp.get().getValue(Common.KEY_MOCK_UP_4).equalsIgnoreCase(Common.VALUE_RESET)) {
            Intent intent1 = new Intent(CamLiveActivity.this, ShowCaseActivity4.class);
            startActivity(intent1);
        }
    }

    /**
     * Resolves the camera by ID through the shared P2PCamMng. A missing bean or an ID of 0 leaves
     * m_Cam null, and the screen opens without a camera. It then builds the widgets, starts the
     * one-second timer and enables play.
     */
    private void startOnActivity(Intent in)
    {
        m_sdCard = new SDCardTool(this);

        String  win   =  (String)in.getSerializableExtra("call_win");
        if(win != null  && win.endsWith("win4"))
        {
            m_bFromWin4 = true;
        }

        BeanCam   cm =  (BeanCam)getIntent().getSerializableExtra("cam");
        if( cm != null && cm.getID() != 0 )
        {
            P2PCamMng  pmg = P2PCamMng.GetInstance();
            m_Cam    = pmg.GetP2PCamByCamID(cm.getID());
        }
        else  m_Cam = null;

        if( m_Cam != null )
        {
               m_Cam.UpdateLiveMediaInfor();
               m_sdCard.CheckAllCameraUsedPath(m_Cam.GetUID());
               // Built before InitActivityControl, which creates the spinner adapter from these
               // labels when a camera is present.
               m_Resultion = new String[]{
                       getString(R.string.str_resu_HD),
                       getString(R.string.str_resu_High),
                       getString(R.string.str_resu_Middle),
                       getString(R.string.str_resu_Low)
               };
                 setActionBarTitle(m_Cam.getCameraName());
        }

        // Seven entries, one for each voice bar, in the same order as m_imgVocDet and
        // m_imgVocDetTop.
        m_imgVocImgLevel = new int[]{R.drawable.vc_0,R.drawable.vc_0,R.drawable.vc_1,R.drawable.vc_1,R.drawable.vc_2,R.drawable.vc_3,R.drawable.vc_3};
        m_bRecing = false;
        m_nBpsSum = 0;
        InitActivityControl();
        // A daemon Timer (true), so it does not keep the process alive. The first tick comes after
        // one second and then every second until onDestroy cancels it.
        m_Timer = new Timer(true);
        m_Timer.schedule(task, 1*1000, 1*1000);       // timer is 1s for Tick

        m_nCnntTimeCnt = 0;
        m_FrmQue = new FrameBufQueue();
        m_bPlay = true;
    }

    @Override
    public  void  onCloseButtonClicked()
    {
        super.onCloseButtonClicked();
        finish();
    }

    /**
     * Reloads the camera's media information, requests its IR LED state and rebuilds the spinner
     * adapter. Needs a non-null m_Cam and initialized widgets. LoadCameraFromUID calls it after
     * switching cameras, and ProcessOnTimer calls it before each reconnect attempt.
     */
    void UpdateCameraInforSettings()
    {
        m_Cam.UpdateLiveMediaInfor();
        m_sdCard.CheckAllCameraUsedPath(m_Cam.GetUID());
        m_Cam.reqIRLedConfig();
        m_Resultion = new String[]{
                getString(R.string.str_resu_HD),
                getString(R.string.str_resu_High),
                getString(R.string.str_resu_Middle),
                getString(R.string.str_resu_Low)
        };
        // A fresh adapter, so the spinner shows the labels rebuilt just above.
        m_apdResul = new ArrayAdapter(this, android.R.layout.simple_spinner_item, m_Resultion);
        m_apdResul.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_selResoultion.setAdapter(m_apdResul);
        // After the new adapter, which selects its first entry, so the spinner shows the camera's.
        UpdateCurrentMediaInfor();

        ResetAllToolsShow(0);
    }

    /**
     * Switches the screen to the camera with the given UID. When that camera is already shown,
     * only the renderer reset and surface enable run. Otherwise the previous camera is stopped
     * first, so its last frame is saved under its own UID before m_Cam is replaced, and then the
     * same resets as onStart follow.
     */
    public  void    LoadCameraFromUID(String  uid,boolean  win4 )
    {
        m_bFromWin4 = win4;
        m_imgLive.m_pRender.ResetVideo();
        SetLiveVideoSurfaceEnb(true);


        if( m_Cam == null || !m_Cam.GetUID().equals(uid)  )
        {
            StopCurrentPlayCam();
            P2PCamMng  pmg = P2PCamMng.GetInstance();
            m_Cam    = pmg.GetP2PCamByCamUID(uid);
            if( m_Cam != null )
            {
                setActionBarTitle(m_Cam.getCameraName());
                UpdateCameraInforSettings();
            }
            else  setActionBarTitle("")	;

            // The same decoder mode call that onStart and onResume make, now for the new camera's
            // handle.
            if( m_Cam != null )
                nvcP2PComm.setP2PDecoderWorkMode(1, m_Cam.getCameraP2PHandle());

            //play speaker data if it is opened.

            if( m_Cam != null && m_Cam.ISSpeakerOpened() )
            {
                // Attaches the player to the new handle and unpauses it, so audio already open on
                // that camera plays without a new request.
                P2PCommSev   sev = P2PCommSev.GetInstance();

                sev.CameraAttachPlayer(m_Cam.getCameraP2PHandle());
                sev.PausePlayAudio(false);
            }

            m_nCnntTimeCnt = 0;
            m_nLiveDublClickTkt = 0;
            UpdateImageScale();


            UpdateCamLinkMode();
            m_nSetResluDelay = 0;

            m_bLiveRun = true;
            m_bPlay = true;

            m_lbLiveFps.setText("");
            UpdateCurrentTime();


            // A positive tick count shows the tool bars for the new camera.
            m_nLayToolTickt = 5;
            UpdateFrmLiveToolShow();

            m_bRecing = false;
            m_nBpsSum = 0;


            // Shows the waiting dialog only for an online device. The first video frame dismisses
            // it through MSG_VIDEO_DATA.
            StartLiveLoadWaiting();
            m_imgChat.setVisibility(View.GONE);

            UpdateCurrentTime();
            UpdateFrmLiveToolShow();
            UpdateCurrentMediaInfor();
            UpdateLiveToolShowStatus();
        }
    }

    /**
     * Shows at most one dialog, because an existing m_procebar blocks a second one. Offline
     * devices get no dialog, so the screen does not wait on a camera that cannot answer.
     */
    void StartLiveLoadWaiting()
    {
        if( m_procebar == null && m_Cam != null && m_Cam.ISDeviceOnline() )
        {
            m_procebar = ProgressDialog.show(this, mTitle.getText(), getString(R.string.str_live_loading), true, true, cancelListener);
        }
    }

    /**
     * Same as StartLiveLoadWaiting but without the online check, because the watchdog calls it
     * right after closing the connection.
     */
    void StartLiveReconnect()
    {
        if( m_procebar == null && m_Cam != null )
        {
            m_procebar = ProgressDialog.show(this, mTitle.getText(), getString(R.string.str_Cnnting), true, true, cancelListener);
        }
    }

    void  UpdateCamLinkMode()
    {
        if( m_Cam != null )
        {
            m_nCamLnkMode = m_Cam.getDevP2PLinkMode();
        }
        else  m_nCamLnkMode = 0;
    }

    /**
     * Runs on every return to the foreground. It makes m_inst point here, clears the counters,
     * re-enables the surface and decoder, resets the renderer and reapplies the layout for the
     * current orientation.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        SetLiveVideoSurfaceEnb(true);
        if( m_Cam != null )
            nvcP2PComm.setP2PDecoderWorkMode(1, m_Cam.getCameraP2PHandle());
        System.gc();
        m_imgLive.m_pRender.ResetVideo();

        // Dropped so that ProcessVideoMsg builds a new bitmap for the first frame after restart.
        m_pVideoBmp = null;

        m_inst = this;
        m_nCnntTimeCnt = 0;

        m_nLiveDublClickTkt = 0;
        UpdateImageScale();

        UpdateCamLinkMode();
        m_nSetResluDelay = 0;

        m_bLiveRun = true;
        m_bPlay = true;

        StartLiveLoadWaiting();
        m_imgChat.setVisibility(View.GONE);

        UpdateCurrentTime();
        UpdateFrmLiveToolShow();
        UpdateCurrentMediaInfor();
        UpdateLiveToolShowStatus();
        Log.d("CamLiveActivity", "CamLiveActivity.onStart");
    }

    @Override
    protected void onResume()
    {
        SetLiveVideoSurfaceEnb(true);
        acquireWeekLock();
        m_imgLive.onResume();

        ResetFpsCounter();
        // Re-syncs m_bRecing with the camera's recording flag, or requests a restart when the
        // library has stopped recording on its own.
        DoRecStatusChangedEvt();

        m_nCnntTimeCnt = 0; //restart count time sec
        UpdateImageScale();
        // Lets the sensor choose the orientation again after SwitchScreenShowPos forced one.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if( m_Cam != null )
            nvcP2PComm.setP2PDecoderWorkMode(1, m_Cam.getCameraP2PHandle());

        m_bPlay = true;
        super.onResume();
        Log.d("CamLiveActivity", "CamLiveActivity.onResume");
    }

    /**
     * Clearing m_bPlay makes OnRecvVideoData drop frames and ProcessOnTimer do nothing until
     * onResume.
     */
    @Override
    protected void onPause()
    {
        m_imgLive.onPause();
        releaseLock();
        m_bPlay = false;
        super.onPause();
        Log.d("CamLiveActivity", "CamLiveActivity.onPause");
    }

    @Override
    protected void onStop()
    {
        m_bPlay = false;
        m_bLiveRun = false;
        // Recording is stopped whenever the activity leaves the screen.
        doStopRecord();
        // Mode 4 stops receiving and decoding live data. The bitmap size is then zeroed so the
        // first frame after restart resizes the renderer.
        nvcP2PComm.setP2PDecoderWorkMode(4, 0);  //Stop Live Data receved and decode.
        m_imgLive.m_pRender.ResetVideo();
        m_nBmpW = 0;
        m_nBmpH = 0;
        super.onStop();
        Log.d("CamLiveActivity", "CamLiveActivity.onStop");
    }

    @Override
    protected void onDestroy()
    {
        Log.d("CamLiveActivity", "CamLiveActivity.onDestroy");
        // Saves the last frame as the camera logo and stops its media before the timer and queue
        // are released.
        StopCurrentPlayCam();
        if( m_thdPlay != null )
        {
            try{
                // Waits at most one second for the play thread and ignores any interruption.
                m_thdPlay.join(1000);
            }catch(Exception e){}
            m_thdPlay = null;
        }
        // Stops further MSG_TIMER posts. A message already queued can still reach the handler.
        m_Timer.cancel();
        m_FrmQue.ClearQue();
        m_inst = null;
        unregisterReceiver(mCamClearIntance);
        super.onDestroy();
    }

    @Override
    public void OnSubViewExit()
    {
        StopCurrentPlayCam();
    }

    //for backkey used.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key leaves the live view while the waiting dialog is shown. Otherwise it gets
        // default handling.
        boolean  bRun = true;
        if( keyCode == KeyEvent.KEYCODE_BACK )
        {
            if( m_procebar != null  )
            {
                LiveviewExit();
            }
            else  bRun = super.onKeyDown(keyCode, event);
        }
        else  bRun = super.onKeyDown(keyCode, event);
        return  bRun;
    }
    /**
     * A transparent background lets the GL surface show through. The renderer's background color
     * covers it.
     */
    public void  SetLiveVideoSurfaceEnb( boolean enb )
    {
        if( enb )
            m_imgLive.setBackgroundColor(Color.TRANSPARENT);   //show video surface
        else m_imgLive.setBackgroundColor(m_imgLive.m_pRender.getBackgroupColor());  //hide
    }

    /**
     * Does nothing without a camera. Order matters: the dialog is dismissed, then m_bPlay is
     * cleared so callbacks drop frames, then the camera's recording and media are stopped unless
     * the screen came from win4. The last frame is then saved as the camera logo, with an
     * ACTION_UPDATE_CAM broadcast, and only then is m_Cam cleared, because the save needs its UID.
     */
    public  void  StopCurrentPlayCam()
    {
        if( m_Cam != null )
        {
            if( m_procebar != null )
            {
                m_procebar.dismiss();
                m_procebar = null;
            }
            m_bPlay = false;
            m_bLiveRun = false;
            if( !m_bFromWin4 && m_Cam != null )
            {
                m_Cam.StopRecord();
                m_Cam.StopAllMediaData();         //Stop media data
            }

            if( m_sdCard.SDCardOK() && m_Cam != null )
            {

                String fl = m_sdCard.GetCameraImageFilePath(m_Cam.GetUID());
                // The logo is updated and the broadcast sent only when a file was actually
                // written.
                if(  SaveCurrentCamImage(fl,false) )
                {
                    m_Cam.UpdateCameraLogo(fl);
                    sendBroadcast(new Intent(Common.ACTION_UPDATE_CAM));
                }
            }
            setActionBarTitle("");
            m_pVideoBmp = null;
            m_Cam = null;

            System.gc();
        }
    }

    /**
     * In landscape, hides the action bar, snapshot strip and side tools and shows the back button.
     * In portrait, does the reverse and reloads the snapshot list. In both cases it posts
     * MSG_SCREEN_R with a 100 ms delay instead of calling UpdateZoomViewWinSize directly.
     */
    void  UpdateImageScale()
    {
        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            getSupportActionBar().hide();
            findViewById(R.id.snapshot_container).setVisibility(View.GONE);

            m_layToolTopAll.setVisibility(View.VISIBLE);
            m_layToolsTop.setVisibility(View.GONE);
            m_layToolExt.setVisibility(View.GONE);
            m_layLiveBtn.setVisibility(View.GONE);

            MainActivity.SwitchFullScreenDo(true);
            m_imgBack.setVisibility(View.VISIBLE);
            findViewById(R.id.lblSnapshot).setVisibility(View.GONE);
        }
        else if( getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT )
        {
            getSupportActionBar().show();
            findViewById(R.id.snapshot_container).setVisibility(View.VISIBLE);
            MainActivity.SwitchFullScreenDo(false);

            m_layToolTopAll.setVisibility(View.VISIBLE);
            findViewById(R.id.lblSnapshot).setVisibility(View.VISIBLE);
            m_layToolsTop.setVisibility(View.VISIBLE);
            m_layToolExt.setVisibility(View.VISIBLE);
            m_layLiveBtn.setVisibility(View.VISIBLE);

            m_imgBack.setVisibility(View.GONE);
            updateListAdapter();
        }

        Message  msg = Message.obtain();
        msg.what = MSG_SCREEN_R;
        m_MsgHandler.sendMessageDelayed(msg,100);
    }

    /**
     * Queries this camera's media records and fills a new SnapshotLiveAdapter in cursor order.
     * When there are no rows, the adapter from the previous call, or null, is set again.
     * Exceptions are printed and the list is left unchanged.
     */
    private void updateListAdapter() {
        if(m_Cam != null) {
            try {

                Cursor c = DBCamStore.getInstance(this).SehCameraMediaRecord(0, m_Cam.getCameraID());
                if (c != null) {
                    c.moveToFirst();
                }
                if (c.getCount() > 0) {
                    adapter = new SnapshotLiveAdapter(this, new ArrayList<>());

                    for (int i = 0; i < c.getCount(); i++) {
                        BeanMediaRec rc = BeanMediaRec.ReadMediaRecFromDB(c);
                        adapter.addItem(rc, i);
                        c.moveToNext();
                    }
                }
                mRecycleView.setAdapter(adapter);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reapplies the orientation layout when the activity handles the configuration change itself.
     * Exceptions are swallowed.
     */
    @Override
    public void onConfigurationChanged(Configuration config){
        try{
            super.onConfigurationChanged(config);
            UpdateImageScale();
        }catch(Exception e){}
    }

    /**
     * Forces the opposite of the current orientation. onResume releases the lock again.
     */
    void   SwitchScreenShowPos()
    {
        if( getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE )
        {       //Liandscape mode
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if( getResources().getConfiguration().orientation  == Configuration.ORIENTATION_PORTRAIT )
        {      //portrait mode
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Returns true when a file was written. A kept image frame longer than 32 bytes is written
     * directly; otherwise the library's live snapshot is used. With shwmsg set, a JPG media record
     * is stored, the snapshot list refreshed and a toast shown.
     */
    boolean  SaveCurrentCamImage(String  fl,boolean shwmsg )
    {
        boolean  bRun = false;
        if( m_pVideoFrame != null && m_pVideoFrame.length > 32 )
        {
            // Copies the reference, so if OnRecvVideoData replaces m_pVideoFrame during the save,
            // the save still writes one whole frame.
            byte[]  pframe = m_pVideoFrame;
            if( shwmsg )
            {
                StringBuffer   sb = new StringBuffer(256);
                sb.append( getResources().getString(R.string.strinfo_SnapshotSave) );

                // SaveByteArrayFile appends to sb, and the resulting text is what the toast shows.
                if( m_sdCard.SaveByteArrayFile(fl,pframe, pframe.length,sb,true) )
                {
                    BeanMediaRec  rc = new BeanMediaRec();
                    rc.SetupNewImageSnapshotJPG(fl, m_Cam.getCamInfor() );
                    DBCamStore.getInstance(this).NewCamMediaRecord(rc);
                    updateListAdapter();
                    ShowMsg(sb.toString());
                    bRun = true;
                }
            }
            else
            {
                bRun = m_sdCard.SaveByteArrayFile(fl, pframe,pframe.length,null,true);
            }
        }
        else
        {
            try{
                if( m_Cam != null && m_Cam.SaveCurrentP2PLibLiveSnapshot(fl) )
                {
                    if( shwmsg )
                    {
                        BeanMediaRec  rc = new BeanMediaRec();
                        rc.SetupNewImageSnapshotJPG(fl, m_Cam.getCamInfor() );
                        DBCamStore.getInstance(this).NewCamMediaRecord(rc);
                        ShowMsg(getResources().getString(R.string.strinfo_SnapshotSave));
                        updateListAdapter();
                    }
                    bRun = true;
                }
            }catch(Exception e){e.printStackTrace();}
        }
        return  bRun;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Landscape starts with the tools hidden (tick 0), portrait with them shown (tick 5). The
     * window size and status bar height are then re-read for the new orientation.
     */
    void  UpdateZoomViewWinSize()
    {
        if( getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE )
        {       //Liandscape mode
            m_nLayToolTickt = 0;
        }
        else
        {   //portrait mode
            m_nLayToolTickt = 5;
        }
        UpdateFrmLiveToolShow();
        WindowManager manager = getWindowManager();
        window_width = manager.getDefaultDisplay().getWidth();
        window_height = manager.getDefaultDisplay().getHeight();

        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        state_height = frame.top;
         if( getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE )
         {
         }

    }

    /**
     * Binds every view and sets its listener. Needs setContentView first and m_Resultion when a
     * camera is present. The spinner adapter is built only with a camera; LoadCameraFromUID builds
     * it later otherwise.
     */
    void  InitActivityControl()
    {
        mRecycleView = (RecyclerView)findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRecycleView.setLayoutManager(layoutManager);

        m_lbLiveFps = (TextView)findViewById(R.id.lbLiveFps);
        m_imgLive = (GLESMyCamView)findViewById(R.id.liveImgView);
        //Liveview is click event.
        m_imgLive.setOnClickListener(this);
        m_imgLive.setLongClickable(true);
        m_imgLive.setBackGrdColor(getResources().getColor(R.color.clr_tabbg));

         WindowManager manager = getWindowManager();
         window_width = manager.getDefaultDisplay().getWidth();
         window_height = manager.getDefaultDisplay().getHeight();
        // Routes the GL view's zoom-fling callbacks to onCamZoomFling.
        m_imgLive.onCamViewEventDo = this;
        m_gesdetector.setIsLongpressEnabled(true);

        m_layLiveTool = (RelativeLayout)findViewById(R.id.layToolsAll);
        m_selResoultion = (Spinner)findViewById(R.id.selLiveResolution);
        m_imgBrt = (ImageView)findViewById(R.id.imgLiveBrt);
        m_sekBrt = (SeekBar)findViewById(R.id.sekLiveBrt);

        m_imgCst = (ImageView)findViewById(R.id.imgLiveCst);
        m_sekCst = (SeekBar)findViewById(R.id.sekLiveCst);

        m_imgSpk = (ImageView)findViewById(R.id.imgLiveSpk);  //speaker
        m_imgTalk = (ImageView)findViewById(R.id.imgLiveTalk);
        m_imgSnapshot = (ImageView)findViewById(R.id.imgLiveSnapshot);
        m_imgRec = (ImageView)findViewById(R.id.imgLiveRec) ;
        m_imgPtzRH = (ImageView)findViewById(R.id.imgLivePTZRH);
        m_imgPtzRV = (ImageView)findViewById(R.id.imgLivePTZRV);
        m_imgFlipH  = (ImageView)findViewById(R.id.imgLiveFlipH);
        m_imgFlipV  = (ImageView)findViewById(R.id.imgLiveFlipV);

        m_imgSetup = (ImageView) findViewById(R.id.imgLiveSetup);
        m_imgReslu = (ImageView) findViewById(R.id.imgLiveReslu);

        m_layDoLiveBrt = (LinearLayout)findViewById(R.id.LayDoLiveBrt);
        m_layDoLiveCst = (LinearLayout)findViewById(R.id.LayDoLiveCst);
        m_layDoLiveReslu = (LinearLayout)findViewById(R.id.LayDoLiveReslu);

        m_layTools = (LinearLayout)findViewById(R.id.layLiveTools);

        m_layToolsTop = (LinearLayout)findViewById(R.id.layLiveToolsTopTools);
        m_layToolExt = (LinearLayout)findViewById(R.id.layTools);
        m_layToolTopAll = (LinearLayout)findViewById(R.id.layLiveToolsB);

        m_layPTZBtn = (FrameLayout)findViewById(R.id.layPTZButton);

        m_imgPTZUp = (ImageView) findViewById(R.id.btnPTZUp);     //PTZ button
        m_imgPTZDown = (ImageView) findViewById(R.id.btnPTZDown);
        m_imgPTZLeft = (ImageView) findViewById(R.id.btnPTZLeft);
        m_imgPTZRight = (ImageView) findViewById(R.id.btnPTZRight);

        m_imgBack = (ImageView)findViewById(R.id.imgLiveback);

        m_imgPTZUp.setOnClickListener(this);
        m_imgPTZDown.setOnClickListener(this);
        m_imgPTZLeft.setOnClickListener(this);
        m_imgPTZRight.setOnClickListener(this);

        //default hide
        m_layPTZBtn.setVisibility(View.GONE);

        m_imgBrt.setOnClickListener(this);
        m_imgCst.setOnClickListener(this);
        m_imgSpk.setOnClickListener(this);
        m_imgTalk.setOnClickListener(this);
        m_imgSnapshot.setOnClickListener(this);
        m_imgRec.setOnClickListener(this);
        m_imgPtzRH.setOnClickListener(this);
        m_imgPtzRV.setOnClickListener(this);
        m_imgFlipH.setOnClickListener(this);
        m_imgFlipV.setOnClickListener(this);
        m_imgSetup.setOnClickListener(this);
        m_imgReslu.setOnClickListener(this);
        m_imgBack.setOnClickListener(this);

        m_imgVocDet = new ImageView[]{
                (ImageView)findViewById(R.id.imgVoc0),
                (ImageView)findViewById(R.id.imgVoc1),
                (ImageView)findViewById(R.id.imgVoc2),
                (ImageView)findViewById(R.id.imgVoc3),
                (ImageView)findViewById(R.id.imgVoc4),
                (ImageView)findViewById(R.id.imgVoc5),
                (ImageView)findViewById(R.id.imgVoc6)
        };

        m_imgVocDetTop = new ImageView[]{
                (ImageView)findViewById(R.id.imgVocTop0),
                (ImageView)findViewById(R.id.imgVocTop1),
                (ImageView)findViewById(R.id.imgVocTop2),
                (ImageView)findViewById(R.id.imgVocTop3),
                (ImageView)findViewById(R.id.imgVocTop4),
                (ImageView)findViewById(R.id.imgVocTop5),
                (ImageView)findViewById(R.id.imgVocTop6)
        };

        m_layVoiceTop = (LinearLayout)findViewById(R.id.layLiveVoiceTop);
        m_layVoice = (LinearLayout)findViewById(R.id.layLiveVoice);

        m_layLiveBtn = (LinearLayout)findViewById(R.id.layLiveBtn);
        //show or hide the voice level bar
        if( !P2PCamMng.GetInstance().isSoundbarShow() )
        {
            m_layVoiceTop.setVisibility(View.GONE);
            m_layVoice.setVisibility(View.GONE);
        }

        m_imgChat = (ImageView)findViewById(R.id.btnChat);
        // Returns false, so the touch also reaches the button's other handlers after the
        // press-to-talk logic.
        m_imgChat.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onChatTouchEvent( motionEvent );
                return false;
            }
        });
        m_imgChat.setVisibility(View.GONE);

        m_selResoultion.setOnItemSelectedListener(this);
        m_sekBrt.setOnSeekBarChangeListener(this);
        m_sekCst.setOnSeekBarChangeListener(this);

        // Starts with all three setting panels closed.
        ResetAllToolsShow(0);

        if( m_Cam != null )
        {
            m_apdResul = new ArrayAdapter(this, android.R.layout.simple_spinner_item, m_Resultion);
            m_apdResul.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_selResoultion.setAdapter(m_apdResul);

            setActionBarTitle(m_Cam.getCameraName());
            m_Cam.reqIRLedConfig();
        }

        UpdateVocDetLevel();
        m_lbLiveFps.setText("");
        updateCameraStatus();

    }

    /**
     * An x of 1, 2 or 3 toggles the resolution, brightness or contrast panel and closes the other
     * two; any other value closes all three. For example, x = 2 while the brightness panel is
     * shown hides it, so a second tap on the icon closes it. isShown also needs every parent
     * visible, so a panel inside a hidden bar counts as closed and is opened.
     */
    void  ResetAllToolsShow(int x )
    {
        if( 	x == 1 )
        {
            if( m_layDoLiveReslu.isShown() ) m_layDoLiveReslu.setVisibility(View.GONE);
            else m_layDoLiveReslu.setVisibility(View.VISIBLE);
        }else{
            m_layDoLiveReslu.setVisibility(View.GONE);
        }

        if( x == 2 )
        {
            if( m_layDoLiveBrt.isShown() ) m_layDoLiveBrt.setVisibility(View.GONE);
            else m_layDoLiveBrt.setVisibility(View.VISIBLE);
        }else{
            m_layDoLiveBrt.setVisibility(View.GONE);
        }

        if( x == 3 )
        {
            if( m_layDoLiveCst.isShown() )  m_layDoLiveCst.setVisibility(View.GONE);
            else  m_layDoLiveCst.setVisibility(View.VISIBLE);
        }
        else {
            m_layDoLiveCst.setVisibility(View.GONE);
        }
    }

    public void  onChatTouchEvent(MotionEvent  event)
    {
        // Press-to-talk: ACTION_DOWN opens the talk and pauses audio playback. Lifting or losing
        // the finger goes through doChatTouchUp, which closes the talk and resumes playback; moves
        // keep the talk open.
        if( event.getAction() == MotionEvent.ACTION_DOWN && m_Cam != null )
        {
            // When the camera refuses the talk, its last error is toasted and playback and the
            // icon stay unchanged.
            if( !m_Cam.RequLiveTalk(true) )
            {
                ShowMsg( m_Cam.GetLastError());
            }
            else
            {
                P2PCommSev sev = P2PCommSev.GetInstance();
                if( sev != null )
                    sev.PausePlayAudio(true);      //stop play audio
                   m_imgChat.setImageResource(R.drawable.btn_talk1);
            }
        }
        else if( event.getAction() != MotionEvent.ACTION_MOVE )
        {
            doChatTouchUp();
        }
    }

    /**
     * Closes the talk only if it is open, but always resumes audio playback and resets the talk
     * icon, so it can safely run after a refused press.
     */
    void  doChatTouchUp()
    {
        if( m_Cam != null && m_Cam.ISTalkOpened()  )
        {
            m_Cam.RequLiveTalk(false);
        }
        P2PCommSev sev = P2PCommSev.GetInstance();    //Resume audio data to play.
        if( sev != null )
            sev.PausePlayAudio(false);
           m_imgChat.setImageResource(R.drawable.btn_talk0);
    }

    /**
     * Clears the activity's flag only when a camera is loaded.
     */
    void  doStopRecord()
    {
        if( m_Cam != null )
        {
            m_Cam.StopRecord();
            m_bRecing = false;
        }
    }

    CamClearIntance mCamClearIntance;

    /**
     * Dispatches on the clicked view. Most camera actions need isCameraAuthOper and setup needs
     * isCameraAuthAdmin. Controls that act set m_nLayToolTickt to LIVETOOL_SHOW_TIME to keep the
     * tool bars up.
     */
    @Override
    public void onClick(View source)
    {
        if( source == m_imgLive )
        {
            // Tapping the video toggles the tool bars.
            if( m_nLayToolTickt == 0 )  m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            else  m_nLayToolTickt = 0;
            UpdateFrmLiveToolShow();
        }
        else if( source == m_imgSpk && m_Cam != null )
        {
            // Requests live data with the speaker state inverted, which toggles the speaker.
            if( m_Cam.ISSpeakerOpened() ) m_Cam.RequLiveData(true,false);
            else  m_Cam.RequLiveData(true, true);
            m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            UpdateLiveToolShowStatus();
        }
        else if( source == m_imgTalk )
        {
            // Hiding the talk button also closes an open talk and resumes playback. Showing it
            // only displays the button and a usage hint.
            if( m_imgChat.getVisibility() == View.VISIBLE )
            {
                if( m_Cam != null && m_Cam.ISTalkOpened() )
                    m_Cam.RequLiveTalk(false);
                P2PCommSev sev = P2PCommSev.GetInstance();
                if( sev != null )
                    sev.PausePlayAudio(false);
                m_imgChat.setImageResource(R.drawable.btn_talk0);
                m_imgChat.setVisibility(View.GONE);
            }
            else
            {
                m_imgChat.setVisibility(View.VISIBLE);
                ShowMsg( getString(R.string.str_HowUseTalk) );
            }
            m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            UpdateLiveToolShowStatus();
        }
        else  if( source == m_imgFlipH  )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper()  )
            {
               m_Cam.SetVideoFlipSwitch(false,true);
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            }
        }
        else  if( source == m_imgFlipV  )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper()  )
            {
                m_Cam.SetVideoFlipSwitch(true,false);
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            }
        }
        else if( source == m_imgPtzRH )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper() )
            {
                m_Cam.SetPTZCmd(11,0);
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            }
        }
        else if( source ==  m_imgPtzRV )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper() )
            {
                m_Cam.SetPTZCmd(10,0);
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            }
        }
        else if( source == m_imgSnapshot )
        {
            if( m_sdCard.SDCardOK() && m_Cam != null && m_Cam.isCameraAuthOper()  )
            {
                SaveCurrentCamImage(m_sdCard.MakeCameraSnapshotTmvFile(m_Cam.GetUID()),true);
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            }
        }
        else if( source == m_imgRec )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper()  )
            {
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
                // Decides on the camera's own recording flag rather than m_bRecing.
                if( m_Cam.m_bRecing  )
                {
                    doStopRecord();
                    ShowMsg( getResources().getString(R.string.strinfo_RecStop) );
                }
                else
                {
                    // The file name comes from SDCardTool, and a JPG with ".jpg" appended is saved
                    // beside it as the recording's picture.
                    String  fl = m_sdCard.MakeCameraRecordTmvFile(m_Cam.GetUID());
                    String flsp = fl+".jpg";
                    if( m_Cam.StartRecord(fl) )
                    {
                        // Records the current frame size, so ProcessVideoMsg can detect a later
                        // size change and restart the recording.
                        m_nRecW = m_nBmpW;
                        m_nRecH = m_nBmpH;
                        BeanMediaRec  rc = new BeanMediaRec();
                        rc.SetupNewRecordAsf(fl, m_Cam.getCamInfor() );
                        DBCamStore.getInstance(this).NewCamMediaRecord(rc);

                        SaveCurrentCamImage(flsp,false);
                        ShowMsg( getResources().getString(R.string.strinfo_RecStart) );
                    }
                }
                UpdateLiveToolShowStatus();
            }

        }
        else  if( source == m_imgReslu )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper() )   ShowCameraCurrentResluSel();
        }
        else if( source == m_imgBrt )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper() )  {
                ResetAllToolsShow(2);
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
                UpdateFrmLiveToolShow();
            }
        }
        else if( source == m_imgCst )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper() )   {
                ResetAllToolsShow(3);
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;
                UpdateFrmLiveToolShow();
            }
        }
        else  if( source == m_imgSetup )
        {
            if( m_Cam != null && m_Cam.isCameraAuthAdmin() )
            {
                // Setup opens only for devices reporting a P2P version of 2 or higher.
                if( m_Cam.getDeviceP2PVersion() < 2 )    ShowMsg(getResources().getString(R.string.str_camNotSupport));
                else
                    ValidCurrentMngPwdAndCfg();
            }
        }
        else if(source == m_imgPTZUp )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper() )
                m_Cam.SetPTZCmd(2,5);
        }
        else if(source == m_imgPTZDown )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper()  )
                m_Cam.SetPTZCmd(3,5);
        }
        else if(source == m_imgPTZLeft )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper()  )
                m_Cam.SetPTZCmd(5,5);
        }
        else if(source == m_imgPTZRight )
        {
            if( m_Cam != null && m_Cam.isCameraAuthOper()  )
                m_Cam.SetPTZCmd(4,5);
        }
        else if( source == m_imgBack )
        {
            finish();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // The spinner reports a selection later, after m_bLockToolEvent is down again, so the
        // camera's current index, which UpdateCurrentMediaInfor selects, is ignored. Only user
        // choices of another size reach the camera.
        if( parent == m_selResoultion && !m_bLockToolEvent && position != GetCurrentResluSelIdx() )
        {
            // The delay keeps UpdateCurrentMediaInfor from resetting the spinner to the old value
            // for 10 ticks while the camera applies the change.
            SelectrVideoResultion(position);
            m_nSetResluDelay = 10;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Throttles live updates during a drag. The first five changes after a touch starts are
     * skipped, the sixth is sent and the counter restarts, so every sixth change goes out.
     * onStopTrackingTouch always sends the final value.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if( m_Cam != null  &&  !m_bLockToolEvent )
        {
            m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            if( m_nSkbSkip < 5 )  m_nSkbSkip++;
            else
            {
                m_nSkbSkip = 0;
                if( seekBar == m_sekBrt ) m_Cam.SetVideoBrightness(progress);
                else if( seekBar == m_sekCst ) m_Cam.SetVideoContrast(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        m_nSkbSkip = 0;
        m_nLayToolTickt = LIVETOOL_SHOW_TIME;
    }

    /**
     * Sends the final position even if onProgressChanged skipped it. This handler does not check
     * m_bLockToolEvent.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if( m_Cam != null  )
        {
            m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            if( seekBar == m_sekBrt ) m_Cam.SetVideoBrightness(seekBar.getProgress());
            else if( seekBar == m_sekCst ) m_Cam.SetVideoContrast(seekBar.getProgress());
        }
    }

    /**
     * Restores the four labels if the array is shorter. The dialog pre-selects the camera's
     * current index. m_dlgReslu is assigned by show() before any item click can arrive, so the
     * click handler can dismiss it.
     */
    void ShowCameraCurrentResluSel()
    {
        if( m_Cam != null && m_Resultion != null )
        {
            if( m_Resultion.length < 4 )
            {
                m_Resultion = new String[]{
                        getString(R.string.str_resu_HD),
                        getString(R.string.str_resu_High),
                        getString(R.string.str_resu_Middle),
                        getString(R.string.str_resu_Low)
                };
            }
            AlertDialog.Builder  mnubld = new AlertDialog.Builder(this);
            mnubld.setTitle(m_Cam.getCameraName());
            mnubld.setSingleChoiceItems(m_Resultion, GetCurrentResluSelIdx(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if( m_Cam != null )
                    {
                        SetVideoResluSelAllSupp(which);
                        m_dlgReslu.dismiss();
                    }
                }
            });
            mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            m_dlgReslu = mnubld.show();
        }
    }

    //select video resolution by level for HD and single devices
    boolean SetVideoResluSelAllSupp(int lev)
    {
        boolean  bRun = false;
        int  w,h;

        if( m_Cam.m_MediaType.ISHDDevice() )
        {
            switch( lev )
            {
                case   0://720P
                    bRun =  m_Cam.SetVideoResultion(1280, 720, 3);
                    break;
                case   1:
                    bRun =  m_Cam.SetVideoResultion(640, 480, 1);
                    break;
                case   2:  //VGA
                    bRun =  m_Cam.SetVideoResultion(640, 480, 3);
                    break;
                case 	3: //QVGA
                    bRun =  m_Cam.SetVideoResultion(320, 240);
                    break;
            }
        }
        else
        {
            switch( lev )
            {
                case   0://VGA
                    w = 640;h = 480;
                    break;
                case   1: //QVGA
                    w = 320; h = 240;
                    break;
                default:
                    w = 160;h = 120;
                    break;
            }
            bRun = m_Cam.SetVideoResultion(w, h);
        }
        return  bRun;
    }

    /**
     * Returns false for an index outside m_Resultion or with no camera. With a three-label array,
     * HD indexes shift by one, so index 0 runs case 1 (640x480 with 1) and 1280x720 cannot be
     * chosen. Non-HD devices use the same 640, 320 and 160 widths as SetVideoResluSelAllSupp.
     */
    public boolean SelectrVideoResultion(int idx)
    {
        boolean  bRun = false;
        int  w = 640;  int h = 480;

        if( idx >= 0 && idx < m_Resultion.length && m_Cam != null )
        {
            if( m_Cam.m_MediaType.ISHDDevice() )
            {
                switch(( m_Resultion.length == 3 ?idx+1:idx) )
                {
                    case   0://720P
                        bRun =  m_Cam.SetVideoResultion(1280, 720, 4);
                        break;
                    case   1:
                        bRun =  m_Cam.SetVideoResultion(640, 480, 1);
                        break;
                    case   2:  //VGA
                        bRun =  m_Cam.SetVideoResultion(640, 480, 3);
                        break;
                    case 	3: //QVGA
                        bRun =  m_Cam.SetVideoResultion(320, 240);
                        break;
                }
            }
            else
            {
                switch( idx )
                {
                    case   0://VGA
                        w = 640;h = 480;
                        break;
                    case   1: //QVGA
                        w = 320; h = 240;
                        break;
                    default:
                        w = 160;h = 120;
                        break;
                }
                bRun = m_Cam.SetVideoResultion(w, h);
            }
        }
        return  bRun;
    }

    void ShowMsg(String msg)
    {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Bar i lights when the level exceeds 70 + 20*i, giving thresholds 90, 110, 130, 150, 170 and
     * 190 for bars 1 to 6. For example, a level of 125 lights bars 1 and 2 and dims bars 3 to 6.
     * Bar 0 is never changed here.
     */
    void  UpdateVocDetLevel()
    {
        for( int i = 1;i < 7;i++ )
        {
            if( m_nVocLevel > (70 + i*20) )
            {
                m_imgVocDet[i].setImageResource(m_imgVocImgLevel[i]);
                m_imgVocDetTop[i].setImageResource(m_imgVocImgLevel[i]);
            }
            else
            {
                m_imgVocDet[i].setImageResource(R.drawable.vc_d);
                m_imgVocDetTop[i].setImageResource(R.drawable.vc_d);
            }
        }
    }

    /**
     * While the bars are hidden, a positive tick count shows them with fresh icons. While they are
     * shown, a tick count below 1 hides them and closes the setting panels. After that, landscape
     * uses the top voice bar and shows the PTZ pad only while the tools are hidden, and portrait
     * uses the side voice bar and never shows the pad.
     */
    void UpdateFrmLiveToolShow()
    {
        if( m_layLiveBtn.getVisibility() == View.GONE )
        {
            if( m_nLayToolTickt > 0 )
            {
                UpdateLiveToolShowStatus();
                if( getResources().
                        getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE )
                {
                    m_layToolTopAll.setVisibility(View.VISIBLE);
                    m_layToolsTop.setVisibility(View.VISIBLE);
                }
                m_layLiveBtn.setVisibility(View.VISIBLE);
                m_layPTZBtn.setVisibility(View.GONE);
            }
        }
        else
        {
            if( m_nLayToolTickt < 1 )
            {
                m_layToolsTop.setVisibility(View.GONE);
                m_layLiveBtn.setVisibility(View.GONE);
                ResetAllToolsShow(0);
            }
        }

        if( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE )
        {
            m_layToolTopAll.setVisibility(View.VISIBLE);

            m_layVoiceTop.setVisibility(P2PCamMng.GetInstance().isSoundbarShow()?View.VISIBLE:View.GONE);

            m_layVoice.setVisibility(View.GONE);
            m_layPTZBtn.setVisibility((m_nLayToolTickt>0?View.GONE:View.VISIBLE));
        }
        else
        {
            m_layToolTopAll.setVisibility(View.VISIBLE);
            m_layVoiceTop.setVisibility(View.GONE);
            m_layVoice.setVisibility(P2PCamMng.GetInstance().isSoundbarShow()?View.VISIBLE:View.GONE);
            m_layPTZBtn.setVisibility(View.GONE);
        }
    }

    void  UpdateIRLedStatus()
    {
    }

    /**
     * Sets the speaker, talk and record icons from the camera state and the talk button's
     * visibility.
     */
    void  UpdateLiveToolShowStatus()
    {
        if( m_Cam != null )
        {
            if( !m_Cam.ISSpeakerOpened() ) m_imgSpk.setImageResource(R.drawable.voc_0);
            else   m_imgSpk.setImageResource(R.drawable.voc_1);
            if( m_imgChat.getVisibility() == View.GONE ) m_imgTalk.setImageResource(R.drawable.mic_0);
            else   m_imgTalk.setImageResource(R.drawable.mic_1);

            if( m_Cam.m_bRecing ) m_imgRec.setImageResource(R.drawable.live_recing);
            else  m_imgRec.setImageResource(R.drawable.live_rec);

            UpdateIRLedStatus();
        }
    }

    void  UpdateCurrentTime()
    {
    }

    /**
     * Returns null when decoding fails. The SoftReference is read straight away, and bmp then
     * holds the bitmap strongly.
     */
    Bitmap  decodeBitmapImg(byte[] pdata)
    {
        Bitmap   bmp = null;
        InputStream  strm = null;
        try{
            BitmapFactory.Options   opt = new BitmapFactory.Options();
            opt.inSampleSize=1;
            opt.inInputShareable = true;
            opt.inPurgeable = true;
            strm = new ByteArrayInputStream(pdata);
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(strm,null,opt));
            bmp = softRef.get();
        }catch(Exception e){
            e.printStackTrace();
        }finally
        {
            if( strm != null )
            {
                try {
                    strm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return  bmp;
    }
    /**
     * Any message first dismisses the waiting dialog. OnRecvVideoData posts with arg1 and arg2 at
     * 0, so only the dismissal happens for those. For type 2 frames, the ARGB_8888 bitmap is
     * reused while the size stays the same, and the buffer must hold at least width*height*4 bytes
     * (640x480 needs 1,228,800), or copyPixelsFromBuffer throws.
     */
    public void ProcessVideoMsg(Message msg)
    {
        if( m_bPlay )
        {
            if( m_procebar != null )
            {
                m_procebar.dismiss();
                m_procebar = null;
            }

            if( msg.arg1 != 0 || msg.arg2 != 0 )
            {
                byte[] pFrame = (byte[])msg.obj;
                m_nVideoFrameLen = pFrame.length;
                if( m_nFrameType == 2 )
                {
                    if( m_pVideoBmp == null || msg.arg1 != m_nBmpW || msg.arg2 != m_nBmpH )
                    {
                        if( m_pVideoBmp != null )
                        {
                            if( !m_pVideoBmp.isRecycled() )
                                m_pVideoBmp.recycle();
                            m_pVideoBmp = null;
                        }
                        m_nBmpW = msg.arg1;
                        m_nBmpH = msg.arg2;
                        m_pVideoBmp = Bitmap.createBitmap(m_nBmpW,m_nBmpH, Bitmap.Config.ARGB_8888);    //create to Bitmap buf
                        m_lbLiveFps.setText( String.format( getResources().getString(R.string.strinfo_PlayFpsInfor), m_nBmpW ,m_nBmpH,m_Cam.GetDevOnlineUserCount() ) );
                    }

                    m_pVideoBmp.copyPixelsFromBuffer(ByteBuffer.wrap(pFrame));
                }
                else
                {
                    {  // Decode MJPeg bitmap image.
                        if( m_pVideoBmp != null )
                        {
                            if( !m_pVideoBmp.isRecycled() )
                                m_pVideoBmp.recycle();
                            m_pVideoBmp = null;
                        }
                        m_nBmpW = msg.arg1;
                        m_nBmpH = msg.arg2;

                        m_pVideoBmp = decodeBitmapImg(pFrame);
                    }
                }

                // When the frame size no longer matches the recording size, the recording is
                // stopped and both flags cleared, so onClick(m_imgRec) takes its start branch and
                // opens a new file at the new size.
                if( m_bRecing )
                {
                    if( m_nRecH != msg.arg2 || m_nRecW != msg.arg1 )
                    {   //change res need restart recording.
                        m_Cam.StopRecord();
                        m_Cam.m_bRecing = false;
                        m_bRecing = false;
                        onClick(m_imgRec);
                    }
                }
            }
        }
    }

    /**
     * Stops the recording and starts a new one through onClick(m_imgRec), whose start branch takes
     * the size from m_nBmpW and m_nBmpH. Clears the restart request even when nothing was
     * recording.
     */
    void  OnRecordResluChanged(Message  msg )
    {
        if( m_bRecing )
        {
            m_nRecH = msg.arg2;
            m_nRecW = msg.arg1;
            m_Cam.StopRecord();
            m_Cam.m_bRecing = false;
            m_bRecing = false;
            onClick(m_imgRec);
        }
        m_bNeedRestartRec = false;
        Log.d("CamLiveActivity", "REC OnRecordResluChanged");
    }


    /**
     * Accepts frames only for the current camera's handle while playing, and returns true when a
     * frame reaches the renderer. Bytes are counted for every accepted frame. Frames of length 1
     * or less stop there without resetting the watchdog. A new size reaches the renderer before
     * the frame does.
     */
    public boolean OnRecvVideoData(int handle ,int  frameId,
                                   int   tmv ,int   width, int   height, int   FrameType,
                                   byte[]  pFrame, int pkLen,byte[] pUData,byte[]  pVData) throws java.lang.NullPointerException
    {
        boolean  bRun  = false;
        if( m_bPlay && m_Cam != null && m_Cam.getCameraP2PHandle() == handle)    //only frames of the current cam while playing
        {
            m_nBpsCnt += pkLen;
            m_nBpsSum += pkLen;
            m_nFrameType = FrameType;
            if( pFrame.length > 1 )
            {
                m_nCnntTimeCnt = 0;
                m_nFpsCnt++;

                if( m_bRecing )
                {
                    if( m_bNeedRestartRec )
                    {
                        m_bNeedRestartRec = false;
                        Message msg = Message.obtain();
                        msg.what = MSG_RECORD_CHD;
                        msg.arg1 = width;
                        msg.arg2 = height;
                        m_MsgHandler.sendMessage(msg);
                    }
                }

                if( width != m_nBmpW || height != m_nBmpH  )
                {
                    m_imgLive.m_pRender.update(width,height);
                    m_nBmpW = width;
                    m_nBmpH = height;
                }

                // Posted only while the waiting dialog exists, so the handler does not get a
                // message for every frame.
                if( m_procebar != null )
                {
                    Message  msg = Message.obtain();
                    msg.what = MSG_VIDEO_DATA;
                    msg.arg1 = 0;
                    msg.arg2 = 0;
                    msg.obj = null;
                    m_MsgHandler.sendMessage(msg);
                }

                // Non-empty U data means separate planes, which are rendered directly and not kept
                // for snapshots. Other frames are rendered as one image and kept in m_pVideoFrame.
                if( pUData != null && pUData.length > 0 )   //Call By Native Hard Decoder Proc
                {
                    m_imgLive.m_pRender.update(pFrame,pUData,pVData);
                    bRun = true;
                }
                else
                {
                    m_nVideoFrameLen = pFrame.length;
                    m_pVideoFrame = pFrame;
                    m_imgLive.m_pRender.updateImage(pFrame);
                    bRun = true;
                }
            }
        }
        return  bRun;
    }

    /**
     * Maps the camera's current width back to a label index, with 1 as the default. For HD: 1280
     * gives 0; 640 with three labels gives 0 for encode index below 2 and 1 otherwise; 640 with
     * four labels gives 2 for encode index 2 or more and stays 1 otherwise; 320 gives the last
     * index. Others: 640, 320 and 160 give 0, 1 and 2, and any other width gives 0.
     */
    int  GetCurrentResluSelIdx()
    {
        int  sel = 1;
        if( m_Cam != null )
        {
            if( m_Cam.m_MediaType.ISHDDevice() )
            {
                if( m_Cam.m_MediaType.vdFrame_Width == 1280  )
                {
                    sel = 0;
                }
                else if( m_Cam.m_MediaType.vdFrame_Width == 640 )
                {
                    if( m_Resultion.length == 3 )
                    {
                        if( m_Cam.m_MediaType.vdFrame_EncodeModeIdx < 2 )
                            sel = 0;
                        else  sel = 1;
                    }
                    else
                    {
                        if( m_Cam.m_MediaType.vdFrame_EncodeModeIdx >= 2 )
                            sel = 2;
                        //VGA
                    }
                }
                else if( m_Cam.m_MediaType.vdFrame_Width == 320 ) //QVGA
                {
                    sel = (m_Resultion.length == 3 ? 2:3);
                }
            }
            else  //Single Decoder
            {
                if( m_Cam.m_MediaType.vdFrame_Width  == 640 )
                    sel = 0;
                else if( m_Cam.m_MediaType.vdFrame_Width   == 320 )
                    sel = 1;
                else if( m_Cam.m_MediaType.vdFrame_Width   == 160 )
                    sel = 2;
                else
                    sel = 0;
            }
        }
        return  sel;
    }

    public void UpdateCurrentMediaInfor()
    {
        if( m_Cam != null )
        {
            // The lock keeps the programmatic setProgress calls below from firing onProgressChanged,
            // which would send the same values back to the camera; onItemSelected, which the
            // spinner fires later, skips the index set here. The finally block releases the lock
            // even if a call throws.
            m_bLockToolEvent = true;
            try{
                // Skipped while a user change is pending, so the spinner is not set back to the
                // old size.
                if( m_nSetResluDelay == 0 )
                    m_selResoultion.setSelection(GetCurrentResluSelIdx());

                // Values outside 0 to 100 leave the seek bars where they are.
                if( m_Cam.m_MediaType.vdFrame_Brightness >= 0 && m_Cam.m_MediaType.vdFrame_Brightness <= 100 )
                    m_sekBrt.setProgress(m_Cam.m_MediaType.vdFrame_Brightness);
                if( m_Cam.m_MediaType.vdFrame_Contrast >= 0 && m_Cam.m_MediaType.vdFrame_Contrast <= 100 )
                    m_sekCst.setProgress(m_Cam.m_MediaType.vdFrame_Contrast);

            }finally{
                m_bLockToolEvent = false;
            }
        }
    }

    public void OnCameraStatusChanged(int handle, int status)
    {
        // Only the online status of the current camera refreshes the media information. The
        // refresh itself is posted to m_MsgHandler.
        if( m_Cam != null && m_Cam.getCameraP2PHandle() == handle && status == P2PCommDef.P2PDEV_STATUS_ONLINE )
        {
            m_Cam.UpdateLiveMediaInfor();
            Message  msg = Message.obtain();
            msg.what = MSG_UPDATEMEDIA;
            m_MsgHandler.sendMessage(msg);
        }
    }

    public   void  ResetFpsCounter()
    {
        m_nBpsCnt = 0; m_nFpsCnt = 0; m_nTmvCnt = 0;
    }

    /**
     * Audio bytes count toward traffic and reset the watchdog, so a stream with audio only is not
     * treated as stalled.
     */
    public  void  AddAudioBPS( int byteCount )
    {
        m_nBpsCnt += byteCount;
        m_nBpsSum += byteCount;
        m_nCnntTimeCnt = 0;
    }

    /**
     * Hides the video surface and stops the camera unless the screen came from win4.
     */
    void  LiveviewExit()
    {
        SetLiveVideoSurfaceEnb(false);
        if( !m_bFromWin4 )
            StopCurrentPlayCam();
    }

    /**
     * Runs once a second and acts only while playing an online camera. Without live media, it
     * counts four ticks and reconnects on the fifth, then repeats. With live media, each tick
     * without data raises m_nCnntTimeCnt. At 5 the lowest resolution is requested, at 11 the link
     * switches to relay, and at 16 the connection is closed, the speaker state remembered and the
     * reconnect dialog shown.
     */
    public  void   ProcessOnTimer()
    {
        if( m_bPlay && m_Cam != null && m_Cam.ISDeviceOnline() )
        {
            if( !m_Cam.ISLiveMedia() )   //not Runed for play Media
            {
                if( m_nCnntTimeCnt < 4 )  m_nCnntTimeCnt++;
                else
                {
                    if( m_procebar != null )     //当前任务取消
                    {
                        m_procebar.dismiss();
                        m_procebar = null;
                    }
                    m_nTmvCnt = 0;
                    m_nCnntTimeCnt = 0;
                    UpdateCameraInforSettings();
                    StartLiveLoadWaiting();

                    m_Cam.CheckAndRequRelayConnect();
                    m_Cam.CheckCameraLinkModeNeed();
                    // When the request fails, the connection is closed and the next cycle tries
                    // again.
                    if( !m_Cam.RequLiveData(true,m_bReCnntLiveSPk) )
                    {
                        ShowMsg( getResources().getString(R.string.stralm_RequMediaErr));
                        m_Cam.closeDeviceConnection();
                    }
                }
            }
            else
            {
                m_nTmvCnt++;
                m_nCnntTimeCnt++;

                if( m_nCnntTimeCnt == 5 )
                    SelectrVideoResultion(m_Resultion.length-1);     //Set Min Resolution
                else if( m_nCnntTimeCnt == 11 )     //No frames, switch to relay link mode
                {
                    m_Cam.setDevLinkModeToRelay();
                    Log.d("CamLiveActivity", "DEVP2P Switch Link Mode To Relay!");
                }
                else if( m_nCnntTimeCnt > 15 )   //No frames, reconnect
                {
                    if( m_procebar != null )     //当前任务取消
                    {
                        m_procebar.dismiss();
                        m_procebar = null;
                    }
                    m_nTmvCnt = 0;
                    m_nCnntTimeCnt = 0;
                    m_bReCnntLiveSPk = m_Cam.ISSpeakerOpened();
                    m_Cam.StopAllMediaData();
                    m_Cam.closeDeviceConnection();
                    m_nCnntTimeCnt = 0;
                    ShowMsg( getString(R.string.stralm_network_timeout) );
                    //Start Reconnect Wating
                    StartLiveReconnect();
                }

                // Counts down a pending resolution change; reaching 0 reloads the spinner and
                // sliders from the camera.
                if( m_nSetResluDelay > 0 )
                {
                    m_nSetResluDelay--;
                    if(m_nSetResluDelay == 0) UpdateCurrentMediaInfor();
                }

                // Every third tick, since ResetFpsCounter also zeroes m_nTmvCnt. For example, 45
                // frames over 3 ticks gives fps 15.0, and UpdatePlayFps gets (int)(15.0+1) = 16.
                if( m_nTmvCnt > 2 )
                {
                    int  cbps = m_nBpsCnt/1024;
                    float  fps = m_nFpsCnt;	fps = fps /m_nTmvCnt;
                    float  bps = cbps;    	bps = bps /m_nTmvCnt;

                    int  xfps = m_nFpsCnt;
                    ResetFpsCounter();
                    float mbSim = m_nBpsSum/(1024.0F*1024.0F);
                    if( m_Cam != null ) m_Cam.UpdatePlayFps((int)(fps+1));
                }
                UpdateCurrentTime();
                UpdateCurrentRecTimeing();
            }
        }
    }

    /**
     * Passes every event to the gesture detector and consumes it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        m_gesdetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    /**
     * Buckets the absolute velocity: above 1000 gives 16, above 500 gives 10, above 200 gives 6,
     * and anything else gives 3. For example, -700 gives 10.
     */
    int getPTZVelocityTmv(float  velocity)
    {
        int  ptz = 3;
        float  f = Math.abs(velocity);
        if( f > 1000.0F ) ptz = 16;
        else if( f > 500.0F ) ptz =  10;
        else if( f > 200.0F ) ptz =  6;
        return ptz;
    }

    /**
     * One step per 20 units, truncated, with a minimum of 2. For example, a 300-pixel swipe gives
     * 15 and a 30-pixel swipe gives 1, which is raised to 2.
     */
    int getPTZRunTmv( float velocity )
    {
        int  ptz = (int)(Math.abs(velocity)/20.0F);
        if( ptz < 2 ) ptz = 2;
        return  ptz;
    }

    /**
     * A move under 10 pixels on both axes counts as a tap and is posted as MSG_TAP_EVENT. A longer
     * swipe first closes an open talk; otherwise it moves the PTZ along the larger axis by
     * getPTZRunTmv of its length. For example, (100,200) to (400,220) gives vx 300 and vy 20, so
     * it is horizontal with 15 steps, and since sx < ex it sends SetPTZCmd(4,15).
     */
    void OnLiveVideFliping(int sx ,int sy,int ex, int ey, boolean doclick )
    {
        int vx = Math.abs(sx-ex);
        int vy = Math.abs(sy-ey);
        if( vx < 10 && vy < 10 )
        {
            Message msg = Message.obtain();
            msg.what = MSG_TAP_EVENT;
            m_MsgHandler.sendMessage(msg);
        }
        else
        {
            if( m_imgChat.getVisibility() == View.VISIBLE && m_Cam != null && m_Cam.ISTalkOpened() )
            {
                doChatTouchUp();
            }

            else
            {
                if( m_Cam != null && m_Cam.isCameraAuthOper() )
                {
                    if( vx > vy )
                    {
                        int   tmv = getPTZRunTmv(vx);
                        if( sx > ex )
                        {
                            m_Cam.SetPTZCmd(5,tmv);
                        }
                        else
                        {
                            m_Cam.SetPTZCmd(4,tmv);
                        }
                    }
                    else
                    {
                        int   tmv = getPTZRunTmv(vy);
                        if( sy > ey )  m_Cam.SetPTZCmd(2,tmv);
                        else  m_Cam.SetPTZCmd(3,tmv);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCamZoomFling(int sx ,int sy,int ex, int ey)
    {
        OnLiveVideFliping(sx,sy,ex,ey,true);
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY)
    {
        OnLiveVideFliping( (int)e1.getX(),(int)e1.getY(),(int)e2.getX(),(int)e2.getY(),false );
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY)  {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    /**
     * On a double tap, UpdateclickEvent zooms and zeroes the tick count, and the toggle below then
     * sets it to LIVETOOL_SHOW_TIME.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event)
    {
        //close the talk if it is open, else toggle the tools
        if(  m_imgChat.getVisibility() == View.VISIBLE && m_Cam != null && m_Cam.ISTalkOpened() )
        {
            doChatTouchUp();
        }
        else
        {
            UpdateclickEvent();
            if( m_nLayToolTickt == 0 )  m_nLayToolTickt = LIVETOOL_SHOW_TIME;
            else  m_nLayToolTickt = 0;
            UpdateFrmLiveToolShow();
        }

        return false;
    }

    /**
     * A tap within 400 ms of the stored time zooms the view to 5.0, hides the tools and returns
     * true. The stamp is updated only on a non-double tap. For example, taps at 0, 300 and 500 ms
     * make the second a double tap, while the third, 500 ms after the stamp at 0, starts a new
     * pair.
     */
    boolean UpdateclickEvent()
    {
        boolean  bAuto = false;

        long  nw= System.currentTimeMillis();
        if( (nw-m_nLiveDublClickTkt) < 400 )
        {
            m_imgLive.SetLiveScaleRate(5.0F);
            m_nLayToolTickt = 0;
            UpdateFrmLiveToolShow();
            bAuto = true;
        }
        else  m_nLiveDublClickTkt = nw;
        return  bAuto;
    }

    /**
     * Latches the start time the first time the camera reports recording, then splits the elapsed
     * seconds. For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds.
     */
    public void UpdateCurrentRecTimeing()
    {
        if(  m_Cam != null && m_Cam.m_bRecing )
        {
            if( !m_bRecing )
            {
                m_bRecing = true;
                m_recStart = new Date();
            }
            Date  nw = new Date();
            long  tmv = ((nw.getTime()-m_recStart.getTime())/1000);

            int   tmHour  = (int)(tmv/3600);
            tmv = (int)(tmv%3600);
            int   tmMin  = (int)(tmv/60);
            long   tmSec  = (int)(tmv%60);
        }
    }

    /**
     * When the activity is recording but the library no longer is, it requests a restart for the
     * next frame. When the camera is recording, it updates the timing. Otherwise it clears
     * m_bRecing.
     */
    public void DoRecStatusChangedEvt()
    {
        if( m_Cam != null )
        {
            if( m_bRecing && !m_Cam.isRecordRunP2PLib() )   //record is error stop recording restart
            {
                m_bNeedRestartRec = true;
            }
            else if( m_Cam != null && m_Cam.m_bRecing )
            {
                UpdateCurrentRecTimeing();
            }
            else
            {
                m_bRecing = false;
            }
        }
    }

    /**
     * Ignores events for other handles and moves the work to the handler's thread.
     */
    public void OnRecordStatusChanged(int handle)
    {
        if( m_Cam != null && handle == m_Cam.getCameraP2PHandle() )
        {
            Message  msg = Message.obtain();
            msg.what = MSG_RECEVT;
            m_MsgHandler.sendMessage(msg);
        }
    }

    public  void OnRecvIRLEDConfigEvent(int handle  )
    {
        if( m_Cam != null && handle == m_Cam.getCameraP2PHandle() )
        {
            Message  msg = Message.obtain();
            msg.what = MSG_IRLED_CFG;
            m_MsgHandler.sendMessage(msg);
        }
    }

    //Open the advanced config activity
    void   DoAdvanceConfig()
    {
        Intent   prm = new Intent(this, CamConfigFunActivity.class);
        prm.putExtra("cam", m_Cam.getCamInfor() );
        startActivity(prm);
    }

    public void ValidCurrentMngPwdAndCfg()
    {
        DoAdvanceConfig();
    }

    /**
     * Only type 3 alarm values for the current camera are forwarded, with the Tag as the level in
     * arg1.
     */
    public  void OnRecvAlarmValueEvent(int handle  )
    {
        if( m_Cam != null && handle == m_Cam.getCameraP2PHandle() &&
                m_Cam.m_AlmValue.ALMTYPE == 3 )   //  Camera DetectVoice Value
        {
            Message  msg = Message.obtain();
            msg.what = MSG_ALARM_VALUE;
            msg.arg1 = m_Cam.m_AlmValue.Tag;
            m_MsgHandler.sendMessage(msg);
        }
    }

    /**
     * Maps the status text to one of three labels: text containing "Online" becomes Online,
     * "Camera offline" ignoring case becomes Offline, and anything else becomes Connecting. The
     * color and icon follow the online and offline checks, not the text. Any exception, such as
     * with no camera loaded, leaves the label unchanged.
     */
    private void updateCameraStatus() {

        try {
            String msgStausStr = m_Cam.getCamStatusMsg();
            if (msgStausStr.contains("Online")) {
                msgStausStr = "Online";
            } else if (msgStausStr.equalsIgnoreCase("Camera offline")) {
                msgStausStr = "Offline";
            } else {
                msgStausStr = "Connecting";
            }
            if (m_Cam.ISDeviceOnline()) {
                mCamStatusTextView.setText(msgStausStr);
                mCamStatusTextView.setTextColor(getResources().getColor(R.color.online_color));
                mCamstatusImageView.setImageResource(R.drawable.camera_online);

            } else if (m_Cam.ISDeviceOffline()) {
                mCamStatusTextView.setText(msgStausStr);
                mCamStatusTextView.setTextColor(getResources().getColor(R.color.offline_color));
                mCamstatusImageView.setImageResource(R.drawable.camera_offline);
            } else {
                mCamStatusTextView.setText(msgStausStr);
                mCamStatusTextView.setTextColor(getResources().getColor(R.color.connecting_color));
                mCamstatusImageView.setImageResource(R.drawable.camera_connecting);
            }
        }catch (Exception e){}
    }



    /**
     * Finishes the activity on the "finishinstanc" broadcast registered in onCreate.
     */
    private class CamClearIntance extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CamLiveActivity.this.finish();
        }
    }
}
