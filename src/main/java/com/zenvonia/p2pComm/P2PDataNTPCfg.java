/*
 * Clock settings exchanged with the device; a new instance syncs every 24 hours with daylight
 * saving off and an empty zone and server.
 */
package com.zenvonia.p2pComm;

public class P2PDataNTPCfg
{
	public int TimeV;			//设备时间 (秒, C time)
	public String TimeZone;		//时区值, 与 CamCfgNTPActivity 的列表值相同
	public String TimeSev;		//NTP 服务器
	public int NTPInterv;		//同步间隔 (小时)
	public int DSTEnabled;		//0/1 夏令时
	
	public P2PDataNTPCfg()
	{
		TimeV = 0;
		TimeZone = "";
		TimeSev = "";
		NTPInterv = 24;
		DSTEnabled = 0;
	}
}
