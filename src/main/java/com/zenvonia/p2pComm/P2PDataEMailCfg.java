/*
 * Mail settings passed to and from the device, with SMTP port 25 by default. Recv keeps all
 * recipients in one string, and GetRecevier splits it.
 */
package com.zenvonia.p2pComm;

public class P2PDataEMailCfg
{
	public String Sender;
	public String Recv;		//收件人, 以 ';' 分隔
	public String Smtp;
	public int Port;
	public String TLS;		//与 CamCfgEMailActivity 的 TLS 列表文字相同
	public String User;
	public String Pwd;
	public int Tag;			//1 设置并测试, 0 复位
	
	public P2PDataEMailCfg()
	{
		Sender = "";
		Recv = "";
		Smtp = "";
		Port = 25;
		TLS = "";
		User = "";
		Pwd = "";
		Tag = 0;
	}
	
	/**
	 * Splits Recv on ';' or ',' and drops empty entries.
	 */
	public String[] GetRecevier()
	{
		java.util.ArrayList<String> lst = new java.util.ArrayList<String>();
		if(Recv != null)
		{
			// For example "p; ;q," gives the two entries "p" and "q".
			for(String s : Recv.split("[;,]"))
			{
				s = s.trim();
				if(s.length() > 0)
					lst.add(s);
			}
		}
		// A null Recv gives an empty array, not null.
		return lst.toArray(new String[lst.size()]);
	}
}
