/*
 * One alarm reading from the device as a type and a value, both 0 in a new instance.
 */
package com.zenvonia.p2pComm;

public class P2PDataAlarmValue
{
	public int ALMTYPE;		//3: 声音检测值
	public int Tag;			//检测值
	
	public P2PDataAlarmValue()
	{
		ALMTYPE = 0;
		Tag = 0;
	}
}
