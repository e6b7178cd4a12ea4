/*
 * Every alarm image, whether from a sensor alarm or a doorbell press, goes through OnAlarmImage.
 * It finds the camera by its connection handle, decides whether the image starts a new alarm, and
 * saves the image. A new alarm also goes to OnNewAlarm, which adds the camera to m_lstAlmCam,
 * starts the shared timer once and may post a notification. OnTimerTick then ticks the listed
 * cameras and drops each one once its alarm is no longer active. The singleton keeps the last
 * Context given to GetInstance(Context).
 */
package com.zenvonia.p2pComm;

import android.content.Context;
import android.util.Log;

import com.cc.view.actiivity.CamApp;
import com.evbelio.app.CamAlarmView;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives alarm and doorbell images from the P2P library: the first image of an alarm makes a
 * database record (kept in the camera's m_AlmRec so the next images of the same alarm join it)
 * and a notification when the camera's push is on; every image is saved under that record. A
 * one-second timer ticks the cameras whose alarm is active until they reset.
 */
public class AlarmMng
{
	/**
	 * Doorbell presses use this alarm type and come with server id and message id both 0.
	 */
	public static final int ALMTYPE_DOORBELL = 4;

	private static AlarmMng m_inst = null;
	private Context m_Context;
	private Timer m_Timer = null;
	private final List<P2PCam> m_lstAlmCam = new ArrayList<P2PCam>();

	private AlarmMng(Context ctx)
	{
		m_Context = ctx;
	}

	public static synchronized AlarmMng GetInstance(Context ctx)
	{
		if( m_inst == null ) m_inst = new AlarmMng(ctx);
		else m_inst.m_Context = ctx;
		return m_inst;
	}

	public static AlarmMng GetInstance()
	{
		// Falls back to the application context when nothing has created the manager yet; still
		// returns null when the application object is missing.
		if( m_inst == null && CamApp.get() != null ) return GetInstance(CamApp.get());
		return m_inst;
	}

	public void OnNewAlarmImageRecv(int loid, int sevId, int msgId, int almType, int almTmv, int phId, int imgIdx, byte[] pImage)
	{
		// phId is not used.
		OnAlarmImage(loid, sevId, msgId, almType, almTmv, imgIdx, pImage);
	}

	public void OnNewDoorBellButtonClick(int loid, int almTmv, int imgIdx, byte[] pImage)
	{
		OnAlarmImage(loid, 0, 0, ALMTYPE_DOORBELL, almTmv, imgIdx, pImage);
	}

	/**
	 * synchronized, so images of one alarm that arrive on several threads cannot each create a
	 * record.
	 */
	synchronized void OnAlarmImage(int loid, int sevId, int msgId, int almType, int almTmv, int imgIdx, byte[] pImage)
	{
		P2PCam cam = P2PCamMng.GetInstance().GetP2PCamByCamHandle(loid);
		if( cam == null )
		{
			Log.d("AlarmMng", "alarm from unknown handle " + loid);
			return;
		}
		String tm = BeanAlamRec.TransCTimeIntToTimeStr(almTmv, false);
		BeanAlamRec rc = cam.m_AlmRec;
		// An image joins the camera's current record only when message id, server id, type and
		// alarm time all match. For example, a second image of message 17 with the same alarm time
		// reuses the record, while message 18 starts a new one.
		if( rc == null || rc.getRECID() != msgId || rc.getSevID() != sevId
				|| rc.getAlmType() != almType || !rc.getAlmTime().equals(tm) )
		{
			rc = new BeanAlamRec();
			rc.setCamID(cam.getCameraID());
			rc.setCamName(cam.getCameraName());
			rc.setUID(cam.GetUID());
			rc.setAlmType(almType);
			rc.setAlmtime(tm);
			rc.setRECID(msgId);
			rc.setSevID(sevId);
			rc.setAlmMsg(almType == ALMTYPE_DOORBELL ? "Doorbell" : m_Context.getString(R.string.str_Alarm));
			// The database id returned by NewAlarmRecord becomes the record's alarm id, and that
			// id names the image files, so it is set before any image is saved.
			rc.setAlmID((int) DBCamStore.getInstance(m_Context).NewAlarmRecord(rc));
			cam.m_AlmRec = rc;
			OnNewAlarm(cam, rc);
		}

		// Images with no bytes, or images that arrive when the card check fails, are dropped, but
		// the record already exists by this point.
		if( pImage != null && pImage.length > 0 && SDCardTool.ChkSDCardOK() )
		{
			SDCardTool sdc = new SDCardTool(m_Context);
			sdc.SaveByteArrayFile(sdc.MakeCameraAlarmImgFile(rc.getUID(), rc.getAlmID(), rc.getAlmTime(), imgIdx),
					pImage, pImage.length, null, true);
		}

		CamAlarmView vw = CamAlarmView.GetInstance();
		// The alarm list screen, if open, is told to reload.
		if( vw != null ) vw.PostMsgDataChanged();
	}

	void OnNewAlarm(P2PCam cam, BeanAlamRec rc)
	{
		cam.OnNewAlarm(rc.getAlmType());
		// The list lock also guards m_Timer, so two new alarms cannot start two timers.
		synchronized (m_lstAlmCam)
		{
			if( !m_lstAlmCam.contains(cam) ) m_lstAlmCam.add(cam);
			if( m_Timer == null )
			{
				// A daemon timer that first fires after 1000 ms and then every 1000 ms; it is
				// never cancelled here.
				m_Timer = new Timer(true);
				m_Timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						OnTimerTick();
					}
				}, 1000, 1000);
			}
		}

		P2PCommSev sev = P2PCommSev.GetInstance();
		// A notification is posted only when the service instance exists and push is enabled for
		// this camera.
		if( sev != null && cam.getCamInfor().isDeviceEnablePush() )
			sev.showNotification(rc.getCamName(), rc.getAlmMsg(), rc.getCamID());
	}

	void OnTimerTick()
	{
		synchronized (m_lstAlmCam)
		{
			// Walking backwards keeps remove(i) from skipping the camera that follows.
			for( int i = m_lstAlmCam.size() - 1; i >= 0; i-- )
			{
				P2PCam cam = m_lstAlmCam.get(i);
				cam.OnAlarmTimerTick();
				if( !cam.isAlarmActived() ) m_lstAlmCam.remove(i);
			}
		}
	}
}
