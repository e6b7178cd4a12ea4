/*
 * Base activity that puts a shared custom header in the support action bar. The header has a
 * title, a close button and optional action buttons, which are hidden until a subclass shows them.
 * Subclasses also get helpers for a progress dialog, a screen wake lock, toasts and int
 * preferences in the "CAMP" file. onCreate assigns the header views and preferences, so it must
 * run before any helper that uses them. A tap on the close button and an "exit_app" broadcast both
 * call onCloseButtonClicked, which does nothing here; subclasses override it.
 */
package com.cc.view.actiivity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evbelio.app.R;

public class BaseActivity1 extends AppCompatActivity implements View.OnClickListener {
	
	
	
	

	/**
	 * In setActionbarViewType only the search, four-camera and live-camera values show a button;
	 * the add, edit and default values leave every switchable button hidden.
	 */
	public enum Actionbar_type {
		TYPE_ADD_CAMERA, TYPE_EDIT_CAMERA, TYPE_SEARCH_CEMERA, TYPE_4CAMVIEW, TYPE_LIVECAM, TYPE_DEFAULT
	};

	private class AppExitReciever extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			onCloseButtonClicked();
		}
	}

	protected ImageButton btnBarecode;
	protected ImageButton btnSearch;
	protected ImageButton m_btnSeh;
	protected ImageButton mBtnMenu;
	protected ImageButton mShareBtn;
	protected PowerManager.WakeLock mWakeLock;
	protected ProgressDialog mProgressDialog;
	protected SharedPreferences mPrefrence;;
	protected SharedPreferences.Editor mEdit;
	protected TextView mTitle;
	protected ImageView m_imgRefresh;
	View customView;
	protected ImageView btnBack;
	AppExitReciever mAppExitReciever;

	/**
	 * Creates one ProgressDialog on the first call and reuses it after that; the message is set
	 * again on each call.
	 */
	protected void showDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.show();
	}

	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	protected void hideDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Holds the screen on, dimmed, until releaseLock. Any failure is swallowed and leaves no lock
	 * held.
	 */
	protected void acquireWeekLock() {
		try {
			PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLock = manager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			mWakeLock.acquire();
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears the field after releasing, so a second call does nothing.
	 */
	protected void releaseLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so the toast runs after the current
	 * message finishes. On a thread without a Looper the constructor throws, and the exception is
	 * swallowed.
	 */
	protected void showToast(final String message) {
			try {
				new Handler().post(new Runnable() {
					@Override
					public void run() {

						Toast.makeText(BaseActivity1.this, message, Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception ex) {

			}
	}

	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	/**
	 * commit() writes to disk synchronously on the calling thread; mEdit is set in onCreate.
	 */
	protected void setIntPref(String key, int value) {
		mEdit.putInt(key, value);
		mEdit.commit();

	}

	/**
	 * A key that was never stored reads as 0.
	 */
	protected int getInt(String key) {
		return mPrefrence.getInt(key, 0);
	}

	/**
	 * Only ever shows the share button; passing false leaves its visibility unchanged.
	 */
	protected void enableShare(boolean isShareEnable) {
		if (isShareEnable) {
			mShareBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mAppExitReciever);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "CAMP" file is separate from the app-wide "evbelio" preferences kept by CamApp.
		mPrefrence = getSharedPreferences("CAMP", 0);
		mEdit = mPrefrence.edit();
		customView = getLayoutInflater().inflate(R.layout.hh_header, null);
		mTitle = (TextView) customView.findViewById(R.id.titleTv);
		btnBarecode = (ImageButton) customView.findViewById(R.id.barcode_btn);
		btnSearch = (ImageButton) customView.findViewById(R.id.search_btn);
		m_btnSeh = (ImageButton) customView.findViewById(R.id.btnReSeh);
		m_imgRefresh = (ImageView) customView.findViewById(R.id.imgRefresh);
		mBtnMenu = (ImageButton) customView.findViewById(R.id.btnnotification);
		mShareBtn = (ImageButton) customView.findViewById(R.id.btnnotificationshare);
		btnBarecode.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		m_imgRefresh.setOnClickListener(this);
		mBtnMenu.setOnClickListener(this);
		// Every optional button starts hidden; setActionbarViewType or enableShare shows them
		// later.
		mBtnMenu.setVisibility(View.GONE);
		m_imgRefresh.setVisibility(View.GONE);
		btnBarecode.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		m_btnSeh.setVisibility(View.GONE);
		mShareBtn.setVisibility(View.GONE);
		mShareBtn.setOnClickListener(this);

		btnBack = (ImageView) customView.findViewById(R.id.closeBtn);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCloseButtonClicked();
			}
		});
		mTitle.setText(getString(R.string.title_advance_settings));
		// getSupportActionBar() is null under a theme without an action bar, so these calls need
		// an action-bar theme.
		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// setDisplayOptions(int) replaces all display flags, so only the custom view stays shown,
		// overriding the home-as-up and title settings above.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		mAppExitReciever = new AppExitReciever();
		// Each live instance registers its own receiver, so one "exit_app" broadcast calls
		// onCloseButtonClicked in all of them.
		registerReceiver(mAppExitReciever, new IntentFilter("exit_app"));
	}

	protected void disableBack() {
		btnBack.setVisibility(View.GONE);
	}

	/**
	 * Hides all five switchable buttons first, so changing type never leaves an earlier button
	 * visible. It then shows at most one; for example, TYPE_4CAMVIEW shows only the refresh image.
	 * The share button is not touched.
	 */
	protected void setActionbarViewType(Actionbar_type mActionBarType) {
		btnBarecode.setVisibility(View.GONE);
		btnSearch.setVisibility(View.GONE);
		m_btnSeh.setVisibility(View.GONE);
		m_imgRefresh.setVisibility(View.GONE);
		mBtnMenu.setVisibility(View.GONE);
		switch (mActionBarType) {
		
		case TYPE_SEARCH_CEMERA:
			m_btnSeh.setVisibility(View.VISIBLE);
			break;
		case TYPE_4CAMVIEW:
			m_imgRefresh.setVisibility(View.VISIBLE);
			break;
		case TYPE_LIVECAM:
			mBtnMenu.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public void setActionBarTitle(String title_text) {
		mTitle.setText(title_text);
	}

	/**
	 * Subclass hook, reached from both the header close button and the exit broadcast.
	 */
	public void onCloseButtonClicked() {
	}

	@Override
	public void onClick(View v) {
	}
}
