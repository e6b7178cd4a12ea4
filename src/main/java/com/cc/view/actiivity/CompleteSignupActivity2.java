/*
 * Shows one button that forwards the sign-up state to CamCfgDevWifiSetupActivity and closes this
 * step.
 */
package com.cc.view.actiivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evbelio.app.CamCfgDevWifiSetupActivity;
import com.evbelio.app.R;

/**
 * Sign-up: the new camera is online. Leads on to the camera's Wi-Fi setup, handing on "cam" and
 * "parent", so that screen ends the sign-up in CompleteSignupActivity.
 */
public class CompleteSignupActivity2 extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_signup2);
		findViewById(R.id.btnSetupCamWifi).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent(this, CamCfgDevWifiSetupActivity.class);
		// Passed on as received; a missing "cam" extra is forwarded as null.
		in.putExtra("cam", getIntent().getSerializableExtra("cam"));
		// Defaults to false when the extra is absent.
		in.putExtra("parent", getIntent().getBooleanExtra("parent", false));
		startActivity(in);
		// Finishing keeps this step off the back stack, so Back from the Wi-Fi setup skips it.
		finish();
	}
}
