/*
 * Feeds a RecyclerView with snapshot records, each row showing the camera name, capture time and
 * the image file loaded through Picasso. Each holder gets its click and long-click listeners once,
 * at creation; onBindViewHolder writes the row position into the camera name's tag, and the
 * listeners read it back and pass it to the MyViewClickListener from setOnItemClickListener.
 * addItem and deleteItem change the list and report that single change so the RecyclerView can
 * update just that row.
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
import com.zenvonia.p2pComm.bean.BeanMediaRec;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class SnapshotAdapter extends RecyclerView.Adapter<SnapshotAdapter.DataObjectHolder> {
    private static String LOG_TAG = "MyRecyclerViewAdapter";
    /**
     * Held by reference from the constructor, so addItem and deleteItem change the caller's list.
     */
    private ArrayList<BeanMediaRec> mDataset;
    private static MyClickListener myClickListener;
    private Context mContext;


    MyViewClickListener mListener;

    public void setOnItemClickListener(MyViewClickListener listener) {
        mListener = listener;
    }

    public class DataObjectHolder extends RecyclerView.ViewHolder {
        TextView tv_camName;
        TextView capture_time;
        ImageView snapshotBitmap;

        /**
         * A Listener for clicks and one for long clicks are attached per holder at creation. They
         * find the position through the camera name's tag, so it stays right after the holder is
         * rebound.
         */
        public DataObjectHolder(View itemView) {
            super(itemView);
            tv_camName = (TextView) itemView.findViewById(R.id.camera_name);
            capture_time = (TextView) itemView.findViewById(R.id.captureTime);
            snapshotBitmap = (ImageView) itemView.findViewById(R.id.iconsnapshot);

            itemView.setOnClickListener(new Listener());
            itemView.setOnLongClickListener(new Listener());
        }
    }
    /**
     * Serves both click kinds; the two-argument methods MyViewClickListener requires do nothing
     * here.
     */
    public class Listener implements MyViewClickListener{

        // The item position is kept as the tag of the camera name view
        @Override
        public void onClick(View v) {
            // v is the whole item view, so the name view has to be found inside it to reach the
            // position tag.
            TextView tv = (TextView) v.findViewById(R.id.camera_name);
            // The tag holds an Integer; toString and parseInt turn it back into the position.
            int index = Integer.parseInt(tv.getTag().toString());
            if(mListener != null){
                mListener.onClick(v, index);
            }
        }
        @Override
        public boolean onLongClick(View v) {
            TextView tv = (TextView) v.findViewById(R.id.camera_name);
            int index = Integer.parseInt(tv.getTag().toString());
            if(mListener != null){
                return mListener.onLongClick(v, index);
            }

            // With no listener the long click is not consumed.
            return false;
        }

        @Override
        public void onClick(View v, int index) {

        }

        @Override
        public boolean onLongClick(View v, int index) {
            return false;
        }
    }

    public SnapshotAdapter(Context context, ArrayList<BeanMediaRec> myDataset) {
        mContext = context;
        mDataset = myDataset;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the row itself while the parent's
        // layout params still apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_item, parent, false);

        DataObjectHolder dataObjectHolder = new DataObjectHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        // Must be set on every bind, since the holder's listeners take the position only from this
        // tag.
        holder.tv_camName.setTag(position);
        holder.tv_camName.setText(mDataset.get(position).getCamName());
        holder.capture_time.setText(mDataset.get(position).getMediaTime());

        BeanMediaRec rc = mDataset.get(position);

        // Picasso decodes the file off the main thread and sets the image when ready.
        Picasso.with(mContext)
                .load(new File(rc.getMediaPath()))
                .into(holder.snapshotBitmap);

    }


    /**
     * index must be from 0 to the list size; ArrayList.add throws otherwise.
     */
    public void addItem(BeanMediaRec dataObj, int index) {
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    /**
     * index must be within the list; ArrayList.remove throws otherwise.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }
}
