/*
 * Lists the recording files on a camera's SD card, reading them straight from the m_sdrecFileList
 * of the P2PCam passed to SetupP2PCam. RefreshSDCardFiles can first request the list from the
 * camera and then calls readDevSDCardFiles. getItemCount reports zero until a camera is set and
 * isCameraAuthOper is true. Each row shows the camera name and the file size in megabytes, and
 * clicks map back to positions through the tag on the name view. DeleteRecFile asks the camera to
 * delete a file by its NamePath and redraws the list.
 */
package com.cc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.common.MyViewClickListener;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PDataRecFileItem;

public class CamSDCardRecFilesApd extends RecyclerView.Adapter<CamSDCardRecFilesApd.DataObjectHolder>
{
	public class Listener implements MyViewClickListener {

		@Override
		public void onClick(View v) {
			TextView tv = (TextView) v.findViewById(R.id.camera_name);
			int index = Integer.parseInt(tv.getTag().toString());

			if(mListener != null) {
				mListener.onClick(v, index);
			}
		}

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
			itemView.setOnClickListener(new Listener());
			itemView.setOnLongClickListener(new Listener());
		}
	}

	private Context m_Context = null;
	/**
	 * Public, and its file list is read directly by getItem and getItemCount.
	 */
	public P2PCam      m_Cam = null;

	MyViewClickListener mListener;

	public CamSDCardRecFilesApd(Context c) {
		m_Context = c;
	}

	public void setOnItemClickListener(MyViewClickListener listener){
		mListener = listener;
	}

	public void setOnItemLongClickListener(MyViewClickListener listener){
		mListener = listener;
	}

	@Override
	public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		View view = inflater.inflate(R.layout.recyclerview_item, parent, false);

		DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
		return dataObjectHolder;
	}

	@Override
	public void onBindViewHolder(DataObjectHolder holder, int position) {

		P2PDataRecFileItem rc = (P2PDataRecFileItem)getItem(position);
		if( rc != null )
		{
			// Size is divided by 1024 once, so it is treated as kilobytes. For example, a Size of
			// 2048 gives ", 2.00MB".
			float ss = rc.Size;
			String sz;
			sz = String.format(", %.2fMB", ss / 1024.0f);


			holder.tv_camName.setTag(position);
			// Every row shows the camera's name; the file itself is identified only by size on
			// screen.
			holder.tv_camName.setText(m_Cam.getCameraName());

			holder.capture_time.setText(sz);
		}

	}

	public void SetupP2PCam(P2PCam cam)
	{
		m_Cam = cam;

	}

	/**
	 * When req is true, the camera is asked for a fresh list before its stored SD card files are
	 * read.
	 */
	public void RefreshSDCardFiles(boolean req)
	{
		if( m_Cam != null )
		{
			if ( req ) {
				m_Cam.reqSDCardFiles();
			}

			m_Cam.readDevSDCardFiles();
		}
	}

	/**
	 * Returns 0 when no camera is set.
	 */
	public int GetCameaP2PHandle()
	{
		if( m_Cam == null )
			return 0;
		return m_Cam.getCameraP2PHandle();
	}

	public void DeleteRecFile(String fl)
	{
		if( m_Cam != null )
		{
			m_Cam.delSDCardrecFile(fl);

			// Redraws at once, from whatever m_sdrecFileList holds right after the delete call.
			this.notifyDataSetChanged();
		}
	}

	public void DeleteRecFile(int pos)
	{
		P2PDataRecFileItem itm = (P2PDataRecFileItem) this.getItem(pos);
		if( itm != null )
		{
			DeleteRecFile(itm.NamePath);
		}
	}

	@Override
	public int getItemCount() {

		// Any exception while reading the camera's state is swallowed and reported as an empty
		// list.
		try {
			if( m_Cam == null || m_Cam.isCameraAuthOper() == false )
				return 0;

			return m_Cam.m_sdrecFileList.size();

		} catch ( Exception e ) {

		}
		return 0;
	}

	public Object getItem(int position) 
	{

		// Returns null when there is no camera or the position is past the end of the list.
		if( m_Cam == null || position >= m_Cam.m_sdrecFileList.size() )
			return null;

		return m_Cam.m_sdrecFileList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
