/*
 * Fills a list with one row for each valid user of a camera, showing an icon for enabled or
 * disabled state, the user name and a group label. The row count and items come from
 * m_Cam.m_UserInfor, and DoItemChanged makes the list read them again after that data changes.
 */
package com.evbelio.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvonia.p2pComm.P2PCam;
import com.zenvonia.p2pComm.P2PDataUserItem;

public class CamCfgUserAdapter extends BaseAdapter {

    private Context m_context = null;
    private P2PCam m_Cam = null;
    public String[] m_arUserGroup;
    public int[] m_arGrpImg;
    public int[] m_arGrpImgDisb;

    public CamCfgUserAdapter(Context context, P2PCam cam )
    {
           m_context = context;
           m_Cam = cam;
           // Index must match GetGroupSelIndex: 0 is admin, 1 is operator, 2 is guest.
           m_arUserGroup = new String[3];
           m_arUserGroup[0] = context.getString(R.string.str_admin);
           m_arUserGroup[1] = context.getString(R.string.str_operator);
           m_arUserGroup[2] = context.getString(R.string.str_guest);

           m_arGrpImg = new int[3];
           m_arGrpImg[0] = R.drawable.usr_guest;
           m_arGrpImg[1] = R.drawable.usr_admin;
           m_arGrpImg[2] = R.drawable.usr_oper;

        m_arGrpImgDisb = new int[3];
        m_arGrpImgDisb[0] = R.drawable.usr_guest_d;
        m_arGrpImgDisb[1] = R.drawable.usr_admin;
        m_arGrpImgDisb[2] = R.drawable.usr_oper_d;
    }
    void DoItemChanged()
    {
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null camera gives an empty list.
        return m_Cam == null ? 0 : m_Cam.m_UserInfor.GetValidUserCount();
    }

    @Override
    public Object getItem(int pos) {
        // A negative position gives null, and getView then shows the row with an empty name.
        if(pos < 0  )
            return null;
        return m_Cam.m_UserInfor.GetValidUserItemByIDX(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inf = LayoutInflater.from(m_context);
        // Each call inflates a new row and does not reuse convertView.
        View row = inf.inflate(R.layout.hh_user_listrow, null);
        ImageView img = (ImageView)row.findViewById(R.id.profileIcon);
        TextView lbName = (TextView)row.findViewById(R.id.lbItemName);
        TextView lbGroup = (TextView)row.findViewById(R.id.groupTv);

        P2PDataUserItem item = (P2PDataUserItem)getItem(position);
        if(item != null )
        {
            // The icon reflects only whether the user is disabled, not the user's group.
            if(item.isUserDisabled())
            {
                img.setImageDrawable(m_context.getResources().getDrawable(R.drawable.user_mgmt));
            }
            else
            {
                img.setImageDrawable(m_context.getResources().getDrawable(R.drawable.user_management_selected));
            }
            lbName.setText(item.User);
            // GetGroupSelIndex must return 0 to 2 to index the three labels: 0 admin, 1 operator,
            // 2 guest.
            lbGroup.setText(m_arUserGroup[item.GetGroupSelIndex()]);
        }
        else
            lbName.setText("");
        return row;
    }

}
