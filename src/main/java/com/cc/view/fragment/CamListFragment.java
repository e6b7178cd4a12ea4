/*
 * Drives the camera list page. onCreateView builds the adapter and registers for update
 * broadcasts, onDestroyView undoes both, and every redraw goes through PostUpdateDevStatusMsg so
 * that callers on any thread can trigger one. Snapshot bytes arrive through RecvCamSnapshotImage
 * and are saved per camera UID. Taps go through showLive, where a WAN camera may need the
 * subscription check first, and long presses offer deletion.
 */
package com.cc.view.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.cc.adapter.P2PCamListFragmentAdapter;
import com.cc.common.Common;
import com.cc.common.MyViewClickListener;
import com.cc.view.actiivity.CamApp;
import com.cc.view.actiivity.CamMainSettingActivity;
import com.evbelio.app.CamLiveActivity;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.tools.SDCardTool;

/**
 * Page 0 of the main pager: the cameras of P2PCamMng with status and snapshot. A tap opens the
 * live view (over the internet only as the subscription check lets it), "more" the camera's
 * settings. The list is redrawn on a status change, a new snapshot and each ACTION_UPDATE_CAM
 * broadcast; showing the page asks the online cameras for snapshots.
 */
public class CamListFragment extends Fragment implements MyViewClickListener,
		P2PCamListFragmentAdapter.P2PCam_ListItemEvent {

	private P2PCamListFragmentAdapter m_CamApd;
	/**
	 * Bound to the main looper, so posted redraws run on the UI thread whatever thread calls in.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper());

	private BroadcastReceiver m_UpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			PostUpdateDevStatusMsg();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cam_list, container, false);
		ListView lst = (ListView) v.findViewById(R.id.lstCam);
		m_CamApd = new P2PCamListFragmentAdapter(getActivity(), getResources().getDisplayMetrics().widthPixels);
		m_CamApd.setMyListener(this);
		m_CamApd.setListener(this);
		lst.setAdapter(m_CamApd);

		// Registered per view and unregistered in onDestroyView; the two must stay paired, or the
		// receiver leaks or unregisterReceiver throws.
		getActivity().registerReceiver(m_UpdateReceiver, new IntentFilter(Common.ACTION_UPDATE_CAM));
		return v;
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(m_UpdateReceiver);
		// Nulled so that redraws posted after the view is gone are skipped by the null check.
		m_CamApd = null;
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The manager's list is refreshed each time the page resumes, then the rows are redrawn.
		P2PCamMng.GetInstance().refreshCameraList();
		PostUpdateDevStatusMsg();
	}

	/**
	 * Any thread: the redraw is posted to the UI thread.
	 */
	public void PostUpdateDevStatusMsg() {
		m_Handler.post(new Runnable() {
			public void run() {
				if (m_CamApd != null)
					m_CamApd.notifyDataSetChanged();
			}
		});
	}

	/**
	 * A camera's snapshot (JPEG) becomes its logo file and picture in the list.
	 */
	public void RecvCamSnapshotImage(int hnd, int imgtype, byte[] pData) {
		P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamHandle(hnd);
		// Unknown handles and null data are dropped.
		if (cm == null || pData == null)
			return;
		SDCardTool sdc = new SDCardTool(CamApp.get());
		String fl = sdc.GetCameraImageFilePath(cm.GetUID());
		// The logo and the list change only when the save reports success.
		if (sdc.SaveByteArrayFile(fl, pData, pData.length, null, true)) {
			cm.UpdateCameraLogo(fl);
			PostUpdateDevStatusMsg();
		}
	}

	/**
	 * Opens the live view of the camera with this ID, if it is known.
	 */
	public void ShowCameraLive(int nCamID) {
		P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamID(nCamID);
		if (cm != null)
			showLive(cm);
	}

	/**
	 * A camera over the internet opens only when the split view's subscription check lets it.
	 */
	private void showLive(P2PCam cm) {
		// Final so that the subscription listener can start it later.
		final Intent prm = new Intent(getActivity(), CamLiveActivity.class);
		prm.putExtra("cam", cm.getCamInfor());
		// Any status other than "Online(WAN)", offline included, opens at once. A WAN camera opens
		// directly only when the subscription was already checked this run and the stored flag is
		// set; otherwise CamShow4AFragment.checkSubscriptionAlert is asked, and its listener
		// starts the activity.
		if (!cm.getCamStatusMsg().equalsIgnoreCase("Online(WAN)")
				|| (MainActivity.isSubsriptionChecked && CamApp.get().getBoolean(Common.KEY_SUBSCRIBED)))
			startActivity(prm);
		else
			CamShow4AFragment.checkSubscriptionAlert(getActivity(), cm, new Response.Listener<String>() {
				public void onResponse(String code) {
					startActivity(prm);
				}
			});
	}

	@Override
	public void onClick(View v, int position) {
		P2PCam cm = (P2PCam) m_CamApd.getItem(position);
		if (cm != null)
			showLive(cm);
	}

	/**
	 * A long press on a camera offers to delete it: from the database, the P2P layer and the list.
	 */
	@Override
	public boolean onLongClick(View v, int position) {
		// A null item shows nothing and leaves the long press unconsumed.
		final P2PCam cm = (P2PCam) m_CamApd.getItem(position);
		if (cm == null)
			return false;
		new AlertDialog.Builder(getActivity()).setTitle(cm.getCameraName())
				.setPositiveButton(R.string.str_Delete, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// Deletion runs only on confirm, and the redraw after it removes the row.
						P2PCamMng.GetInstance().DeleteCamera(cm);
						PostUpdateDevStatusMsg();
					}
				}).setNegativeButton(R.string.str_Cancel, null).show();
		return true;
	}

	/**
	 * The plain View callbacks do nothing; only the position-aware overloads act.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onLongClick(View v) {
		return false;
	}

	@Override
	public boolean P2PCam_OnMoreBtnClick(P2PCam scam) {
		// Opens settings for the camera whose more button was pressed, passing its info as "cam".
		Intent prm = new Intent(getActivity(), CamMainSettingActivity.class);
		prm.putExtra("cam", scam.getCamInfor());
		startActivity(prm);
		return true;
	}
}
