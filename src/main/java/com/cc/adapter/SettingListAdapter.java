/*
 * Holds FunListItem entries in the order added and shows each as an icon and name row. AddFunItem
 * appends an item, refreshes the list, then tells the optional FunListOperIntf through
 * OnNotifyDataChanged.
 */
package com.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbelio.app.FunListItem;
import com.evbelio.app.FunListOperIntf;
import com.evbelio.app.R;

import java.util.ArrayList;
import java.util.List;

public class SettingListAdapter extends BaseAdapter{
    private Context m_context = null;
    private List m_lstFun = new ArrayList();
    private FunListOperIntf m_opCall;
    public SettingListAdapter(Context ctx)
    {

        m_context = ctx;
        m_opCall = null;
    }

    public void SetFunlistOperinterface(FunListOperIntf oper)
    {
        m_opCall = oper;
    }

    /**
     * id and tag are stored in the item, but getView uses only the icon and name.
     */
    public void AddFunItem(int id,int imgLogo,String FunName,Object tag)
    {
        FunListItem itm = new FunListItem( id,imgLogo,FunName,tag);
        m_lstFun.add(itm);
        DoItemChanged();
    }

    /**
     * The adapter refreshes first, so the callback already sees the new count.
     */
    void DoItemChanged()
    {
        notifyDataSetChanged();
        if (m_opCall != null)
            m_opCall.OnNotifyDataChanged();
    }

    public int getCount()
    {
        return m_lstFun.size();
    }

    public Object getItem(int pos)
    {
        // Positions outside 0 to size-1 give null.
        if ( pos < m_lstFun.size() && pos >= 0 )
            return m_lstFun.get(pos);
        return null;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int pos,View contView,ViewGroup parent)
    {
        // A fresh row is inflated each time; contView is not reused.
        View view = LayoutInflater.from(m_context).inflate(R.layout.setting_list_item, null);

        ImageView lgo = (ImageView)view.findViewById(R.id.imgLogo);
        TextView lbName = (TextView)view.findViewById(R.id.lbItemName);
        FunListItem itm = (FunListItem)getItem(pos);
        // m_nFunLogo is used as a drawable resource id.
        lgo.setImageDrawable(m_context.getResources().getDrawable(itm.m_nFunLogo));
        lbName.setText(itm.m_strFunName);
        return view;
    }
}
