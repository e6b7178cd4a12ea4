/*
 * Shows shared cameras from a list the caller supplies, each row giving the camera name and a
 * thumbnail that Picasso loads from the image file SDCardTool keeps for the camera's UID. Rows are
 * recycled through a ViewHolder stored in the row view's tag, so inflation and view lookups happen
 * once per row view and later binds only set text and image.
 */
package com.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.bean.ShareCameraModel;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.tools.SDCardTool;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShareCameraAdapter extends BaseAdapter {


    private Context m_context = null;
    /**
     * Kept by reference, not copied, so changes the caller makes are seen on the next getView.
     */
    private List<ShareCameraModel> mListShareCamera;
    private SDCardTool m_sdCard;
    public  ShareCameraAdapter(Context ctx, List<ShareCameraModel> listShareCamera)
    {

        m_context = ctx;
        mListShareCamera = listShareCamera;
        m_sdCard = new SDCardTool(ctx);

    }



    @Override
    public int getCount() {
        return mListShareCamera.size();
    }

    @Override
    public Object getItem(int position) {
        return mListShareCamera.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View contView, ViewGroup parent) {
        ViewHolder holder;

        // A null contView means a new row; otherwise the holder saved in its tag is reused.
        if(contView == null){
            holder = new ViewHolder();
            contView = LayoutInflater.from(m_context).inflate(R.layout.item_share_camera,null);
            holder.mCameraName = (TextView) contView.findViewById(R.id.textViewCameraName);
            holder.mCameraImage = (ImageView)contView.findViewById(R.id.imageCamera);
            contView.setTag(holder);
        }else{
            holder = (ViewHolder)contView.getTag();
        }

        ShareCameraModel shareCameraModel = mListShareCamera.get(position);
        holder.mCameraName.setText(shareCameraModel.getmP2PCam().getCameraName());

        String camID = shareCameraModel.getmP2PCam().GetUID();
        String img = m_sdCard.GetCameraImageFilePath(camID);

        // Picasso scales to 200 by 200 with a centered crop, shows the placeholder while loading
        // and on failure; an exception thrown while building the request also falls back to the
        // placeholder.
        if(img != null)
        {

            try {
                Picasso.with(m_context)
                        .load("file://"+img)
                        .resize(200,200)
                        .centerCrop()
                        .error(R.drawable.camera_placeholder_2)
                        .placeholder(R.drawable.camera_placeholder_2)
                        .into(holder.mCameraImage);
            }
            catch (Exception Ex) {
                holder.mCameraImage.setImageResource(R.drawable.camera_placeholder_2);
            }
        }

        return contView;
    }


    /**
     * Caches the two views found when the row was inflated.
     */
    public class ViewHolder{
        TextView mCameraName;
        ImageView mCameraImage;

    }
}
