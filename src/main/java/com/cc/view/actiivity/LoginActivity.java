/*
 * Handles sign-in and routes to the sign-up and forgot-password screens, closing itself in each
 * case. onCreate binds views, reads a saved login flag and resets the four KEY_MOCK_UP values to
 * VALUE_RESET, so every visit to this screen clears them. Sign-in stores the typed email and, when
 * a network is available, queues a Volley GET carrying the credentials and the device board name.
 * A "400" code counts as success: it stores the name, id and subscription state and opens
 * MainActivity, while other codes only show the server's status text. Network errors only hide the
 * progress dialog.
 */
package com.cc.view.actiivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.common.Common;
import com.cc.util.NetworkUtil;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;

import org.json.JSONObject;

/**
 * Login Forgot & signup Activity
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView btnForgotPassword, btnSignUp, btnLogin;
    private EditText etUserName, etPassword;
    private Context mcontext;

    private SharedPreferences pref;
    private boolean status_flag = false;


    private TextView mSignupTextView;
    private TextView mForgotPasswordTextView;


    private ProgressDialog mProgressDialog;


    /**
     * The dialog is created lazily once and reused across login attempts.
     */
    private void showDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.show();
    }

    private void hideDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_login);

        // ButterKnife binds annotated fields; the views used here are still looked up by hand in
        // setLayout.
        ButterKnife.bind(this);
        mcontext = this;
        setLayout();


        pref = mcontext.getSharedPreferences("loginstatus", 0); // 0 - for private mode
        // This defaults to false when the key was never written.
        status_flag = pref.getBoolean("status", false);

        // These four resets run on every creation of this screen, so any choice stored earlier
        // under these keys is cleared.
        CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_RESET);
        CamApp.get().setString(Common.KEY_MOCK_UP_2, Common.VALUE_RESET);
        CamApp.get().setString(Common.KEY_MOCK_UP_3, Common.VALUE_RESET);
        CamApp.get().setString(Common.KEY_MOCK_UP_4, Common.VALUE_RESET);


    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * SetUpTheLayout
     */
    private void setLayout() {
        btnLogin = (TextView) findViewById(R.id.button_signin);
        btnSignUp = (TextView) findViewById(R.id.button_signup);
        btnForgotPassword = (TextView) findViewById(R.id.forgotpassword);
        etUserName = (EditText) findViewById(R.id.edit_text_email);
        etPassword = (EditText) findViewById(R.id.edit_text_password);


        btnLogin.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnForgotPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.button_signin:
                // Both values are trimmed, so leading or trailing spaces in the password are
                // dropped before sending.
                String uname = etUserName.getText().toString().trim();
                String pwd = etPassword.getText().toString().trim();
                // The email is saved before the request, so it is kept even when the login fails.
                CamApp.get().setString(Common.KEY_EMAIL, uname);
                doLogin(uname, pwd);
                break;
            case R.id.button_signup:
                Intent intent = new Intent(this, SignupActivity.class);
                startActivity(intent);
                // Finishing here means Back from the sign-up screen does not return to this one;
                // the forgot-password case below does the same.
                finish();

                break;
            case R.id.forgotpassword:
                Intent intent2 = new Intent(this, ForgetPasswordActivity.class);
                startActivity(intent2);
                finish();

                break;


        }
    }

    private void login(String user, String pass) {

        etUserName.setText("");
        etPassword.setText("");

    }


    private void doLogin(String uname, String pwd) {
        // When offline, no dialog is shown and no request is made; only a short toast appears.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            // Show the indeterminate progress bar
            showDialog();
            // Email and password are URL-encoded, but Build.BOARD and the common parameters are
            // inserted as they are; the base string ends in "?", so the result reads
            // "...?action=login&email=a%40b.c&password=...&device=<board>" followed by the common
            // parameters.
            String url = String.format("%saction=login&email=%s&password=%s&device=%s%s", "https://api.example/service/webservices/1.0.4/index.php?", Uri.encode(uname), Uri.encode(pwd), Build.BOARD, Common.getCommanParameteras(this));
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideDialog();
                    try {
                        String code = response.getString("code");
                        String statusMsg = response.getString("status");
                        // It starts as "0", so a response without "data" or without
                        // "is_subscribed" leaves the user unsubscribed.
                        String isSubscibe = "0";

                        if (code.equalsIgnoreCase("400")) {
                            if (response.has("data")) {
                                JSONObject userJson = response.getJSONObject("data");
                                if (userJson.has("is_subscribed"))
                                    isSubscibe = userJson.optString("is_subscribed");

                                // getString throws if "name" or "user_id" is missing; the catch
                                // then skips the navigation, leaving the user on this screen with
                                // the dialog hidden.
                                CamApp.get().setString(Common.KEY_USERNAME, userJson.getString("name"));
                                CamApp.get().setString(Common.KEY_USERID, userJson.getString("user_id"));

                                // The event text carries the name, the user id and the
                                // subscription flag.
                                CamApp.LogCrashlyticsEvent(CamApp.CRASLYTICS_EVENT_USER_LOGIN, String.format("userName:%s,useremail:%s,isSubscibe:%s", userJson.getString("name"), userJson.getString("user_id"), isSubscibe));


                            }
                            // Only the exact string "1" counts as subscribed; a value such as
                            // "true" stores false.
                            boolean isSubscribe = isSubscibe.equals("1") ? true : false;
                            CamApp.get().setBoolean(Common.KEY_SUBSCRIBED, isSubscribe);
                            // The login flag is set even when "data" was absent, as long as the
                            // code was "400".
                            CamApp.get().setBoolean(Common.KEY_LOGIN, true);

                            Intent in = new Intent(LoginActivity.this, MainActivity.class);
                            // If MainActivity is already in the task, CLEAR_TOP removes the
                            // activities above it instead of stacking a second copy.
                            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(in);
                            finish();
                        } else {
                            Toast.makeText(LoginActivity.this, statusMsg, Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed request only dismisses the dialog; the fields keep their text for
                    // another try.
                    hideDialog();

                }
            });

            int socketTimeout = 30000;// 30 seconds
            // With a 30000 ms initial timeout and Volley's defaults of one retry and multiplier 1,
            // the single retry allows 60000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);
            CamApp.get().getRequestQueue().add(jsObjRequest);
        }
    }

}
