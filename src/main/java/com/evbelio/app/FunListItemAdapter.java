/*
 * Holds FunListItem rows for a ListView and draws each one as a logo plus a name. AddFunItem
 * appends a row, and DoItemChanged then refreshes the view and calls the optional FunListOperIntf
 * set through SetFunlistOperinterface.
 */
package com.evbelio.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FunListItemAdapter extends BaseAdapter {

    private Context m_context = null;
    private List    m_lstFun = new ArrayList();
    private FunListOperIntf m_opCall;

    public FunListItemAdapter(Context ctx) {
        m_context = ctx;
        m_opCall = null;
    }

    public void SetFunlistOperinterface( FunListOperIntf oper ) {
        m_opCall = oper;
    }

    public void AddFunItem( int id, int imgLogo, String FunName, Object tag ) {
        FunListItem itm = new FunListItem(id, imgLogo, FunName, tag);
        m_lstFun.add(itm);
        DoItemChanged( );
    }

    void DoItemChanged() {
        notifyDataSetChanged();
        // The callback is optional and stays null until SetFunlistOperinterface is called.
        if ( m_opCall != null ) {
            m_opCall.OnNotifyDataChanged();
        }
    }

    @Override
    public int getCount() {
        return m_lstFun.size();
    }

    @Override
    public Object getItem(int pos) {
        // Out-of-range positions return null instead of throwing, for example 3 in a three-item
        // list, or -1.
        return ( pos < m_lstFun.size() && pos >= 0 ) ? m_lstFun.get(pos) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View contView, ViewGroup parent) {

        // A new row view is inflated on every call; the recycled contView is not reused.
        View view = LayoutInflater.from(m_context).inflate( R.layout.lstitem_funitem, null);
        ImageView imgLogo = (ImageView)view.findViewById(R.id.imgLogo );
        TextView  lbName = (TextView)view.findViewById(R.id.lbItemName );

        FunListItem itm = (FunListItem) getItem( pos );
        // m_nFunLogo must be a valid drawable resource ID for the resource lookup to succeed.
        imgLogo.setImageDrawable( m_context.getResources().getDrawable( itm.m_nFunLogo) );
        lbName.setText(itm.m_strFunName);
        return view;
    }
}
