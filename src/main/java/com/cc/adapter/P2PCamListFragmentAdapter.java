/*
 * Backs a list of cameras by reading straight from the P2PCamMng singleton's m_lstCam on every
 * call, so the count and items follow that shared list instead of a copy held here. Each row is
 * built fresh, with its thumbnail sized from the device width passed at construction and its
 * labels and icons set from the camera's info and connection state. Clickable views carry their
 * row position as tag. Play-icon and thumbnail clicks, and thumbnail long clicks, go to the
 * MyViewClickListener from setMyListener; the edit button opens CamDetailActivity, and the more
 * button calls the P2PCam_ListItemEvent from setListener.
 */
package com.cc.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.common.MyViewClickListener;
import com.evbelio.app.CamDetailActivity;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;
import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PCamMng;
import com.zenvonia.p2pComm.bean.BeanCam;
import com.zenvonia.p2pComm.tools.SDCardTool;

public class P2PCamListFragmentAdapter extends BaseAdapter
{

    private Context m_context = null;
    /**
     * Used in getView to find a camera's saved image file when the camera has no logo bitmap
     * loaded yet.
     */
    private SDCardTool m_sdCard;

    /**
     * Gets play-icon and thumbnail clicks and thumbnail long clicks; while null, clicks do nothing
     * and long clicks are reported as not handled.
     */
    MyViewClickListener mListener;

    public void setMyListener(MyViewClickListener listener) {
        mListener = listener;
    }

    /**
     * The context is later cast to MainActivity by the edit button's handler, so it must be one
     * for that button to work.
     */
    public P2PCamListFragmentAdapter(Context ctx,int deviceWidth)
    {

        m_context = ctx;
        mDeviceWidth = deviceWidth;
        m_sdCard = new SDCardTool(ctx);
    }

    public int getCount()
    {
        int nCnt = 0;
        P2PCamMng pmng = P2PCamMng.GetInstance();
        // Returns 0 when the manager or its list is absent, so the list shows empty instead of
        // failing.
        if (pmng != null && pmng.m_lstCam!= null)
        {
            nCnt = pmng.m_lstCam.size();
        }
        return nCnt;
    }

    public Object getItem(int pos)
    {
        P2PCamMng pmng = P2PCamMng.GetInstance();
        // Positions outside 0 to size-1 give null; getView then leaves that row's labels and
        // listeners unset.
        if ( pos < pmng.m_lstCam.size() && pos >= 0 )
            return pmng.m_lstCam.get(pos);
        return null;
    }

    public long getItemId(int position)
    {
        // The id is just the position, so a camera's id changes when cameras ahead of it are added
        // or removed.
        return position;
    }
    int mDeviceWidth ;
    public View getView(int pos, View contView, ViewGroup parent)
    {
        // A new row is inflated on every call and contView is never reused, so each row starts
        // from the layout's defaults and no state carries over between cameras.
        View view = LayoutInflater.from(m_context).inflate(R.layout.lstitem_p2pcam, null);

        ImageView playIv = (ImageView) view.findViewById(R.id.playIv);
        ImageView lgo = (ImageView) view.findViewById(R.id.imgRecLogo);
        ImageView btnEdit = (ImageView)view.findViewById(R.id.btnCamEdit);
        ImageView imgWifi = (ImageView)view.findViewById(R.id.imgWifiSingle);
        ImageView imgWifiStrength = (ImageView)view.findViewById(R.id.ivSignalStrength);

        ImageView btnAdSetting = (ImageView)view.findViewById(R.id.btnAdSetting);

        FrameLayout layout = (FrameLayout)view.findViewById(R.id.containerCam);

        playIv.setVisibility(View.GONE);


        // The thumbnail is 80 pixels narrower than the device width at a 4:3 ratio; a width of
        // 1080 gives 1000 by 750.
        int width = mDeviceWidth - 80;
        int height = (int) (width * 0.75f);

        // Resize the imageView
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        lgo.setLayoutParams(params);


        TextView lbName = (TextView) view.findViewById(R.id.lbMoveDetLevel);
        TextView lbUID = (TextView) view.findViewById(R.id.lbRecFile);
        TextView lbstu = (TextView) view.findViewById(R.id.lbItemStatus);

        // Tags are set before the null check, so even an empty row carries its position; the
        // listeners read it back with an int cast at click time.
        btnEdit.setTag(pos);
        btnAdSetting.setTag(pos);
        lgo.setTag(pos);
        P2PCam cm = (P2PCam) getItem(pos);
        if (cm != null) {
            BeanCam dt = cm.getCamInfor();
            lbName.setText(dt.getName());
            lbUID.setText(dt.getUID());
            lbstu.setText(cm.getCamStatusMsg());

            // Online shows the play icon and signal icon; offline and any other state hide both
            // and differ only in the camera icon.
            if (cm.ISDeviceOnline() )
            {
                playIv.setVisibility(View.VISIBLE);
                playIv.setTag(pos);
                playIv.setOnClickListener(clicklistener);
                lbstu.setTextColor(m_context.getResources().getColor(R.color.clr_4view_sel));


               int sgl =  cm.GetConnectedAPSingle();
                Log.d("nvcP2PComm",String.format("Cam %d Wifi Single %d : %s",cm.getCameraP2PHandle(),sgl,cm.GetUID()));
                // Above 100 shows wifi_4; otherwise 80 and up gives wifi_4, 50 to 79 wifi_3, 21 to
                // 49 wifi_2, and 20 or less wifi_1. For example 65 gives wifi_3 and 20 gives
                // wifi_1.
                if (sgl > 100){

                    imgWifi.setImageResource(R.drawable.camera_online);
                    imgWifiStrength.setImageResource(R.drawable.wifi_4);

                }else {
                    if (sgl >=80)
                    {
                        imgWifiStrength.setImageResource(R.drawable.wifi_4);
                    }
                    else if (sgl >=50)
                        imgWifiStrength.setImageResource(R.drawable.wifi_3);
                    else if (sgl > 20)
                        imgWifiStrength.setImageResource(R.drawable.wifi_2);
                    else
                        imgWifiStrength.setImageResource(R.drawable.wifi_1);

                    imgWifi.setImageResource(R.drawable.camera_online);
                }

            } else if (cm.ISDeviceOffline()) {
                lbstu.setTextColor(m_context.getResources().getColor(R.color.clr_Black));
                playIv.setVisibility(View.GONE);
                imgWifiStrength.setVisibility(View.GONE);
                imgWifi.setImageResource(R.drawable.camera_offline);

            }
            else
            {
                lbstu.setTextColor(m_context.getResources().getColor(R.color.clr_Black));
                playIv.setVisibility(View.GONE);
                imgWifiStrength.setVisibility(View.GONE);
                imgWifi.setImageResource(R.drawable.camera_connecting);
            }

            // With no bitmap, a saved file for the camera's UID is loaded into the camera through
            // UpdateCameraLogo and read back; if neither exists the layout's default image stays.
            Bitmap bm = cm.GetCameraLogo();
            if (bm == null)
            {
                String img = m_sdCard.GetCameraImageFilePath(cm.GetUID());
                if (m_sdCard.FileExists(img))
                {
                    cm.UpdateCameraLogo(img);
                    bm = cm.GetCameraLogo();
                }
            }
            if (bm != null) lgo.setImageBitmap(bm);

            // Unshared cameras (getIs_share 0) always show edit; shared ones show it only when the
            // P2P version is at least 2 and isCameraAuthAdmin is true.
            if (cm.getCamInfor().getIs_share() == 0 ) {
                btnEdit.setVisibility(View.VISIBLE);
            }else{
                if (cm.getDeviceP2PVersion() >= 2 && cm.isCameraAuthAdmin() ){// enable dialog for admin user
                    btnEdit.setVisibility(View.VISIBLE);
                }else{
                    btnEdit.setVisibility(View.GONE);
                }
            }

            btnEdit.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position comes from the tag rather than the enclosing pos; the result
                    // returns to MainActivity with request code 0.
                    int pos = (int)v.getTag();
                    P2PCam cm = (P2PCam)getItem(pos);
                    Intent prm = new Intent(m_context, CamDetailActivity.class);
                    prm.putExtra("cam",cm.getCamInfor());
                    ((MainActivity)m_context).startActivityForResult(prm, 0);
                }
            });

            btnAdSetting.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int pos = (int)v.getTag();
                    P2PCam cm = (P2PCam)getItem(pos);
                    // Does nothing until setListener has been called.
                    if ( CallP2PListItemEvent != null )
                        CallP2PListItemEvent.P2PCam_OnMoreBtnClick(cm);
                }
            });

            lgo.setOnClickListener(clicklistener);
            lgo.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Without a listener the long click is not consumed.
                    return mListener != null && mListener.onLongClick(v, (int)v.getTag());
                }
            });

        }

        return view;
    }

    /**
     * Shared by the play icon and thumbnail, so the receiver tells them apart by the view it is
     * given.
     */
    View.OnClickListener clicklistener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int pos = (int)v.getTag();

            if(mListener != null) {
                mListener.onClick(v, pos);
            }
        }
    };



    /**
     * Callback for the more button; the adapter ignores the boolean it returns.
     */
    public interface P2PCam_ListItemEvent
    {
        public boolean P2PCam_OnMoreBtnClick(P2PCam scam);
    }

    public P2PCam_ListItemEvent CallP2PListItemEvent = null;
    public void setListener(P2PCam_ListItemEvent listener)
    {
        CallP2PListItemEvent = listener;
    }
}
