/*
 * Carries only the work LED setting, which is 0 in a new instance.
 */
package com.zenvonia.p2pComm;

public class P2PDataDevIPInfor
{
	public int WorkLed;		//工作灯: 0, 1, 2 (CamCfgMiscActivity 列表位置)
	
	public P2PDataDevIPInfor()
	{
		WorkLed = 0;
	}
}
