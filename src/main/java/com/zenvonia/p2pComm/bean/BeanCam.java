/*
 * Describes one paired device, such as a camera, light or power plug, with its login, type, image
 * path, parameters and status flags. ReadCamFromDB fills an instance from a database cursor row by
 * column name. The static helpers sort a device by the first three characters of its UID.
 * GetDefaultDevTypeByID turns that result into a fresh instance with a matching type and name.
 * Push notification state lives in bit 0 of the status value and is read and changed through
 * isDeviceEnablePush and SetDevicePushEnabled.
 */
package com.zenvonia.p2pComm.bean;

import android.database.Cursor;

import java.io.Serializable;

public class BeanCam implements Serializable{
	public static final int DEVTYPE_CAMERA	= 0;
	public static final int DEVTYPE_MAPP	= 1;	//Moblie APP
	public static final int DEVTYPE_SENSOR	= 2;
	public static final int DEVTYPE_GAS		= 3;
	public static final int DEVTYPE_POWERSW	= 4;
	public static final int DEVTYPE_LIGHT	= 5;
	
	/**
	 * Bit mask within the status value; when it is set, the device does not receive alarm push
	 * messages.
	 */
	public static final int CAMSTU_PUSHDIABLED	= 1;
	
	public static final boolean DEV_SHOW_SENEOR = false;
	private static final long serialVersionUID = 1L;
	public static final String DEFULT_CAM_USER = "admin";
	public static final String DEFULT_CAM_PWD = "098321";
	
	private int m_nID;
	private String m_strName;
	private String m_strUID;
	private String m_strUser;
	private String m_strPwd;
	private int m_nCamType;
	private int m_nStatus;		//Bit 0 :1 means  device recv not alarm msg
	private int is_share;
	private String m_strImagePath;
	private String m_strParams;
	/**
	 * Starts with the default name, the default login constants, camera type and all status bits
	 * clear, so push begins enabled.
	 */
	public BeanCam()
	{
		this.m_nID =0;
		this.m_strName = "EvbeLio Pro";
		this.m_strUID ="";
		this.m_strUser= DEFULT_CAM_USER;
		this.m_strPwd= DEFULT_CAM_PWD;
		this.m_nCamType =0;
		this.m_nStatus=0;
		this.m_strImagePath ="";
		this.m_strParams ="";
		is_share =0;
	}

	public int getIs_share() {
		return is_share;
	}

	public void setIs_share(int is_share) {
		this.is_share = is_share;
	}

	public int getID() {
		return m_nID;
	}

	public void setID(int m_nID) {
		this.m_nID = m_nID;
	}

	public String getName() {
		return m_strName;
	}

	public void setName(String m_strName) {
		this.m_strName = m_strName;
	}

	public String getUID() {
		return m_strUID;
	}

	public void setUID(String m_strUID) {
		this.m_strUID = m_strUID;
	}

	public String getUser() {
		return m_strUser;
	}

	public void setUser(String m_strUser) {
		this.m_strUser = m_strUser;
	}

	public String getPwd() {
		return m_strPwd;
	}
	
	public void setPwd(String m_strPwd) {
		this.m_strPwd = m_strPwd;
	}

	public int getCamType() {
		return m_nCamType;
	}
	public void setCamType(int m_nCamType) {
		this.m_nCamType = m_nCamType;
	}
	public int getStatus() {
		return m_nStatus;
	}
	public void setStatus(int m_nStatus) {
		this.m_nStatus = m_nStatus;
	}

	public String getImagePath() {
		return m_strImagePath;
	}

	public void setImagePath(String m_strImagePath) {
		this.m_strImagePath = m_strImagePath;
	}

	public String getParams() {
		return m_strParams;
	}

	public void setParams(String m_strParams) {
		this.m_strParams = m_strParams;
	}
	
	/**
	 * Only bit 0 is tested. For example, status 3 gives 3 & 1 = 1, so push is reported as
	 * disabled.
	 */
	public boolean isDeviceEnablePush()
	{
		return (this.m_nStatus & CAMSTU_PUSHDIABLED) == 0;
	}
	
	/**
	 * Changes bit 0 alone and keeps the other bits. Status 2 becomes 3 when push is disabled and
	 * goes back to 2 when it is enabled.
	 */
	public void SetDevicePushEnabled(boolean enb)
	{
		if (!enb)
			this.m_nStatus |= CAMSTU_PUSHDIABLED;
		else
			this.m_nStatus &= ~CAMSTU_PUSHDIABLED;
	}
	
	
	/**
	 * Needs at least five characters and the prefix "LD2", so "LD2AB" matches and "LD2A" does not.
	 * A null uid throws NullPointerException.
	 */
	public static boolean isDevUIDLED(String uid)
	{
		return uid.length() >=5 && uid.charAt(0)=='L' && uid.charAt(1)=='D' && uid.charAt(2)=='2';
	}

	public static boolean isDevUIDPlug(String uid)
	{
		return uid.length() >=5 && uid.charAt(0)=='P' && uid.charAt(1)=='L' && uid.charAt(2)=='2';
	}

	/**
	 * The light prefix is checked before the plug prefix, and any UID matching neither counts as a
	 * camera.
	 */
	public static int GetDevTypeByID(String uid)
	{
		if (isDevUIDLED(uid))
			return DEVTYPE_LIGHT;
		if (isDevUIDPlug(uid))
			return DEVTYPE_POWERSW;
		return DEVTYPE_CAMERA;
	}
	
	/**
	 * The uid only picks the type and name and is not stored in the result. For a camera UID,
	 * every constructor default is kept.
	 */
	public static BeanCam GetDefaultDevTypeByID(String uid)
	{
		BeanCam cm = new BeanCam();
		if (isDevUIDLED(uid))
		{
			cm.m_nCamType = DEVTYPE_LIGHT;
			cm.m_strName ="LED";
		}
		else if (isDevUIDPlug(uid))
		{
			cm.m_nCamType = DEVTYPE_POWERSW;
			cm.m_strName ="Plug";
		}
		return cm;
	}
	
	/**
	 * The cursor must be on a row holding every column named below.
	 */
	public static BeanCam ReadCamFromDB(Cursor csr)
	{
		BeanCam cm = new BeanCam();
		cm.setID(csr.getInt(csr.getColumnIndex("camid")));
		cm.setName(csr.getString(csr.getColumnIndex("cam_name")));
		cm.setUID(csr.getString(csr.getColumnIndex("cam_uid")));
		cm.setUser(csr.getString(csr.getColumnIndex("cam_user")));
		cm.setPwd(csr.getString(csr.getColumnIndex("cam_pwd")));
		cm.setCamType(csr.getInt(csr.getColumnIndex("cam_type")));
		cm.setImagePath(csr.getString(csr.getColumnIndex("cam_imgpath")));
		cm.setParams(csr.getString(csr.getColumnIndex("cam_param")));
		cm.setStatus(csr.getInt(csr.getColumnIndex("cam_status")));
		cm.setIs_share(csr.getInt(csr.getColumnIndex("is_share")));
		return cm;
		
	}
}
