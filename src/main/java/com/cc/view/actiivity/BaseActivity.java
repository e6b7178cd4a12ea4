/*
 * Wraps every screen built on it in a SlidingMenu. onCreate creates the menu, both setContentView
 * overloads put the layout in its content slot and make the menu the window's root, and
 * setBehindContentView fills the hidden side. It also keeps at most one screen wake lock, which
 * the subclass takes and releases.
 */
package com.cc.view.actiivity;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.view.fragment.SimpleListFragment;
import com.evbelio.app.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Base of the main screen: the activity's content lies above a sliding menu. The menu view given
 * to setBehindContentView gets the menu list (SimpleListFragment) in its R.id.menu_frame; a row
 * tap comes back to onListItemClick. The header fields are filled by the subclass from its
 * action bar view.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

	private int m_nTitleRes;
	private SlidingMenu m_SlidingMenu;
	private PowerManager.WakeLock mWakeLock;

	public ImageView ivAddCam;
	public ImageView ivGridView;
	public ImageView m_imgRefresh;
	public TextView textViewNotiCount;

	public BaseActivity(int titleRes) {
		m_nTitleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(m_nTitleRes);
		// Created here, so setContentView and setBehindContentView must run only after
		// super.onCreate, or they hit a null menu.
		m_SlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with the menu as parent but not attached, so the layout's root parameters
		// apply; the View overload then places it.
		setContentView(getLayoutInflater().inflate(layoutResID, m_SlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		m_SlidingMenu.setContent(view);
		super.setContentView(m_SlidingMenu);
	}

	public void setBehindContentView(View view) {
		m_SlidingMenu.setMenu(view);
		// The menu list fragment is added only when the given view has R.id.menu_frame; otherwise
		// the caller supplies the whole menu.
		if (view.findViewById(R.id.menu_frame) != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame, new SimpleListFragment()).commit();
		}
	}

	public SlidingMenu getSlidingMenu() {
		return m_SlidingMenu;
	}

	public void toggle() {
		m_SlidingMenu.toggle();
	}

	public void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * A lock already held is kept, so one releaseLock undoes any number of calls.
	 */
	public void acquireWeekLock() {
		if (mWakeLock != null)
			return;
		try {
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "BaseActivity");
			mWakeLock.acquire();
		} catch (Exception ex) {
			// Cleared on failure so that a later call tries again and releaseLock does nothing.
			mWakeLock = null;
		}
	}

	public void releaseLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}
}
