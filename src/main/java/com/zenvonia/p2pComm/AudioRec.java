/*
 * InitAudioRec prepares the recorder, StartRecord launches one capture thread, and
 * DestoryAudioREcord stops that thread and frees the recorder. Init calls Destory first, so
 * initialising again is allowed. The loop ends on a read error, when the camera manager refuses a
 * block, or when m_bRun is cleared. It clears m_bRun itself on exit, so a later StartRecord starts
 * a fresh thread.
 */
package com.zenvonia.p2pComm;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Records mono PCM from the microphone for talk. StartRecord runs a thread that hands each block
 * to the cameras (P2PCamMng.PlayRecordDataNeedCam) and stops when no camera takes it any more,
 * that is when talk is closed.
 */
public class AudioRec
{
	private AudioRecord m_Rec = null;
	private int m_nBufSize = 0;
	private Thread m_Thread = null;
	/**
	 * volatile because the capture thread polls this flag while other threads clear it.
	 */
	private volatile boolean m_bRun = false;

	/**
	 * nFormat is an AudioFormat.ENCODING_* value (2: 16-bit PCM).
	 */
	public synchronized boolean InitAudioRec(int nSampleRate, int nFormat)
	{
		DestoryAudioREcord();
		try {
			// 40 ms blocks, or the device's minimum if larger.
			m_nBufSize = Math.max(AudioRecord.getMinBufferSize(nSampleRate, AudioFormat.CHANNEL_IN_MONO, nFormat),
					nSampleRate * 2 / 25);
			m_Rec = new AudioRecord(MediaRecorder.AudioSource.MIC, nSampleRate, AudioFormat.CHANNEL_IN_MONO,
					nFormat, m_nBufSize * 2);
			if( m_Rec.getState() == AudioRecord.STATE_INITIALIZED ) return true;
			// A recorder that failed to initialise is released, and the method reports false.
			m_Rec.release();
		} catch (Exception e) {
			Log.e("AudioRec", "InitAudioRec", e);
		}
		m_Rec = null;
		return false;
	}

	public synchronized boolean StartRecord()
	{
		if( m_Rec == null ) return false;
		// A second call while recording does not start another thread.
		if( m_bRun ) return true;
		m_bRun = true;
		m_Thread = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				RecordLoop();
			}
		}, "AudioRec");
		m_Thread.start();
		return true;
	}

	void RecordLoop()
	{
		byte[] buf = new byte[m_nBufSize];
		// Local copy, so the loop keeps using the recorder it started with.
		AudioRecord rec = m_Rec;
		try {
			rec.startRecording();
			while( m_bRun )
			{
				int n = rec.read(buf, 0, buf.length);
				// Negative values are AudioRecord error codes.
				if( n < 0 ) break;
				if( n > 0 && !P2PCamMng.GetInstance().PlayRecordDataNeedCam(buf, n) ) break;
			}
			rec.stop();
		} catch (Exception e) {
			Log.e("AudioRec", "record", e);
		}
		m_bRun = false;
	}

	public synchronized void DestoryAudioREcord()
	{
		m_bRun = false;
		if( m_Thread != null )
		{
			// Waits at most one second for the loop to see m_bRun false and stop recording before
			// the recorder is released.
			try { m_Thread.join(1000); } catch (InterruptedException e) { }
			m_Thread = null;
		}
		if( m_Rec != null )
		{
			m_Rec.release();
			m_Rec = null;
		}
	}
}
