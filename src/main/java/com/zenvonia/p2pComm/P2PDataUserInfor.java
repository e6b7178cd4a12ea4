/*
 * Every slot lookup goes through GetSlotByIDX, which turns a position among valid users into an
 * array slot. Reading, duplicate checks and saving therefore all skip invalid slots in the same
 * way.
 */
package com.zenvonia.p2pComm;

/**
 * Users holds the device's user slots; a slot is valid when it is not null and has a name. The
 * IDX helpers count valid users only, in slot order.
 */
public class P2PDataUserInfor
{
	public P2PDataUserItem[] Users;
	public int UserCount;	//设备用户表的位置数
	
	public P2PDataUserInfor()
	{
		Users = new P2PDataUserItem[0];
		UserCount = 0;
	}
	
	static boolean isValidItem(P2PDataUserItem itm)
	{
		return itm != null && itm.User != null && itm.User.length() > 0;
	}
	
	int GetSlotByIDX(int idx)
	{
		if(idx < 0)
			return -1;
		for(int p = 0; p < Users.length; p++)
		{
			// idx-- runs only for valid slots: with slots [A, empty, B], idx 1 skips the empty
			// slot and returns slot 2.
			if(isValidItem(Users[p]) && idx-- == 0)
				return p;
		}
		return -1;
	}
	
	public int GetValidUserCount()
	{
		int cnt = 0;
		for(int p = 0; p < Users.length; p++)
		{
			if(isValidItem(Users[p]))
				cnt++;
		}
		return cnt;
	}
	
	public P2PDataUserItem GetValidUserItemByIDX(int idx)
	{
		int p = GetSlotByIDX(idx);
		return (p < 0) ? null : Users[p];
	}
	
	/**
	 * False when the name is empty or another valid user (not the one at idx) has it.
	 */
	public boolean CheckValidItemUserOK(P2PDataUserItem itm, int idx)
	{
		if(!isValidItem(itm))
			return false;
		int self = GetSlotByIDX(idx);
		for(int p = 0; p < Users.length; p++)
		{
			// Names compare ignoring case, so "Admin" clashes with "admin". With idx -1 no slot is
			// exempt, because GetSlotByIDX returns -1.
			if(p != self && isValidItem(Users[p]) && Users[p].User.equalsIgnoreCase(itm.User))
				return false;
		}
		return true;
	}
	
	/**
	 * Replaces the valid user at idx (null deletes it), or with idx -1 puts itm in the first free
	 * slot. False when there is no such user or no free slot.
	 */
	public boolean SaveValidItemUserOK(P2PDataUserItem itm, int idx)
	{
		int p = GetSlotByIDX(idx);
		// A new user (idx -1) goes to the first slot that is null or nameless; an idx past the
		// last valid user fails instead of adding.
		if(p < 0 && idx < 0 && itm != null)
		{
			for(int i = 0; i < Users.length; i++)
			{
				if(!isValidItem(Users[i]))
				{
					p = i;
					break;
				}
			}
		}
		if(p < 0)
			return false;
		// Storing a nameless item also frees the slot, and GetValidUserCount then drops by one.
		Users[p] = itm;
		return true;
	}
}
