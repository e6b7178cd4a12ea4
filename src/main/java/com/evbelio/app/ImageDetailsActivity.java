/*
 * Shows one saved image and lets the share button send it as a JPEG through a chooser. onCreate
 * fills uriToImage from the launching intent, and onClick reads it again when sharing. Any
 * exception while loading closes the screen.
 */
package com.evbelio.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cc.view.actiivity.BaseActivity1;
import com.zenvonia.p2pComm.tools.SDCardTool;

import java.io.File;

public class ImageDetailsActivity extends BaseActivity1 {

	/**
	 * Set once in onCreate and read again by the share button.
	 */
	Uri uriToImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_image_details);

		ImageView iv = (ImageView) findViewById(R.id.image);

		try {

			enableShare(true);

			// "uri" is a file Uri, "path" a file path. Without either, the image view stays empty.
			uriToImage = getIntent().getParcelableExtra("uri");
			String path = getIntent().getStringExtra("path");
			if (uriToImage == null && path != null)
				uriToImage = Uri.fromFile(new File(path));
			if (uriToImage != null) {
				// decodeFile returns null for an unreadable file, which leaves the view blank
				// rather than throwing.
				Bitmap bm = BitmapFactory.decodeFile(uriToImage.getPath());
				iv.setImageBitmap(bm);
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

		setActionBarTitle("");

	}

	@Override
	public void onCloseButtonClicked() {

		super.onCloseButtonClicked();
		finish();

	}

	@Override
	public void onClick(View v) {

		// The base class's handling runs first; only the share button is handled here.
		super.onClick(v);

		if (v == mShareBtn) {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			// Other apps read the image through the app's FileProvider, not through its file path.
			shareIntent.putExtra(Intent.EXTRA_STREAM, SDCardTool.shareUri(this, new File(uriToImage.getPath())));
			// The MIME type is always JPEG, whatever the file holds.
			shareIntent.setType("image/jpeg");
			startActivity(Intent.createChooser(shareIntent, "Share Images"));
		}

	}

}
