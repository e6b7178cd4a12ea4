/*
 * Displays media records held in a database Cursor in a RecyclerView, one row per cursor position.
 * SetupDBRecord supplies the cursor, getItemCount reports its row count, and getItem moves the
 * cursor to a position and reads a BeanMediaRec that onBindViewHolder renders. A record with media
 * type 2 and status 0 is shown as an in-progress download, named from its camera's download item
 * and with the time line hidden. Clicks are turned back into positions through the tag that
 * onBindViewHolder stores on the name view, then passed to the one registered MyViewClickListener.
 * DeleteAllRecords walks the whole cursor, removing each record from the store and its file from
 * disk.
 */
package com.cc.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.common.DateUtil;
import com.cc.common.MyViewClickListener;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamDowloadItm;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.zenvonia.p2pComm.tools.DBCamStore;
import com.zenvonia.p2pComm.tools.ImageTools;

import java.io.File;
import java.text.SimpleDateFormat;

public class CamRecFilesApd extends RecyclerView.Adapter<CamRecFilesApd.DataObjectHolder>
{
	public class Listener implements MyViewClickListener {

		@Override
		public void onClick(View v) {
			// The position comes from the tag that onBindViewHolder set on this view, so a
			// recycled holder reports the row it was last bound to.
			TextView tv = (TextView) v.findViewById(R.id.camera_name);
			int index = Integer.parseInt(tv.getTag().toString());

			if(mListener != null) {
				mListener.onClick(v, index);
			}
		}

		/**
		 * The positional overloads do nothing here; the view-only overloads resolve the position
		 * and forward to mListener.
		 */
		@Override
		public void onClick(View v, int position) {

		}

		@Override
		public boolean onLongClick(View v) {
			TextView tv = (TextView) v.findViewById(R.id.camera_name);
			int index = Integer.parseInt(tv.getTag().toString());

			if(mListener != null) {
				return mListener.onLongClick(v, index);
			}
			return false;
		}

		@Override
		public boolean onLongClick(View v, int position) {
			return false;
		}

	}
	
	public class DataObjectHolder extends RecyclerView.ViewHolder{
        TextView tv_camName;
        TextView capture_time;
        ImageView snapshotBitmap;
        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_camName = (TextView) itemView.findViewById(R.id.camera_name);
            capture_time = (TextView) itemView.findViewById(R.id.captureTime);
            snapshotBitmap = (ImageView) itemView.findViewById(R.id.iconsnapshot);
            // Click and long click get separate Listener instances, but both read the position
            // from the view when the event fires, so neither keeps state.
            itemView.setOnClickListener(new Listener());
            itemView.setOnLongClickListener(new Listener());
        }
    }
	
	/**
	 * Shared by getItem and DeleteAllRecords, and both move its position. The adapter never closes
	 * it.
	 */
	private Cursor      m_csrRec = null;
	private Context m_Context = null;
	/**
	 * Holds the last camera looked up while binding, so consecutive progress rows for the same
	 * camera ID skip the P2PCamMng lookup.
	 */
	private P2PCam      m_Cam = null;
	
	public interface MyClickListener {
        public void onItemClick(int position, View v);
    }
	
	MyViewClickListener mListener;

    public CamRecFilesApd(Context c) {

		m_Context = c;
    }

    public void setOnItemClickListener(MyViewClickListener listener){
    	mListener = listener;
    }
    
    /**
     * Writes the same field as setOnItemClickListener, so whichever setter runs last handles both
     * clicks and long clicks.
     */
    public void setOnItemLongClickListener(MyViewClickListener listener){
    	mListener = listener;
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list after swapping
     * cursors.
     */
    public void SetupDBRecord(Cursor csr)
    {
    	m_csrRec = csr;
    }
    
    /**
     * The cursor is not re-queried afterwards, so getItemCount keeps returning the old row count
     * until a new cursor is set.
     */
    public void DeleteAllRecords()
    {
    	if( m_csrRec != null )
    	{
			DBCamStore db = DBCamStore.getInstance(m_Context);
			
    		m_csrRec.moveToFirst();
            while (!m_csrRec.isAfterLast()) 
            { 
            	try {
					BeanMediaRec rc = BeanMediaRec.ReadMediaRecFromDB(m_csrRec);
		            if( rc != null ) {
		            	db.DeleteMediaRec(rc.getMDID());
		            	
		            	File fl = new File(rc.getMediaPath());
		            	if( fl.exists() )
		            		fl.delete();
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
	            // Always advance, so a failing row cannot stall the loop
	            m_csrRec.moveToNext(); 
            }  
    	}
    }
    
    
    
    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.recyclerview_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }
    
	public Object getItem(int position) 
	{
		BeanMediaRec rec = null;
		// moveToPosition returns false for an out-of-range position, and a read failure is caught,
		// so either case yields null.
		if( m_csrRec != null && m_csrRec.moveToPosition(position) )
		{
			try {
				rec = BeanMediaRec.ReadMediaRecFromDB(m_csrRec);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rec;
	}
	
	@Override
	public void onBindViewHolder(DataObjectHolder holder, int position) {

		boolean showprg = false;
		BeanMediaRec rc = (BeanMediaRec) getItem(position);
		if( rc != null )
		{
			holder.tv_camName.setTag(position);
		    
			// Example: type 2 with status 0 sets showprg; type 2 with status 1, or type 1, goes to
			// the file branch.
			if (rc.getMediaType() == 2) {
				if (rc.getStatus() == 0) {
					showprg = true;
				}else {
					showprg = false;
				}
			}
			if( showprg )
			{
				// The camera is looked up again only when this record's camera ID differs from the
				// cached one.
				if( m_Cam == null || m_Cam.getCameraID() != rc.getCamID() )
				{
					m_Cam = P2PCamMng.GetInstance().GetP2PCamByCamID(rc.getCamID());
				}
				
				boolean rd = false;
				if( m_Cam != null )
				{
					// The download item is found by the record's camera name. If there is no
					// camera or no item, the record's camera name is shown instead.
					P2PCamDowloadItm itm = m_Cam.GetDownloadItem(rc.getCamName());
					if( itm != null )
					{
						rd = true;
						holder.tv_camName.setText(itm.GetSDFileName());
					}
				}
				
				if( !rd )
				{
					holder.tv_camName.setText(rc.getCamName());
				}
			}
			else
			{
		    File fl = new File( rc.getMediaPath() );
		    String fnm = fl.getName();
		    if( fl.exists() ) {
				float sz = fl.length() / 1024.0f / 1024.0f;
				fnm += String.format(", %.2fMB", sz);
		    }
		    holder.tv_camName.setText(rc.getCamName());
			// Uses the locale's default date-time pattern as the input pattern when DateUtil
			// reformats the stored media time.
			SimpleDateFormat    m_dtfmt = (SimpleDateFormat)SimpleDateFormat.getDateTimeInstance();
			String pattern = m_dtfmt.toPattern();

		    String time = DateUtil.changeLocalTimeFormat(rc.getMediaTime(),pattern,DateUtil.FORMAT_NOV_25_2016_HH_MM_SS_A);
		    holder.capture_time.setText(time);
			}
            // The placeholder is set first so a recycled holder never keeps the previous row's
            // thumbnail when this one fails to load.
            holder.snapshotBitmap.setImageResource(R.drawable.camera_placeholder_2);
            if( rc.getMediaType() == 1 || rc.getMediaType() == 2 ) {
            	// The thumbnail is read from the media path plus ".jpg" and scaled to 200 by 200.
            	Bitmap bmp=ImageTools.LoadSDCardImageToSize(rc.getMediaPath() + ".jpg",200,200);
            	if( bmp != null )
            		holder.snapshotBitmap.setImageBitmap(bmp);
				}
			}
			// Visibility is set on both branches because holders are reused across progress and
			// file rows.
			if( showprg ){
				holder.capture_time.setVisibility(View.GONE);
			}else{
				holder.capture_time.setVisibility(View.VISIBLE);
			}
	}

	
	@Override
	public int getItemCount() {
		
		int rs = 0;
		if ( m_csrRec == null ) {
			rs = 0;
		}else{
			rs = m_csrRec.getCount();

			// A null cursor or a non-positive count both report zero rows.
			if( rs <= 0 )
				rs = 0;
		}

		return rs;
	}
}
