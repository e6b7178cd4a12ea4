/*
 * Maps the library's integer codes for device status, last error and link mode to short English
 * texts for display. Each mapping is a switch that falls back to a fixed text for unlisted codes.
 * m_Context is a shared static slot that none of these methods read.
 */
package com.zenvonia.p2pComm;

import android.content.Context;

/**
 * Texts for the library's device status, last error and link mode. Callers compare them:
 * status 4 reads "Online", a WAN link "WAN" (shown as "Online(WAN)"), error 3 "Wrong password"
 * and error 4 "Camera offline".
 */
public class P2PCommDef
{
	public static Context m_Context = null;
	
	//Device status (getP2PDeviceStatus):
	public static final int P2PDEV_STATUS_IDLE = 0;
	public static final int P2PDEV_STATUS_CONNECTING = 1;
	public static final int P2PDEV_STATUS_SEARCHING = 2;
	public static final int P2PDEV_STATUS_LOGIN = 3;
	public static final int P2PDEV_STATUS_ONLINE = 4;
	public static final int P2PDEV_STATUS_DISCONNECTED = 5;
	
	//Last error (getP2PDeviceLastError):
	public static final int P2PDEV_ERR_NONE = 0;
	public static final int P2PDEV_ERR_CONNECT = 1;
	public static final int P2PDEV_ERR_TIMEOUT = 2;
	public static final int P2PDEV_ERR_PASSWORD = 3;
	public static final int P2PDEV_ERR_OFFLINE = 4;
	public static final int P2PDEV_ERR_UID = 5;
	public static final int P2PDEV_ERR_MAXUSER = 6;
	
	//Link mode (getP2PDeviceLinkMode): 1 relay, 2 P2P, both over the internet; 3 LAN.
	public static final int P2PDEV_LINK_RELAY = 1;
	public static final int P2PDEV_LINK_P2P = 2;
	public static final int P2PDEV_LINK_LAN = 3;
	
	/**
	 * Codes outside 0-5 give "Unknown status", so a comparison with "Online" treats them as not
	 * online.
	 */
	public static String getP2PDevClientStatusMsg(int status)
	{
		switch(status)
		{
		case P2PDEV_STATUS_IDLE:			return "Not connected";
		case P2PDEV_STATUS_CONNECTING:		return "Connecting";
		case P2PDEV_STATUS_SEARCHING:		return "Searching";
		case P2PDEV_STATUS_LOGIN:			return "Logging in";
		case P2PDEV_STATUS_ONLINE:			return "Online";
		case P2PDEV_STATUS_DISCONNECTED:	return "Disconnected";
		default:							return "Unknown status";
		}
	}
	
	public static String getP2PDevClientErrorMsg(int err)
	{
		switch(err)
		{
		// No error gives an empty text rather than a message.
		case P2PDEV_ERR_NONE:		return "";
		case P2PDEV_ERR_CONNECT:	return "Connection failed";
		case P2PDEV_ERR_TIMEOUT:	return "Connection timeout";
		case P2PDEV_ERR_PASSWORD:	return "Wrong password";
		case P2PDEV_ERR_OFFLINE:	return "Camera offline";
		case P2PDEV_ERR_UID:		return "Invalid UID";
		case P2PDEV_ERR_MAXUSER:	return "Too many users";
		// Negative codes and codes above 6 share this text.
		default:					return "Unknown error";
		}
	}
	
	/**
	 * Relay and P2P links both cross the internet, so both read "WAN"; the subscription checks
	 * that compare with "Online(WAN)" rest on that.
	 */
	public static String getP2PDevClientLinkModeStr(int mode)
	{
		switch(mode)
		{
		case P2PDEV_LINK_RELAY:
		case P2PDEV_LINK_P2P:		return "WAN";
		case P2PDEV_LINK_LAN:		return "LAN";
		// Mode 0 and any unlisted mode read "Auto", neither WAN nor LAN.
		default:					return "Auto";
		}
	}
}
