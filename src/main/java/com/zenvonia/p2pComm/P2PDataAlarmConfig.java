/*
 * Alarm settings exchanged with the device as plain ints, with helpers that pack and unpack the
 * bit fields the screens edit. AlarmCaps is only read here, through the isSupport checks. The
 * AlarmFlags setters change a single bit and keep the others.
 */
package com.zenvonia.p2pComm;

public class P2PDataAlarmConfig
{
	//AlarmCaps: 设备支持的报警 (设备填写)
	public static final int ALMCAP_PIR = 0x01;
	public static final int ALMCAP_IO = 0x02;
	public static final int ALMCAP_VOICE = 0x04;
	//AlarmFlags:
	public static final int ALMFLAG_OSD = 0x01;
	public static final int ALMFLAG_433M = 0x02;
	
	public int MoveDetLevel;	//移动侦测 1-7, 0 关闭
	public int AlarmInterval;	//报警间隔 (秒)
	public int AlarmSCH;
	public int PIRAlmLevel;		//0 关闭, >0 PIR 打开 (界面用 120)
	/**
	 * Bits 0-7 input mode (0 off, 1 normally open, 2 normally closed); bit 8 alarm output on.
	 */
	public int AlarmIOSet;
	/**
	 * Bits 0-7 voice detection level (1-7, 0 off, as MoveDetLevel); bit 8 warning tone on.
	 */
	public int VoiceAlarm;
	public int EmailAlarm;		//0/1
	public int FTPAlarm;		//0/1
	public int AlarmPTZCall;	//报警调用预置位 1-6, 0 关闭
	public int AlarmCaps;		//ALMCAP_*
	public int AlarmFlags;		//ALMFLAG_*
	
	public P2PDataAlarmConfig()
	{
		MoveDetLevel = 0;
		// A new config has a 30-second interval and every alarm off.
		AlarmInterval = 30;
		AlarmSCH = 0;
		PIRAlmLevel = 0;
		AlarmIOSet = 0;
		VoiceAlarm = 0;
		EmailAlarm = 0;
		FTPAlarm = 0;
		AlarmPTZCall = 0;
		AlarmCaps = 0;
		AlarmFlags = 0;
	}
	
	public boolean isSupportPIR()
	{
		return (AlarmCaps & ALMCAP_PIR) != 0;
	}
	
	public boolean isSupportIO()
	{
		return (AlarmCaps & ALMCAP_IO) != 0;
	}
	
	public boolean isSupportVOICE()
	{
		return (AlarmCaps & ALMCAP_VOICE) != 0;
	}
	
	public boolean isPIRAlarmEnabled()
	{
		return PIRAlmLevel > 0;
	}
	
	public void SetPIRAlarmEnabled(boolean enb)
	{
		if(!enb)
			PIRAlmLevel = 0;
		else if(PIRAlmLevel <= 0)
			PIRAlmLevel = 120;
	}
	
	public void setAlarmIOSet(int inplevel, boolean outio)
	{
		// Only the low byte of inplevel is kept: input 2 with the output on gives 0x102 = 258.
		AlarmIOSet = (inplevel & 0xff) | (outio ? 0x100 : 0);
	}
	
	public int GetAlarmIOInputSet()  //0 关闭, 1 常开, 2 常闭
	{
		int v = AlarmIOSet & 0xff;
		// Low-byte values 3-255 are not known modes and read as off.
		return (v > 2) ? 0 : v;
	}
	
	public boolean isAlarmOutChecked()
	{
		return (AlarmIOSet & 0x100) != 0;
	}
	
	/**
	 * vocdev is the spinner position: 0-6 are levels 1-7, 7 is off.
	 */
	public void SetVoicelevelValue(boolean warntn, int vocdev)
	{
		// Out-of-range positions also mean off: position 3 gives level 4, while 7 or -1 gives 0.
		// With the tone on, position 3 stores 0x104 = 260.
		int lev = (vocdev >= 0 && vocdev < 7) ? vocdev + 1 : 0;
		VoiceAlarm = lev | (warntn ? 0x100 : 0);
	}
	
	/**
	 * Spinner position of the voice level (7 is off), -1 for a level out of range.
	 */
	public int GetVoiceAlarmDetLevel()
	{
		int lev = VoiceAlarm & 0xff;
		if(lev == 0)
			return 7;
		if(lev > 7)
			return -1;
		// Levels 1-7 map back to positions 0-6, the inverse of SetVoicelevelValue.
		return lev - 1;
	}
	
	public boolean isWarnToneChecked()
	{
		return (VoiceAlarm & 0x100) != 0;
	}
	
	public int GetAlarmPTZPresetCall()
	{
		// Preset values outside 0-6 read as no preset call.
		return (AlarmPTZCall < 0 || AlarmPTZCall > 6) ? 0 : AlarmPTZCall;
	}
	
	/**
	 * The alarm screen shows and saves its OSD box through this flag.
	 */
	public boolean isSupportOSD()
	{
		return (AlarmFlags & ALMFLAG_OSD) != 0;
	}
	
	public void setOSDISChecked(boolean osd)
	{
		if(osd)
			AlarmFlags |= ALMFLAG_OSD;
		else
			AlarmFlags &= ~ALMFLAG_OSD;
	}
	
	public void Set433MAlmOpened(boolean open)
	{
		if(open)
			AlarmFlags |= ALMFLAG_433M;
		else
			AlarmFlags &= ~ALMFLAG_433M;
	}
}
