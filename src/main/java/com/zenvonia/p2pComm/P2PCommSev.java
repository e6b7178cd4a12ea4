/*
 * A started Android service that brings up the peer-to-peer camera stack once, owns one audio
 * recorder and four audio players, posts alarm and "running" notifications, and resets the stack's
 * network address whenever connectivity changes. onCreate builds the players and recorder and
 * publishes the instance through a static field. The first onStartCommand runs InitP2PComm and
 * starts the audio objects, and later start commands do nothing new. onDestroy tears the stack
 * down, unregistering the network receiver first. Incoming audio frames go through
 * PlayAudioSample, which sends them to player 0 or, in four-view mode, to the player attached to
 * the frame's camera handle.
 */
package com.zenvonia.p2pComm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.tools.DBCamStore;

public class P2PCommSev extends Service {
    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private static int NOTIFICATION = 0;

	/**
	 * Set in onCreate and on every start command, and cleared in onDestroy, so GetInstance returns
	 * null before creation and after destruction.
	 */
	private static P2PCommSev m_inst;
    /**
     * Stays false until the first onStartCommand finishes init. It stops repeated start commands
     * from re-initialising, and it tells onDestroy whether the receiver was registered.
     */
    private boolean m_bruning;
    private NotificationManager mNM;
	/**
	 * Raised by showNotification and read-and-cleared by ISAlarmNotifyShow, so each alarm is
	 * reported once.
	 */
	private boolean m_bAlarmNotf;
	public int m_nAlmCamID;
    private ConnectivityManager m_ConnectivityManager;
    private NetworkInfo m_netInfo;

    //p2p recod
    public AudioRec m_ADRecord;

    //多画面状态监视播放对象。
    AudioPlayer m_MultiPlayer[];
    /**
     * Decides how PlayAudioSample routes frames. It is true only between Start4SoundPlayer and
     * Exit4SoundPlayer.
     */
    boolean m_bSoundPlay4Mode;

    /**
     * Players and recorder stay null until onCreate, so no audio method may be called on an
     * instance that has only been constructed.
     */
    public P2PCommSev() {
        super();
        m_bruning = false;
        m_bAlarmNotf = false;
        m_ADRecord = null;

        m_MultiPlayer = null;
        m_bSoundPlay4Mode = false;
    }

    /**
     * Returns the Wi-Fi IPv4 address packed into an int, or 0 when Wi-Fi is off. Only Wi-Fi is
     * checked, so a device that is on mobile data alone also gets 0. The scan request does not
     * change the value returned, because the connection info is read before it.
     */
    int GetMYIPAddress(){
        int nRetIP;
        WifiManager wifimanage = (WifiManager)this.getSystemService(WIFI_SERVICE);//获取WifiManager
        //检查wifi是否开启
        if (!wifimanage.isWifiEnabled()){
            nRetIP = 0;
        }
        else{
            WifiInfo wifiinfo= wifimanage.getConnectionInfo();
            wifimanage.startScan();
            nRetIP = wifiinfo.getIpAddress();
        }
        return nRetIP;
    }

    /**
     * Clears the stored records and creates the alarm manager first. It then initialises the
     * server with the current local IP and sets the decoder mode, and only after that loads every
     * camera into the stack.
     */
    public void InitP2PComm(){
        DBCamStore.getInstance(this).ClearDBRecordMaxRec();
        AlarmMng.GetInstance(this);
        nvcP2PComm.InitP2PServer("203.0.113.10", "p2p.relay.example", "", "", (short) 10200, GetMYIPAddress());
        nvcP2PComm.setH264DecoderMode(1);

        P2PCamMng.GetInstance().LoadAllCamToP2PComm();
        // Registered last; onDestroy unregisters it only once this method has run (m_bruning),
        // as unregisterReceiver throws IllegalArgumentException for a receiver never registered.
        RegNetworkMonitor();

        Log.i("P2PCommSev", "ELAIN_GetProtoVersion: " + nvcP2PComm.ELAINGetProtoVersion());
    }

    /**
     * Returns null outside the span from onCreate to onDestroy, so callers must check for it.
     */
    public static P2PCommSev GetInstance(){
        return m_inst;
    }

    public boolean isRuning(){
        return m_bruning;
    }

    /**
     * Class for clients to access.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with
     * IPC.
     */
    class P2PCommSevBinder extends Binder {
        /**
         * Gives in-process clients the running service object directly.
         */
        public P2PCommSev getService() {
            return P2PCommSev.this;
        }
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new P2PCommSevBinder();
    /**
     * When binding to the service, we return the local binder
     * that gives access to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding never calls InitP2PComm. A client that only binds gets players that exist but
        // have not been started.
        return mBinder;
    }

    @Override
    public void onCreate() {
        // The two static contexts are set before anything else, so those classes can reach the
        // service during init.
        m_bruning = false;

		P2PCamMng.m_Context = this;
		P2PCommDef.m_Context = this;

        // Four players back the four-view mode. Player 0 also serves as the single-view player.
        m_MultiPlayer = new AudioPlayer[4];
        for(int ii=0; ii<m_MultiPlayer.length; ii++){
            m_MultiPlayer[ii] = new AudioPlayer();
        }

        //record
        m_ADRecord = new AudioRec();

		m_inst = this;

        // Get a reference to the NotificationManager to show in-set notification.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
		
		// The intent is null when the system restarts the sticky service, and it is logged as
		// null.
		Log.i("P2PCommSev", "Received start id " + startId + ": " + intent);
		m_inst = this;

        // Init runs only once per service instance. START_STICKY is returned on both paths, so the
        // system recreates the service after killing it.
        if(!m_bruning){
            InitP2PComm();

            // All four players are started with the same arguments as the recorder.
            m_ADRecord.InitAudioRec(8000, 2 );

            for(int ii=0; ii<m_MultiPlayer.length; ii++){
                m_MultiPlayer[ii].StartAudioPlayer(8000, 2);
            }

            m_bruning = true;
            return Service.START_STICKY;
        }
        
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Unregistered first so no connectivity change can call ResetNetworkCnnt while the stack
        // is being destroyed; a service only bound, never started, never registered it.
        if(m_bruning)
            UnregNetworkMonitor();

        // The camera manager is destroyed before the communication stack it was loaded into.
        P2PCamMng.DestoryCamMng();
        nvcP2PComm.DestoryP2PComm();

        //record
        m_ADRecord.DestoryAudioREcord();
        m_ADRecord = null;

        // The null check makes a second teardown harmless.
        if(m_MultiPlayer != null){
            for(int ii=0; ii<m_MultiPlayer.length; ii++){
                m_MultiPlayer[ii].StopAudioPlay();
                m_MultiPlayer[ii] = null;
            }

            m_MultiPlayer = null;
        }

        // Cancel the persistent notification.
        RemoveAppRuningTips();

        Log.i("P2PCommSev", "Server Stop");

		// Cleared after teardown so GetInstance reports the service as gone.
		m_inst = null;

        super.onDestroy();
    }

    /**
     * Attaches one camera handle per player before turning the mode on. PlayAudioSample therefore
     * routes by handle only after all four are attached.
     */
    public void Start4SoundPlayer(int h1, int h2, int h3, int h4){
        m_MultiPlayer[0].CameraAttachPlayer(h1);
        m_MultiPlayer[1].CameraAttachPlayer(h2);
        m_MultiPlayer[2].CameraAttachPlayer(h3);
        m_MultiPlayer[3].CameraAttachPlayer(h4);
        m_bSoundPlay4Mode = true;
    }

    /**
     * The mode is turned off first, and then handle 0 is attached to each player. The null check
     * allows a call after onDestroy.
     */
    public void Exit4SoundPlayer(){
        m_bSoundPlay4Mode = false;
        if(m_MultiPlayer != null){
            m_MultiPlayer[0].CameraAttachPlayer(0);
            m_MultiPlayer[1].CameraAttachPlayer(0);
            m_MultiPlayer[2].CameraAttachPlayer(0);
            m_MultiPlayer[3].CameraAttachPlayer(0);
        }
    }

    /**
     * Example: in four-view mode with handles 11, 12, 13 and 14 attached, a frame from 13 goes to
     * player 2. A frame from 99 matches no player and returns false. Outside that mode every frame
     * goes to player 0, whatever its handle.
     */
    public boolean PlayAudioSample(int cmHandle, byte[] pFrame){
        boolean rs = false;
        if(m_bSoundPlay4Mode){
            for(int ii=0; ii<m_MultiPlayer.length; ii++){
                if(m_MultiPlayer[ii].GetPlayerCamHandle() == cmHandle){
                    rs = m_MultiPlayer[ii].PlayAudioSample(cmHandle, pFrame, pFrame.length);
                    break;
                }
            }
        }
        else{
            rs = m_MultiPlayer[0].PlayAudioSample(cmHandle, pFrame, pFrame.length);
        }
        return rs;
    }
    
    public boolean isSoundPlay4Mode(){
        return m_bSoundPlay4Mode;
    }

    /**
     * The single-view methods below all act on player 0 only.
     */
    public void PausePlayAudio(boolean pause){
        m_MultiPlayer[0].PausePlayAudio(pause);
    }

    public int GetPlayerCamHandle(){
        return m_MultiPlayer[0].GetPlayerCamHandle();
    }

    public boolean CameraAttachPlayer(int cmhandle){
        return m_MultiPlayer[0].CameraAttachPlayer(cmhandle);
    }

    public boolean CameraDetachPlayer(int cmhandle){
        return m_MultiPlayer[0].CameraDetachPlayer(cmhandle);
    }

    /**
     * The index must be 0 to 3. Any other value throws ArrayIndexOutOfBoundsException.
     */
    public boolean CameraAttachPlayerIndex(int cmhandle, int index){
        return m_MultiPlayer[index].CameraAttachPlayer(cmhandle);
    }

    public boolean CameraDetachPlayerIndex(int cmhandle, int index){
        return m_MultiPlayer[index].CameraDetachPlayer(cmhandle);
    }

    /**
     * Uses the fixed id NOTIFICATION, so each new alarm replaces the one shown before.
     * FLAG_UPDATE_CURRENT with request code 0 makes a pending tap carry the newest camId.
     */
    public void showNotification(String title, String msg, int camid) {
        Intent prm = new Intent(this, MainActivity.class);
        prm.putExtra("startup", "alarm");

        m_nAlmCamID = camid;
        prm.putExtra("camId", camid);
        prm.setAction("LiveCam");

        m_bAlarmNotf = true;

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, prm, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        long when = System.currentTimeMillis();

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder  notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon_white)
                .setLargeIcon(largeIcon)
                .setContentTitle(title) 
                .setContentText(msg) 
                .setWhen(when)
                .setColor(getResources().getColor(R.color.theme_blue))                
                .setAutoCancel(true) 
                .setContentIntent(contentIntent);

        Uri uri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.setSound(uri);
        
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationManager.notify(NOTIFICATION, notification.build());
    }

    /**
     * Read-once: a second call returns false until another alarm is shown.
     */
    public boolean ISAlarmNotifyShow() {
		boolean rs = m_bAlarmNotf;
		m_bAlarmNotf = false;
        return rs;
    }    

    /**
     * Cancels both the alarm id and the running-tips id.
     */
    public void RemoveAppRuningTips(){
        mNM.cancel(NOTIFICATION);
        mNM.cancel(NOTIFICATION+1);
    }

    /**
     * An ongoing, non-dismissable notification. Request code NOTIFICATION+1 keeps its
     * PendingIntent apart from the alarm's, and flag 0 keeps an existing matching one unchanged.
     */
    public void showAppRuningTips(Context ctx, String title, String msg){
        Intent prm = new Intent(ctx, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(ctx, NOTIFICATION+1, prm, 0);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        
        long when = System.currentTimeMillis();

        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder  notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon_white)
                .setLargeIcon(largeIcon)
                .setContentTitle(title) 
                .setContentText(msg) 
                .setWhen(when) 
                .setColor(getResources().getColor(R.color.theme_blue))
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent);

        Uri uri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.setSound(uri);
        
        notification.setPriority(NotificationCompat.PRIORITY_LOW);
        notificationManager.notify(NOTIFICATION+1, notification.build());
    }

	void RegNetworkMonitor(){
		//注册网络变化监听类
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//添加网络变化监听
		registerReceiver(m_NetReceiver, mFilter); 
	}

	/**
	 * Must run only after RegNetworkMonitor, which onDestroy ensures through m_bruning.
	 */
	void UnregNetworkMonitor(){
		unregisterReceiver(m_NetReceiver);
	}
	
	/**
	 * Runs on each connectivity broadcast and caches the manager and active network in fields. It
	 * resets the stack with the current Wi-Fi IP even when the network is gone, in which case the
	 * value is 0.
	 */
	private BroadcastReceiver m_NetReceiver = new BroadcastReceiver() {
    	@Override
        public void onReceive(Context context, Intent intent) {
    		String strAction = intent.getAction(); 	
    		if(strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
    			m_ConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);    			   			
    			m_netInfo = m_ConnectivityManager.getActiveNetworkInfo();
    			if(m_netInfo != null){
    				Log.i("P2PCommSev", String.format("NetworkInfo Changed: %s", m_netInfo.getTypeName()));
    			}
    			else{
    				Log.i("P2PCommSev", "NetworkInfo Changed: NULL");
    			}  
    			    			
    			nvcP2PComm.ResetNetworkCnnt(GetMYIPAddress());
    		}
    	}
	};
}
