/*
 * One recorded file on the device card: its path, size and start time, all empty or zero in a new
 * instance.
 */
package com.zenvonia.p2pComm;

public class P2PDataRecFileItem
{
	/**
	 * The list screens show the part of NamePath before its last '-' as a date, so a name
	 * must contain '-'.
	 */
	public String NamePath;	//SDCard 文件路径
	public int Size;		//文件大小 (KB)
	public int RecStart;	//录像开始时间 (秒, C time)
	
	public P2PDataRecFileItem()
	{
		NamePath = "";
		Size = 0;
		RecStart = 0;
	}
}
