/*
 * Lets a user request a password reset by email. onCreate wires the send button to validation and
 * fills a version label from the package info of the running MainActivity instance, falling back
 * to a fixed string when there is none. validation rejects a blank field with an alert; otherwise
 * it shows a progress dialog and queues a Volley GET on the queue held by CamApp, and both
 * callbacks hide the dialog. A response code of "400" counts as success: its status text is shown
 * and the screen closes, while any other code shows the text and keeps the screen open.
 */
package com.cc.view.actiivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cc.common.Common;
import com.evbelio.app.MainActivity;
import com.evbelio.app.R;

import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

    // UI
    private Button btnSendMail;
    private EditText etEmailAdd;
    private Context mcontext;
    private TextView tvForgotHead;
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.forgetpass_layout);
        etEmailAdd = (EditText) findViewById(R.id.etFortgetEmail);
        btnSendMail = (Button) findViewById(R.id.btnSendMail);
        btnSendMail.setOnClickListener(this);


        mcontext = this;
        TextView version_text = (TextView) findViewById(R.id.version_text);

        String versionString = "Ver 1.0.0";
        try {
            // getInstance can return null, in which case the fixed version string stays on the
            // label.
            MainActivity activity = MainActivity.getInstance();
            if (activity != null) {
                // The version is read through the other activity's package manager for its own
                // package name.
                versionString = "Ver " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version_text.setText(versionString);


        ImageButton backBtn=(ImageButton)findViewById(R.id.backBtn);

        // The back button only finishes this activity, returning to whatever screen started it.
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSendMail:
                validation();
                break;
        }
    }

    private void showDialog() {
        // The dialog is created once and reused on later requests, so only its message is set on
        // each call.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.show();
    }

    private void hideDialog() {

        // Both response paths call this, and the isShowing guard means a dialog that is already
        // gone is left alone.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void validation() {

        // Trimming first means a field holding only spaces counts as empty and gets the alert.
        if (!etEmailAdd.getText().toString().trim().equalsIgnoreCase("") && etEmailAdd.getText().toString().length() >= 1) {
            String email = etEmailAdd.getText().toString().trim();
            showDialog();
            // Uri.encode percent-escapes the email, for example "@" becomes "%40", so characters
            // such as "&" cannot break the query string; the common parameters are appended after
            // it.
            String url = "https://api.example/service/webservices/1.0.4/index.php?" + String.format("action=forgot_password&email=%s", Uri.encode(email)) + Common.getCommanParameteras(this);
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET,
                    url, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    hideDialog();
                    try {
                        // getString throws if either key is missing; the catch below swallows it
                        // after the dialog has already been hidden, so the user sees nothing.
                        String code = response.getString("code");
                        String statusMsg = response.getString("status");
                        // The server's "400" is treated as the success code here, so only this
                        // branch closes the screen.
                        if (code.equalsIgnoreCase("400")) {
                            Toast.makeText(ForgetPasswordActivity.this, statusMsg, Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, statusMsg, Toast.LENGTH_LONG).show();
                        }

                        // The event is logged for both outcomes, after the toast, and carries the
                        // address the user typed.
                        CamApp.LogCrashlyticsEvent(CamApp.CRASLYTICS_EVENT_FORGET_PASSWORD, String.format("useremail:%s", email));


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and server errors only dismiss the dialog; no message reaches the
                    // user.
                    hideDialog();

                }
            });

            int socketTimeout = 30000;// 30 seconds
            // Volley starts with a 30000 ms timeout and on each retry grows it by the backoff
            // multiplier; with its defaults of one retry and multiplier 1, the retry waits 30000 +
            // 30000 × 1 = 60000 ms.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsObjRequest.setRetryPolicy(policy);
            CamApp.get().getRequestQueue().add(jsObjRequest);

        } else {

            MessageAlertDialog.showErrorAlert("Please insert email", ForgetPasswordActivity.this);


        }

    }


}
