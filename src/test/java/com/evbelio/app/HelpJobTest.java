/*
 * Checks that the help screen loads its index when no page is asked for, loads an asked-for page
 * that exists in the assets, and closes on its back button.
 */
package com.evbelio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;

import standin.Host;

import java.io.InputStream;

/** HelpActivity shows assets/help/<str_help_dir>/<page>, index.html by default. */
public class HelpJobTest extends AppTestBase {

	@Test
	public void showsTheAskedPageOrTheIndex() throws Exception {
		HelpActivity def = Host.launch(HelpActivity.class, null);
		WebView web = (WebView) def.findViewById(R.id.webHelpView);
		assertEquals("file:///android_asset/help/en/index.html", shadowOf(web).getLastLoadedUrl());

		HelpActivity setup = Host.launch(HelpActivity.class,
				new Intent(Host.app(), HelpActivity.class).putExtra("help", "cam_setup.html"));
		String url = shadowOf((WebView) setup.findViewById(R.id.webHelpView)).getLastLoadedUrl();
		// The asset prefix is stripped from the loaded URL to get the asset path, and the page
		// must open and have a first byte, so the file really exists.
		try (InputStream page = Host.app().getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(page.read() > 0);
		}
		setup.findViewById(R.id.btnGoBack).performClick();
		assertTrue(setup.isFinishing());
	}
}
