/*
 * Adapts the index and text arrays built by CamListHelper into two-line list rows. getCount and
 * getItemId read m_nIndexs, getItem turns an index into a camera through P2PCamMng, and getView
 * puts the m_strItems text over that camera's status text. getCount treats a null index array as
 * zero rows, so nothing is drawn until ReloadCameraList has filled the list.
 */
package com.evbelio.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;

/**
 * Rows of CamListHelper's camera picker: name and status of each camera, after an optional
 * all-cameras row whose item is null. The rows come from CamListHelper's list building.
 */
public class CamSelAdapter extends BaseAdapter
{
	private Activity m_Context;
	private CamListHelper m_List = new CamListHelper();

	public CamSelAdapter(Activity oContext)
	{
		m_Context = oContext;
	}

	public void ReloadCameraList(boolean bOnlineOnly, boolean bAllCamsRow)
	{
		String strNullSel = bAllCamsRow ? m_Context.getString(R.string.str_AllCam) : "";
		if( bOnlineOnly )
			m_List.BulidCamearList_Online(strNullSel);
		else
			m_List.BulidCamearList(strNullSel);
		// Makes the list query getCount and getView again so the rebuilt arrays are shown.
		notifyDataSetChanged();
	}

	public int getCount()
	{
		return m_List.m_nIndexs == null ? 0 : m_List.m_nIndexs.length;
	}

	public Object getItem(int idx)
	{
		// Index 0 marks the all-cameras row, which has no camera, so getView shows an empty status
		// for it.
		if( m_List.m_nIndexs[idx] == 0 ) return null;
		return P2PCamMng.GetInstance().GetP2PCamByCamID(m_List.m_nIndexs[idx]);
	}

	public long getItemId(int idx)
	{
		return m_List.m_nIndexs[idx];
	}

	public View getView(int idx, View vw, ViewGroup parent)
	{
		if( vw == null )
			vw = m_Context.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
		P2PCam cm = (P2PCam)getItem(idx);
		((TextView)vw.findViewById(android.R.id.text1)).setText(m_List.m_strItems[idx]);
		((TextView)vw.findViewById(android.R.id.text2)).setText(cm == null ? "" : cm.getCamStatusMsg());
		return vw;
	}
}
