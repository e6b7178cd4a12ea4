/*
 * A custom view whose only state is m_bChecked. SetBtnChecked changes that state and requests a
 * redraw, and onDraw paints from it alone. onClick flips the state before calling the listener, so
 * the listener already sees the new value. onMeasure asks for a 28 dp square plus padding, and
 * onDraw centres the largest square that fits.
 */
package com.zenvonia.p2pComm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A check box drawn by itself: a grey empty box when unchecked, a green box with a white tick
 * when checked. A tap toggles it and then calls CallCheckBoxEvent. A screen that sets its own
 * View.OnClickListener replaces the tap toggle and toggles by SetBtnChecked itself.
 */
public class EsnCheckBox extends View implements View.OnClickListener
{
	public interface OnEsnCheckBoxEvent
	{
		/**
		 * onClick ignores the returned boolean.
		 */
		boolean OnEsnCheckBox_Click(EsnCheckBox sender);
	}
	
	public OnEsnCheckBoxEvent CallCheckBoxEvent = null;
	private boolean m_bChecked = false;
	private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF m_Rect = new RectF();
	
	public EsnCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The view is registered as its own click listener, which provides the tap toggle.
		super.setOnClickListener(this);
	}
	
	public void setClickListener(OnEsnCheckBoxEvent l)
	{
		CallCheckBoxEvent = l;
	}
	
	public boolean GetBtnChecked()
	{
		return m_bChecked;
	}
	
	public void SetBtnChecked(boolean chk)
	{
		m_bChecked = chk;
		invalidate();
	}
	
	@Override
	public void onClick(View v)
	{
		SetBtnChecked(!m_bChecked);
		if(CallCheckBoxEvent != null)
			CallCheckBoxEvent.OnEsnCheckBox_Click(this);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// 28 dp converted to pixels: at density 2.0 this is 56.
		int sz = (int)(28 * getResources().getDisplayMetrics().density);
		// resolveSize keeps the wanted size unless the parent's spec is exact or smaller.
		setMeasuredDimension(resolveSize(sz + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(sz + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float s = Math.min(w, h);
		// Nothing is drawn when the padding leaves no room.
		if(s <= 0)
			return;
		// The stroke width is a tenth of the side; with s = 56 px it is 5.6.
		float sw = s / 10;
		float l = getPaddingLeft() + (w - s) / 2, t = getPaddingTop() + (h - s) / 2;
		// Insetting by half the stroke keeps the outline inside the square.
		m_Rect.set(l + sw / 2, t + sw / 2, l + s - sw / 2, t + s - sw / 2);
		m_Paint.setStrokeWidth(sw);
		m_Paint.setStrokeCap(Paint.Cap.ROUND);
		if(m_bChecked)
		{
			m_Paint.setStyle(Paint.Style.FILL);
			m_Paint.setColor(Color.rgb(0x2e, 0x9d, 0x3a));
			canvas.drawRoundRect(m_Rect, sw, sw, m_Paint);
			m_Paint.setColor(Color.WHITE);
			m_Paint.setStyle(Paint.Style.STROKE);
			// The tick is two strokes that meet at 0.43, 0.70 of the square: down from the left,
			// then up to the right.
			canvas.drawLine(l + s * 0.25f, t + s * 0.52f, l + s * 0.43f, t + s * 0.70f, m_Paint);
			canvas.drawLine(l + s * 0.43f, t + s * 0.70f, l + s * 0.76f, t + s * 0.32f, m_Paint);
		}
		else
		{
			m_Paint.setStyle(Paint.Style.FILL);
			m_Paint.setColor(Color.WHITE);
			// When unchecked, a white fill is drawn first and a grey outline over it.
			canvas.drawRoundRect(m_Rect, sw, sw, m_Paint);
			m_Paint.setStyle(Paint.Style.STROKE);
			m_Paint.setColor(Color.GRAY);
			canvas.drawRoundRect(m_Rect, sw, sw, m_Paint);
		}
	}
}
