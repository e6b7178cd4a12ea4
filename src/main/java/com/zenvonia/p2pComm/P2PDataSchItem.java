/*
 * Holds one device schedule entry and turns its fields into display text. SchMask is one shared
 * int with three readings: a bit set, a packed one-time date in its low 24 bits, or an RGB color
 * in bits 7-30. Writing one reading changes what the others return.
 */
package com.zenvonia.p2pComm;

public class P2PDataSchItem
{
	//Value for Schtype:
	public static final int P2PDEVSCH_TIMER = 1;
	public static final int P2PDEVSCH_ONE = 2;
	public static final int P2PDEVSCH_DAY = 3;
	public static final int P2PDEVSCH_WEEK = 4;
	public static final int P2PDEVSCH_MONTH = 5;

	public static final boolean P2PSCH_24HOURVIEW = false; 
	
	public int SchType = P2PDEVSCH_TIMER;  //任务类型, 错误: 自动设为 P2PDEVSCH_ONE
	public int SchHour = 0;
	public int SchMinute = 0;
	public int SchSec = 0;   
	public int SchOper = 0;
	public int SchMask = 0;
	public int SchColorPatch = -1;  //! -1 无效
	
	public P2PDataSchItem()
	{
		
	}
	
	public boolean isTimerSchItem()
	{
		return SchType == P2PDEVSCH_TIMER;
	}
	
	public int GetSchType()
	{
		// Out-of-range types are written back as P2PDEVSCH_ONE, so this getter also repairs the
		// field; e.g. 0 or 6 both become 2.
		if(SchType < P2PDEVSCH_TIMER || SchType > P2PDEVSCH_MONTH)
			SchType = P2PDEVSCH_ONE;
		return SchType; 
	}
	
	public String MakeSchTimeStringShow()
	{
		String szTime;
		
		int nHh = SchHour;
		String  szAP = "AM"; //AM,PM  不要时抑制 
		if(SchType == P2PDEVSCH_TIMER)
			szAP = "";
		else
		{
			// Converts 24-hour SchHour to 12-hour form: 0 shows as 12 AM, 12 as 12 PM, 13 as 1 PM.
			if(nHh >= 12)
			{
				nHh -= 12;
				szAP = "PM";
			}
			if(nHh == 0)
				nHh = 12;
		}
		
		szTime = String.format("%02d:%02d:%02d %s", nHh, SchMinute, SchSec, szAP);
		
		return szTime;
	}

	////////////////////////
	public boolean isSchmaskSelected(int i)
	{
		// Tests bit i of SchMask; e.g. i=3 checks 0x8.
		int dd = (1<<i);
		return ((SchMask & dd) > 0);
	}

	//////////////////////////////////////////////////////////////////////
	//单次时间:
	public boolean isSchMaskDateOK()
	{
		// Accepts years 2001-2099, months 1-12 and days 1-31; a mask of 0 decodes to year 2000 and
		// fails.
		return (GetSchMaskDateYear() > 2000 && GetSchMaskDateYear() < 2100) && (GetSchMaskDateMonth() > 0 && GetSchMaskDateMonth() < 13) && (GetSchMaskDateDay() > 0 && GetSchMaskDateDay() < 32);
	}
	
	public String MakeSchOnetimeDateShow()
	{
		String szVal;
		if(false == isSchMaskDateOK())
			szVal = "0000-00-00";
		else
			szVal = String.format("%04d-%02d-%02d", GetSchMaskDateYear(), GetSchMaskDateMonth(), GetSchMaskDateDay());
		return szVal;
	}

	public int GetSchMaskDateYear()
	{
		// Only 8 bits are kept, so decoded years lie in 2000-2255.
		int nYr = (SchMask >> 16) & 0xff;
		nYr += 2000;  //年份以 2000 为基数存放
		return nYr;
	}
	
	public int GetSchMaskDateMonth()
	{
		return (SchMask >> 8) & 0xff;
	}
	
	public int GetSchMaskDateDay()
	{
		return SchMask & 0xff;
	}
	
	public void SetSchMaskDateValue(int nYr, int nMon, int nDay)
	{
		nYr -= 2000;
		if(nYr < 0)
			nYr = 0;
		// Replaces the whole mask, including any color bits; e.g. (2024, 5, 9) packs to
		// (24<<16)|(5<<8)|9 = 0x180509.
		SchMask = ((nYr << 16) | (nMon << 8) | nDay);
	}

	//////////////////////
	//周期时间的时间换算:
	public String MakeShowTimerString(int nTimer)
	{
		int nH,nM,nS;
		String szVal;
		// nTimer counts seconds. Timer entries show it as a duration, e.g. 3725 gives 01:02:05;
		// other types show a clock time, e.g. 45296 gives 12:34:56 PM.
		if(SchType == P2PDEVSCH_TIMER)
		{
			nH = nTimer / 3600;
			nM = (nTimer % 3600) / 60;
			nS = (nTimer % 3600) % 60;
			szVal = String.format("%02d:%02d:%02d", nH, nM, nS);
		}
		else
		{
			String  szAP = "AM"; //AM,PM  不要时抑制 
			nH = nTimer / 3600;
			nM = (nTimer % 3600) / 60;
			nS = (nTimer % 3600) % 60;
			if(nH >= 12)
			{
				nH -= 12;
				szAP = "PM";
			}
			if(nH == 0)
				nH = 12;
			szVal = String.format("%02d:%02d:%02d %s", nH, nM, nS, szAP);
		}
		return szVal;
	}

	/////////////////////////////////////////////////////////////////////
	
	public void SetRGBLedColor(int clrVal)
	{
		SchMask &= 0x8000007f;  //保留 bit 31 与 bit 0-6, RGB 存于 bit 7-30
		// The color is cut to 24 bits and shifted into bits 7-30; e.g. 0x123456 becomes
		// 0x091A2B00.
		SchMask |= ((clrVal & 0xffffff) << 7);
	}
	
	public int GetRGBLedColor()
	{
		
		// A timer entry that has its own patch color uses it instead of the mask.
		if(SchType == P2PDEVSCH_TIMER && HaveValidTimerColor())
			return  (SchColorPatch | 0xff000000);
		
		// The arithmetic shift brings bits 7-30 down to 0-23. OR-ing 0xff000000 overwrites any
		// sign bits and gives an opaque ARGB value.
		int nVal = SchMask >> 7;
		nVal |= 0xff000000;
		return nVal;
	}
	
	public boolean HaveValidTimerColor()
	{
		// Both 0 and the unset value -1 count as no patch color.
		return (SchColorPatch > 0);
	}

}
