package com.zenvonia.p2pComm;

import java.util.LinkedList;

/**
 * Cache of received M-JPEG frames for the live screen.
 */
public class FrameBufQueue
{
	private final LinkedList<byte[]> m_lstFrame = new LinkedList<byte[]>();
	
	public FrameBufQueue()
	{
	}
	
	public void ClearQue()
	{
		synchronized(m_lstFrame)
		{
			m_lstFrame.clear();
		}
	}
}
