/*
 * Holds no state, and ClearQue can be called at any time without effect.
 */
package com.zenvonia.p2pComm;

/**
 * Cache of received M-JPEG frames for the live screen. The live screen draws each frame as it
 * comes, so nothing is queued and there is nothing to clear.
 */
public class FrameBufQueue
{
	public void ClearQue()
	{
	}
}
