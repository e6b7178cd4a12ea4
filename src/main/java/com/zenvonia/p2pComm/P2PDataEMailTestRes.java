/*
 * Result of the device's mail test; a new instance reads 0 with an empty message.
 */
package com.zenvonia.p2pComm;

public class P2PDataEMailTestRes
{
	public int Result;		//0 未有结果, 1 成功, 其他 失败
	public String Msg;		//失败信息
	
	public P2PDataEMailTestRes()
	{
		Result = 0;
		Msg = "";
	}
}
