/*
 * DDNS settings exchanged with the device; a new instance has empty strings and port 0, which the
 * field note treats as no configuration.
 */
package com.zenvonia.p2pComm;

public class P2PDataDDNSCfg
{
	public String Server;	//DDNS 服务商
	public String Domain;	//域名
	public String User;
	public String Pwd;
	public int Port;		//设备端口, 0 表示无 DDNS 配置
	
	public P2PDataDDNSCfg()
	{
		Server = "";
		Domain = "";
		User = "";
		Pwd = "";
		Port = 0;
	}
}
