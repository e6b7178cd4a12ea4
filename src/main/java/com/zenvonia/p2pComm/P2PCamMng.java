/*
 * Keeps one process-wide registry of cameras. On the first GetInstance call it reads every stored
 * camera row into a list of P2PCam objects, then loads four window-slot config records and the
 * sound-bar hidden flag. Lookups by UID, database ID, P2P handle, list index or online position
 * scan that list under a reentrant lock. Device callbacks resolve a handle to a camera and forward
 * the event to it, while add, update and delete write the database first and then adjust the list.
 * DestoryCamMng tears everything down, so the next GetInstance reloads from the database.
 */
package com.zenvonia.p2pComm;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.cc.view.actiivity.CamApp;
import com.evbelio.app.MainActivity;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.bean.BeanSysCfg;
import com.zenvonia.p2pComm.tools.DBCamStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *  P2P Camera管理模块
 */
public class P2PCamMng {

	/**
	 * Created lazily by GetInstance with no synchronization, and reset to null by DestoryCamMng.
	 */
	private static P2PCamMng m_inst = null;

	/**
	 * Never assigned in this class; database access goes through CamApp's application context
	 * instead.
	 */
	public static Context m_Context = null;

	// 摄像机列表操作锁
	private Lock m_lock = new ReentrantLock();

	// 窗口中的四个摄像机
	public BeanSysCfg[] m_camWin4 = new BeanSysCfg[4];

	// 声音条隐藏
	private boolean m_bHideSoundBar = true;

	// 摄像机的列表
	public List<P2PCam> m_lstCam = new ArrayList<P2PCam>();

	/**
	 * Loading happens in the constructor, so the first GetInstance call does database reads on the
	 * calling thread.
	 */
	private P2PCamMng() {

		LoadAllCamFromDB();
	}

	public static P2PCamMng GetInstance() {

		if (m_inst == null)
			m_inst = new P2PCamMng();
		return m_inst;
	}

	/**
	 * Destroys and clears every camera before dropping the instance, so a later GetInstance builds
	 * a fresh manager.
	 */
	public static void DestoryCamMng()
	{
		if(m_inst != null)
		{
			m_inst.ClearAllCamMng();
			m_inst = null;
		}
	}

	private void ClearAllCamMng()
	{
		m_lock.lock();
		try {
			for(P2PCam cam : m_lstCam)
			{
				cam.Destory();
			}
			m_lstCam.clear();
		}finally {
			m_lock.unlock();
		}
	}

	// 从后台数据库中读取登记的全部摄像机和设置
	private void LoadAllCamFromDB() {

		m_lock.lock();
		try {

			DBCamStore dbs = DBCamStore.getInstance(CamApp.get().getApplicationContext());

			// 读取全部摄像机
			Cursor csr = dbs.SehAllCamera();
			// On an empty cursor isAfterLast is already true after moveToFirst, so zero rows leave
			// the list empty.
			csr.moveToFirst();
			while (!csr.isAfterLast()) {
				BeanCam cm = BeanCam.ReadCamFromDB(csr);
				m_lstCam.add(new P2PCam(cm));
				csr.moveToNext();
			}

			csr.close();

			// 读取四个摄像机的窗口位置
			LoadAllCameraWin4();

			// 声音条隐藏
			m_bHideSoundBar = dbs.GetSysConfigBooleanByKey(BeanSysCfg.SYSKEY_SOUNDBAR_HIDE);

		} finally {
			m_lock.unlock();
		}

	}

	public void LoadAllCamToP2PComm() {

		// Visits cameras in list order without taking the lock.
		for(P2PCam cam : m_lstCam)
		{
			cam.LoadtoP2PDevice();
		}
	}

	// 读取四摄像机的窗口位置
	public void LoadAllCameraWin4() {

		DBCamStore dbs = DBCamStore.getInstance(CamApp.get().getApplicationContext());
		m_camWin4[0] = dbs.GetSysConfigByKey(BeanSysCfg.SYSKEY_WIN4_1);
		m_camWin4[1] = dbs.GetSysConfigByKey(BeanSysCfg.SYSKEY_WIN4_2);
		m_camWin4[2] = dbs.GetSysConfigByKey(BeanSysCfg.SYSKEY_WIN4_3);
		m_camWin4[3] = dbs.GetSysConfigByKey(BeanSysCfg.SYSKEY_WIN4_4);
	}

	// 更新摄像机到四个位置
	public boolean UpdateCamWin4Camera(String vlu, int idx) {

		boolean res = false;

		// Only slots 0 to 3 are accepted; any other index returns false without touching the
		// database.
		if (idx >= 0 && idx <= 3) {

			DBCamStore dbs = DBCamStore.getInstance(CamApp.get().getApplicationContext());
			// Requires the slot record loaded by LoadAllCameraWin4. The new value is written, and
			// the ID returned by updateSysConfigRec is stored back; a result of 0 makes the method
			// return false.
			m_camWin4[idx].m_strValue = vlu;
			m_camWin4[idx].m_nCfgID = (int) dbs.updateSysConfigRec(m_camWin4[idx]);
			if (m_camWin4[idx].m_nCfgID != 0)
				res = true;
		}

		return res;
	}

	// 声音条是否显示
	public boolean isSoundbarShow() {

		return !m_bHideSoundBar;
	}

	// 设置声音条是否显示
	public boolean setSoundbarShow(boolean show) {

		boolean res = true;
		// Because the flag means hidden, equality means the requested state differs. For example,
		// hidden=true with show=true sets hidden to false and persists it. If the state already
		// matches, the method returns true with no write. A database result of 0 returns false but
		// leaves the in-memory flag changed.
		if (m_bHideSoundBar == show) {
			m_bHideSoundBar = !show;

			DBCamStore dbs = DBCamStore.getInstance(CamApp.get().getApplicationContext());
			if (dbs.updateSysConfigBooleanCfg(BeanSysCfg.SYSKEY_SOUNDBAR_HIDE, m_bHideSoundBar) == 0) {
				res = false;
			}
		}
		return res;
	}

	// 通过UID查找摄像机
	public  P2PCam GetP2PCamByCamUID(String uid) {

		m_lock.lock();
		try {

			for (P2PCam cam : m_lstCam) {

				// Returning inside try still runs finally, so the lock is released on every path.
				if (cam.ISCamearUID(uid)) {
					return cam;
				}
			}
		} finally {
			m_lock.unlock();
		}
		return null;
	}

	// 通过摄像机ID查找摄像机
	public P2PCam GetP2PCamByCamID(int vid) {

		m_lock.lock();
		try {

			for (P2PCam cam : m_lstCam) {

				if (cam.ISCamera(vid)) {
					return cam;
				}
			}

		} finally {
			m_lock.unlock();
		}
		return null;
	}

	public P2PCam GetP2PCamByCamHandle(int hnd) {

		m_lock.lock();
		try {

			for (P2PCam cam : m_lstCam) {

				if (cam.ISCameraHandle(hnd)) {
					return cam;
				}
			}
		} finally {
			m_lock.unlock();
		}
		return null;
	}

	// 取得安装摄像机数量
	public int GetCameraCount() {

		m_lock.lock();
		try {
			return  m_lstCam.size();
		}finally {
			m_lock.unlock();
		}
	}

	// 取得在线摄像机数量
	public int GetCameraCount_Online() {

		int res = 0;
		m_lock.lock();
		try {
			for (P2PCam cam : m_lstCam) {

				if (cam.ISDeviceOnline()) {
					++res;
				}
			}
		} finally {
			m_lock.unlock();
		}

		return res;
	}

	public P2PCam GetP2PCamByIndex(int idx) {

		m_lock.lock();
		try {

			if (idx >= 0 && idx < m_lstCam.size()) {
				return m_lstCam.get(idx);

			}
		} finally {
			m_lock.unlock();
		}
		return null;
	}

	public P2PCam GetP2PCamByOnlineIndex(int idx) {

		m_lock.lock();
		try {

			// Counts only online cameras. With online flags [true,false,true], idx 1 returns the
			// third camera.
			int vdx = 0;
			for (int i = 0; i < m_lstCam.size(); ++i) {
				P2PCam cam = m_lstCam.get(i);
				if (cam.ISDeviceOnline()) {
					if (vdx == idx)
						return cam;
					++vdx;
				}
			}
		} finally {
			m_lock.unlock();
		}
		return null;
	}

	// 检查有没有相同的UID的摄像机
	public boolean HaveCameraThisUID(String uid, int vid) {

		m_lock.lock();
		try {
			for (P2PCam cam : m_lstCam) {
				// Skips the camera whose ID is vid so an edited camera does not match itself. If
				// uid "A" belongs only to ID 5, vid 5 gives false and vid 7 gives true.
				if (cam.GetUID().equals(uid) && cam.getCameraID() != vid)
					return true;
			}
			return false;
		} finally {
			m_lock.unlock();
		}
	}

	// 刷新摄像机列表
	public void refreshCameraList() {

		m_lock.lock();
		try {

			for (P2PCam cam : m_lstCam) {

				// Online cameras are asked for a new snapshot; offline ones are told to reconnect.
				if (cam.ISDeviceOnline()) {
					cam.RequNewSanpshotImage();
				} else {
					// 重联
					cam.RedoConnect();
				}
			}
		}finally {
			m_lock.unlock();
		}
	}

	// 更新当前摄像机资料到数据库,若已经存在,则更新
	public int UpdateCurrCamInfor(BeanCam cm) {

		DBCamStore dbs = DBCamStore.getInstance(CamApp.get().getApplicationContext());
		// A non-negative result is treated as the camera ID, and a negative one leaves the list
		// untouched.
		int rs = (int) dbs.UpdateCamInfor(cm);
		if (rs >= 0) {
			// This lookup takes and releases the lock itself, so the add below locks again
			// separately.
			P2PCam cam = GetP2PCamByCamID(rs);
			if(cam == null)
			{
				cm.setID(rs);
				P2PCam newCam = new P2PCam(cm);
				m_lock.lock();
				try {
					m_lstCam.add(newCam);
				}finally {
					m_lock.unlock();
				}
				// Called after the lock is released, once the camera is already in the list.
				newCam.LoadtoP2PDevice();
			}else {
				cam.setCamInfor(cm);
			}
		}
		return rs;
	}

	// 删除摄像机
	public void DeleteCamera(P2PCam cam) {

		if(cam != null) {
			DBCamStore dbs = DBCamStore.getInstance(CamApp.get().getApplicationContext());
			// The database row and P2P device are removed before the camera is destroyed and taken
			// out of the list under the lock.
			dbs.DeleteCamera(cam.getCameraID());
			nvcP2PComm.DeleteP2PDevice(cam.getCameraP2PHandle());
			m_lock.lock();
			try {
				cam.Destory();
				m_lstCam.remove(cam);
			} finally {
				m_lock.unlock();
			}
		}
	}

	// 通过事件通知,更新摄像机机状态
	public void UpdateCamDevClientStatus(int hnd, int stu) {

		P2PCam cam = GetP2PCamByCamHandle(hnd);
		if (cam != null) {

			// The status is written directly, and MainActivity is notified only if its instance
			// exists.
			cam.m_nDevStatus = stu;

			MainActivity ls = MainActivity.getInstance();
			if (ls != null)
				ls.PostUpdateDevStatusMsg();
		}
	}

	// 通过事件通知,有更新摄像机媒体参数
	public void UpdateCamDevClientMediaParam(int hnd) {

		P2PCam cam = GetP2PCamByCamHandle(hnd);
		if (cam != null)
			cam.UpdateLiveMediaInfor();
	}

	// 处理录像回放的数据
	public boolean PlayRecordDataNeedCam(byte[] pData, int len)
	{
		boolean res = false;

		m_lock.lock();
		try {
			// Every camera is offered the data with no early exit; the result is true if any
			// camera accepts it.
			for (P2PCam cam : m_lstCam) {
				if (cam.PlayRecordData(pData, len)) {
					res = true;
				}
			}
		}finally{
			m_lock.unlock();
		}
		return res;
	}

	// 收到设备客户端配置数据事件代码
	public boolean OnDeviceRecvConfigData(int handle, int dtype) {

		boolean res = false;

		// The handle is resolved before this lock is taken; the lock is reentrant.
		P2PCam cam = GetP2PCamByCamHandle(handle);
		if (cam == null) {
			Log.d("P2PCamMng", String.format("OnDeviceRecvConfigData UNKNOWN HANDLE %d", handle));
			return res;
		}

		m_lock.lock();
		try {

			// The alarm case also marks the alarm config as read. The WIFI, SDIdx, USER_GRP and
			// 433MPAIR types need no action, and unknown types are only logged.
			switch (dtype) {
				case nvcP2PComm.DEVCFG_DATATYPE_ALARM:
					cam.refreshAlarmConfig();
					cam.m_bAlmCfgRead = true;
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_WIFI:
				case nvcP2PComm.DEVCFG_DATATYPE_SDIdx:
				case nvcP2PComm.DEVCFG_DATATYPE_USER_GRP:
				case nvcP2PComm.DEVCFG_DATATYPE_433MPAIR:
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_SDCARDREC:
					cam.readDevSDCardRecConfig();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_REMOTE_PLAY:
					cam.readSDCardPlayMediaInfor();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_IR_LED:
					cam.readIRLedConfig();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_NTP:
					cam.readNTPConfig();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_EMAIL:
					cam.readEMailConfig();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_FTP:
					cam.readFTPConfig();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_DDNS:
					cam.readDDNSConfig();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_DEVMISC:
					cam.readDevIPInfor();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_RESP_EMAIL_RESP:
					cam.readEMailTestRes();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_RESP_FTP_RESP:
					cam.readFTPTestRes();
					break;

				case nvcP2PComm.DEVCFG_DATATYPE_RESP_ALARM_VAL:
					cam.readAlarmValue();
					break;

				default:
					Log.d("P2PCamMng", String.format("OnDeviceRecvConfigData UNKNOWN DataType %d", dtype));
					break;
			}

		}finally {
			m_lock.unlock();
		}

		// True for any known handle, even when dtype was unrecognized.
		res = true;
		return res;
	}

	// 下载事件通知
	public boolean OnRecvDownloadEvent(int handle, int EventType,
			String RemoteFile, int nCurrPos, int nDownload) {

		boolean res = false;
		P2PCam cam = GetP2PCamByCamHandle(handle);
		if (cam == null) {
			Log.d("P2PCamMng", String.format("OnRecvDownloadEvent UNKNOWN HANDLE %d", handle));
			return res;
		}

		// All arguments, including the handle, are passed through unchanged.
		cam.OnRecvDownloadEvent(handle, EventType, RemoteFile, nCurrPos, nDownload);
		res = true;
		return res;
	}
}
