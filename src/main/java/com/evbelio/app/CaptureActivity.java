/*
 * Opens the back camera on resume, asking for the camera permission first, and releases it on
 * pause. The preview starts only once both the camera and the preview surface exist, whichever of
 * them arrives second. Each preview frame goes to onPreviewFrame, which runs the QR reader on the
 * frame's luminance. A failed decode waits for the next frame; the first success sets the result,
 * releases the camera and finishes.
 */
package com.evbelio.app;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner: decodes the phone camera's preview frames and returns the first decoded text as
 * "bar_code" with RESULT_OK.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	/**
	 * Non-null only between OpenCamera and CloseCamera; onPreviewFrame checks it so frames after
	 * release are ignored.
	 */
	private Camera m_Camera = null;
	/**
	 * Set only while the preview surface exists; StartPreview needs it.
	 */
	private SurfaceHolder m_Holder = null;
	private final QRCodeReader m_Reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_capture);
		((SurfaceView)findViewById(R.id.svPreview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if( ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
			OpenCamera();
		else
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
			OpenCamera();
		else
			finish();
	}

	@Override
	protected void onPause()
	{
		CloseCamera();
		super.onPause();
	}

	void OpenCamera()
	{
		// Both onResume and the permission result can call this; the guard keeps a second call
		// from opening the camera twice.
		if( m_Camera != null ) return;
		try {
			m_Camera = Camera.open();
			m_Camera.setPreviewCallback(this);
			// If the surface does not exist yet, surfaceCreated starts the preview later.
			if( m_Holder != null ) StartPreview();
		} catch (Exception e) {
			e.printStackTrace();
			// When the camera cannot be opened, the scanner closes with the default cancelled
			// result.
			finish();
		}
	}

	void StartPreview()
	{
		try {
			m_Camera.setPreviewDisplay(m_Holder);
			m_Camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void CloseCamera()
	{
		if( m_Camera != null ) {
			// The callback is cleared before release so no frame is delivered for a released
			// camera.
			m_Camera.setPreviewCallback(null);
			m_Camera.stopPreview();
			m_Camera.release();
			m_Camera = null;
		}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		m_Holder = holder;
		if( m_Camera != null ) StartPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only the holder is dropped here; the camera itself is released in onPause.
		m_Holder = null;
	}

	/**
	 * Preview frames are NV21 by default: the first width*height bytes are the luminance.
	 */
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		if( m_Camera == null ) return;
		Camera.Size sz = m_Camera.getParameters().getPreviewSize();
		try {
			// The crop is the whole frame at offset 0,0 with no mirroring, so only the first
			// width*height bytes are read.
			PlanarYUVLuminanceSource src = new PlanarYUVLuminanceSource(data, sz.width, sz.height, 0, 0, sz.width, sz.height, false);
			// decode throws when no code is found, and that lands in the empty catch below.
			Result res = m_Reader.decode(new BinaryBitmap(new HybridBinarizer(src)));
			Intent itn = new Intent();
			itn.putExtra("bar_code", res.getText());
			setResult(RESULT_OK, itn);
			// Releasing before finish makes any later frame return at the null check.
			CloseCamera();
			finish();
		} catch (Exception e) {
			// No code in this frame; wait for the next one.
		}
	}
}
