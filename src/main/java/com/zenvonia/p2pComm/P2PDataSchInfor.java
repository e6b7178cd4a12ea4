/*
 * Holds the number of schedule entries, which is 0 in a new instance.
 */
package com.zenvonia.p2pComm;

public class P2PDataSchInfor
{
	public int SchCount;	//时间表项数
	
	public P2PDataSchInfor()
	{
		SchCount = 0;
	}
}
