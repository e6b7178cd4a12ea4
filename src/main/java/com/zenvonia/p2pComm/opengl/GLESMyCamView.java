/*
 * The touch handler runs on the UI thread and writes the zoom and pan into the renderer's volatile
 * fields, then asks for a redraw. Frame producers hand planes or a JPEG to CamRender under its
 * lock and also request a redraw. On the GL thread, onDrawFrame converts the latest frame to a
 * bitmap only when it changed, uploads it as a texture and draws one quad scaled and shifted by
 * the zoom state. The surface draws only on request, so any change that is not followed by
 * requestRender stays invisible.
 */
package com.zenvonia.p2pComm.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The camera picture: an OpenGL surface whose renderer (m_pRender) keeps the latest frame, as
 * Y/U/V planes (I420) or as a JPEG, and draws it stretched over the view. Two fingers zoom (when
 * enabled) and one finger pans a zoomed picture; any other one-finger gesture is handed to
 * onCamViewEventDo with its start and end points (a tap has both nearly equal).
 */
public class GLESMyCamView extends GLSurfaceView
{
	/**
	 * Receives the gestures that are not zoom or pan, with the pointer's down point (sx, sy) and
	 * up point (ex, ey) in view pixels; the returned value is ignored here.
	 */
	public interface OnCamZoomEvent
	{
		boolean onCamZoomFling(int sx, int sy, int ex, int ey);
	}

	public static final float MAX_SCALE = 5.0f;

	public CamRender m_pRender;
	public OnCamZoomEvent onCamViewEventDo = null;
	/**
	 * When false, pinches do nothing, and SetEnabledScale has already reset the zoom to 1.
	 */
	private boolean m_bScaleEnabled = true;

	/**
	 * Down point of the gesture and the previous position of pointer 0, so each move pans by the
	 * step since the last event.
	 */
	private float m_fDownX, m_fDownY, m_fLastX, m_fLastY;
	/**
	 * Finger distance and zoom at the moment the second finger landed; a pinch scales that zoom by
	 * the ratio of the current distance to the starting one.
	 */
	private float m_fPinchDist, m_fPinchScale;
	/**
	 * Set by a second finger and kept until the next ACTION_DOWN, so after a pinch the remaining
	 * finger neither pans nor reports a gesture.
	 */
	private boolean m_bMulti;

	public GLESMyCamView(Context ctx, AttributeSet attrs)
	{
		super(ctx, attrs);
		// Requests a GLES 2.0 context because the renderer draws with GLES20 shaders.
		setEGLContextClientVersion(2);
		m_pRender = new CamRender(this);
		setRenderer(m_pRender);
		// Draws only on requestRender, so every frame, zoom or colour change must request a
		// redraw.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void SetEnabledScale(boolean enb)
	{
		m_bScaleEnabled = enb;
		if( !enb ) SetLiveScaleRate(1.0f);
	}

	public void setBackGrdColor(int clr)
	{
		m_pRender.m_nBgColor = clr;
		requestRender();
	}

	/**
	 * Zooms the picture about its centre, between 1 and MAX_SCALE.
	 */
	public void SetLiveScaleRate(float rate)
	{
		m_pRender.m_fScale = Math.max(1.0f, Math.min(MAX_SCALE, rate));
		// Re-clamps the offset to the new zoom and redraws: zooming from 3 with offset 2 down to
		// 1.5 leaves lim at 0.5, so the offset becomes 0.5; at zoom 1 the offset is forced to 0.
		PanBy(0, 0);
	}

	/**
	 * Moves a zoomed picture by dx, dy pixels, keeping the view covered.
	 */
	void PanBy(float dx, float dy)
	{
		CamRender r = m_pRender;
		// Offsets are in GL clip units, where the view spans -1..1; the scaled quad spans offset ±
		// scale, so an offset within ±(scale − 1) keeps both picture edges outside the view.
		float lim = r.m_fScale - 1.0f;
		// Pixels convert to clip units by 2 / size, so a 250 px drag on a 1000 px wide view moves
		// 0.5. Y is negated because screen y grows downward and GL y grows upward. An axis whose
		// size is still 0 (view not laid out) is skipped.
		if( getWidth() > 0 ) r.m_fOffX = Math.max(-lim, Math.min(lim, r.m_fOffX + 2 * dx / getWidth()));
		if( getHeight() > 0 ) r.m_fOffY = Math.max(-lim, Math.min(lim, r.m_fOffY - 2 * dy / getHeight()));
		requestRender();
	}

	static float Dist(MotionEvent ev)
	{
		return (float) Math.hypot(ev.getX(0) - ev.getX(1), ev.getY(0) - ev.getY(1));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Position of pointer 0; the pan and tap tests use only this pointer.
		float x = ev.getX(), y = ev.getY();
		switch( ev.getActionMasked() )
		{
			case MotionEvent.ACTION_DOWN:
				m_fDownX = m_fLastX = x;
				m_fDownY = m_fLastY = y;
				m_bMulti = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				m_bMulti = true;
				m_fPinchDist = Dist(ev);
				m_fPinchScale = m_pRender.m_fScale;
				break;
			case MotionEvent.ACTION_MOVE:
				if( ev.getPointerCount() > 1 )
				{
					// Ratio of distances: fingers starting 100 px apart at zoom 1.5 and spreading
					// to 200 px give zoom 3. A starting distance of 10 px or less is ignored to
					// avoid dividing by almost zero.
					if( m_bScaleEnabled && m_fPinchDist > 10 ) SetLiveScaleRate(m_fPinchScale * Dist(ev) / m_fPinchDist);
				}
				else if( !m_bMulti && m_pRender.m_fScale > 1.0f ) PanBy(x - m_fLastX, y - m_fLastY);
				m_fLastX = x;
				m_fLastY = y;
				break;
			case MotionEvent.ACTION_UP:
				// A tap is movement under 10 px on both axes.
				boolean tap = Math.abs(x - m_fDownX) < 10 && Math.abs(y - m_fDownY) < 10;
				// When zoomed, a drag was a pan, so only taps are reported; at zoom 1 every
				// single-finger gesture is reported.
				if( !m_bMulti && onCamViewEventDo != null && (tap || m_pRender.m_fScale <= 1.0f) )
					onCamViewEventDo.onCamZoomFling((int) m_fDownX, (int) m_fDownY, (int) x, (int) y);
				break;
		}
		// Consumes every event so the view keeps receiving the rest of the gesture.
		return true;
	}

	public static class CamRender implements GLSurfaceView.Renderer
	{
		/**
		 * The vertex position is aPos scaled by uXf.xy and shifted by uXf.zw, which onDrawFrame
		 * fills with the zoom and the offsets.
		 */
		private static final String VS = "attribute vec2 aPos; attribute vec2 aTex; uniform vec4 uXf; varying vec2 vTex;"
				+ "void main(){ gl_Position = vec4(aPos * uXf.xy + uXf.zw, 0.0, 1.0); vTex = aTex; }";
		private static final String FS = "precision mediump float; varying vec2 vTex; uniform sampler2D uTex;"
				+ "void main(){ gl_FragColor = texture2D(uTex, vTex); }";

		private final GLSurfaceView m_View;
		/**
		 * Written by the UI thread and read on the GL thread, hence volatile.
		 */
		volatile int m_nBgColor = Color.BLACK;
		volatile float m_fScale = 1.0f, m_fOffX = 0, m_fOffY = 0;

		private int m_nW, m_nH;
		/**
		 * Latest frame: either the three I420 planes or a JPEG, never both. It is guarded by the
		 * object's lock because producers and the GL thread both touch it.
		 */
		private byte[] m_Y, m_U, m_V, m_Jpeg;
		/**
		 * Set by each new frame or reset; onDrawFrame rebuilds the texture only while it is set.
		 */
		private volatile boolean m_bNewFrame = false;

		private int m_nProg, m_nTex;
		/**
		 * False until a frame is uploaded to the current GL context; while it is false only the
		 * background is drawn.
		 */
		private boolean m_bHaveTex = false;
		private FloatBuffer m_Quad;

		CamRender(GLSurfaceView vw)
		{
			m_View = vw;
		}

		public int getBackgroupColor()
		{
			return m_nBgColor;
		}

		/**
		 * Drops the frame; the view shows the background colour until the next one.
		 */
		public synchronized void ResetVideo()
		{
			m_Y = m_U = m_V = m_Jpeg = null;
			m_bNewFrame = true;
			m_View.requestRender();
		}

		public void RefreshFrame()
		{
			m_View.requestRender();
		}

		/**
		 * Size of the Y/U/V frames that follow.
		 */
		public synchronized void update(int w, int h)
		{
			m_nW = w;
			m_nH = h;
			// Drops planes of the old size so they are never converted with the new dimensions; no
			// redraw is requested until planes arrive.
			m_Y = m_U = m_V = null;
		}

		public synchronized void update(byte[] y, byte[] u, byte[] v)
		{
			m_Y = y;
			m_U = u;
			m_V = v;
			m_Jpeg = null;
			m_bNewFrame = true;
			m_View.requestRender();
		}

		public synchronized void updateImage(byte[] jpeg)
		{
			m_Jpeg = jpeg;
			m_Y = m_U = m_V = null;
			m_bNewFrame = true;
			m_View.requestRender();
		}

		/**
		 * The latest frame as a bitmap, or null when there is none or it does not decode.
		 */
		synchronized Bitmap TakeFrame()
		{
			// Cleared under the lock before reading, so a frame delivered during the conversion
			// sets it again and is drawn on the next pass.
			m_bNewFrame = false;
			if( m_Jpeg != null ) return BitmapFactory.decodeByteArray(m_Jpeg, 0, m_Jpeg.length);
			// cw is the chroma row width rounded up, so a 5 px wide frame has 3 chroma samples per
			// row.
			int w = m_nW, h = m_nH, cw = (w + 1) / 2;
			// Planes shorter than the stated size give null instead of reading past the arrays.
			if( m_Y == null || w <= 0 || h <= 0 || m_Y.length < w * h
					|| m_U.length < cw * ((h + 1) / 2) || m_V.length < cw * ((h + 1) / 2) )
				return null;
			int[] px = new int[w * h];
			for( int j = 0; j < h; j++ )
			{
				for( int i = 0; i < w; i++ )
				{
					// Each chroma sample covers a 2x2 block: with w 5 (cw 3), pixel (4, 3) reads
					// sample 1*3 + 2 = 5.
					int c = (j / 2) * cw + i / 2;
					// BT.601 studio-range conversion in fixed point (×256, with +128 for
					// rounding): Y 16 with U = V = 128 gives 0 (black), and Y 235 gives (298*219 +
					// 128) >> 8 = 255 (white).
					int yy = 298 * ((m_Y[j * w + i] & 0xff) - 16) + 128;
					int u = (m_U[c] & 0xff) - 128, v = (m_V[c] & 0xff) - 128;
					int r = Clip((yy + 409 * v) >> 8), g = Clip((yy - 100 * u - 208 * v) >> 8), b = Clip((yy + 516 * u) >> 8);
					px[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
				}
			}
			return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		}

		static int Clip(int c)
		{
			return c < 0 ? 0 : (c > 255 ? 255 : c);
		}

		static int Shader(int type, String src)
		{
			int sh = GLES20.glCreateShader(type);
			GLES20.glShaderSource(sh, src);
			GLES20.glCompileShader(sh);
			return sh;
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			m_nProg = GLES20.glCreateProgram();
			GLES20.glAttachShader(m_nProg, Shader(GLES20.GL_VERTEX_SHADER, VS));
			GLES20.glAttachShader(m_nProg, Shader(GLES20.GL_FRAGMENT_SHADER, FS));
			GLES20.glLinkProgram(m_nProg);

			int[] tex = new int[1];
			GLES20.glGenTextures(1, tex, 0);
			m_nTex = tex[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_nTex);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

			// x, y, s, t for a strip covering the view; bitmap row 0 is the top.
			float[] quad = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};
			m_Quad = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			m_Quad.put(quad).position(0);
			// A new or recreated GL context has no texture content, so the kept frame is marked
			// new and uploaded again on the next draw.
			m_bHaveTex = false;
			m_bNewFrame = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			GLES20.glViewport(0, 0, width, height);
		}

		@Override
		public void onDrawFrame(GL10 gl)
		{
			int bg = m_nBgColor;
			GLES20.glClearColor(Color.red(bg) / 255f, Color.green(bg) / 255f, Color.blue(bg) / 255f, 1f);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			// Conversion happens only when the frame changed; redraws for zoom and pan reuse the
			// texture.
			if( m_bNewFrame )
			{
				Bitmap bmp = TakeFrame();
				// A reset or an undecodable frame leaves no texture, so only the background is
				// drawn.
				m_bHaveTex = bmp != null;
				if( bmp != null )
				{
					GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_nTex);
					GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
					// The pixels are now in the texture, so the bitmap's memory is released at
					// once.
					bmp.recycle();
				}
			}
			if( !m_bHaveTex ) return;

			GLES20.glUseProgram(m_nProg);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_nTex);
			// The zoom scales both axes equally, so the picture keeps the view's stretch and grows
			// about its centre plus the pan offset.
			GLES20.glUniform4f(GLES20.glGetUniformLocation(m_nProg, "uXf"), m_fScale, m_fScale, m_fOffX, m_fOffY);
			int pos = GLES20.glGetAttribLocation(m_nProg, "aPos");
			int tex = GLES20.glGetAttribLocation(m_nProg, "aTex");
			m_Quad.position(0);
			// Each vertex is 4 floats (16 bytes): position 0 feeds x, y and position 2 feeds s, t.
			GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, m_Quad);
			m_Quad.position(2);
			GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, m_Quad);
			GLES20.glEnableVertexAttribArray(pos);
			GLES20.glEnableVertexAttribArray(tex);
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		}
	}
}
