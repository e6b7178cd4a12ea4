/*
 * Displays one web page from the intent in a JavaScript-enabled WebView inside the shared header
 * layout.
 */
package com.cc.view.actiivity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evbelio.app.R;

/**
 * Shows the page of the "url" extra under the header titled by the "title" extra; links open in
 * the same view, and the header's close button leaves.
 */
public class CamWebViewActivity extends BaseActivity1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cam_web_view);
		String title = getIntent().getStringExtra("title");
		setActionBarTitle(title == null ? "" : title);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// With no client set, tapped links would be handed to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A missing URL leaves the view blank instead of failing.
		if (url != null)
			webView.loadUrl(url);
	}

	@Override
	public void onCloseButtonClicked() {
		finish();
	}
}
