/*
 * A single button opens AddCamDetailActivity with "registration" set to true and closes this
 * screen.
 */
package com.cc.view.actiivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evbelio.app.AddCamDetailActivity;
import com.evbelio.app.R;

/**
 * Sign-up step 2, after the account is made: leads to adding the first camera.
 */
public class Step2NewActivity extends AppCompatActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step2_new);
		findViewById(R.id.btnAddFirstCam).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent(this, AddCamDetailActivity.class);
		in.putExtra("registration", true);
		startActivity(in);
		// Finishing here means Back from the camera details does not return to this step.
		finish();
	}
}
