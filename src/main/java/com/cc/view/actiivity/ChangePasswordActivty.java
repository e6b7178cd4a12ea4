/*
 * Change-password form. The button checks the email, old password and new password fields in that
 * order and shows an error alert for the first one that is blank. When all three pass, it reads
 * their trimmed values.
 */
package com.cc.view.actiivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evbelio.app.R;

public class ChangePasswordActivty extends Activity implements
		View.OnClickListener {
	private EditText etOldPassword, etNewPassword, etChEmail;

	private Button btnChangePassword;
	private Context mcontext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chagepassword);
		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword = (EditText) findViewById(R.id.etNewPassword);
		etChEmail = (EditText) findViewById(R.id.etChEmail);

		btnChangePassword = (Button) findViewById(R.id.btnChangePassword);
		btnChangePassword.setOnClickListener(this);
		mcontext = this;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChangePassword:
			validation();
			break;

		default:
			break;
		}

	}

	private void validation() {
		// trim() makes whitespace-only input count as empty. For example, "   " in the email field
		// shows the email error, while " a@b " passes.
		if (etChEmail.getText().toString().trim().equalsIgnoreCase("")
				|| etChEmail.getText().toString().length() < 1) {
			MessageAlertDialog
					.showErrorAlert("Please fill Email", this);
		} else if (etOldPassword.getText().toString().trim().equalsIgnoreCase("")
				|| etOldPassword.getText().toString().length() < 1) {
			MessageAlertDialog
					.showErrorAlert("Please fill in Old password", this);
		} else if (etNewPassword.getText().toString().trim()
				.equalsIgnoreCase("")
				|| etNewPassword.getText().toString().length() < 1) {
			MessageAlertDialog.showErrorAlert("Please fill in new password",
					this);
		} else {
			// Reached only when all three fields are non-blank; trimming drops any leading or
			// trailing spaces from the passwords.
			String oldpass = etOldPassword.getText().toString().trim();
			String newpass = etNewPassword.getText().toString().trim();
			String email = etChEmail.getText().toString().trim();
			

		}
	}
}
