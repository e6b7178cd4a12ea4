/*
 * Holds one sensor count; a new instance reads zero.
 */
package com.zenvonia.p2pComm;

public class P2PData433MInfor
{
	public int RecCount;	//433M 传感器数
	
	public P2PData433MInfor()
	{
		RecCount = 0;
	}
}
