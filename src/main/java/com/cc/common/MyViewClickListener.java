/*
 * Lets list adapters report a row tap or long press, together with the row's index, to one
 * listener.
 */
package com.cc.common;

import android.view.View;

/**
 * A row's click and long click, and the same passed on with the row's position.
 */
public interface MyViewClickListener extends View.OnClickListener, View.OnLongClickListener {

	void onClick(View v, int position);

	boolean onLongClick(View v, int position);
}
