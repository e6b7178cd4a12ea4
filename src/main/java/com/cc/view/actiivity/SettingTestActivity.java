/*
 * Test settings screen that shows the alert-settings layout with a set action-bar title and also
 * finishes itself when the base class's close handler runs.
 */
package com.cc.view.actiivity;

import android.os.Bundle;

import com.evbelio.app.R;

public class SettingTestActivity extends BaseActivity1 {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hh_alert_settings_screen);

        this.setActionBarTitle("alert_settings_screen");
    }

    @Override
    public void setActionBarTitle(String title) {
        super.setActionBarTitle(title);
    }
    @Override
    public void onCloseButtonClicked()
    {
        super.onCloseButtonClicked();
        finish();
    }
}
