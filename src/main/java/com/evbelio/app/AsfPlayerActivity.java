/*
 * Plays a recorded video either from a local file through the nvcP2PComm ASF player calls or from
 * a camera's SD card through a P2PCam, and draws the frames in a GLESMyCamView with a seek bar, a
 * play button and a tool panel that hides itself. onCreate picks the mode from the intent extras,
 * and PlayRecordFile stops any earlier playback, sets the mode flags and starts the player. Local
 * playback reaches doStartPlay at once, while remote playback waits for OnRemotePlayStart. The
 * public On... callbacks hand frames straight to the renderer and post messages to m_MsgHandler,
 * which runs timer ticks, position updates, status changes, remote start and stop on the handler's
 * thread. m_nLayToolTickt and m_nClosePlayer are countdowns in one-second ticks that hide the
 * panel and finish the activity.
 */
package com.evbelio.app;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cc.common.DateUtil;
import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.P2PCommSev;
import com.zenvonia.p2pComm.nvcP2PComm;
import com.zenvonia.p2pComm.opengl.GLESMyCamView;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

public class AsfPlayerActivity extends BaseActivity1 implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, GLESMyCamView.OnCamZoomEvent {

    /**
     * Number of one-second timer ticks the tool panel stays visible after a tap on the video.
     */
    public static final int LIVETOOL_SHOW_TIME = 10;
    private static final String TAG = "AsfPlayerActivity";

    /**
     * Message codes for m_MsgHandler, so that timer and player events are handled on the handler's
     * thread rather than the thread that raised them.
     */
    public static final int  MSG_VIDEO_DATA   = 1;
    public static final int  MSG_AUDIO_DATA   = 2;
    public static final int  MSG_TIMER        = 3;
    public static final int  MSG_PLAYER_STU   = 4;
    public static final int  MSG_REMOEPLAYSTART   = 5;
    public static final int  MSG_STOPPLAY   = 6;

    private Timer m_Timer;
    /**
     * Runs on the Timer's own background thread, so it only posts MSG_TIMER and leaves the tick's
     * work to onTimerFunc.
     */
    TimerTask task = new TimerTask(){
        @Override
        public void run() {

            Message message = Message.obtain();
            message.what = MSG_TIMER;
            m_MsgHandler.sendMessage(message);

        }
    };

    private SeekBar m_sldPlayPos = null;
    private ImageButton m_btnPlay = null;
    private FrameLayout m_layPlayTool = null;
    private ImageView m_imgGoBack = null;
    boolean m_bPause = false;
    int     m_nLayToolTickt;              // minus 1 per second, when tickt zero, auto hide frame layout
    int     m_nClosePlayer;               // >0 wait player close
    int     m_nPlayTimerCnt;

    /**
     * Index passed to every nvcP2PComm ASF call and compared with the index that player callbacks
     * report.
     */
    public int m_nPlayerIndex = 0;
    public String m_strPlayFile = null;
    private GLESMyCamView m_imgLive = null; //convert yuv to rgb

    private byte[] m_pVideoFrame = null;
    private int m_nVideoFrameLen = 0;
    Bitmap          m_pVideoBmp = null;

    /**
     * Size of the frames currently shown; a frame of another size makes OnRecvVideoData resize the
     * renderer or, in remote mode, run its start logic.
     */
    int m_nBmpH = 0;
    int m_nBmpW = 0;
    /**
     * A value of 1 sends pFrame whole to updateImage; any other value sends it as Y, U and V
     * planes.
     */
    int m_nFrameType=0;
    /**
     * Counts remote frames that changed size while the camera's media info still reported a zero
     * height.
     */
    int m_nMediaInforWit = 0;
    /**
     * PlayRecordFile sets exactly one of these two flags and StopPlay clears both, so callbacks
     * arriving after a stop are dropped.
     */
    boolean m_bLocalPlay = true;
    boolean m_bRemotePlay = false;
    P2PCam  m_cam = null;           // remote playback
    /**
     * True when the local file has no matching ".jpg" snapshot yet; the first drawn frame then
     * saves one.
     */
    boolean m_bNeedSplashImg = false;
    String  m_strSplashImg = "";
    /**
     * File length in milliseconds; it is also the seek bar's maximum, so seek bar positions are
     * millisecond offsets.
     */
    int     m_nPlayFileTimeLong;
    String mMediaTime="";

    /**
     * Set in onCreate and cleared in onDestroy, so GetInstance returns null outside that span.
     */
    static AsfPlayerActivity m_inst = null;
    public static AsfPlayerActivity GetInstance()
    {       return m_inst; }

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the activity,
     * and every message below is handled there.
     */
    private Handler m_MsgHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_TIMER:
                    onTimerFunc();
                    break;
                case MSG_VIDEO_DATA:
                    ProcessVideoMsg(msg);
                    break;
                case MSG_PLAYER_STU:
                    onASFPlayerStatusChanged(msg.arg1);
                    break;
                // Ignored once StopPlay has cleared the remote flag, so a late start notice does
                // not reopen the display.
                case MSG_REMOEPLAYSTART:
                    if( m_bRemotePlay )
                        doStartPlay();
                    break;
                case MSG_STOPPLAY:
                    finish();
                    break;
                case MSG_AUDIO_DATA:
            }
        }

    };


    PowerManager.WakeLock m_WakeLck;

    String m_strShareFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features have to be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asf_player);
        setActionBarTitle("");
        Log.d(TAG, "AsfPlayerActivity.onCreate");
        enableShare(true);
        InitActivityControl();

        // Daemon timer, so it does not keep the process alive; its first tick comes after one
        // second.
        m_Timer = new Timer(true);
        m_Timer.schedule(task, 1000, 1000);   // 1 seconds one timer

        m_inst = this;

        System.gc();

        // open Local file to play
        String file = (String) getIntent().getSerializableExtra("file");
        mMediaTime= getIntent().getStringExtra("time");
        // The "file" extra selects local playback. Otherwise both "rmt_file" and "camid" are
        // needed, and nothing plays when the camera id has no P2PCam.
        if( file!=null) {
            m_strShareFile=file;

            m_bLocalPlay = true;
            PlayRecordFile(file, true);

            // splash image
            m_strSplashImg = file + ".jpg";
            SDCardTool tl = new SDCardTool(this);
            m_bNeedSplashImg = !tl.FileExists(m_strSplashImg);
        }
        else{
            // open remote SD card file

            String rmt_file = (String) getIntent().getSerializableExtra("rmt_file");
            m_strShareFile=rmt_file;
            Integer camid = (Integer) getIntent().getSerializableExtra("camid");

            if( rmt_file!=null && camid!=null ){
                m_bLocalPlay = false;
                m_cam = P2PCamMng.GetInstance().GetP2PCamByCamID(camid);
                if( m_cam!=null ) {
                    // Ends any SD card playback the camera is already running before the new file
                    // is requested.
                    m_cam.stopSDCardRecFilePlay();
                    m_bRemotePlay = true;
                    PlayRecordFile(rmt_file, false);
                }
            }
        }

        m_nMediaInforWit = 0;
        UpdateImageScale();
    }


    @Override
    public void onCloseButtonClicked() {
        super.onCloseButtonClicked();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with acquireWeekLock and the GL view's onResume in onResume.
        releaseLock();
        m_imgLive.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        acquireWeekLock();
        m_imgLive.onResume();
    }

    protected void onDestroy() {
        Log.d(TAG, "AsfPlayerActivity.onDestroy");
        // Cleared first so GetInstance stops returning this activity before playback is torn down.
        m_inst = null;

        // No further MSG_TIMER is posted after this, although a tick that is already queued may
        // still be handled.
        m_Timer.cancel();
        StopPlay();
        System.gc();
        super.onDestroy();
    }

    void UpdateImageScale()
    {
        if( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ){
            int orientation = getResources().getConfiguration().orientation;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "AsfPlayerActivity.onConfigurationChanged");
        try{
            super.onConfigurationChanged(newConfig);

            UpdateImageScale();

        }catch( Exception e){}
    }

    /**
     * Must run after setContentView, because every view is looked up by id here.
     */
    void InitActivityControl()
    {

        lbPlayInfo = (TextView) findViewById(R.id.lbPlayFile);
        lbPlayTime = (TextView) findViewById(R.id.lbPlayTime);
        m_btnPlay = (ImageButton) findViewById(R.id.btnPlay);
        m_btnPlay.setOnClickListener(this);
        m_btnPlay.setVisibility(View.GONE);
        m_imgLive = (GLESMyCamView) findViewById(R.id.liveImgView);
        m_imgLive.setOnClickListener(this);
        // Registers this activity for the view's zoom events, so a fling is handled by
        // onCamZoomFling.
        m_imgLive.onCamViewEventDo = this;
        m_imgLive.setBackGrdColor(Color.BLACK);
        m_imgGoBack = (ImageView) findViewById(R.id.btnGoBack);
        m_imgGoBack.setOnClickListener(this);
        m_layPlayTool = (FrameLayout) findViewById(R.id.layPlayerTool);

        m_sldPlayPos = (SeekBar) findViewById(R.id.sekPlayerPos);
        m_sldPlayPos.setOnSeekBarChangeListener(this);

        lbPlayInfo.setText("");
        lbPlayTime.setText("");

        UpdateFrmLiveToolShow();
        m_nPlayFileTimeLong = 0;
        // A value of -1 means no close is pending; onTimerFunc counts down only values above zero.
        m_nClosePlayer = -1;
        // Temporary range until doStartPlay sets the maximum to the file length.
        m_sldPlayPos.setMax(100);
        m_sldPlayPos.setProgress(0);
    }

    ///////////////////////////////////////////////////
    //  SeekBar Pos changed --------------------------

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks only when the thumb is released. Paused local playback jumps to the position and
     * resumes, and remote playback seeks whether paused or not. While local playback runs, a drag
     * does not seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == m_sldPlayPos) {
            if (m_bPause) {
                if (m_bLocalPlay){
                    nvcP2PComm.ASFGotoTimeV(m_nPlayerIndex, seekBar.getProgress());
                    ResumePlayerToPlay();
                } else if (m_bRemotePlay) {
                    m_cam.playSDCardRecFileGoto(seekBar.getProgress());
                }
            } else if( m_bRemotePlay )
                m_cam.playSDCardRecFileGoto( seekBar.getProgress() );
        }
    }

    ////////////////////////////////////////////////////
    //   Click Event ---------------------------------------
    @Override
    public void onClick(View v) {

        // The first tap while playing locally shows the panel for LIVETOOL_SHOW_TIME ticks and
        // pauses. A second tap while paused hides the panel and stays paused. Remote playback is
        // never paused here.
        if (v == m_imgLive) {
            if( m_nLayToolTickt!=0 && m_bPause)
                m_nLayToolTickt = 0;
            else
                m_nLayToolTickt = LIVETOOL_SHOW_TIME;

            UpdateFrmLiveToolShow();
            if (m_bPause==false&&m_bLocalPlay){
                // The second argument is 0 for this pause and 1 for the resume in
                // ResumePlayerToPlay.
                nvcP2PComm.ASFPausePlay(m_nPlayerIndex,0);
                m_btnPlay.setVisibility(View.VISIBLE);
                m_bPause = true;
            }
        } else if (v == m_btnPlay) {
            ResumePlayerToPlay();
        } else if (v == m_imgGoBack) {
            finish();
        }else if (v==mShareBtn){
            try
            {
                File shareFile = new File(m_strShareFile);
                Uri outPutFileUri = null;
                // Only a local file can be shared, through the app's FileProvider; a camera's SD
                // card file of remote playback is not on this phone.
                if (shareFile.exists()) {
                    outPutFileUri = SDCardTool.shareUri(this, shareFile);
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");//此处可发送多种文件
                share.putExtra(Intent.EXTRA_STREAM, outPutFileUri);
                share.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});

                // Without a local file there is no stream URI, and no chooser is shown.
                if (outPutFileUri != null)
                    startActivity(Intent.createChooser(share, "Share Video"));

            }
            catch (ActivityNotFoundException e)
            {}
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up the MediaStore external video row whose DATA column matches the path and returns
     * the collection URI with that row's _ID appended, such as "<videosUri>/42" for ID 42. The
     * path is the whole LIKE pattern with no wildcards added, so only % or _ inside it act as
     * wildcards.
     */
    public static String getVideoContentUriFromFilePath(Context ctx, String filePath) {

        ContentResolver contentResolver = ctx.getContentResolver();
        String videoContentUriStr = null;
        Uri videosUri;

        //Step 1
        Log.d("first log", "Loading file " + filePath);
        videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.d("second log", "videosUri = " + videosUri.toString());

        //Step 2
        String[] projection = {MediaStore.Video.Media._ID};

        //Step 3
        String selection = MediaStore.Video.Media.DATA + " LIKE ?";

        //Step 4
        String[] selectionArgs = {filePath};

        //Step 5
        Cursor cursor = null;
        cursor = contentResolver.query(videosUri,
                projection,
                selection,
                selectionArgs,
                null);

        // The first matching row's _ID is used; without one the ID stays -1 and null is returned.
        long videoIdLong = -1;
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(projection[0]);
            videoIdLong = cursor.getLong(columnIndex);
        }
        Log.d("third log","Video ID is " + videoIdLong);
        if (cursor != null)
            cursor.close();

        if (videoIdLong!=-1){
            videoContentUriStr = videosUri.toString() + '/' + videoIdLong;
        }

        return videoContentUriStr;
    }

    /**
     * Only a paused local player is resumed; remote playback has no pause state to undo.
     */
    void ResumePlayerToPlay()
    {
        if( m_bPause && m_bLocalPlay) {
            nvcP2PComm.ASFPausePlay(m_nPlayerIndex,1);
            m_btnPlay.setVisibility(View.GONE);
            m_bPause = false;
        }
    }

    //  UpdateFrmLiveToolShow -----------------------------
    void UpdateFrmLiveToolShow()
    {
        if( m_layPlayTool.getVisibility() == View.GONE )
        {
            if( m_nLayToolTickt>0 )
                m_layPlayTool.setVisibility( View.VISIBLE );
        }
        else
        {
            if( m_nLayToolTickt<1 )
                m_layPlayTool.setVisibility( View.GONE );
        }
    }

    /**
     * Resets the length and close countdown, then reads the length and frame size from whichever
     * source is active, and finally sizes the seek bar and renderer. Remote info is read here,
     * which is after the camera reported the start.
     */
    void doStartPlay(){
        m_nPlayFileTimeLong = 0;
        m_nClosePlayer = -1;

        if (m_bLocalPlay){
            m_nPlayFileTimeLong = nvcP2PComm.ASFGetPlayFileTimeLong(m_nPlayerIndex);
            int wh = nvcP2PComm.ASFGetPlayFileResultion(m_nPlayerIndex);
            // The native call packs width in the high 16 bits and height in the low 16: 0x050002D0
            // gives 1280 by 720.
            m_nBmpW = wh >> 16;
            m_nBmpH = wh & 0xffff;
        }
        else if (m_bRemotePlay){
            m_cam.readSDCardPlayMediaInfor();
            m_nPlayFileTimeLong = m_cam.getSDCardPlayFileTimeLong();
            m_nBmpH = m_cam.m_sdrecplayFileInfor.FrmH;
            m_nBmpW = m_cam.m_sdrecplayFileInfor.FrmW;
            // Warns when the remote file is wider than 640 pixels.
            if( m_cam.m_sdrecplayFileInfor.FrmW > 640)
                Toast.makeText( getApplicationContext(), getString(R.string.stralm_playback_hdfile), Toast.LENGTH_LONG ).show();
        }

        // The name up to its last '-' is parsed in the "a hh mm ss MM-dd-yyyy" pattern for the
        // label, and the raw part is shown if parsing throws.
        String fn = m_strPlayFile.substring( 0, m_strPlayFile.lastIndexOf("-") );

        try {
           String tm = DateUtil.changeLocalTimeFormat ( fn, "a hh mm ss MM-dd-yyyy", DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A);
            lbPlayInfo.setText(tm);
        } catch (Exception e) {
            lbPlayInfo.setText(fn);
        }



        m_sldPlayPos.setMax( m_nPlayFileTimeLong );
        m_sldPlayPos.setProgress(0);
        m_imgLive.m_pRender.update(m_nBmpW, m_nBmpH);
        UpdateCurrentPlayTimeing(0);
    }


    private TextView lbPlayInfo;
    private TextView lbPlayTime;

    /**
     * Moves the seek bar to tmv milliseconds and shows position and length as hh:mm:ss. For
     * 3725000 ms, h first holds 3725 seconds, s = 125, h = 1, m = 2, s = 5, which gives
     * "01:02:05".
     */
    void UpdateCurrentPlayTimeing( int tmv)
    {
        m_sldPlayPos.setProgress( tmv);
        int h,m,s;
        h = tmv/1000;
        s = h%3600;
        h = h/3600;
        m = s/60;
        s = s%60;

        // tmv is reused for the file length in seconds, split the same way.
        tmv = m_nPlayFileTimeLong/1000;
        int h0 = tmv/3600;
        tmv = tmv%3600;
        int m0 = tmv/60;
        tmv = tmv%60;
        lbPlayTime.setText( String.format("%02d:%02d:%02d/%02d:%02d:%02d", h,m,s,h0,m0,tmv));
    }
    /**
     * Runs once a second on the handler's thread. It hides the panel when its count reaches zero
     * and finishes the activity when the close count does, so a close count of 2 ends playback
     * about two ticks later.
     */
    void onTimerFunc()
    {
        if( m_nLayToolTickt>0 ) {
            m_nLayToolTickt--;
            if (m_nLayToolTickt==0)
                UpdateFrmLiveToolShow();
        }

        if( m_nClosePlayer>0 ) {
            m_nClosePlayer--;
            if (m_nClosePlayer==0){
                finish();
            }
        }
    }

    /**
     * Status 0 means the file stopped and the close countdown starts. Status 2 detaches the player
     * index from P2PCommSev. Other codes are ignored.
     */
    void onASFPlayerStatusChanged( int stu ) {
        switch (stu) {
            case 0:
                Log.d(TAG, "Play File Stop ");
                m_nClosePlayer = 2;
                break;
            case 2:
                P2PCommSev inst = P2PCommSev.GetInstance();
                if( inst!= null )
                    inst.CameraDetachPlayer(m_nPlayerIndex);
                break;

            default:
                break;
        }
    }

    /**
     * Local mode asks the native player, where any result above 0 counts as playing; remote mode
     * always reports true, and no mode reports false.
     */
    boolean isPlaying(){
        boolean bret=false;
        if ( m_bLocalPlay){
            bret= nvcP2PComm.ASFisPlaying(m_nPlayerIndex)<=0? false:true;
        }else if ( m_bRemotePlay){
            bret=true;
        }

        return bret;
    }

    ////////////////////////////////////////////////////////////////////////
    public boolean PlayRecordFile(String fl, boolean localplay) {
        StopPlay();
        m_bRemotePlay = !localplay;
        m_bLocalPlay = localplay;
        // A zero size makes the first incoming frame count as a size change.
        m_nBmpH = m_nBmpW = 0;
        if( m_bLocalPlay ) {
            int rst = nvcP2PComm.ASFPlayFile(m_nPlayerIndex, fl);
            if (rst != 0)
                return false;
            m_strPlayFile = fl;
            doStartPlay();
            m_bPause = false;
        }
        else if( m_bRemotePlay ) {
            m_strPlayFile = fl;
            m_bPause = false;
            boolean rt = m_cam.playSDCardRecFile(fl);     // realize in callback thread  OnRemotePlayStart
            if (!rt)
                return false;
        }
        return true;
    }

    /**
     * Stops whichever mode is active, detaches the player index and recycles the bitmap. It then
     * clears both mode flags, which makes the frame callbacks drop their data.
     */
    public void StopPlay(){
        if (m_bLocalPlay){
            if (nvcP2PComm.ASFisRuning(m_nPlayerIndex)>0)
                nvcP2PComm.ASFStopPlay(m_nPlayerIndex);
        }
        else if( m_bRemotePlay ){
            m_cam.stopSDCardRecFilePlay();

        }
        P2PCommSev inst = P2PCommSev.GetInstance();
        if( inst!= null )
            inst.CameraDetachPlayer(m_nPlayerIndex);
        if( m_pVideoBmp!=null )
        {
            if( !m_pVideoBmp.isRecycled() )
                m_pVideoBmp.recycle();
            m_pVideoBmp = null;
        }
        System.gc();

        m_bRemotePlay = false;
        m_bLocalPlay = false;
    }

    /**
     * Only reports for this activity's player index are posted, so status handling runs on the
     * handler's thread.
     */
    public void OnPlayerStatusChanged(int Playeridx, int stu) {
        if( m_nPlayerIndex == Playeridx ) {
            Message message = Message.obtain();
            message.what = MSG_PLAYER_STU;
            message.arg1 = stu;
            m_MsgHandler.sendMessage(message);
        }
    }

    /**
     * Decodes compressed image bytes at full size (inSampleSize 1) and returns null when decoding
     * fails or throws.
     */
    Bitmap  decodeBitmapImg( byte[] pdata )
    {
        Bitmap pVideoBmp  = null;
        InputStream is = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inInputShareable = true;
            options.inPurgeable = true;
            is = new ByteArrayInputStream(pdata);
            SoftReference softReference = new SoftReference(BitmapFactory.decodeStream(is, null, options));
            pVideoBmp = (Bitmap) softReference.get();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            try {
                if( is!=null ) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return pVideoBmp;
    }

    public void ProcessVideoMsg( Message msg )
    {
        // arg2 carries the frame's timestamp in milliseconds.
        UpdateCurrentPlayTimeing( msg.arg2 );
    }

    /**
     * Drops frames for other player indexes or when no mode is active. On a size change, local
     * mode resizes the renderer and then draws, while remote mode handles the start and returns
     * without drawing that frame. Frames of the same size are drawn, and a timestamp message is
     * posted.
     */
    public void OnRecvVideoData(int PlayerIndex, int tmv, byte[] pFrame, int pkLen, int FrameType, byte[] pUData, byte[] pVData,int FrmW,int FrmH) {
        if( m_nPlayerIndex == PlayerIndex && (m_bRemotePlay || m_bLocalPlay) ) {
            m_nFrameType=FrameType;
            if( FrmW != m_nBmpW || FrmH != m_nBmpH )
            {
                m_nBmpH = FrmH;
                m_nBmpW = FrmW;
                if( m_bRemotePlay ){
                    // Known remote media info means playback has started, so the remote start path
                    // runs.
                    if( m_cam.m_sdrecplayFileInfor.FrmH!=0) {
                        OnRemotePlayStart( m_cam.getCameraP2PHandle());
                    }else{
                        // Grows only on frames whose size differs from the previous one. After the
                        // sixteenth such frame, a zero size stops the activity and any other size
                        // is stored as the media info.
                        m_nMediaInforWit ++;

                        if( m_nMediaInforWit>15 )  {
                            if( FrmW==0 || FrmH==0){
                                Message message = Message.obtain();
                                message.what = MSG_STOPPLAY;
                                m_MsgHandler.sendMessage(message);
                                return;
                            }
                            m_nMediaInforWit = 0;
                            m_cam.m_sdrecplayFileInfor.FrmH = FrmH;
                            m_cam.m_sdrecplayFileInfor.FrmW = FrmW;
                            m_imgLive.m_pRender.update(m_nBmpW, m_nBmpH);
                        }
                    }
                    return;
                }else {
                    m_imgLive.m_pRender.update(m_nBmpW, m_nBmpH);
                }
            }

            // Frames of at most one byte are not drawn; the remote wrapper treats them as end of
            // file before reaching here.
            if( pFrame.length > 1 )
            {
                // The snapshot is taken once, at the first drawn frame.
                if( m_bNeedSplashImg ) {
                    nvcP2PComm.saveP2PDevSnapshot( 1, m_strSplashImg, 0 );
                    m_bNeedSplashImg = false;
                }
                if (m_nFrameType==1){
                    m_imgLive.m_pRender.updateImage(pFrame);
                }else{
                    m_imgLive.m_pRender.update(pFrame, pUData, pVData);
                }


                // Lets the handler's thread move the seek bar and time label to this frame's
                // timestamp.
                Message message = Message.obtain();
                message.what = MSG_VIDEO_DATA;
                message.arg1 = pkLen;
                message.arg2 = tmv;
                message.obj = null;
                m_MsgHandler.sendMessage(message);
            }
        }
    }

    /**
     * Accepts frames only from the playing camera's handle. A frame of at most one byte marks the
     * end of the file and starts a two-tick close.
     */
    public void OnRecvVideoDataremote(int hnd, int tmv, byte[] pFrame,  int pkLen,int FrameType,byte[] pUData, byte[] pVData,int FrmW,int FrmH  ) {
        if (m_bRemotePlay && m_cam.getCameraP2PHandle() == hnd ) {
            if( pFrame.length > 1 )
            {
                OnRecvVideoData(m_nPlayerIndex, tmv, pFrame, pkLen, FrameType, pUData, pVData, FrmW, FrmH);
            }
            else{
                Log.d(TAG, "Play File Stop ");
                m_nClosePlayer = 2;
            }
        }
    }

    /**
     * Each sample goes to P2PCommSev.PlayAudioSample under m_nPlayerIndex; nothing is played when
     * the service instance is null.
     */
    public void OnRecvAudioData( int plyidx,int tmv, byte[] pFrame, int pkLen  )
    {
        {
            P2PCommSev inst = P2PCommSev.GetInstance();
            if( inst!= null ) {
                inst.PlayAudioSample(m_nPlayerIndex, pFrame);
            }
        }
    }
    /**
     * An empty audio packet from the playing camera marks the end of the file, just as a tiny
     * video frame does.
     */
    public void OnRecvAudioDataREmote( int hnd, int tmv, byte[] pFrame, int pkLen  ) {
        if (m_bRemotePlay && m_cam.getCameraP2PHandle() == hnd ) {
            if( pFrame.length > 0 )
                OnRecvAudioData(m_nPlayerIndex, tmv, pFrame, pkLen);
            else{
                Log.d(TAG, "Play File Stop ");
                m_nClosePlayer = 2;
            }
        }
    }

    /**
     * Posts the start so that doStartPlay runs on the handler's thread, and only while remote
     * playback is still active.
     */
    public void OnRemotePlayStart( int hnd ) {
        if (m_bRemotePlay && m_cam.getCameraP2PHandle() == hnd ) {
            Message message = Message.obtain();
            message.what = MSG_REMOEPLAYSTART;
            m_MsgHandler.sendMessage(message);
        }
    }

    /**
     * A fling on the video acts like a tap, toggling the panel and pausing local playback.
     */
    @Override
    public boolean onCamZoomFling(int sx, int sy, int ex, int ey) {
        onClick( m_imgLive );
        return false;
    }
}
