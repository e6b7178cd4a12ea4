/*
 * Shows a full-screen splash layout, starts the app's service shortly after creation, then closes
 * itself. Both steps run through one handler: message 1, posted 50 ms after onCreate, calls
 * StartMyService on the MainActivity instance and queues message 2, which finishes this activity
 * three seconds later.
 */
package com.evbelio.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;

public class StartupActivity extends Activity {
	private Handler m_MsgHandler= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			default:
				break;
			case 1:			// initial startup service.
				MainActivity.getInstance().StartMyService();
				DoDelayForStartup();
				break;
			case 2:			// finish StartupActivity.
				finish();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the request throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//全屏  设置
		super.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_startup);
		
		Message msg = Message.obtain();
		msg.what = 1;
		m_MsgHandler.sendMessageDelayed(msg, 50);
	}
	void DoDelayForStartup()
	{
		Message msg = Message.obtain();
		msg.what = 2;
		m_MsgHandler.sendMessageDelayed(msg, 3 * 1000);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.startup, menu);
		return true;
	}

}
