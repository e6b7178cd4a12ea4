/*
 * Runs a LAN search for cameras and lets the user pick one result.
 * nvcP2PComm.StartSehP2PDeviceStatus starts a search, and results reach the adapter through
 * OnRecvNewSehItem; GetInstance and the public m_CamListApd expose the open screen's adapter. A
 * pick either returns the UID or opens a new-camera screen, and this screen finishes either way.
 */
package com.evbelio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.nvcP2PComm;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the LAN for cameras and lists each UID found once. Started with "start_from", a pick
 * returns the UID as "bar_code"; started without it, a pick opens CamDetailActivity for a new
 * camera with that UID.
 */
public class CamSehActivity extends BaseActivity1 implements AdapterView.OnItemClickListener
{
	/**
	 * Null before onCreate finishes and after onDestroy, so callers must check it.
	 */
	static CamSehActivity m_inst = null;

	/**
	 * Final and created with the activity, so its UID list lives as long as this screen.
	 */
	public final SehListAdapter m_CamListApd = new SehListAdapter();

	public static CamSehActivity GetInstance()
	{
		return m_inst;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_seh);

		ListView lst = (ListView)findViewById(R.id.lstSehCam);
		lst.setAdapter(m_CamListApd);
		lst.setOnItemClickListener(this);

		setActionBarTitle("Search Camera");
		setActionbarViewType(Actionbar_type.TYPE_SEARCH_CEMERA);
		m_btnSeh.setOnClickListener(this);

		// Assigned before the search begins, so GetInstance already returns this screen when
		// results start coming in.
		m_inst = this;
		nvcP2PComm.StartSehP2PDeviceStatus();
	}

	@Override
	protected void onDestroy()
	{
		m_inst = null;
		super.onDestroy();
	}

	@Override
	public void onCloseButtonClicked()
	{
		super.onCloseButtonClicked();
		finish();
	}

	@Override
	public void onClick(View v)
	{
		// Searching again starts from an empty list.
		if( v == m_btnSeh ) {
			m_CamListApd.m_lstUID.clear();
			m_CamListApd.notifyDataSetChanged();
			nvcP2PComm.StartSehP2PDeviceStatus();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int idx, long id)
	{
		String uid = (String)m_CamListApd.getItem(idx);
		// Any non-null "start_from" extra, whatever its text, selects the result mode.
		if( getIntent().getStringExtra("start_from") != null ) {
			Intent res = new Intent();
			res.putExtra("bar_code", uid);
			// The caller gets the UID as "bar_code" in its onActivityResult.
			setResult(RESULT_OK, res);
		} else {
			Intent prm = new Intent(this, CamDetailActivity.class);
			// A fresh BeanCam is sent along with the picked UID as "bar_code".
			prm.putExtra("cam", new BeanCam());
			prm.putExtra("bar_code", uid);
			startActivity(prm);
		}
		// Finishes in both modes, so the picker never stays on the back stack.
		finish();
	}

	/**
	 * The search results. OnRecvNewSehItem comes from the library's thread, so the list is only
	 * changed on the main thread.
	 */
	public static class SehListAdapter extends BaseAdapter
	{
		final List<String> m_lstUID = new ArrayList<String>();
		private final Handler m_Handler = new Handler(Looper.getMainLooper());

		public void OnRecvNewSehItem(final String uid, int type, int wanIp, int wanPort, int lanIp, int lanPort, int lanAppPort, int isLanSeh)
		{
			m_Handler.post(new Runnable() {
				public void run() {
					// A second reply for a UID already in the list changes nothing.
					if( !m_lstUID.contains(uid) ) {
						m_lstUID.add(uid);
						notifyDataSetChanged();
					}
				}
			});
		}

		public int getCount()
		{
			return m_lstUID.size();
		}

		public Object getItem(int idx)
		{
			return m_lstUID.get(idx);
		}

		/**
		 * The row position doubles as the ID, so IDs are not stable across a clear.
		 */
		public long getItemId(int idx)
		{
			return idx;
		}

		public View getView(int idx, View vw, ViewGroup parent)
		{
			// Reuses a recycled row when given one; the UID is written into the standard text1
			// field either way.
			if( vw == null )
				vw = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
			((TextView)vw.findViewById(android.R.id.text1)).setText(m_lstUID.get(idx));
			return vw;
		}
	}
}
