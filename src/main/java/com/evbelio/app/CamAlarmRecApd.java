/*
 * Backs the alarm record grid with a database cursor. getItem reads each row into a BeanAlamRec on
 * demand, and getView shows the record's camera name, message, time and first image file from the
 * SD card. The caller owns the cursor and replaces it through SetupDBRecord. The delete helpers
 * remove image files and database rows but leave refreshing the list to the caller.
 */
package com.evbelio.app;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.common.Common;
import com.zenvonia.p2pComm.bean.BeanAlamRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.ImageTools;
import com.zenvonia.p2pComm.tools.SDCardTool;
import com.squareup.picasso.Picasso;

import java.io.File;

public class CamAlarmRecApd extends BaseAdapter
{
	private Cursor m_csrRec = null ;

	private Context m_Context = null ;

	private SDCardTool m_sdcard = null ;

	public CamAlarmRecApd( Context c )
	{
		m_Context = c ;
		m_sdcard = new SDCardTool(c);
	}

	/**
	 * Only stores the reference; the caller must call notifyDataSetChanged and close the previous
	 * cursor itself.
	 */
	public void SetupDBRecord(Cursor csr)
	{
		m_csrRec = csr ;
	}

	@Override
	public int getCount()
	{
		if( m_csrRec == null ) return 0 ;
		// If the SD card check fails, the list shows no rows even when the cursor has some.
		if( SDCardTool.ChkSDCardOK() == false ) return 0 ;
		int rs = m_csrRec.getCount();
		if( rs <= 0 ) rs = 0 ;
		return rs;
	}

	@Override
	public Object getItem(int position)
	{
		if( m_csrRec == null ) return null ;
		// Positions outside the cursor give null, which getView shows as blank text.
		if( m_csrRec.moveToPosition(position) == false ) return null ;
		return BeanAlamRec.ReadAlarmRecFromDB(m_csrRec);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	void SetupAlarmRecImgShow( ImageView vw, BeanAlamRec rc, int nImgIdx )
	{
		File fl ;
		// The path is built from UID, alarm ID, alarm time and image index, so the same record and
		// index always map to the same file.
		String pth = m_sdcard.MakeCameraAlarmImgFile(rc.getUID(), rc.getAlmID(), rc.getAlmTime(), nImgIdx);
		fl = new File(pth);
		if( fl.exists() )
		{
			// The small decode only decides whether Picasso loads the file; if it returns null,
			// the view is still made visible but nothing is loaded into it.
			Bitmap bmp = ImageTools.LoadSDCardImageToSize(pth, 100, 100);
			if( bmp != null )
			{
				Picasso.with(m_Context).load("file://"+pth).resize(500, 500).into(vw);
			}
			// CamAlarmView reads this path tag back when it tries to open the image.
			vw.setTag(pth);

			vw.setVisibility(View.VISIBLE);
		}
		else
		{
			vw.setVisibility(View.GONE);
		}
	}

	public void DeleteAlarmRecordImg(BeanAlamRec rc, int nImgIdx)
	{
		File fl ;
		String pth = m_sdcard.MakeCameraAlarmImgFile(rc.getUID(), rc.getAlmID(), rc.getAlmTime(), nImgIdx);
		fl = new File(pth);
		if( fl.exists() )
		{
			fl.delete();
		}
	}
	
	public void DeleteAllRecord()
	{
		if( m_csrRec == null ) return ;
		DBCamStore	db = DBCamStore.getInstance(m_Context);
		// Deletes image 0 and the database row of every record; the cursor ends past its last row
		// and is not requeried here.
		m_csrRec.moveToFirst() ;
		while( m_csrRec.isAfterLast() == false )
		{
			BeanAlamRec rc = BeanAlamRec.ReadAlarmRecFromDB(m_csrRec);
			if( rc != null )
			{
				DeleteAlarmRecordImg( rc, 0 );
				db.DeleteAlarmRec(rc.getAlmID());
			}
			m_csrRec.moveToNext() ;
		}
	}

	@Override
	public View getView(int position, View contView, ViewGroup parent)
	{
		View listItemView = null;
		// A new row view is inflated on every call; contView is not reused.
		listItemView = LayoutInflater.from(m_Context).inflate(R.layout.listitem_alarmrec, null);

		TextView lbMsg = (TextView) listItemView.findViewById(R.id.lbAlmMsg);
		TextView lbTime = (TextView) listItemView.findViewById(R.id.lbAlmTime);
		ImageView img1 = (ImageView) listItemView.findViewById(R.id.imgAlmRec1);
		ImageView img2 = (ImageView) listItemView.findViewById(R.id.imgAlmRec2);
		ImageView img3 = (ImageView) listItemView.findViewById(R.id.imgAlmRec3);

		BeanAlamRec rc = (BeanAlamRec) getItem(position);
		
		if( rc != null )
		{
			SetupAlarmRecImgShow(img1,rc,0) ;
			
			lbTime.setText(Common.formatedDate(
					rc.getAlmTime(), "yyyy-MM-dd HH-mm-ss"));

			lbMsg.setText(rc.getCamName()+", "+rc.getAlmMsg());
		}
		else
		{
			lbMsg.setText("");
			lbTime.setText("");
		}

		return listItemView;
	}
}
