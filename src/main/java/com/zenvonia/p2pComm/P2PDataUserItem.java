/*
 * Holds one login account. Group codes 1-3 map to list indexes 0-2, and an account is marked
 * disabled by prefixing its password with three backticks.
 */
package com.zenvonia.p2pComm;

public class P2PDataUserItem 
{
	public static final int IPCP_USERGRP_ADMIN = 1;
	public static final int IPCP_USERGRP_GUEST = 3;
	public static final int IPCP_USERGRP_USER = 2;
	
	public String User;
	public String Pwd;
	public int Group;
	public int Tag;
	
	public P2PDataUserItem()
	{
		User = "";
		Pwd = "";
		Group = 0;
		Tag = 0;
	}
	
	public void CheckGroupSet()
	{
		if(Group < IPCP_USERGRP_ADMIN)
			Group = IPCP_USERGRP_ADMIN;
		else if(Group > IPCP_USERGRP_GUEST)
			Group = IPCP_USERGRP_GUEST;
	}
	
	public void SetGroupSelect(int index)  //index=0,1,2
	{
		Group = index + 1;   //admin,user,guest
		CheckGroupSet();
	}
	
	public int GetGroupSelIndex()
	{
		int nIdx = Group - 1;  //0-admin, 1-user, 2-guest
		// Out-of-range groups, including the default 0, report index 1.
		if(nIdx < 0 ||  nIdx > 2)
			nIdx = 1;
		return nIdx; 
	}
	
	public boolean isUserDisabled()
	{
		if(Pwd.length() < 3)
			return false;
		String pre = Pwd.substring(0,3);
		return pre.equalsIgnoreCase("```");
	}
	
	public void SetUserDisabled(boolean fDisabled)
	{
		// Returning early when the state already matches keeps the prefix from being added twice
		// and keeps real password characters from being stripped.
		if(isUserDisabled() == fDisabled)
			return;
		
		if(fDisabled)
			Pwd = "```" + Pwd;
		else
			Pwd = Pwd.substring(3);
	}
}
