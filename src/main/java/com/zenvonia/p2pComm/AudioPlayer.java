/*
 * StartAudioPlayer creates a streaming AudioTrack. CameraAttachPlayer and CameraDetachPlayer
 * choose which camera's samples are accepted, PlayAudioSample writes them, and PausePlayAudio
 * mutes playback. The methods that touch the track are synchronized on the player, so a write
 * cannot reach a track that StopAudioPlay is releasing.
 */
package com.zenvonia.p2pComm;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

/**
 * Plays a camera's mono PCM audio through an AudioTrack. A player attached to a camera handle
 * plays only that camera's samples; a player attached to no camera (handle 0) plays any.
 */
public class AudioPlayer
{
	private AudioTrack m_Track = null;
	private int m_nCamHandle = 0;
	private boolean m_bPause = false;

	/**
	 * nFormat is an AudioFormat.ENCODING_* value (2: 16-bit PCM).
	 */
	public synchronized boolean StartAudioPlayer(int nSampleRate, int nFormat)
	{
		// Restarting releases the old track and also clears the attached camera, so a camera must
		// attach after the player starts.
		StopAudioPlay();
		try {
			int sz = AudioTrack.getMinBufferSize(nSampleRate, AudioFormat.CHANNEL_OUT_MONO, nFormat);
			// The buffer is twice the larger of the device minimum and 4096 bytes; a 1280-byte
			// minimum, for example, gives 8192.
			m_Track = new AudioTrack(AudioManager.STREAM_MUSIC, nSampleRate, AudioFormat.CHANNEL_OUT_MONO,
					nFormat, Math.max(sz, 4096) * 2, AudioTrack.MODE_STREAM);
			m_Track.play();
			return true;
		} catch (Exception e) {
			Log.e("AudioPlayer", "StartAudioPlayer", e);
			// After a failure the player stays without a track, so PlayAudioSample drops every
			// sample.
			m_Track = null;
			return false;
		}
	}

	public synchronized void StopAudioPlay()
	{
		if( m_Track != null )
		{
			try {
				m_Track.stop();
			} catch (Exception e) { }
			m_Track.release();
			m_Track = null;
		}
		m_nCamHandle = 0;
	}

	public synchronized boolean CameraAttachPlayer(int cmhandle)
	{
		m_nCamHandle = cmhandle;
		return true;
	}

	/**
	 * Only the attached camera can detach itself.
	 */
	public synchronized boolean CameraDetachPlayer(int cmhandle)
	{
		if( m_nCamHandle != cmhandle ) return false;
		m_nCamHandle = 0;
		return true;
	}

	public int GetPlayerCamHandle()
	{
		return m_nCamHandle;
	}

	/**
	 * While paused (during talk) samples are dropped and the queued sound is discarded.
	 */
	public synchronized void PausePlayAudio(boolean pause)
	{
		m_bPause = pause;
		if( m_Track == null ) return;
		if( pause )
		{
			m_Track.pause();
			m_Track.flush();
		}
		else m_Track.play();
	}

	public synchronized boolean PlayAudioSample(int cmhandle, byte[] pFrame, int len)
	{
		// A sample plays only when there is a track, playback is not paused, and either no camera
		// is attached or the sample comes from the attached camera.
		if( m_Track == null || m_bPause || (m_nCamHandle != 0 && m_nCamHandle != cmhandle) ) return false;
		// A negative error code or zero bytes written reads as false.
		return m_Track.write(pFrame, 0, len) > 0;
	}
}
