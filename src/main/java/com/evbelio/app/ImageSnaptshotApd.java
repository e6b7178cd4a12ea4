/*
 * Lists saved snapshot records from a database cursor as row views that show a scaled image, a
 * camera name and a capture time. SetupImageRecord must run first; until then the cursor is null
 * and getCount reports no rows, and it also reports none when the SD card check fails. getView
 * loads each row through LoadImageFromDBCursor, which leaves that row's record in m_MediaRec, and
 * getView then reads the name and time from that shared field, so the two calls must stay in that
 * order. Rows whose image file no longer loads have their database record removed as they are
 * drawn.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.common.DateUtil;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.ImageTools;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.File;
import java.text.SimpleDateFormat;

public class ImageSnaptshotApd extends BaseAdapter {

	/**
	 * Source of rows; the positions given to getItem, getView and LoadImageFromDBCursor index
	 * straight into it.
	 */
	private Cursor m_csrRec = null;
	private int m_nImgWd = 0;
	private int m_nImgHi = 0;
	private Context m_Context = null;
	/**
	 * When true each image is forced to m_nImgWd by m_nImgHi; when false it keeps its layout size
	 * and gets the tab background colour instead.
	 */
	boolean m_bZoom = false;
	
	/**
	 * Record of the row loaded last; it is overwritten on every getView, so code reading it from
	 * outside sees whichever row was drawn most recently.
	 */
	public BeanMediaRec m_MediaRec = new BeanMediaRec();
	
	public ImageSnaptshotApd(Context c) {
		m_Context = c;
	}
	
	public void SetupImageRecord(Cursor csr, int wd, int hi, boolean bZoom) {
		m_csrRec = csr;
		m_nImgHi = hi;
		m_nImgWd = wd;
		m_bZoom = bZoom;
		// Clears the record left over from the previous cursor.
		m_MediaRec = new BeanMediaRec();
	}
	
	/**
	 * Walks every row from the first, removing its database record and then its image file; the
	 * cursor ends positioned after the last row.
	 */
	public void DeleteAllSnapshot()
	{
		if( m_csrRec != null ) {
			DBCamStore dbs = DBCamStore.getInstance(m_Context);
			m_csrRec.moveToFirst();
			while(m_csrRec.isAfterLast() == false) {
				try {
	        		BeanMediaRec rc = BeanMediaRec.ReadMediaRecFromDB(	m_csrRec);		
	        		if( rc != null ) {
	        			dbs.DeleteMediaRec(rc.getMDID());
	        			File fl = new File( rc.getMediaPath());
	        			if( fl.exists() ) {
	        				fl.delete();
	        			}
	        		}
	        	} catch (Exception err) {
	  	    	  err.printStackTrace();
	  	      	}
				// A row that fails is skipped; the walk goes on to the next.
				m_csrRec.moveToNext();
			};
		}
	}
	@Override
	public int getCount() {
		int rs = 0;
        if( m_csrRec == null )
        	rs = 0;
        else {
        	if( !SDCardTool.ChkSDCardOK() )
        		rs = 0;
        	else {
        		rs = m_csrRec.getCount();
        		// A negative count is clamped to zero.
        		if( rs <= 0 ) rs = 0;
        	}
        }
        return rs;
	}

	@Override
	public Object getItem(int position) {
		Cursor csr= m_csrRec;
		BeanMediaRec rec = null;
		if( csr != null ) {
			if( csr.moveToPosition(position) == true ) {
				try {
					rec = BeanMediaRec.ReadMediaRecFromDB(csr);
	      	     } catch (Exception e) {
	      	            e.printStackTrace();
	      	     }
			}
		}
		return rec;
	}

	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the cursor's rows change.
		return position;
	}
	/**
	 * Returns null when the cursor is null, the position is out of range, the record id is 0 or
	 * the image cannot be loaded. A record that fails to read is replaced by a fresh one, which
	 * keeps m_MediaRec non-null for getView.
	 */
	Bitmap LoadImageFromDBCursor(int nPos, Cursor csr, int wd, int hi) {
    	Bitmap bmp = null;
    	if( csr == null )  return bmp;
    	if (csr.moveToPosition(nPos) == true) {
      		try {
   				m_MediaRec = BeanMediaRec.ReadMediaRecFromDB(csr);
	      	} catch (Exception e) {
	            e.printStackTrace();
	            m_MediaRec = new BeanMediaRec();
	      	}
			if( m_MediaRec.getMDID() != 0 ) {
   				bmp = ImageTools.LoadSDCardImageToSize(m_MediaRec.getMediaPath(), wd, hi);
   				// drop the record when its image file can no longer be loaded
   				if( bmp == null ) {
   					// Only the database row is removed; the cursor already read still holds it, so
   					// it shows the placeholder until a new cursor is set.
   					DBCamStore.getInstance(m_Context).DeleteMediaRec(m_MediaRec.getMDID());
   				}
			}	
        } 
    	return bmp;
    }
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // A new row view is inflated on each call; convertView is not reused.
		 View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item, null, false);
         TextView tv_camName= (TextView) view.findViewById(R.id.camera_name);
         TextView capture_time= (TextView) view.findViewById(R.id.captureTime);
         
		 ImageView imgView = (ImageView)view.findViewById(R.id.iconsnapshot);
		Bitmap bm = LoadImageFromDBCursor(position, m_csrRec, m_nImgWd, m_nImgHi);
	    	if( bm != null ) {
	    		imgView.setImageBitmap(bm);
	    	}
	    	else {
	    		imgView.setImageResource(R.drawable.camera_placeholder_2);
	    	}
	    	if( m_bZoom ) {
	       	    imgView.setLayoutParams(new LinearLayout.LayoutParams(m_nImgWd, m_nImgHi));
	    	} else {
	    		imgView.setBackgroundResource(R.color.clr_tabbg);
	    	}
	    	try{
	    		tv_camName.setText( m_MediaRec.getCamName());
	    		 SimpleDateFormat dtfmt = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();
	     		String pattern =  dtfmt.toPattern(); 
	     		// Reparses the stored time using the locale's default date-time pattern and
	     		// rewrites it in the fixed display format; a failure here leaves the time text as
	     		// inflated.
	     		String curr_time=DateUtil.changeLocalTimeFormat(m_MediaRec.getMediaTime(), pattern, DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A);
	     		// The formatted time is written back into the shared record, so outside readers of
	     		// m_MediaRec get the display form.
	     		m_MediaRec.setMediaTime(curr_time);
	     		capture_time.setText( curr_time);
	    	}catch(Exception ex){
	    		ex.printStackTrace();
	    	}
	    	return view;
	}

}
