/*
 * Displays a show-case layout and, on any tap on its root, a full-screen dialog that cannot be
 * cancelled and records the user's answer under Common.KEY_MOCK_UP_1. "Not now" and "Never" store
 * their value and close both the dialog and the activity. "Cancel" stores VALUE_RESET and closes
 * only the dialog, leaving the screen open for another tap. Back presses are ignored, so these
 * choices are the only way out.
 */
package com.cc.view.actiivity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cc.common.Common;
import com.evbelio.app.R;

public class ShowCaseActivity1 extends Activity {

    private LinearLayout linear_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_case_1);
        linear_root = (LinearLayout) findViewById(R.id.linear_root);
        // Each tap on the root builds a new dialog through showAlertDialog.
        linear_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
    }


    private void showAlertDialog() {

        // Theme_Panel gives the dialog a panel style without the usual dialog frame.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Panel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialog.setContentView(R.layout.alert_pop_up_mock_up);
        // Not cancelable, so Back and outside touches cannot close the dialog; only its three
        // labels can.
        dialog.setCancelable(false);

        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Both sizes are set to MATCH_PARENT and the gravity to center, so the dialog covers the
        // whole window.
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;

        dialog.getWindow().setAttributes(wmlp);


        TextView textViewNotNow = (TextView) dialog.findViewById(R.id.textViewNotNow);
        TextView textViewNever = (TextView) dialog.findViewById(R.id.textViewNever);
        TextView textViewCancel = (TextView) dialog.findViewById(R.id.textViewCancel);

        textViewNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_NOT_NOW);
                dialog.dismiss();
                finish();
            }
        });

        textViewNever.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_NEVER);
                dialog.dismiss();
                finish();
            }
        });


        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes VALUE_RESET, the same value LoginActivity writes, and keeps this
                // activity running.
                CamApp.get().setString(Common.KEY_MOCK_UP_1, Common.VALUE_RESET);
                dialog.dismiss();
            }
        });


        if (!dialog.isShowing()) {
            dialog.show();
        }

    }


    /**
     * The empty body swallows Back, so the activity can be left only through the dialog's "Not
     * now" or "Never".
     */
    @Override
    public void onBackPressed() {

    }
}
