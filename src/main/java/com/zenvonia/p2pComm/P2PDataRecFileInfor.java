/*
 * Holds the device's recorded-file count, which is 0 in a new instance.
 */
package com.zenvonia.p2pComm;

public class P2PDataRecFileInfor
{
	public int FileCnt;		//SDCard 中的文件数
	
	public P2PDataRecFileInfor()
	{
		FileCnt = 0;
	}
}
