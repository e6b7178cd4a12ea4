/*
 * Holds one key and value pair of system settings read from a database row. The key constants name
 * four camera window slots and a sound bar flag.
 */
package com.zenvonia.p2pComm.bean;

import android.database.Cursor;
import android.util.Log;

import java.io.Serializable;

public class BeanSysCfg implements Serializable {
	public final static String SYSKEY_WIN4_1		="camwin4_1";
	public final static String SYSKEY_WIN4_2		="camwin4_2";
	public final static String SYSKEY_WIN4_3		="camwin4_3";
	public final static String SYSKEY_WIN4_4 		="camwin4_4";
	public final static String SYSKEY_SOUNDBAR_HIDE ="sndbar_hide";
	private static final long serialVersionUID = 1L;
	public int m_nCfgID;
	public String m_strKey;
	public String m_strValue;
	
	public BeanSysCfg()
	{
		m_nCfgID =0;
		m_strKey ="";
		m_strValue ="";
	}
	
	
	/**
	 * Reads cfgid, cfg_key and cfg_value from the cursor's current row, then writes all three to
	 * the debug log.
	 */
	public static BeanSysCfg ReadSysConfigFromDB(Cursor csr)
	{
		BeanSysCfg rc = new BeanSysCfg();
		rc.m_nCfgID = csr.getInt(csr.getColumnIndex("cfgid"));
		rc.m_strKey = csr.getString(csr.getColumnIndex("cfg_key"));
		rc.m_strValue =csr.getString(csr.getColumnIndex("cfg_value"));
		Log.d("BeanSysCfg", String.format("Load Win4 %d - %s - %s", rc.m_nCfgID, rc.m_strKey, rc.m_strValue));
		return rc;
	}
}
