/*
 * Shows one peer-to-peer camera as a tile: a still logo image over a GL video surface, with play,
 * info, voice and full-screen buttons. LoadP2PCamera binds a camera by UID, first stopping the
 * previous one and saving its last frame as that camera's logo; PlayP2PCamera then requests live
 * data. Frames arrive through OnRecvVideoData, which feeds the renderer and, while the still image
 * is up, posts MSG_VIDEO_STARTLIVE so m_MsgHandler hides it. m_bLiveRun gates which frames are
 * accepted, and m_bLiveImgShow mirrors the still image's visibility. Button clicks go to
 * CallCamShowEvent, and taps on the live area are split into single and double taps by a 200 ms
 * delayed message.
 */
package com.zenvonia.p2pComm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.cc.common.Common;
import com.cc.view.actiivity.CamApp;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.opengl.GLESMyCamView;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class LayCamShow extends FrameLayout implements View.OnClickListener, GLESMyCamView.OnCamZoomEvent {
    public ImageView  m_btnAdd;
    public ImageView  m_btnInfor;
    public ImageView  m_btnVoc;
    public ImageView  m_btnFull;
    public ImageView m_imgLive;
    public GLESMyCamView m_surfaceLive;
    /**
     * Latest whole frame kept for snapshots; a different camera's frames must never land here, so
     * LoadP2PCamera clears it on switching.
     */
    private byte[]  m_pVideoFrame = null;
    /**
     * Size last given to the renderer, so update(wd, hi) runs only when a frame's size changes.
     */
    int m_nBmpH = 0;
    int m_nBmpW = 0;
    int m_nFrameType = 0;
    public FrameLayout m_layBg;
    public ImageView imgCamSingle;
    private SDCardTool m_sdCard;

    public LayCamShow(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children directly to this FrameLayout,
        // which is why findViewById below finds them.
        inflater.inflate(R.layout.lay_cam_show, this);

        m_sdCard = new SDCardTool(getContext());

//添加布局控件
        m_layBg = (FrameLayout) findViewById(R.id.layShowBG);
        m_imgLive = (ImageView) findViewById(R.id.imgLive);
        m_surfaceLive = (GLESMyCamView) findViewById(R.id.surfaceLive);
        m_btnInfor = (ImageView) findViewById(R.id.imgBtnInfor);
        m_btnAdd = (ImageView) findViewById(R.id.imgBtnAdd);
        m_btnVoc = (ImageView) findViewById(R.id.imgBtnVoc);
        m_btnFull = (ImageView) findViewById(R.id.imgBtnFull);
// 图像设置控件
        imgCamSingle = (ImageView) findViewById(R.id.imgCamSingle);
//添加点击响应
        m_btnAdd.setOnClickListener(this);
        m_btnInfor.setOnClickListener(this);
        m_btnVoc.setOnClickListener(this);
        m_imgLive.setOnClickListener(this);
        m_btnFull.setOnClickListener(this);
        m_surfaceLive.setOnClickListener(this);
        m_surfaceLive.m_pRender.ResetVideo();
        // Pinch zoom is off, and zoom events come back to this view, where a fling is treated as a
        // tap.
        m_surfaceLive.SetEnabledScale(false);
        m_surfaceLive.onCamViewEventDo = this;

        // m_Cam is still null here, so the UID test passes: the camera P2PCamMng gives for an
        // empty UID is bound, and RefreshCameraStatus draws the empty "add" layout if that is
        // null.
        LoadP2PCamera("");
    }

    public void onPause() {
        m_surfaceLive.onPause();
    }
    public void onResume() {
        m_surfaceLive.onResume();
        // Forces a redraw of the last frame once the GL surface is back.
        m_surfaceLive.m_pRender.RefreshFrame();
    }

    private void updateCameraStatus(P2PCam cam) {
        imgCamSingle.setVisibility(VISIBLE);
        // Exceptions from the status checks are swallowed, so the icon keeps its last image.
        try {
            if (cam.ISDeviceOnline())
                imgCamSingle.setImageResource(R.drawable.camera_online);
            else if (cam.ISDeviceOffline())
                imgCamSingle.setImageResource(R.drawable.camera_offline);
            else
                imgCamSingle.setImageResource(R.drawable.camera_connecting);
        }catch(Exception e){
        }
    }

    /**
     * Both branches end with the still image shown; disabling first copies the current frame into
     * the camera logo when the camera is streaming and the SD card is usable.
     */
    public void SetLiveVideoSurfaceEnb(boolean enb)
    {
        if(m_Cam != null)
        {
            if (enb) {
                SetLiveImageshow(true);
                m_surfaceLive.setBackgroundColor(Color.TRANSPARENT);
            }else
            {
                if (m_Cam.ISLiveMedia() && m_bLiveRun && m_sdCard.SDCardOK()  && m_Cam!=null) {
                    String fl = m_sdCard.GetCameraImageFilePath(m_Cam.GetUID());
                    // false means no toast and no media record: only the file is written.
                    if (SaveCurrentCamImage(fl, false)) {
                        m_Cam.UpdateCameraLogo(fl);
                        m_imgLive.setImageBitmap(m_Cam.GetCameraLogo());
                    }
                }
                SetLiveImageshow(true);
            }
        }
    }

    void ShowMsg(String msg)
    {
        Toast.makeText(getContext().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the cached frame when it is longer than 32 bytes, otherwise asks the camera library for
     * a snapshot. With shwmsg, a successful save also adds a snapshot media record to the database
     * and shows a toast. Returns true only when a file was written.
     */
    boolean SaveCurrentCamImage(String fl, boolean shwmsg) {
        boolean bok = false;
        if(m_pVideoFrame != null && m_pVideoFrame.length > 32) {
            byte[] pframe = m_pVideoFrame;
            if (shwmsg) {
                StringBuffer sb = new StringBuffer(256);
                sb.append(getResources().getString(R.string.strinfo_SnapshotSave));
                // The buffer starts with the saved-snapshot text; whatever it holds after
                // SaveByteArrayFile is what the toast shows.
                if (m_sdCard.SaveByteArrayFile(fl, pframe, pframe.length, sb, true)) {
                    BeanMediaRec rc = new BeanMediaRec();
                    rc.SetupNewImageSnapshotJPG(fl, m_Cam.getCamInfor());
                    DBCamStore db = DBCamStore.getInstance(getContext());
                    db.NewCamMediaRecord(rc);
                    ShowMsg(sb.toString());
                    bok = true;
                }
            } else {
                bok = m_sdCard.SaveByteArrayFile(fl, pframe, pframe.length, null, true);
            }
        }else {
            try {
                // A library exception is logged and the method returns false.
                if (m_Cam!=null && m_Cam.SaveCurrentP2PLibLiveSnapshot(fl)){
                    if (shwmsg) {
                        BeanMediaRec rc = new BeanMediaRec();
                        rc.SetupNewImageSnapshotJPG(fl, m_Cam.getCamInfor());
                        DBCamStore db = DBCamStore.getInstance(getContext());
                        db.NewCamMediaRecord(rc);
                        ShowMsg(getResources().getString(R.string.strinfo_SnapshotSave));
                    }
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return bok;
    }

    /**
     * Acts only while the camera streams or m_bLiveRun is set. The stream is stopped before the
     * snapshot, yet m_pVideoFrame still holds the last frame, so the logo shows where playback
     * stopped.
     */
    public void StopCurrentCamPlay()
    {
        if (m_Cam != null && (m_Cam.ISLiveMedia() || m_bLiveRun)) {
            m_Cam.StopAllMediaData();//发送停止所有视，音频媒体请求
            m_Cam.StopRecord();
            m_surfaceLive.m_pRender.ResetVideo();
            m_bLiveRun = false;
            m_btnVoc.setImageResource(R.drawable.tool_voc0);
            if (m_sdCard.SDCardOK()  && m_Cam!=null) {
                String fl = m_sdCard.GetCameraImageFilePath(m_Cam.GetUID());
                if(SaveCurrentCamImage(fl, false)) {
                    m_Cam.UpdateCameraLogo(fl);

                    MainActivity cl = MainActivity.getInstance();
                    if(cl != null){
                        // MainActivity may not exist yet, so the status refresh is posted only
                        // when an instance is found.
                        cl.PostUpdateDevStatusMsg();
                    }
                }
            }

            m_imgLive.setImageBitmap(m_Cam.GetCameraLogo());
            SetLiveImageshow(true);
            System.gc();
        }
    }

    /**
     * An offline camera always gets a toast; a camera that is neither online nor offline gets one
     * only with bmsg. Audio is requested when the speaker is already open or baudio is set.
     * Returns true only when RequLiveData succeeds; the still image stays until the first frame
     * arrives.
     */
    public boolean PlayP2PCamera(boolean bmsg, boolean baudio)
    {
        boolean bPlay = false;
        if (m_Cam != null) {
            if (m_Cam.ISDeviceOffline()) {
                ShowMsg(getResources().getString(R.string.stralm_CameraOffLine));
            }else
            if (!m_Cam.ISDeviceOnline()) {
                if (bmsg)
                    ShowMsg(getResources().getString(R.string.stralm_CameraOffLine));
            } else {
                boolean bvoc = false;
                if (m_Cam.ISSpeakerOpened() || baudio)
                    bvoc = true;

                // The relay check gets a second try, and the connection is closed only after both
                // return below 1.
                if(m_Cam.CheckAndRequRelayConnect() < 1) {
                    if (m_Cam.CheckAndRequRelayConnect() < 1) {
                        if (bmsg)
                            ShowMsg(getResources().getString(R.string.stralm_network_timeout));
                        m_Cam.closeDeviceConnection();
                        return bPlay;
                    }
                }

                // Clears the renderer so no old picture shows before new frames come.
                m_surfaceLive.m_pRender.ResetVideo();
                if (!m_Cam.RequLiveData(true, bvoc)) {
                    if (bmsg)
                        ShowMsg(getResources().getString(R.string.stralm_RequMediaErr));
                    m_Cam.closeDeviceConnection();
                } else {
                    bPlay = true;
                    if(bvoc) {
                        m_btnVoc.setImageResource(R.drawable.tool_voc1);
                    }else
                        m_btnVoc.setImageResource(R.drawable.tool_voc0);
                    m_bLiveRun = true;
                    // The play button is hidden while the stream runs.
                    m_btnAdd.setVisibility(View.GONE);
                }
            }
        }
        return bPlay;
    }

    /**
     * Redraws buttons and the status icon from the bound camera, and resets m_bLiveRun from the
     * camera's own live state.
     */
    public void RefreshCameraStatus()
    {
        P2PCam pCam = m_Cam;
        if (pCam == null) {
            imgCamSingle.setVisibility(GONE);
            m_imgLive.setImageBitmap(null);
            m_imgLive.setScaleType(ImageView.ScaleType.FIT_CENTER);
            m_btnAdd.setImageResource(R.drawable.btn_add_w);
            m_btnAdd.setVisibility(View.VISIBLE);
            m_btnInfor.setVisibility(View.INVISIBLE);
            m_btnVoc.setVisibility(View.GONE);
            SetLiveImageshow(true);
        } else {
            updateCameraStatus(pCam);
            m_bLiveRun = pCam.ISLiveMedia();
            m_imgLive.setImageBitmap(pCam.GetCameraLogo());
            // While streaming, the still image is left as it is, so the video surface stays
            // uncovered.
            if(!m_bLiveRun){
                SetLiveImageshow(true);
            }
            m_btnAdd.setImageResource(R.drawable.btn_play_w);
            if(!m_bLiveRun) {
                m_btnAdd.setVisibility(View.VISIBLE);
            }else
            {
                m_btnAdd.setVisibility(View.GONE);
            }
            m_btnInfor.setVisibility(View.VISIBLE);
            m_btnVoc.setVisibility(View.VISIBLE);
        }
    }

    public void HideCameraInforBtn()
    {
        m_btnInfor.setVisibility(View.INVISIBLE);
    }

    public void SetPlayPause(boolean play)
    {
        if(play) {
            // playing is only kept when the camera is already streaming
            if (m_Cam == null || !m_Cam.ISLiveMedia())
                return;
        }
        m_bLiveRun = play;
    }

    /**
     * Always returns true. Passing the bound camera's UID again (case ignored) keeps the current
     * stream; any other UID stops and snapshots the old camera first.
     */
    public boolean LoadP2PCamera(String uid)
    {
        SetLiveVideoSurfaceEnb(true);
        if(m_Cam == null || !m_Cam.GetUID().equalsIgnoreCase(uid)) {
            StopCurrentCamPlay();
            // Stops the next snapshot from writing the old camera's frame under the new camera's
            // UID.
            m_pVideoFrame = null;
            m_Cam = P2PCamMng.GetInstance().GetP2PCamByCamUID(uid);
            RefreshCameraStatus();
        }
        return true;
    }

    /**
     * Listener callbacks; this class ignores their boolean results.
     */
    public interface OnLayCamShowEvent{
        boolean OnCamSelectClick(LayCamShow layCamShow);
        boolean OnCamShow_InforClick(LayCamShow layCamShow);
        boolean OnCamShow_BtnAddClick(LayCamShow layCamShow);
        boolean OnCamSwitchToFull(LayCamShow layCamShow);
        boolean OnCamLiveDoubleClick(LayCamShow layCamShow);
        boolean OnCamSpeakerChanged(LayCamShow layCamShow, boolean bSpeakerOpen);
    }

    /**
     * While null, onClick does nothing at all.
     */
    public OnLayCamShowEvent CallCamShowEvent = null;

    public P2PCam m_Cam = null;
    public boolean m_bLiveRun = false;
    /**
     * Player index passed to the attach and detach calls when the speaker is toggled.
     */
    public int m_nCamIndex = 0;

    /**
     * Time of a first tap still waiting for a possible second; 0 when none is pending.
     */
    long  m_nLiveDublClickTkt = 0;
    @Override
    public void onClick(View v) {
        if(CallCamShowEvent != null){
//按键响应
            if (v == m_btnAdd) {
                CallCamShowEvent.OnCamShow_BtnAddClick(this);
            } else if (v == m_btnInfor) {
                CallCamShowEvent.OnCamShow_InforClick(this);
            } else if (v == m_btnFull) {
                CallCamShowEvent.OnCamSwitchToFull(this);
            }else if(v == m_imgLive || v == m_surfaceLive){
                long nw = System.currentTimeMillis();
                // Example: a tap at 1000 ms stores 1000 and posts MSG_CLKEVENT for 1200; a tap at
                // 1150 differs by 150, resets the mark to 0 and fires the double click, so
                // DoClickEventChk at 1200 sees 0 and skips the select.
                if((nw-m_nLiveDublClickTkt) < 200){
                    m_nLiveDublClickTkt = 0;
                    CallCamShowEvent.OnCamLiveDoubleClick(this);
                }else{
                    // A tap with no second one within 200 ms is a select click (DoClickEventChk).
                    m_nLiveDublClickTkt = nw;
                    m_MsgHandler.sendEmptyMessageDelayed(MSG_CLKEVENT, 200);
                }
            }else if (v == m_btnVoc) {
                // The speaker toggles only for an online camera, and on a WAN link only with a
                // subscription.
                if(m_Cam != null && m_Cam.ISDeviceOnline()) {
                    boolean hasSubscription = CamApp.get().getBoolean(Common.KEY_SUBSCRIBED);
                    // audio over WAN requires a subscription
                    if(!m_Cam.getCamStatusMsg().equalsIgnoreCase("Online(WAN)")
                                || hasSubscription) {
                        if (m_Cam.ISSpeakerOpened()) {
                            // The player index is detached before audio is turned off and attached
                            // before it is turned on; onResume then redraws the surface.
                            P2PCommSev.GetInstance().CameraDetachPlayerIndex(GetCameraHandle(), m_nCamIndex);
                            CamLiveSpeaker(false);
                        } else {
                            P2PCommSev.GetInstance().CameraAttachPlayerIndex(GetCameraHandle(), m_nCamIndex);
                            CamLiveSpeaker(true);
                            onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs on m_MsgHandler: the live request is sent again with the new audio choice, and only
     * turning the speaker on is reported to the listener.
     */
    public void CamLiveSpeaker_MsgDo(int on) {
        boolean bSpeakerOn = on == 1;
        m_Cam.RequLiveData(true, bSpeakerOn);
        if (bSpeakerOn) {
            m_btnVoc.setImageResource(R.drawable.tool_voc1);
            if(CallCamShowEvent != null){
                CallCamShowEvent.OnCamSpeakerChanged(this,  bSpeakerOn);
            }
        }else
            m_btnVoc.setImageResource(R.drawable.tool_voc0);
    }

    /**
     * The icon changes at once, while the request goes through the handler 20 ms later.
     */
    public void CamLiveSpeaker(boolean on) {
        if(m_Cam != null && m_Cam.ISDeviceOnline()) {
            m_btnVoc.setImageResource(on ? R.drawable.tool_voc1 : R.drawable.tool_voc0);
            Message msg = Message.obtain();
            msg.what = MSG_AUDIO_CTL;
            msg.arg1 = on ? 1 : 0;
            m_MsgHandler.sendMessageDelayed(msg, 20);

        }
    }

    /**
     * True only when the handle belongs to the bound camera and its speaker is open.
     */
    public boolean isSpeakerDataForMe(int  CamHandle)
    {
        return m_Cam != null && m_Cam.getCameraP2PHandle() == CamHandle
                && m_Cam.ISSpeakerOpened();
    }
    /**
     * Values of msg.what for m_MsgHandler.
     */
    public static final int MSG_VIDEO_DATA = 1;
    public static final int MSG_AUDIO_DATA = 2;
    public static final int MSG_TIMER = 3;
    public static final int MSG_CLKEVENT = 4;
    public static final int MSG_VIDEO_STARTLIVE = 5;
    public static final int MSG_AUDIO_CTL = 6;
    /**
     * Fires the select click only while a single tap is still pending.
     */
    public void DoClickEventChk()
    {
        if (m_nLiveDublClickTkt != 0) {
            m_nLiveDublClickTkt = 0;
            CallCamShowEvent.OnCamSelectClick(this);
        }
    }
    @SuppressLint("HandlerLeak")
    private Handler m_MsgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_DATA:
                    ProcessVideoMsg(msg);
                    break;
                case MSG_VIDEO_STARTLIVE:
                    // Checked again because the stream may have stopped between posting and
                    // delivery.
                    if (m_bLiveRun)
                        SetLiveImageshow(false);
                break;
                case MSG_CLKEVENT:
                    DoClickEventChk();
                    break;
                case MSG_AUDIO_CTL:
                    CamLiveSpeaker_MsgDo(msg.arg1);
                    break;
            }
        }
    };

    public void doSelected(boolean bsel){
        if(bsel){
            m_layBg.setBackgroundResource(R.color.select_color);
        }else{
            m_layBg.setBackgroundResource(R.color.clr_tabbg);
        }
    }

    /**
     * Decodes the bytes at full size; returns null when decoding fails or throws. The stream is
     * closed in every case.
     */
    Bitmap decodeBitmapImg(byte[] pdata){
        Bitmap bmpcmd = null;
        InputStream istr = null;
        try {
            int nSampSize = 1;
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inSampleSize = nSampSize;
            opt.inInputShareable = true;
            opt.inPurgeable = true;
            istr = new ByteArrayInputStream(pdata);
            SoftReference srf = new SoftReference(BitmapFactory.decodeStream(istr, null, opt));
            bmpcmd = (Bitmap) srf.get();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(istr != null){
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bmpcmd;
    }



    public void ProcessVideoMsg(Message msg){
            // Frames are kept only while live, and a message with both args 0 is ignored.
            if (m_bLiveRun) {
                if (msg.arg1 == 0 && msg.arg2 == 0)
                    return;
                m_pVideoFrame = (byte[]) msg.obj;
            }
    }

    /**
     * Accepts a frame only while live and only for the bound camera's handle. It returns true for
     * any accepted frame, even one of length 1 or less, which is not drawn.
     */
    public boolean OnRecvVideoData(int CamHandle, int frmid, int tmv, int wd, int hi, int FrameType, byte[] pFrame, int pkLen)
    {
        boolean blive = false;
        if(m_bLiveRun && m_Cam != null && m_Cam.getCameraP2PHandle() == CamHandle) {
                m_nFrameType = FrameType;
            if(pFrame.length > 1) {
                m_pVideoFrame = pFrame;
                if (wd != m_nBmpW || hi != m_nBmpH){
                    m_surfaceLive.m_pRender.update(wd, hi);
                    m_nBmpW = wd;
                    m_nBmpH = hi;
                }
                // Posted for every frame until the handler hides the still image and clears
                // m_bLiveImgShow; then the posting stops.
                if (m_bLiveImgShow) {
                    Message msg = Message.obtain();
                    msg.what = MSG_VIDEO_STARTLIVE;
                    msg.arg1 = wd;
                    msg.arg2 = hi;
                    msg.obj = null;
                    m_MsgHandler.sendMessage(msg);
                }
                m_surfaceLive.m_pRender.updateImage(pFrame);
            }
            blive = true;
        }
        return blive;
    }
    boolean     m_bLiveImgShow = true;
    /**
     * The view is touched only when the value changes.
     */
    void SetLiveImageshow(boolean shw)
    {
        if(m_bLiveImgShow != shw) {
            m_bLiveImgShow = shw;
            m_imgLive.setVisibility(shw?View.VISIBLE:View.GONE);
        }
    }
    /**
     * Planar variant: with a U plane of 32 bytes or more, frames of type 1 are drawn as one buffer
     * and kept for snapshots, while other types go to the renderer as Y, U and V planes and are
     * not kept. Shorter or missing U data goes to the single-buffer overload.
     */
    public boolean OnRecvVideoData(int CamHandle, int frmid, int tmv, int wd, int hi, int FrameType, byte[] pFrame, int pkLen, byte[]pUData, byte[] pVData){
        boolean blive = false;
        if(m_bLiveRun && m_Cam != null && m_Cam.getCameraP2PHandle() == CamHandle) {
            if(pUData != null && pUData.length >= 32) {
                m_nFrameType = FrameType;
                // Example: a 1280-wide frame asks the camera for 640x480 each time, yet this frame
                // is still drawn at 1280.
                if(wd > 640)
                    m_Cam.SetVideoResultion(640, 480);
                if(pFrame.length > 1) {
                    if (wd != m_nBmpW || hi != m_nBmpH){
                        m_surfaceLive.m_pRender.update(wd, hi);
                        m_nBmpW = wd;
                        m_nBmpH = hi;
                    }

                    if (m_bLiveImgShow) {
                        Message msg = Message.obtain();
                        msg.what = MSG_VIDEO_STARTLIVE;
                        msg.arg1 = wd;
                        msg.arg2 = hi;
                        msg.obj = null;
                        m_MsgHandler.sendMessage(msg);
                    }
                    if(m_nFrameType==1) {
                        m_pVideoFrame = pFrame;
                        m_surfaceLive.m_pRender.updateImage(pFrame);
                    }else
                        m_surfaceLive.m_pRender.update(pFrame, pUData, pVData);
                }
                blive = true;
            }else
                blive = OnRecvVideoData(CamHandle, frmid, tmv, wd, hi, FrameType, pFrame, pkLen);
        }
        return blive;
    }

    @Override
    public boolean onCamZoomFling(int sx, int sy, int ex, int ey) {
        // A fling on the surface counts as a tap on it, so it enters the single and double tap
        // logic; false is returned.
        onClick(m_surfaceLive);
        return false;
    }

    public int GetCameraHandle()
    {
        // 0 when no camera is bound.
        return m_Cam==null?0:m_Cam.getCameraP2PHandle();
    }
}
