/*
 * Carries the device's video settings (frame size, encode level, brightness, contrast, PTZ speed)
 * and a flag that marks an HD device when nonzero.
 */
package com.zenvonia.p2pComm;

public class P2PDevMediaType
{
	public int vdFrame_Width;
	public int vdFrame_Height;
	public int vdFrame_EncodeModeIdx;	//编码等级, HD 设备 640x480 时 <2 与 >=2 为两种
	public int vdFrame_Brightness;		//0-100
	public int vdFrame_Contrast;		//0-100
	public int vdFrame_PTZSpeed;
	public int vdDevHD;					//非 0: 支持 720P 的 HD 设备
	
	public P2PDevMediaType()
	{
		vdFrame_Width = 0;
		vdFrame_Height = 0;
		vdFrame_EncodeModeIdx = 0;
		// Brightness and contrast start at -1, outside their 0–100 range, while the PTZ speed
		// starts at 2.
		vdFrame_Brightness = -1;
		vdFrame_Contrast = -1;
		vdFrame_PTZSpeed = 2;
		vdDevHD = 0;
	}
	
	public boolean ISHDDevice()
	{
		return vdDevHD != 0;
	}
}
