/*
 * IR LED settings exchanged with the device. A new instance starts in mode 1 with all three
 * schedule words empty.
 */
package com.zenvonia.p2pComm;

public class P2PDataIRLedConfig
{
	public int IRLED_Config;	//0 关闭, 1 自动, 2 时间表
	public int IR_DetLow;		//自动: 打开阈值
	public int IR_DetHigh;		//自动: 关闭阈值, >100 时为高量程
	public int IR_Disabled;
	public int IRLED_Opened;	//当前是否打开
	/**
	 * 96 quarter-hour slots: bit j of IRLED_SCH_i is minutes (i*32+j)*15 to +15.
	 */
	public int IRLED_SCH_0;
	/**
	 * Slots 32-63: bit 4 here is slot 36, minutes 540 to 555, that is 09:00 to 09:15.
	 */
	public int IRLED_SCH_1;
	/**
	 * Slots 64-95, ending at minute 1440.
	 */
	public int IRLED_SCH_2;
	/**
	 * Extra LED output: PWM as (value<<8)|on, or an RGB colour (0 off).
	 */
	public int LED_EXTCNT;
	
	public P2PDataIRLedConfig()
	{
		IRLED_Config = 1;
		IR_DetLow = 0;
		IR_DetHigh = 0;
		IR_Disabled = 0;
		IRLED_Opened = 0;
		IRLED_SCH_0 = 0;
		IRLED_SCH_1 = 0;
		IRLED_SCH_2 = 0;
		LED_EXTCNT = 0;
	}
}
