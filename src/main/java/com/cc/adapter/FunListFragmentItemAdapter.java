/*
 * Backs a ListView of function entries, each a FunListItem built from an id, a logo drawable
 * resource, a name and a tag. AddFunItem appends an entry, then DoItemChanged refreshes the view
 * and notifies the optional FunListOperIntf. getView inflates a new row on every call instead of
 * reusing contView, and fills it with the item's logo and name.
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

public class FunListFragmentItemAdapter extends BaseAdapter {
	
	private List m_lstFun = new ArrayList();
	private Context     m_context = null;
	private FunListOperIntf     m_opCall;
	
	public FunListFragmentItemAdapter(Context ctx){
		m_context = ctx;
		m_opCall = null;
	}
	
	public void SetFunlistOperinterface(FunListOperIntf oper)
	{
		m_opCall = oper;
	}
	
	public void AddFunItem(
			int id, 
			int imgLogo, 
			String	FunName,
			Object	tag)
	{
		FunListItem itm = new FunListItem(id, imgLogo, FunName, tag);
		
		m_lstFun.add(itm);
		
		DoItemChanged();
	}
	
	/**
	 * The adapter is notified before the callback, so the callback sees the updated count.
	 */
	void DoItemChanged()
	{
		this.notifyDataSetChanged();
		
		if( m_opCall != null )
		{
			m_opCall.OnNotifyDataChanged();
		}
	}
	
	@Override
	public int getCount() {
		return m_lstFun.size();
	}

	@Override
	public Object getItem(int pos) {

		// Returns null for a negative position or one past the end.
		if( pos >= m_lstFun.size() || pos < 0 )
			return null;
		
		return m_lstFun.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View contView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(m_context);
		contView=inflater.inflate(
				R.layout.lstitem_funitem, 
				null);
		
		ImageView lgo = (ImageView) contView.findViewById(R.id.imgLogo);
		TextView  lbName = (TextView) contView.findViewById(R.id.lbItemName);
		
		FunListItem itm = (FunListItem)this.getItem(pos);
		
		// The logo field is used as a drawable resource ID.
		lgo.setImageDrawable(m_context.getResources().getDrawable(itm.m_nFunLogo));
		lbName.setText(itm.m_strFunName);
		
		return contView;
	}
}
