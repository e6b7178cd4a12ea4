/*
 * Lists stored camera alarm records in a grid, filtered by camera, and lets the user open, share
 * or delete their images. Every refresh goes through ShowCurrentRecords. It closes the old cursor,
 * queries the store for m_nSelCamID, hands the new cursor to CamAlarmRecApd and sets the title.
 * The filter dialog, the delete menu items, the delayed start-up reload and PostMsgDataChanged all
 * end there. The static instance lets other code reach the live screen and post refreshes through
 * the weak-referenced handler.
 */
package com.evbelio.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.cc.common.Common;
import com.cc.util.CustomAlertDialog;
import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.File;
import java.lang.ref.WeakReference;

public class CamAlarmView extends BaseActivity1
		implements CamListHelper.OnP2PCamlistSelectedIf, AdapterView.OnItemLongClickListener
{
	private static final int MSG_REFRESH = 1 ;

	private GridView m_lstRec = null ;
	private CamAlarmRecApd m_AlarmRecApd ;

	/**
	 * Camera filter; 0 means all cameras, both for the query and for the title.
	 */
	private int m_nSelCamID = 0 ;

	private Cursor	m_csrRecord = null ;
	private BeanAlamRec m_AlmRecCurr = null  ;

	private CamListHelper m_CamListHelper = new CamListHelper();

	private MyHandler m_MsgHandler ;

	private static CamAlarmView m_inst = null ;
	public static CamAlarmView GetInstance()
	{
		return m_inst ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_alarm_view);

		// The handler and adapter must exist before InitActivityControl sets the adapter on the
		// grid and before the first ShowCurrentRecords.
		m_MsgHandler = new MyHandler(this) ;
		m_AlarmRecApd = new CamAlarmRecApd(this) ;

		InitActivityControl();

		ShowCurrentRecords() ;

		// This title replaces the one ShowCurrentRecords just set. The delayed reload sets the
		// camera title again 200 ms later.
		setActionBarTitle("Activity Alert");
		setActionbarViewType(BaseActivity1.Actionbar_type.TYPE_SEARCH_CEMERA) ;

		m_inst = this ;
		
		// 200 ms after creation the filter is reset to all cameras and the records are reloaded.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				m_nSelCamID = 0 ;
				ShowCurrentRecords() ;
			}
		}, 200);
	}

	@Override
	public void onCloseButtonClicked()
	{
		super.onCloseButtonClicked();
		finish();
	}

	void InitActivityControl()
	{
		// m_btnSeh comes from the base action bar and serves here as the camera filter button.
		m_btnSeh.setImageResource(R.drawable.filter);
		m_btnSeh.setOnClickListener(this);

		m_lstRec = (GridView) findViewById(R.id.lstFun);
		m_lstRec.setAdapter(m_AlarmRecApd) ;
		m_lstRec.setOnItemLongClickListener(this);
		
		m_lstRec.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx, long id)
			{
				BeanAlamRec rc = (BeanAlamRec) m_AlarmRecApd.getItem(idx);
				// Opens the record's first image in ImageDetailsActivity by file URI. If the file
				// is missing, it uses the path tag set by the adapter instead; any exception
				// there, such as from a view with no tag, is only printed.
				SDCardTool sdcard = new SDCardTool(CamAlarmView.this);
				if( sdcard != null )
				{
					String pth = sdcard.MakeCameraAlarmImgFile(
							rc.getUID(), rc.getAlmID(), rc.getAlmTime(), 0);
					File fl = new File(pth);
					if(fl.exists()){
						Intent itn = new Intent(CamAlarmView.this, ImageDetailsActivity.class);
						itn.putExtra("uri", Uri.fromFile(fl));
						CamAlarmView.this.startActivity(itn);
					}else{
						try {
					        ImageView iv = (ImageView)view.findViewById(R.id.imgAlmRec1);
					        String path = iv.getTag().toString();
					        Intent itn = new Intent(CamAlarmView.this, ImageDetailsActivity.class);
							itn.putExtra("path", path);
							CamAlarmView.this.startActivity(itn);
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					}
				}
			}
		});
	}

	@Override
	public void onClick(View vw)
	{
		if( vw == m_btnSeh )
		{
			// The dialog reports back to this activity through OnP2PCamlistSelected.
			m_CamListHelper.ShowCameraSelectDlg(getResources().getString(R.string.str_Cam),
					getResources().getString(R.string.str_AllCam), this, this, false);
		}
	}

	@Override
	public void OnP2PCamlistSelected(int camID, String camName)
	{
		// A negative ID leaves the current filter unchanged.
		if( camID >= 0 )
		{
			m_nSelCamID = camID ;
			ShowCurrentRecords();
		}
	}

	@Override
	public void OnP2PCamlistCanceled() {}
	@Override
	public void OnP2PDevMngPwdOK() {}
	@Override
	public void OnP2PDevMngPwdError() {}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, final View view, final int pos, long id)
	{
		// The record is stored in a field so the delete case can still use it after the menu is
		// chosen.
		m_AlmRecCurr = (BeanAlamRec) m_AlarmRecApd.getItem(pos);
		if( m_AlmRecCurr != null )
		{
			String[] mnuCamItem = new String[]{
					getResources().getString(R.string.str_OpenPicture), 
					getResources().getString(R.string.str_sharePicture), 
					getResources().getString(R.string.str_Delete),
					getResources().getString(R.string.str_delAll)} ;
			AlertDialog.Builder mnubld = new AlertDialog.Builder(this);
			mnubld.setTitle(Common.formatedDate(
					m_AlmRecCurr.getAlmTime(), "yyyy-MM-dd HH-mm-ss"));
			mnubld.setItems(mnuCamItem, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface arg0, int idx)
				{
					// Indexes follow mnuCamItem: 0 open, 1 share, 2 delete, 3 delete all.
					switch (idx)
					{
						case 0://Open Picture
							BeanAlamRec opnrc = (BeanAlamRec) m_AlarmRecApd.getItem(pos);
							File fl ;
							SDCardTool opnSdcard = new SDCardTool(CamAlarmView.this);
							if( opnSdcard != null )
							{
								String pth = opnSdcard.MakeCameraAlarmImgFile(
										opnrc.getUID(), opnrc.getAlmID(), opnrc.getAlmTime(), 0);
								fl = new File(pth);
								if(fl.exists()){
									Intent itn = new Intent(CamAlarmView.this, ImageDetailsActivity.class);
									itn.putExtra("uri", Uri.fromFile(fl));
									CamAlarmView.this.startActivity(itn);
								}else{
									try {
								        ImageView iv = (ImageView)view.findViewById(R.id.imgAlmRec1);
								        String path = iv.getTag().toString();
								        Intent itn = new Intent(CamAlarmView.this, ImageDetailsActivity.class);
										itn.putExtra("path", path);
										CamAlarmView.this.startActivity(itn);
								    } catch (Exception e) {
								        e.printStackTrace();
								    }
								}
							}
							break;
						case 1://share
							BeanAlamRec rc = (BeanAlamRec) m_AlarmRecApd.getItem(pos);
							File flShare ;
							SDCardTool shareSdcard = new SDCardTool(CamAlarmView.this);
							if( shareSdcard != null )
							{
								String pth = shareSdcard.MakeCameraAlarmImgFile(
										rc.getUID(), rc.getAlmID(), rc.getAlmTime(), 0);
								flShare = new File(pth);
								if(flShare.exists()){
									Intent itn = new Intent();
									itn.setAction(Intent.ACTION_SEND);
									itn.setType("image/jpeg");
									// The image is shared through SDCardTool.shareUri rather than
									// a plain file URI; nothing happens if the file is missing.
									itn.putExtra(Intent.EXTRA_STREAM, SDCardTool.shareUri(CamAlarmView.this, flShare));
									CamAlarmView.this.startActivity(Intent.createChooser(itn,"Share Images"));
								}
							}
							break;
						case 2://delete
							// A record whose alarm ID is 0 is not deleted. Images 0 to 2 are
							// removed, although the adapter shows only image 0.
							if( m_AlmRecCurr.getAlmID() != 0 )
							{
								DBCamStore db = DBCamStore.getInstance(CamAlarmView.this);
								db.DeleteAlarmRec(m_AlmRecCurr.getAlmID());
								m_AlarmRecApd.DeleteAlarmRecordImg(m_AlmRecCurr,0);
								m_AlarmRecApd.DeleteAlarmRecordImg(m_AlmRecCurr,1);
								m_AlarmRecApd.DeleteAlarmRecordImg(m_AlmRecCurr,2);
								ShowCurrentRecords();
							}
							break;
						case 3://clear
							// DeleteAllRecord walks the cursor currently shown, so with a camera
							// filter set, only that camera's records are removed.
							m_AlarmRecApd.DeleteAllRecord();
							ShowCurrentRecords();
							break;
						default:
							break;
					}
				}
			});
			mnubld.setNegativeButton(getResources().getString(R.string.str_Cancel),
					new DialogInterface.OnClickListener()
			{
				// Empty listener; Cancel only dismisses the menu.
				public void onClick(DialogInterface dialog, int which){}
			});
			AlertDialog dialog = mnubld.show();
			CustomAlertDialog.customAlertDialog(this, dialog);
			// Returning true consumes the long press, so no item click follows it.
			return true ;
		}
		return false;
	}

	@Override
	protected void onDestroy()
	{
		m_inst = null ;
		// The cursor is closed here because the adapter only borrows it.
		CloseDBCursor() ;
		super.onDestroy();
	}

	public void PostMsgDataChanged()
	{
		// Sending through the handler created in onCreate runs the refresh on the main thread,
		// whichever thread calls this.
		Message msg = Message.obtain();
		msg.what = MSG_REFRESH ;
		m_MsgHandler.sendMessage(msg);
	}

	static class MyHandler extends Handler
	{
		/**
		 * Weak reference, so a pending message does not keep a destroyed activity alive.
		 */
		WeakReference<CamAlarmView> m_Act ;
		MyHandler( CamAlarmView act )
		{
			m_Act = new WeakReference<CamAlarmView>(act);
		}
		public void handleMessage(Message msg)
		{
			CamAlarmView vw = m_Act.get();
			switch (msg.what)
			{
				case MSG_REFRESH:
					vw.ShowCurrentRecords();
					break;
				default:
					break;
			}
		}
	}

	void CloseDBCursor()
	{
		if( m_csrRecord != null )
		{
			m_csrRecord.close();
			m_csrRecord = null ;
		}
	}

	void ReloadDBAllRecord()
	{
		CloseDBCursor() ;

		DBCamStore db = DBCamStore.getInstance(this);
		// Queries with the current filter; the previous cursor was closed first.
		m_csrRecord = db.SehAlarmRecord(-1, m_nSelCamID);
	}

	public void ShowCurrentRecords()
	{
		ReloadDBAllRecord();
		m_AlarmRecApd.SetupDBRecord(m_csrRecord);
		m_AlarmRecApd.notifyDataSetChanged();

		if( m_nSelCamID == 0 ) setActionBarTitle(getString(R.string.str_AllCam));
		else
		{
			P2PCam cm = P2PCamMng.GetInstance().GetP2PCamByCamID(m_nSelCamID) ;
			// An ID with no camera still gets a title that names the number.
			if( cm != null ) setActionBarTitle(cm.getCameraName());
			else setActionBarTitle("Unknow cam "+m_nSelCamID) ;
		}
		
	}
}
