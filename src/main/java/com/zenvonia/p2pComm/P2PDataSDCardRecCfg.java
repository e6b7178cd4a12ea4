/*
 * Card recording settings and card state from the device. A new instance records at 640x480 and
 * reports no card (SDCardSize -1). Negative SDCardSize values are states, so code that shows a
 * size must test for them first.
 */
package com.zenvonia.p2pComm;

public class P2PDataSDCardRecCfg
{
	public int nRecMode;	//录像计划 0-2
	public int nRecFrameW;
	public int nRecFrameH;
	public int nRecLong;	//文件长度
	public int bRecVoice;	//0/1 录音
	public int bRecLoop;	//0/1 循环录像
	public int nRecStatus;	//0 未录像
	/**
	 * Card size in MB, or -1 no card, -2 needs formatting, -3 formatting.
	 */
	public int SDCardSize;
	public int SDCardFree;	//MB
	
	public P2PDataSDCardRecCfg()
	{
		nRecMode = 0;
		nRecFrameW = 640;
		nRecFrameH = 480;
		nRecLong = 0;
		bRecVoice = 0;
		bRecLoop = 0;
		nRecStatus = 0;
		SDCardSize = -1;
		SDCardFree = 0;
	}
}
