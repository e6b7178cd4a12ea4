/*
 * FTP upload settings exchanged with the device; a new instance uses port 21 and empty strings.
 */
package com.zenvonia.p2pComm;

public class P2PDataFtpCfg
{
	public String FTPServer;
	public int Port;
	public String User;
	public String Pwd;
	public String Dir;
	public int Tag;			//1 设置并测试, 0 复位
	
	public P2PDataFtpCfg()
	{
		FTPServer = "";
		Port = 21;
		User = "";
		Pwd = "";
		Dir = "";
		Tag = 0;
	}
}
