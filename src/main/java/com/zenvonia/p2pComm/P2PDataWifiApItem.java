/*
 * Holds one scanned Wi-Fi access point: its SSID, a 0–100 signal level and a flag that means
 * connected when nonzero.
 */
package com.zenvonia.p2pComm;

public class P2PDataWifiApItem
{
	public String ssid;
	public int Signal;		//信号强度 0-100
	public int Connected;	//非 0: 设备当前连接此 AP
	
	public P2PDataWifiApItem()
	{
		ssid = "";
		Signal = 0;
		Connected = 0;
	}
	
	public boolean isConnectAp()
	{
		return Connected != 0;
	}
}
