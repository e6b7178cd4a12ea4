/*
 * Shows a screen whose root, when tapped, opens a full-window pop-up that cannot be cancelled and
 * offers three choices, each saved under Common.KEY_MOCK_UP_3 through CamApp. "Not now" and
 * "Never" save their value, close the pop-up and finish the activity. The third choice saves
 * VALUE_RESET and only closes the pop-up, so the screen stays open and the root can be tapped
 * again. Back does nothing, so only the first two choices make this screen finish itself. On each
 * launch SplashActivity turns a saved "not now" back into VALUE_RESET, so only "never" lasts
 * across restarts.
 */
package com.cc.view.actiivity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.common.Common;
import com.evbelio.app.R;

public class ShowCaseActivity3 extends Activity{

	private LinearLayout linear_root;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_show_case_3);
		linear_root = (LinearLayout) findViewById(R.id.linear_root);
		linear_root.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showAlertDialog();
			
			}	
		});
		
	}
	private void showAlertDialog()
	{
		// Theme_Panel and the match-parent width and height set below make the pop-up fill the
		// whole window. setCancelable(false) stops back and outside touches from dismissing it, so
		// the user must tap one of the choices.
		final Dialog dialog = new Dialog(ShowCaseActivity3.this,
				android.R.style.Theme_Panel);
		
		// This must run before setContentView, because window features are fixed once content is
		// set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.alert_pop_up_mock_up);
		dialog.setCancelable(false);
		WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.CENTER;
		wmlp.width = LayoutParams.MATCH_PARENT;
		wmlp.height = LayoutParams.MATCH_PARENT;

		dialog.getWindow().setAttributes(wmlp);

		TextView textViewNotNow = (TextView) dialog.findViewById(R.id.textViewNotNow);
		TextView textViewNever = (TextView) dialog.findViewById(R.id.textViewNever);
		TextView textViewCancel = (TextView) dialog.findViewById(R.id.textViewCancel);

		textViewNotNow.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CamApp.get().setString(Common.KEY_MOCK_UP_3, Common.VALUE_NOT_NOW);
				dialog.dismiss();
				ShowCaseActivity3.this.finish();
			
			}
		});
		
		
		textViewNever.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CamApp.get().setString(Common.KEY_MOCK_UP_3, Common.VALUE_NEVER);
				dialog.dismiss();
				ShowCaseActivity3.this.finish();
			
			}
		});
		
		
		textViewCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				CamApp.get().setString(Common.KEY_MOCK_UP_3, Common.VALUE_RESET);
				dialog.dismiss();
			
			}
		});
		
        if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	@Override
	public void onBackPressed() {
		// Back is disabled; the dialog choices close this screen.
		
	}

}
