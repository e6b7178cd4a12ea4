/*
 * Full-screen help page that loads a bundled HTML file from the app's assets into a WebView and
 * closes when the back image is tapped.
 */
package com.evbelio.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

public class HelpActivity extends Activity
    implements View.OnClickListener
{
    WebView    m_webHelp = null;
    private ImageView m_imgGoBack = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the window rejects feature requests once
        // content is set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help);

        InitActivityControl();

        // The page name comes from the "help" extra and falls back to index.html.
        String hlp = (String) getIntent().getSerializableExtra("help");
        if( hlp == null )
            hlp = "index.html";

        String lng = getString(R.string.str_help_dir);

        hlp = String.format("file:///android_asset/help/%s/%s", lng, hlp );
        m_webHelp.loadUrl( hlp );
    }

    void InitActivityControl() {
        m_webHelp = (WebView) findViewById(R.id.webHelpView);
        m_imgGoBack = (ImageView)findViewById(R.id.btnGoBack);
        m_imgGoBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if ( v == m_imgGoBack ) {
            finish( );
        }
    }
}
