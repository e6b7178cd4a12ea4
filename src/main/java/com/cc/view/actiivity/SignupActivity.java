/*
 * Registers a new account from a form with username, last name, email entered twice, password
 * entered twice and a contact field. Tapping the button_signin view runs validation(). The checks
 * run in a fixed order and stop at the first failure with an alert. When every check passes and a
 * network is available, a progress dialog appears and a GET request with URL-encoded fields goes
 * on CamApp's Volley queue. A response code of "400" is handled as success: the login flag, user
 * id, name and subscription flag are saved through CamApp, and Step2NewActivity replaces this
 * screen. Any other code shows the server's status text as a toast.
 */
package com.cc.view.actiivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.common.Common;
import com.cc.util.NetworkUtil;
import com.cc.util.ValidationUtil;
import com.evbelio.app.R;

import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity implements OnClickListener {
	private TextView mSigninTextView;
	private EditText etEmailAdd;
	private EditText etPassword;
	private EditText etUserName;
	private EditText etlastname;
	private EditText etContact;
	private EditText etConfEmail;
	private EditText etConfPass;

	private TextView tvSignUp;
	private Button btnRegister;
	private ProgressDialog mProgressDialog;
	private Context mcontext;
	Button mSignupButton;
	ImageView mSignupImageView;

	/**
	 * Creates one ProgressDialog on first use and reuses it for the life of the activity. Both the
	 * response listener and the error listener call hideDialog, so every request ends with the
	 * dialog closed.
	 */
	private void showDialog() {

		if (mProgressDialog == null)
			mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("Please wait...");
		mProgressDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already closed.
	 */
	private void hideDialog() {

		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.r_activity_signup);
		
		etEmailAdd = (EditText) findViewById(R.id.edit_text_email);
		etPassword = (EditText) findViewById(R.id.edit_pass);
		etUserName = (EditText) findViewById(R.id.et_username);
		etlastname = (EditText) findViewById(R.id.et_lastname);
		etConfPass = (EditText) findViewById(R.id.et_con_pass);
		etConfEmail = (EditText) findViewById(R.id.et_con_email);
		etContact = (EditText) findViewById(R.id.et_contact);

		mSigninTextView = (TextView) findViewById(R.id.button_signin);
		mSigninTextView.setOnClickListener(this);
		setUpActionBar();
		mcontext = this;
	}
	
	/**
	 * Replaces the action bar content with the sign_header layout. The final setDisplayOptions
	 * call replaces the whole option mask, so only the custom view is shown, even though
	 * home-as-up was turned on just before.
	 */
	private void setUpActionBar() {
		View customView = getLayoutInflater().inflate(R.layout.sign_header,null);

		TextView mTitle = (TextView) customView.findViewById(R.id.titleTv);
		ImageButton close = (ImageButton)customView.findViewById(R.id.closeBtn);
		// The header's close button finishes the activity directly and does not open
		// LoginActivity, unlike onBackPressed.
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				SignupActivity.this.finish();
			
			}	
		});
		mTitle.setText("Registration");

		getSupportActionBar().setCustomView(customView);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar_drawable));
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_signin:
				validation();
				break;
			default:
				break;
		}
	}

	private void validation() {
		String username = etUserName.getText().toString().trim();
		String email = etEmailAdd.getText().toString().trim();
		String conEmail = etConfEmail.getText().toString().trim();
		String phone = etContact.getText().toString().trim();
		String pass = etPassword.getText().toString().trim();
		String conPass = etConfPass.getText().toString().trim();
		String lastName = etlastname.getText().toString().trim();
		
		// The trimmed email is saved before any check runs, so even input that is rejected below
		// overwrites Common.KEY_EMAIL.
		CamApp.get().setString(Common.KEY_EMAIL, email);
		
		// Checks run in this order: username, email present, email format, email match, password
		// present, password match. The first failure shows its alert and nothing is sent. For
		// example, an empty username shows "Please enter username" even if every other field is
		// empty. Last name and contact are never checked. Passwords are trimmed before they are
		// compared and sent.
		if (TextUtils.isEmpty(username)) {

			Common.showMessageAlert(this, "Please enter username");
		} else if (TextUtils.isEmpty(email)) {

			Common.showMessageAlert(this, "Please enter email");
		} else if (!ValidationUtil.checkEmail(email)) {
			Common.showMessageAlert(this, "Please enter an email of correct format.");

		} else if (!email.equals(conEmail)) {
			Common.showMessageAlert(this, "Email and confirm email should be same");

		} else if (TextUtils.isEmpty(pass)) {
			Common.showMessageAlert(this, "Please enter password");

		} else if (!pass.equals(conPass)) {
			Common.showMessageAlert(this, "password and confirm password should be same");

		} else {
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
				
			} else {
				
				// The progress dialog is shown before the request is queued, and the listeners
				// below close it on both the success path and the error path.
				showDialog();

				// User input is encoded so it cannot alter the query string
				String url = "https://admin.example/webservices/pro/1.0.4/index.php?" +

						String.format(

								"action=register" + "&name=%s" + "&email=%s" + "&password=%s"
										+ "&last_name=%s" + "&contact=%s" +"&language=en&country=us%s",Uri.encode(username),Uri.encode(email),Uri.encode(pass),Uri.encode(lastName),Uri.encode(phone),Common.getCommanParameteras(SignupActivity.this));



				JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject response) {
								try {
									// getString throws if "code" or "status" is missing; the catch
									// below then shows str_oper_failed.
									String code = response.getString("code");
									String statusMsg = response.getString("status");
									if (code.equalsIgnoreCase("400")) {
										// This defaults to "0", so a response without data or
										// without is_subscribed saves KEY_SUBSCRIBED as false.
										// Only the exact string "1" counts as subscribed.
										String isSubscibe="0";

										CamApp.get().setBoolean(Common.KEY_LOGIN, true);
										if(	response.has("data")){

											JSONObject userJson = response.getJSONObject("data");
											if(	userJson.has("is_subscribed")){
												isSubscibe = userJson.optString("is_subscribed");
											}
											// getString throws if user_id or name is missing. That
											// skips the rest of the success path, including the
											// screen change, even though KEY_LOGIN has already
											// been set to true.
											CamApp.get().setString(Common.KEY_USERID, userJson.getString("user_id")
											);
											CamApp.get().setString(Common.KEY_USERNAME, userJson.getString("name"));
											
											

											CamApp.LogCrashlyticsEvent(CamApp.CRASLYTICS_EVENT_USER_SIGNUP, String.format("userName:%s,useremail:%s,isSubscibe:%s", userJson.getString("name"),userJson.getString("user_id"),isSubscibe));
										}

										boolean isSubscribe = isSubscibe.equals("1");
										CamApp.get().setBoolean(Common.KEY_SUBSCRIBED, isSubscribe);

										CamApp.get().setBoolean(Common.KEY_LOGIN, true);

										// finish() takes this form off the back stack, so pressing
										// back in Step2NewActivity does not return here.
										Intent in = new Intent(SignupActivity.this, Step2NewActivity.class);
										startActivity(in);
										finish();

									}

									else {

										Toast.makeText(SignupActivity.this, statusMsg, Toast.LENGTH_LONG)
												.show();

									}

								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(SignupActivity.this, getString(R.string.str_oper_failed), Toast.LENGTH_LONG).show();
								}

								hideDialog();

							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A network failure or timeout only closes the progress dialog; no
								// message is shown to the user.
								hideDialog();

							}
						});

				// Each attempt waits up to 30 seconds. On failure, Volley's default retry count
				// and backoff multiplier apply.
				int socketTimeout = 30000;// 30 seconds

				RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
						DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
				jsObjRequest.setRetryPolicy(policy);

				CamApp.get().getRequestQueue().add(jsObjRequest);
			}

		}

	}

	/**
	 * Returns 0 when the package lookup throws NameNotFoundException.
	 */
	public int getVersionCode() {
		int v = 0;
		try {
			v = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
		}
		return v;
	}
	
	/**
	 * LoginActivity is started before super finishes this activity, so pressing back always lands
	 * on a new LoginActivity.
	 */
	@Override
	public void onBackPressed() {
		startLoginActivity();
super.onBackPressed();
	}

	private void startLoginActivity() {
		Intent mIntent=new Intent(this, LoginActivity.class);
		startActivity(mIntent);
	}

}
