/*
 * Summarises the device's Wi-Fi state: how many APs it scanned, nonzero flags for a Wi-Fi link and
 * for the device's own AP, and its IPv4 address.
 */
package com.zenvonia.p2pComm;

public class P2PDataWifiInfor
{
	public int number;			//扫描到的 AP 数
	public int WIFI_Connected;	//非 0: 已连接 WiFi
	public int WIFI_APEnabled;	//非 0: 设备自身 AP 打开
	/**
	 * IPv4 address with the first octet in the low byte (as Android's WifiInfo), 0 for none.
	 */
	public int WIFI_IPAddr;
	
	public P2PDataWifiInfor()
	{
		number = 0;
		WIFI_Connected = 0;
		WIFI_APEnabled = 0;
		WIFI_IPAddr = 0;
	}
	
	public boolean isWifiConnect()
	{
		return WIFI_Connected != 0;
	}
	
	public boolean isWifiApEnaled()
	{
		return WIFI_APEnabled != 0;
	}
	
	public String GetWifiIpAddr()
	{
		int ip = WIFI_IPAddr;
		return String.format("%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >>> 24) & 0xff);
	}
}
