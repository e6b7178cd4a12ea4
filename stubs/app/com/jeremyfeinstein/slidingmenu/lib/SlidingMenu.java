/*
 * Stand-in for the sliding menu library (no registry serves it here). A frame that holds a menu
 * view behind the content view (laid out even while hidden, as the library's is); toggle() opens
 * the menu (shows it and slides the content aside) or closes it, then tells the listener set for
 * that change. No animation, no drag.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout
{
	public interface OnOpenListener
	{
		void onOpen();
	}

	public interface OnClosedListener
	{
		void onClosed();
	}

	private View m_vwMenu = null;
	private View m_vwContent = null;
	private boolean m_bOpen = false;
	private OnOpenListener m_OpenListener = null;
	private OnClosedListener m_ClosedListener = null;

	public SlidingMenu(Context ctx)
	{
		super(ctx);
	}

	/** The menu lies under the content (child 0) and shows only while open. */
	public void setMenu(View v)
	{
		if( m_vwMenu != null ) removeView(m_vwMenu);
		m_vwMenu = v;
		addView(v, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		applyState();
	}

	public void setContent(View v)
	{
		if( m_vwContent != null ) removeView(m_vwContent);
		m_vwContent = v;
		if( v.getLayoutParams() == null )
			addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		else
			addView(v);
		applyState();
	}

	public void toggle()
	{
		toggle(true);
	}

	public void toggle(boolean animate)
	{
		m_bOpen = !m_bOpen;
		applyState();
		if( m_bOpen && m_OpenListener != null )
			m_OpenListener.onOpen();
		else if( !m_bOpen && m_ClosedListener != null )
			m_ClosedListener.onClosed();
	}

	public void setOnOpenListener(OnOpenListener listener)
	{
		m_OpenListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener)
	{
		m_ClosedListener = listener;
	}

	/** While open the content keeps a quarter of the width on the right. */
	private void applyState()
	{
		if( m_vwMenu != null ) m_vwMenu.setVisibility(m_bOpen ? VISIBLE : INVISIBLE);
		if( m_vwContent != null ) m_vwContent.setTranslationX(m_bOpen ? getWidth() * 3 / 4 : 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}
}
