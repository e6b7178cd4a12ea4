/*
 * Presents a list of five file categories for the host MainActivity and opens the matching screen
 * when one is tapped. onViewCreated builds a FunListFragmentItemAdapter, fills it in
 * InitFunListItem and binds it to the list. A tap looks up the item by position and dispatches on
 * its numeric ID in OnSelectFunItem. switchToAlarmView gives callers a delayed route to the alarm
 * screen through a Handler message. The hosting activity is kept in a static field between
 * onViewCreated and onDestroy.
 */
package com.cc.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cc.adapter.FunListFragmentItemAdapter;
import com.evbelio.app.CamAlarmView;
import com.evbelio.app.CamDownloadRecActivity;
import com.evbelio.app.CamRecSDCardFilesView;
import com.evbelio.app.CamRecordView;
import com.evbelio.app.CamSnapshotView;
import com.evbelio.app.FunListItem;
import com.evbelio.app.FunListOperIntf;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;

public class CamFilesFragment extends Fragment implements FunListOperIntf {

	/**
	 * These IDs are stored on each list item by InitFunListItem and matched again in
	 * OnSelectFunItem, so a new category needs a value here, an AddFunItem call and a switch case.
	 */
	public static final int FUNID_FILES_ALARM 	  = 1;	
	public static final int FUNID_FILES_SNAPSHOT  = 2;
	public static final int FUNID_FILES_RECORD    = 3;
	public static final int FUNID_FILES_REMOTE_SD = 4;
	public static final int FUNID_FILES_DOWNLOAD = 5;

	/**
	 * Static, so every instance shares it; getInstance returns null before any view is created and
	 * again after onDestroy. The cast in onViewCreated requires the host to be a MainActivity.
	 */
	static MainActivity m_inst = null;

	ListView mListView;
	protected FunListFragmentItemAdapter m_FunApd;
	public static MainActivity getInstance() {
		return m_inst;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_cam_files, container, false);		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		m_inst = (MainActivity) getActivity();
		mListView = (ListView) view.findViewById(R.id.lstFun);
		// The adapter receives the application context rather than the activity.
		m_FunApd = new FunListFragmentItemAdapter(getActivity()
				.getApplicationContext());
		// Items are added before setAdapter, so the list shows all five entries on first layout.
		InitFunListItem();
		mListView.setAdapter(m_FunApd);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long id) {
				// A null item is ignored, so a tap that maps to no item does nothing.
				FunListItem fun = (FunListItem) m_FunApd.getItem(pos);
				if (fun != null) {
					OnSelectFunItem(fun);
				}
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

    @Override
    public void onDestroy()
    {
    	m_inst = null;
    	super.onDestroy();
    }

	@Override
	public void OnNotifyDataChanged() {

	}

	/**
	 * startActivity returns before the new activity is created, so GetInstance returns whichever
	 * CamAlarmView instance already exists; ShowCurrentRecords runs on it only when one is
	 * present.
	 */
	void ShowAlarmView()
	{
        Intent prm = new Intent(getActivity(), CamAlarmView.class);
        startActivity(prm);
        
        CamAlarmView vw = CamAlarmView.GetInstance();
		if( vw != null )
			vw.ShowCurrentRecords();
	}

	/**
	 * Dispatches on m_nID; any ID without a case falls to default and does nothing. The snapshot
	 * and record cases use the same launch-then-refresh pattern as ShowAlarmView, while the SD
	 * card and download cases only launch.
	 */
	public void OnSelectFunItem(FunListItem fun) {
		switch (fun.m_nID) {
		case FUNID_FILES_ALARM:
		{
			ShowAlarmView();
		}
		break;

		case FUNID_FILES_SNAPSHOT: {
				Intent prm = new Intent(getActivity(), CamSnapshotView.class);
		        startActivity(prm);				
		        CamSnapshotView vw = CamSnapshotView.GetInstance();
				if( vw != null )
					vw.ShowCurrentSnapshot();
			}
			break;

		case FUNID_FILES_RECORD: {
			Intent prm = new Intent(getActivity(), CamRecordView.class);
	        startActivity(prm);
	        CamRecordView vw = CamRecordView.GetInstance();
			if( vw != null )
				vw.ShowCurrentRecords();
			}
			break;

		case FUNID_FILES_REMOTE_SD:
		{
	        Intent prm = new Intent(getActivity(), CamRecSDCardFilesView.class);
	        startActivity(prm);
		}
		break;
		case FUNID_FILES_DOWNLOAD:
		{
	        Intent prm = new Intent(getActivity(), CamDownloadRecActivity.class);
	        startActivity(prm);
		}
		break;

		default:
			break;
		}
	}

	/**
	 * Adding order sets display order: alarm, snapshot, record, SD card, then download. All five
	 * use the same icon and pass null as the last argument.
	 */
	protected void InitFunListItem() {
		m_FunApd.AddFunItem(
				FUNID_FILES_ALARM,
				R.drawable.folder_open_icon,
				getString(R.string.str_files_alarm), 
				null);

		m_FunApd.AddFunItem(
				FUNID_FILES_SNAPSHOT,
				R.drawable.folder_open_icon, 
				getString(R.string.str_files_snapshot),
				null);

		m_FunApd.AddFunItem(
				FUNID_FILES_RECORD,
				R.drawable.folder_open_icon, 
				getString(R.string.str_files_record),
				null);

		m_FunApd.AddFunItem(
				FUNID_FILES_REMOTE_SD,
				R.drawable.folder_open_icon, 
				getString(R.string.str_files_sdcard),
				null);

		m_FunApd.AddFunItem(
				FUNID_FILES_DOWNLOAD,
				R.drawable.folder_open_icon,
				getString(R.string.str_Download_Files), 
				null);

		// Tells the list to redraw with the items just added.
		m_FunApd.notifyDataSetChanged();
	}
	
	final static int MSG_SHOW_ALARMVIEW = 1;
	/**
	 * Posts MSG_SHOW_ALARMVIEW with a 200 ms delay instead of calling ShowAlarmView directly, so
	 * the alarm screen opens after the caller's current work finishes.
	 */
	public void switchToAlarmView()
	{
		Message msg = Message.obtain();
		// The view opens about 200 ms later.
		msg.what = MSG_SHOW_ALARMVIEW;
		m_MsgHandler.sendMessageDelayed(msg, 200);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
	 * handleMessage and ShowAlarmView run there. Message codes other than MSG_SHOW_ALARMVIEW are
	 * ignored.
	 */
	private Handler m_MsgHandler = new Handler() {
		public void handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_SHOW_ALARMVIEW:
				ShowAlarmView();
				break;
			}
		}
	};
}
