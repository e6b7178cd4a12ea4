/*
 * One sensor entry; StoreIndex starts at -1, which is outside any slot index.
 */
package com.zenvonia.p2pComm;

public class P2PData433MSensor
{
	public String Name;		//传感器名称/编码
	public int StoreIndex;	//设备中的存储位置
	
	public P2PData433MSensor()
	{
		Name = "";
		StoreIndex = -1;
	}
}
