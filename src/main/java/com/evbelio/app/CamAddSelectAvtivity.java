/*
 * Shows the camera-adding menu with two function items and starts either the online-add detail
 * screen or the Wi-Fi setup screen for the chosen item. The live instance is reachable through
 * GetInstance between OnActivityCreated and onDestroy.
 */
package com.evbelio.app;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zenvonia.p2pComm.bean.BeanCam;

public class CamAddSelectAvtivity extends FunListBaseActivity
{
	public static final int FUNID_CAM_ADDONLINE = 1 ;
	public static final int FUNID_CAM_SETUPWIFI = 2 ;

	/**
	 * Null before OnActivityCreated and after onDestroy, so callers of GetInstance must check it.
	 */
	static CamAddSelectAvtivity m_inst = null ;
	public static CamAddSelectAvtivity GetInstance()
	{
		return m_inst ;
	}

	private ImageView m_imgGoBack = null ;
	private ImageView m_imgHelp = null ;

	@Override
	protected void OnSetupLayoutRes()
	{
		setContentView(R.layout.activity_cam_add_select);
	}

	@Override
	protected void OnActivityCreated()
	{
		super.OnActivityCreated();

		m_imgGoBack = (ImageView) findViewById(R.id.btnGoBack);
		m_imgGoBack.setOnClickListener(this);
		m_imgHelp = (ImageView) findViewById(R.id.btnHelp);
		m_imgHelp.setOnClickListener(this);

		m_inst = this ;
	}
	
	@Override
	protected void onDestroy()
	{
		m_inst = null ;
		super.onDestroy() ;
	}

	@Override
	public void OnSelectFunItem(FunListItem fun)
	{
		switch (fun.m_nID)
		{
		case FUNID_CAM_ADDONLINE:
			Intent pram = new Intent(this, CamDetailActivity.class);
			// A newly constructed BeanCam is passed rather than an existing camera.
			pram.putExtra("cam", new BeanCam());//pass empty BeanCam
			startActivity(pram);
			break;
		case FUNID_CAM_SETUPWIFI:
			Intent itn2 = new Intent(this, WIFISetupActivity.class);
			startActivity(itn2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void InitFunListItem()
	{
		// Items are added before super.InitFunListItem runs, in this order: Wi-Fi setup, then
		// online add.
		m_FunApd.AddFunItem(FUNID_CAM_SETUPWIFI,
				R.drawable.add_online, getString(R.string.str_SetupCamWIFI), null);
		m_FunApd.AddFunItem(FUNID_CAM_ADDONLINE,
				R.drawable.add_dev, getString(R.string.str_AddCamOnline), null);
		
		super.InitFunListItem();
	}

	@Override
	public void onClick(View v)
	{
		// The base class handles the click first; only then are the two header buttons checked
		// here.
		super.onClick(v);
		if( v == m_imgGoBack )
		{
			finish();
		}
		else if( v == m_imgHelp )
		{
			StartHelp("cam_setup.html");
		}
	}

	protected void StartHelp( String hlp )
	{
		Intent pram = new Intent(this, HelpActivity.class);
		pram.putExtra("help", hlp);
		startActivity(pram);
	}
}
